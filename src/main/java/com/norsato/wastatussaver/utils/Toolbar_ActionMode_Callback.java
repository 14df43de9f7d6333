/*
 * Runs the contextual action bar of NavMainActivity's status picture or video tab, chosen by
 * isImages, with the tab's fragment at index 0 or 1. Delete is forwarded to that fragment; Save
 * copies each selected status through AppController.saveStatus, counts the copies, shows the count
 * and finishes the mode. Leaving the mode, by any route, clears the adapter's selection and the
 * fragment's action-mode reference. The context must be a NavMainActivity.
 */
package com.norsato.wastatussaver.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.norsato.wastatussaver.Models.DataModel;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.activities.NavMainActivity;
import com.norsato.wastatussaver.adapters.Image_RV_Adapter;
import com.norsato.wastatussaver.adapters.Videos_RV_Adapter;
import com.norsato.wastatussaver.fragments.ImageFragment;
import com.norsato.wastatussaver.fragments.VideosFragment;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The action mode of the status tabs: save or delete the selected statuses. The items are the
 * adapter's own list, so the selected positions index it directly; promo tiles are skipped.
 */
public class Toolbar_ActionMode_Callback implements ActionMode.Callback {
    private final Context context;
    private final Image_RV_Adapter imageAdapter;
    private final Videos_RV_Adapter videoAdapter;
    /**
     * Wildcard type because the list mixes DataModel statuses with other tiles, so each entry is
     * type-checked before use.
     */
    private final ArrayList<?> items;
    private final boolean isImages;

    public Toolbar_ActionMode_Callback(Context context, Image_RV_Adapter imageAdapter, Videos_RV_Adapter videoAdapter,
                                       ArrayList<?> items, boolean isImages) {
        this.context = context;
        this.imageAdapter = imageAdapter;
        this.videoAdapter = videoAdapter;
        this.items = items;
        this.isImages = isImages;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Fetched on each click and cast only inside the branch isImages picks.
        Object fragment = ((NavMainActivity) context).getFragment(isImages ? 0 : 1);
        if (item.getItemId() == R.id.action_delete) {
            if (isImages) {
                ((ImageFragment) fragment).deleteRows();
            } else {
                ((VideosFragment) fragment).deleteRows();
            }
            // Delete returns without calling mode.finish, unlike Save.
            return true;
        }
        if (item.getItemId() == R.id.action_save) {
            // Keys are adapter positions; an entry may hold false, so valueAt is checked as well
            // as the key.
            SparseBooleanArray selected = isImages ? imageAdapter.getSelectedIds() : videoAdapter.getSelectedIds();
            int saved = 0;
            for (int i = 0; i < selected.size(); i++) {
                // With selections {1: true, 4: true} items 1 and 4 are read; if item 4 is a promo
                // tile it is skipped and the toast reports 1 saved.
                Object status = items.get(selected.keyAt(i));
                if (selected.valueAt(i) && status instanceof DataModel) {
                    try {
                        AppController.saveStatus(((DataModel) status).getPath());
                        saved++;
                    } catch (IOException e) {
                        // A failed copy is logged and left out of the count, and the loop goes on
                        // with the rest.
                        e.printStackTrace();
                    }
                }
            }
            Toast.makeText(context, context.getString(R.string.n_saved, saved), Toast.LENGTH_SHORT).show();
            // Finishing runs onDestroyActionMode, which clears the selection.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The same index choice as in onActionItemClicked, so the reset reaches the tab that
        // opened the mode.
        Object fragment = ((NavMainActivity) context).getFragment(isImages ? 0 : 1);
        if (isImages) {
            imageAdapter.removeSelection();
            ((ImageFragment) fragment).setNullToActionMode();
        } else {
            videoAdapter.removeSelection();
            ((VideosFragment) fragment).setNullToActionMode();
        }
    }
}
