// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the
// connection to Play services. It connects only when GoogleApiAvailability reports SUCCESS, which by
// default it does not.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {

    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    public void connect() {
        connected = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Signs out: the client is no longer connected. */
    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
