/*
 * Shows one program's detail page on a TV device and launches playback from it. ProgramTask
 * fetches the program JSON by pid and hands it to requestContent, which fills the text views and
 * search buttons, applies the region block and, if the region is not blocked, calls requestBCOV.
 * requestBCOV turns the Brightcove playlist into episodeList, reveals the play button, starts the
 * history lookup and adds an EpisodeFragment. checkAllHistory asks a cloud function for the user's
 * last position and falls back to a per-device Firestore record; either result goes through
 * getEpisodePos, which reveals the continue button. Separately, checkFav and favThis read and
 * toggle the favourite state in didFav.
 */
package com.talterio.encore.tv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.PlaylistListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks here write shared fields from other threads, and the OkHttp handlers post
 * their view changes back with runOnUiThread. Both play buttons read episodeList, so they are only
 * useful after requestBCOV has filled it.
 */
public class SeriesActivity extends FragmentActivity {
    Button playButton;
    Button historyButton;
    Button favButton;

    /**
     * Position in episodeList of the last watched episode; it stays 0 until getEpisodePos finds a
     * matching id.
     */
    int historyIndex = 0;
    /**
     * Resume position taken from the history record ("t" from the server or "time" from Firestore)
     * and passed to the player as historyTime.
     */
    int historyTime = 0;

    /**
     * Filled in playlist order by requestBCOV, then passed whole to the player and to
     * EpisodeFragment as a Serializable extra.
     */
    List<Episode> episodeList = new ArrayList<>();
    /**
     * Playlist id from the program JSON's "bcov" field, kept so the error retry in requestBCOV can
     * reuse it.
     */
    String bcovId = "";
    /**
     * Program id from the "id" intent extra; it keys the program API URL, the favourite calls and
     * both history lookups.
     */
    String pid = "";
    /**
     * Firestore user document id for this device; checkHistory skips the lookup when it is shorter
     * than 2 characters.
     */
    String deviceNumber = "";
    String title = "";
    String secondaryTitle = "";
    String legacyId = "";
    String playlistId = "";
    Boolean isUpdating = false;
    Boolean isValid = true;

    String banner = "";
    String poster = "";
    /**
     * Favourite state as last reported or changed by the server; checkFav sets it and a successful
     * favThis flips it.
     */
    private Boolean didFav = false;

    private String historyId = "";
    String userRegion = "";

    ProgressDialog dialog;
    /**
     * Read from "adConfig" with optInt, so it is 0 when the field is missing, and forwarded to the
     * player and the fragment.
     */
    int adConfigType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        dialog = new ProgressDialog(SeriesActivity.this);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        // Without extras pid stays "", and every request below is then built with an empty program
        // id.
        if(b!=null)
        {
            pid = b.getString("id");
        }
        SharedPreferences userPref = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String userToken = userPref.getString("token", null);
        // Only a signed-in user gets the favourite check, and checkFav's response is what makes
        // the favourite button visible.
        if (userToken != null) {
            checkFav();
        }

        SharedPreferences generalInfo = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        deviceNumber = generalInfo.getString("deviceNumber", "");
        userRegion = generalInfo.getString("userRegion", "");

        favButton = findViewById(R.id.favBtn);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favThis(didFav);
            }
        });

        playButton = findViewById(R.id.playBtn);
        playButton.setText(getResources().getString(R.string.watchNowBtn));
        // Starts from the first episode with no resume point; episodeList.get(0) needs at least
        // one episode, which requestBCOV guarantees before it shows this button.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BCOVSSAIPlayerActivity.class);
                // The id is always the first episode's, and the chosen position travels separately
                // as selectedIndex.
                intent.putExtra("id", episodeList.get(0).getId());
                intent.putExtra("episodes", (Serializable) episodeList);
                intent.putExtra("selectedIndex", 0);
                intent.putExtra("pid", pid);
                intent.putExtra("parent", title);
                intent.putExtra("hasHistory", false);
                intent.putExtra("historyTime", 0);
                intent.putExtra("banner", banner);
                intent.putExtra("adconfig", adConfigType);
                startActivity(intent);
            }
        });

        historyButton = findViewById(R.id.historyBtn);
        // Same extras as the play button, except that it resumes at historyIndex and historyTime
        // with hasHistory set; getEpisodePos is what makes this button visible.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BCOVSSAIPlayerActivity.class);
                intent.putExtra("id", episodeList.get(0).getId());
                intent.putExtra("episodes", (Serializable) episodeList);
                intent.putExtra("selectedIndex", historyIndex);
                intent.putExtra("parent", title);
                intent.putExtra("pid", pid);
                intent.putExtra("hasHistory", true);
                intent.putExtra("historyTime", historyTime);
                intent.putExtra("banner", banner);
                intent.putExtra("adconfig", adConfigType);
                startActivity(intent);
            }
        });

        // Starts the load chain: program JSON, then page content, then the playlist, then the
        // history lookup.
        new ProgramTask().execute();
    }

//    Fav Checking Section

    public void checkFav() {
        // Asks the fireTvCheckFav cloud function whether pid is a favourite of the signed-in user.
        // The body looks like {"t":"<token>","pid":"123"}.
        SharedPreferences userPref = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String userToken = userPref.getString("token", null);
        if (userToken != null) {
            String apiUrl = this.getResources().getString(R.string.cloudFunctionDomain) + "fireTvCheckFav";
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.get("application/json");
            String info = "{\"t\":\"" + userToken + "\",\"pid\":\"" + pid + "\"}";
            RequestBody postBody = RequestBody.create(JSON, info);

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .addHeader("Content-Type", "application/json")
                    .method("POST", postBody)
                    .build();

            Log.d("Check Fav", "Run DB - " + apiUrl);


            // enqueue runs the call off the UI thread. On a network failure nothing happens, so
            // didFav stays false and the button keeps its layout visibility.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseText = response.body().string();
                        Log.d("Check Fav JSON", responseText);
                        JSONObject jsonResult = new JSONObject(responseText);

                        // getBoolean throws when "isFav" is missing; the catch below logs it, and
                        // the button is then not revealed.
                        Boolean favResult = jsonResult.getBoolean("isFav");
                        if (favResult) {
                            didFav = true;
                        } else {
                            didFav = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label names the action a click will take: the remove label
                                // when already a favourite, otherwise the add label.
                                favButton.setVisibility(View.VISIBLE);
                                if (didFav) {
                                    favButton.setText("移除收藏");
                                } else {
                                    favButton.setText("加入收藏");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("LOGIN-JSON", "FAILED - " + e);
                    }
                }
            });
        }

    }

    /**
     * Sends the current state as isFav, so the server is asked to flip it. The progress dialog is
     * dismissed once the request ends.
     */
    public void favThis(Boolean isFaved) {
        SharedPreferences userPref = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String userToken = userPref.getString("token", null);
        if (userToken != null) {
            // The dialog blocks repeat clicks while the request runs; both callbacks dismiss it.
            dialog.setMessage("操作中...");
            dialog.show();
            String apiUrl = this.getResources().getString(R.string.cloudFunctionDomain) + "fireTvFavThis";
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.get("application/json");

            // Example: playlistId "12" and secondaryTitle "My Show" give "12-My_Show".
            String url = playlistId + "-" + secondaryTitle.replaceAll(" ", "_");
            // Free-text values are quoted so they cannot break the JSON body
            String info = "{\"t\":\"" + userToken + "\",\"pid\":\"" + pid + "\",\"name\":" + JSONObject.quote(title) + ",\"img\":" + JSONObject.quote(poster) + ",\"url\":" + JSONObject.quote(url) + ",\"isFav\":" + isFaved + "}";
            RequestBody postBody = RequestBody.create(JSON, info);

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .addHeader("Content-Type", "application/json")
                    .method("POST", postBody)
                    .build();

            Log.d("FavThis", "Run DB - isFav?" + isFaved);

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure only the dialog closes, and didFav and the label keep
                    // their old values.
                    runOnUiThread(dialog::dismiss);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Dismissed before parsing, so a malformed response still closes the dialog.
                    runOnUiThread(dialog::dismiss);
                    try {
                        String responseText = response.body().string();
                        Log.d("Login JSON", responseText);
                        JSONObject jsonResult = new JSONObject(responseText);
                        Boolean isSuccess = jsonResult.getBoolean("success");

                        // Local state changes only when the server reports success. The UI-thread
                        // block flips whatever didFav holds when it runs, and shows a toast that
                        // matches the new state.
                        if (isSuccess) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (didFav) {
                                        didFav = false;
                                        favButton.setText("加入收藏");
                                        Toast.makeText(getApplicationContext(), "已移除收藏節目", Toast.LENGTH_LONG).show();
                                    } else {

                                        Toast.makeText(getApplicationContext(), "已成功收藏節目", Toast.LENGTH_LONG).show();
                                        didFav = true;
                                        favButton.setText("移除收藏");
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        Log.e("LOGIN-JSON", "FAILED - " + e);
                    }
                }
            });
        } else {
            // Without a token no request is sent, and the user only sees a toast.
            Toast.makeText(getApplicationContext(), "收藏功能只限登記會員使用", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Looks up the user's last watched episode of this program. A signed-in user is asked through
     * the fireTvCheckHistory cloud function first; a user without a token, or one the server
     * reports has no history, falls back to the device's Firestore record in checkHistory.
     */
    public void checkAllHistory() {
        SharedPreferences userPref = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String userToken = userPref.getString("token", null);


        if (userToken != null) {
            String apiUrl = this.getResources().getString(R.string.cloudFunctionDomain) + "fireTvCheckHistory";
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.get("application/json");
            String info = "{\"t\":\"" + userToken + "\",\"pid\":\"" + pid + "\"}";
            RequestBody postBody = RequestBody.create(JSON, info);

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .addHeader("Content-Type", "application/json")
                    .method("POST", postBody)
                    .build();


            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseText = response.body().string();
                        Log.d("Login JSON", responseText);
                        JSONObject jsonResult = new JSONObject(responseText);
                        // When hasHistory is true, getString("id") and getLong("t") throw if those
                        // fields are missing; the exception is caught and neither lookup path
                        // runs.
                        Boolean historyResult = jsonResult.getBoolean("hasHistory");
                        if (historyResult) {
                            historyId = jsonResult.getString("id");
                            // The long is narrowed to int, so a value above Integer.MAX_VALUE
                            // would wrap around.
                            historyTime = (int) jsonResult.getLong("t");
                        }
                        // Both branches touch historyButton, so the choice runs on the UI thread.
                        // A network failure in onFailure reaches neither branch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (historyResult) {
                                    getEpisodePos(historyId);
                                } else {
                                    checkHistory();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("LOGIN-JSON", "FAILED - " + e);
                    }
                }
            });

        } else {
            checkHistory();
        }


    }

    /**
     * Reads the document user/{deviceNumber}/history/{pid} from Firestore, with the episode in
     * "id" and the position in "time".
     */
    public void checkHistory() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        Log.d("RecordHistory", "SN - " + deviceNumber);
        // deviceNumber defaults to "" in onCreate, so this length check is what catches the unset
        // case; "" and one-character ids both return here.
        if (deviceNumber == null) {
            Log.d("RecordHistory", "SSS Found Null Series");
            return;
        } else if (deviceNumber.length() < 2) {
            return;
        }

        DocumentReference docRef = db.collection("user").document(deviceNumber).collection("history").document(pid);

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // A failed task or a missing document leaves historyTime unchanged and the
                // continue button hidden.
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d("RecordHistory", "History Exists");
                        historyTime = document.getLong("time").intValue();
                        String epId = document.getString("id");
                        getEpisodePos(epId);
                    } else {
                        Log.d("RecordHistory", "History Not Exists");
                    }
                }
            }
        });


    }

    /**
     * Finds epId in episodeList by linear search and takes the first match. Example: ids [a, b, c]
     * and epId "b" give historyIndex 1, and the button shows the continue label followed by b's
     * name.
     */
    public void getEpisodePos(String epId) {

        for (int i = 0; i < episodeList.size(); i++) {
            Episode episode = episodeList.get(i);
            String id = episode.getId();
            if (id.equals(epId)) {
                historyIndex = i;
                break;
            }
        }
        // An id that is no longer in the playlist leaves the button hidden.
        if (historyIndex >= episodeList.size() || !episodeList.get(historyIndex).getId().equals(epId)) {
            return;
        }
        Log.d("RecordHistory", "This Ep is called - " + episodeList.get(historyIndex).getName());
        historyButton.setText(getResources().getString(R.string.continueWatching) + " " + episodeList.get(historyIndex).getName());
        historyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the detail page from the program JSON. The opt calls return "" or 0 for missing
     * fields, so a JSONException can come only from parsing or from a non-string cast or genre
     * entry. Such an exception skips everything after it, including the playlist request.
     */
    public void requestContent(String response) {

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);

            TextView dramaTitle = findViewById(R.id.dramaTitle);
            TextView dramaStatus = findViewById(R.id.dramaStatus);
            TextView dramaDescription = findViewById(R.id.dramaDescription);

            ImageView imageView = findViewById(R.id.background_image);//get imageView defined in layout
            adConfigType = jsonObj.optInt("adConfig");

            Log.d("AdConfig", "Config - " + adConfigType);
            Log.d("AdConfig", "Config 1 - " + jsonObj.optInt("adConfig"));

            title = jsonObj.optString("title");
            secondaryTitle = jsonObj.optString("subtitle");
            poster = jsonObj.optString("large");

            String status = jsonObj.optString("status");
            String year = jsonObj.optString("year");
            // The otherLanguage resource flag picks the subtitle as the displayed title, while
            // title still feeds the player, the favourite and the fragment.
            if (getResources().getBoolean(R.bool.otherLanguage)) {
                dramaTitle.setText(secondaryTitle);
            } else {
                dramaTitle.setText(title);
            }
            dramaStatus.setText(status);
            dramaDescription.setText(jsonObj.optString("synopsis"));
            Button yearBtn = findViewById(R.id.yearBtn);
            yearBtn.setText(year);
            // The year, cast and genre buttons all open SearchResultActivity, with type 0, 1 and 2
            // telling it which kind of value it receives.
            yearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("value", year);
                    startActivity(intent);
                }
            });

            LinearLayout castView = findViewById(R.id.castView);

            JSONArray charJson = jsonObj.optJSONArray("char");
            // One button per "char" entry, each followed by a 10-pixel Space.
            if (charJson != null && charJson.length() > 0) {
                for (int i = 0; i < charJson.length(); i++) {
                    Button castBtn = new Button(this);
                    Drawable buttonBackground = ContextCompat.getDrawable(this, R.drawable.btn_drawable);
                    castBtn.setBackground(buttonBackground);
                    String cast = charJson.getString(i);
                    // setHeight and setPadding take pixels, so these sizes do not scale with
                    // screen density.
                    castBtn.setHeight(40);
                    castBtn.setTextSize(18);
                    castBtn.setPadding(20, 0, 20, 0);
                    castBtn.setText(cast);
                    castBtn.setSingleLine(true);
                    castBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("value", cast);
                            startActivity(intent);
                        }
                    });
                    castView.addView(castBtn);

                    Space space = new Space(this);
                    space.setMinimumWidth(10);
                    castView.addView(space);
                }
            }

            // Genre buttons are added to the layout with id yearView.
            LinearLayout genreView = findViewById(R.id.yearView);

            JSONArray typeJson = jsonObj.optJSONArray("genres");

            if (typeJson != null && typeJson.length() > 0) {
                for (int j = 0; j < typeJson.length(); j++) {
                    final Button genreBtn = new Button(this);
                    final String genre = typeJson.getString(j);
                    Drawable buttonBackground = ContextCompat.getDrawable(this, R.drawable.btn_drawable);
                    genreBtn.setBackground(buttonBackground);
                    genreBtn.setHeight(40);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The 10-pixel right margin plus the 10-pixel Space after each genre button
                    // gives a 20-pixel gap, while cast buttons get only the Space's 10.
                    params.setMargins(0, 0, 10, 0);
                    genreBtn.setLayoutParams(params);

                    genreBtn.setTextSize(18);
                    genreBtn.setPadding(20, 0, 20, 0);
                    genreBtn.setText(genre);

                    genreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("value", genre);
                            startActivity(intent);
                        }
                    });
                    genreView.addView(genreBtn);

                    Space space = new Space(this);
                    space.setMinimumWidth(10);
                    genreView.addView(space);

                }
            }


            Log.d("UUUUU", "user - " + userRegion);
            // The "large" image is loaded as the page background; it is also the image sent with
            // favThis.
            Glide.with(getApplicationContext())
                    .load(poster)
                    .into(imageView);

            bcovId = jsonObj.optString("bcov");

            // optBoolean is false for missing flags. Example: region "CA" with blockInCA true
            // shows the block overlay, while region "US" with only blockInCA true does not. A
            // blocked page never requests the playlist, so the play button never appears.
            if ((userRegion.equals("CA") && jsonObj.optBoolean("blockInCA")) || (userRegion.equals("US") && jsonObj.optBoolean("blockInUSA"))) {
                FrameLayout geoblockContainer = findViewById(R.id.geoblock_container);
                geoblockContainer.setVisibility(View.VISIBLE);
                FrameLayout loading = findViewById(R.id.fullLoadingView);
                loading.setVisibility(View.GONE);
            } else {
                FrameLayout geoblockContainer = findViewById(R.id.geoblock_container);
                geoblockContainer.setVisibility(View.GONE);
                requestBCOV(bcovId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the Brightcove catalog for playlist id with up to 200 videos, using the account id and
     * policy key from resources.
     */
    public void requestBCOV(String id) {
        EventEmitter eventEmitter = new EventEmitterImpl();
        String accountId = getResources().getString(R.string.bcov_account_id);
        String policyKey = getResources().getString(R.string.bcov_policy_id);
        Catalog catalog = new Catalog(eventEmitter, accountId, policyKey);
        Map<String, String> map = new HashMap<>();
        map.put("limit", "200");
        catalog.findPlaylistByID(id, null, map, new PlaylistListener() {
            @Override
            public void onPlaylist(Playlist playlist) {
                {
                    // Turns each video into an Episode (title from the custom field named by
                    // bcov_title, empty subtitle, poster image, video id) and appends it to
                    // episodeList. A JSONException skips only that video.
                    int count = 0;
                    while (count < playlist.getCount()) {
                        try {
                            Video currentVideo = playlist.getVideos().get(count);
                            JSONObject json = new JSONObject(currentVideo.getProperties());
                            JSONObject fields = new JSONObject(json.getString("customFields"));
                            String subtitle = "";
                            // This local title exists only inside the try block; the bundle below
                            // reads the activity's title field, the program title.
                            String title = fields.getString(getResources().getString(R.string.bcov_title));
                            String poster = currentVideo.getPosterImage().toString();
                            String episodeId = currentVideo.getId();
                            Episode episode = new Episode(title, subtitle, poster, episodeId);
                            episodeList.add(episode);

                            // Reached on the last index, so the play button and the history lookup
                            // start only after every earlier video has been added; getEpisodePos
                            // then searches the complete list.
                            if (count == playlist.getCount() - 1) {
                                playButton.setVisibility(View.VISIBLE);
                                checkAllHistory();
                            }

                            Log.d("Series", "count - " + count + "; size - " + playlist.getCount());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        count += 1;
                    }

                    // The fragment gets the same episode list and metadata that the play buttons
                    // send, so its index positions match historyIndex.
                    EpisodeFragment episodeFragment = new EpisodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", pid);
                    bundle.putSerializable("episodes", (Serializable) episodeList);
                    bundle.putString("title", title);
                    bundle.putString("secondary_title", secondaryTitle);
                    bundle.putString("banner", banner);
                    bundle.putInt("adconfig", adConfigType);
                    episodeFragment.setArguments(bundle);


                    // add rather than replace, so each onPlaylist call places another fragment in
                    // fragment_container.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, episodeFragment, "BrowseFragment")
                            .commit();
                }
            }

            @Override
            public void onError(String error) {
                // Retries after 2.5 s with the bcovId field, and keeps retrying for as long as
                // errors continue.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("VVV", "Request Error - Run Again");
                        requestBCOV(bcovId);
                    }
                }, 2500);

            }
        });
    }


    /**
     * Fetches the program JSON off the UI thread. Any failure yields null, and then nothing is
     * shown.
     */
    public class ProgramTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            try {
                OkHttpClient client = new OkHttpClient();

                // The pid is appended as is; for example, pid "123" requests api_url followed by
                // "123".
                String url = getResources().getString(R.string.api_url) + pid;
                Log.d("SERIES", url);
                Request request = new Request.Builder().url(url).build();
                // A synchronous execute is acceptable here because doInBackground runs off the UI
                // thread. An exception or an empty body makes the task return null.
                Response response = client.newCall(request).execute();
                res = response.body().string();
                return res;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // onPostExecute runs on the UI thread, which requestContent needs because it
                // touches views.
                requestContent(s);
            }
        }
    }


}
