/*
 * Plays a live channel through the Brightcove player. onCreate seeds the channel fields from the
 * intent extras and starts ChannelTask, which downloads the channel document from url. On
 * completion it starts UuidTask, which reads the device identifier and passes it to
 * playThisChannel. playThisChannel looks the video up in the Brightcove catalog, builds channelUrl
 * from its first HLS source plus the identifier, and on DID_SET_VIDEO swaps that stream into the
 * underlying ExoPlayer. Playhead progress drives one-minute watch-time pings. Audio focus is
 * requested in onStart and released in onStop.
 */
package com.talterio.encore.tv;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.ssai.SSAIComponent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Collection;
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

import org.json.JSONObject;

public class BCOVLivePlayerActivity extends BrightcovePlayer implements AudioManager.OnAudioFocusChangeListener  {
    /**
     * Tag for the error log lines, taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    String id="";
    String url = "";
    String serialNumber = "";
    String videoId="";
    String adConfigId="";
    String uuid="";
    String thumb="";
    String channelUrl="";
    String advertisingID="";
    /**
     * Playhead second at which the last watch-time ping was sent; it starts at 0, so the first
     * ping needs 60 seconds of playhead.
     */
    int previousTime = 0;
    /**
     * Shared by recordLiveMinutes; snPing builds its own client on each call instead.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Written only by the focus callbacks and by a granted abandon request.
     */
    private AudioFocusState mAudioFocusState = AudioFocusState.NoFocusNoDuck;

    private String adRulesURL = "";

    private AudioManager mAudioManager;
    private AudioFocusRequest mAudioFocusRequest;

    private SSAIComponent plugin;
    private EventEmitter eventEmitter;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Playback is stopped only if the view still reports playing after the superclass has torn
     * down.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.stopPlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_bcov);
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The same serial number feeds analytics, snPing and recordLiveMinutes. A length of
        // exactly 2 still pings, but it does not set the analytics user ID.
        SharedPreferences settings = getSharedPreferences("generalInfo", Context.MODE_PRIVATE);
        serialNumber = settings.getString("deviceNumber", "");
        if( serialNumber.length() > 2 ) {
            mFirebaseAnalytics.setUserId(serialNumber);
        }

        // brightcoveVideoView is the field inherited from BrightcovePlayer.
        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        eventEmitter = brightcoveVideoView.getEventEmitter();

        Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // ChannelTask overwrites thumb, adConfigId and videoId one by one as it reads them.
        // An extra stays in effect only when the task fails before reaching that field.
        if (bundle != null) {
            thumb = bundle.getString("img");
            adConfigId = bundle.getString("adConfigId");
            // url defaults to empty. OkHttp rejects an empty URL when ChannelTask builds its
            // request, and that exception is caught there, so the extras stay in use.
            url = bundle.getString("url", "");
            videoId = bundle.getString("videoId");
            Log.d("Viet Live","Ad Config - "+adConfigId);
            Log.d("Viet Live","Video ID - "+videoId);
            Log.d("Viet Live","Ad thumb - "+thumb);
        }
        // UuidTask, and so playback, always follows ChannelTask, whether or not the fetch
        // succeeded.
        new ChannelTask().execute();
    }

    public void initMediaController(BaseVideoView brightcoveVideoView){

        // The live controller layout is installed only in TV mode; otherwise the view keeps its
        // own controller.
        if (BrightcoveMediaController.checkTvMode(this)) {

            brightcoveVideoView.setMediaController(new BrightcoveMediaController(brightcoveVideoView, R.layout.live_media_controller));
        }
    }
    /**
     * Called from UuidTask with the device identifier, which is empty when ad tracking is limited.
     * The listeners registered here are attached to the view's emitter on each call.
     */
    public void playThisChannel(String result) {

        uuid = result;
        Log.d("VideoId","Video Id - "+videoId);
        brightcoveVideoView = findViewById(R.id.brightcove_video_view);
        initMediaController(brightcoveVideoView);

        eventEmitter = brightcoveVideoView.getEventEmitter();

        // adConfigId travels as the ad_config_id query parameter on the catalog lookup.
        HttpRequestConfig httpRequestConfig = new HttpRequestConfig.Builder()
                .addQueryParameter("ad_config_id", adConfigId)
                .build();

        Catalog catalog = new Catalog(eventEmitter, getString(R.string.bcov_live_account_id), getString(R.string.bcov_live_policy_id));
        catalog.findVideoByID(videoId, httpRequestConfig, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // The video must have at least one HLS source; next() on an empty collection
                // throws NoSuchElementException.
                Collection<Source> sources = video.getSourceCollectionByDeliveryType(DeliveryType.HLS).getSources();
                Source source = sources.iterator().next();
                // For a source URL S and identifier abc, channelUrl becomes S?uuid=abc. It is
                // assigned before add(video), so the DID_SET_VIDEO handler sees it for this video.
                channelUrl=source.getUrl()+"?uuid="+uuid;
                Log.d("Viet Live",channelUrl);
                brightcoveVideoView.add(video);
                brightcoveVideoView.start();
            }
            @Override
            public void onError(String error) {
                Log.d("BCOVLive","Error - "+error);
            }
        });
        // This is a retry: on any player error, pause and then start again 1500 ms later. The
        // logger from registerErrorEventHandler also runs for the same event.
        eventEmitter.on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d("BCOVLive", "Event Error - " + event.toString());
                Log.d("BCOVLive","Event Error - Before - "+brightcoveVideoView.isPlaying());
                brightcoveVideoView.pause();
                Log.d("BCOVLive","Event Error - Between - "+brightcoveVideoView.isPlaying());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        brightcoveVideoView.start();
                    }}, 1500);

                Log.d("BCOVLive","Event Error - After - "+brightcoveVideoView.isPlaying());
            }
        });

        eventEmitter.on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                VideoDisplayComponent videoDisplayComponent = brightcoveVideoView.getVideoDisplay();
                // The stream is replaced only when the display is backed by a SimpleExoPlayer;
                // other players play the catalog source unchanged.
                if (videoDisplayComponent instanceof ExoPlayerVideoDisplayComponent) {
                    ExoPlayer exoPlayer = ((ExoPlayerVideoDisplayComponent) videoDisplayComponent).getExoPlayer();
                        if (exoPlayer instanceof SimpleExoPlayer) {
                            SimpleExoPlayer simpleExoPlayer = (SimpleExoPlayer) exoPlayer;
                            Log.v(TAG, "READY TO PLAY - 2");
                            // The HLS data source sends the system http.agent value as its user
                            // agent.
                            String userAgent = System.getProperty("http.agent");
                            Log.d("SSAI-UA",userAgent);
                            MediaSource mediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent))
                                    .createMediaSource(Uri.parse(channelUrl));
                            simpleExoPlayer.prepare(mediaSource);
                            // Auto-play is turned off on the player itself, and playback is then
                            // started through the Brightcove view, which also switches to full
                            // screen.
                            simpleExoPlayer.setPlayWhenReady(false);
                            if (brightcoveVideoView != null) {
                                brightcoveVideoView.start();
                                brightcoveVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);
                            }
                        }
                }
            }
        });
        // Record watched live minutes about once a minute.
        eventEmitter.on(EventType.PROGRESS, new EventListener() {

            @Override
            public void processEvent(Event event) {
                // The playhead is in milliseconds, so currentSeconds holds whole seconds. For
                // example, 125400 becomes 125.
                int currentTime = Integer.parseInt(event.properties.get("playheadPosition").toString());
                int currentSeconds =currentTime / 1000;

                // Ping when the playhead is at least 60 seconds past the last ping. From
                // previousTime 0, second 59 does nothing and second 60 pings and stores 60; the
                // next ping comes at 120. After a backward jump, nothing is sent until the
                // playhead again passes previousTime + 59.
                if(previousTime != currentSeconds){
                    if ((currentSeconds - previousTime) > 59) {
                        recordLiveMinutes();
                        Log.d("RecordTime", "Record - "+currentSeconds);
                        previousTime=currentSeconds;
                    }
                }
            }
        });

        // once makes this run for the first caption-language event only: captions are switched on
        // and the track in subtitleLanguage is picked.
        eventEmitter.once(EventType.CAPTIONS_LANGUAGES, new EventListener() {
            @Override
            public void processEvent(Event event) {
                brightcoveVideoView.setClosedCaptioningEnabled(true);
                selectCaption(brightcoveVideoView.getCurrentVideo(), getResources().getString(R.string.subtitleLanguage));
            }
        });
        // Register an error event handler.
        registerErrorEventHandler();

        Log.d("SSAI-Channel",channelUrl);
    }

    /**
     * Select caption given a video and a language.
     * @param language
     */
    private void selectCaption(Video video, String language) {

        // Get Caption source URI.
        Pair<Uri, BrightcoveCaptionFormat> captions = getCaptionsForLanguageCode(video, language);
        // No track for the language, or an empty URI, leaves captions as they are.
        if (captions == null || captions.first.equals(Uri.EMPTY)) {
            return;
        }

        if (!captions.first.toString().startsWith("brightcove://")) {
            brightcoveVideoView.getClosedCaptioningController().getLoadCaptionsService().loadCaptions(captions.first, captions.second.type());
        }

        // Notify the player that a new caption track has been selected.
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("captionFormat", captions.second);
        eventProperties.put("captionUri", captions.first);
        brightcoveVideoView.getEventEmitter().emit("selectClosedCaptionTrack", eventProperties);

    }

    /**
     * Convenience method to extract the caption URI given a language.
     *
     * @param language
     * @return caption URI
     */
    private Pair<Uri, BrightcoveCaptionFormat> getCaptionsForLanguageCode(Video video, String language) {

        // Obtain the caption sources from the model.
        Object propertyCaptionSources = video == null ? null : video.getProperties().get(Video.Fields.CAPTION_SOURCES);

        // Typecast it to List.
        if (propertyCaptionSources instanceof List) {
            // The cast is unchecked; each element is expected to pair a caption URI with its
            // format.
            List<Pair<Uri, BrightcoveCaptionFormat>> captionSources = (List<Pair<Uri, BrightcoveCaptionFormat>>) propertyCaptionSources;

            // The first source whose format language equals the requested code wins, so with
            // duplicates the earlier entry is used.
            for (Pair<Uri, BrightcoveCaptionFormat> source : captionSources) {
                if (source.second.language().equals(language)) {
                    return source;
                }
            }
        }

        // Also reached when the video is null or carries no caption-source list.
        return null;
    }

    /**
     * Adds a second ERROR listener that only logs, beside the pause-and-restart one in
     * playThisChannel.
     */
    private void registerErrorEventHandler() {
        final EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();

        eventEmitter.on(EventType.ERROR, event -> {
            Log.e(TAG, event.getType() + " ; " + event.toString());
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Rewind, fast-forward and play/pause are consumed without action, so these keys never
            // seek or pause the live stream.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Log.d("KeyDown","isplaying - "+brightcoveVideoView.isPlaying());
                return true;
            // Back closes the player directly instead of going through the default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                Log.d("KEYUP", event.toString());
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Focus is requested on every start and released on every stop, so the two calls stay paired
     * across background and foreground.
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
     * Sends a views ping for the device; pos is used only in the log.
     */
    public void playThisVideo(int pos) {

        snPing(serialNumber, "views");
        Log.d("TestIMA","Play This Video");
        Log.d("BCOV.", "Play This Video - "+pos);
    }

    public void recordLiveMinutes(){
        // Skipped for serial numbers shorter than 2 characters, including the empty default.
        if( serialNumber.length() < 2 ) { return; }
        // The reported time is always 60 seconds per ping, however large the playhead gap that
        // triggered it.
        String params = "{\"p\":\"live\",\"sn\":\""+serialNumber+"\",\"t\":60}";
        String urlStr = getResources().getString(R.string.cloudFunctionDomain) + "fireTvLiveTimePing";

        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(urlStr)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed before its status is checked; isSuccessful only reads the
                // status code.
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    /**
     * Body is {"sn":"<deviceNumber>","t":"<type>"}; for example, playThisVideo sends the type
     * views.
     */
    public void snPing(String deviceNumber,String type){
        if( deviceNumber.length() < 2 ) { return; }
        String params = "{\"sn\":\""+deviceNumber+"\",\"t\":\""+type+"\"}";
        String urlStr = getResources().getString(R.string.cloudFunctionDomain) + "fireTvPing";
        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(urlStr)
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
     * Records the last focus change: a transient or permanent loss means NoFocusNoDuck, and a
     * duckable loss means NoFocusCanDuck.
     */
    enum AudioFocusState {
        Focused,
        NoFocusNoDuck,
        NoFocusCanDuck
    }

    /**
     * The grant result is not inspected; mAudioFocusState changes only when a focus callback
     * arrives.
     */
    private void requestAudioFocus() {
        Log.d("CheckAudio","Run Audio Focus ");
        if (mAudioManager == null) {
            Log.e(TAG, "mAudionManager is null in requestAudioFocus");
            return;
        }
        Log.d("CheckAudio","Running Audio Focus ");

        // From API 28 a focus request object is built and kept, so abandonAudioFocus can release
        // that same request. Earlier versions register this activity as the listener instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            mAudioFocusRequest =
                    new AudioFocusRequest
                            .Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                    .build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int focusChange) {
                                    Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);
                                    switch (focusChange) {
                                        case AudioManager.AUDIOFOCUS_GAIN:
                                            mAudioFocusState = AudioFocusState.Focused;
                                            break;
                                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                        case AudioManager.AUDIOFOCUS_LOSS:
                                            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                                            break;
                                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                            mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                                            break;
                                    }
                                }
                            })
                            .build();
            mAudioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            // Use the pre-API 28 method
            mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

        }
    }

    /**
     * Returns false without changing state when there is no AudioManager.
     */
    private boolean abandonAudioFocus() {
        if (mAudioManager == null) {
            Log.e(TAG, "mAudionManager is null in abandonAudioFocus");
            return false;
        }

        // The state is reset only when the abandon request is granted. Focus is released the way
        // it was requested.
        boolean result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == (mAudioFocusRequest != null
                ? mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest)
                : mAudioManager.abandonAudioFocus(this)));
        if (result) {
            mAudioFocusState = AudioFocusState.NoFocusNoDuck;
        }
        return result;
    }

    /**
     * Listener for the pre-API 28 focus request; the API 28 path uses an inline copy of the same
     * mapping.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange() focusChange? " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocusState = AudioFocusState.Focused;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mAudioFocusState = AudioFocusState.NoFocusNoDuck;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mAudioFocusState = AudioFocusState.NoFocusCanDuck;
                break;
        }
    }

    // Reads the device ID unless ad tracking is limited.
    public class UuidTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... urls) {
            try {
                ContentResolver cr = getContentResolver();
                // getInt throws SettingNotFoundException when the setting is absent. The catch
                // then leaves advertisingID at its previous value, initially empty.
                boolean isLimitAdTrackingEnabled =  Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
                if (isLimitAdTrackingEnabled) {
                    advertisingID = "";
                } else {
                    advertisingID = Settings.Secure.getString(cr, "android_id");
                }
            } catch (Settings.SettingNotFoundException e) { }
            return advertisingID;
        }
        /**
         * onPostExecute runs on the UI thread, which is why playback can start directly from here.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            playThisChannel(result);
            Log.d("ChannelDebug", "Done UUID Task");
        }
    }
    public class ChannelTask extends AsyncTask<String, Void, String> {
        /**
         * Runs the blocking fetch on the AsyncTask worker thread. The document is expected to hold
         * fields.banner, fields.firetv and fields.videoId, each with a stringValue.
         */
        protected String doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();

                // Execute the request and wait for the response
                Response response = client.newCall(request).execute();
                String res = response.body().string();

                JSONObject obj = new JSONObject(res);
                obj = obj.getJSONObject("fields");

                JSONObject branch;
                // getJSONObject throws when a branch is missing; the catch then returns null, and
                // fields read before the failure keep their new values.
                branch = obj.getJSONObject("banner");
                thumb = branch.optString("stringValue", "");
                branch = obj.getJSONObject("firetv");
                adConfigId = branch.optString("stringValue", "");
                branch = obj.getJSONObject("videoId");
                videoId = branch.optString("stringValue", "");

                // The returned ID is not used by onPostExecute; playback reads the videoId field
                // instead.
                return videoId;
            } catch (Exception e) {
            }
            return null;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Done getting channel information.
            // Get the Advertising ID and play the channel.
            Log.d("ChannelDebug", "Done Channel Task");
            // The device identifier is fetched only after the channel data, so playThisChannel
            // sees the final videoId and adConfigId.
            new UuidTask().execute();
        }
    }
}
