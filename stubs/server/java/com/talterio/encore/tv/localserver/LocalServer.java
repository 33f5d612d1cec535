// The local server that replaces the app's backend and the services it calls, which can't be had
// here: the player SDK's playback API (videos, playlists) with the HLS playlists and caption files
// its sources point at, the ad server (AdRoutes), and the image service, which answers every image
// path with the placeholder image. It answers from the data files in stubs/server/data,
// on 127.0.0.1:8765, and records every request it gets (GET /_hits lists them).
package com.talterio.encore.tv.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the stubbed endpoints from fixed data loaded once in the constructor and registers routes
 * in order, so the first pattern that matches the whole raw path handles a request. Paths under
 * /playback/ must also carry the account's policy key in the Accept header, or they get a 401.
 */
public class LocalServer {

    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String VOD_ACCOUNT = "encore-vod";
    public static final String VOD_POLICY = "encore-vod-policy";
    public static final String LIVE_ACCOUNT = "encore-live";
    public static final String LIVE_POLICY = "encore-live-policy";
    static final int SEGMENT_MS = 10000;

    private static HttpServer server;

    final File dataDir;
    final JSONArray programs;
    final JSONArray channels;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    interface Route {
        Response handle(Matcher path, Map<String, String> query, String body) throws Exception;
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String type, String text) {
            return new Response(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<Pattern, Route> routes = new LinkedHashMap<>();

    LocalServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        programs = new JSONObject(read("programs.json")).getJSONArray("programs");
        channels = new JSONObject(read("layout.json")).getJSONArray("LiveChannel");
        route("/playback/v1/accounts/([^/]+)/videos/([^/]+)", this::video);
        route("/playback/v1/accounts/([^/]+)/playlists/([^/]+)", this::playlist);
        route("/hls/([^/]+)/master.m3u8", (path, query, body) -> hls(masterPlaylist(path.group(1))));
        route("/hls/([^/]+)/media.m3u8", (path, query, body) -> hls(mediaPlaylist(episodeDuration(path.group(1)))));
        // Each caption file is a single cue, from one to five seconds, that shows only the video
        // id and language code rather than real caption text.
        route("/captions/([^/]+)/([a-z]+).vtt", (path, query, body) -> Response.text(200, "text/vtt",
                "WEBVTT\n\n00:00:01.000 --> 00:00:05.000\n" + path.group(1) + " (" + path.group(2) + ")\n"));
        route("/images/.*", (path, query, body) ->
                new Response(200, "image/png", Files.readAllBytes(new File(dataDir, "image.png").toPath())));
        AdRoutes.register(this);
        AppRoutes.register(this);
        CloudFunctions.register(this);
        route("/_hits", (path, query, body) -> Response.json(new JSONArray(new ArrayList<>(hits))));
    }

    /** Starts the server once for the process; a server already listening on the port is kept. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        LocalServer localServer = new LocalServer(findDataDir());
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            httpServer.createContext("/", localServer::serve);
            httpServer.setExecutor(Executors.newCachedThreadPool());
            httpServer.start();
            server = httpServer;
        } catch (BindException e) {
            // Another class loader of this process (or the start command) already serves the port.
        }
    }

    static File findDataDir() {
        File dir = new File(System.getProperty("localserver.data", "stubs/server/data"));
        return dir.isAbsolute() ? dir : new File(System.getProperty("user.dir"), dir.getPath());
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    void route(String pattern, Route route) {
        routes.put(Pattern.compile(pattern), route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!path.equals("/_hits")) {
            hits.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        Response response = Response.text(404, "text/plain", "not found: " + path);
        try {
            String policy = exchange.getRequestHeaders().getFirst("Accept");
            for (Map.Entry<Pattern, Route> entry : routes.entrySet()) {
                Matcher matcher = entry.getKey().matcher(path);
                if (matcher.matches()) {
                    if (path.startsWith("/playback/") && !policyMatches(matcher.group(1), policy)) {
                        response = Response.text(401, "text/plain", "policy key refused");
                    } else {
                        response = entry.getValue().handle(matcher, parseQuery(rawQuery, body, exchange), body);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            response = Response.text(500, "text/plain", e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static boolean policyMatches(String account, String accept) {
        String key = account.equals(VOD_ACCOUNT) ? VOD_POLICY : account.equals(LIVE_ACCOUNT) ? LIVE_POLICY : null;
        return key != null && accept != null && accept.contains("pk=" + key);
    }

    /** The query parameters, and the fields of a form body. */
    private static Map<String, String> parseQuery(String rawQuery, String body, HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String form = type != null && type.startsWith("application/x-www-form-urlencoded") ? body : null;
        for (String part : new String[] {rawQuery, form}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The first object of the array whose key holds that value, or null. */
    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** The index of that string in the array, or -1. */
    static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    JSONObject program(String pid) throws JSONException {
        return find(programs, "pid", pid);
    }

    /** The episode of that video id, with its program's pid under "pid". */
    JSONObject episode(String videoId) throws JSONException {
        for (int i = 0; i < programs.length(); i++) {
            JSONArray episodes = programs.getJSONObject(i).getJSONArray("episodes");
            for (int j = 0; j < episodes.length(); j++) {
                if (episodes.getJSONObject(j).getString("id").equals(videoId)) {
                    return new JSONObject(episodes.getJSONObject(j).toString())
                            .put("pid", programs.getJSONObject(i).getString("pid"));
                }
            }
        }
        return null;
    }

    private long episodeDuration(String videoId) throws JSONException {
        JSONObject episode = episode(videoId);
        // An unknown video id gives a length of 0, so its media playlist has no segments and ends
        // at once, where a real stream server would not answer with an empty stream.
        return episode == null ? 0 : episode.getLong("duration");
    }

    private Response video(Matcher path, Map<String, String> query, String body) throws JSONException {
        if (path.group(1).equals(LIVE_ACCOUNT)) {
            return liveVideo(path.group(2));
        }
        JSONObject episode = episode(path.group(2));
        return episode == null ? Response.text(404, "text/plain", "no video " + path.group(2))
                : Response.json(videoJson(episode, query));
    }

    /** A live channel's video: no length, one HLS source, the channel's SSAI live stream. */
    private Response liveVideo(String videoId) throws JSONException {
        JSONObject channel = find(channels, "videoId", videoId);
        if (channel == null) {
            return Response.text(404, "text/plain", "no live video " + videoId);
        }
        return Response.json(new JSONObject().put("id", videoId).put("name", channel.getString("name"))
                .put("duration", -1)
                .put("sources", new JSONArray().put(new JSONObject()
                        .put("src", BASE + "/live/" + channel.getString("id") + "/playlist_ssai1.m3u8")
                        .put("type", "application/x-mpegURL")))
                .put("text_tracks", new JSONArray().put(new JSONObject()
                        .put("src", BASE + "/captions/" + videoId + "/zh.vtt").put("srclang", "zh")
                        .put("mime_type", "text/vtt"))));
    }

    private Response playlist(Matcher path, Map<String, String> query, String body) throws JSONException {
        String id = path.group(2);
        JSONObject program = id.startsWith("PL") ? program(id.substring(2)) : null;
        if (program == null) {
            return Response.text(404, "text/plain", "no playlist " + id);
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        JSONArray videos = new JSONArray();
        JSONArray episodes = program.getJSONArray("episodes");
        for (int i = 0; i < episodes.length() && i < limit; i++) {
            videos.put(videoJson(episode(episodes.getJSONObject(i).getString("id")), query));
        }
        return Response.json(new JSONObject().put("id", id).put("name", program.getString("title")).put("videos", videos));
    }

    /** The playback API's answer for one episode. */
    JSONObject videoJson(JSONObject episode, Map<String, String> query) throws JSONException {
        String id = episode.getString("id");
        JSONObject source = new JSONObject()
                .put("src", BASE + "/hls/" + id + "/master.m3u8")
                .put("type", "application/x-mpegURL")
                .put("ext_x_version", "4");
        String adConfigId = query.get("ad_config_id");
        if (adConfigId != null && !adConfigId.isEmpty()) {
            source.put("vmap", AdRoutes.vmapUrl(id, adConfigId));
        }
        JSONArray tracks = new JSONArray();
        for (String language : new String[] {"zh", "en"}) {
            tracks.put(new JSONObject().put("src", BASE + "/captions/" + id + "/" + language + ".vtt")
                    .put("srclang", language).put("kind", "captions").put("mime_type", "text/vtt"));
        }
        return new JSONObject()
                .put("id", id)
                .put("name", episode.getString("title"))
                .put("duration", episode.getLong("duration"))
                .put("poster", BASE + "/images/poster/" + id + ".png")
                .put("custom_fields", new JSONObject().put("chinese_title", episode.getString("title")))
                .put("sources", new JSONArray().put(source))
                .put("text_tracks", tracks);
    }

    static Response hls(String playlist) {
        return Response.text(200, "application/vnd.apple.mpegurl", playlist);
    }

    static String masterPlaylist(String videoId) {
        // Both audio renditions and the single video variant point to the same media.m3u8, so
        // choosing Cantonese or Vietnamese audio plays the same segments.
        return "#EXTM3U\n#EXT-X-VERSION:4\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",NAME=\"Cantonese\",LANGUAGE=\"yue\",DEFAULT=YES,URI=\"media.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",NAME=\"Vietnamese\",LANGUAGE=\"vi\",URI=\"media.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"中文\",LANGUAGE=\"zh\",URI=\"subtitles-zh.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,AUDIO=\"aac\",SUBTITLES=\"subs\"\nmedia.m3u8\n";
    }

    /** A VOD media playlist of ten-second segments that add up to the length. */
    static String mediaPlaylist(long durationMs) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n");
        // Segments are listed by name only, segment0.ts, segment1.ts and so on; for example, 25000
        // ms gives entries of 10.000, 10.000 and 5.000 seconds.
        for (long start = 0, n = 0; start < durationMs; start += SEGMENT_MS, n++) {
            long length = Math.min(SEGMENT_MS, durationMs - start);
            playlist.append(String.format(Locale.US, "#EXTINF:%.3f,\nsegment%d.ts\n", length / 1000.0, n));
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString();
    }
}
