// Stand-in for the Vungle publisher SDK (com.vungle.publisher.VunglePub): one instance per process.
// init with an app id fetches an ad on the main thread, which then is playable
// (onAdPlayableChanged); without an app id init fails. playAd opens the placeholder ad screen;
// "Close" ends the ad as a successful view (onAdEnd). A screen that cannot open makes the ad
// unavailable (onAdUnavailable).
package com.vungle.publisher;

import android.app.Activity;
import android.content.Context;

import standin.AdScreen;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private Context context;
    private EventListener[] listeners = new EventListener[0];
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId) {
        this.context = context;
        playable = false;
        if (appId == null || appId.length() == 0) {
            return false;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                playable = true;
                for (EventListener l : listeners) {
                    l.onAdPlayableChanged(true);
                }
            }
        });
        return true;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(final AdConfig config) {
        if (!playable) {
            return;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                String title = config.incentivized ? "Vungle rewarded video" : "Vungle video";
                if (AdScreen.show((Activity) context, title, new Runnable() {
                    public void run() {
                        for (EventListener l : listeners) {
                            l.onVideoView(true, 15000, 15000);
                            l.onAdEnd(true, false);
                        }
                    }
                })) {
                    for (EventListener l : listeners) {
                        l.onAdStart();
                    }
                } else {
                    for (EventListener l : listeners) {
                        l.onAdUnavailable("cannot show");
                    }
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
