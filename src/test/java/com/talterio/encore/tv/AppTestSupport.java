package com.talterio.encore.tv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

/** What the app's tests share: waiting for the app's background work, and reading the screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Idles the main looper until the condition holds, for ten seconds at the most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Stops the player and checks that it gives back the audio focus that it asked for. */
    static void assertStopReleasesAudioFocus(ActivityController<?> player) {
        ShadowAudioManager audio = shadowOf((AudioManager) player.get().getSystemService(Context.AUDIO_SERVICE));
        player.pause().stop();
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }

    /** Lets that much playback time pass on the main looper. */
    public static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The requests the local server has had, as "METHOD path?query". */
    public static List<String> hits() throws Exception {
        org.json.JSONArray array = records("/_hits");
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            hits.add(array.getString(i));
        }
        return hits;
    }

    /** The pings the local server has recorded, as "function sender" (the device number, or a member's token). */
    public static List<String> pings() throws Exception {
        org.json.JSONArray array = records("/_pings");
        List<String> pings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject ping = array.getJSONObject(i);
            pings.add(ping.getString("function") + " " + ping.optString("sn", ping.optString("dsn", ping.optString("t"))));
        }
        return pings;
    }

    private static org.json.JSONArray records(String path) throws Exception {
        try (java.util.Scanner scanner = new java.util.Scanner(
                new java.net.URL(com.talterio.encore.tv.localserver.LocalServer.BASE + path).openStream(), "UTF-8")) {
            return new org.json.JSONArray(scanner.useDelimiter("\\A").next());
        }
    }

    /** Waits until the local server has had that request, and the app has taken its answer. */
    public static void waitForHit(String hit) throws Exception {
        waitForRecord(hit, AppTestSupport::hits);
    }

    /** Waits until the local server has recorded that ping. */
    public static void waitForPing(String ping) throws Exception {
        waitForRecord(ping, AppTestSupport::pings);
    }

    private static void waitForRecord(String record, java.util.concurrent.Callable<List<String>> records) throws Exception {
        for (int i = 0; i < 500 && !records.call().contains(record); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + record + " in " + records.call(), records.call().contains(record));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a JSON body to one of the local server's cloud functions and returns its answer. */
    public static String callFunction(String name, String json) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                com.talterio.encore.tv.localserver.LocalServer.BASE + "/functions/" + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        int code = connection.getResponseCode();
        try (java.util.Scanner scanner = new java.util.Scanner(
                code < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Signs a user of the local server in, as LoginActivity does, and returns the token. */
    public static String signIn(String email, String password) throws Exception {
        org.json.JSONObject answer = new org.json.JSONObject(callFunction("fireTvLogin",
                new org.json.JSONObject().put("e", email).put("p", password).toString()));
        setPreference("UserProfile", "uid", answer.getString("uid"));
        setPreference("UserProfile", "token", answer.getString("token"));
        return answer.getString("token");
    }

    public static void setPreference(String file, String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /** The header titles of a browse adapter's rows ("" for a row without a header). */
    public static List<String> rowTitles(ObjectAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            titles.add(row.getHeaderItem() == null ? "" : row.getHeaderItem().getName());
        }
        return titles;
    }

    /** The texts shown on an activity's screen, in the order of its views. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : visibleViews(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The view and the views in it that are visible, in the order of the views. */
    public static List<View> visibleViews(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
