// Stand-in for the Amazon Mobile Ads SDK's DefaultAdListener (com.amazon.device.ads): an AdListener
// that does nothing until overridden.
package com.amazon.device.ads;

public class DefaultAdListener implements AdListener {

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdDismissed(Ad ad) {
    }
}
