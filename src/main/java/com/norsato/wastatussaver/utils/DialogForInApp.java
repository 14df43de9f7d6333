/*
 * Wraps one shared BillingProcessor for the remove-ads purchase and records ownership in
 * SettingsSharedPref. getInstance builds the singleton from the application context and rebinds
 * the static processor when it is missing or not initialized, so bp is only ready after a
 * getInstance call. Billing reports back to this instance: initialization and restored history
 * re-check ownership, a completed purchase of SKU_ITEM_Ads sets the flag, and errors are only
 * logged.
 */
package com.norsato.wastatussaver.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.norsato.wastatussaver.R;

/**
 * The remove-ads purchase through Play billing. A purchase of SKU_ITEM_Ads, or billing reporting
 * it owned, is recorded in SettingsSharedPref.
 */
public class DialogForInApp implements BillingProcessor.IBillingHandler {
    public static final String SKU_ITEM_Ads = "remove_ads";
    /**
     * Public and static; getInstance replaces it whenever it is null or not initialized.
     */
    public static BillingProcessor bp;
    private static DialogForInApp instance;
    private final Context context;
    private final SettingsSharedPref pref;

    private DialogForInApp(Context context) {
        this.context = context;
        pref = new SettingsSharedPref(context);
    }

    public static synchronized DialogForInApp getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, since the singleton lives past any one activity.
            instance = new DialogForInApp(context.getApplicationContext());
        }
        // NavMainActivity releases the processor when it is destroyed: bind a new one then.
        if (bp == null || !bp.isInitialized()) {
            bp = new BillingProcessor(instance.context, null, instance);
        }
        return instance;
    }

    public void showinAppPurchaseRealdialog(Activity activity, String sku) {
        bp.purchase(activity, sku);
    }

    /**
     * Only ever writes true: a not-owned answer leaves an earlier stored flag as it was.
     */
    public boolean checkinAppAdsProductID() {
        boolean owned = bp.isPurchased(SKU_ITEM_Ads);
        if (owned) {
            pref.setRemoveAdsDialog(true);
        }
        return owned;
    }

    /**
     * The remove-ads offer: Yes starts the purchase, No closes it.
     */
    public void showInAppCustomDialog(final Activity activity, boolean cancelable) {
        // cancelable decides whether back or an outside tap can dismiss the offer without
        // choosing.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_ads)
                .setMessage(R.string.remove_ads_offer)
                .setPositiveButton(R.string.yes_yes, (dialog, which) -> showinAppPurchaseRealdialog(activity, SKU_ITEM_Ads))
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .setCancelable(cancelable)
                .show();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Other product ids leave the flag untouched.
        if (SKU_ITEM_Ads.equals(productId)) {
            pref.setRemoveAdsDialog(true);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        checkinAppAdsProductID();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("DialogForInApp", "billing error " + errorCode, error);
    }

    @Override
    public void onBillingInitialized() {
        checkinAppAdsProductID();
    }
}
