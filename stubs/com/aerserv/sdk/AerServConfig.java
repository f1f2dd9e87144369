// Stand-in for the AerServ SDK's AerServConfig (com.aerserv.sdk): the settings of one interstitial
// placement.
package com.aerserv.sdk;

import android.app.Activity;

public class AerServConfig {

    final Activity activity;
    final String placement;
    boolean preload;
    AerServEventListener listener;

    public AerServConfig(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    /**
     * Ignores the flag and returns the config unchanged, while the AerServ SDK records it on the
     * config; enableBackButton and setBackButtonTimeout do the same here.
     */
    public AerServConfig setPrecache(boolean precache) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig enableBackButton(boolean enable) {
        return this;
    }

    public AerServConfig setBackButtonTimeout(int millis) {
        return this;
    }
}
