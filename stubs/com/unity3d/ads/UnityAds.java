// Stand-in for Unity Ads 2.0.7 (com.unity3d.ads.UnityAds): one static SDK per process. initialize
// answers on the main thread: with a game id the placements "video" and "rewardedVideo" report
// ready and every placement then is; without one, an initialize error. show opens the placeholder
// ad screen; "Close" finishes the ad as COMPLETED (a screen that cannot open, a show error and
// ERROR).
package com.unity3d.ads;

import android.app.Activity;

import standin.AdScreen;

public class UnityAds {

    public enum FinishState {
        ERROR, COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static boolean isSupported() {
        return true;
    }

    public static String getVersion() {
        return "2.0.7";
    }

    public static void setListener(IUnityAdsListener l) {
        listener = l;
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener l) {
        listener = l;
        initialized = false;
        AdScreen.post(new Runnable() {
            public void run() {
                if (gameId == null || gameId.length() == 0) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no game id");
                } else {
                    initialized = true;
                    listener.onUnityAdsReady("video");
                    listener.onUnityAdsReady("rewardedVideo");
                }
            }
        });
    }

    public static boolean isReady(String placement) {
        return initialized && placement != null && placement.length() > 0;
    }

    public static void show(final Activity activity, final String placement) {
        AdScreen.post(new Runnable() {
            public void run() {
                if (AdScreen.show(activity, "Unity ad", new Runnable() {
                    public void run() {
                        listener.onUnityAdsFinish(placement, FinishState.COMPLETED);
                    }
                })) {
                    listener.onUnityAdsStart(placement);
                } else {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "cannot show");
                    listener.onUnityAdsFinish(placement, FinishState.ERROR);
                }
            }
        });
    }
}
