/*
 * Stand-in for the ad network's SDK (com.facebook.ads), which no registry here serves. It serves no ad.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
