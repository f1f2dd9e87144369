// Stand-in for the Millennial Media SDK 6.3.1's MMSDK (com.millennialmedia): initialization and the
// app's site id.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {

    public static final String VERSION = "6.3.1-4006cb2";

    static boolean initialized;
    static AppInfo appInfo;

    public static void initialize(Application application) {
        initialized = true;
    }

    public static void setAppInfo(AppInfo info) {
        appInfo = info;
    }
}
