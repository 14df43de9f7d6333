package com.norsato.wastatussaver.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Drives a screen's banner: it is requested only when showAds is true, and follows the screen's
 * resume, pause and destroy.
 */
public class GoogleAds {
    private final AdView adView;

    public GoogleAds(Context context, AdView adView, boolean showAds) {
        this.adView = adView;
        if (showAds && adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void startAdsCall() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void stopAdsCall() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroyAds() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
