// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd (com.amazon.device.ads). loadAd answers on
// the main thread: loaded when an app key is set, a failure when it is empty. showAd opens the
// placeholder ad screen; "Close" gives onAdDismissed.
package com.amazon.device.ads;

import android.app.Activity;

import standin.AdScreen;

public class InterstitialAd implements Ad {

    private final Activity activity;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * False while a load is already running.
     */
    public boolean loadAd() {
        if (loading) {
            return false;
        }
        loading = true;
        loaded = false;
        AdScreen.post(new Runnable() {
            public void run() {
                loading = false;
                if (AdRegistration.appKey == null || AdRegistration.appKey.length() == 0) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No app key"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    /**
     * False when no ad is loaded or no screen can open.
     */
    public boolean showAd() {
        if (!loaded || !AdScreen.show(activity, "Amazon ad", new Runnable() {
            public void run() {
                listener.onAdDismissed(InterstitialAd.this);
            }
        })) {
            return false;
        }
        loaded = false;
        return true;
    }
}
