// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads): banner load
// results; override what is needed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
