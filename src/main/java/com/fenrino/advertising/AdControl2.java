package com.fenrino.advertising;

import android.app.Activity;

/**
 * The app-facing ad facade. For now it only holds the named parameters: no ad network is set up,
 * so no interstitial is ever shown.
 */
public class AdControl2 {

    private final AdParams2 adParams;
    private long lastAdTime = 0;
    private String lastAdNets = "";

    public AdControl2(Activity activity, String paramsName) {
        adParams = new AdParams2(activity, paramsName);
    }

    public AdParams2 getAdParams() {
        return adParams;
    }

    /**
     * Shows an interstitial if one is ready. Returns whether an ad is now showing; none is yet.
     */
    public boolean displayAd() {
        return false;
    }

    /**
     * SystemClock.uptimeMillis() of the last ad shown, 0 when none was.
     */
    public long getLastAdTime() {
        return lastAdTime;
    }

    /**
     * Names of the networks of the last ads shown, "" when none was.
     */
    public String getLastAdNets() {
        return lastAdNets;
    }
}
