package com.mopub.mobileads;

import android.content.Context;

/** An AdViewController that asks the ad server at the host it is given instead of MoPub's. */
public class MobilitywareAdViewController extends AdViewController {

    private final String serverHostname;

    public MobilitywareAdViewController(Context context, MoPubView view, String serverHostname) {
        super(context, view);
        this.serverHostname = serverHostname;
    }

    @Override
    protected String getServerHostname() {
        return serverHostname;
    }
}
