// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): what to ask for
// (nothing to set here).
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code for a request that cannot be served, e.g. without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** Error code for a request the ad server has no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
