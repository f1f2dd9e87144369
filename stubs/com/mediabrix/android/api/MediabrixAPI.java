// Stand-in for the MediaBrix SDK's MediabrixAPI (com.mediabrix.android.api): one SDK whose listener
// is the one given to initialize. A load answers on the main thread: onAdReady for a zone,
// onAdUnavailable for an empty one. show opens the placeholder ad screen; "Close" gives onAdClosed.
package com.mediabrix.android.api;

import android.app.Activity;

import java.util.HashMap;

import standin.AdScreen;

public class MediabrixAPI {

    private static final MediabrixAPI instance = new MediabrixAPI();
    private IAdEventsListener listener;

    public static MediabrixAPI getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String manifestUrl, String appId, IAdEventsListener listener) {
        this.listener = listener;
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void load(Activity activity, final String zone, HashMap<String, String> extras) {
        AdScreen.post(new Runnable() {
            public void run() {
                if (zone.length() > 0) {
                    listener.onAdReady(zone);
                } else {
                    listener.onAdUnavailable(zone);
                }
            }
        });
    }

    public void show(final Activity activity, final String zone) {
        AdScreen.post(new Runnable() {
            public void run() {
                if (!AdScreen.show(activity, "MediaBrix ad", new Runnable() {
                    public void run() {
                        listener.onAdClosed(zone);
                    }
                })) {
                    listener.onAdUnavailable(zone);
                }
            }
        });
    }
}
