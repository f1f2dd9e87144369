// Stand-in for the TapSense SDK's TapSenseAds (com.tapsense.android.publisher): the SDK version.
package com.tapsense.android.publisher;

public class TapSenseAds {

    public static String getSDKVersion() {
        return "3.2.1";
    }
}
