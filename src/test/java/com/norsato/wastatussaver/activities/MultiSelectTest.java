/*
 * Exercises multi-selection in the images and videos fragments: long presses start and grow a
 * selection, which the test reads from each fragment's private mActionMode field by reflection.
 * Actions run through the mode's menu with clickMode, and deletions are confirmed or cancelled on
 * the latest AlertDialog with answer. Results are checked on disk, in the saved folder or on the
 * status files. Positions given to longPress are adapter positions, so promo tiles in the images
 * grid shift where each image sits.
 */
package com.norsato.wastatussaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

public class MultiSelectTest extends AppTest {

    static ActionMode actionMode(Object fragment) throws Exception {
        // Looks up the field on the runtime class, so the object passed in must declare
        // mActionMode itself; a null result means no selection is active.
        Field mode = fragment.getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(fragment);
    }

    static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void statusImagesSaveAndDeleteTheSelectedFiles() throws Exception {
        // Smaller second arguments list first, so a and b precede the tile at 2 and c follows at
        // 3.
        File newest = status("a.jpg", 10);
        status("b.jpg", 20);
        File afterTile = status("c.jpg", 30);
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(1100);
        Object images = main.getFragment(0);
        RecyclerView grid = main.getFragment(0).getView().findViewById(R.id.picturesRecView);
        // a, b, promo tile, c
        longPress(grid, 2);
        // A long press on the promo tile starts no selection.
        assertNull(actionMode(images));
        longPress(grid, 0);
        longPress(grid, 3);
        ActionMode mode = actionMode(images);
        // The title counts only the two selected images.
        assertEquals("2 selected", mode.getTitle().toString());

        clickMode(mode, R.id.action_save);
        // Saving copies just the selected files and ends the action mode.
        assertEquals("2 saved", ShadowToast.getTextOfLatestToast());
        String[] saved = savedFolder().list();
        Arrays.sort(saved);
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), Arrays.asList(saved));
        assertNull(actionMode(images));

        longPress(grid, 0);
        longPress(grid, 3);
        clickMode(actionMode(images), R.id.action_delete);
        // Cancelling leaves both files on disk.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newest.exists() && afterTile.exists());

        longPress(grid, 0);
        longPress(grid, 3);
        clickMode(actionMode(images), R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertFalse(afterTile.exists());
        // The unselected b.jpg survives the confirmed delete.
        assertTrue(new File(newest.getParent(), "b.jpg").exists());
    }

    @Test
    public void deletingLowerInTheGridKeepsTheSelectionWhenTilesMove() throws Exception {
        File[] images = new File[15];
        for (int k = 0; k < 15; k++) {
            // 10 + k makes i00 the newest, so i13 and i14 are the two oldest images and sit lowest
            // in the grid.
            images[k] = status(String.format("i%02d.jpg", k), 10 + k);
        }
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(1100);
        RecyclerView grid = main.getFragment(0).getView().findViewById(R.id.picturesRecView);
        // tiles at 2, 9 and 16: i13 at 15, i14 at 17; with one image fewer, i13 would sit at 16
        selectAndDelete(grid, main.getFragment(0), 15, 17);
        assertFalse(images[13].exists() || images[14].exists());
        assertTrue(images[12].exists());
    }

    @Test
    public void statusVideosSaveAndDeleteTheSelectedFiles() throws Exception {
        File first = status("a.mp4", 10);
        File second = status("b.mp4", 20);
        File kept = status("c.mp4", 30);
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(1100);
        Object videos = main.getFragment(1);
        RecyclerView grid = main.getFragment(1).getView().findViewById(R.id.VideosRecView);
        // No tile sits among three videos here, so positions 0 and 1 are a.mp4 and b.mp4.
        longPress(grid, 0);
        longPress(grid, 1);
        assertEquals("2 selected", actionMode(videos).getTitle().toString());
        clickMode(actionMode(videos), R.id.action_save);
        String[] saved = savedFolder().list();
        Arrays.sort(saved);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), Arrays.asList(saved));

        longPress(grid, 0);
        longPress(grid, 1);
        clickMode(actionMode(videos), R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertTrue(kept.exists());
    }

    /** Long-presses each position, scrolled into view, then deletes the selection. */
    static void selectAndDelete(RecyclerView grid, Object fragment, int... positions) throws Exception {
        for (int position : positions) {
            // Scrolling lets the row at that position be laid out so longPress can find its view;
            // the idle lets layout run.
            grid.scrollToPosition(position);
            idle(100);
            longPress(grid, position);
        }
        clickMode(actionMode(fragment), R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void clickMode(ActionMode mode, int item) {
        // Runs the item as if tapped in the action bar, then idles so the save or delete work
        // completes.
        mode.getMenu().performIdentifierAction(item, 0);
        idle(100);
    }
}
