package com.fenrino.advertising;

import android.media.AudioManager;

/**
 * The app-facing ad facade. It loads the named ad params and, once they are ready, builds the
 * mediation (MWAdNetController) and starts its requests. Until then no ad is ready.
 */
public class AdControl2 implements ParamListener {

    private final MWActivity host;
    private final AdParams2 adParams;
    private MWAdNetController controller;
    private boolean unity;

    /**
     * listener, when not null, is told with the others when the params are ready.
     */
    public AdControl2(MWActivity host, String paramsName, ParamListener listener) {
        this.host = host;
        adParams = new AdParams2(host.getActivity(), paramsName);
        adParams.addListener(this);
        if (listener != null) {
            adParams.addListener(listener);
        }
    }

    public void paramsChanged() {
        if (controller == null && adParams.ready) {
            controller = new MWAdNetController(host, adParams, unity);
            controller.start();
        }
    }

    public AdParams2 getAdParams() {
        return adParams;
    }

    /**
     * Null until the params are ready.
     */
    public MWAdNetController getController() {
        return controller;
    }

    /**
     * The host is the Unity bridge: its display timeout applies.
     */
    public void setUnity(boolean unity) {
        this.unity = unity;
    }

    public void setLogging(boolean log) {
        MWAdNetController.logging = log;
    }

    /**
     * The host's audio; no network here plays sound, so it is not kept.
     */
    public void setAudioManager(AudioManager audioManager) {
    }

    public boolean isTimeForAd() {
        return controller != null && controller.isTimeForAd();
    }

    /**
     * Shows the loaded interstitial; true when it is showing. The host hears adDismissed when it
     * closes.
     */
    public boolean displayAd() {
        return controller != null && controller.displayAd();
    }

    public boolean isRewardedAdAvailable() {
        return controller != null && controller.isRewardedAdAvailable();
    }

    /**
     * Shows a rewarded ad; the host hears adDismissed, then adRewarded when it was watched.
     */
    public boolean displayRewardedAd() {
        return controller != null && controller.displayRewardedAd();
    }

    public boolean isAdDisplaying() {
        return controller != null && controller.isAdDisplaying();
    }

    /**
     * SystemClock.uptimeMillis() of the last ad shown, 0 when none was.
     */
    public long getLastAdTime() {
        return controller == null ? 0 : controller.getLastAdTime();
    }

    /**
     * The network of the last ad shown, "" when none was.
     */
    public String getLastAdNets() {
        return controller == null ? "" : controller.getLastAdNets();
    }

    /**
     * No user profile is kept, so gender and age range are unknown (null).
     */
    public String getGender() {
        return null;
    }

    public String getAgeRange() {
        return null;
    }

    public void onPause() {
        if (controller != null) {
            controller.onPause();
        }
    }

    public void onResume() {
        if (controller != null) {
            controller.onResume();
        }
    }

    public void onStart() {
        if (controller != null) {
            controller.onStart();
        }
    }

    public void onStop() {
        if (controller != null) {
            controller.onStop();
        }
    }

    /**
     * True when an ad network used the back key.
     */
    public boolean onBackPressed() {
        return controller != null && controller.onBackPressed();
    }
}
