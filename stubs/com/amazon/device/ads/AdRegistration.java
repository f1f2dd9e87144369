// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (com.amazon.device.ads): the app key.
package com.amazon.device.ads;

public class AdRegistration {

    static String appKey;

    public static String getVersion() {
        return "5.8.1";
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
