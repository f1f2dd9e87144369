/*
 * Extends MoPubInterstitial so that its inner view uses a MobilitywareAdViewController bound to a
 * given server hostname, or to a fixed default when none is given. The constructor builds that
 * view, gives it the ad unit id and installs it as the interstitial view; setHostName later swaps
 * the view's controller for one aimed at another host.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

public final class MobilitywareInterstitial extends MoPubInterstitial {
    private static final String DEFAULT_SERVER_HOSTNAME = "ads.example";
    private MobilitywareInterstitialView moPubInterstitialView;
    private String serverHostname;

    public final class MobilitywareInterstitialView extends MoPubInterstitialView {
        private Context context;

        public MobilitywareInterstitialView(Context context, String serverHostname) {
            super(context);
            mAdViewController = new MobilitywareAdViewController(context, this, serverHostname);
            this.context = context;
            // Autorefresh is turned off once the custom controller is in place.
            super.setAutorefreshEnabled(false);
        }

        public void setServerHostName(String serverHostname) {
            // Builds a new controller rather than updating the old one, so no state held by the
            // previous controller carries over.
            mAdViewController = new MobilitywareAdViewController(context, this, serverHostname);
        }
    }

    public MobilitywareInterstitial(Activity activity, String adUnitId) {
        this(activity, adUnitId, DEFAULT_SERVER_HOSTNAME);
    }

    public MobilitywareInterstitial(Activity activity, String adUnitId, String serverHostname) {
        super(activity, adUnitId);
        this.serverHostname = serverHostname;
        moPubInterstitialView = new MobilitywareInterstitialView(activity, serverHostname);
        moPubInterstitialView.setAdUnitId(adUnitId);
        // The view is fully set up, with its controller and ad unit id, before the parent class
        // receives it.
        super.setInterstitialView(moPubInterstitialView);
    }

    public String getBuildVersion() {
        return "4.7.1.10";
    }

    public void setHostName(String serverHostname) {
        moPubInterstitialView.setServerHostName(serverHostname);
    }
}
