/*
 * Each call creates a Facebook Audience Network interstitial for the placement, loads it and shows
 * it from the load callback. The ad object is released after a load error or once the user
 * dismisses it. Click and display events are ignored.
 */
package com.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/** Loads a Facebook Audience Network interstitial and shows it as soon as it is loaded. */
public class FBInterstitialAd {

    private static final String PLACEMENT_ID = "000000000000000_0000000000000000";

    public static void loadInterstitialAd(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, PLACEMENT_ID);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("YH: ", "FBInterstitialAd error: " + adError.getErrorMessage());
                // A failed load never reaches show, so the ad is released here.
                interstitialAd.destroy();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Released once closed, because the object is never reused. Each call builds a new
                // one.
                interstitialAd.destroy();
            }
        });
        interstitialAd.loadAd();
    }
}
