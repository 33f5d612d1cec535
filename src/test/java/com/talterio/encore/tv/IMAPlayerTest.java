/*
 * Robolectric tests of BCOVPlayerActivity playing series episodes with video ads from the ad rule
 * URL preference set in setUp. setUp also starts the local server and clears Firestore's local
 * persistence. launch builds the player from episodesIntent, records every ads request the player
 * emits, and returns once the episode plays. The tests advance playback with play, then check the
 * history written to Firestore and to the server function, the move to the next episode, and the
 * handling of remote keys.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.callFunction;
import static com.talterio.encore.tv.AppTestSupport.signIn;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.AppTestSupport.waitForHit;
import static com.talterio.encore.tv.SSAIPlayerTest.episodesIntent;
import static com.talterio.encore.tv.AppTestSupport.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talterio.encore.tv.localserver.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class IMAPlayerTest {

    /**
     * JUnit makes a new test object per test, so this list only holds the requests of the current
     * test.
     */
    final List<Object> adsRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Clears Firestore's local cache so documents left by an earlier test are not read back.
        FirebaseFirestore.getInstance().clearPersistence();
        AppTestSupport.setPreference("generalInfo", "VideoAdRule", "http://127.0.0.1:8765/ads/rule.xml");
    }

    /**
     * The arguments go straight to episodesIntent, with a final 0. historyTime is the resume point
     * in seconds, checked as at least that many thousand milliseconds of position.
     */
    BCOVPlayerActivity launch(String pid, String title, int count, int selected, int historyTime) throws InterruptedException {
        BCOVPlayerActivity activity = Robolectric.buildActivity(BCOVPlayerActivity.class,
                episodesIntent(BCOVPlayerActivity.class, pid, title, count, selected, historyTime, 0)).setup().get();
        // Each adsRequestForVideo event carries a list of requests under adsRequests. All of them
        // are kept, so the list's size counts requests across episodes.
        activity.getBrightcoveVideoView().getEventEmitter().on("adsRequestForVideo",
                event -> adsRequests.addAll((List<?>) event.properties.get("adsRequests")));
        waitFor("the episode", () -> activity.getBrightcoveVideoView().isPlaying());
        return activity;
    }

    @Test
    public void anEpisodePlaysFromItsResumeTimeAndRecordsHistory() throws Exception {
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-90");
        String token = signIn("ben@example.com", "ben-pass-2");
        BCOVPlayerActivity activity = launch("P005", "鑑證實錄", 2, 0, 200);
        BaseVideoView view = activity.getBrightcoveVideoView();
        assertEquals("V0051", view.getCurrentVideo().getId());
        // The resume time of 200 seconds means the position is at least 200000 ms.
        assertTrue(view.getCurrentPosition() >= 200000);
        assertEquals("yue", view.getVideoDisplay().getSelectedAudioTrack());
        assertEquals("http://127.0.0.1:8765/ads/rule.xml", ((AdsRequest) adsRequests.get(0)).getAdTagUrl());

        // After 161 seconds of play, history is expected both in Firestore under the device number
        // and through the record function.
        play(161000);
        Task<DocumentSnapshot> document = FirebaseFirestore.getInstance().collection("user").document("DEV-90")
                .collection("history").document("P005").get();
        waitFor("the Firestore record", document::isComplete);
        assertEquals(360L, (long) document.getResult().getLong("time"));
        // The check below only makes sense once the record call has reached the server, so the
        // test waits for that request first.
        waitForHit("POST /functions/fireTvRecordHistory");
        assertEquals(360, new JSONObject(callFunction("fireTvCheckHistory",
                new JSONObject().put("t", token).put("pid", "P005").toString())).getInt("t"));
    }

    @Test
    public void theNextEpisodePlaysInTheSameViewAndTheLastOneAgain() throws Exception {
        // The first of two P007 episodes resumes at 595 s. Six seconds later it has stopped, and
        // 1.5 s more starts V0072 in the same view, which brings a second ads request.
        BCOVPlayerActivity activity = launch("P007", "旅遊日記", 2, 0, 595);
        BaseVideoView view = activity.getBrightcoveVideoView();
        play(6000);
        assertFalse(view.isPlaying());
        play(1500);
        waitFor("the next episode", view::isPlaying);
        assertEquals("V0072", view.getCurrentVideo().getId());
        assertEquals(2, adsRequests.size());
        // Seeking near the end of the last episode and playing on restarts that same episode from
        // under 10 s.
        view.seekTo(655000);
        play(8000);
        waitFor("the last episode again", view::isPlaying);
        assertEquals("V0072", view.getCurrentVideo().getId());
        assertTrue(view.getCurrentPosition() < 10000);
    }

    @Test
    public void keysAsThePlayerHandlesThem() throws Exception {
        BCOVPlayerActivity activity = launch("P007", "旅遊日記", 2, 0, 0);
        // Both media keys are consumed (onKeyDown returns true), the video is still playing
        // afterwards, and only back finishes the player.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(activity.getBrightcoveVideoView().isPlaying());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
