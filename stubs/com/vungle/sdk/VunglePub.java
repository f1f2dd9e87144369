// Stand-in for the older Vungle SDK class com.vungle.sdk.VunglePub, of which the adapter only asks
// the version.
package com.vungle.sdk;

public class VunglePub {

    public static String getVersionString() {
        return "3.3.0";
    }
}
