/*
 * Shows a five-column grid of series cards fetched from a cloud function. The "name" argument
 * chooses the list: the general exclusive list, or the user's favourites for the favourites
 * category. onCreate starts one asynchronous OkHttp POST. Its callback runs on an OkHttp worker
 * thread, appends the parsed Series to dramaList, and after the last element posts setupFragment
 * to the UI thread, which copies dramaList into a new adapter. dramaList is the state shared
 * between those two threads. Selecting a card updates the header text and thumbnail in the hosting
 * activity's layout, and clicking one opens SeriesActivity with the series id.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class ExclusiveFragment extends VerticalGridSupportFragment {
    /**
     * Category name copied from the "name" argument; onCreate compares it to decide which endpoint
     * to call.
     */
    String name = "";
    /**
     * Written by the network callback off the UI thread and read by setupFragment on the UI
     * thread; the shown code only ever appends to it.
     */
    List<Series> dramaList = new ArrayList<>();
    ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
    /**
     * One client serves whichever of the two requests onCreate starts.
     */
    OkHttpClient client = new OkHttpClient();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Exclusive", "Parse DB");
        Bundle args = getArguments();
        // With no arguments neither request is made and the grid stays without an adapter.
        if (args != null) {
            name = args.getString("name");
            // The favourites category loads the user's own list instead of the exclusive list
            if (name.equals("我的收藏")) {
                parseFav();
            } else {
                parseExclusive();
            }
        }
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // Five cards per row; the presenter must be set before the first adapter is attached.
        gridPresenter.setNumberOfColumns(5);
        setGridPresenter(gridPresenter);
    }

    /**
     * POSTs an empty JSON object to the getExclusive endpoint under the configured cloud-function
     * domain and fills dramaList from the JSON array reply. enqueue returns at once; all parsing
     * happens in the callback below.
     */
    public void parseExclusive(){
        Log.d("Exclusive", "Run DB");

        String jsonURL = getResources().getString(R.string.cloudFunctionDomain) + "getExclusive";
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        String json = "{}";
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(jsonURL).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            // A network failure is dropped here, so the grid keeps no adapter.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory, and OkHttp allows it only once
                    // per response.
                    String jsonStr = response.body().string();
                    Log.d("Login JSON", jsonStr);
                    // The reply must be a top-level JSON array; anything else throws
                    // JSONException, which is caught below, and no grid is built.
                    JSONArray json = new JSONArray(jsonStr);
                    for(int i=0; i<json.length(); i++){
                        // Each element needs the keys n, i, pid and d. A missing key throws and
                        // ends the loop, so earlier elements stay in dramaList but setupFragment
                        // is never posted.
                        JSONObject obj = json.getJSONObject(i);
                        String name = obj.getString("n");
                        String thumbnail = obj.getString("i");
                        String id = obj.getString("pid");
                        String duration = obj.getString("d");
                        // The last two Series fields are left empty for this list.
                        Series drama = new Series(name, duration, id, thumbnail,"","");
                        dramaList.add(drama);
                        Log.d("Exclusive", drama.getName());

                        // The grid is built once, after the last item. An empty array never
                        // reaches this line, so no adapter is set.
                        // The screen may have been left before the reply arrived.
                        FragmentActivity activity = getActivity();
                        // Example: for a reply of 3 elements the post happens only at i == 2, when
                        // dramaList already holds all three.
                        if (i == json.length() - 1 && activity != null) {
                            // onResponse runs on an OkHttp worker thread, while setAdapter touches
                            // views and so must run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupFragment();
                                }
                            });
                        }
                    }
                }catch(JSONException e){Log.e("LOGIN-JSON", "FAILED - " + e);}
            }
        });
    }

    /**
     * Same flow as parseExclusive but against the favourites endpoint, sending the saved login
     * token. getActivity() is dereferenced at once, so the fragment must be attached, which holds
     * when it is called from onCreate.
     */
    public void parseFav(){
        SharedPreferences sPref = getActivity().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = sPref.getString("token", null);
        Log.d("Exclusive", "Run DB");

        String jsonURL = getResources().getString(R.string.cloudFunctionDomain) + "fireTvGetFav";
        MediaType JSON = MediaType.get("application/json");
        // With no saved token the string concatenation sends the literal text null, giving the
        // body {"t":"null"}.
        String json = "{\"t\":\""+ token+"\"}";
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(jsonURL)
                .addHeader("Content-Type", "application/json")
                .method("POST", body)
                .build();
        Log.d("Exclusive", "Run DB - " + jsonURL);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonStr = response.body().string();
                    Log.d("Login JSON", jsonStr);
                    JSONArray json = new JSONArray(jsonStr);
                    for(int i=0; i<json.length(); i++){
                        JSONObject obj = json.getJSONObject(i);
                        String name = obj.getString("n");
                        String thumbnail = obj.getString("i");
                        String id = obj.getString("pid");
                        String duration = obj.getString("d");
                        Series drama = new Series(name, duration, id, thumbnail, "", "");
                        dramaList.add(drama);
                        Log.d("Fav", drama.getName());
                        // The screen may have been left before the reply arrived.
                        FragmentActivity activity = getActivity();
                        if (i == json.length() - 1 && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupFragment();
                                }
                            });
                        }
                    }
                }catch(JSONException e){Log.e("LOGIN-JSON", "FAILED - " + e);}
            }
        });
    }

    /**
     * Builds a fresh adapter holding every item of dramaList in insertion order and replaces the
     * grid's adapter with it. It is reached only through the UI-thread posts above.
     */
    private void setupFragment() {
        ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(new CategorySeriesPresenter());
        for(int j=0; j<dramaList.size(); j++){
            mAdapter.add(dramaList.get(j));
        }
        setAdapter(mAdapter);
    }


    /**
     * Mirrors the focused card into the hosting activity's header: the series name goes into
     * title_content_description and its banner image into title_content_thumbnail. The activity
     * layout must contain both ids, or findViewById returns null and setText throws.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item != null && item instanceof Series) {
                String backgroundURL = ((Series) item).getBanner();
                String name = ((Series) item).getName();
                TextView description = getActivity().findViewById(R.id.title_content_description);
                ImageView thumb = getActivity().findViewById(R.id.title_content_thumbnail);
                description.setText(name);

                // fitCenter scales the whole banner to fit inside the thumbnail view without
                // cropping.
                Glide.with(getActivity()).load(backgroundURL).fitCenter().into(thumb);
            }
        }
    }

    /**
     * Opens SeriesActivity for the clicked series, passing only its id as the "id" extra.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item instanceof Series) {
                Intent intent = new Intent(getActivity(), SeriesActivity.class);
                Series details = (Series) item;
                intent.putExtra("id", details.getId());
                Log.d("Category", intent.toUri(0));
                // finish() only marks this activity to close, so startActivity still runs from it.
                // Going back from the series screen then does not return to this grid.
                getActivity().finish();
                startActivity(intent);
            }
        }
    }
}
