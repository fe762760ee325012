/*
 * Stand-in for the ad network's SDK (com.facebook.ads), which no registry here serves. It serves no ad.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: loadAd reports "no fill" and isAdLoaded stays false. Only a
 * test's own call to serveForTest makes one load; shown, it closes at once.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = false;
        if (adListener != null) {
            adListener.onError(this, new AdError(1001, "No fill"));
        }
    }

    /**
     * For tests only: stands in for an ad that the network served.
     */
    public void serveForTest() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
