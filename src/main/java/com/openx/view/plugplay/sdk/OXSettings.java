package com.openx.view.plugplay.sdk;

import android.content.Context;

import com.openx.view.plugplay.sdk.deviceData.listeners.SDKInitListener;

/** SDK-wide settings and the one-time start. */
public class OXSettings {

    /** Refresh delays, in seconds. */
    public static int AUTO_REFRESH_DELAY_DEFAULT = 60;
    public static int AUTO_REFRESH_DELAY_MIN = 15;
    public static int AUTO_REFRESH_DELAY_MAX = 120;

    /** Set once initSDK has run. */
    public static boolean isSDKInit = false;

    public static void initSDK(Context context, SDKInitListener listener) {
        isSDKInit = true;
        if (listener != null) {
            listener.onSDKInit();
        }
    }
}
