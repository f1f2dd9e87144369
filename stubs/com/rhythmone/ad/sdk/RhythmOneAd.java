// Stand-in for the RhythmOne SDK 6.3's RhythmOneAd (com.rhythmone.ad.sdk). initAd loads an ad and
// answers on the main thread: AdLoaded for an appId, AdError (errorCode "401") for an empty one.
// startAd opens the placeholder ad screen; "Close" gives AdStopped (a screen that cannot open,
// AdError).
package com.rhythmone.ad.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import standin.AdScreen;

public class RhythmOneAd {

    private final Context context;
    private final HashMap<RhythmEvent, RhythmEventListener> listeners = new HashMap<RhythmEvent, RhythmEventListener>();

    public static String getSDKVersion() {
        return "6.3";
    }

    public RhythmOneAd(Context context) {
        this.context = context;
    }

    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        listeners.put(event, listener);
    }

    private void send(RhythmEvent event, HashMap<String, String> info) {
        RhythmEventListener l = listeners.get(event);
        if (l != null) {
            l.onEvent(event, info);
        }
    }

    private void sendError() {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("errorCode", "401");
        send(RhythmEvent.AdError, info);
    }

    public void initAd(final HashMap<String, String> params) {
        AdScreen.post(new Runnable() {
            public void run() {
                String appId = params.get("appId");
                if (appId == null || appId.length() == 0) {
                    sendError();
                } else {
                    send(RhythmEvent.AdLoaded, new HashMap<String, String>());
                }
            }
        });
    }

    public void startAd() {
        AdScreen.post(new Runnable() {
            public void run() {
                if (!AdScreen.show((Activity) context, "RhythmOne ad", new Runnable() {
                    public void run() {
                        send(RhythmEvent.AdStopped, new HashMap<String, String>());
                    }
                })) {
                    sendError();
                }
            }
        });
    }
}
