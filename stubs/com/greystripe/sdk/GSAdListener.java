// Stand-in for the Greystripe (Conversant) SDK's GSAdListener (com.greystripe.sdk): the callbacks.
package com.greystripe.sdk;

public interface GSAdListener {

    void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

    void onAdClickthrough(GSAd ad);

    void onAdDismissal(GSAd ad);

    void onFetchedAd(GSAd ad);

    void onAdExpansion(GSAd ad);

    void onAdCollapse(GSAd ad);

    void onAdResize(GSAd ad, int x, int y, int width, int height);
}
