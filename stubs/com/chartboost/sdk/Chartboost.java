// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): one static SDK per process. It
// initializes (didInitialize) on the main thread once started with an app id and signature, and
// never without them. A cache answers on the main thread: cached for a location, a failure for an
// empty one. A show asks the delegate shouldDisplay... and opens the placeholder ad screen; "Close"
// completes a rewarded video (the reward), then dismisses and closes the ad.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public class Chartboost {

    private static Activity activity;
    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static boolean initialized;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> videos = new HashSet<String>();

    public static String getSDKVersion() {
        return "6.6.3";
    }

    public static void startWithAppId(Activity a, String id, String signature) {
        activity = a;
        appId = id;
        appSignature = signature;
        initialized = false;
        interstitials.clear();
        videos.clear();
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    /**
     * Ignores the flag, so nothing is cached without a call to cacheInterstitial or
     * cacheRewardedVideo; in the Chartboost SDK this switches automatic caching of ads.
     */
    public static void setAutoCacheAds(boolean autoCache) {
    }

    /**
     * This hook and onResume, onPause and onStop do nothing in this stub, unlike the Chartboost
     * SDK, which tracks the activity through them; only onStart acts here.
     */
    public static void onCreate(Activity a) {
    }

    public static void onStart(Activity a) {
        if (!initialized && appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0) {
            initialized = true;
            AdScreen.post(new Runnable() {
                public void run() {
                    delegate.didInitialize();
                }
            });
        }
    }

    public static void onResume(Activity a) {
    }

    public static void onPause(Activity a) {
    }

    public static void onStop(Activity a) {
    }

    /**
     * Always false here, while the Chartboost SDK returns true when the back press closed an ad it
     * was showing.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void cacheInterstitial(final String location) {
        if (!delegate.shouldRequestInterstitial(location)) {
            return;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                if (location == null || location.length() == 0) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else {
                    interstitials.add(location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        AdScreen.post(new Runnable() {
            public void run() {
                if (location == null || location.length() == 0) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else {
                    videos.add(location);
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return videos.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!interstitials.contains(location) || !delegate.shouldDisplayInterstitial(location)) {
            return;
        }
        interstitials.remove(location);
        AdScreen.post(new Runnable() {
            public void run() {
                if (AdScreen.show(activity, "Chartboost ad", new Runnable() {
                    public void run() {
                        delegate.didDismissInterstitial(location);
                        delegate.didCloseInterstitial(location);
                    }
                })) {
                    delegate.didDisplayInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!videos.contains(location) || !delegate.shouldDisplayRewardedVideo(location)) {
            return;
        }
        videos.remove(location);
        AdScreen.post(new Runnable() {
            public void run() {
                if (AdScreen.show(activity, "Chartboost rewarded video", new Runnable() {
                    public void run() {
                        // The reward is fixed at 1 in this stub; the Chartboost SDK passes the
                        // amount configured for the location.
                        delegate.didCompleteRewardedVideo(location, 1);
                        delegate.didDismissRewardedVideo(location);
                        delegate.didCloseRewardedVideo(location);
                    }
                })) {
                    delegate.willDisplayVideo(location);
                } else {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }
}
