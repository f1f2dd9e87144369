/*
 * Adapts Amazon interstitials to MWAdNetAdapter. adapterInit accepts a source only when it has a
 * netid and amazonConfigured isn't set yet. The first request sets the app key and creates one
 * reusable InterstitialAd, and later requests reload it. The listener turns load, failure and
 * dismiss events into the base class callbacks. adReady is set on load and cleared whenever
 * display calls showAd.
 */
package com.fenrino.advertising;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import org.json.JSONObject;

public class MWAmazonAdapter extends MWAdNetAdapter {

    private InterstitialAd ad;
    private boolean adReady;

    @Override
    public void adapterInit(JSONObject jsource) {
        this.netName = "Amazon";

        if (this.netID == null) {
            unusable = true;
            controller.logConfigError("netid is missing");
        } else if (amazonConfigured) {
            unusable = true;
            controller.logConfigError("Only one Amazon Source is allowed");
        } else {
            amazonConfigured = true;
        }
    }

    @Override
    public String getSDKVersion() {
        return AdRegistration.getVersion();
    }

    @Override
    public boolean startNet() {
        return true;
    }

    @Override
    public boolean request() {
        // Created on the first request only; later requests call loadAd on the same object.
        if (ad == null) {
            AdRegistration.setAppKey(this.netID);
            ad = new InterstitialAd(activity);
            ad.setListener(new AmazonAdListener());
        }

        if (!ad.loadAd()) {
            log("loadAd returned false");
            return false;
        }

        return true;
    }

    @Override
    public boolean isAdReady() {
        return ad == null ? false : adReady;
    }

    @Override
    public boolean display() {
        if (!isAdReady()) {
            return false;
        }
        controller.setNoStartStop();
        // adReady is cleared whether or not showAd succeeds, so a failed show needs a new request
        // before the next display.
        if (!ad.showAd()) {
            log("Amazon showAd returned false");
            adReady = false;
            return false;
        }
        adReady = false;
        return true;

    }

    class AmazonAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            adReady = true;
            requestSuccess();
        }

        @Override
        public void onAdFailedToLoad(Ad view, AdError error) {
            requestErrorMsg = error.getMessage();
            requestError();
        }

        @Override
        public void onAdDismissed(Ad ad) {
            adDismissed();
        }
    }

}
