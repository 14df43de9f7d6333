package com.norsato.wastatussaver.activities;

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
        if (item.getItemId() == R.id.action_save) {
            try {
                AppController.saveStatus(pos);
                Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            } catch (IOException | NullPointerException e) {
                Toast.makeText(this, "Please Try again", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (item.getItemId() == R.id.actioninfo_help) {
            Toast.makeText(this, getResources().getString(R.string.help_text), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
