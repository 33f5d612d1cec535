// The local server's ad insertion: for a video requested with ad_config_id, the playback API's
// source carries a vmap URL; the VMAP answers the stitched stream (the content with a pre-roll and a
// mid-roll of inline linear ads) with its content and payload lengths, impressions, tracking events,
// click-throughs, skip offsets and a companion. Tracking and impression URLs point back here and
// are recorded like every request. A live SSAI channel carries its VMAPs in ID3 frames, written in
// the stand-in view's playlist tag #EXT-X-ID3-TEXT (see VideoDisplayComponent).
package com.talterio.encore.tv.localserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds every ad answer from fixed lengths in this class rather than from any ad decision. Each
 * video's VMAP gets a skippable 15-second pre-roll and two 10-second mid-rolls at two minutes. A
 * 600000 ms episode is therefore stitched to 600000 + 15000 + 2 × 10000 = 635000 ms, written as
 * payloadlength 635.000 beside contentlength 600.000. Tracking, impression, click and error URLs
 * all get an empty 200 whatever follows in their path.
 */
final class AdRoutes {

    /** The mid-roll's position in the content. */
    static final long MID_ROLL_MS = 120000;
    static final long PRE_ROLL_AD_MS = 15000;
    static final long MID_ROLL_AD_MS = 10000;
    static final int MID_ROLL_ADS = 2;
    static final long SKIP_OFFSET_MS = 5000;
    static final long LIVE_AD_MS = 20000;
    static final long LIVE_BREAK_MS = 30000;
    static final long LIVE_BREAK_AT_MS = 30000;

    private AdRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/ssai/vmap/([^/]+)", (path, query, body) -> {
            JSONObject episode = server.episode(path.group(1));
            return episode == null ? LocalServer.Response.text(404, "text/plain", "no video")
                    : LocalServer.Response.text(200, "application/xml", vmap(episode));
        });
        server.route("/ssai/stitched/([^/]+)/master.m3u8", (path, query, body) ->
                LocalServer.hls(LocalServer.masterPlaylist(path.group(1))));
        server.route("/ssai/stitched/([^/]+)/media.m3u8", (path, query, body) ->
                LocalServer.hls(LocalServer.mediaPlaylist(stitchedLength(server.episode(path.group(1))))));
        server.route("/(track|impression|click|error)/.*", (path, query, body) ->
                LocalServer.Response.text(200, "text/plain", ""));
        // Any lowercase letters-and-digits channel name gets a playlist, with no check that such a
        // channel exists.
        server.route("/live/([a-z0-9]+)/playlist_ssai1.m3u8", (path, query, body) ->
                LocalServer.hls(livePlaylist(path.group(1))));
    }

    static long stitchedLength(JSONObject episode) throws JSONException {
        return episode.getLong("duration") + PRE_ROLL_AD_MS + MID_ROLL_ADS * MID_ROLL_AD_MS;
    }

    /** The playback API's vmap URL for a video and ad configuration. */
    static String vmapUrl(String videoId, String adConfigId) {
        return LocalServer.BASE + "/ssai/vmap/" + videoId + "?ad_config_id="
                + URLEncoder.encode(adConfigId, StandardCharsets.UTF_8);
    }

    static String vmap(JSONObject episode) throws JSONException {
        String id = episode.getString("id");
        long content = episode.getLong("duration");
        String preroll = inlineAd(id + "-pre", 1, PRE_ROLL_AD_MS, true);
        StringBuilder midroll = new StringBuilder();
        for (int i = 1; i <= MID_ROLL_ADS; i++) {
            midroll.append(inlineAd(id + "-mid" + i, i, MID_ROLL_AD_MS, false));
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">\n"
                + adBreak("preroll", "start", preroll)
                + adBreak("midroll-1", time(MID_ROLL_MS), midroll.toString())
                + "<vmap:Extensions><uo:unicornOnce xmlns:uo=\"uo\" contenturi=\"" + LocalServer.BASE
                + "/ssai/stitched/" + id + "/master.m3u8\" contentlength=\"" + seconds(content)
                + "\" payloadlength=\"" + seconds(stitchedLength(episode)) + "\"/></vmap:Extensions>\n"
                + "</vmap:VMAP>\n";
    }

    private static String adBreak(String breakId, String offset, String ads) {
        return "<vmap:AdBreak timeOffset=\"" + offset + "\" breakType=\"linear\" breakId=\"" + breakId + "\">"
                + "<vmap:AdSource id=\"" + breakId + "-source\"><vmap:VASTAdData><VAST version=\"3.0\">"
                + ads + "</VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>\n";
    }

    static String inlineAd(String adId, int sequence, long durationMs, boolean skippable) {
        String base = LocalServer.BASE;
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[] {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume"}) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(base).append("/track/")
                    .append(adId).append('/').append(event).append("</Tracking>");
        }
        String companion = skippable
                ? "<Creative id=\"" + adId + "-companion\"><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\">" + base + "/images/companion/" + adId + ".png</StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + base + "/track/" + adId + "/companionView</Tracking></TrackingEvents>"
                + "<CompanionClickThrough>" + base + "/click/" + adId + "/companion</CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative>"
                : "";
        return "<Ad id=\"" + adId + "\" sequence=\"" + sequence + "\"><InLine><AdSystem>local</AdSystem>"
                + "<AdTitle>Ad " + adId + "</AdTitle>"
                + "<Error>" + base + "/error/" + adId + "</Error>"
                + "<Impression id=\"" + adId + "-imp\">" + base + "/impression/" + adId + "</Impression>"
                + "<Creatives><Creative id=\"" + adId + "-linear\" sequence=\"1\"><Linear"
                + (skippable ? " skipoffset=\"" + time(SKIP_OFFSET_MS) + "\"" : "") + ">"
                + "<Duration>" + time(durationMs) + "</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough id=\"" + adId + "-ct\">" + base + "/click/" + adId + "/through</ClickThrough>"
                + "<ClickTracking>" + base + "/click/" + adId + "/tracking</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\" width=\"1280\" height=\"720\">"
                + base + "/ads/" + adId + ".m3u8</MediaFile></MediaFiles>"
                + "</Linear></Creative>" + companion + "</Creatives></InLine></Ad>";
    }

    static String time(long ms) {
        // For example, time(120000) gives 00:02:00.000 for the mid-roll offset, and time(5000)
        // gives 00:00:05.000 for the skip offset.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    static String seconds(long ms) {
        return String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
    }

    /** A live window of ten-second segments; an ID3 frame with the ad break's VMAP opens it. */
    static String livePlaylist(String channel) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        // The media sequence stays 0 and no end tag is written, so every request gets the same
        // window and it never moves on.
        for (long start = 0, n = 0; start < 600000; start += LocalServer.SEGMENT_MS, n++) {
            // The break's ID3 tag is written only if some segment starts exactly at
            // LIVE_BREAK_AT_MS.
            if (start == LIVE_BREAK_AT_MS) {
                playlist.append("#EXT-X-ID3-TEXT:").append(URLEncoder.encode(liveVmap(channel), StandardCharsets.UTF_8)).append('\n');
            }
            playlist.append("#EXTINF:10.000,\n").append(channel).append("-segment").append(n).append(".ts\n");
        }
        return playlist.toString();
    }

    /** The VMAP of a live ad break: one ad, then a slate up to the break's length. */
    static String liveVmap(String channel) {
        return "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"" + channel + "-live\">"
                + "<vmap:AdSource id=\"" + channel + "-live-source\"><vmap:VASTAdData><VAST version=\"3.0\">"
                + inlineAd(channel + "-live1", 1, LIVE_AD_MS, false)
                + "</VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>"
                + "<vmap:Extensions><Player><ClientOptions><showAdRemainingTime>true</showAdRemainingTime>"
                + "<showAdBreakRemainingTime>true</showAdBreakRemainingTime><showNumberOfRemainingAds>false</showNumberOfRemainingAds>"
                + "<clientOnlyTracking>true</clientOnlyTracking></ClientOptions>"
                + "<TimingData><segmentType>ad</segmentType><adBreakDurationMs>" + LIVE_BREAK_MS + "</adBreakDurationMs>"
                + "<adBreakRemainingMs>" + LIVE_BREAK_MS + "</adBreakRemainingMs><totalPlayableAds>1</totalPlayableAds>"
                + "<adRemainingMs>" + LIVE_AD_MS + "</adRemainingMs><adIndex>1</adIndex></TimingData></Player>"
                + "</vmap:Extensions></vmap:VMAP>";
    }
}
