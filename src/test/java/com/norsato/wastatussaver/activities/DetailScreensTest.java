/*
 * Robolectric tests of the four detail screens reached by tapping a grid tile: status picture and
 * video from NavMainActivity, saved picture and video from SavedGallery. Each test writes a file,
 * opens the host, taps the first tile, checks the launch intent and builds the screen from it,
 * then drives its menu: status screens save a copy and keep the original, saved screens delete and
 * finish. A shared helper checks Share and Set as status across SDK levels; the picture tests wait
 * for Picasso to set the image, and the saved picture test also pinch-zooms it.
 */
package com.norsato.wastatussaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class DetailScreensTest extends AppTest {

    @Before
    public void systemChooser() {
        // The system's chooser, which a device has.
        install("android.chooser", null);
        // A resolve entry for ACTION_CHOOSER so the package manager finds a chooser activity for
        // it.
        android.content.pm.ResolveInfo chooser = new android.content.pm.ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android.chooser";
        chooser.activityInfo.name = "Chooser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /**
     * Taps the view viewId inside the first tile, takes the intent the host started, checks its
     * target class and that extra carries the file's path, then builds and sets up the screen from
     * that intent.
     */
    private static <T extends Activity> T tapTile(Activity host, RecyclerView grid, int viewId, Class<T> screen, String extra, File file) {
        grid.getLayoutManager().findViewByPosition(0).findViewById(viewId).performClick();
        Intent open = nextStarted(host);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), open.getStringExtra(extra));
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /** Share and Set as status, the same on every detail screen. */
    private static void assertSharesAndPosts(Activity screen, String type) {
        // Before any messenger package is installed, Set as status only shows the not-installed
        // toast.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_setasstatus));
        assertEquals("Not Installed", ShadowToast.getTextOfLatestToast());
        // Registers the messenger package as handling ACTION_SEND for image and video types.
        install("com.whatsapp", Intent.ACTION_SEND);
        // Android 7 and later take content URIs only; older versions get file URIs.
        try {
            // Runs at the real API level, then 25 and 23: 25 expects a content URI, 23 a file URI.
            for (int sdk : new int[]{RuntimeEnvironment.getApiLevel(), 25, 23}) {
                // SDK_INT is overwritten through reflection; the finally block puts the real level
                // back so later tests are unaffected.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
                String scheme = sdk < 24 ? "file" : "content";
                screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
                Intent chooser = nextStarted(screen);
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser carries the actual send intent in EXTRA_INTENT.
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(type, send.getType());
                assertEquals(scheme, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

                screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_setasstatus));
                // Set as status also goes out through a chooser, whose inner intent is aimed at
                // the messenger package.
                Intent post = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("com.whatsapp", post.getPackage());
                assertEquals(scheme, ((Uri) post.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void statusPictureOpensSavesSharesAndPosts() throws Exception {
        File picture = status("pic.jpg", 10);
        // Replaces the text content with a real JPEG so Picasso can decode it.
        copyRealImage(picture);
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(1100);
        // Fragment 0 of the main screen is the pictures tab.
        RecyclerView grid = main.getFragment(0).getView().findViewById(R.id.picturesRecView);
        PicDetail detail = tapTile(main, grid, R.id.imageView, PicDetail.class, "pos", picture);
        TouchImageView image = detail.findViewById(R.id.picDetImg);
        // Picasso decodes off the main thread, so the drawable is polled for.
        assertTrue(waitFor(() -> image.getDrawable() != null));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Save copies: the file appears in the saved folder and the status file still exists.
        assertTrue(new File(savedFolder(), "pic.jpg").exists());
        assertTrue(picture.exists());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.actioninfo_help));
        // Only the start of the help text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save keeps a copy"));
        assertSharesAndPosts(detail, "image/jpeg");
    }

    @Test
    public void statusVideoPlaysSavesSharesAndPosts() throws Exception {
        File video = status("clip.mp4", 10);
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(1100);
        // Fragment 1 is the videos tab, whose tiles pass the path under dataKey where pictures use
        // pos.
        RecyclerView grid = main.getFragment(1).getView().findViewById(R.id.VideosRecView);
        VideoDetailActivity detail = tapTile(main, grid, R.id.videoView, VideoDetailActivity.class, "dataKey", video);
        ShadowVideoView player = shadowOf((VideoView) detail.findViewById(R.id.showVideoView));
        // The player was given the status file's path.
        assertEquals(video.getPath(), player.getVideoURIString());
        // started in onCreate, resumed in onResume
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(savedFolder(), "clip.mp4").exists());
        assertSharesAndPosts(detail, "video/mp4");

        // Deleting the source makes the copy throw IOException, which the screen shows as the
        // retry toast.
        video.delete();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Please Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPictureZoomsAndDeletes() throws Exception {
        File picture = saved("kept.jpg", 10);
        copyRealImage(picture);
        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        idle(1100);
        RecyclerView grid = gallery.getFragment(0).getView().findViewById(R.id.savedPicturesRecView);
        // A saved tile opens the base ShowPictureItems, whose Save item deletes.
        ShowPictureItems screen = tapTile(gallery, grid, R.id.imageView, ShowPictureItems.class, "pos", picture);
        TouchImageView image = screen.findViewById(R.id.picDetImg);
        assertTrue(waitFor(() -> image.getDrawable() != null));

        float before = scaleOf(image);
        pinch(image, 200, 600);
        // Pinching from span 200 to 600 is a factor of 3 overall, within the cap of 5, so the
        // scale must more than double.
        assertTrue(scaleOf(image) > before * 2);

        assertSharesAndPosts(screen, "image/jpeg");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // On a saved screen Save removes the file and closes the screen.
        assertFalse(picture.exists());
        assertTrue(screen.isFinishing());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedVideoPlaysAndDeletes() throws Exception {
        File video = saved("kept.mp4", 10);
        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        idle(1100);
        RecyclerView grid = gallery.getFragment(1).getView().findViewById(R.id.savedVideosRecView);
        showVideoItems screen = tapTile(gallery, grid, R.id.videoView, showVideoItems.class, "dataKey", video);
        ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.showVideoView));
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());
        assertSharesAndPosts(screen, "video/mp4");

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertFalse(video.exists());
        assertTrue(screen.isFinishing());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // A screen opened on the path just deleted has nothing to delete, says so and stays open.
        showVideoItems gone = Robolectric.buildActivity(showVideoItems.class,
                new Intent().putExtra("dataKey", video.getPath())).setup().get();
        gone.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("No video to delete", ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());
    }

    private static void copyRealImage(File target) throws Exception {
        // A 40 by 40 blank bitmap compressed as JPEG at quality 90 gives a decodable file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static float scaleOf(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal zoom factor.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart from span `from` to span `to`, in pixels. */
    private static void pinch(TouchImageView image, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // The fingers sit symmetric around this point, so the focus stays fixed while only the
        // span grows.
        float cx = 400, cy = 300;
        image.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, cx, cy, 0));
        // The pointer index shift marks pointer 1 as the finger going down.
        image.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        // Ten moves 20 ms apart widen the span in equal steps: 240, 280, up to 600.
        for (int step = 1; step <= 10; step++) {
            idle(20);
            image.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * step / 10));
        }
        // Lifting pointer 1 ends the scale gesture.
        image.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
    }

    private static MotionEvent event(long down, int action, int pointers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half the span left of centre and pointer 1 half right, so their
            // distance equals span.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event shares the down time, which ties them into one gesture.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
