/*
 * Hosts a two-tab pager of saved pictures and saved videos under a toolbar, with a banner ad whose
 * life follows the activity. onCreate builds the settings store before initializeAds, which
 * decides whether the ad helper runs and drops the banner view from the layout when either
 * remove-ads flag is set. onResume, onPause and onDestroy then start, stop and destroy that helper
 * in turn. Other code can reach a tab's fragment by index through getFragment once onCreate has
 * built the adapter.
 */
package com.norsato.wastatussaver.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.adapters.ViewPagerAdapterSaved;
import com.norsato.wastatussaver.fragments.SavedPictureFragment;
import com.norsato.wastatussaver.fragments.SavedVideoFragment;
import com.norsato.wastatussaver.utils.GoogleAds;
import com.norsato.wastatussaver.utils.SettingsSharedPref;

public class SavedGallery extends AppCompatActivity {
    /**
     * Built by this instance's onCreate, so getFragment reads this screen's tabs.
     */
    private ViewPagerAdapterSaved viewPagerAdapter;
    /**
     * Settings store read for the two remove-ads flags; made in onCreate and rebuilt in onResume
     * if it is null.
     */
    private SettingsSharedPref pref;
    /**
     * Assigned in initializeAds on every branch; onResume, onPause and onDestroy call it without a
     * null check, so they rely on onCreate having run initializeAds.
     */
    private GoogleAds googleAds;
    private AdView bannerAdView;
    private Menu menuad;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_gallery);
        // Must be set before initializeAds, which reads both flags from it.
        pref = new SettingsSharedPref(this);
        initializeAds();

        TabLayout tabLayout;
        ViewPager viewPager;
        tabLayout = findViewById(R.id.main_tabs);
        viewPager = findViewById(R.id.viewPager);
        // The adapter is attached first so that setupWithViewPager has pages to build the tabs
        // from.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.main_app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.saved_statuses));

        // The navigation icon finishes the activity directly, while a home item reaching
        // onOptionsItemSelected goes through onBackPressed instead.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The settings and help items only show a toast here and consume the event.
        if (id == R.id.action_settings) {
            Toast.makeText(this, "Settings Clicked", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_help) {
            Toast.makeText(this, "Help Clicked", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        googleAds.startAdsCall();
        if (pref == null) {
            pref = new SettingsSharedPref(this);
        }
        RelativeLayout rlsaved = findViewById(R.id.rlsaved);
        // Rechecked on every resume so a flag set while away still hides the banner; either flag
        // hides it, as in initializeAds.
        if (pref.getRemoveAdsDialog() || pref.getRemoveAdsWADialog()) {
            if (bannerAdView != null) {
                rlsaved.removeView(bannerAdView);
            }
        }
    }

    /**
     * Either flag creates the helper with false and removes the banner from rlsaved; only when
     * both flags are false is it created with true and the banner kept. Example: first flag false,
     * second true gives false and the view is removed.
     */
    private void initializeAds() {
        bannerAdView = findViewById(R.id.banner_adView_sav);
        RelativeLayout rlsaved = findViewById(R.id.rlsaved);
        if (pref.getRemoveAdsDialog()) {
            googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
            rlsaved.removeView(bannerAdView);
        } else {
            if (pref.getRemoveAdsWADialog()) {
                googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
                rlsaved.removeView(bannerAdView);
            } else {
                googleAds = new GoogleAds(getApplicationContext(), bannerAdView, true);
            }

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        googleAds.stopAdsCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleAds.destroyAds();
    }

    /**
     * Tab order follows addFrag order, so index 0 is pictures and 1 is videos; getFragment indexes
     * the same order.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ViewPagerAdapterSaved(getSupportFragmentManager());
        viewPagerAdapter.addFrag(new SavedPictureFragment(), getResources().getString(R.string.imges));
        viewPagerAdapter.addFrag(new SavedVideoFragment(), getResources().getString(R.string.vids));
        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Returns the adapter's item at pos; it depends on onCreate having built viewPagerAdapter.
     */
    public Fragment getFragment(int pos){
        return viewPagerAdapter.getItem(pos);
    }

}
