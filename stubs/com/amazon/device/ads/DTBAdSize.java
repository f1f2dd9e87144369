// Stand-in for Amazon's Transparent Ad Marketplace SDK (DTB) DTBAdSize (com.amazon.device.ads): the
// slot a bid is asked for.
package com.amazon.device.ads;

public class DTBAdSize {

    final String slotUUID;

    DTBAdSize(String slotUUID) {
        this.slotUUID = slotUUID;
    }

    /** An interstitial slot. */
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(slotUUID);
        }
    }
}
