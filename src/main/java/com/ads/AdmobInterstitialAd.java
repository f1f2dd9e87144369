/*
 * Each call creates a new AdMob interstitial, requests an ad and shows it from the load callback,
 * so it appears as soon as it arrives. A failed load is only logged with its error code.
 */
package com.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Loads an AdMob interstitial and shows it as soon as it is loaded. */
public class AdmobInterstitialAd {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public static void loadInterstitialAd(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("YH: ", "AdmobInterstitialAd failed: " + errorCode);
            }
        });
        // The load starts after the listener is attached, so the callbacks above handle this
        // request.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
