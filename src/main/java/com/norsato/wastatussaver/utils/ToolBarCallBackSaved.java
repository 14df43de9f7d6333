/*
 * Runs the contextual action bar of the saved gallery's picture or video tab, chosen by isImages.
 * Delete is forwarded to the tab's fragment, taken from SavedGallery at index 0 for pictures or 1
 * for videos; leaving the mode clears the adapter's selection and the fragment's action-mode
 * reference. The context must be a SavedGallery, and only the adapter that matches isImages is
 * used.
 */
package com.norsato.wastatussaver.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.SavedGallery;
import com.norsato.wastatussaver.adapters.Saved_Images_Adapter;
import com.norsato.wastatussaver.adapters.Saved_videos_Adapter;
import com.norsato.wastatussaver.fragments.SavedPictureFragment;
import com.norsato.wastatussaver.fragments.SavedVideoFragment;

import java.util.ArrayList;

/**
 * The action mode of the saved tabs: delete the selected files.
 */
public class ToolBarCallBackSaved implements ActionMode.Callback {
    private final Context context;
    private final Saved_Images_Adapter imageAdapter;
    private final Saved_videos_Adapter videoAdapter;
    /**
     * Only read on the video path, where it goes to deleteUnusedThumbs after the rows are deleted.
     */
    private final ArrayList list;
    private final boolean isImages;

    public ToolBarCallBackSaved(Context context, Saved_Images_Adapter imageAdapter, Saved_videos_Adapter videoAdapter,
                                ArrayList list, boolean isImages) {
        this.context = context;
        this.imageAdapter = imageAdapter;
        this.videoAdapter = videoAdapter;
        this.list = list;
        this.isImages = isImages;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode_saved, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu stays as onCreateActionMode built it.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Items other than Delete are left to the default handling.
        if (item.getItemId() != R.id.action_delete) {
            return false;
        }
        if (isImages) {
            ((SavedPictureFragment) ((SavedGallery) context).getFragment(0)).deleteRows();
        } else {
            // For videos the rows are deleted first, then the list is handed to
            // deleteUnusedThumbs.
            SavedVideoFragment fragment = (SavedVideoFragment) ((SavedGallery) context).getFragment(1);
            fragment.deleteRows();
            fragment.deleteUnusedThumbs(list);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Called however the mode ends, including back or a finish from a fragment, so each exit
        // resets the selection and the fragment's reference.
        if (isImages) {
            imageAdapter.removeSelection();
            ((SavedPictureFragment) ((SavedGallery) context).getFragment(0)).setNullToActionMode();
        } else {
            videoAdapter.removeSelection();
            ((SavedVideoFragment) ((SavedGallery) context).getFragment(1)).setNullToActionMode();
        }
    }
}
