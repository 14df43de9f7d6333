/*
 * Base class for the Robolectric tests. Before each test it registers Picasso's provider, resets
 * static state that would otherwise carry over (the billing singleton and processor,
 * FileProvider's path cache, the interstitial counters), opens the shared preferences and idles
 * the main looper. Helpers create files of a chosen age in the status and saved folders, advance
 * or poll the main looper, send a long press to a grid item, and register fake packages so intents
 * resolve.
 */
package com.norsato.wastatussaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.DialogForInApp;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's start-up, files in the status and saved folders, and touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SettingsSharedPref pref;

    @Before
    public void startHost() throws Exception {
        // Registers the provider that gives Picasso its context, so screens that load images can
        // reach Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One process, one billing helper: a new test is a new process.
        Field instance = DialogForInApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with null as its target object.
        instance.set(null, null);
        DialogForInApp.bp = null;
        // A new test has a new storage root: FileProvider keeps the old one's paths.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        AppController.interstitialShowingCounter = 0;
        AppController.interstitialShowingCounterINAPP = 0;
        // The same preferences file the screens read, so a test can set or check the remove-ads
        // state.
        pref = new SettingsSharedPref(RuntimeEnvironment.getApplication());
        // The screens ignore taps within 1.5 s of their start.
        idle(2000);
    }

    /**
     * AppController.pathof is set in the application's onCreate, which runs before each test.
     */
    protected static File status(String name, long ageSeconds) throws IOException {
        return file(AppController.pathof, name, ageSeconds);
    }

    protected static File saved(String name, long ageSeconds) throws IOException {
        return file(savedFolder().getPath(), name, ageSeconds);
    }

    protected static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Xilli status saver");
    }

    /**
     * The file's own name is its content, so files are non-empty and differ from each other.
     */
    private static File file(String folder, String name, long ageSeconds) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // The modification time is set back by ageSeconds: 10 gives now minus 10000 ms.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return file;
    }

    protected static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs what falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while Picasso's threads work, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 100 ms looper time and 20 ms real sleep, about 2 s real; the
        // condition is read once more after the loop so a late success still counts.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    protected static void longPress(RecyclerView grid, int position) {
        View child = grid.getLayoutManager().findViewByPosition(position);
        int[] at = new int[2];
        child.getLocationInWindow(at);
        int[] gridAt = new int[2];
        grid.getLocationInWindow(gridAt);
        // Centre of the child in the grid's own coordinates, since the grid is the view receiving
        // the events.
        float x = at[0] - gridAt[0] + child.getWidth() / 2f;
        float y = at[1] - gridAt[1] + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout lets the gesture detector fire its long-press
        // callback.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // The gesture ends with a cancel, not a lift.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        idle(1100);
    }

    /** Installs a package whose activity takes the given action on pictures and videos, as the messenger's would. */
    protected static void install(String packageName, String action) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{activity};
        pm.installPackage(info);
        // A null action installs the package with no intent matches; otherwise each of four image
        // and video types resolves both the package-targeted and the untargeted intent to its
        // activity.
        for (String type : action == null ? new String[0] : new String[]{"image/*", "image/jpeg", "video/*", "video/mp4"}) {
            pm.addResolveInfoForIntent(new Intent(action).setPackage(packageName).setType(type), resolveInfo(activity));
            pm.addResolveInfoForIntent(new Intent(action).setType(type), resolveInfo(activity));
        }
    }

    private static android.content.pm.ResolveInfo resolveInfo(ActivityInfo activity) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = activity;
        return info;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
