/*
 * Starts the app the way a home-screen launcher does. It resolves the MAIN/LAUNCHER intent for the
 * app's package and opens MainActivity with an explicit intent built from that match. It then
 * checks the home page's title and zeroed counters, logs the visible texts and saves a PNG of the
 * window. Native graphics mode and the 360x640dp xhdpi qualifiers give a real drawing of a 720 by
 * 1280 pixel screen.
 */
package it.beltanex.simblocker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.ui.statistics.StatisticsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does: resolves the MAIN/LAUNCHER intent, opens that activity,
 * prints the texts of the page it shows and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStartTest {

    /**
     * Walks the view tree depth-first in child order. An invisible view returns before its
     * children, so a hidden subtree is skipped whole. Buttons are TextViews, so the counter labels
     * are collected too; empty texts are left out.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the decor view into a bitmap of its current size. The view must already be laid out
     * with a nonzero width and height, or createBitmap throws. The file lands under
     * target/screenshots, relative to the working directory, and any earlier file with the same
     * name is overwritten.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs returns false when the folder already exists; that result is ignored, and a real
        // failure shows up when the stream is opened.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensTheHomePage() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertFalse(found.isEmpty());
        // Copies the launcher intent, keeping its action and category, and adds the explicit
        // component of the first resolved activity, as a launcher sends it.
        Intent start = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().visible().get();
        // Lets posted and short-delayed work on the main looper finish before the page is
        // inspected.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the home page: its title and its three counters
        StatisticsFragment home = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals("Home", activity.getTitle());
        // On a fresh install with empty stores, all three counters read zero.
        assertEquals(List.of("0", "0", "0"), List.of(home.blacklistedButton.getText().toString(),
                home.whitelistedButton.getText().toString(), home.blockedCallsButton.getText().toString()));

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Printed for reading in the test output only; nothing asserts on these texts.
        System.out.println("Page texts: " + texts);
        screenshot(activity, "start");
    }
}
