// Stand-in for Facebook Audience Network 4.x's InterstitialAdListener (com.facebook.ads): the ad
// callbacks plus shown and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
