/*
 * Robolectric tests of BCOVSSAIPlayerActivity playing episodes served by LocalServer.
 * episodesIntent builds the extras a series page would pass, startPlayer waits until the stream is
 * loaded and playing, and AppTestSupport.play advances playback by the given milliseconds.
 * Assertions then read the video display (source, volume, tracks), the control bars, the requests
 * LocalServer has recorded, Firestore records and cloud-function answers. Request counts
 * accumulate in the server's hit list, so tests that count ad requests read a baseline first.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.callFunction;
import static com.talterio.encore.tv.AppTestSupport.hits;
import static com.talterio.encore.tv.AppTestSupport.play;
import static com.talterio.encore.tv.AppTestSupport.signIn;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.AppTestSupport.waitForHit;
import static com.talterio.encore.tv.AppTestSupport.waitForPing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.view.BaseVideoView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.gms.tasks.Task;
import com.talterio.encore.tv.localserver.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SSAIPlayerTest {

    @Before
    public void setUp() throws Exception {
        // Setup runs in this order: the server is started, Firestore persistence is cleared so
        // history records from earlier tests are gone, then the two ad-config ids are stored.
        LocalServer.start();
        FirebaseFirestore.getInstance().clearPersistence();
        // These two values reach the VMAP request as ad_config_id: adConfig 0 uses "longForm"
        // (longform-ads, checked by the first test) and adConfig 2 uses "clips" (clip-ads, checked
        // in theNextEpisodeStartsFromItsBeginningAfterAResumedOne).
        AppTestSupport.setPreference("generalInfo", "longForm", "longform-ads");
        AppTestSupport.setPreference("generalInfo", "clips", "clip-ads");
    }

    /** The extras the series page puts, for the episodes of a programme of the local server. */
    static Intent episodesIntent(Class<?> player, String pid, String title, int count, int selected, int historyTime, int adConfig) {
        ArrayList<Episode> episodes = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // The episode id is "V" plus the programme id without its first character plus the
            // episode number: "P001" with i = 1 gives "V0011", and "P007" with i = 2 gives
            // "V0072".
            String id = "V" + pid.substring(1) + i;
            episodes.add(new Episode(title + " 第" + i + "集", "", LocalServer.BASE + "/images/poster/" + id + ".png", id));
        }
        // "id" is always the first episode's id whatever selectedIndex is, and hasHistory is true
        // only for a positive historyTime.
        return new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("id", episodes.get(0).getId()).putExtra("episodes", episodes)
                .putExtra("selectedIndex", selected).putExtra("pid", pid).putExtra("parent", title)
                .putExtra("banner", "").putExtra("hasHistory", historyTime > 0).putExtra("historyTime", historyTime)
                .putExtra("adconfig", adConfig);
    }

    static BaseVideoView startPlayer(BCOVSSAIPlayerActivity activity) throws InterruptedException {
        BaseVideoView view = activity.getBrightcoveVideoView();
        // Both conditions are needed: a positive duration shows the stream has been read, and
        // isPlaying shows playback has started.
        waitFor("the stream", () -> view.getVideoDisplay().getDuration() > 0 && view.isPlaying());
        return view;
    }

    @Test
    public void anEpisodePlaysWithItsAdBreaksAtHalfVolume() throws Exception {
        // Leaves touch mode before the activity is built, so the later D-pad key presses are
        // handled as they would be on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        BCOVSSAIPlayerActivity activity = Robolectric.buildActivity(BCOVSSAIPlayerActivity.class,
                episodesIntent(BCOVSSAIPlayerActivity.class, "P001", "城中故事", 3, 0, 0, 0)).setup().get();
        BaseVideoView view = startPlayer(activity);
        // With adConfig 0 the VMAP request for V0011 carries the "longForm" value set in setUp.
        assertTrue(hits().contains("GET /ssai/vmap/V0011?ad_config_id=longform-ads"));
        // The stitched master playlist, not the episode's own source, is what the display plays.
        assertEquals(LocalServer.BASE + "/ssai/stitched/V0011/master.m3u8", view.getVideoDisplay().getSource().getUrl());
        play(1000);
        // One second into the pre-roll the volume is held at 50.
        assertEquals(50f, view.getVideoDisplay().getVolume(), 0);
        // The ad control bar, with the ad number and the bar moving through the pre-roll.
        assertEquals("Ad 1 of 1", ((TextView) view.findViewById(R.id.text_ad_number_countdown)).getText().toString());
        SeekBar bar = view.findViewById(android.R.id.progress);
        // During the ad the bar measures the ad itself: a max of 15000 ms is the 15 s pre-roll.
        assertEquals(15000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        play(15000);
        // 15 s more takes playback past the 15 s pre-roll, and the volume is back at 100.
        assertEquals(100f, view.getVideoDisplay().getVolume(), 0);
        // The TV control bar again (hidden until shown), out of the content's length without the ads.
        assertEquals("22:00", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
        // 1320000 ms is 22 minutes, the same length as the "22:00" label.
        assertEquals(1320000, ((SeekBar) view.findViewById(android.R.id.progress)).getMax());
        // Hidden after the ad, until a D-pad key brings it up.
        assertFalse(view.getBrightcoveMediaController().isShowing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // A full press, down then up, is sent before the controller is expected to show.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(view.getBrightcoveMediaController().isShowing());
        waitForHit("GET /impression/V0011-pre");
        // Each awaited hit is a request the local server must receive for the pre-roll.
        waitForHit("GET /track/V0011-pre/complete");
    }

    @Test
    public void historyIsRecordedAtTheThreeMinuteMark() throws Exception {
        // The device number picks the Firestore document user/DEV-77 and the device pings awaited
        // at the end.
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-77");
        String token = signIn("ben@example.com", "ben-pass-2");
        BCOVSSAIPlayerActivity activity = Robolectric.buildActivity(BCOVSSAIPlayerActivity.class,
                episodesIntent(BCOVSSAIPlayerActivity.class, "P001", "城中故事", 3, 1, 0, 0)).setup().get();
        startPlayer(activity);
        // 181 s of playback passes the 180 s mark, so the recorded time is 180, not the current
        // position.
        play(181000);
        Task<DocumentSnapshot> document = FirebaseFirestore.getInstance().collection("user").document("DEV-77")
                .collection("history").document("P001").get();
        // The Firestore read is asynchronous; getResult is only safe once the task is complete.
        waitFor("the Firestore record", document::isComplete);
        assertEquals("V0012", document.getResult().getString("id"));
        assertEquals(180L, (long) document.getResult().getLong("time"));
        waitForHit("POST /functions/fireTvRecordHistory");
        // The cloud function is asked with the member token and programme id, and must return the
        // same episode and time that Firestore holds.
        JSONObject history = new JSONObject(callFunction("fireTvCheckHistory",
                new JSONObject().put("t", token).put("pid", "P001").toString()));
        assertEquals("V0012", history.getString("id"));
        assertEquals(180, history.getInt("t"));
        // The time ping at 30 s and the rebate ping at 61 s, with the device number; the event minute with the member's.
        waitForPing("fireTvTimePing DEV-77");
        waitForPing("fireTvRebateMin DEV-77");
        waitForPing("fireTvEventMin " + token);
    }

    @Test
    public void theNextEpisodeStartsFromItsBeginningAfterAResumedOne() throws Exception {
        ActivityController<BCOVSSAIPlayerActivity> controller = Robolectric.buildActivity(BCOVSSAIPlayerActivity.class,
                episodesIntent(BCOVSSAIPlayerActivity.class, "P007", "旅遊日記", 2, 0, 540, 2));
        // P007 with two episodes, the first selected, resumed at 540 s, adConfig 2 so the "clips"
        // ad config is used.
        BCOVSSAIPlayerActivity activity = controller.setup().get();
        BaseVideoView view = startPlayer(activity);
        assertTrue(hits().contains("GET /ssai/vmap/V0071?ad_config_id=clip-ads"));
        // Resuming at 540 s means a position of at least 540 × 1000 = 540000 ms.
        assertTrue(view.getCurrentPosition() >= 540000);
        // 200 s more runs the episode to its end, after which the activity finishes and starts the
        // next one.
        play(200000);
        waitFor("the end of the episode", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("selectedIndex", -1));
        // The next episode gets historyTime 0, so the resume point is not carried over to it.
        assertEquals(0, next.getIntExtra("historyTime", -1));
        AppTestSupport.assertStopReleasesAudioFocus(controller);
    }

    /** Waits until the local server has had that many ad requests (fireTvGenAdRequest) in all. */
    static void waitForAdRequests(long count) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds of
        // sleep, stopping as soon as the count is reached.
        for (int i = 0; i < 500 && adRequests() < count; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An exact count, so more requests than expected fail as well as too few.
        assertEquals(count, adRequests());
    }

    static long adRequests() throws Exception {
        // Only exact matches of the request line are counted; the total includes requests from
        // earlier tests, hence the baselines.
        return hits().stream().filter("POST /functions/fireTvGenAdRequest"::equals).count();
    }

    @Test
    public void skippingThePreRollBringsTheVolumeBackAndTheMidRollIsRequested() throws Exception {
        signIn("amy@example.com", "amy-pass-1");
        // Requests recorded before this test are counted first, so only this test's ad requests
        // are compared.
        long before = adRequests();
        BCOVSSAIPlayerActivity activity = Robolectric.buildActivity(BCOVSSAIPlayerActivity.class,
                episodesIntent(BCOVSSAIPlayerActivity.class, "P001", "城中故事", 3, 0, 0, 0)).setup().get();
        BaseVideoView view = startPlayer(activity);
        play(6000);
        // The skip control is clicked 6 s into the pre-roll.
        view.findViewById(R.id.text_ad_skip).performClick();
        play(500);
        assertEquals(100f, view.getVideoDisplay().getVolume(), 0);
        // Past the mid-roll's start: half volume, and its three ad requests after the pre-roll's one.
        play(121000);
        assertEquals(50f, view.getVideoDisplay().getVolume(), 0);
        // One request for the pre-roll plus three for the mid-roll gives four over the baseline.
        waitForAdRequests(before + 4);
    }

    @Test
    public void captionsAudioAndAdRequestsFollowTheSettings() throws Exception {
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-78");
        signIn("amy@example.com", "amy-pass-1");
        long before = adRequests();
        // selectedIndex 2 picks the third episode, V0013.
        BCOVSSAIPlayerActivity activity = Robolectric.buildActivity(BCOVSSAIPlayerActivity.class,
                episodesIntent(BCOVSSAIPlayerActivity.class, "P001", "城中故事", 3, 2, 0, 0)).setup().get();
        BaseVideoView view = startPlayer(activity);
        VideoDisplayComponent display = view.getVideoDisplay();
        assertEquals("vi", display.getSelectedAudioTrack());
        // The selected caption is a map; its "captionFormat" entry carries the language.
        assertEquals("zh", ((BrightcoveCaptionFormat) display.getSelectedCaption().get("captionFormat")).language());
        // The stitched stream's own subtitles: the files beside the content are dropped.
        assertEquals(Uri.parse(VideoDisplayComponent.IN_STREAM_CAPTIONS + "zh"), display.getSelectedCaption().get("captionUri"));
        play(500);
        // One ad request for the pre-roll.
        waitForAdRequests(before + 1);
    }
}
