// Stand-in for the Millennial Media SDK's InterstitialAd (com.millennialmedia). createInstance needs
// a placement id. load answers on the main thread: loaded when the SDK was initialized with a site
// id, a failure otherwise. show opens the placeholder ad screen; "Close" gives onClosed (a screen
// that cannot open, onShowFailed).
package com.millennialmedia;

import android.app.Activity;
import android.content.Context;

import standin.AdScreen;

public class InterstitialAd {

    public interface InterstitialListener {

        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onShown(InterstitialAd ad);

        void onShowFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onClosed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);

        void onExpired(InterstitialAd ad);
    }

    public static class InterstitialErrorStatus {

        private final String description;

        InterstitialErrorStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Targeting for one load; the app passes none.
     */
    public static class InterstitialAdMetadata {
    }

    private InterstitialListener listener;
    private boolean ready;

    private InterstitialAd() {
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        if (placementId == null || placementId.length() == 0) {
            throw new MMException("no placement id");
        }
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the metadata, while the SDK applies its targeting to the ad request.
     */
    public void load(Context context, InterstitialAdMetadata metadata) {
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                if (!MMSDK.initialized || MMSDK.appInfo == null || MMSDK.appInfo.siteId == null || MMSDK.appInfo.siteId.length() == 0) {
                    listener.onLoadFailed(InterstitialAd.this, new InterstitialErrorStatus("no site id"));
                } else {
                    ready = true;
                    listener.onLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always false in this stub, so a loaded ad never expires here; the SDK's interstitial reports
     * true once a loaded ad has expired.
     */
    public boolean hasExpired() {
        return false;
    }

    public void show(final Context context) throws MMException {
        if (!ready) {
            throw new MMException("no ad loaded");
        }
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                if (AdScreen.show((Activity) context, "Millennial Media ad", new Runnable() {
                    public void run() {
                        listener.onClosed(InterstitialAd.this);
                    }
                })) {
                    listener.onShown(InterstitialAd.this);
                } else {
                    listener.onShowFailed(InterstitialAd.this, new InterstitialErrorStatus("cannot show"));
                }
            }
        });
    }
}
