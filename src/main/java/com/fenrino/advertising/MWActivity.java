package com.fenrino.advertising;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * The host of AdControl2: the app (or the Unity bridge) that shows the ads. The ad layer calls it
 * on the main thread.
 */
public interface MWActivity {

    /**
     * The activity the ad networks show their ads over.
     */
    Activity getActivity();

    /**
     * An ad is about to open, so the next onStop/onStart comes from the ad, not from the user
     * leaving the app.
     */
    void setNoStartStop();

    boolean isSoundOn();

    /**
     * Layout, view and button ids of the in-house ad screen, how many in-house ads there are and
     * the info of one; 0 or null when the host has none.
     */
    int getInternalAdLayoutId();

    int getInternalAdLayout();

    int getInternalAdButton();

    int getMaxInternalAds();

    ArrayList<String> getInternalAdInfo(int i);

    void internalAdSkipAction(View view);

    /**
     * An error code and message for the host's crash reports.
     */
    void setCrashString(String code, String msg);

    /**
     * An ad has just been shown.
     */
    void adWasDisplayed();

    /**
     * The ad shown has been closed.
     */
    void adDismissed();

    /**
     * A rewarded ad was watched to its end; always comes after adDismissed.
     */
    void adRewarded();
}
