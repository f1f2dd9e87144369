/*
 * Holds one tier of an ad waterfall built from a JSON config. The constructor checks the tier's
 * level, rewarded, banner, native and geo settings. It then links the named sources from the
 * controller's source map into a weighted list and an ordered backfill list. startRequests picks
 * one weighted source at random and asks it to load, falling back through backfill in order.
 * Adapters report back through requestError and requestSuccess, and requestError moves to the next
 * backfill entry or tells the controller the tier is finished. display or displayRewardedAd shows
 * the loaded ad and counts it against session and daily caps; daily counts persist in
 * SharedPreferences.
 */
package com.fenrino.advertising;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MWAdNetTier {

    /**
     * Highest config level this tier understands; a higher "level" marks the tier unusable.
     */
    private static final int MAXLEVEL = 1;

    protected String name;
    protected MWAdNetController controller;
    protected int dailyCap;
    /**
     * Displays already counted today, restored from preferences at construction; the daily cap
     * compares displays + savedDailyDisplays with dailyCap.
     */
    protected int savedDailyDisplays;
    protected int sessionCap;
    /**
     * Displays in this session; checked against sessionCap and added to savedDailyDisplays when
     * the day total is written.
     */
    protected int displays;
    /**
     * Minimum gap between ads in milliseconds; the config gives seconds and processParams converts
     * them.
     */
    protected int minAdTime;
    /**
     * uptimeMillis of the last successful display; 0 means none yet, which disables the minAdTime
     * check in startRequests.
     */
    protected long lastAdTime;
    protected int priority;
    protected int index;
    public boolean unusable;
    /**
     * Set by processInGeo whenever a country is known, so processExGeo can tell that an ingeo list
     * was already given.
     */
    protected boolean inGeo;
    protected boolean rewarded;

    protected ArrayList<MWAdNetAdapter> backfill;
    protected ArrayList<MWTierSource> sources;
    /**
     * Adapter whose ad is loading or loaded and waiting to be shown; cleared after a display, on
     * its error, or through clearAdapterState.
     */
    protected MWAdNetAdapter currentAdapter;
    /**
     * Sum of the weighted sources' weights and the exclusive bound for the random pick.
     */
    protected int totalWeight;
    /**
     * True only while startRequests runs, so a requestError during that window returns early
     * instead of walking backfill, which startRequests then does itself.
     */
    protected boolean noBackfillOnError;
    protected boolean selectedByBackfill;
    protected boolean requestInProgress;
    /**
     * True while requestNextBackfill loops, so a requestError raised inside a backfill preRequest
     * returns rather than re-entering the loop.
     */
    protected boolean iteratingBackfill;
    protected String select;
    /**
     * The source picked by weight in the current round, skipped once in backfill so it isn't
     * requested twice in a row.
     */
    protected MWAdNetAdapter weightAdapter;
    /**
     * Index of the last backfill entry tried; -1 before any, so the next search starts at
     * backfillPosition + 1.
     */
    protected int backfillPosition;
    protected Random rand;

    /**
     * Parses the config and, when a daily cap is set, restores today's count from the MWAds2
     * preferences or resets it to 0 when the controller reports a new day. The key is the tier
     * name plus TDailyDisplays, so tiers with the same name share one count.
     */
    public MWAdNetTier(MWAdNetController controller, JSONObject jtier) {
        this.controller = controller;
        rand = new Random();

        // A missing name is fatal: the getString failure is rethrown as a RuntimeException, and
        // the tier is never built.
        try {
            this.name = jtier.getString("name");
        } catch (Throwable ignored) {
            throw new RuntimeException("Exception getting Tier name");
        }
        if (this.name == null) {
            throw new RuntimeException("Missing Tier name");
        }

        processParams(jtier);

        // Preference failures are swallowed, leaving savedDailyDisplays at 0.
        try {
            if (dailyCap > 0) {
                SharedPreferences pref = controller.getActivity().getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
                if (controller.getNewDay()) {
                    savedDailyDisplays = 0;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt(this.name + "TDailyDisplays", 0);
                    editor.commit();
                } else {
                    savedDailyDisplays = pref.getInt(this.name + "TDailyDisplays", 0);
                }
            }
        } catch (Throwable ignored) {

        }
    }

    private void log(String m) {
        if (MWAdNetController.logging) {
            Log.e("MWAdNetTier", this.name + ": " + m);
        }
    }

    /**
     * Returns d when p is absent or not an int. A negative value is reported through
     * logConfigError and returned as read.
     */
    private int getPositiveIntParam(JSONObject jo, String p, int d) {
        int val;
        try {
            val = jo.getInt(p);
            if (val < 0) {
                this.controller.logConfigError("negative value for " + p + " in Tier:" + this.name);
            }
        } catch (Throwable ignored) {
            val = d;
        }
        return val;
    }

    /**
     * Each failed check returns early, so later fields keep their defaults. A tier excluded by
     * geo returns before it registers with its sources and backfill.
     */
    protected final void processParams(JSONObject jtier) {
        int val;

        // Level 0 or 1 passes; 2 or more makes the tier unusable.
        val = getPositiveIntParam(jtier, "level", 0);
        if (val > MAXLEVEL) {
            log("level > max level supported, Tier will not be used");
            unusable = true;
            return;
        }

        val = getPositiveIntParam(jtier, "special", 0);
        if (val > 0) {
            log("Tier does not support special value");
            unusable = true;
            return;
        }

        // The default is -1, so an absent priority makes the tier unusable.
        this.priority = getPositiveIntParam(jtier, "priority", -1);
        if (this.priority == -1) {
            this.controller.logConfigError("Missing priority for Tier: " + this.name);
            unusable = true;
            return;
        }

        this.sessionCap = getPositiveIntParam(jtier, "sessioncap", 0);
        this.dailyCap = getPositiveIntParam(jtier, "dailycap", 0);
        this.minAdTime = getPositiveIntParam(jtier, "minadtime", 0);
        // Seconds to milliseconds: minadtime 30 becomes 30000.
        this.minAdTime *= 1000;

        // Only 0 and 1 are accepted; a value of 2, for example, is logged and rejects the tier.
        val = getPositiveIntParam(jtier, "rewarded", 0);
        if (val == 1) {
            rewarded = true;
        } else if (val != 0) {
            this.controller.logConfigError("Invalid rewarded param for Tier: " + this.name);
            unusable = true;
            return;
        }
        int bval = getPositiveIntParam(jtier, "banner", 0);
        if (bval == 1) {
            controller.logConfigError("Banners are not supported for Tier: " + this.name);
            unusable = true;
            return;
        }


        int nval = getPositiveIntParam(jtier, "native", 0);
        if (nval == 1) {
            controller.logConfigError("Native ads are not supported for Tier: " + this.name);
            unusable = true;
            return;
        }

        // thresholdprice is only reported; it doesn't affect whether the tier is usable.
        String thres = null;
        try {
            thres = jtier.getString("thresholdprice");
        } catch (Throwable ignored) {

        }
        if (thres != null) {
            this.controller.logConfigError("thresholdprice not supported");
        }

        // ingeo is handled before exgeo because processExGeo relies on inGeo already being set.
        JSONArray ja = null;
        try {
            ja = jtier.getJSONArray("ingeo");
        } catch (Throwable ignored) {

        }

        if (ja != null) {
            processInGeo(ja);
        }

        ja = null;
        try {
            ja = jtier.getJSONArray("exgeo");
        } catch (Throwable ignored) {

        }
        if (ja != null) {
            processExGeo(ja);
        }
        if (unusable) {
            return;
        }

        ja = null;
        try {
            ja = jtier.getJSONArray("sources");
        } catch (Throwable ignored) {

        }
        if (ja != null) {
            processSources(ja);
        }

        ja = null;
        try {
            ja = jtier.getJSONArray("backfill");
        } catch (Throwable ignored) {

        }
        if (ja != null) {
            processBackfill(ja);
        }

    }

    /**
     * With no known country the list has no effect. If an ingeo list was seen, exgeo only logs a
     * config error. Otherwise a case-insensitive match of any entry, for example "us" against
     * "US", makes the tier unusable; entries that can't be read as strings are skipped.
     */
    protected final void processExGeo(JSONArray geo) {
        String country = controller.getAdParams().getCountry();
        if (country != null) {
            if (inGeo) {
                controller.logConfigError("cannot have exgeo with ingeo for Tier: " + this.name);
            } else {
                for (int i = 0; i < geo.length(); i++) {
                    try {
                        String gentry = geo.getString(i);
                        if (gentry.equalsIgnoreCase(country)) {
                            unusable = true;
                            log("exgeo: unusable in current country: " + country);
                            return;
                        }
                    } catch (Throwable ignored) {

                    }
                }
            }
        }
    }

    /**
     * Starts the tier as unusable and clears that on the first case-insensitive match. For
     * example, country FR against ["US","CA"] leaves it unusable. With no known country nothing
     * changes.
     */
    protected final void processInGeo(JSONArray geo) {
        String country = controller.getAdParams().getCountry();
        if (country != null) {
            inGeo = true;
            unusable = true;
            for (int i = 0; i < geo.length(); i++) {
                try {
                    String gentry = geo.getString(i);
                    if (gentry.equalsIgnoreCase(country)) {
                        unusable = false;
                        return;
                    }
                } catch (Throwable ignored) {

                }
            }
            log("ingeo: not useable in current country: " + country);
        }
    }

    /**
     * Builds the cumulative weight table: each usable source with weight > 0 gets a weightLimit
     * equal to the running total. Weights 30 and 70, for example, give limits 30 and 100 and
     * totalWeight 100. A source with weight 0 or no weight is still linked to this tier and given
     * its rewarded flag, but it is never picked by weight.
     */
    private void processSources(JSONArray jas) {
        sources = new ArrayList<>();

        for (int i = 0; i < jas.length(); i++) {
            String name;
            // optJSONObject gives null for a non-object entry; the getString call then throws, and
            // the entry is logged and skipped.
            JSONObject jo = jas.optJSONObject(i);

            try {
                name = jo.getString("name");
            } catch (Throwable ignored) {
                controller.logConfigError("Exception processing sources for Tier: " + this.name);
                continue;
            }

            MWAdNetAdapter adap = controller.getSourcesByName().get(name);
            if (adap == null) {
                controller.logConfigError("Tier: " + this.name + " cannot find source: " + name);
                continue;
            }
            if (adap.unusable) {
                continue;
            }
            adap.addTier(this);

            // note that a source from a tier can be declared as rewarded or not, regardless of how it is initialized
            if (rewarded) {
                // The tier's flag overwrites the adapter's, so a source shared by several tiers
                // keeps the flag of the last tier that processed it.
                adap.rewarded = true;
            } else {
                adap.rewarded = false;
            }

            int weight = getPositiveIntParam(jo, "weight", 0);
            if (weight > 0) {
                // Weights above 100 are logged but still used.
                if (weight > 100) {
                    controller.logConfigError("Tier " + this.name + " source " + adap.sourceName + " weight > 100");
                }
                totalWeight += weight;
                sources.add(new MWTierSource(adap, weight, totalWeight));
            }
        }
    }

    /**
     * Keeps config order, which is the order requestNextBackfill tries entries in. Unknown or
     * unusable sources are skipped. An entry that can't be read stops the loop, so the entries
     * after it are dropped.
     */
    private void processBackfill(JSONArray jas) {
        backfill = new ArrayList<>();

        for (int i = 0; i < jas.length(); i++) {
            try {
                String name = jas.getString(i);
                MWAdNetAdapter adap = controller.getSourcesByName().get(name);

                if (adap == null) {
                    controller.logConfigError("Tier: " + this.name + " cannot find source: " + name);
                    continue;
                }
                if (adap.unusable) {
                    continue;
                }
                adap.addTier(this);
                backfill.add(adap);
                if (rewarded) {
                    adap.rewarded = true;
                } else {
                    adap.rewarded = false;
                }
            } catch (Throwable ignored) {
                controller.logConfigError("Exception processing backfill for Tier: " + this.name);
                break;
            }
        }
    }

    /**
     * Removes the adapter from both lists and rebuilds the cumulative limits so the remaining
     * ranges stay contiguous. Removing the 30-weight source from a 30/70 pair, for example, leaves
     * one source with limit 70 and totalWeight 70. Then this tier is unlinked from the adapter.
     */
    protected void removeAdapter(MWAdNetAdapter adapter) {
        log("removeAdapter - " + adapter.sourceName);
        if (sources != null) {
            for (int i = 0; i < sources.size(); i++) {
                MWTierSource ts = sources.get(i);
                if (ts.adapter == adapter) {
                    sources.remove(ts);
                    break;
                }
            }
            totalWeight = 0;
            for (MWTierSource ts : sources) {
                totalWeight += ts.weight;
                ts.weightLimit = totalWeight;
            }
        }
        if (backfill != null) {
            backfill.remove(adapter);
        }
        adapter.removeTier(this);
    }

    /**
     * Writes the absolute day total, so repeated calls overwrite rather than add up: saved 3 and
     * displays 2 store 5. commit writes synchronously, and failures are ignored.
     */
    private void updateDailyDisplays() {
        try {
            SharedPreferences pref = controller.getActivity().getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(name + "TDailyDisplays", savedDailyDisplays + displays);
            editor.commit();
        } catch (Throwable ignored) {

        }
    }

    protected void clearAdapterState(MWAdNetAdapter a) {
        if (currentAdapter == a) currentAdapter = null;
    }

    /**
     * Shows the loaded ad through the adapter's preDisplay. On success it stamps lastAdTime for
     * the minAdTime check, clears currentAdapter so the next round picks again, and counts the
     * display. Returns false when nothing is loaded. Caps are not checked here; startRequests
     * enforces them.
     */
    public boolean display() {
        boolean rc = false;
        if (currentAdapter != null) {
            rc = currentAdapter.preDisplay(this);
            if (rc) {
                lastAdTime = SystemClock.uptimeMillis();
                if (rc || !requestInProgress) {
                    currentAdapter = null;
                }
                displays++;
                if (dailyCap > 0) {
                    updateDailyDisplays();
                }
            }
        }
        return rc;
    }

    /**
     * Within the caps, true when the current adapter has an ad ready, otherwise when any backfill
     * adapter does. With dailyCap 5, 3 saved and 2 shown, 5 < 5 fails and the result is false.
     */
    protected boolean isRewardedAdAvailable() {
        boolean rc = false;
        if ((sessionCap <= 0 || displays < sessionCap) && (dailyCap <= 0 || (displays + savedDailyDisplays) < dailyCap)) {
            try {
                if (currentAdapter == null || !currentAdapter.isAdReady()) {
                    for (int i = 0; i < backfill.size(); i++) {
                        MWAdNetAdapter a = backfill.get(i);
                        if (a.isAdReady()) {
                            return true;
                        }
                    }
                } else {
                    rc = true;
                }
            } catch (Throwable ignored) {

            }
        }
        return rc;
    }

    /**
     * Within the caps, tries currentAdapter first and clears it whether or not it shows, then each
     * backfill adapter in order until one shows. lastAdTime is left unchanged, so minAdTime
     * doesn't delay the request that follows a rewarded ad.
     */
    protected boolean displayRewardedAd() {
        if ((sessionCap <= 0 || displays < sessionCap) && (dailyCap <= 0 || (displays + savedDailyDisplays) < dailyCap)) {
            if (currentAdapter != null) {
                if (currentAdapter.preDisplay(this)) {
                    displays++;
                    if (dailyCap > 0) {
                        updateDailyDisplays();
                    }
                    currentAdapter = null;
                    return true;
                } else {
                    currentAdapter = null;
                }
            }
            // backfill is null when the config had none; the loop condition covers that.
            for (int i = 0; backfill != null && i < backfill.size(); i++) {
                MWAdNetAdapter a = backfill.get(i);
                if (a.preDisplay(this)) {
                    displays++;
                    if (dailyCap > 0) {
                        updateDailyDisplays();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * rnd is in [0, totalWeight) and each source owns [weightLimit - weight, weightLimit), so with
     * weights 30 and 70, rnd 0–29 picks the first source and 30–99 the second.
     */
    private MWAdNetAdapter findSourceByWeight() {
        MWAdNetAdapter rv = null;
        select = "U"; //unknown
        if (sources != null && sources.size() != 0) {
            if (totalWeight > 0) {
                int rnd = rand.nextInt(totalWeight);
                for (MWTierSource a : sources) {
                    if (rnd < a.weightLimit && rnd >= a.weightLimit - a.weight) {
                        log("findSourceByWeight rnd=" + rnd + " tw=" + totalWeight + " a.w=" + a.weight + " a.wl=" + a.weightLimit + " name=" + a.adapter.sourceName);
                        select = "W";
                        rv = a.adapter;
                        break;
                    }
                }
                if (rv == null) {
                    log("no weighted source found");
                }
            }
        } else {
            log("no weighted sources available");
        }

        return rv;
    }

    /**
     * Resumes after backfillPosition and returns the first adapter whose preRequest succeeds while
     * it is still enabled. It records that index so a later requestError continues from the next
     * entry. For example, with [A,B,C] and position 0, it tries B, then C, and returns null when
     * all are exhausted.
     */
    private MWAdNetAdapter requestNextBackfill() {
        MWAdNetAdapter a;
        MWAdNetAdapter rv = null;
        select = "U";
        if (backfill == null || backfill.size() == 0) {
            return null;
        }

        if (iteratingBackfill) {
            log("interatingBackfill is true");
        }
        if (requestInProgress) {
            log("requestInProgress is true");
        }
        iteratingBackfill = true;
        log("requestNextBackfill position=" + backfillPosition);
        for (int i = backfillPosition + 1; i < backfill.size(); i++) {
            a = backfill.get(i);

            if (a == weightAdapter && backfill.size() > 1) {
                weightAdapter = null;
                continue;  // skip the adapter already tried by weight, unless it is the only backfill entry
            }

            // Raised before preRequest so the flag is already set if the adapter reports back
            // during the call; the error and success callbacks clear it.
            requestInProgress = true;
            if (a.preRequest(this)) {
                if (a.enabled) {
                    backfillPosition = i;
                    selectedByBackfill = true;
                    rv = a;
                    log("backfill selected: " + a.sourceName);
                    break;
                } else {
                    log("adapter disabled after good preRequest");
                    requestInProgress = false;
                }
            }
        }
        iteratingBackfill = false;
        if (rv != null) {
            select = "B";
        }
        return rv;
    }

    /**
     * Returns true when a weighted or backfill request is under way. Returns false when it is too
     * soon, a cap is reached, or no source could be requested.
     */
    public boolean startRequests() {
        log("startRequests");
        // The 2000 ms slack lets loading begin before the gap ends. With minAdTime 30000 and the
        // last ad at 100000, a call before 128000 is deferred by 128000 minus now.
        if (minAdTime > 0 && lastAdTime > 0 && SystemClock.uptimeMillis() - lastAdTime < minAdTime - 2000) {
            log("Too soon to do another request");
            // Asked again once that time has passed, so an ad is loaded when it is due.
            controller.handler.removeCallbacks(controller.restartRequests);
            controller.handler.postDelayed(controller.restartRequests, lastAdTime + minAdTime - 2000 - SystemClock.uptimeMillis());
            return false;
        }
        // Session cap first, then the day total against the daily cap; a cap of 0 or less means no
        // limit.
        if ((sessionCap <= 0 || displays < sessionCap) && (dailyCap <= 0 || (displays + savedDailyDisplays) < dailyCap)) {
            selectedByBackfill = false;
            // Each round starts backfill from the first entry.
            backfillPosition = -1;
            noBackfillOnError = true;
            try {
                currentAdapter = findSourceByWeight();
                weightAdapter = currentAdapter;
                if (currentAdapter != null) {
                    requestInProgress = true;
                    if (currentAdapter.preRequest(this)) {
                        if (currentAdapter.enabled) {
                            return true;
                        } else {
                            log("adapter disabled after good preRequest");
                            requestInProgress = false;
                        }
                    } else {
                        requestInProgress = false;
                    }

                }
                if (backfillPosition == -1) {
                    currentAdapter = requestNextBackfill();
                } else {
                    log("backfill processing already started");
                    return true;
                }
                if (currentAdapter != null) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                // Cleared on every exit so errors that arrive later resume backfill through
                // requestError.
                noBackfillOnError = false;
            }
        }
        return false;
    }

    /**
     * Called when an adapter's load fails; clears requestInProgress and, if the failed adapter is
     * current, currentAdapter. Outside startRequests and backfill iteration it tries the next
     * backfill entry. When none remains, a non-rewarded tier reports itself finished to the
     * controller, while a rewarded tier stays silent.
     */
    protected void requestError(MWAdNetAdapter failedAdapter) {
        log("requestError source=" + failedAdapter.sourceName);
        requestInProgress = false;

        if (currentAdapter == failedAdapter) {
            currentAdapter = null;
        }

        if (iteratingBackfill || noBackfillOnError) {
            return;
        }

        currentAdapter = requestNextBackfill();

        if (currentAdapter == null && !rewarded) {
            controller.tierFinished(this);
        }
    }

    /**
     * Only ends the in-progress state; currentAdapter keeps the adapter so display can show its
     * ad.
     */
    void requestSuccess(MWAdNetAdapter a) {
        log("requestSuccess source=" + a.sourceName);
        requestInProgress = false;
   }
}
