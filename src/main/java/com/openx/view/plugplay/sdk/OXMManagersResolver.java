package com.openx.view.plugplay.sdk;

import android.content.Context;

/** Resolves the SDK's device-data managers. */
public class OXMManagersResolver {

    private static OXMManagersResolver instance;

    public static synchronized OXMManagersResolver getInstance() {
        if (instance == null) {
            instance = new OXMManagersResolver();
        }
        return instance;
    }

    /** Bidding sends no device data, so there is nothing to prepare. */
    public void prepare(Context context) {
    }
}
