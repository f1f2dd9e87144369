// Stand-in for the AerServ SDK's AerServInterstitial (com.aerserv.sdk). With preload set, creating
// it loads an ad; the answer comes on the main thread: PRELOAD_READY for a placement, AD_FAILED for
// an empty one. show opens the placeholder ad screen; "Close" gives AD_DISMISSED (a screen that
// cannot open, AD_FAILED).
package com.aerserv.sdk;

import java.util.ArrayList;

import standin.AdScreen;

public class AerServInterstitial {

    private final AerServConfig config;

    public AerServInterstitial(final AerServConfig config) {
        this.config = config;
        if (config.preload) {
            AdScreen.post(new Runnable() {
                public void run() {
                    boolean good = config.placement != null && config.placement.length() > 0;
                    send(good ? AerServEvent.PRELOAD_READY : AerServEvent.AD_FAILED);
                }
            });
        }
    }

    private void send(AerServEvent event) {
        config.listener.onAerServEvent(event, new ArrayList<Object>());
    }

    public void show() {
        AdScreen.post(new Runnable() {
            public void run() {
                if (!AdScreen.show(config.activity, "AerServ ad", new Runnable() {
                    public void run() {
                        send(AerServEvent.AD_DISMISSED);
                    }
                })) {
                    send(AerServEvent.AD_FAILED);
                }
            }
        });
    }
}
