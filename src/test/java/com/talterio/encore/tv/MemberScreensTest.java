/*
 * Robolectric tests of sign-in, the account screen with logout, and the member grids, each run
 * against a LocalServer started before every test. Sign-in state is checked through the app's
 * "UserProfile" preferences, where a successful sign-in leaves "uid" and "token" and logout leaves
 * neither. Grid tests sign in first, launch a screen with a "name" extra, find its grid fragment
 * by tag and compare the series ids or parents of the adapter's items in order.
 */
package com.talterio.encore.tv;

import static com.talterio.encore.tv.AppTestSupport.signIn;
import static com.talterio.encore.tv.AppTestSupport.waitFor;
import static com.talterio.encore.tv.BrowseScreensTest.grid;
import static com.talterio.encore.tv.BrowseScreensTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ObjectAdapter;

import com.talterio.encore.tv.localserver.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A landscape TV screen of 960x540 dp at xhdpi, so the layouts and leanback fragments are built as
 * on a television.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MemberScreensTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to this server, so it has to answer before any activity is launched.
        LocalServer.start();
    }

    /**
     * The same preferences file the tests read "uid" and "token" from; a key that is absent gives
     * the default passed to getString.
     */
    static SharedPreferences profile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
    }

    static String text(android.app.Activity activity, int id) {
        // Casts to TextView, so an id of another view type throws ClassCastException instead of
        // returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills both fields and clicks without waiting, so callers must wait for the outcome
     * themselves, as the activity answers asynchronously.
     */
    LoginActivity signInWith(String email, String password) {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.emailInput)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void signingInStoresTheMembersUidAndToken() throws Exception {
        LoginActivity activity = signInWith("amy@example.com", "amy-pass-1");
        waitFor("the sign-in", activity::isFinishing);
        // Only "uid" has a fixed expected value; the token comes from the server, so the next line
        // only checks that one was stored.
        assertEquals("u-1001", profile().getString("uid", null));
        assertFalse(profile().getString("token", "").isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = signInWith("amy@example.com", "wrong");
        // The refusal message is set asynchronously, so the test waits until the label is no
        // longer empty before comparing it.
        waitFor("the message", () -> !text(activity, R.id.loginMessage).isEmpty());
        assertEquals(activity.getString(R.string.login_wrong), text(activity, R.id.loginMessage));
        assertFalse(activity.isFinishing());
        // A refused sign-in must leave no uid behind, not merely keep the activity open.
        assertNull(profile().getString("uid", null));
    }

    @Test
    public void accountScreenAndLogout() throws Exception {
        signIn("amy@example.com", "amy-pass-1");
        AccountActivity activity = launch(AccountActivity.class, new Intent().putExtra("name", "我的帳號"));
        // The account is loaded asynchronously; a filled email field marks that all three values
        // have been set.
        waitFor("the account", () -> text(activity, R.id.emailValue).length() > 0);
        assertEquals(List.of("女", "amy@example.com", "Amy"),
                List.of(text(activity, R.id.genderValue), text(activity, R.id.emailValue), text(activity, R.id.nicknameValue)));
        activity.findViewById(R.id.logoutBtn).performClick();
        // Checked straight after the click without waiting, so logout has to finish the activity
        // and clear both keys synchronously.
        assertTrue(activity.isFinishing());
        assertNull(profile().getString("uid", null));
        assertNull(profile().getString("token", null));
    }

    static List<String> seriesIds(ObjectAdapter adapter) {
        return BrowseScreensTest.ids(adapter);
    }

    @Test
    public void exclusiveGrid() throws Exception {
        signIn("ben@example.com", "ben-pass-2");
        ExclusiveActivity activity = launch(ExclusiveActivity.class, new Intent().putExtra("name", "獨家節目"));
        // The grid fragment is found by its tag, so the activity must add it under
        // "ExclusiveFragment".
        VerticalGridSupportFragment grid = grid(activity, "ExclusiveFragment");
        assertEquals(List.of("P002", "P007"), seriesIds(grid.getAdapter()));
        grid.setSelectedPosition(1);
        // Idling the main looper lets the selection callback run and update the title before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("旅遊日記", text(activity, R.id.title_content_description));
        assertEquals("P007", BrowseScreensTest.clickedSeriesId(activity, grid.getOnItemViewClickedListener(), grid.getAdapter().get(1)));
    }

    @Test
    public void favouritesGrid() throws Exception {
        signIn("amy@example.com", "amy-pass-1");
        // The same activity and fragment tag serve the favourites; in this test only the "name"
        // extra differs from the exclusive grid.
        ExclusiveActivity activity = launch(ExclusiveActivity.class, new Intent().putExtra("name", "我的收藏"));
        assertEquals(List.of("P002", "P005"), seriesIds(grid(activity, "ExclusiveFragment").getAdapter()));
    }

    @Test
    public void historyGrid() throws Exception {
        signIn("amy@example.com", "amy-pass-1");
        HistoryActivity activity = launch(HistoryActivity.class, new Intent().putExtra("name", "跨平台觀看紀錄"));
        VerticalGridSupportFragment grid = grid(activity, "HistoryFragment");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().size(); i++) {
            // getParent gives the programme title of each history entry, so the list holds one
            // programme per item in adapter order.
            names.add(((HistoryItem) grid.getAdapter().get(i)).getParent());
        }
        assertEquals(List.of("城中故事", "神探再現"), names);
        grid.setSelectedPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The selected item's title is its parent and its episode name joined by " | ".
        assertEquals("神探再現 | 神探再現 第1集", text(activity, R.id.title_content_description));
        // Null views and row are passed, so the listener must work from the item alone.
        grid.getOnItemViewClickedListener().onItemClicked(null, grid.getAdapter().get(0), null, null);
        // Clicking the first entry opens its programme, whose id goes in the "id" extra.
        assertEquals("P001", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
