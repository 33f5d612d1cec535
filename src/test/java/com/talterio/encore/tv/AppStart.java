/*
 * Before launch, each generalInfo.KEY system property that is set is echoed and copied into the
 * generalInfo shared preferences, so the app reads it as a stored setting. MidRoll is stored as an
 * int and every other key as a string. The launcher activity is found through the package manager
 * and built to resumed by Robolectric. The test then waits in three stages: a browse fragment with
 * an adapter, more than one text on screen, and every visible logo and series image holding a
 * drawable. Only then are the texts printed and the decor view drawn into a bitmap.
 */
package com.talterio.encore.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;

import com.talterio.encore.tv.localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): starts the local server, launches the manifest's launcher
 * activity on a TV screen, waits until the home screen and its card images have loaded, prints
 * its texts and saves a screenshot to target/home.png. The device settings come from system
 * properties named generalInfo.KEY (MidRoll as a number).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Keys read as generalInfo.KEY system properties; properties that are not set are skipped.
     */
    static final String[] SETTINGS = {"deviceNumber", "userRegion", "eventURL", "VideoAdRule", "MidRoll", "clips",
            "shortForm", "longForm"};

    @Test
    public void start() throws Exception {
        LocalServer.start();
        for (String key : SETTINGS) {
            String value = System.getProperty("generalInfo." + key);
            if (value != null) {
                System.out.println("generalInfo " + key + " = " + value);
                // Integer.valueOf throws NumberFormatException when a MidRoll value is not a
                // number.
                AppTestSupport.setPreference("generalInfo", key, key.equals("MidRoll") ? (Object) Integer.valueOf(value) : value);
            }
        }
        // Restricting the intent to the app's package keeps other launchers out of the query.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        AppTestSupport.waitFor("the home screen", () -> {
            for (androidx.fragment.app.Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // The home screen counts as loaded once a browse fragment has its rows adapter.
                if (fragment instanceof BrowseSupportFragment && ((BrowseSupportFragment) fragment).getAdapter() != null) {
                    return true;
                }
            }
            return false;
        });
        AppTestSupport.waitFor("the rows on screen", () -> AppTestSupport.screenTexts(activity).size() > 1);
        View root = activity.getWindow().getDecorView();
        // Waits for at least one logo, and for every visible logo or series image to have a
        // drawable; views that are not visible are not checked.
        AppTestSupport.waitFor("the card images", () -> root.findViewById(R.id.channel_logo) != null
                && AppTestSupport.visibleViews(root).stream().noneMatch(view -> (view.getId() == R.id.channel_logo
                        || view.getId() == R.id.series_image) && ((ImageView) view).getDrawable() == null));

        System.out.println("Screen of " + activityClass.getSimpleName() + ":");
        for (String text : AppTestSupport.screenTexts(activity)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
