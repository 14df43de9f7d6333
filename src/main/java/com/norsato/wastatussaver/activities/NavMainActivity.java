/*
 * Shows saved-status images and videos in two tabs and manages the ad and purchase flows around
 * them. The drawer picks which status folder to read by writing the static AppController.pathof
 * and toolbarTitle, then restarts the activity. The restart calls finish, then
 * startActivity(getIntent()), with zero-length transitions; refresh, reward grants and reward
 * expiry use it too. Ads depend on two preference flags: a permanent removal, and a reward-based
 * removal that ends at a saved timestamp. onCreate must create pref before initializeAds, because
 * the GoogleAds helper built there is used by every later lifecycle callback.
 */
package com.norsato.wastatussaver.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.adapters.ViewPagerAdapter;
import com.norsato.wastatussaver.fragments.ImageFragment;
import com.norsato.wastatussaver.fragments.VideosFragment;
import com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.retrofit.MoreAppsActivity;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.DialogForInApp;
import com.norsato.wastatussaver.utils.GoogleAds;
import com.norsato.wastatussaver.utils.SettingsSharedPref;

public class NavMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Close button of the remove-ads dialog; the dialog banner's onAdLoaded makes it visible.
     */
    private ImageView closeAd;
    /**
     * Built by this instance's onCreate, so getFragment reads this screen's tabs.
     */
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Main-screen banner, taken out of rlmain when either removal flag is set. The remove-ads
     * dialog hides it while its own banner shows, and restores it when the dialog is dismissed.
     */
    private AdView bannerAdView;
    /**
     * Created only in initializeAds; its third argument is true only when neither removal flag is
     * set. onResume, onPause, onStop and onDestroy all dereference it.
     */
    private GoogleAds googleAds;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Fetched lazily through DialogForInApp.getInstance; onResume uses a null value to detect the
     * first resume.
     */
    private DialogForInApp dgForinApp;
    /**
     * Shared debounce timestamp from elapsedRealtime. The toolbar uses 1500 ms and the drawer and
     * dialog buttons use 1000 ms. Because it is shared, a tap on any one of these controls also
     * blocks the others for that window.
     */
    private long mLastClickTime = 0;
    /**
     * The remove-ads dialog currently on screen, if any; adTimeOut's delayed check dismisses it.
     */
    private Dialog customDG;
    private Button btnGopro, btnWatchVid;
    /**
     * Rewarded video instance; onCreate requests an ad and onRewarded requests the next one.
     */
    RewardedVideoAd mAd;
    private FirebaseAnalytics fbAnalytics;
    /**
     * Analytics parameters, replaced by a fresh Bundle for each logged event.
     */
    private Bundle bundleNormal = null;
    private boolean ad_loaded;

    /**
     * Holds getRemoveAdsDialog, which is checked first everywhere and answered with the
     * already-removed toast. It also holds getRemoveAdsWADialog, whose end time is getSavedDate.
     */
    private SettingsSharedPref pref;

    /**
     * True for 2000 ms after a first back press; a second press in that time exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_main);

        // Obtained before loadRewardedVideoAd, which calls loadAd on it.
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // Must exist before initializeAds and loadRewardedVideoAd, which both read its flags.
        pref=new SettingsSharedPref(this);
        initializeAds();
        loadRewardedVideoAd();
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter is attached before setupWithViewPager so the tabs take their titles from it.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);


        toolbar = findViewById(R.id.main_app_bar);
        // toolbarTitle was set by the drawer handler before the restart; onResume compares this
        // title to decide which drawer item is checked.
        toolbar.setTitle(AppController.toolbarTitle);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Default selection; onResume switches it to the business item when the title matches.
        navigationView.setCheckedItem(R.id.nav_normal);



        // Expiry check for the reward-based removal. Example: a reward at time T stores T +
        // 86,400,000. Opening at T + 86,400,001 clears both values and restarts, so initializeAds
        // runs again with the banner kept.
        if (pref.getRemoveAdsWADialog() && System.currentTimeMillis() >= pref.getSavedDate()) {
            pref.setSavedDate(0);
            pref.setRemoveAdsWADialog(false);
            finish();
            // Zero transitions on both sides make the restart look like a redraw.
            overridePendingTransition(0,0);
            startActivity(getIntent());
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The billing helper gets the result first and super only sees it when the helper reports
        // it unhandled. If DialogForInApp.bp is null, the NullPointerException is caught and
        // logged.
        try {
            // Pass on the activity result to the helper for handling
            if (!DialogForInApp.bp.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }catch(NullPointerException ne){
            Log.e("NUll",ne.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nav_main, menu);
        return true;
    }


    /**
     * Requests a rewarded ad only while the reward-based removal is off, so no new video is
     * fetched during an active 24-hour period.
     */
    private void loadRewardedVideoAd() {

        if (pref!=null && !pref.getRemoveAdsWADialog()) {
            mAd.loadAd(getResources().getString(R.string.rewarded_id),
                    new AdRequest.Builder().build());
            // loadAd completes asynchronously, so this reflects only an ad loaded by an earlier
            // request.
            if (mAd.isLoaded()) {
                Log.e("rewarded ad", "Loaded");
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Toolbar remove-ads entry, debounced at 1500 ms. It shows the dialog only when both
            // flags are off and the saved date has passed; a saved date of 0 always counts as
            // passed. Every other case ends in a toast.
            case R.id.action_remadstwofour:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if(!pref.getRemoveAdsDialog()){
                    if (!pref.getRemoveAdsWADialog()) {
                        if (System.currentTimeMillis() >= pref.getSavedDate()) {
                            pref.setSavedDate(0);
                            // The 5-second timeout is started before the dialog is built, so a
                            // dialog whose banner never loads closes itself.
                            adTimeOut();
                            if (NavMainActivity.this !=null && !NavMainActivity.this.isFinishing()) {
                                showRemoveAdsDialog();
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.ads_already_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.ads_already_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,getResources().getString(R.string.ads_alredy_rem),Toast.LENGTH_SHORT).show();
                }
                // Logged in every branch except the debounced early return.
                bundleNormal = new Bundle();
                bundleNormal.putString("removeads_main_dialog","removeads_main_dialog clicked in NavMain Activity");
                fbAnalytics.logEvent("RemoveAdsMainDialog",bundleNormal);
                return true;
            // Refresh restarts the activity so the tabs are rebuilt; it has no debounce.
            case R.id.action_refresh:
                finish();
                overridePendingTransition(0,0);
                startActivity(getIntent());
                overridePendingTransition(0,0);
                Toast.makeText(NavMainActivity.this, getResources().getString(R.string.st_refershed), Toast.LENGTH_SHORT).show();
                bundleNormal = new Bundle();
                bundleNormal.putString("refresh_main","Refresh clicked in NavMain Activity");
                fbAnalytics.logEvent("RefreshMain",bundleNormal);
                return true;
            case R.id.action_show_saved:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Unlike the drawer's saved entry, this launch uses no SINGLE_TOP flag.
                startActivity(new Intent(NavMainActivity.this, SavedGallery.class));
                bundleNormal = new Bundle();
                bundleNormal.putString("saved_status_nav_item","SavedStatus clicked in NavMain Activity");
                fbAnalytics.logEvent("SavedStatusClick",bundleNormal);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every case that passes its debounce falls through to closeDrawer at the end; a debounced
        // tap returns early and leaves the drawer open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id){
            case R.id.nav_normal:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The folder is built from the external storage root; the restarted activity
                // builds fresh fragments after pathof has changed.
                AppController.pathof= Environment.getExternalStorageDirectory().toString() +
                        "/WhatsApp/Media/.Statuses";
                AppController.toolbarTitle=getResources().getString(R.string.normal_statuses);
                finish();
                overridePendingTransition(0,0);
                startActivity(getIntent());
                overridePendingTransition(0,0);
                bundleNormal = new Bundle();
                bundleNormal.putString("normal_status_nav_item","NormalStatus clicked in NavMain Activity");
                fbAnalytics.logEvent("NormalStatusClick",bundleNormal);
                break;
            case R.id.nav_business:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The business folder is used only when that package is installed. Otherwise the
                // handler falls back to the normal folder and title with a toast.
                if(appInstalledOrNot("com.whatsapp.w4b")){
                    navigationView.setCheckedItem(R.id.nav_business);
                    AppController.pathof= Environment.getExternalStorageDirectory().toString() +
                            "/WhatsApp Business/Media/.Statuses";
                    finish();
                    overridePendingTransition(0,0);
                    startActivity(getIntent());
                    overridePendingTransition(0,0);
                    // Assigned after startActivity, which still takes effect: the new instance's
                    // onCreate runs on the main thread only after this handler returns.
                    AppController.toolbarTitle=getResources().getString(R.string.bus_status);
                }else{
                    Toast.makeText(NavMainActivity.this,getResources().getString(R.string.app_not_instaleld)
                            ,Toast.LENGTH_SHORT).show();
                    AppController.pathof= Environment.getExternalStorageDirectory().toString()
                            +"/WhatsApp/Media/.Statuses";
                    finish();
                    overridePendingTransition(0,0);
                    startActivity(getIntent());
                    overridePendingTransition(0,0);
                    AppController.toolbarTitle=getResources().getString(R.string.normal_statuses);
                    navigationView.setCheckedItem(R.id.nav_normal);
                }
                bundleNormal = new Bundle();
                bundleNormal.putString("business_status_nav_item","BusinessStatus clicked in NavMain Activity");
                fbAnalytics.logEvent("BusinessStatusClick",bundleNormal);
                break;
            case R.id.nav_saved:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent= new Intent(NavMainActivity.this,SavedGallery.class);
                // SINGLE_TOP reuses SavedGallery when it is already on top instead of stacking a
                // second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                bundleNormal = new Bundle();
                bundleNormal.putString("saved_status_nav_item","SavedStatus clicked in NavMain Activity");
                fbAnalytics.logEvent("SavedStatusClick",bundleNormal);
                break;
            case R.id.nav_rate_us:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Opens this app's store listing, built from getPackageName.
                // ActivityNotFoundException, raised when no app handles VIEW for the link, is
                // swallowed.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // no app can open the store link
                }
                break;
            case R.id.nav_more_apps:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // no app can open the store link
                }
                break;

            // Opens the purchase dialog for SKU_ITEM_Ads only when neither removal flag is set.
            // Resetting interstitialShowingCounterINAPP restarts the count that onResume compares
            // with 3.
            case R.id.nav_remove_ads:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if(!pref.getRemoveAdsDialog()){
                    if(NavMainActivity.this !=null && !NavMainActivity.this.isFinishing()) {
                        if (pref.getRemoveAdsWADialog()) {
                            Toast.makeText(this, getResources().getString(R.string.ads_already_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                        } else {
                            dgForinApp = DialogForInApp.getInstance(getApplicationContext());
                            // This local shadows the field; getInstance is called again with the
                            // same activity.
                            FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(NavMainActivity.this);
                            Bundle params = new Bundle();
                            params.putString("inAppPurchaseDialog_", "YES_SURE button of nav is called");
                            fbAnalytics.logEvent("inAppPurchaseDialog_YES_SURE_26", params);
                            dgForinApp.showinAppPurchaseRealdialog(this, DialogForInApp.SKU_ITEM_Ads);
                            AppController.interstitialShowingCounterINAPP = 0;
                        }
                    }
                }else{
                    Toast.makeText(this,getResources().getString(R.string.ads_alredy_rem),Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_privacy_policy:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {
                    // The privacy link comes from a string resource, so changing it needs no code
                    // change.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacylink))));

                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }catch (NullPointerException nullPointerException){
                   nullPointerException.printStackTrace();
                }
                break;
            case R.id.nav_video_editor:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try{
                    // Store pages for other apps; each case catches a missing handler and prints
                    // the trace.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.videoeditor&referrer=utm_source=whatsappfragment")));
                }catch (android.content.ActivityNotFoundException anfe){
                    anfe.printStackTrace();
                }catch (NullPointerException nullPointerException){
                    nullPointerException.printStackTrace();
                }
                break;

            case R.id.nav_video_player:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.bpva.video.player.free")));
                }catch (android.content.ActivityNotFoundException anfe){
                    anfe.printStackTrace();
                }catch (NullPointerException nullPointerException){
                    nullPointerException.printStackTrace();
                }
                break;

            // Last case, so it reaches closeDrawer without a break.
            case R.id.nav_music_player:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.audio.player.free")));
                }catch (android.content.ActivityNotFoundException anfe){
                    anfe.printStackTrace();
                }catch (NullPointerException nullPointerException){
                    nullPointerException.printStackTrace();
                }


        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner stopped in onPause.
        googleAds.startAdsCall();

        // Reselects the drawer item from the toolbar title, because a restart or return can leave
        // the drawer's checked state out of step with the folder in use.
        if(navigationView!=null & toolbar!=null){
            if (toolbar.getTitle().equals(getString(R.string.normal_status))) {
                navigationView.setCheckedItem(R.id.nav_normal);
            }
        }
        if(navigationView!=null & toolbar!=null) {
            if (toolbar.getTitle().equals(getString(R.string.business_status))) {
                navigationView.setCheckedItem(R.id.nav_business);
            }
        }

        // Guards against pref being null before the flag reads below.
        if(pref==null){
            pref=new SettingsSharedPref(this);
        }

        // Same expiry check as onCreate, for an activity that was already created when the 24
        // hours ran out.
        if (pref.getRemoveAdsWADialog() && System.currentTimeMillis() >= pref.getSavedDate()) {
            pref.setSavedDate(0);
            pref.setRemoveAdsWADialog(false);
            finish();
            overridePendingTransition(0,0);
            startActivity(getIntent());
            overridePendingTransition(0,0);
        }

        // Both branches remove the main banner when checkinAppAdsProductID passes and either
        // removal flag is set. The first one also fetches the helper on the first resume.
        if(dgForinApp==null){
            dgForinApp=DialogForInApp.getInstance(getApplicationContext());
            if(dgForinApp.checkinAppAdsProductID()){
                RelativeLayout rl=findViewById(R.id.rlmain);
                if(pref.getRemoveAdsDialog() && bannerAdView!=null){
                    rl.removeView(bannerAdView);
                }else if(pref.getRemoveAdsWADialog()){
                    rl.removeView(bannerAdView);
                }
            }
        }else if(dgForinApp.checkinAppAdsProductID()){
            RelativeLayout rl=findViewById(R.id.rlmain);
            if(pref.getRemoveAdsDialog() &&  bannerAdView!=null){
                rl.removeView(bannerAdView);
            }else if(pref.getRemoveAdsWADialog()){
                rl.removeView(bannerAdView);
            }
        }

        // Fires only when the counter equals exactly 3 and ads are not removed, then resets it to
        // 0 so the custom dialog shows once per three counts.
        if(AppController.interstitialShowingCounterINAPP==3){
            if(!pref.getRemoveAdsDialog() && !pref.getRemoveAdsWADialog()){
                dgForinApp = DialogForInApp.getInstance(getApplicationContext());
                dgForinApp.showInAppCustomDialog(this,false);
                AppController.interstitialShowingCounterINAPP=0;
            }
        }
    }



    /**
     * A GoogleAds helper is built in all three branches, so the lifecycle calls always have an
     * object. The banner view is removed from rlmain when either flag is set.
     */
    private void initializeAds() {
        bannerAdView = findViewById(R.id.banner_adView);
        RelativeLayout rl= findViewById(R.id.rlmain);
        if (pref.getRemoveAdsDialog()) {
            googleAds=new GoogleAds(getApplicationContext(),bannerAdView,false);
            rl.removeView(bannerAdView);
        } else if (pref.getRemoveAdsWADialog()) {
            googleAds=new GoogleAds(getApplicationContext(),bannerAdView,false);
            rl.removeView(bannerAdView);
        } else {
            googleAds=new GoogleAds(getApplicationContext(),bannerAdView,true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called from both onPause and onStop, so the banner is stopped whichever callback runs.
        googleAds.stopAdsCall();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleAds.stopAdsCall();
    }

    @Override
    protected void onDestroy() {
        // Releases the static billing processor shared through DialogForInApp.
        if(DialogForInApp.bp!=null){
            DialogForInApp.bp.release();
        }
        super.onDestroy();
        googleAds.destroyAds();
    }
    /**
     * Tabs are added in order, images then videos.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFrag(new ImageFragment(), getResources().getString(R.string.imges));
        viewPagerAdapter.addFrag(new VideosFragment(), getResources().getString(R.string.vids));
        viewPager.setAdapter(viewPagerAdapter);
    }
    /**
     * Valid only after onCreate has run setupViewPager; before that viewPagerAdapter is null.
     */
    public Fragment getFragment(int pos){
        return  viewPagerAdapter.getItem(pos);
    }

    /**
     * Takes a package name. getPackageInfo throws NameNotFoundException when the package is
     * absent; the GET_ACTIVITIES data it returns is not used.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = NavMainActivity.this.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e){
            app_installed = false;
        }
        return app_installed ;
    }


    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press before any exit logic.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
               if(drawer.isDrawerOpen(GravityCompat.START)){
                   drawer.closeDrawer(GravityCompat.START);
                   return;
        }
        // Online, with ads active and no reward period, every back press opens MoreAppsActivity
        // instead of exiting. Offline, or with either removal flag set, a double press is needed.
        if(checkConnection(this)){
            if(pref!=null && !pref.getRemoveAdsDialog()){
                if(pref.getRemoveAdsWADialog()){
                    // Example: presses at 0 s and 1.5 s exit through finishAffinity. A second
                    // press at 2.5 s finds the flag cleared and acts as a first press again.
                    if (doubleBackToExitPressedOnce) {
                        finishAffinity();
                        return;
                    }
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, getResources().getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }else{
                    startActivity(new Intent(NavMainActivity.this, MoreAppsActivity.class));
                }
            }else{
                if (doubleBackToExitPressedOnce) {
                    finishAffinity();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }else{
            if (doubleBackToExitPressedOnce) {
                finishAffinity();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * True only when there is an active network of Wi-Fi or mobile type. A null active network or
     * any other type gives false.
     */
    public boolean checkConnection(Context mContext) {
        boolean flag=false;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {

            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
                flag=true;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
                flag=true;
            } else {
                flag=false;
            }
        } else {
            flag=false;
        }
        return flag;
    }
    public void showInAppCustomDialog(){
        // Builds a full-screen alert from dialogbg_wa_reward in which both buttons only dismiss
        // it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.full_screen_dialog_two);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //Inflate the dialog with custom view
        View mView = layoutInflater.inflate(R.layout.dialogbg_wa_reward, null);
        alertDialogBuilder.setView(mView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Window features must be requested before the dialog is shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Showing a dialog for a finishing activity would fail because its window is going away,
        // so show is skipped then.
        if(NavMainActivity.this !=null && !NavMainActivity.this.isFinishing()) {
            alertDialog.show();
        }

        View noThanks = mView.findViewById(R.id.nothanks);

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        View watchAd = mView.findViewById(R.id.btnWatchad);

        watchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Runs once, 5000 ms after being called. It relies on ad_loaded, which is cleared here and
     * which only the dialog banner's onAdLoaded sets to true.
     */
    public void adTimeOut() {
        // Cleared so a banner loaded for an earlier dialog does not count for this one.
        ad_loaded = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a banner that loads at 3 s sets ad_loaded, so nothing happens at 5 s.
                // If nothing has loaded by 5 s, a toast shows and the dialog closes if it is still
                // open.
                if (!ad_loaded) {
                    Toast.makeText(NavMainActivity.this, "Ad loading failed", Toast.LENGTH_SHORT).show();
                    if (customDG != null && customDG.isShowing()) {
                        customDG.dismiss();
                    }
                }
            }
        }, 5000);
    }

    /**
     * Builds the remove-ads dialog. Go Pro starts the purchase flow, watch video plays the
     * rewarded ad, and a medium-rectangle banner loads inside the dialog.
     */
    private void showRemoveAdsDialog() {
        customDG = new Dialog(NavMainActivity.this, R.style.MyDialog);
        customDG.setContentView(R.layout.large_banner_candy);
        customDG.setCanceledOnTouchOutside(true);
        closeAd = customDG.findViewById(R.id.closeAd);
        btnGopro =customDG.findViewById(R.id.btnGoPro);
        btnWatchVid =customDG.findViewById(R.id.btnwatchVideo);
        btnGopro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Same checks and purchase flow as the drawer's remove-ads item.
                if(!pref.getRemoveAdsDialog()){
                    if(NavMainActivity.this !=null && !NavMainActivity.this.isFinishing()) {
                        if (pref.getRemoveAdsWADialog()) {
                            Toast.makeText(NavMainActivity.this, getResources().getString(R.string.ads_already_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                        } else {
                            dgForinApp = DialogForInApp.getInstance(getApplicationContext());
                            FirebaseAnalytics fbAnalyticsForFrag = FirebaseAnalytics.getInstance(NavMainActivity.this);
                            Bundle params = new Bundle();
                            params.putString("inAppPurchaseDialog_", "YES_SURE button of nav is called");
                            fbAnalyticsForFrag.logEvent("inAppPurchaseDialog_YES_SURE_26", params);
                            dgForinApp.showinAppPurchaseRealdialog(NavMainActivity.this, DialogForInApp.SKU_ITEM_Ads);
                            AppController.interstitialShowingCounterINAPP = 0;
                        }
                    }
                }else{
                    Toast.makeText(NavMainActivity.this,getResources().getString(R.string.ads_alredy_rem),Toast.LENGTH_SHORT).show();
                }
                // The dialog closes in every non-debounced branch, toasts included.
                customDG.dismiss();

            }
        });

        btnWatchVid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only a preloaded ad is shown; otherwise the user gets a toast and the dialog
                // closes.
                if (mAd != null && mAd.isLoaded()) {
                    mAd.show();
                    mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {

                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {

                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // Requests the next ad right away, but loadRewardedVideoAd skips it
                            // once the flag below is set.
                            loadRewardedVideoAd();
                            if (!pref.getRemoveAdsWADialog()) {
                                // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the removal ends one day
                                // from now; onCreate and onResume compare currentTimeMillis
                                // against this value.
                                long savedDate=System.currentTimeMillis() + (24 * 60 * 60 * 1000);
                                pref.setSavedDate(0);
                                pref.setSavedDate(savedDate);
                                pref.setRemoveAdsWADialog(true);
                                AppController.interstitialShowingCounter = 0;
                                Toast.makeText(NavMainActivity.this, getResources().getString(R.string.ads_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                                // Restarting lets initializeAds see the new flag and remove the
                                // main banner.
                                finish();
                                overridePendingTransition(0,0);
                                startActivity(getIntent());
                                overridePendingTransition(0,0);
                            } else {
                                Toast.makeText(NavMainActivity.this, getResources().getString(R.string.ads_already_rem_wa_twofour), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {

                        }

                        @Override
                        public void onRewardedVideoCompleted() {

                        }
                    });

                }else{
                    Toast.makeText(getApplicationContext(),"Ad not Loaded, Try again later!",Toast.LENGTH_SHORT).show();
                }
                customDG.dismiss();
            }
        });

        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDG != null && customDG.isShowing()) {
                    customDG.dismiss();
                }
            }
        });
        // Restores the main banner however the dialog closes: a button, the close icon, a touch
        // outside or the timeout.
        customDG.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });

        // The banner is requested before show. If it loads before the dialog is showing, the main
        // banner is left visible.
        show_large_banner(customDG);
        if (NavMainActivity.this !=null && !NavMainActivity.this.isFinishing()) {
            customDG.show();
        }

    }
    /**
     * Loads a medium-rectangle banner and puts it into the dialog only after it has loaded, so the
     * placeholder image stays until then.
     */
    private void show_large_banner(final Dialog customDG) {
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { super.onAdLoaded();
                // Tells adTimeOut's pending check that this dialog has an ad.
                ad_loaded = true;
                FrameLayout adPlaceHolder =customDG.findViewById(R.id.fl_adplaceholder);
                View view =adPlaceHolder.findViewById(R.id.imgNoAdBanner);
                // The no-ad placeholder image is hidden and the loaded view is added in its place.
                view.setVisibility(View.GONE);adPlaceHolder.addView(adView);
                adPlaceHolder.setVisibility(View.VISIBLE);
                if (closeAd!=null){
                    closeAd.setVisibility(View.VISIBLE);
                }
                // The main banner becomes INVISIBLE rather than GONE, so the layout does not shift
                // while the dialog is open; a dismissed dialog has shown it again already.
                if(customDG.isShowing() && bannerAdView.getVisibility()==View.VISIBLE){
                    bannerAdView.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure only logs here; adTimeOut closes the dialog after 5 s.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting"
                        + " to load the next banner ad in the items list.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
}
