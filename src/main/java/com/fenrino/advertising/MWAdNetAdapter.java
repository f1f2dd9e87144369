package com.fenrino.advertising;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the network adapters. The controller creates one per source, fills in the source's
 * settings, calls adapterInit and, if the source stays usable, startNet. Tiers then call preRequest
 * and preDisplay; the adapter reports back through requestSuccess/requestError and, once its ad
 * has closed, adDismissed (and adRewarded after it).
 */
public abstract class MWAdNetAdapter {

    /**
     * One Amazon source per controller.
     */
    protected static boolean amazonConfigured;

    protected MWAdNetController controller;
    protected Activity activity;
    /**
     * Set by the subclass in adapterInit, e.g. "MoPub".
     */
    protected String netName;
    /**
     * The source's "name", "netid", "zoneid", "keywords" and "adtype" (0 video, 1 display, else
     * both; 2 when missing).
     */
    protected String sourceName;
    protected String netID;
    protected String zoneID;
    protected String keywords;
    protected int adType;
    protected boolean unusable;
    protected boolean rewarded;
    /**
     * True after a good startNet, false again after disableAdapter.
     */
    protected boolean enabled;
    protected String requestErrorMsg;
    protected String adID;
    /**
     * System.currentTimeMillis() when the running request started.
     */
    protected long requestStartTime;

    private final ArrayList<MWAdNetTier> tiers = new ArrayList<MWAdNetTier>();
    /**
     * The tier whose request is running, null when none is.
     */
    private MWAdNetTier requestingTier;

    /**
     * The deadman timer: a request that has not answered after controller.deadmanTime fails.
     */
    private final Runnable deadman = new Runnable() {
        public void run() {
            requestErrorMsg = "no answer after " + controller.deadmanTime + " ms";
            requestError();
        }
    };

    public abstract void adapterInit(JSONObject jsource);

    public abstract boolean startNet();

    /**
     * Starts loading an ad; false when it failed at once.
     */
    public abstract boolean request();

    public abstract boolean isAdReady();

    /**
     * Shows the loaded ad; true when it is showing.
     */
    public abstract boolean display();

    public String getSDKVersion() {
        return "Unknown";
    }

    public boolean doesNotifyOfReward() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * True when the adapter used the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void log(String m) {
        if (MWAdNetController.logging) {
            Log.e("MWAdNetAdapter", sourceName + ": " + m);
        }
    }

    protected int getPositiveIntParam(JSONObject jo, String p, int d) {
        int val;
        try {
            val = jo.getInt(p);
            if (val < 0) {
                controller.logConfigError("negative value for " + p + " in Source:" + sourceName);
            }
        } catch (Throwable ignored) {
            val = d;
        }
        return val;
    }

    void addTier(MWAdNetTier tier) {
        if (!tiers.contains(tier)) {
            tiers.add(tier);
        }
    }

    void removeTier(MWAdNetTier tier) {
        tiers.remove(tier);
    }

    /**
     * Starts a request for tier. False when the adapter cannot request or the request failed
     * before returning; the tier then moves on by itself.
     */
    boolean preRequest(MWAdNetTier tier) {
        if (!enabled || unusable) {
            return false;
        }
        // Set first: some adapters answer inside request().
        requestingTier = tier;
        requestStartTime = System.currentTimeMillis();
        boolean ok;
        try {
            ok = request();
        } catch (Throwable t) {
            controller.logCriticalError("request exception " + sourceName, t);
            ok = false;
        }
        if (!ok) {
            if (requestingTier == tier) {
                requestingTier = null;
            }
            return false;
        }
        if (requestingTier == tier) {
            controller.handler.postDelayed(deadman, controller.deadmanTime);
            return true;
        }
        // Answered inside request(): a success keeps the ad, an error does not.
        return isAdReady();
    }

    /**
     * Shows the ad if one is ready; on success the controller records it as the ad showing.
     */
    boolean preDisplay(MWAdNetTier tier) {
        if (!enabled || unusable || !isAdReady()) {
            return false;
        }
        boolean shown;
        try {
            shown = display();
        } catch (Throwable t) {
            controller.logCriticalError("display exception " + sourceName, t);
            shown = false;
        }
        if (shown) {
            controller.adDisplayed(this);
        }
        return shown;
    }

    protected void requestSuccess() {
        controller.handler.removeCallbacks(deadman);
        MWAdNetTier tier = requestingTier;
        requestingTier = null;
        log("request success");
        if (tier != null) {
            tier.requestSuccess(this);
        }
    }

    protected void requestError() {
        controller.handler.removeCallbacks(deadman);
        MWAdNetTier tier = requestingTier;
        requestingTier = null;
        log("request error: " + requestErrorMsg);
        requestErrorMsg = null;
        if (tier != null) {
            tier.requestError(this);
        } else {
            // An error while no request runs: the ad being shown failed.
            controller.displayFailed(this);
        }
    }

    /**
     * Pushes the deadman timer back to a full controller.deadmanTime from now.
     */
    protected void extendDeadMan() {
        if (requestingTier != null) {
            controller.handler.removeCallbacks(deadman);
            requestStartTime = System.currentTimeMillis();
            controller.handler.postDelayed(deadman, controller.deadmanTime);
        }
    }

    protected void reportClick() {
        log("ad clicked");
    }

    protected void adDismissed() {
        controller.adDismissed(this);
    }

    protected void adRewarded() {
        controller.adRewarded(this);
    }

    /**
     * Takes the adapter out of every tier for the rest of the session; a running request or ad
     * ends as failed.
     */
    protected void disableAdapter() {
        log("disabled");
        enabled = false;
        controller.handler.removeCallbacks(deadman);
        MWAdNetTier tier = requestingTier;
        requestingTier = null;
        for (MWAdNetTier t : new ArrayList<MWAdNetTier>(tiers)) {
            t.removeAdapter(this);
        }
        if (tier != null) {
            tier.requestError(this);
        } else {
            controller.displayFailed(this);
        }
    }
}
