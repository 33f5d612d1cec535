/*
 * Robolectric tests of the home screen, whose MainFragment builds its rows from a layout loaded in
 * an AsyncTask. homeRows waits for that fragment's adapter, and the browse and live player tests
 * use it too. The tests cover row order, the continue watching row built from the device's
 * Firestore history, survival across stop and recreation while the layout task is held back, a
 * layout with no live channels, and where focusing and clicking cards leads. The server is started
 * and Firestore's cache is cleared before each test, so history only comes from the test itself.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.rowTitles;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.google.firebase.firestore.FirebaseFirestore;
import com.talterio.encore.tv.localserver.LocalServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        FirebaseFirestore.getInstance().clearPersistence();
    }

    static ObjectAdapter homeRows() throws InterruptedException {
        // Builds a fresh home activity and waits for its rows.
        return homeRows(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static ObjectAdapter homeRows(MainActivity activity) throws InterruptedException {
        // The rows appear only after the layout task finishes, so this polls until the fragment
        // has an adapter, then looks it up again to return it.
        waitFor("the home rows", () -> {
            MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
            return fragment != null && fragment.getAdapter() != null;
        });
        return ((MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment")).getAdapter();
    }

    @Test
    public void rowsComeFromTheLayoutInTheCodesOrder() throws Exception {
        ObjectAdapter rows = homeRows();
        // Eleven rows without history. The first, the banner row, has an empty title.
        assertEquals(List.of("", "熱播劇集", "直播頻道", "最新上架", "會員專區", "生活資訊", "懸疑推理", "節目類型",
                "輕鬆喜劇", "經典重溫", "更多設定"), rowTitles(rows));
        ObjectAdapter hot = ((ListRow) rows.get(1)).getAdapter();
        // Eight programmes, then the card that opens the whole row.
        assertEquals(9, hot.size());
        assertEquals("熱播劇集", ((MoreButton) hot.get(8)).getName());
        assertEquals("P001", ((Series) hot.get(0)).getId());
        assertEquals("P001", ((TopBannerSeries) ((ListRow) rows.get(0)).getAdapter().get(0)).getId());
        // The member row, index 4, has four cards.
        assertEquals(4, ((ListRow) rows.get(4)).getAdapter().size());
        // The cards' images come from the image service, here the local server.
        AppTestSupport.waitForHit("GET /images/" + ((Series) hot.get(0)).getThumb());
    }

    @Test
    public void continueWatchingShowsTheDevicesNewestHistoryOnce() throws Exception {
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-1234");
        // Nine history documents, P001 to P009, with d rising with i, so P009 is the newest and
        // P001 the oldest.
        for (int i = 1; i <= 9; i++) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("pid", "P00" + i);
            entry.put("n", "第" + i + "集");
            entry.put("p", "節目" + i);
            entry.put("b", "https://img/" + i);
            entry.put("d", 1700000000L + i);
            FirebaseFirestore.getInstance().collection("user").document("DEV-1234").collection("history")
                    .document("P00" + i).set(entry);
        }
        ObjectAdapter rows = homeRows();
        List<String> titles = rowTitles(rows);
        // 繼續觀看 is inserted at index 5, after 會員專區, which moves each later row down one place.
        assertEquals(List.of("", "熱播劇集", "直播頻道", "最新上架", "會員專區", "繼續觀看", "生活資訊", "懸疑推理",
                "節目類型", "輕鬆喜劇", "經典重溫", "更多設定"), titles);
        ObjectAdapter history = ((ListRow) rows.get(5)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            names.add(((HistoryItem) history.get(i)).getName());
        }
        // Newest first, and eight entries, so P001's 第1集 is left out.
        assertEquals(List.of("第9集", "第8集", "第7集", "第6集", "第5集", "第4集", "第3集", "第2集"), names);
        assertEquals(4, ((ListRow) rows.get(4)).getAdapter().size());
        // Index 11, 更多設定 once history pushes it down, still has its four cards.
        assertEquals(4, ((ListRow) rows.get(11)).getAdapter().size());
    }

    @Test
    public void theHomeScreenComesBackAfterLeavingAndRecreation() throws Exception {
        List<Runnable> layoutTasks = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the layout load waits until the test runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(layoutTasks::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The viewer leaves before the layout arrives, and comes back.
        controller.pause().saveInstanceState(new Bundle()).stop();
        layoutTasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        assertEquals(11, homeRows(controller.get()).size());
        // A recreated home screen shows its rows again, from the layout it has.
        controller.recreate();
        // Still one captured task, so the recreated activity has queued no new layout load and
        // builds its rows from the layout it already has.
        assertEquals(1, layoutTasks.size());
        // Recreation must leave exactly one MainFragment, not a restored one plus a new one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(MainFragment.class::isInstance).count());
        assertEquals(11, homeRows(controller.get()).size());
    }

    @Test
    public void aLayoutWithoutLiveChannelsStillGivesRows() throws Exception {
        // The dropping executor means the activity never loads a layout itself, and only the
        // fragment added below gives rows.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject layout;
        try (Scanner scanner = new Scanner(new URL(activity.getString(R.string.layout_url)).openStream(), "UTF-8")) {
            // The \A delimiter reads the whole stream as one token. LiveChannel is then replaced
            // with an empty array.
            layout = new JSONObject(scanner.useDelimiter("\\A").next()).put("LiveChannel", new JSONArray());
        }
        MainFragment fragment = new MainFragment();
        Bundle arguments = new Bundle();
        // The fragment builds its rows from the json argument. It is added under the tag homeRows
        // looks for.
        arguments.putString("json", layout.toString());
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "MainFragment").commitNow();
        assertEquals("直播頻道", rowTitles(homeRows(activity)).get(2));
        // The live row keeps its title and place at index 2, with no cards.
        assertEquals(0, ((ListRow) homeRows(activity).get(2)).getAdapter().size());
    }

    @Test
    public void focusingAndClickingCards() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObjectAdapter rows = homeRows(activity);
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        Object series = ((ListRow) rows.get(1)).getAdapter().get(0);
        Object banner = ((ListRow) rows.get(0)).getAdapter().get(1);
        // Focusing a series card hides the logo and version, and focusing a banner card shows the
        // logo again.
        fragment.getOnItemViewSelectedListener().onItemSelected(null, series, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.homeLogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homeVersion).getVisibility());
        fragment.getOnItemViewSelectedListener().onItemSelected(null, banner, null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeLogo).getVisibility());

        // The banner at index 1 is P003. Clicking it opens that series.
        fragment.getOnItemViewClickedListener().onItemClicked(null, banner, null, null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P003", opened.getStringExtra("id"));
        // The More card at index 8 opens the row's category with type 0. A card from row 7, 節目類型,
        // opens a genre with type 1.
        fragment.getOnItemViewClickedListener().onItemClicked(null, ((ListRow) rows.get(1)).getAdapter().get(8), null, null);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("hotDrama", more.getStringExtra("key"));
        assertEquals(0, more.getIntExtra("type", -1));
        fragment.getOnItemViewClickedListener().onItemClicked(null, ((ListRow) rows.get(7)).getAdapter().get(0), null, null);
        Intent genre = shadowOf(activity).getNextStartedActivity();
        assertEquals("genreDrama", genre.getStringExtra("key"));
        assertEquals(1, genre.getIntExtra("type", -1));
        // Without a signed-in member, the member cards open the sign-in.
        fragment.getOnItemViewClickedListener().onItemClicked(null, ((ListRow) rows.get(4)).getAdapter().get(0), null, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
