/*
 * Checks how ads go away or reappear: the paid product, a 24-hour reward, and interstitials that
 * lead to the purchase offer. Store is put into the static DialogForInApp.bp so purchases are
 * recorded in a list and ownership is a plain flag, while LoadedInterstitial and an anonymous
 * RewardedVideoAd are written into activity fields so tests can show ads and fire their listeners
 * by hand. Each test then checks the shared pref flags, the static
 * AppController.interstitialShowingCounterINAPP counter, toasts, and whether banner views exist on
 * the main, saved-gallery and viewer screens.
 */
package com.norsato.wastatussaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;
import com.norsato.wastatussaver.AppTest;
import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.utils.AppController;
import com.norsato.wastatussaver.utils.DialogForInApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoveAdsTest extends AppTest {

    /** The store's side of billing, which this machine lacks: it records what is bought. */
    static class Store extends BillingProcessor {
        /**
         * Product ids passed to purchase, in call order, duplicates kept.
         */
        final List<String> purchases = new ArrayList<>();
        /**
         * Returned by isPurchased for every product id.
         */
        boolean owned;

        Store() {
            // Built on the test application's context.
            super(RuntimeEnvironment.getApplication(), null, null);
        }

        @Override
        public boolean isInitialized() {
            // Reports ready so callers that check it go on to buy or query.
            return true;
        }

        @Override
        public boolean isPurchased(String productId) {
            return owned;
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            // Records the id; returns true, as ArrayList.add always does.
            return purchases.add(productId);
        }
    }

    /** An interstitial that has loaded. */
    static class LoadedInterstitial extends InterstitialAd {
        /**
         * The listener the screen registers, kept so a test can call onAdClosed itself.
         */
        AdListener listener;
        /**
         * Number of show calls.
         */
        int shown;

        LoadedInterstitial() {
            super(null);
        }

        @Override
        public void setAdListener(AdListener adListener) {
            listener = adListener;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shown++;
        }
    }

    private NavMainActivity start() {
        NavMainActivity activity = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        idle(2000);
        return activity;
    }

    private static Store store() {
        Store store = new Store();
        // The field is static, so this Store serves every later DialogForInApp use in the test.
        DialogForInApp.bp = store;
        return store;
    }

    private static void drawer(NavMainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    @Test
    public void purchaseStartsAndARecordedOneRemovesAds() throws Exception {
        Store store = store();
        // Set to 2 before start; the purchase flow is expected to reset it to 0.
        AppController.interstitialShowingCounterINAPP = 2;
        NavMainActivity main = start();
        drawer(main, R.id.nav_remove_ads);
        idle(1600);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remadstwofour));
        idle(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGoPro).performClick();
        // Two ids are recorded: one from the drawer's remove-ads item and one from btnGoPro in the
        // dialog the menu item opened.
        assertEquals(List.of(DialogForInApp.SKU_ITEM_Ads, DialogForInApp.SKU_ITEM_Ads), store.purchases);
        assertEquals(0, AppController.interstitialShowingCounterINAPP);
        // Starting a purchase sets no flag and keeps the banner.
        assertFalse(pref.getRemoveAdsDialog());
        assertNotNull(main.findViewById(R.id.banner_adView));

        // Delivers the billing callback by hand; only this sets the remove-ads flag.
        DialogForInApp.getInstance(main).onProductPurchased(DialogForInApp.SKU_ITEM_Ads, null);
        assertTrue(pref.getRemoveAdsDialog());
        status("a.jpg", 30);
        status("b.jpg", 20);
        status("c.jpg", 10);
        saved("a.jpg", 10);
        saved("b.jpg", 10);
        saved("c.jpg", 10);
        NavMainActivity paid = start();
        assertNull(paid.findViewById(R.id.banner_adView));
        RecyclerView grid = paid.getFragment(0).getView().findViewById(R.id.picturesRecView);
        // Three images and no tile once ads are removed.
        assertEquals(3, grid.getAdapter().getItemCount());
        drawer(paid, R.id.nav_remove_ads);
        assertEquals("Ads are already removed", ShadowToast.getTextOfLatestToast());

        SavedGallery gallery = Robolectric.buildActivity(SavedGallery.class).setup().get();
        assertNull(gallery.findViewById(R.id.banner_adView_sav));
        RecyclerView savedGrid = gallery.getFragment(0).getView().findViewById(R.id.savedPicturesRecView);
        assertEquals(3, savedGrid.getAdapter().getItemCount());
        // One intent serves both viewers: pos is the picture viewer's extra and dataKey the video
        // viewer's, as in the interstitial test below; x.mp4 is never created.
        Intent show = new Intent().putExtra("pos", saved("d.jpg", 1).getPath()).putExtra("dataKey", "x.mp4");
        assertNull(Robolectric.buildActivity(ShowPictureItems.class, show).setup().get().findViewById(R.id.banner_adView));
        assertNull(Robolectric.buildActivity(showVideoItems.class, show).setup().get().findViewById(R.id.banner_adView));
    }

    @Test
    public void billingReportingTheProductOwnedRecordsIt() {
        Store store = store();
        DialogForInApp billing = DialogForInApp.getInstance(RuntimeEnvironment.getApplication());
        // checkinAppAdsProductID asks the store: with owned false it returns false and sets
        // nothing, and once owned it records the flag in pref.
        assertFalse(billing.checkinAppAdsProductID());
        assertFalse(pref.getRemoveAdsDialog());
        store.owned = true;
        assertTrue(billing.checkinAppAdsProductID());
        assertTrue(pref.getRemoveAdsDialog());
    }

    @Test
    public void rewardDialogTimesOutWithoutAnAd() {
        NavMainActivity main = start();
        // No ad is set on the activity, so the reward dialog has nothing to play.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remadstwofour));
        Dialog candy = ShadowDialog.getLatestDialog();
        assertTrue(candy.isShowing());
        assertEquals(View.VISIBLE, candy.findViewById(R.id.imgNoAdBanner).getVisibility());
        assertNotNull(candy.findViewById(R.id.closeAd));
        idle(1100);
        // Watching with no loaded ad gives the not-loaded toast.
        candy.findViewById(R.id.btnwatchVideo).performClick();
        assertEquals("Ad not Loaded, Try again later!", ShadowToast.getTextOfLatestToast());

        idle(2000);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remadstwofour));
        Dialog again = ShadowDialog.getLatestDialog();
        // Within 5100 ms the dialog closes itself with a failure toast.
        idle(5100);
        assertFalse(again.isShowing());
        assertEquals("Ad loading failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardRemovesAdsFor24Hours() throws Exception {
        status("a.jpg", 30);
        status("b.jpg", 20);
        status("c.jpg", 10);
        NavMainActivity main = start();
        RewardedVideoAdListener[] listener = new RewardedVideoAdListener[1];
        // Reports loaded and captures the listener, so the test can call onRewarded itself.
        main.mAd = new RewardedVideoAd() {
            public void loadAd(String adUnitId, AdRequest adRequest) {
            }

            public boolean isLoaded() {
                return true;
            }

            public void show() {
            }

            public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                listener[0] = l;
            }
        };
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remadstwofour));
        idle(1100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnwatchVideo).performClick();
        // Taken before the reward, so the expiry must be at least 24 * 60 * 60 * 1000 = 86,400,000
        // ms past it.
        long before = System.currentTimeMillis();
        listener[0].onRewarded(new RewardItem() {
        });
        assertTrue(pref.getRemoveAdsWADialog());
        assertTrue(pref.getSavedDate() >= before + 24 * 60 * 60 * 1000L);
        assertEquals("Ads removed for 24 hours", ShadowToast.getTextOfLatestToast());
        // A reward restarts the screen; the new activity has no banner and no tiles.
        assertTrue(main.isFinishing());

        NavMainActivity rewarded = Robolectric.buildActivity(NavMainActivity.class, nextStarted(main)).setup().get();
        idle(2000);
        assertNull(rewarded.findViewById(R.id.banner_adView));
        RecyclerView grid = rewarded.getFragment(0).getView().findViewById(R.id.picturesRecView);
        assertEquals(3, grid.getAdapter().getItemCount());
        rewarded.onOptionsItemSelected(new RoboMenuItem(R.id.action_remadstwofour));
        assertEquals("Ads are already removed for 24 hours", ShadowToast.getTextOfLatestToast());

        // A saved date 1 ms in the past makes the reward expired; create alone clears both prefs
        // and finishes the activity.
        pref.setSavedDate(System.currentTimeMillis() - 1);
        NavMainActivity expired = Robolectric.buildActivity(NavMainActivity.class).create().get();
        assertFalse(pref.getRemoveAdsWADialog());
        assertEquals(0, pref.getSavedDate());
        assertTrue(expired.isFinishing());
        // A later start shows the banner again.
        assertNotNull(start().findViewById(R.id.banner_adView));
    }

    private static LoadedInterstitial loadedInterstitial(Activity screen) throws Exception {
        // Overwrites the screen's private mInterstitialAd after setup, so later ad calls reach
        // this LoadedInterstitial.
        Field field = screen.getClass().getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        LoadedInterstitial ad = new LoadedInterstitial();
        field.set(screen, ad);
        return ad;
    }

    @Test
    public void interstitialsShowEveryOtherTimeAndLeadToTheOffer() throws Exception {
        Store store = store();
        Intent show = new Intent().putExtra("pos", saved("a.jpg", 1).getPath());
        ShowPictureItems first = Robolectric.buildActivity(ShowPictureItems.class, show).setup().get();
        LoadedInterstitial ad = loadedInterstitial(first);
        // The first back shows the ad and waits; the activity finishes only when the close
        // callback runs, which also raises the counter to 1.
        first.onBackPressed();
        assertEquals(1, ad.shown);
        assertFalse(first.isFinishing());
        ad.listener.onAdClosed();
        assertTrue(first.isFinishing());
        assertEquals(1, AppController.interstitialShowingCounterINAPP);

        ShowPictureItems second = Robolectric.buildActivity(ShowPictureItems.class, show).setup().get();
        LoadedInterstitial notShown = loadedInterstitial(second);
        // With the counter at 1 the second back skips the ad and finishes at once, so ads show
        // every other time.
        second.onBackPressed();
        assertEquals(0, notShown.shown);
        assertTrue(second.isFinishing());

        // back from sharing a saved video
        showVideoItems video = Robolectric.buildActivity(showVideoItems.class,
                new Intent().putExtra("dataKey", saved("v.mp4", 1).getPath())).setup().get();
        LoadedInterstitial afterShare = loadedInterstitial(video);
        // Share, then pause and resume, acts out returning from sharing; the resume shows the ad.
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        video.onPause();
        video.onResume();
        assertEquals(1, afterShare.shown);
        afterShare.listener.onAdClosed();
        assertEquals(2, AppController.interstitialShowingCounterINAPP);
        // Set to 3 so the next main start opens the purchase offer and resets the counter to 0.
        AppController.interstitialShowingCounterINAPP = 3;

        start();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(0, AppController.interstitialShowingCounterINAPP);
        // Accepting the offer calls purchase once with the ad-removal product.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of(DialogForInApp.SKU_ITEM_Ads), store.purchases);
    }
}
