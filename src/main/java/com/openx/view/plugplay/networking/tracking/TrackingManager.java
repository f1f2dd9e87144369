/*
 * Keeps one lazily created instance, guarded by a lock, that starts a new thread for each
 * non-empty URL, so callers never wait on the network; failures are only logged.
 */
package com.openx.view.plugplay.networking.tracking;

import com.openx.view.plugplay.networking.BaseNetworkTask;
import com.openx.view.plugplay.utils.logger.OXLog;

/** Fires tracking GETs in the background; their answers are not read. */
public class TrackingManager {

    private static final String TAG = "TrackingManager";
    private static TrackingManager instance;

    public static synchronized TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public void fireTrackingURL(final String url) {
        // Null and empty URLs are dropped before any thread is made.
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseNetworkTask.getUrl(url);
                }
                catch (Exception e) {
                    OXLog.warn(TAG, "tracking failed: " + url + " " + e);
                }
            }
        }, "Tracking").start();
    }
}
