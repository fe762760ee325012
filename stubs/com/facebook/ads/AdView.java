/*
 * Stand-in for the ad network's SDK (com.facebook.ads), which no registry here serves. It serves no ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner of the asked height. loadAd reports "no fill" to the listener.
 */
public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError(1001, "No fill"));
        }
    }

    public void destroy() {
        adListener = null;
    }
}
