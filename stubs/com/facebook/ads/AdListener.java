// Stand-in for Facebook Audience Network 4.x's AdListener (com.facebook.ads): the three callbacks of
// that version.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
