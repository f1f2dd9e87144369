// Stand-in for the Greystripe (Conversant) SDK's GSFullscreenAd (com.greystripe.sdk). fetch answers
// on the main thread: fetched for an app id, a failure for an empty one. display opens the
// placeholder ad screen; "Close" gives onAdDismissal (so does a screen that cannot open).
package com.greystripe.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import standin.AdScreen;

public class GSFullscreenAd implements GSAd {

    private final Context context;
    private final String appId;
    private final ArrayList<GSAdListener> listeners = new ArrayList<GSAdListener>();
    private boolean ready;
    private int fetches;

    public GSFullscreenAd(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public String getId() {
        return appId + "-" + fetches;
    }

    public void addListener(GSAdListener listener) {
        listeners.add(listener);
    }

    public void fetch() {
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                boolean good = appId != null && appId.length() > 0;
                if (good) {
                    ready = true;
                    fetches++;
                }
                for (GSAdListener l : listeners) {
                    if (good) {
                        l.onFetchedAd(GSFullscreenAd.this);
                    } else {
                        l.onFailedToFetchAd(GSFullscreenAd.this, GSAdErrorCode.NO_AD);
                    }
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void display() {
        if (!ready) {
            return;
        }
        ready = false;
        AdScreen.post(new Runnable() {
            public void run() {
                Runnable dismissed = new Runnable() {
                    public void run() {
                        for (GSAdListener l : listeners) {
                            l.onAdDismissal(GSFullscreenAd.this);
                        }
                    }
                };
                if (!AdScreen.show((Activity) context, "Conversant ad", dismissed)) {
                    dismissed.run();
                }
            }
        });
    }
}
