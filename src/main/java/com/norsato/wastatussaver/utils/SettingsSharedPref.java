/*
 * Keeps two flags and a timestamp in the private "settings" preferences file, each with a getter
 * and a setter. Setters use apply, so writes reach disk in the background while later reads see
 * them at once. Unset keys read as false or 0.
 */
package com.norsato.wastatussaver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remove-ads state: the purchase, the 24-hour reward and the reward's expiry in ms.
 */
public class SettingsSharedPref {
    private static final String REMOVE_ADS = "remove_ads";
    private static final String REMOVE_ADS_WA = "remove_ads_wa";
    private static final String SAVED_DATE = "saved_date";
    private final SharedPreferences prefs;

    public SettingsSharedPref(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getRemoveAdsDialog() {
        return prefs.getBoolean(REMOVE_ADS, false);
    }

    public void setRemoveAdsDialog(boolean removed) {
        prefs.edit().putBoolean(REMOVE_ADS, removed).apply();
    }

    public boolean getRemoveAdsWADialog() {
        return prefs.getBoolean(REMOVE_ADS_WA, false);
    }

    public void setRemoveAdsWADialog(boolean removed) {
        prefs.edit().putBoolean(REMOVE_ADS_WA, removed).apply();
    }

    /**
     * Reads 0 until a value has been stored.
     */
    public long getSavedDate() {
        return prefs.getLong(SAVED_DATE, 0);
    }

    public void setSavedDate(long date) {
        prefs.edit().putLong(SAVED_DATE, date).apply();
    }
}
