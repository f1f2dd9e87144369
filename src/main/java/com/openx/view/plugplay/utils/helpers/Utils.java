package com.openx.view.plugplay.utils.helpers;

import com.openx.view.plugplay.networking.tracking.TrackingManager;

/** SDK helpers. */
public class Utils {

    /** Sends a tracking GET (for example a click) in the background; the answer is not read. */
    public static void sendTrackingEvents(String url) {
        TrackingManager.getInstance().fireTrackingURL(url);
    }
}
