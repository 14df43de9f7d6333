package com.norsato.wastatussaver.activities;

import android.view.Menu;
import android.view.MenuItem;

import com.norsato.wastatussaver.R;

/**
 * A status video: played like a saved one, but its menu saves a copy instead of deleting, and
 * offers help.
 */
public class VideoDetailActivity extends showVideoItems {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pic_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return PicDetail.onStatusItemSelected(this, item, data) || super.onOptionsItemSelected(item);
    }
}
