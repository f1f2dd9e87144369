// Stand-in for Facebook Audience Network 4.x's InterstitialAd (com.facebook.ads): a full-screen ad.
// loadAd answers on the main thread: loaded when there is a placement id, a no-fill error when
// there is none. show() opens the placeholder ad screen (standin.AdScreen); "Close" dismisses it.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.AdScreen;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (placementId == null || placementId.length() == 0) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /** Returns false when no ad is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        boolean shown = AdScreen.show(context instanceof Activity ? (Activity) context : null, "Audience Network test ad", new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        if (shown && listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return shown;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
