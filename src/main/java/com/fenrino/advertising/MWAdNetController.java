package com.fenrino.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mediation. From the ad params it creates one adapter per entry of "sources" (the class
 * MW&lt;network&gt;Adapter, e.g. "network":"MoPub"), the tiers of "tiers", ordered by priority
 * (lowest first), and then starts the usable adapters. Interstitials are requested tier by tier: a tier that finds nothing hands over to
 * the next. Rewarded tiers request on their own. It also keeps the ad being shown, forwards the
 * activity's lifecycle to the adapters and owns the handler of every timer.
 */
public class MWAdNetController {

    public static boolean logging;

    /**
     * The main-thread handler of the deadman and display timers.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds a request may take before it fails ("deadmantime", default 30000).
     */
    public int deadmanTime;
    /**
     * Milliseconds UnityAdControl waits for a shown ad to report ("unitydisplaytimeout"); below
     * 1000, and outside Unity, no wait.
     */
    public int unityDisplayTimeout;

    private final MWActivity host;
    private final AdParams2 adParams;
    private final boolean newDay;
    private final Map<String, MWAdNetAdapter> sourcesByName = new LinkedHashMap<String, MWAdNetAdapter>();
    final ArrayList<MWAdNetTier> tiers = new ArrayList<MWAdNetTier>();
    private MWAdNetAdapter displaying;
    private long lastAdTime;
    private String lastAdNets = "";

    final Runnable restartRequests = new Runnable() {
        public void run() {
            startRequests();
            startRewardedRequests();
        }
    };

    public MWAdNetController(MWActivity host, AdParams2 adParams, boolean unity) {
        this.host = host;
        this.adParams = adParams;
        deadmanTime = adParams.getInt("deadmantime", 30000);
        unityDisplayTimeout = unity ? adParams.getInt("unitydisplaytimeout", 0) : 0;

        // The daily counts of the tiers are kept per calendar day.
        SharedPreferences pref = getActivity().getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        newDay = pref.getInt("Day", 0) != today;
        if (newDay) {
            pref.edit().putInt("Day", today).commit();
        }

        // Each set of sources may have its one Amazon source.
        MWAdNetAdapter.amazonConfigured = false;
        JSONArray ja = adParams.getArray("sources");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            addSource(ja.optJSONObject(i));
        }
        ja = adParams.getArray("tiers");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            try {
                MWAdNetTier tier = new MWAdNetTier(this, ja.getJSONObject(i));
                if (!tier.unusable) {
                    tiers.add(tier);
                }
            } catch (Throwable t) {
                logConfigError("tier " + i + ": " + t.getMessage());
            }
        }
        Collections.sort(tiers, new Comparator<MWAdNetTier>() {
            public int compare(MWAdNetTier a, MWAdNetTier b) {
                return a.priority - b.priority;
            }
        });
        // Started once the tiers have set which sources are rewarded.
        for (MWAdNetAdapter a : sourcesByName.values()) {
            try {
                if (!a.unusable) {
                    a.enabled = a.startNet();
                }
            } catch (Throwable t) {
                logCriticalError("Source=" + a.sourceName + " failed to start", t);
                a.unusable = true;
            }
        }
    }

    private void addSource(JSONObject jo) {
        String name = jo == null ? null : jo.optString("name", null);
        if (name == null) {
            logConfigError("source without a name");
            return;
        }
        MWAdNetAdapter a;
        try {
            a = (MWAdNetAdapter) Class.forName("com.fenrino.advertising.MW" + jo.optString("network") + "Adapter").getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            logConfigError("Source=" + name + ", unknown network " + jo.optString("network"));
            return;
        }
        a.controller = this;
        a.activity = getActivity();
        a.sourceName = name;
        a.netID = jo.optString("netid", null);
        a.zoneID = jo.optString("zoneid", null);
        a.keywords = jo.optString("keywords", null);
        a.adType = jo.optInt("adtype", 2);
        try {
            a.adapterInit(jo);
        } catch (Throwable t) {
            logCriticalError("Source=" + name + " failed to init", t);
            a.unusable = true;
        }
        sourcesByName.put(name, a);
    }

    /**
     * Starts the first requests, interstitial and rewarded.
     */
    public void start() {
        startRequests();
        startRewardedRequests();
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public Handler getHandler() {
        return handler;
    }

    public AdParams2 getAdParams() {
        return adParams;
    }

    /**
     * True when this run is the first of a new calendar day.
     */
    public boolean getNewDay() {
        return newDay;
    }

    public Map<String, MWAdNetAdapter> getSourcesByName() {
        return sourcesByName;
    }

    /**
     * True when a usable source of netName exists besides the one being initialized.
     */
    public boolean isSourceConfiguredForNetwork(String netName) {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable && netName.equals(a.netName)) {
                return true;
            }
        }
        return false;
    }

    public void logConfigError(String msg) {
        Log.w("MWAdNetController", "config: " + msg);
    }

    public void logCriticalError(String msg, Throwable t) {
        Log.e("MWAdNetController", msg, t);
        host.setCrashString("MWAds", msg);
    }

    public void setNoStartStop() {
        host.setNoStartStop();
    }

    private boolean requestInProgress() {
        for (MWAdNetTier t : tiers) {
            if (!t.rewarded && t.requestInProgress) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first interstitial tier holding a loaded ad, or null.
     */
    private MWAdNetTier readyTier() {
        for (MWAdNetTier t : tiers) {
            if (!t.rewarded && !t.requestInProgress && t.currentAdapter != null && t.currentAdapter.isAdReady()) {
                return t;
            }
        }
        return null;
    }

    /**
     * Asks the interstitial tiers in priority order until one starts a request.
     */
    void startRequests() {
        tierFinished(null);
    }

    /**
     * tier found nothing: the tiers after it try in turn (all of them when tier is null).
     */
    public void tierFinished(MWAdNetTier tier) {
        for (int i = tiers.indexOf(tier) + 1; i < tiers.size(); i++) {
            MWAdNetTier t = tiers.get(i);
            if (!t.rewarded && t.startRequests()) {
                return;
            }
        }
    }

    private void startRewardedRequests() {
        for (MWAdNetTier t : tiers) {
            if (t.rewarded && !t.requestInProgress && (t.currentAdapter == null || !t.currentAdapter.isAdReady())) {
                t.startRequests();
            }
        }
    }

    /**
     * True when an interstitial is loaded and none is showing. When none is loaded and no request
     * runs, a new round of requests starts (its ad is mostly for a later call).
     */
    public boolean isTimeForAd() {
        if (displaying != null) {
            return false;
        }
        if (readyTier() != null) {
            return true;
        }
        if (!requestInProgress()) {
            startRequests();
        }
        return readyTier() != null;
    }

    public boolean displayAd() {
        MWAdNetTier t = displaying == null ? readyTier() : null;
        return t != null && t.display();
    }

    public boolean isRewardedAdAvailable() {
        if (displaying == null) {
            for (MWAdNetTier t : tiers) {
                if (t.rewarded && t.isRewardedAdAvailable()) {
                    return true;
                }
            }
            startRewardedRequests();
        }
        return false;
    }

    public boolean displayRewardedAd() {
        if (displaying == null) {
            for (MWAdNetTier t : tiers) {
                if (t.rewarded && t.displayRewardedAd()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAdDisplaying() {
        return displaying != null;
    }

    /**
     * SystemClock.uptimeMillis() of the last ad shown, 0 before the first.
     */
    public long getLastAdTime() {
        return lastAdTime;
    }

    /**
     * The network of the last ad shown, "" before the first.
     */
    public String getLastAdNets() {
        return lastAdNets;
    }

    void adDisplayed(MWAdNetAdapter a) {
        displaying = a;
        lastAdTime = SystemClock.uptimeMillis();
        lastAdNets = a.netName;
        host.adWasDisplayed();
    }

    void adDismissed(MWAdNetAdapter a) {
        if (displaying != a) {
            return;
        }
        displaying = null;
        host.adDismissed();
        // Posted: the adapter may still be giving the reward.
        handler.post(restartRequests);
    }

    void adRewarded(MWAdNetAdapter a) {
        host.adRewarded();
    }

    /**
     * The ad a showed failed without closing: nothing is showing any more, and no adDismissed
     * follows (UnityAdControl's display timeout and the game's watch notice it).
     */
    void displayFailed(MWAdNetAdapter a) {
        if (displaying == a) {
            displaying = null;
            handler.post(restartRequests);
        }
    }

    public void onPause() {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable) {
                a.onPause();
            }
        }
    }

    public void onResume() {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable) {
                a.onResume();
            }
        }
    }

    public void onStart() {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable) {
                a.onStart();
            }
        }
    }

    public void onStop() {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable) {
                a.onStop();
            }
        }
    }

    public boolean onBackPressed() {
        for (MWAdNetAdapter a : sourcesByName.values()) {
            if (!a.unusable && a.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
