/*
 * Picks one of two interstitial loaders with even odds on each call: nextInt(10) gives 0 to 9, so
 * 0 to 4 loads FBInterstitialAd and 5 to 9 loads AdmobInterstitialAd.
 */
package com.ads;

import android.content.Context;
import android.util.Log;

import java.util.Random;

public class AdManager {
    public static void loadAd(Context activity) {
        Random r = new Random();
        if (r.nextInt(10) < 5) {
            Log.e("YH: ", "FBInterstitialAd");
            FBInterstitialAd.loadInterstitialAd(activity);
        } else {
            Log.e("YH: ", "AdmobInterstitialAd");
            AdmobInterstitialAd.loadInterstitialAd(activity);
        }

    }
}
