/*
 * Drives an SSAIComponent attached to a player view in a Robolectric activity against the local
 * server. Every ad event emitted is recorded together with the view's position at that moment.
 * Each test hands processVideo a catalog video, a VMAP URL or a live stream, then waits for
 * adDataReady and the stream to load. It then starts the view and advances virtual time with play,
 * checking which events and server hits arrived at which positions. The constants describe V0011's
 * stitched layout: a 15-second pre-roll, then content with a 20-second mid-roll 120 seconds in.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.ssai.timeline.Timeline;
import com.talterio.encore.tv.localserver.LocalServer;

import static com.talterio.encore.tv.AppTestSupport.hits;
import static com.talterio.encore.tv.AppTestSupport.play;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.AppTestSupport.waitForHit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSAIComponentTest {

    static final String VIDEO = "V0011";
    /**
     * 22 minutes of content, in milliseconds.
     */
    static final long CONTENT = 1320000;
    static final long PRE = 15000;
    /**
     * Stream position of the mid-roll: the 15000 ms pre-roll plus 120000 ms of content, 135000;
     * MID_END is 155000.
     */
    static final long MID_START = PRE + 120000;
    static final long MID_END = MID_START + 20000;

    BrightcoveExoPlayerVideoView view;
    SSAIComponent plugin;
    /**
     * Entries read "type@position", such as "startAdBreak@135000"; positions() parses them back.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Progress events are kept whole because the progress test reads their properties.
     */
    final List<Event> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be up before the catalog, VMAP and stream requests.
        LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BrightcoveExoPlayerVideoView(activity);
        activity.setContentView(view);
        plugin = new SSAIComponent(activity, view);
        // Every listed event type is recorded with the current position, so tests can check both
        // whether and where it fired.
        for (String type : new String[] {"adDataReady", "startAdBreak", "endAdBreak", "startAd", "endAd",
                "adStarted", "adCompleted", "startLinear", "endLinear", "sendImpression", "sendTrackingBeacon",
                "renderedCompanion", "didSeekTo", "error", "setMarkers"}) {
            view.getEventEmitter().on(type, event -> events.add(type + "@" + view.getCurrentPosition()));
        }
        view.getEventEmitter().on("progress", progress::add);
    }

    /**
     * The prefix includes "@", so "startAd" does not also match "startAdBreak@…".
     */
    List<Long> positions(String type) {
        List<Long> positions = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(type + "@")) {
                positions.add(Long.parseLong(event.substring(type.length() + 1)));
            }
        }
        return positions;
    }

    /**
     * Rounds to the nearest second, so 134600 gives 135 and small delivery delays do not break
     * equality.
     */
    static List<Long> seconds(List<Long> positions) {
        List<Long> seconds = new ArrayList<>();
        positions.forEach(position -> seconds.add(Math.round(position / 1000.0)));
        return seconds;
    }

    /** The catalog video with an ad configuration, handed to processVideo as the player does. */
    void processCatalogVideo() throws Exception {
        // The query parameter ad_config_id=longform is expected later in the VMAP request that the
        // plugin makes.
        new Catalog(view.getEventEmitter(), LocalServer.VOD_ACCOUNT, LocalServer.VOD_POLICY).findVideoByID(VIDEO,
                new HttpRequestConfig.Builder().addQueryParameter("ad_config_id", "longform").build(),
                new VideoListener() {
                    @Override
                    public void onVideo(Video video) {
                        plugin.processVideo(video);
                    }
                });
        // adDataReady at position 0 shows the ad data was ready before any playback.
        waitFor("adDataReady", () -> events.contains("adDataReady@0"));
        // A positive duration means the stitched stream has loaded into the view.
        waitFor("the stitched stream", () -> view.getDuration() > 0);
    }

    @Test
    public void processVideoSwapsToTheStitchedStream() throws Exception {
        processCatalogVideo();
        assertTrue(hits().contains("GET /ssai/vmap/" + VIDEO + "?ad_config_id=longform"));
        assertEquals(LocalServer.BASE + "/ssai/stitched/" + VIDEO + "/master.m3u8",
                view.getVideoDisplay().getSource().getUrl());
        // Duration counts content plus ads: 1320000 + 15000 + 20000 = 1355000.
        assertEquals(CONTENT + PRE + MID_END - MID_START, view.getDuration());
        assertTrue(events.contains("setMarkers@0"));
    }

    @Test
    public void playingThroughEmitsBreaksAdsAndBeacons() throws Exception {
        processCatalogVideo();
        view.start();
        // Plays to 157000, two seconds past the mid-roll's end.
        play(MID_END + 2000);
        // Breaks start at 0 and 135 s and end at 15 and 155 s.
        assertEquals(List.of(0L, MID_START / 1000), seconds(positions("startAdBreak")));
        assertEquals(List.of(PRE / 1000, MID_END / 1000), seconds(positions("endAdBreak")));
        // Three ads: the pre-roll and two mid-roll ads, the second of which is tracked under
        // "-mid2" below.
        assertEquals(3, positions("adStarted").size());
        assertEquals(3, positions("endLinear").size());
        waitForHit("GET /impression/" + VIDEO + "-pre");
        // All five quartile beacons of the second mid-roll ad must reach the server.
        for (String beacon : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            waitForHit("GET /track/" + VIDEO + "-mid2/" + beacon);
        }
    }

    @Test
    public void progressIsReportedRelativeToTheContent() throws Exception {
        processCatalogVideo();
        view.start();
        // Stream position 75000, which is 60 s into the content.
        play(PRE + 60000);
        Event last = progress.get(progress.size() - 1);
        // playheadPosition stays in stream time; progressBarPlayheadPosition drops the pre-roll,
        // 75000 - 15000 = 60000; duration reports content only.
        assertEquals(PRE + 60000, last.getIntegerProperty("playheadPosition"), 1000);
        assertEquals(60000, last.getIntegerProperty("progressBarPlayheadPosition"), 1000);
        assertEquals(CONTENT, last.getIntegerProperty("duration"));
    }

    @Test
    public void seekingPastTheMidRollPlaysItFirst() throws Exception {
        processCatalogVideo();
        view.start();
        play(PRE + 10000);
        // 300000 lies well past the mid-roll at 135000.
        view.seekTo(300000);
        play(100);
        // The playhead is sent to the skipped mid-roll's start instead of the target.
        assertEquals(MID_START, view.getCurrentPosition(), 100);
        play(MID_END - MID_START + 500);
        // After the mid-roll it lands on the target as a content position mapped to the stream:
        // 300000 + 15000 + 20000 = 335000.
        assertEquals(PRE + 20000 + 300000, view.getCurrentPosition(), 1000);
        // No further break started.
        assertEquals(List.of(0L, MID_START / 1000), seconds(positions("startAdBreak")));
    }

    @Test
    public void skipAfterTheSkipOffset() throws Exception {
        processCatalogVideo();
        view.start();
        // Three seconds into the pre-roll the skip control is shown but still counting down.
        play(3000);
        TextView skip = view.findViewById(R.id.text_ad_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertFalse(skip.getText().toString().equals(view.getContext().getString(R.string.skip_text)));
        // At six seconds the skip offset has passed and the label turns to the skip text.
        play(3000);
        assertEquals(view.getContext().getString(R.string.skip_text), skip.getText().toString());
        // Skipping seeks to the pre-roll's end, 15000.
        skip.performClick();
        play(500);
        assertEquals(List.of(PRE), positions("didSeekTo"));
        assertTrue(view.getCurrentPosition() >= PRE);
        // The skipped ad and its break end at the skip, and the mid-roll starts as usual.
        for (String end : new String[] {"endAd", "adCompleted", "endAdBreak"}) {
            // The event name is the assertion message, so a failure shows which end event was
            // wrong.
            assertEquals(end, List.of(PRE / 1000), seconds(positions(end)));
        }
        // Plays on from the pre-roll's end to the mid-roll's start.
        play(MID_START - PRE);
        assertEquals(List.of(0L, MID_START / 1000), seconds(positions("startAdBreak")));
        assertEquals(List.of(0L, MID_START / 1000), seconds(positions("adStarted")));
    }

    @Test
    public void companionIsRenderedIntoAContainer() throws Exception {
        FrameLayout container = new FrameLayout(view.getContext());
        // Added before processing so the pre-roll's companion has a place to render.
        plugin.addCompanionContainer(container);
        processCatalogVideo();
        view.start();
        play(500);
        assertEquals(1, positions("renderedCompanion").size());
        // The static image resource becomes an ImageView child of the container.
        assertTrue(container.getChildAt(0) instanceof ImageView);
        waitForHit("GET /images/companion/" + VIDEO + "-pre.png");
        waitFor("the companion image", () -> ((ImageView) container.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void processAdDataUrl() throws Exception {
        List<Object> ready = new ArrayList<>();
        // Captures the timeline carried by adDataReady.
        view.getEventEmitter().on("adDataReady", event -> ready.add(event.properties.get("vmapTimeline")));
        // A VMAP URL string is given instead of a Video.
        plugin.processVideo(LocalServer.BASE + "/ssai/vmap/V0021");
        waitFor("adDataReady", () -> !ready.isEmpty());
        // The current video's first source is the stitched stream named by that VMAP.
        assertEquals(LocalServer.BASE + "/ssai/stitched/V0021/master.m3u8", view.getCurrentVideo()
                .getSourceCollections().values().iterator().next().getSources().iterator().next().getUrl());
        assertEquals(2, ((Timeline) ready.get(0)).getAdPods().size());
    }

    @Test
    public void liveStreamAdsComeFromTheID3Frames() throws Exception {
        // No VMAP here: the ads come from the stream's ID3 frames as it plays.
        Video video = Video.createVideo(LocalServer.BASE + "/live/news/playlist_ssai1.m3u8");
        List<Object> timelines = new ArrayList<>();
        view.getEventEmitter().on("adDataReady", event -> timelines.add(event.properties.get("vmapTimeline")));
        plugin.processVideo(video);
        waitFor("adDataReady", () -> !timelines.isEmpty());
        waitFor("the live stream", () -> view.getVideoDisplay().isLive());
        view.start();
        play(31000);
        Timeline timeline = (Timeline) timelines.get(0);
        // One 30-second pod is known after the first 31 seconds of the dynamic timeline.
        assertEquals(Timeline.Type.DYNAMIC, timeline.getType());
        assertEquals(1, timeline.getAdPods().size());
        assertEquals(30000, timeline.getAdPods().get(0).getDuration());
        play(30000);
        // The ad's break, then the slate that fills the rest of the pod.
        assertEquals(List.of(30L, 50L), seconds(positions("startAdBreak")));
        assertEquals(List.of(50L, 60L), seconds(positions("endAdBreak")));
        waitForHit("GET /impression/news-live1");
    }

    @Test
    public void adTargetingValuesGoWithTheVmapRequest() throws Exception {
        // Targeting set before processVideo appears as query parameters on the VMAP request.
        plugin.updateAdTargetingValues(java.util.Map.of("genre", "drama"));
        plugin.processVideo(LocalServer.BASE + "/ssai/vmap/V0022");
        waitForHit("GET /ssai/vmap/V0022?genre=drama");
    }

    @Test
    public void removedListenersAndContainersTakeNoMoreAds() throws Exception {
        FrameLayout container = new FrameLayout(view.getContext());
        plugin.addCompanionContainer(container);
        // Clearing the containers before processing leaves the container with no companion.
        plugin.clearCompanionContainers();
        processCatalogVideo();
        // Removing listeners after the ad data is ready stops break events during playback.
        plugin.removeListeners();
        view.start();
        play(PRE + 2000);
        assertEquals(List.of(), positions("startAdBreak"));
        assertEquals(List.of(), positions("renderedCompanion"));
        assertEquals(0, container.getChildCount());
    }
}
