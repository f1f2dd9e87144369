// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads): a
// full-screen AdMob ad. loadAd answers on the main thread: loaded with an ad unit id, an invalid
// request without. show() opens the placeholder ad screen (standin.AdScreen); "Close" dismisses it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.AdScreen;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdScreen.show(context instanceof Activity ? (Activity) context : null, "AdMob test ad", new Runnable() {
            public void run() {
            }
        });
    }
}
