/*
 * Shows one saved image, given as a file path in the "pos" intent extra, and lets the user delete
 * it, share it, or send it to a given app package from the menu. Picasso loads the file into a
 * zoomable view in onCreate, and fetchImages lists the saved folder once there so deleteImage can
 * check it. Ads run in two layers: a banner handled by GoogleAds, as on the gallery screen, and an
 * interstitial loaded in onCreate and reloaded after each close. The static
 * AppController.interstitialShowingCounter decides when the interstitial shows, on back presses
 * and on the resume that follows a share; share_image and onResume communicate through sharecheck
 * for the latter.
 */
package com.norsato.wastatussaver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.adapters.CustomSliderAdapter;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.GoogleAds;
import com.norsato.wastatussaver.utils.SettingsSharedPref;
import com.norsato.wastatussaver.utils.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ShowPictureItems extends AppCompatActivity {

    CustomSliderAdapter myCustomPagerAdapter;
    TouchImageView imageView;
    Uri imageUri;

    /**
     * Image files in the saved folder, newest first; filled once in onCreate and not refreshed
     * after a delete.
     */
    List<File> imagesList;
    /**
     * Absolute path of the shown image, taken from the "pos" extra; load, delete, share and
     * setStatus all use it as the file.
     */
    String pos;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by share_image and cleared by the next onResume, so the interstitial check after sharing
     * runs once per share.
     */
    private boolean sharecheck = false;

    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider the app declares.
     * setStatus turns the resulting IllegalArgumentException into a toast.
     */
    private static final String SHARED_PROVIDER_AUTHORITY = "com.xilli.new.status.downloader.saver.provider";
    private GoogleAds googleAds;
    private AdView bannerAdView;
    private SettingsSharedPref pref;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictures_items);
        pref = new SettingsSharedPref(this);
        // pref is set just before, since initializeAds and the first interstitial request both
        // read it.
        initializeAds();
        Load_InterstitialAdmob();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        imageView = findViewById(R.id.picDetImg);
        mTabLayout = findViewById(R.id.main_tabs);
        Toolbar toolbar = findViewById(R.id.main_app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Must be filled before any delete, since deleteImage tests its size.
        imagesList = fetchImages();
        pos = getIntent().getStringExtra("pos");
        // A missing extra or unreadable file ends up in the catch and is only logged, leaving the
        // view empty.
        try {
            Picasso.get().load(new File(pos)).into(imageView);
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }

    }

    /**
     * As on the gallery screen: either flag gives a helper created with false and removes the
     * banner from rlpicitems; the banner is kept only when both are false.
     */
    private void initializeAds() {
        bannerAdView = findViewById(R.id.banner_adView);
        RelativeLayout rlpicitems = findViewById(R.id.rlpicitems);
        if (pref.getRemoveAdsDialog()) {
            googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
            rlpicitems.removeView(bannerAdView);
        } else {
            if (pref.getRemoveAdsWADialog()) {
                googleAds = new GoogleAds(getApplicationContext(), bannerAdView, false);
                rlpicitems.removeView(bannerAdView);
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


    @Override
    public void onResume() {
        super.onResume();
        googleAds.startAdsCall();
        if (pref == null) {
            pref = new SettingsSharedPref(this);
        }
        RelativeLayout rlpicitems = findViewById(R.id.rlpicitems);
        if (pref.getRemoveAdsDialog() || pref.getRemoveAdsWADialog()) {
            if (bannerAdView != null) {
                rlpicitems.removeView(bannerAdView);
            }
        }
        // Only the first remove-ads flag is tested here; requestNewInterstitial, which loads the
        // ad, tests both.
        if (sharecheck) {
            sharecheck = false;
            if (pref != null) {
                if (!pref.getRemoveAdsDialog()) {
                    if (mInterstitialAd.isLoaded()) {
                        // The counter is a static field, so its count carries across instances of
                        // this screen. Trace: 0 becomes 1 and the ad shows; the next time 1
                        // becomes 2 and is reset to 0 without showing, so a loaded ad shows on
                        // every other check.
                        AppController.interstitialShowingCounter++;
                        if (AppController.interstitialShowingCounter == 1) {
                            mInterstitialAd.show();
                        }
                        if (AppController.interstitialShowingCounter == 2) {
                            AppController.interstitialShowingCounter = 0;
                        }
                        // Replaces the onAdLoaded listener. On close it moves
                        // interstitialShowingCounterINAPP through 1, 2, 3 and back to 0 on 4, then
                        // requests the next ad. It is installed even on the pass that showed
                        // nothing.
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
    }

    /**
     * Trace with a loaded ad: if the counter becomes 1 the ad shows and the activity stays open
     * until onAdClosed calls finish; if it becomes 2 it is reset and the normal back runs. With no
     * loaded ad, the first flag set, or pref null, the normal back runs at once.
     */
    @Override
    public void onBackPressed() {
        if (pref != null) {
            if (!pref.getRemoveAdsDialog()) {
                if (mInterstitialAd.isLoaded()) {
                    AppController.interstitialShowingCounter++;
                    if (AppController.interstitialShowingCounter == 1) {
                        mInterstitialAd.show();
                    }
                    if (AppController.interstitialShowingCounter == 2) {
                        AppController.interstitialShowingCounter = 0;
                        super.onBackPressed();
                    }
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
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the interstitial with the ad unit id from resources and requests the first ad; the
     * onAdLoaded listener adds nothing beyond super and is later replaced.
     */
    private void Load_InterstitialAdmob() {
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

    /**
     * Loads only when both remove-ads flags are false; otherwise no new ad is requested, so
     * isLoaded checks fail and back presses go straight back.
     */
    private void requestNewInterstitial() {
        if (!pref.getRemoveAdsDialog()) {
            if (!pref.getRemoveAdsWADialog()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pic_detail, menu);
        // The action_save item is reused as delete: its icon and title change here, and
        // onOptionsItemSelected sends it to deleteImage. The help item is hidden.
        MenuItem itemdel = menu.findItem(R.id.action_save);
        itemdel.setIcon(R.drawable.ic_delete_bin).setTitle(getResources().getString(R.string.delete));
        MenuItem itemhelp = menu.findItem(R.id.actioninfo_help);
        itemhelp.setVisible(false);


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

        if (id == R.id.action_setasstatus) {

            // The package name limits the send to that one app; setStatus reports "Not Installed"
            // if nothing there handles it.
            setStatus("com.whatsapp");
            return true;
        }

        if (id == R.id.action_save) {
            deleteImage();
            return true;
        }

        if (id == R.id.action_share) {
            // pos is a plain path, so the parsed Uri has no scheme and its string form is the path
            // itself; for "/d/a.jpg", share_image gets back "/d/a.jpg" through String.valueOf.
            share_image(Uri.parse(pos));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletion is tried three ways: the path, its canonical form, then Context.deleteFile by name,
     * which only reaches the app's private files. The activity finishes whatever the outcome; the
     * toast tells whether the file is gone. An empty imagesList skips deletion entirely.
     */
    private void deleteImage() {
        if (imagesList.size() > 0) {
            File file = new File(pos);
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }

                }
            }
            finish();
            Toast.makeText(this, file.exists() ? "Please Try again" : getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    public void share_image(Uri imageuri) {
        sharecheck = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this,
                    SHARED_PROVIDER_AUTHORITY, new File(String.valueOf(imageuri)));
            Intent shareIntent = ShareCompat.IntentBuilder.from(ShowPictureItems.this)
                    .setType("image/jpeg")
                    .addStream(contentUri)
                    .createChooserIntent();
            // Lets the receiving app read the content Uri, which it could not open otherwise.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageuri));
            shareIntent.setType("image/jpeg");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Choose Your choice"));

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void shareImage() {
        imageUri = Uri.parse(pos);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.s_img_using)));
    }


    private void setStatus(String whatsapppackage) {
        try {
            Intent intent = new Intent();
            File image_file = new File(pos);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pos));
                intent.setType("image/*");
            } else
            //  if Android Nougat and up
            {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pos));
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(
                            ShowPictureItems.this,
                            SHARED_PROVIDER_AUTHORITY,
                            image_file
                    );
                } else {
                    photoURI = Uri.parse("file://" + pos);
                }
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                intent.setType("image/*");
            }
            // With a package set, resolveActivity returns null unless that package has an activity
            // for this action and type.
            intent.setPackage(whatsapppackage);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Choose Your choice"));
            } else {
                Toast.makeText(getApplicationContext(), "Not Installed", Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "Please Try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Lists the saved folder, sorts it by last-modified time, newest first, and keeps names ending
     * in ".jpg" or ".png"; the match is case-sensitive, so ".JPG" is left out. If the folder
     * cannot be listed, listFiles returns null, the sort throws, and the catch returns the empty
     * list.
     */
    List<File> fetchImages() {
        List<File> images = new ArrayList<>();
        try {
            String targetPath = AppController.savedFolder();
            Log.d("test", "onStart: " + targetPath);
            File targetDirectory = new File(targetPath);
            File[] files = targetDirectory.listFiles();
            // Sorting happens before filtering, so the kept files stay newest first.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".png")) {
                    images.add(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }
}
