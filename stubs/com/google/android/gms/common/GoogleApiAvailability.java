// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): whether
// Play services are on the device. By default they are not (SERVICE_MISSING); tests may set status.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    /** What isGooglePlayServicesAvailable answers. */
    public static int status = ConnectionResult.SERVICE_MISSING;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
