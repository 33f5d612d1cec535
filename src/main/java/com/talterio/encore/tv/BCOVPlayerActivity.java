/*
 * Plays a list of episodes in a Brightcove video view, starting at the chosen index and optionally
 * resuming at a saved second, then moves to the next episode 1.5 seconds after each one completes.
 * Player events drive the rest. PROGRESS events send periodic time, minute and resume-history
 * reports, and ad events log impressions and ad requests. Settings come from the "generalInfo"
 * preferences in onCreate, and a "UserProfile" token is required by the token-based reports. Audio
 * focus follows onStart and onStop, and playback is stopped in onPause and onDestroy.
 */
package com.talterio.encore.tv;

import android.app.Activity;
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
import android.view.KeyEvent;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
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

/**
 * Extends BrightcovePlayer, which supplies the brightcoveVideoView field assigned in onCreate. The
 * class is also the focus listener handed to AudioManager on releases before API 28.
 */
public class BCOVPlayerActivity extends BrightcovePlayer implements AudioManager.OnAudioFocusChangeListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set by AD_STARTED and cleared by AD_COMPLETED. The center-key handler in dispatchKeyEvent
     * only acts while it is true.
     */
    boolean mIsAdShowing = false;
    /**
     * Set and cleared with mIsAdShowing, and flipped on each qualifying center-key press, so it
     * records whether the last press paused the ad.
     */
    boolean mIsAdPlaying = false;

    /**
     * Replaced in onCreate by the serialized list from the intent extras. selectedIndex points
     * into it, and the history and completion logic read the episode at that index.
     */
    List<Episode> episodes = new ArrayList<>();
    /**
     * Holds the last track list delivered by the AUDIO_TRACKS event.
     */
    List<String> trackList = new ArrayList<>();

    String id = "";
    int selectedIndex = 0;
    String serialNumber = "";
    String pid = "";
    String banner = "";
    Boolean hasHistory = false;
    /**
     * Resume position in seconds from the intent. The first onVideo callback multiplies it by 1000
     * before seeking.
     */
    int historyTime = 0;
    String parent = "";

    /**
     * Playhead second at which the last time ping was sent. It is reset to 0 on completion so the
     * next episode is measured from its own start.
     */
    int previousTime = 0;
    /**
     * Playhead second of the last event-minute and rebate report, also reset to 0 on completion.
     */
    int lastEventMinute = 0;

    /**
     * Shared by recordRebateMin, recordEventMinute and recordMinutes. The other report methods
     * build their own client per call.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Number of ad-request reports sent per mid-roll break. It is overwritten in onCreate from the
     * "MidRoll" preference, which also defaults to 3.
     */
    int numOfPod = 3;

    private EventEmitter eventEmitter;
    GoogleIMAVideoAdPlayer adPlayer;
    private GoogleIMAComponent googleIMAComponent;
    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;
    enum AudioFocusState { Focused, NoFocusNoDuck, NoFocusCanDuck }
    /**
     * Written by both focus listeners and reset by abandonAudioFocus. It starts as NoFocusNoDuck
     * until the system grants focus.
     */
    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;

    MainApplication mApp;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Ad tag URL read from the "VideoAdRule" preference and set on every request built in the
     * ADS_REQUEST_FOR_VIDEO handler.
     */
    private String adRulesURL = "";


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the video if it is still running when the activity is torn down.
        if(brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }

    }

    /**
     * Recursively deletes the application cache directory before the next episode loads. Any
     * exception is swallowed after a log line.
     */
    public void clearCache()
    {
        try{
            File cacheDir = this.getApplicationContext().getCacheDir();
            deleteDir(cacheDir);
        }catch(Exception e){
            Log.d("TestIMA","Clear Cache Failed");

        }
    }

    /**
     * Deletes depth-first, emptying each subdirectory before the directory itself, and stops at
     * the first child that cannot be deleted. For a folder holding files a and b, it deletes a,
     * then b, then the folder. A null path, or a path that is neither file nor directory, returns
     * false.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if(dir!= null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_bcov);

        // The layout is set just before this call, and the video view is looked up from it further
        // down.
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mApp = (MainApplication) getApplicationContext();

        SharedPreferences preferences = getSharedPreferences("generalInfo", Activity.MODE_PRIVATE);
        serialNumber = preferences.getString("deviceNumber", "");
        // A serial of two characters or fewer is treated as absent for the analytics user id.
        if(serialNumber.length() > 2) {
            mFirebaseAnalytics.setUserId(serialNumber);
        }
        adRulesURL = preferences.getString("VideoAdRule", "");
        numOfPod = preferences.getInt("MidRoll", 3);

        // Counts one view at launch. snPing returns without a request when the serial is shorter
        // than two characters.
        snPing(serialNumber, "views");


        Log.d("AdRule1", adRulesURL);

        Intent myIntent = getIntent(); // gets the previously created intent
        Bundle bundle = myIntent.getExtras();
        if(bundle != null) {
            id = bundle.getString("id");
            pid = bundle.getString("pid");
            // Unchecked cast of the serialized episode list passed by the caller.
            episodes = (List<Episode>) bundle.getSerializable("episodes");
            parent = bundle.getString("parent");
            banner = bundle.getString("banner");
            selectedIndex = bundle.getInt("selectedIndex");

            hasHistory = bundle.getBoolean("hasHistory");
            historyTime = bundle.getInt("historyTime");



        }

        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        // The TV-layout controller is only attached when the Brightcove check reports TV mode.
        initMediaController(brightcoveVideoView);
        eventEmitter = brightcoveVideoView.getEventEmitter();



        // Define a VideoView event handler to create the Google IMA component.
        setupIMA();

        // Looks up the current episode by its id using the account and policy ids from resources.
        // The callback adds the video, starts it and then applies the resume position.
        Catalog catalog = new Catalog(eventEmitter, getString(R.string.bcov_account_id), getString(R.string.bcov_policy_id));
        catalog.findVideoByID(episodes.get(selectedIndex).getId(), new VideoListener() {
            @Override
            public void onVideo(Video video) {

                brightcoveVideoView.add(video);

                // Start playback
                brightcoveVideoView.start();

                if (historyTime > 0){

                    Log.d("RecordHistory", "Time - " + historyTime);

                    // Seeks after start, converting seconds to milliseconds; a historyTime of 754
                    // seeks to 754000.
                    brightcoveVideoView.seekTo(historyTime * 1000);
                }

            }
        });


        Bundle params = new Bundle();
        params.putString("name", parent);
        Log.d("Analytics", "Program View - " + parent);
        mFirebaseAnalytics.logEvent("ProgramViews", params);

        // On completion, resets both report counters and advances selectedIndex. It then clears
        // the cache and queues playThisVideo 1500 ms later on a Handler bound to the calling
        // thread's looper.
        eventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {

                previousTime = 0;
                lastEventMinute = 0;

                selectedIndex = selectedIndex + 1;

                clearCache();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads selectedIndex when the delay ends. playThisVideo steps an index
                        // past the end back by one, so with three episodes a finished index 2
                        // becomes 3, then 2, and the last episode plays again.
                        playThisVideo(selectedIndex);
                    }
                }, 1500);

            }
        });

        eventEmitter.on(EventType.PROGRESS, new EventListener() {
            @Override
            public void processEvent(Event event) {

                // Both properties are in milliseconds and are parsed from their string form.
                int currentTime = Integer.parseInt(event.properties.get("playheadPosition").toString());
                int duration = Integer.parseInt(event.properties.get("duration").toString());

                int currentSeconds = currentTime / 1000;

                int timeDiff = currentSeconds - previousTime;

                // Sends a time ping once the playhead is at least 30 whole seconds past
                // previousTime. For example, with previousTime 0 a playhead of 30400 ms gives 30
                // seconds and a difference of 30, so it pings and stores 30. After a backward seek
                // the difference is negative, and nothing is sent until the playhead passes the
                // stored second plus 30 again.
                if(previousTime != currentSeconds) {

                    if(timeDiff > 29){
                        recordMinutes();
                        previousTime = currentSeconds;
                    }
                }

                if(currentSeconds > 0){
                    // Fires once more than 60 seconds have passed since lastEventMinute. Starting
                    // from 0 it fires at second 61, then at 122, and so on, sending one
                    // event-minute and one rebate report each time.
                    if((currentSeconds - lastEventMinute) > 60){
                        lastEventMinute = currentSeconds;

                        Log.d("EventMinute", "Pr Time - " + lastEventMinute + " - " + currentSeconds);

                        recordEventMinute();

                        recordRebateMin();

                    }

                }

                    // Resume history is saved only after the first minute of videos longer than 15
                    // minutes. It is saved when the playhead lies within the first second of a
                    // 180000 ms multiple, so 180500 ms records 180 seconds while 181200 ms records
                    // nothing. Each PROGRESS event landing in that one-second window triggers both
                    // writes.
                    if(currentTime > 60000 ){

                        if(duration > 900000) { // 15 Mins Above
                           if((currentTime % 180000) < 1000) {

                               if(serialNumber.length() > 2){
                                   Log.d("RecordHistory", "Should Record ; Current Time - " +(currentTime / 1000));
                                   recordHistory((currentTime / 1000));
                                   // Both values are passed in whole seconds.
                                   recordMemberHistory((currentTime / 1000), (duration / 1000));
                               }

                           }
                        }
                    }


            }
        });

        eventEmitter.on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {

                Log.d("TestIMA", "Did Set Video");

            }
        });

        // Stores the reported track list and emits SELECT_AUDIO_TRACK for each entry equal to
        // "yue". A payload of the wrong type is only logged.
        eventEmitter.on(EventType.AUDIO_TRACKS, new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                try {
                    List<String> tracks = (List<String>) event.properties.get("tracks");
                    trackList = tracks;

                    for (int i = 0; i < tracks.size(); i++) {

                        if(tracks.get(i).equals("yue")){
                            Map<String, Object> properties = new HashMap<>();
                            properties.put("track", tracks.get(i));

                            eventEmitter.emit(EventType.SELECT_AUDIO_TRACK, properties);

                        }

                    }


                } catch (ClassCastException e) {
                    Log.w(TAG, "Wrong type of TRACKS in AudioTracks event", e);
                }
            }

        });


    }

    /**
     * Posts the program name and serial with a fixed t of 30 as JSON. Serials shorter than two
     * characters send nothing.
     */
    public void recordRebateMin() {
        if (serialNumber.length() < 2) {
            return;
        }

        Log.d("RebateMin", "SN - " + serialNumber);

        // The JSON is built by hand; JSONObject.quote wraps each value in quotes and escapes it so
        // names containing quotes stay valid.
        String params ="{\"p\":" + JSONObject.quote(parent) + ",\"dsn\":" + JSONObject.quote(serialNumber) + ",\"t\":30}";

        String url = getResources().getString(R.string.pingFunctionDomain) + "fireTvRebateMin";

        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Sent asynchronously, so the callbacks run on the OkHttp dispatcher thread. The response
        // is closed before its status is checked.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    /**
     * Reports one watched minute with the stored login token. Without a token in "UserProfile"
     * nothing is sent.
     */
    public void recordEventMinute(){

        SharedPreferences preferences = getSharedPreferences("UserProfile", Activity.MODE_PRIVATE);
        String token = preferences.getString("token", null);

        if (token == null) {
            return;
        }

        String platform = "firetv";

        // Form-encoded body; the token and program name go through Uri.encode so reserved
        // characters survive.
        String params ="t=" + Uri.encode(token) + "&p=" + Uri.encode(parent) + "&plat=" + platform;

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
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus is requested each time the activity becomes visible and released again in onStop.
        requestAudioFocus();

    }

    @Override
    protected void onStop() {
        super.onStop();
        abandonAudioFocus();
    }

    /**
     * Counts a view, steps an out-of-range index back by one, looks up that episode and replaces
     * the playlist with it. It then logs a ProgramViews event.
     */
    public void playThisVideo(int index){

        snPing(serialNumber, "views");


        Log.d("TestIMA", "Play This Video");
        Log.d("BCOV.", "Play This Video - " + index);
        Log.d("BCOV.", "Max # Video - " + episodes.size());
        if(index > (episodes.size() - 1)){
            Log.d("BCOV.", "Continue to Loop - " + index + " - " + episodes.size());
            // Decrements selectedIndex together with index, so the later history writes describe
            // the episode that actually plays. Only one step back is taken, which covers the
            // completion handler's increment of one.
            index = index - 1;
            selectedIndex = selectedIndex - 1;
        }
        Catalog catalog = new Catalog(eventEmitter, getString(R.string.bcov_account_id), getString(R.string.bcov_policy_id));
        catalog.findVideoByID(episodes.get(index).getId(), new VideoListener() {
            @Override
            public void onVideo(Video video) {

                // Clearing first leaves the view holding only the new episode.
                brightcoveVideoView.clear();

                brightcoveVideoView.add(video);

                // Start playback
                brightcoveVideoView.start();
            }
        });
        Bundle params = new Bundle();
        params.putString("name", parent);
        Log.d("Analytics", "Program View - " + parent);
        mFirebaseAnalytics.logEvent("ProgramViews", params);

    }

    /**
     * Registers the ad listeners on the shared emitter and then builds the IMA component with ad
     * rules turned off. Ad requests therefore come only from the ADS_REQUEST_FOR_VIDEO handler.
     */
    private void setupIMA() {

        Log.d("TestIMA", "Setup IMA");

        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        eventEmitter.on(EventType.AD_STARTED, event -> {

            Log.d("TestIMA", "Ad Started");

            // Both flags go up together so the center key can pause the ad that just began.
            mIsAdShowing = true;
            mIsAdPlaying = true;

            Bundle adImpressionParams = new Bundle();
            adImpressionParams.putString("name", parent);
            mFirebaseAnalytics.logEvent("AdImpression", adImpressionParams);

        });

        eventEmitter.on(EventType.AD_BREAK_STARTED, event -> {

            Log.d("TestIMA", "Ad Break Started");
            // Passes the content position and duration in milliseconds. recordAR uses the position
            // to tell a preroll from a mid-roll break.
            recordAR(brightcoveVideoView.getCurrentPosition(), brightcoveVideoView.getDuration());


        });

        eventEmitter.on(EventType.AD_COMPLETED, event -> {



            Log.d("TestIMA", "Ad Completed");

            mIsAdShowing = false;
            mIsAdPlaying = false;

        });


        // The IMA component emits this event and waits for the response. The handler supplies a
        // list of one request using adRulesURL under the "adsRequests" property.
        eventEmitter.on(EventType.ADS_REQUEST_FOR_VIDEO, event -> {


            AdsRequest adsRequest = sdkFactory.createAdsRequest();

            adsRequest.setAdTagUrl(adRulesURL);

            ArrayList<AdsRequest> adsRequests = new ArrayList<AdsRequest>(1);
            adsRequests.add(adsRequest);
            event.properties.put("adsRequests", adsRequests);

            // Hands the modified event back so the component can continue with the supplied
            // requests.
            eventEmitter.respond(event);

        });

        // Built after the listeners are registered.
        googleIMAComponent = new GoogleIMAComponent.Builder(brightcoveVideoView, eventEmitter).setUseAdRules(false).build();
    }

    /**
     * Fast-forward, rewind and play/pause are consumed and do nothing, so the remote cannot seek
     * or pause content. Back closes the activity, and every other key is logged and passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:

                return true;

            case KeyEvent.KEYCODE_MEDIA_REWIND:

                return true;

            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                return true;


            default: {
                Log.d("KEYUP", event.toString());
                return super.onKeyDown(keyCode, event);
            }

        }
    }


    /**
     * Back calls finish here as well, and HOME is only logged. Every key, handled or not, is still
     * passed to the superclass at the end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                Log.d("HOMEBTN", "YES");
                break;

            case KeyEvent.KEYCODE_BACK:

                finish();

                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:


                // Fetched anew on each center-key press, because the component owns the ad player.
                adPlayer = (GoogleIMAVideoAdPlayer) googleIMAComponent.getVideoAdPlayer();


                if(mIsAdShowing){

                    if(keyEvent.getAction() == KeyEvent.ACTION_UP) {

                        if(adPlayer != null) {

                            if (adPlayer.getAd() != null) {
                                Log.d("TestIMA", "Pressed Is Skippable- " + adPlayer.getAd().isSkippable());
                                Log.d("TestIMA", "Pressed Skip Offset- " + adPlayer.getAd().getSkipTimeOffset());
                                Log.d("TestIMA", "Pressed CT - " + adPlayer.getCurrentPosition());

                                // Compares whole ad seconds with the skip offset. A skippable ad
                                // with offset 5 pressed at 6200 ms gives 6, which is greater than
                                // 5, so the press is left alone. Otherwise the first press pauses
                                // the ad and clears mIsAdPlaying, and the next press only sets the
                                // flag back.
                                int adSeconds = adPlayer.getCurrentPosition() / 1000;

                                // If Skippable, do Nothing
                                if (adPlayer.getAd().isSkippable() && adSeconds > adPlayer.getAd().getSkipTimeOffset()) {

                                } else {

                                    if (mIsAdPlaying) {
                                        mIsAdPlaying = false;
                                        adPlayer.pauseAd();
                                    } else {
                                        mIsAdPlaying = true;
                                    }

                                }
                            }
                        }
                    }

                }

                break;


        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Attaches the TV controller layout only when the Brightcove check reports TV mode; otherwise
     * the view keeps its default controller.
     */
    public void initMediaController(BaseVideoView brightcoveVideoView) {
        if (BrightcoveMediaController.checkTvMode(this)) {
            brightcoveVideoView.setMediaController(new BrightcoveMediaController(brightcoveVideoView, R.layout.tv_media_controller));

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("HOMEBTN", "This is On Pause");

        // Stops playback whenever the activity leaves the foreground.
        if(brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
    }


    private void requestAds() {
        Log.d("TestIMA", "Request Ads");
    }

    /**
     * Logs the position as a percentage of the duration; 600000 of 2400000 ms gives 25. A position
     * under 10000 ms counts as a preroll and sends one view ping, one AdRequest event and one
     * cloud call. Any later break repeats that set numOfPod times, so a value of 3 sends three of
     * each.
     */
    public void recordAR(int time, int duration) {

        int percentage = ((time * 100) / duration);

        Log.d("TestIMA", "Record AR");
        Log.d("TestIMA", "Time - " + time + " ; Duration - " + duration + "; Percentage - " + percentage);

        if(time < 10000){  // Preroll

                Log.d("TestIMA", "Preroll - " + time / 1000);
                snPing(serialNumber, "AR");
                recordFirebaseAR();

                Bundle adParams = new Bundle();
                adParams.putString("name", parent);
                mFirebaseAnalytics.logEvent("AdRequest", adParams);

        }else{ // Midroll

            for (int i = 0; i < numOfPod; i++){

                Log.d("TestIMA", "Midroll - " + time / 1000);
                snPing(serialNumber, "AR");

                Bundle adParams = new Bundle();
                adParams.putString("name", parent);
                mFirebaseAnalytics.logEvent("AdRequest", adParams);

                recordFirebaseAR();

            }

        }


    }

    /**
     * Reports an ad request with the login token, program name and platform label, and returns
     * early without a token. A JSONException is only printed, and the request is sent on a new
     * client whose callbacks ignore the outcome.
     */
    public void recordFirebaseAR() {

        Log.d("FirebaseAR", "Record Now");
        SharedPreferences preferences = getSharedPreferences("UserProfile", Activity.MODE_PRIVATE);
        String token = preferences.getString("token", null);

        if (token == null) {
            return;
        }

        Log.d("FirebaseAR", "Record Now - token present");

        String url = getResources().getString(R.string.cloudFunctionDomain) + "fireTvGenAdRequest";

        Log.d("FirebaseAR", "Record Now - " + url);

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

        Log.d("FavThis", "Run DB");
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
     * Sends the episode at selectedIndex, with its image, name, the playhead and the duration in
     * seconds, to the history endpoint. It needs a login token, and its own client ignores the
     * result.
     */
    public void recordMemberHistory(int time, int duration) {
        SharedPreferences preferences = getSharedPreferences("UserProfile", Activity.MODE_PRIVATE);
        String token = preferences.getString("token", null);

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

        Log.d("FavThis", "Run DB");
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
     * Writes the resume record for the episode at selectedIndex under the device serial. "d" holds
     * the current Unix time in seconds, and serials shorter than two characters skip the write.
     */
    public void recordHistory(int time) {
        Log.d("SN - Record History - ", serialNumber);

        if (serialNumber.length() < 2) {
            return;
        }

        Log.d("RecordHistory", "Time - " + time);

        long currentTime = System.currentTimeMillis() / 1000;


        FirebaseFirestore db;
        db = FirebaseFirestore.getInstance();

        Map<String, Object> episode = new HashMap<>();
        episode.put("pid", pid);
        episode.put("id", episodes.get(selectedIndex).getId());
        episode.put("time", time);
        episode.put("p", parent);
        episode.put("b", banner);
        episode.put("t", episodes.get(selectedIndex).getImage());
        episode.put("n", episodes.get(selectedIndex).getName());
        episode.put("d", currentTime);

        // The path is keyed by program id and set replaces the whole document, so each program
        // keeps only its latest episode and position.
        db.collection("user").document(serialNumber)
                .collection("history").document(pid)
                .set(episode);

    }

    /**
     * Sends one 30-second watch-time ping for the program. PROGRESS calls it at most once per 30
     * playhead seconds.
     */
    public void recordMinutes() {



        if (serialNumber.length() < 2) {
            return;
        }

        String params = "{\"p\":" + JSONObject.quote(parent) + ",\"sn\":" + JSONObject.quote(serialNumber) + ",\"t\":30}";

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
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }


    /**
     * Posts the serial and an event type, such as "views" or "AR", on a new client. Serials
     * shorter than two characters send nothing.
     */
    public void snPing(String sn, String type) {

        if (sn.length() < 2) {
            return;
        }

        String params = "{\"sn\":" + JSONObject.quote(sn) + ",\"t\":" + JSONObject.quote(type) + "}";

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
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    /**
     * From API 28 on, requests full focus with a stored AudioFocusRequest that has media and movie
     * attributes and accepts a delayed grant. Its inline listener maps focus changes the same way
     * onAudioFocusChange does. The stored request also tells abandonAudioFocus which release call
     * to use.
     */
    private void requestAudioFocus()
    {
        Log.d("CheckAudio", "Run Audio Focus ");
        if (mAudioManager == null)
        {
            Log.e(TAG, "mAudionManager is null in requestAudioFocus");
            return;
        }

        Log.d("CheckAudio", "Running Audio Focus ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            mAudioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(
                                    new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                            .build()
                            )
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

                                                case AudioManager.AUDIOFOCUS_LOSS:
                                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                                    // Lost or temporarily lost focus. Don't play.
                                                    mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                                                    break;

                                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                                    mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                                                    break;
                                            }

                                        }
                                    }
                            )
                            .build();
            mAudioManager.requestAudioFocus(mAudioFocusRequest);

        } else {
            // Older releases register the activity itself as the listener on the music stream.
            mAudioManager.requestAudioFocus(this, /* Specify the audio stream here you are using for playback */
                    AudioManager.STREAM_MUSIC, /* Request permanent focus. */

                    AudioManager.AUDIOFOCUS_GAIN);
        }


    }

    /**
     * Called from onStop. It returns false when the audio manager is missing or the system refuses
     * the release.
     */
    private boolean abandonAudioFocus()
    {
        if (mAudioManager == null)
        {
            Log.e(TAG, "mAudionManager is null in abandonAudioFocus");
            return false;
        }
        // The state is reset only if the system confirms the release. Focus is released the way it
        // was requested.
        boolean result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == (mAudioFocusRequest != null
                ? mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest)
                : mAudioManager.abandonAudioFocus(this)));
        if (result)
        {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
        return result;
    }

    /**
     * Listener for the pre-API-28 request. It only records the new state, and codes other than the
     * four handled here leave the state unchanged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);
        switch (focusChange) {
            // Gain
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AudioFocusState.Focused;
                break;

            // Loss
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost or temporarily lost focus. Don't play.
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                break;

            // Transient
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                break;
        }

    }
}
