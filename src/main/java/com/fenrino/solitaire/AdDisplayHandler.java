package com.fenrino.solitaire;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenrino.advertising.MWActivity;

import java.util.ArrayList;

/**
 * Shows an interstitial between deals and is the game's host of AdControl2. When an ad is due it
 * opens AD_DELAY ms after the deal asked (a touch in between cancels it), and the deal goes on
 * when the ad is dismissed; otherwise the deal goes on at once.
 */
public class AdDisplayHandler implements MWActivity {

    /**
     * Time between the deal's request and the ad, in which a touch cancels the ad.
     */
    static final int AD_DELAY = 500;
    /**
     * How often a showing ad is checked for having ended without a dismiss.
     */
    static final int WATCH_INTERVAL = 5000;

    private final Solitaire activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The deal waiting for the ad, null when none waits.
     */
    private Runnable pending;

    private final Runnable showTask = new Runnable() {
        public void run() {
            if (activity.adControl != null && activity.adControl.displayAd()) {
                handler.postDelayed(watchTask, WATCH_INTERVAL);
            } else {
                resume();
            }
        }
    };

    /**
     * An ad that is no longer showing but never reported its dismiss lets the deal go on.
     */
    private final Runnable watchTask = new Runnable() {
        public void run() {
            if (pending != null) {
                if (activity.adControl.isAdDisplaying()) {
                    handler.postDelayed(watchTask, WATCH_INTERVAL);
                } else {
                    resume();
                }
            }
        }
    };

    public AdDisplayHandler(Solitaire activity) {
        this.activity = activity;
    }

    /**
     * Shows an ad if one is due, then runs onDone. onDone always runs once: the deal resumes only
     * through it.
     */
    public void attemptToShowAd(Runnable onDone) {
        if (pending == null && activity.adControl != null && activity.adControl.isTimeForAd()) {
            pending = onDone;
            handler.postDelayed(showTask, AD_DELAY);
        } else {
            onDone.run();
        }
    }

    /**
     * Called on every touch of the board: an ad about to open is not shown and the deal goes on.
     */
    public void onTouchCheckCancelAdShowing() {
        if (pending != null && handler.hasCallbacks(showTask)) {
            handler.removeCallbacks(showTask);
            resume();
        }
    }

    private void resume() {
        handler.removeCallbacks(watchTask);
        Runnable r = pending;
        pending = null;
        if (r != null) {
            r.run();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setNoStartStop() {
    }

    @Override
    public boolean isSoundOn() {
        return MWView.sounds;
    }

    /**
     * The game has no in-house ads.
     */
    @Override
    public int getInternalAdLayoutId() {
        return 0;
    }

    @Override
    public int getInternalAdLayout() {
        return 0;
    }

    @Override
    public int getInternalAdButton() {
        return 0;
    }

    @Override
    public int getMaxInternalAds() {
        return 0;
    }

    @Override
    public ArrayList<String> getInternalAdInfo(int i) {
        return null;
    }

    @Override
    public void internalAdSkipAction(View view) {
    }

    @Override
    public void setCrashString(String code, String msg) {
        Solitaire.logEvent("AdError_" + code);
    }

    @Override
    public void adWasDisplayed() {
        Solitaire.logEvent("AdShown");
    }

    @Override
    public void adDismissed() {
        resume();
    }

    @Override
    public void adRewarded() {
    }
}
