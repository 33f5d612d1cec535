/*
 * Plays one episode of a program through the Brightcove player with server-side stitched ads, then
 * reports viewing and ad activity to Firebase Analytics, Firestore and several HTTP endpoints.
 * onCreate reads device and ad settings from shared preferences and the episode list from the
 * intent extras. It fetches the selected episode from the catalog with an ad config id, registers
 * player event listeners and starts playback. The progress listener drives the 30-second,
 * per-minute and 3-minute history reports, and startAdBreak drives the ad request records. The
 * record methods all read the same shared fields (serialNumber, parent, pid, episodes,
 * selectedIndex). On completion the activity relaunches itself with the next index, and audio
 * focus is held between onStart and onStop.
 */
package com.talterio.encore.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.ssai.SSAIComponent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BCOVSSAIPlayerActivity extends BrightcovePlayer  implements AudioManager.OnAudioFocusChangeListener{

    private GoogleIMAComponent googleIMAComponent;

    private final String TAG = this.getClass().getSimpleName();
    MainApplication mApp ;
    boolean mIsAdShowing = false;
    boolean mIsAdPlaying = false;
    /**
     * Episode list passed in the "episodes" extra; selectedIndex picks the one to fetch and to
     * describe in history records, so it must be a valid index into this list.
     */
    List<Episode> episodes =  new ArrayList<Episode>();
    FirebaseAnalytics mFirebaseAnalytics;
    List<String> trackList  =  new ArrayList<String>();
    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    String id = "";
    int selectedIndex = 0;
    String serialNumber = "";
    /**
     * Program id from the extras; it is sent in member history and names the Firestore history
     * document, so each program keeps one history entry.
     */
    String pid= "";
    String banner = "";
    Boolean hasHistory = false;
    /**
     * Resume position in whole seconds; values above 0 make onVideo seek there, and 0 starts from
     * the beginning.
     */
    int historyTime = 0;
    private EventEmitter eventEmitter;
    /**
     * Program name from the extras, sent as "p" or "name" with every ping and analytics event.
     */
    String parent = "";
    /**
     * previousTime and lastEventMinute hold playhead seconds of the last time ping and the last event-minute
     * ping. completed resets both.
     */
    int previousTime = 0;
    int lastEventMinute = 0;

    /**
     * Runs the base teardown first, then stops the view only if it is still playing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
    }

    /**
     * Wipes the app's cache directory; any exception is only logged, so playback setup continues
     * either way.
     */
    public void clearCache() {
        try {
            File dir = getApplicationContext().getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.d("TestIMA", "Clear Cache Failed");
        }
    }

    /**
     * Deletes depth first: for a directory holding files a and b it deletes a, then b, then the
     * directory itself. It returns false at the first child that fails, leaving later children in
     * place, and returns false for null or a path that is neither file nor directory.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the inherited brightcoveVideoView field are set before super.onCreate
        // runs, so the view already exists when the base player class initializes.
        setContentView(R.layout.activity_bcov);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);


        super.onCreate(savedInstanceState);

        // Cache is cleared on every launch, and on completion again before the relaunch.
        clearCache();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mApp = (MainApplication)getApplicationContext();

        SharedPreferences settings =
                getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        serialNumber = settings.getString("deviceNumber", "");
        // The analytics user id is set only for serials of three or more characters; the ping
        // methods instead skip serials shorter than two.
        if(serialNumber.length() >2) {
            mFirebaseAnalytics.setUserId(serialNumber);
        }
        // Ad settings from preferences: MidRoll defaults to 3 records per mid-roll break, and the
        // three form strings are the candidate ad config ids.
        adRulesURL = settings.getString("VideoAdRule", "");
        numOfPod = settings.getInt("MidRoll", 3);
        clips = settings.getString("clips", "");
        shortForm = settings.getString("shortForm", "");
        longForm = settings.getString("longForm", "");

        // Sends one "views" ping per activity creation; snPing drops it when the serial is too
        // short.
        snPing(serialNumber, "views");

        Log.d("AdRule1", adRulesURL);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras the episode list stays empty and selectedIndex stays 0.
        if(bundle != null) {
            id = bundle.getString("id");
            pid = bundle.getString("pid");
            episodes = (List<Episode>) bundle.getSerializable("episodes");
            parent = bundle.getString("parent");
            banner = bundle.getString("banner");
            selectedIndex = bundle.getInt("selectedIndex");
            hasHistory = bundle.getBoolean("hasHistory");
            historyTime = bundle.getInt("historyTime");
            adConfigType = bundle.getInt("adconfig");
        }

        // Chooses the ad config id by content type: 0 long form, 1 short form, 2 clips. Any other
        // value leaves adConfigId at its field initializer.
        switch (adConfigType) {
            case 0:
                adConfigId = longForm;
                Log.d("SSAAI", "Long Form - " + adConfigId);
                break;
            case 1:
                adConfigId = shortForm;
                Log.d("SSAAI", "Short Form - " + adConfigId);
                break;
            case 2:
                adConfigId = clips;
                Log.d("SSAAI", "Clips - " + adConfigId);
                break;
        }







        initMediaController(brightcoveVideoView);
        eventEmitter = brightcoveVideoView.getEventEmitter();

        // Catalog lookups use the account and policy ids from string resources and report through
        // the view's event emitter.
        Catalog catalog = new Catalog(eventEmitter, getString(R.string.bcov_account_id),
                getString(R.string.bcov_policy_id));




        // The SSAI plugin is bound to the video view here; the fetched video must still be handed
        // to processVideo before ads are stitched.
        SSAIComponent plugin = new SSAIComponent(getApplicationContext(), getBrightcoveVideoView());


        // The ad config id travels as the ad_config_id query parameter on the catalog request.
        HttpRequestConfig httpRequestConfig = new HttpRequestConfig.Builder()
            .addQueryParameter("ad_config_id",adConfigId)
            .build();
        Log.d("AdConfig ID", "ID - " +  adConfigId);



        // The lookup is asynchronous. When onVideo arrives, the video goes through the SSAI plugin
        // and playback starts. For a resume, ads are disabled around the seek, and historyTime is
        // converted from seconds, so 125 seeks to 125000 ms.
        catalog.findVideoByID(episodes.get(selectedIndex).getId(), httpRequestConfig, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                Log.d("VIDEO DURATION",String.valueOf(video));
                plugin.processVideo(video);
                brightcoveVideoView.start();

                if (historyTime > 0) {
                    VideoPlaybackController playerController = brightcoveVideoView.getPlaybackController();
                    playerController.setAdsDisabled(true);
                    Log.d("RecordHistory", "Time - " + historyTime);
                    brightcoveVideoView.seekTo(historyTime * 1000);
                    playerController.setAdsDisabled(false);
                }
            }

        });
        // Logs one ProgramViews event per activity creation, named by the program.
        Bundle params = new Bundle();
        params.putString("name", parent);
        Log.d("Analytics", "Program View - " + parent);
        mFirebaseAnalytics.logEvent( "ProgramViews",params);
        // once() handles only the first captionsLanguages event; captions are turned on and set to
        // the resource language only when the isCaptionEnabled flag is true.
        eventEmitter.once("captionsLanguages", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if(getResources().getBoolean(R.bool.isCaptionEnabled)) {
                    Log.d("CAPTION", "TRUE");
                    brightcoveVideoView.setClosedCaptioningEnabled(true);
                    selectCaption(brightcoveVideoView.getCurrentVideo(), getResources().getString(R.string.subtitleLanguage));
                }
            }
        });

        // At each ad break it records the ad request with the current position and duration in ms,
        // then halves the volume; endAdBreak restores it to 100.
        eventEmitter.on("startAdBreak", new EventListener() {
            @Override
            public void processEvent(Event event) {


                recordAR(brightcoveVideoView.getCurrentPosition(), brightcoveVideoView.getDuration());

                Log.d("SSAAI", "Start Ad Break");
                Map<String, Object> properties = new HashMap<>();
                properties.put("volume", 50f);
                eventEmitter.emit("setVolume", properties);
            }

        });

        eventEmitter.on("endAdBreak", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("SSAAI", "End Ad Break");
                Map<String, Object> properties = new HashMap<>();
                properties.put("volume", 100f);
                eventEmitter.emit("setVolume", properties);
            }

        });

        // Ads are disabled from the moment a seek starts until didSeekTo turns them back on.
        eventEmitter.on("seekTo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("SSAAI", "SEEK TO");
                VideoPlaybackController playerController = brightcoveVideoView.getPlaybackController();
                playerController.setAdsDisabled(true);

            }

        });

        eventEmitter.on("didSeekTo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("SSAAI", "DID SEEK TO");
                VideoPlaybackController playerController = brightcoveVideoView.getPlaybackController();
                playerController.setAdsDisabled(false);
            }

        });

        eventEmitter.on("cuePoint", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("SSAAI", "Pass Cue Point");
            }

        });

        // Logs one AdImpression per individual ad in a break.
        eventEmitter.on("startAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("SSAAI", "Ad Impression");

                Bundle adImpressionParams = new Bundle();
                adImpressionParams.putString("name", parent);
                mFirebaseAnalytics.logEvent( "AdImpression",adImpressionParams);
            }

        });

        // Progress values arrive in milliseconds and are parsed from their string form; this
        // listener is the only caller of the timed report methods.
        eventEmitter.on("progress", new EventListener() {
            @Override
            public void processEvent(Event event) {
                int currentTime = Integer.parseInt(event.properties.get("playheadPosition").toString());
                int duration = Integer.parseInt(event.properties.get("duration").toString());
                // 180000 ms is three minutes, the spacing of history records.
                int historyInterval = 180000;
                // Whole seconds: a playheadPosition of 95400 ms gives 95.
                int currentSeconds = currentTime/1000;
                if(previousTime != currentSeconds) {
                    // Pings once at least 30 seconds have passed since the last one. From
                    // previousTime 0, the ping fires at second 30, then 60, and so on.
                    if((currentSeconds - previousTime) > 29) {
                        recordMinutes();
                        previousTime = currentSeconds;
                    }
                }

                // Fires once more than 60 seconds have passed, so from lastEventMinute 0 the first call is
                // at second 61. Second 0 never counts.
                if((currentSeconds > 0) && ((currentSeconds - lastEventMinute) > 60)){
                    lastEventMinute = currentSeconds;
                    Log.d("EventMinute","Pr Time - " + lastEventMinute + " - " + currentSeconds);
                    recordEventMinute();
                    recordRebateMin();
                }

                // History is kept only past the first minute of videos longer than 15 minutes
                // (900000 ms), within the first second after each 3-minute mark. Example:
                // currentTime 360400 gives 360400 % 180000 = 400, below 1000, so 360 seconds is
                // recorded.
                if(currentTime > 60000 && duration > 900000) {
                    if ((currentTime % historyInterval) < 1000) {
                        // The serial check gates both history writes, even though
                        // recordMemberHistory itself only needs a login token.
                        if(serialNumber.length()>2) {
                            Log.d("RecordHistory", "Should Record ; Current Time - " + currentTime / 1000);
                            recordHistory(currentTime / 1000);

                            recordMemberHistory(currentTime / 1000, duration / 1000);

                        }
                    }
                }
            }

        });

        // Start playback once the video is set.
        eventEmitter.on("didSetVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("TestIMA", "Did Set Video");
                brightcoveVideoView.start();
            }
        });

        // Select the Vietnamese audio track when the tracks are known.
        eventEmitter.on("audioTracks", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                try {
                    List<String> tracks = (List<String>) event.properties.get("tracks");
                    // The latest track list is kept in trackList whatever the Vietnamese flag
                    // says.
                    trackList = tracks;
                    if(getResources().getBoolean(R.bool.isPlayVietAudio)) {

                        // Every entry equal to "vi" gets its own selectAudioTrack emit.
                        for (int i = 0; i < tracks.size(); i++) {
                            if (tracks.get(i).equals("vi")) {
                                Map<String, Object> properties = new HashMap<String, Object>();
                                properties.put("track", tracks.get(i));
                                eventEmitter.emit("selectAudioTrack", properties);
                            }
                        }

                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "Wrong type of TRACKS in AudioTracks event", e);
                }
            }
        });

        // Resets both ping counters, advances to the next episode, clears the cache and finishes
        // this instance.
        eventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                previousTime = 0;
                lastEventMinute = 0;
                selectedIndex++;
                clearCache();
                finish();
                // Restart with the next episode, if there is one.
                if (selectedIndex < episodes.size()) {
                    // The relaunched activity reads selectedIndex and historyTime from these
                    // extras in onCreate; the next episode starts from its beginning.
                    getIntent().putExtra("selectedIndex", selectedIndex);
                    getIntent().putExtra("historyTime", 0);
                    startActivity(getIntent());
                }

            }
        });



    }

    /**
     * The TV layout for the media controller is installed only when the SDK reports TV mode;
     * otherwise the view keeps its default controller.
     */
    public void initMediaController(BaseVideoView brightcoveVideoView) {
        if (BrightcoveMediaController.checkTvMode(this)) {
            brightcoveVideoView.setMediaController(new BrightcoveMediaController(brightcoveVideoView, R.layout.tv_media_controller));
        }
    }

    /**
     * Shared client used by recordRebateMin, recordEventMinute and recordMinutes; the other
     * senders each build their own client per call.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Posts {"p","dsn","t":30} as JSON to the fireTvRebateMin ping endpoint, called from the
     * progress listener about once a minute. JSONObject.quote escapes and wraps the strings, so
     * quotes in a program name stay valid JSON.
     */
    public void recordRebateMin() {


        if(serialNumber.length() < 2) {
            return;
        }

        Log.d("RebateMin","SN - " + serialNumber);
        String params = "{"
                + "\"p\":" +  JSONObject.quote(parent) + ","
                + "\"dsn\":" +  JSONObject.quote(serialNumber) + ","
                + "\"t\":30"
                + "}";

        String url = getResources().getString(R.string.pingFunctionDomain) + "fireTvRebateMin";

        MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, params);


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The call is queued asynchronously. A failure only prints a stack trace, and a non-2xx
        // response raises IOException inside the callback after the body is closed.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    /**
     * Reads the video's captionSources property and returns the first (uri, format) pair whose
     * format language equals the code. It returns null when the video is null, the property is
     * missing or not a List, or nothing matches.
     */
    private Pair<Uri, BrightcoveCaptionFormat> getCaptionsForLanguageCode(Video video, String languageCode) {
        Object captionSourceProperties = video == null ? null : video.getProperties().get("captionSources");
        if (captionSourceProperties instanceof List) {

            for (Pair<Uri, BrightcoveCaptionFormat> pair : (List<Pair<Uri, BrightcoveCaptionFormat>>) captionSourceProperties) {

                if (pair.second.language().equals(languageCode)) {

                    return pair;
                }
            }
        }
        return null;
    }

    /**
     * Nothing happens when no pair matches or the pair's uri is Uri.EMPTY.
     */
    private void selectCaption(Video video, String language) {
        Pair<Uri, BrightcoveCaptionFormat> subtitleOption = getCaptionsForLanguageCode(video, language);
        if(subtitleOption != null) {

            if (!subtitleOption.first.equals(Uri.EMPTY)) {
                // Loading captions from external source.
                if (!subtitleOption.first.toString().startsWith("brightcove://")) {
                    brightcoveVideoView.
                            getClosedCaptioningController()
                            .getLoadCaptionsService()
                            .loadCaptions(subtitleOption.first, subtitleOption.second.type());
                }

                Map<String, Object> properties = new HashMap<>();
                properties.put("captionFormat", subtitleOption.second);
                properties.put("captionUri", subtitleOption.first);

                // Select the closed caption track.
                brightcoveVideoView.getEventEmitter().emit("selectClosedCaptionTrack", properties);
            }
        }
    }

    /**
     * Posts the login token, program name and platform as a form body to fireTvEventMin. It
     * returns silently when no token is stored in UserProfile.
     */
    public void recordEventMinute() {
        SharedPreferences settings = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);
        if (token == null) {
            return;
        }
        String platform = "firetv";

        // Uri.encode percent-escapes the values, so a program name "A B" is sent as p=A%20B.
        String params = "t="+Uri.encode(token)+"&p="+Uri.encode(parent)+"&plat="+platform;
        String url = getResources().getString(R.string.eventFunctionDomain) + "fireTvEventMin";

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, params);
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });



    }

    /**
     * Focus is requested each time the activity becomes visible and released in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestAudioFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        abandonAudioFocus();
    }


    /**
     * Focus state mirrored from the audio focus callbacks: full focus, lost, or lost but allowed
     * to lower volume.
     */
    enum AudioFocusState {
        Focused,
        NoFocusNoDuck,
        NoFocusCanDuck
    }

    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;


    /**
     * Play/pause, rewind and fast-forward are consumed and do nothing. Back finishes the activity,
     * and Home finishes it only on a long press. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Swallow play/pause, rewind and fast-forward.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return true;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return true;
                case KeyEvent.KEYCODE_BACK:
                        finish();
                        return true;

            case KeyEvent.KEYCODE_HOME:
                Log.d("HOMEE","Hit Home");
                if(event.isLongPress()) {
                    Log.d("HOMEE","Hit Home Long Press");
                    finish();
                }
                return true;

            default:
                Log.d("KEYUP", event.toString());
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The activity finishes whenever it is paused, so leaving the screen ends playback instead of
     * resuming later.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("HOMEBTN","This is On Pause");
        this.finish();

    }


    //----RECORD ADVERTISINGS

    private boolean isFirstAdInThePod = true;

    private String adRulesURL = "";
    private int adConfigType = 0;

    /**
     * This initial value stays in effect when the adconfig extra is outside 0 to 2.
     */
    private String adConfigId = "YOUR_AD_CONFIG_ID";

    /**
     * Number of ad request records sent for each mid-roll break, loaded from the MidRoll setting.
     */
    int numOfPod = 3;
    private String clips = "";
    private String shortForm = "";
    private String longForm = "";

    /**
     * Records ad requests for a break. Time and duration are in ms, and the percentage is only
     * logged: 30000 of 600000 gives 5. A break starting before 10 seconds counts as a pre-roll
     * with a single record. Otherwise numOfPod records are posted at delays of i*3 ms, so 3 pods
     * fire at 0, 3 and 6 ms.
     */
    public void recordAR(int time, int duration) {

        if(!isFirstAdInThePod) {
            Log.d("SSAAI", "Not Recording AR;");
            return;
        }
        Log.d("SSAAI", "First Ad Now Become False;");
        isFirstAdInThePod = false;
        // The no-argument Handler posts to the looper of the calling thread, and the reset runs
        // two minutes later.
        Handler resetHandler = new Handler();
        resetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SSAAI", "First Ad Now Become True;");
                isFirstAdInThePod = true;
            }
        }, 120000);


        int percentage = duration > 0 ? (time * 100/duration) : 0;

        Log.d("TestIMA","Record AR");
        Log.d("TestIMA","Time - " + time + " ; Duration - " + duration + "; Percentage - " + percentage);


        if(time < 10000) { //Prerolls

            Log.d("TestIMA","Preroll - " + (time/1000));
            snPing(serialNumber, "AR");

            recordFirebaseAR();

            Bundle adParams = new Bundle();
            adParams.putString("name", parent);

            mFirebaseAnalytics.logEvent("AdRequest", adParams);




        } else { //midrolls
                for(int i = 0 ; i < numOfPod ; i++) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("TestIMA", "Midroll - " + (time / 1000));
                            snPing(serialNumber, "AR");

                            Bundle adParams = new Bundle();
                            adParams.putString("name", parent);

                            mFirebaseAnalytics.logEvent("AdRequest", adParams);

                            recordFirebaseAR();
                        }
                    }, i * 3);
                }

            }

    }



    /**
     * Posts the login token, platform and program name as JSON to fireTvGenAdRequest. It returns
     * early without a stored token, and any failure or response is discarded.
     */
    public void recordFirebaseAR() {
        Log.d("FirebaseAR","Record Now");
        SharedPreferences settings = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);

        if(token == null) {
            return;
        }


        Log.d("FirebaseAR","Record Now - token found");

        String url = getResources().getString(R.string.cloudFunctionDomain) + "fireTvGenAdRequest";
        Log.d("FirebaseAR","Record Now - " + url);

        MediaType JSON = MediaType.get("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("t", token);
            obj.put("plat", "firetv");
            obj.put("p", parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();

        RequestBody body = RequestBody.create(JSON, params);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .method("POST", body)
                .build();
        Log.d("FavThis","Run DB");
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });


    }


    /**
     * Posts the member's watch position to fireTvRecordHistory, with time and duration in whole
     * seconds plus the current episode's id, image and name. It needs a stored login token and
     * ignores the result.
     */
    public void recordMemberHistory(int time , int duration) {




        SharedPreferences settings = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        String token = settings.getString("token", null);

        if (token == null) {
            return;
        }



        String url = getResources().getString(R.string.cloudFunctionDomain) + "fireTvRecordHistory";

        MediaType JSON = MediaType.get("application/json");

        JSONObject obj = new JSONObject();
        try {
            obj.put("t", token);
            obj.put("pid", pid);
            obj.put("vid", episodes.get(selectedIndex).getId());
            obj.put("time", time);
            obj.put("p", parent);
            obj.put("img", episodes.get(selectedIndex).getImage());
            obj.put("n", episodes.get(selectedIndex).getName());
            obj.put("d", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = obj.toString();

        RequestBody body = RequestBody.create(JSON, params);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .method("POST", body)
                .build();
        Log.d("FavThis","Run DB");
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }


    /**
     * Writes the program's history to Firestore under user/{serial}/history/{pid}. set() replaces
     * the whole document, so it always holds the latest episode and position. "d" is the current
     * Unix time in seconds.
     */
    public void recordHistory(int time) {
        Log.d("SN - Record History - " , serialNumber);
        if(serialNumber.length()<2) {
            return;
        }

        Log.d("RecordHistory","Time - " + time);


        long currentTime = System.currentTimeMillis()/1000;


        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Map<String, Object> episode = new HashMap<>();


        episode.put("pid", pid);
        episode.put("id", episodes.get(selectedIndex).getId());
        episode.put("time",time);
        episode.put("p", parent);
        episode.put("b", banner);
        episode.put("t", episodes.get(selectedIndex).getImage());
        episode.put("n", episodes.get(selectedIndex).getName());
        episode.put("d", currentTime);



        firestore.collection("user").document(serialNumber)
                .collection("history").document(pid).set(episode);




    }


    /**
     * Posts {"p","sn","t":30} to fireTvTimePing. The progress listener calls it once at least 30
     * playback seconds have passed since the previous call.
     */
    public void recordMinutes() {

        if(serialNumber.length() < 2) {
            return;
        }

        String params = "{"
                + "\"p\":" +  JSONObject.quote(parent) + ","
                + "\"sn\":" +  JSONObject.quote(serialNumber) + ","
                + "\"t\":30"
                + "}";

        String url = getResources().getString(R.string.pingFunctionDomain) + "fireTvTimePing";

        MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, params);


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }



    /**
     * Posts the serial and an event type ("views" at launch, "AR" for ad requests) to fireTvPing,
     * using a new client per call; serials shorter than two characters are skipped.
     */
    public void snPing(String sn, String type) {
        if(sn.length()<2) {
            return;
        }
        String params = "{"
                + "\"sn\":" +  JSONObject.quote(sn) + ","
                + "\"t\":" + JSONObject.quote(type)
                + "}";


        String url = getResources().getString(R.string.pingFunctionDomain) + "fireTvPing";

        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.get("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, params);


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    /**
     * On Android P and later it builds a focus request for movie media that accepts delayed gain,
     * with an inline listener that mirrors onAudioFocusChange. Older versions use the stream-based
     * call with this activity as listener, so mAudioFocusRequest stays null there.
     */
    private void requestAudioFocus() {
        Log.d("CheckAudio","Run Audio Focus ");
        if (mAudioManager == null) {
            Log.e(TAG, "mAudionManager is null in requestAudioFocus");
            return;
        }
        Log.d("CheckAudio","Running Audio Focus ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int focusChange) {
                                    Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);
                                    switch (focusChange) {
                                        case AudioManager.AUDIOFOCUS_GAIN:
                                            mAudioFocusState = AudioFocusState.Focused;
                                            break;

                                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                            mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                                            break;

                                        case AudioManager.AUDIOFOCUS_LOSS:
                                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                                            break;
                                    }
                                }
                            }
                    )
                    .build();

            mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else{

            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Releases focus the same way it was requested, chosen by whether mAudioFocusRequest was
     * built. Only a granted release resets the state and returns true, and a missing AudioManager
     * returns false.
     */
    private boolean abandonAudioFocus() {

        if (mAudioManager == null) {
            Log.e(TAG, "mAudionManager is null in abandonAudioFocus");
            return false;
        }
        // Focus is released the way it was requested.
        boolean success = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == (mAudioFocusRequest != null
                ? mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest)
                : mAudioManager.abandonAudioFocus(this)));

        if (success) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }

        return success;
    }

    /**
     * Listener for the pre-P focus request. Only gain, duckable loss and full or transient loss
     * change the state; other codes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AudioFocusState.Focused;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                break;
        }
    }
}
