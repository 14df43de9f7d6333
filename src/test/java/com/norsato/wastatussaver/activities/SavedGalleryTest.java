/*
 * Drives the saved-files gallery under Robolectric: each test writes files through the shared
 * saved helper, builds SavedGallery, then reads its two grids through grid and checks what they
 * list or what a delete leaves on disk. The second argument to saved orders a grid, smaller first,
 * as the expected orders show, and the image grid places a promo tile of view type 1 among the
 * files. Selection and deletion go through the action mode and dialog helpers of MultiSelectTest.
 */
package com.norsato.wastatussaver.activities;

import static com.norsato.wastatussaver.activities.MultiSelectTest.actionMode;
import static com.norsato.wastatussaver.activities.MultiSelectTest.answer;
import static com.norsato.wastatussaver.activities.MultiSelectTest.clickMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SavedGalleryTest extends AppTest {

    /**
     * Tab 0 maps to the picture grid and any other tab to the video grid; the fragment's view must
     * already exist, so call this only after setup().
     */
    private static RecyclerView grid(SavedGallery gallery, int tab) {
        return gallery.getFragment(tab).getView().findViewById(tab == 0 ? R.id.savedPicturesRecView : R.id.savedVideosRecView);
    }

    @Test
    public void galleryListsTheSavedFolder() throws Exception {
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(2000);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer item and the options item must each start SavedGallery; only the second
        // intent is kept and used to build the gallery below.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_saved));
        assertEquals(SavedGallery.class.getName(), nextStarted(main).getComponent().getClassName());
        idle(2000);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_saved));
        Intent open = nextStarted(main);
        assertEquals(SavedGallery.class.getName(), open.getComponent().getClassName());

        // The files are written after the main screen checks and before the gallery is built, so
        // its first load sees all four; only clip.mp4 belongs on the video tab.
        saved("one.jpg", 30);
        saved("two.png", 20);
        saved("three.jpg", 10);
        saved("clip.mp4", 5);
        ActivityController<SavedGallery> shown = Robolectric.buildActivity(SavedGallery.class, open).setup();
        SavedGallery gallery = shown.get();
        TabLayout tabs = gallery.findViewById(R.id.main_tabs);
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        // three, two, promo tile, one
        RecyclerView pictures = grid(gallery, 0);
        // Three images plus one tile make four items, and the tile takes position 2, between
        // two.png and one.jpg.
        assertEquals(4, pictures.getAdapter().getItemCount());
        assertEquals(1, pictures.getAdapter().getItemViewType(2));
        assertEquals(1, grid(gallery, 1).getAdapter().getItemCount());
        // Each resume builds a new video adapter; it reuses the image loader.
        long loaders = MainScreenTest.imageLoaders();
        shown.pause().resume();
        assertEquals(loaders, MainScreenTest.imageLoaders());

        // Settings and help only raise a toast here, so the latest toast text is all there is to
        // check.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals("Settings Clicked", ShadowToast.getTextOfLatestToast());
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals("Help Clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyGalleryButtonClosesIt() {
        // No file is written, so both tabs start on the empty layout with the picture grid gone,
        // and that layout's start button finishes the activity.
        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        View page = gallery.getFragment(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, grid(gallery, 0).getVisibility());
        assertEquals(View.VISIBLE, gallery.getFragment(1).getView().findViewById(R.id.emptyLayout).getVisibility());
        page.findViewById(R.id.letsstartsavedbtn).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void deleteRemovesTheSelectedSavedFiles() throws Exception {
        File newest = saved("a.jpg", 10);
        File kept = saved("b.jpg", 20);
        File afterTile = saved("c.jpg", 30);
        File video = saved("v1.mp4", 10);
        File keptVideo = saved("v2.mp4", 20);
        // The video thumbnails live in .Thum under the status folder: orphan.jpg matches no video,
        // while v2.jpg matches v2.mp4.
        File thumbs = new File(Environment.getExternalStorageDirectory(), "WhatsAppStatus/Videos/.Thum");
        thumbs.mkdirs();
        File orphan = new File(thumbs, "orphan.jpg");
        orphan.createNewFile();
        File keptThumb = new File(thumbs, "v2.jpg");
        keptThumb.createNewFile();
        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        idle(1100);

        RecyclerView pictures = grid(gallery, 0);
        // Grid order is a, b, tile, c, so positions 0 and 3 pick a and c and skip b and the tile,
        // giving the count of 2 in the title.
        longPress(pictures, 0);
        longPress(pictures, 3);
        Object fragment = gallery.getFragment(0);
        assertEquals("2 selected", actionMode(fragment).getTitle().toString());
        clickMode(actionMode(fragment), R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists() || afterTile.exists());
        assertTrue(kept.exists());

        RecyclerView videos = grid(gallery, 1);
        longPress(videos, 0);
        // The orphan thumbnail is already gone once delete is chosen, before the dialog is
        // answered, while the kept video's thumbnail stays.
        clickMode(actionMode(gallery.getFragment(1)), R.id.action_delete);
        assertFalse(orphan.exists());
        assertTrue(keptThumb.exists());
        answer(DialogInterface.BUTTON_POSITIVE);
        // v1, with the smaller second argument, sits at position 0 ahead of v2, so only v1 is
        // removed.
        assertFalse(video.exists());
        assertTrue(keptVideo.exists());
    }

    @Test
    public void deletingLowerInTheGridKeepsTheSelectionWhenTilesMove() throws Exception {
        File[] images = new File[15];
        // Arguments 10 to 24 put i00 first and i14 last; with tiles at 2, 8 and 14 the grid holds
        // 18 items.
        for (int k = 0; k < 15; k++) {
            images[k] = saved(String.format("i%02d.jpg", k), 10 + k);
        }
        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        idle(1100);
        RecyclerView pictures = grid(gallery, 0);
        // tiles at 2, 8 and 14: i11 at 13, i14 at 17; with one image fewer, i10 would sit at 13
        MultiSelectTest.selectAndDelete(pictures, gallery.getFragment(0), 13, 17);
        // i10 sits just before i11, so its survival shows the second pick was not read from a
        // shifted position.
        assertFalse(images[11].exists() || images[14].exists());
        assertTrue(images[10].exists());
    }
}
