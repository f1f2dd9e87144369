// Stand-in for the MoPub SDK 4.7.1's CustomEventInterstitialAdapter (com.mopub.mobileads): creates
// the interstitial custom event the ad server named, by its class name, loads it with the
// interstitial's local extras and the server extras, and passes what it reports to the
// interstitial's listener.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

class CustomEventInterstitialAdapter implements CustomEventInterstitial.CustomEventInterstitialListener {

    private final MoPubInterstitial interstitial;
    private CustomEventInterstitial customEvent;

    CustomEventInterstitialAdapter(MoPubInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    void load(Context context, String className, Map<String, String> serverExtras) {
        try {
            customEvent = (CustomEventInterstitial) Class.forName(className).newInstance();
        }
        catch (Exception e) {
            interstitial.adFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        customEvent.loadInterstitial(context, this, interstitial.getLocalExtras(), serverExtras);
    }

    void show() {
        customEvent.showInterstitial();
    }

    void invalidate() {
        if (customEvent != null) {
            customEvent.onInvalidate();
        }
    }

    public void onInterstitialLoaded() {
        interstitial.adLoaded();
    }

    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        interstitial.adFailed(errorCode);
    }

    public void onInterstitialShown() {
        interstitial.getInterstitialAdListener().onInterstitialShown(interstitial);
    }

    public void onInterstitialClicked() {
        interstitial.getInterstitialAdListener().onInterstitialClicked(interstitial);
    }

    public void onInterstitialDismissed() {
        interstitial.getInterstitialAdListener().onInterstitialDismissed(interstitial);
    }
}
