// Stand-in for the MediaBrix SDK's MediaBrixService (com.mediabrix.android.service): the SDK's
// keywords, of which the adapter reads "sdk" (the version).
package com.mediabrix.android.service;

import java.util.HashMap;

public class MediaBrixService {

    public static Object getKeywords() {
        HashMap<String, String> k = new HashMap<String, String>();
        k.put("sdk", "1.8.0");
        return k;
    }
}
