/*
 * Plays one video file whose path arrives in the launching intent's extras, and offers delete,
 * share and set-as-status actions from the toolbar menu. Banner and interstitial ads are set up
 * first and are both suppressed when either remove-ads preference is set. The share and set-status
 * paths turn the same path string into a file or content URI depending on the API level. A share
 * sets a flag that the next onResume consumes, and both that resume and the back button run the
 * same shared counter to show an interstitial on every other eligible event.
 */
package com.norsato.wastatussaver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.GoogleAds;
import com.norsato.wastatussaver.utils.SettingsSharedPref;

import java.io.File;

public class showVideoItems extends AppCompatActivity {

    /**
     * Must match the authority of a FileProvider declared for this app; FileProvider.getUriForFile
     * throws IllegalArgumentException when no provider with this authority can serve the file.
     */
    private static final String SHARED_PROVIDER_AUTHORITY = "com.xilli.new.status.downloader.saver.provider";
    private TabLayout mTabLayout;
    private Toolbar mToolBar;


    MediaController mediaController;
    VideoView videoView;
    String data;
    Uri videoUri;
    FloatingActionButton playpauseFab;
    /**
     * Set when a share chooser is launched and cleared by the next onResume, which uses it to
     * decide whether to offer an interstitial after the user comes back.
     */
    private boolean sharecheck = false;

    private SettingsSharedPref pref;
    private InterstitialAd mInterstitialAd;

    private AdView bannerAdView;
    private GoogleAds googleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video_items);

        // Created before the ad setup below, because initializeAds and requestNewInterstitial both
        // read the remove-ads flags from it.
        pref = new SettingsSharedPref(this);

        initializeAds();
        Load_InterstitialAdmob();

        mTabLayout = findViewById(R.id.main_tabs);

        mToolBar = findViewById(R.id.main_app_bar);

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.back));
        mToolBar.setNavigationOnClickListener(v -> finish());


        // With no extras the method returns here, so videoView, mediaController and videoUri stay
        // unset for the rest of the activity's life.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // The extra holds a plain file path; the same string later serves as the playback URI and,
        // through videoUri, as the File path for delete and share.
        data = bundle.getString("dataKey");
        videoView = findViewById(R.id.showVideoView);
        mediaController = new MediaController(this);

        // String.valueOf(videoUri) in the action methods gives this string back unchanged, so
        // videoUri acts as the stored path.
        videoUri = Uri.parse(data);

        videoView.setVideoURI(Uri.parse(data));
        // The controller is anchored to the video view so its playback bar is positioned over the
        // video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pic_detail, menu);
        // The shared detail menu's save item is repurposed here as delete, and the help item is
        // hidden.
        MenuItem menuItem = menu.findItem(R.id.action_save);

        menuItem.setIcon(R.drawable.ic_delete_bin);
        menuItem.setTitle(getResources().getString(R.string.delete));
        menu.findItem(R.id.actioninfo_help).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_setasstatus:
                setStatus();
                return true;
            case R.id.action_save:
                deleteVideo();
                return true;
            case R.id.action_share:
                shareVideo();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // load interstitial ads
    private void Load_InterstitialAdmob() {
        // The listener set here does nothing beyond the default; onResume and onBackPressed
        // replace it with one that counts closes and reloads the ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // With either remove-ads flag set no request is made, so isLoaded() stays false and the
        // interstitial branches later fall through.
        if (!pref.getRemoveAdsDialog() && !pref.getRemoveAdsWADialog()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void deleteVideo() {
        try {
            File file = new File(String.valueOf(videoUri));
            // A missing file shows the "nothing to delete" message; a failed delete keeps the
            // activity open and asks the user to retry.
            if (file.exists()) {
                // The activity closes only when the file is gone.
                if (file.delete()) {
                    finish();
                    Toast.makeText(showVideoItems.this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_vid_to_del), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareVideo() {
        // Set before the chooser opens so onResume can tell that the user is returning from a
        // share.
        sharecheck = true;
        // From API 24 the file goes out as a FileProvider content URI with a read grant. Older
        // versions put a file Uri of the path into EXTRA_STREAM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, SHARED_PROVIDER_AUTHORITY, new File(String.valueOf(videoUri)));
            Intent sharingIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("video/mp4")
                    .addStream(contentUri)
                    .createChooserIntent();
            // Grants the receiving app read access to the content URI; without it the target could
            // not open the stream.
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sharingIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoUri));
            shareIntent.setType("video/mp4");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Choose Your choice"));
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setStatus() {

        try {
            File file = new File(String.valueOf(videoUri));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoUri));
            // Uses the same EXTRA_STREAM key as the line above, so this value replaces it: a
            // content URI from API 24 on, otherwise the file URI.
            shareIntent.putExtra(Intent.EXTRA_STREAM, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, SHARED_PROVIDER_AUTHORITY, file)
                    : Uri.parse("file://" + videoUri)));
            shareIntent.setType("video/*");
            // Limits the intent to one fixed package; if that app is absent, resolveActivity
            // returns null and the "Not Installed" toast is shown.
            shareIntent.setPackage("com.whatsapp");

            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Choose Your choice"));
            } else {
                Toast.makeText(getApplicationContext(), "Not Installed", Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_LONG).show();
        }
    }

    private void initializeAds() {
        bannerAdView = findViewById(R.id.banner_adView);
        RelativeLayout relativeLayout = findViewById(R.id.rlviditems);

        // Either flag gives a GoogleAds built with false and removes the banner from the layout;
        // only when both flags are off is it built with true.
        if (pref.getRemoveAdsDialog()) {
            googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
            relativeLayout.removeView(bannerAdView);
        } else if (pref.getRemoveAdsWADialog()) {
            googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
            relativeLayout.removeView(bannerAdView);
        } else {
            googleAds = new GoogleAds(getApplicationContext(), bannerAdView, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner calls and pauses playback together; onResume restarts both.
        googleAds.stopAdsCall();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleAds.destroyAds();
    }

    @Override
    public void onResume() {
        super.onResume();

        googleAds.startAdsCall();

        videoView.resume();

        if (pref == null) {
            pref = new SettingsSharedPref(this);
        }

        RelativeLayout relativeLayout = findViewById(R.id.rlviditems);


        // Either remove-ads flag is re-checked here, on every resume.
        if (pref.getRemoveAdsDialog() || pref.getRemoveAdsWADialog()) {
            // bannerAdView is assigned in initializeAds during onCreate, so this removes the same
            // banner view again if a flag was turned on while away.
            if (bannerAdView != null) {
                relativeLayout.removeView(bannerAdView);
            }
        }

        // Cleared at once so that only the first resume after a share can trigger an interstitial.
        if (sharecheck) {
            sharecheck = false;

            // Only the first remove-ads flag is tested here; with no request made, isLoaded() is
            // false anyway and nothing shows.
            if (pref != null && !pref.getRemoveAdsDialog()) {
                if (mInterstitialAd.isLoaded()) {

                    // The counter is static and shared with the other screens. From 0 it becomes 1
                    // and the ad shows; from 1 it becomes 2 and is reset to 0 without showing.
                    // This gives one ad per two eligible events.
                    AppController.interstitialShowingCounter++;
                    if (AppController.interstitialShowingCounter == 1) {
                        mInterstitialAd.show();
                    }

                    if (AppController.interstitialShowingCounter == 2) {
                        AppController.interstitialShowingCounter = 0;
                    }

                    // An interstitial is shown once, so on close the listener counts the close
                    // (wrapping at 4) and requests a fresh ad.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AppController.interstitialShowingCounterINAPP++;


                            if (AppController.interstitialShowingCounterINAPP == 4) {
                                AppController.interstitialShowingCounterINAPP = 0;
                            }

                            requestNewInterstitial();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same alternation as onResume: at count 1 the ad shows and the back action is deferred to
        // the close listener's finish(); at count 2 the counter resets and the activity goes back
        // at once.
        if (pref != null && !pref.getRemoveAdsDialog()) {
            if (mInterstitialAd.isLoaded()) {
                AppController.interstitialShowingCounter++;

                if (AppController.interstitialShowingCounter == 1) {
                    mInterstitialAd.show();
                }

                if (AppController.interstitialShowingCounter == 2) {
                    AppController.interstitialShowingCounter = 0;
                    super.onBackPressed();
                }

                // Set after show(); at count 1 this close handler is the only step that leaves the
                // screen.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AppController.interstitialShowingCounterINAPP++;


                        if (AppController.interstitialShowingCounterINAPP == 4) {
                            AppController.interstitialShowingCounterINAPP = 0;
                        }

                        finish();
                        requestNewInterstitial();
                    }
                });
            } else {
                // With no ad loaded or ads removed, back behaves normally.
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
