// Stand-in for the TapSense SDK's TapSenseInterstitial (com.tapsense.android.publisher). requestAd
// answers on the main thread: loaded for an ad unit id, no fill for an empty one. showAd opens the
// placeholder ad screen; "Close" gives onInterstitialDismissed (so does a screen that cannot open).
package com.tapsense.android.publisher;

import android.app.Activity;

import standin.AdScreen;

public class TapSenseInterstitial {

    private final Activity activity;
    private final String adUnitId;
    private TapSenseInterstitialListener listener;
    private boolean ready;

    public TapSenseInterstitial(Activity activity, String adUnitId, boolean autoLoad) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setListener(TapSenseInterstitialListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    listener.onInterstitialFailedToLoad(TapSenseInterstitial.this, TSErrorCode.NO_FILL);
                } else {
                    ready = true;
                    listener.onInterstitialLoaded(TapSenseInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                Runnable dismissed = new Runnable() {
                    public void run() {
                        listener.onInterstitialDismissed(TapSenseInterstitial.this);
                    }
                };
                if (AdScreen.show(activity, "TapSense ad", dismissed)) {
                    listener.onInterstitialShown(TapSenseInterstitial.this);
                } else {
                    dismissed.run();
                }
            }
        });
    }
}
