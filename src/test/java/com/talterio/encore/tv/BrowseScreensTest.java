/*
 * Robolectric tests that drive the browsing screens (category grid, search, search result grid,
 * device number and info screens) against the local server, on a landscape television
 * configuration. Screens are built by launch, and the tests wait for their asynchronously filled
 * grids through grid. Results are read back as Series ids, or as SearchSeries ids for the search
 * screen's cards. The expected ids come from the catalogue the local server serves. A userRegion
 * preference has to be set before the screen is launched for its filtering to apply.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talterio.encore.tv.localserver.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every test runs as a 960 by 540 dp landscape television screen at xhdpi, so the activities
 * resolve their TV layouts and resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BrowseScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server is up before any activity is built and starts
        // fetching.
        LocalServer.start();
    }

    /**
     * setClass changes the given intent in place and returns it, so even an intent taken from
     * getNextStartedActivity is pointed at type. setup() then takes the activity through create,
     * start, resume and visible.
     */
    static <T extends FragmentActivity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The grid's adapter arrives after loading, so this polls until the tagged fragment exists and
     * has one. The fragment is then looked up again, because the lambda only returns a boolean.
     */
    static VerticalGridSupportFragment grid(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor("the " + tag, () -> {
            VerticalGridSupportFragment fragment = (VerticalGridSupportFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getAdapter() != null;
        });
        return (VerticalGridSupportFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Keeps adapter order; any item that is not a Series fails the cast with a ClassCastException.
     */
    static List<String> ids(ObjectAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            ids.add(((Series) adapter.get(i)).getId());
        }
        return ids;
    }

    /**
     * The view holder, row view holder and row are passed as null, so the listener may only rely
     * on the item. getNextStartedActivity takes the newest started intent, and the id extra it
     * carries is returned after checking that it targets SeriesActivity.
     */
    static String clickedSeriesId(FragmentActivity activity, androidx.leanback.widget.OnItemViewClickedListener listener, Object item) {
        listener.onItemClicked(null, item, null, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("id");
    }

    @Test
    public void categoryGridOfAHomeRow() throws Exception {
        // Type 0 with a home row key opens the category view of that row, and the name extra
        // becomes the on-screen title.
        CategoryActivity activity = launch(CategoryActivity.class,
                new Intent().putExtra("name", "熱播劇集").putExtra("key", "hotDrama").putExtra("type", 0));
        VerticalGridSupportFragment grid = grid(activity, "CategoryFragment");
        // The ids must come back in the server's row order, not sorted.
        assertEquals(List.of("P001", "P003", "P004", "P005", "P008", "P009", "P010", "P012", "P006", "P002"), ids(grid.getAdapter()));
        assertEquals("熱播劇集", ((TextView) activity.findViewById(R.id.title_content_name)).getText().toString());
        // The third card, index 2, is P004 in the list above. Clicking it opens the series, and
        // the category screen finishes itself.
        assertEquals("P004", clickedSeriesId(activity, grid.getOnItemViewClickedListener(), grid.getAdapter().get(2)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryGridOfAGenreLeavesOutWhatIsBlockedInTheRegion() throws Exception {
        // Set before launch, because the region is read when the grid is built.
        AppTestSupport.setPreference("generalInfo", "userRegion", "CA");
        CategoryActivity activity = launch(CategoryActivity.class,
                new Intent().putExtra("name", "Drama").putExtra("key", "genreDrama").putExtra("type", 1));
        // P003 is blocked in Canada.
        assertEquals(List.of("P001", "P005", "P009", "P010"), ids(grid(activity, "CategoryFragment").getAdapter()));
    }

    /** The result cards on the search screen. */
    static List<String> searchCards(SearchActivity activity, String query) throws Exception {
        // The current results fragment is kept so the wait below can tell when the search has
        // replaced it with a new instance.
        androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment before = fragments.findFragmentByTag("BrowseFragment");
        ((EditText) activity.findViewById(R.id.searchInput)).setText(query);
        ((Button) activity.findViewById(R.id.searchBtn)).performClick();
        // The comparison is by reference, so even a search giving the same results as before needs
        // a fresh, resumed fragment under the same tag.
        waitFor("the results", () -> fragments.findFragmentByTag("BrowseFragment") != before
                && fragments.findFragmentByTag("BrowseFragment").isResumed());
        // Draining the main looper lets the result rows lay out their cards before the views are
        // walked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> cards = new ArrayList<>();
        for (android.view.View view : AppTestSupport.visibleViews(activity.findViewById(R.id.fragment_container))) {
            // Only direct children of a RecyclerView have a view holder. Other views give null and
            // are skipped, as are holders whose item is not a SearchSeries.
            Object holder = view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                    ? ((androidx.recyclerview.widget.RecyclerView) view.getParent()).getChildViewHolder(view) : null;
            if (holder instanceof androidx.leanback.widget.ItemBridgeAdapter.ViewHolder
                    && ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getItem() instanceof SearchSeries) {
                cards.add(((SearchSeries) ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getItem()).getId());
            }
        }
        return cards;
    }

    @Test
    public void searchFromTheHomeScreen() throws Exception {
        // The last home row holds the setting cards, and its first card is the search card.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObjectAdapter rows = MainActivityTest.homeRows(home);
        ObjectAdapter settings = ((ListRow) rows.get(rows.size() - 1)).getAdapter();
        assertEquals(home.getString(R.string.search), ((Setting) settings.get(0)).getName());
        ((MainFragment) home.getSupportFragmentManager().findFragmentByTag("MainFragment")).getOnItemViewClickedListener()
                .onItemClicked(null, settings.get(0), null, null);
        // Launches the search screen with the very intent the home screen's click started.
        SearchActivity activity = launch(SearchActivity.class, shadowOf(home).getNextStartedActivity());
        // Waits for the content fetch, so the query runs against a loaded catalogue.
        AppTestSupport.waitForHit("GET /app/content");
        // In the catalogue's order; P005 and P012 are listed under two genres each and shown once.
        assertEquals(List.of("P005", "P012", "P008"), searchCards(activity, "Crime"));
        androidx.leanback.app.BrowseSupportFragment results =
                (androidx.leanback.app.BrowseSupportFragment) activity.getSupportFragmentManager().findFragmentByTag("BrowseFragment");
        // The third card of the first result row, index 2, is P008, and clicking it starts a
        // screen with that id.
        results.getOnItemViewClickedListener().onItemClicked(null, ((ListRow) results.getAdapter().get(0)).getAdapter().get(2), null, null);
        assertEquals("P008", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // A search that matches nothing leaves no cards of the one before.
        assertEquals(List.of(), searchCards(activity, "no such programme"));
    }

    /**
     * The tests pass type 0 with a year, 1 with a cast name and 2 with a genre. Selecting position
     * 1 and draining the looper must put that series' name in the title view, so every search
     * given here needs at least two results.
     */
    List<String> searchResults(int type, String value) throws Exception {
        SearchResultActivity activity = launch(SearchResultActivity.class, new Intent().putExtra("type", type).putExtra("value", value));
        VerticalGridSupportFragment grid = grid(activity, "SearchResultFragment");
        grid.setSelectedPosition(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(((Series) grid.getAdapter().get(1)).getName(),
                ((TextView) activity.findViewById(R.id.series_title)).getText().toString());
        return ids(grid.getAdapter());
    }

    @Test
    public void yearCastAndGenreSearches() throws Exception {
        assertEquals(List.of("P001", "P008"), searchResults(0, "2021"));
        assertEquals(List.of("P001", "P003", "P009"), searchResults(1, "李美玲"));
        assertEquals(List.of("P006", "P009"), searchResults(2, "Comedy"));
        // The next launch reads this preference, so the repeated cast search leaves out P003.
        AppTestSupport.setPreference("generalInfo", "userRegion", "CA");
        // P003 is blocked in Canada.
        assertEquals(List.of("P001", "P009"), searchResults(1, "李美玲"));
    }

    @Test
    public void deviceNumberScreenShowsItsQrCode() throws Exception {
        // The QR code should hold the event URL with the device number appended, as the decoded
        // text below shows.
        AppTestSupport.setPreference("generalInfo", "deviceNumber", "DEV-5678");
        AppTestSupport.setPreference("generalInfo", "eventURL", "http://127.0.0.1:8765/event?dsn=");
        SerialNumberActivity activity = launch(SerialNumberActivity.class, new Intent().putExtra("key", "about"));
        assertEquals("用戶編號", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("DEV-5678", ((TextView) activity.findViewById(R.id.value)).getText().toString());
        // The drawable's bitmap is read as ARGB ints in rows of the bitmap's width. ZXing turns
        // them into luminance, binarizes them and decodes the QR symbol.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://127.0.0.1:8765/event?dsn=DEV-5678", decoded);
        // The back button finishes the screen.
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoScreenShowsTheTextOfItsKey() {
        // The key selects the text resource (privacy gives privacy_text), and the name extra
        // becomes the title.
        InfoActivity activity = launch(InfoActivity.class, new Intent().putExtra("name", "私隱政策").putExtra("key", "privacy"));
        assertEquals("私隱政策", ((TextView) activity.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals(activity.getString(R.string.privacy_text), ((TextView) activity.findViewById(R.id.infoText)).getText().toString());
    }
}
