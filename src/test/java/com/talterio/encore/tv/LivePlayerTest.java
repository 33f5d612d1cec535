/*
 * Robolectric tests of BCOVLivePlayerActivity started from the home screen's live card.
 * liveCardIntent clicks the first card of the home screen's third row and returns the intent it
 * starts. launch builds the player from that intent and waits until it plays. It returns the
 * controller so the tests can drive the lifecycle further. The tests check that the video and ad
 * configuration come from the feed document at the card's URL, and check the SSAI playlist,
 * captions and restart after an error.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.hits;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.AppTestSupport.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.view.BaseVideoView;
import com.google.android.exoplayer2.ExoPlayer;
import com.talterio.encore.tv.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LivePlayerTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    /** The intent the home screen's live card starts. */
    static Intent liveCardIntent() throws Exception {
        // Row index 2 is the live channel row, and its first card opens the news channel.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObjectAdapter rows = MainActivityTest.homeRows(home);
        MainFragment fragment = (MainFragment) home.getSupportFragmentManager().findFragmentByTag("MainFragment");
        ObjectAdapter live = ((ListRow) rows.get(2)).getAdapter();
        fragment.getOnItemViewClickedListener().onItemClicked(null, live.get(0), null, null);
        return shadowOf(home).getNextStartedActivity();
    }

    static ActivityController<BCOVLivePlayerActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<BCOVLivePlayerActivity> controller = Robolectric.buildActivity(BCOVLivePlayerActivity.class, intent).setup();
        // Returns the controller, not the activity, so callers can stop the player and check audio
        // focus.
        waitFor("the channel", () -> controller.get().getBrightcoveVideoView().isPlaying());
        return controller;
    }

    @Test
    public void aLiveChannelPlaysTheVideoOfItsFeedDocument() throws Exception {
        Intent intent = liveCardIntent();
        assertEquals(LocalServer.BASE + "/app/channel/news", intent.getStringExtra("url"));
        // The feed document, not the card, names the video and its ad configuration.
        intent.putExtra("videoId", "LIVE-old").putExtra("adConfigId", "old-ads");
        ActivityController<BCOVLivePlayerActivity> controller = launch(intent);
        BaseVideoView view = controller.get().getBrightcoveVideoView();
        assertEquals("LIVE-news", view.getCurrentVideo().getId());
        assertTrue(hits().contains("GET /playback/v1/accounts/encore-live/videos/LIVE-news?ad_config_id=live-news-ads"));
        // The media item ExoPlayer plays is the news SSAI playlist, with an empty uuid parameter.
        ExoPlayer exoPlayer = ((ExoPlayerVideoDisplayComponent) view.getVideoDisplay()).getExoPlayer();
        assertEquals(Uri.parse(LocalServer.BASE + "/live/news/playlist_ssai1.m3u8?uuid="),
                exoPlayer.getCurrentMediaItem().playbackProperties.uri);
        // Stops the activity through the controller and checks that audio focus is given up.
        AppTestSupport.assertStopReleasesAudioFocus(controller);
    }

    @Test
    public void captionsAndErrorRecovery() throws Exception {
        BCOVLivePlayerActivity activity = launch(liveCardIntent()).get();
        BaseVideoView view = activity.getBrightcoveVideoView();
        // Captions are on from the start, and the first loaded track is the zh WebVTT file for
        // LIVE-news.
        assertTrue(view.getClosedCaptioningController().isEnabled());
        assertEquals(Uri.parse(LocalServer.BASE + "/captions/LIVE-news/zh.vtt"),
                view.getClosedCaptioningController().getLoadCaptionsService().getLoadedCaptions().get(0).first);
        // An error pauses the stream, which restarts 1.5 seconds later.
        view.getEventEmitter().emit("error");
        assertFalse(view.isPlaying());
        // Advances 1.5 seconds, the delay after which the stream plays again.
        play(1500);
        assertTrue(view.isPlaying());
    }
}
