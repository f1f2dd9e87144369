// Stand-in for Amazon's DTB SDK DTBAdResponse (com.amazon.device.ads): a bid, as MoPub keywords.
package com.amazon.device.ads;

public class DTBAdResponse {

    private final String moPubKeywords;

    DTBAdResponse(String moPubKeywords) {
        this.moPubKeywords = moPubKeywords;
    }

    public String getMoPubKeywords() {
        return moPubKeywords;
    }
}
