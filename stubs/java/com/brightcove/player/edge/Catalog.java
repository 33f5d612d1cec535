// Stand-in for the player SDK's catalog, the client of the playback API. It requests
// {base}/accounts/{account}/videos/{id} and {base}/accounts/{account}/playlists/{id} with the policy
// key, maps the JSON answer onto Video properties and sources, and calls the listener on the main
// thread. The base URL is the system property catalog.baseUrl, by default the local server.
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.network.HttpService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalog {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/playback/v1";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String accountId;
    private final String policyKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        findVideoByID(videoId, new HttpRequestConfig.Builder().build(), listener);
    }

    public void findVideoByID(String videoId, HttpRequestConfig config, VideoListener listener) {
        fetch("videos/" + videoId, config.getQueryParameters(), json -> {
            Video video = toVideo(new JSONObject(json));
            mainHandler.post(() -> listener.onVideo(video));
        }, error -> mainHandler.post(() -> listener.onError(error)));
    }

    /**
     * The headers argument is ignored in this stub, so only the policy-key Accept header is sent;
     * the SDK's catalog adds the given headers to the request.
     */
    public void findPlaylistByID(String playlistId, Map<String, String> headers, Map<String, String> query,
                                 PlaylistListener listener) {
        fetch("playlists/" + playlistId, query, json -> {
            JSONArray videos = new JSONObject(json).getJSONArray("videos");
            Playlist playlist = new Playlist();
            for (int i = 0; i < videos.length(); i++) {
                playlist.getVideos().add(toVideo(videos.getJSONObject(i)));
            }
            mainHandler.post(() -> listener.onPlaylist(playlist));
        }, error -> mainHandler.post(() -> listener.onError(error)));
    }

    private interface Body {
        void accept(String json) throws JSONException;
    }

    private interface Failure {
        void accept(String error);
    }

    private void fetch(String path, Map<String, String> query, Body body, Failure failure) {
        Uri.Builder uri = Uri.parse(System.getProperty("catalog.baseUrl", DEFAULT_BASE_URL)).buildUpon()
                .appendEncodedPath("accounts/" + accountId + "/" + path);
        if (query != null) {
            query.forEach(uri::appendQueryParameter);
        }
        String url = uri.build().toString();
        EXECUTOR.execute(() -> {
            try {
                body.accept(new HttpService().doGetRequest(URI.create(url),
                        Collections.singletonMap("Accept", "application/json;pk=" + policyKey)));
            } catch (Exception e) {
                failure.accept(e.toString());
            }
        });
    }

    static Video toVideo(JSONObject json) throws JSONException {
        Video video = new Video();
        Map<String, Object> properties = video.getProperties();
        properties.put(Video.Fields.ID, json.getString("id"));
        properties.put(Video.Fields.NAME, json.optString("name"));
        properties.put(Video.Fields.DURATION, json.optInt("duration"));
        properties.put(Video.Fields.POSTER_IMAGE, json.optString("poster"));
        Map<String, String> customFields = new HashMap<>();
        JSONObject fields = json.optJSONObject("custom_fields");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                customFields.put(key, fields.getString(key));
            }
        }
        properties.put(Video.Fields.CUSTOM_FIELDS, customFields);
        List<Pair<Uri, BrightcoveCaptionFormat>> captions = new ArrayList<>();
        JSONArray tracks = json.optJSONArray("text_tracks");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            captions.add(Pair.create(Uri.parse(track.getString("src")),
                    new BrightcoveCaptionFormat(track.optString("mime_type", "text/vtt"), track.getString("srclang"))));
        }
        properties.put(Video.Fields.CAPTION_SOURCES, captions);
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject item = sources.getJSONObject(i);
            String src = item.getString("src");
            String type = item.optString("type");
            Source source = new Source(src, type.contains("mpegURL") ? DeliveryType.HLS
                    : type.contains("dash") ? DeliveryType.DASH : DeliveryType.fromUrl(src));
            source.getProperties().put("type", type);
            for (String key : new String[] {"ext_x_version", "vmap"}) {
                if (item.has(key)) {
                    source.getProperties().put(key, item.getString(key));
                }
            }
            video.addSource(source);
        }
        return video;
    }
}
