// Stand-in for the Greystripe (Conversant) SDK's GSSdkInfo (com.greystripe.sdk): the SDK version.
package com.greystripe.sdk;

public class GSSdkInfo {

    public static String getVersion() {
        return "2.4.0";
    }
}
