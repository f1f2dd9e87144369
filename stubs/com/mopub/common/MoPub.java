// Stand-in for the MoPub SDK 4.7.1's MoPub class (com.mopub.common): the static rewarded-video API.
// A load answers on the main thread: loaded for an ad unit id, a no-fill failure for an empty one.
// A show opens the placeholder ad screen; "Close" completes the video (the reward), then closes it.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public class MoPub {

    public static final String SDK_VERSION = "4.7.1";

    private static Activity activity;
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<String>();

    public static void initializeRewardedVideo(Activity a) {
        activity = a;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        AdScreen.post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                } else {
                    loaded.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            return;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                boolean shown = AdScreen.show(activity, "MoPub rewarded video", new Runnable() {
                    public void run() {
                        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                        listener.onRewardedVideoClosed(adUnitId);
                    }
                });
                if (shown) {
                    listener.onRewardedVideoStarted(adUnitId);
                } else {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
