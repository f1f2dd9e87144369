// Stand-in for the MediaBrix SDK's MediabrixAPI (com.mediabrix.android.api). MWMediaBrixAdapter
// always marks itself unusable, so none of these is ever called; they exist so the adapter compiles.
package com.mediabrix.android.api;

import android.app.Activity;

import java.util.HashMap;

public class MediabrixAPI {

    private static final MediabrixAPI instance = new MediabrixAPI();

    public static MediabrixAPI getInstance() {
        return instance;
    }

    public void initialize(Activity activity, String manifestUrl, String appId, IAdEventsListener listener) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void load(Activity activity, String zone, HashMap<String, String> extras) {
    }

    public void show(Activity activity, String zone) {
    }
}
