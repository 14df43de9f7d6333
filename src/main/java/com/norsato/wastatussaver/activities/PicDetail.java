package com.norsato.wastatussaver.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.utils.AppController;

import java.io.IOException;

/**
 * A status picture: shown like a saved one, but its menu saves a copy instead of deleting, and
 * offers help.
 */
public class PicDetail extends ShowPictureItems {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pic_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onStatusItemSelected(this, item, pos) || super.onOptionsItemSelected(item);
    }

    /**
     * The menu items whose meaning differs on a status screen: Save and Help. Returns whether
     * the item was one of them.
     */
    static boolean onStatusItemSelected(Activity activity, MenuItem item, String path) {
        if (item.getItemId() == R.id.action_save) {
            try {
                AppController.saveStatus(path);
                Toast.makeText(activity, activity.getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(activity, "Please Try again", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (item.getItemId() == R.id.actioninfo_help) {
            Toast.makeText(activity, activity.getResources().getString(R.string.help_text), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
