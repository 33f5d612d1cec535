/*
 * Robolectric tests of SeriesActivity against LocalServer, opened with a programme id in the "id"
 * extra. The page's episodes appear as the first ListRow of a BrowseSupportFragment tagged
 * "BrowseFragment", and episodes() waits for it before a test reads the rows. Clicks on the play,
 * episode, cast, genre, year and history buttons are checked through the intents they start.
 * Membership comes from AppTestSupport.signIn, and a stored device number with a Firestore record
 * gives history without a token; setUp clears Firestore so such records do not carry over.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.hits;
import static com.talterio.encore.tv.AppTestSupport.signIn;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.AppTestSupport.waitForHit;
import static com.talterio.encore.tv.BrowseScreensTest.launch;
import static com.talterio.encore.tv.MemberScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.google.firebase.firestore.FirebaseFirestore;
import com.talterio.encore.tv.localserver.LocalServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SeriesActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Clearing persistence keeps the DEV-42 history record written by one test from showing up
        // in another.
        FirebaseFirestore.getInstance().clearPersistence();
    }

    static SeriesActivity open(String pid) {
        return launch(SeriesActivity.class, new Intent().putExtra("id", pid));
    }

    static BrowseSupportFragment episodes(SeriesActivity activity) throws InterruptedException {
        // The fragment is added before its adapter is set, so both must be present before the
        // episode rows can be read.
        waitFor("the episodes", () -> activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment") != null
                && ((BrowseSupportFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment")).getAdapter() != null);
        return (BrowseSupportFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
    }

    @Test
    public void programPageWithItsEpisodesInOrder() throws Exception {
        SeriesActivity activity = open("P001");
        BrowseSupportFragment fragment = episodes(activity);
        assertEquals("城中故事", text(activity, R.id.dramaTitle));
        assertEquals("全25集", text(activity, R.id.dramaStatus));
        // The episodes are in the first row, a ListRow whose own adapter holds Episode items.
        ObjectAdapter row = ((ListRow) fragment.getAdapter().get(0)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) {
            names.add(((Episode) row.get(i)).getName());
        }
        assertEquals(List.of("城中故事 第1集", "城中故事 第2集", "城中故事 第3集"), names);
        // The episode list comes from the playback playlist "PL" plus the programme id, asked for
        // with limit=200.
        assertTrue(hits().contains("GET /playback/v1/accounts/encore-vod/playlists/PLP001?limit=200"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.playBtn).getVisibility());
        // The play button starts the player at the first episode and passes all three episodes.
        activity.findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(BCOVSSAIPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("selectedIndex", -1));
        assertEquals(3, ((List<?>) play.getSerializableExtra("episodes")).size());
        assertEquals("P001", play.getStringExtra("pid"));

        // Clicking the third episode gives index 2 and id V0013, "V" plus "001" plus 3.
        fragment.getOnItemViewClickedListener().onItemClicked(null, row.get(2), null, null);
        Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, episode.getIntExtra("selectedIndex", -1));
        assertEquals("V0013", episode.getStringExtra("id"));
        assertEquals("城中故事", episode.getStringExtra("parent"));
    }

    @Test
    public void aProgramBlockedInTheRegionLoadsNoEpisodes() throws Exception {
        // Region "CA" makes P003 blocked: the programme itself is fetched, but its playlist must
        // not be.
        AppTestSupport.setPreference("generalInfo", "userRegion", "CA");
        String playlist = "GET /playback/v1/accounts/encore-vod/playlists/PLP003?limit=200";
        // Playlist requests from earlier tests are counted first, so the final check sees only
        // this test's.
        long before = hits().stream().filter(playlist::equals).count();
        SeriesActivity activity = open("P003");
        waitForHit("GET /app/program/P003");
        waitFor("the geoblock panel", () -> activity.findViewById(R.id.geoblock_container).getVisibility() == View.VISIBLE);
        // The loading view must be gone as well, or it would cover the geoblock panel.
        assertEquals(View.GONE, activity.findViewById(R.id.fullLoadingView).getVisibility());
        assertEquals(before, hits().stream().filter(playlist::equals).count());
    }

    @Test
    public void castAndGenreButtonsOpenTheirSearches() throws Exception {
        SeriesActivity activity = open("P003");
        episodes(activity);
        LinearLayout cast = activity.findViewById(R.id.castView);
        LinearLayout genres = activity.findViewById(R.id.yearView);
        // A button and a spacer each: two cast members, two genres.
        assertEquals(4, cast.getChildCount());
        assertEquals(4, genres.getChildCount());
        // Child 2 is the second genre's button (0 button, 1 spacer, 2 button).
        genres.getChildAt(2).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, search.getIntExtra("type", -1));
        assertEquals("Action", search.getStringExtra("value"));
        activity.findViewById(R.id.yearBtn).performClick();
        // The year button starts a search as well, with the year as its value.
        assertEquals("2019", shadowOf(activity).getNextStartedActivity().getStringExtra("value"));
    }

    @Test
    public void favouriteButtonTogglesForMembers() throws Exception {
        signIn("ben@example.com", "ben-pass-2");
        SeriesActivity activity = open("P012");
        // The button only becomes visible once the member's state is known, so the test waits for
        // it.
        waitFor("the favourite button", () -> activity.findViewById(R.id.favBtn).getVisibility() == View.VISIBLE);
        assertEquals("加入收藏", text(activity, R.id.favBtn));
        activity.findViewById(R.id.favBtn).performClick();
        // Each toggle waits for the new label, as the change is applied asynchronously.
        waitFor("the toggle", () -> text(activity, R.id.favBtn).equals("移除收藏"));
        activity.findViewById(R.id.favBtn).performClick();
        waitFor("the toggle back", () -> text(activity, R.id.favBtn).equals("加入收藏"));
    }

    @Test
    public void favouritesAreForMembersOnly() throws Exception {
        SeriesActivity activity = open("P012");
        // Waiting for the episodes first means the page has loaded, so GONE is the signed-out
        // result, not an early state.
        episodes(activity);
        // A signed-out viewer gets no favourite button.
        assertEquals(View.GONE, activity.findViewById(R.id.favBtn).getVisibility());
    }

    @Test
    public void historyButtonFromTheCloudFunction() throws Exception {
        signIn("amy@example.com", "amy-pass-1");
        SeriesActivity activity = open("P001");
        waitFor("the history button", () -> activity.findViewById(R.id.historyBtn).getVisibility() == View.VISIBLE);
        // The cloud function's answer points at the second episode, shown in the button label.
        assertEquals("繼續觀看 城中故事 第2集", text(activity, R.id.historyBtn));
        activity.findViewById(R.id.historyBtn).performClick();
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, resume.getIntExtra("selectedIndex", -1));
        // The resume intent carries index 1 and a resume time of 600 s, with hasHistory set.
        assertEquals(600, resume.getIntExtra("historyTime", -1));
        assertTrue(resume.getBooleanExtra("hasHistory", false));
    }

    @Test
    public void historyButtonFromFirestoreWithoutAToken() throws Exception {
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-42");
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", "V0013");
        entry.put("time", 125L);
        // The write is not awaited; the record is stored for device DEV-42 before the page is
        // opened without any sign-in.
        FirebaseFirestore.getInstance().collection("user").document("DEV-42").collection("history").document("P001").set(entry);
        SeriesActivity activity = open("P001");
        waitFor("the history button", () -> activity.findViewById(R.id.historyBtn).getVisibility() == View.VISIBLE);
        // V0013 is the third episode of P001, so the button offers episode 3, and clicking it
        // passes the stored 125 s.
        assertEquals("繼續觀看 城中故事 第3集", text(activity, R.id.historyBtn));
        activity.findViewById(R.id.historyBtn).performClick();
        assertEquals(125, shadowOf(activity).getNextStartedActivity().getIntExtra("historyTime", -1));
    }
}
