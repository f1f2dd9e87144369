/*
 * Abstract bidder whose subclasses supply a bid, ad HTML and tracking URLs. After a response, the
 * manager reads the public fields and the abstract getters to pick the best bid. The nested
 * classes carry that result out: BidResponse holds the state and error of one round, BidderDetails
 * the requested ad unit and domain, and BidderResponseContainer the values handed to the
 * publisher.
 */
package com.openx.view.plugplay.bidder;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.networking.parameters.AdCallParams;

import java.util.HashMap;

public abstract class Bidder {


    public String transactionURL;
    public int clientTimeout;

    public String bidderAdUnit;
    public String bidderDomain;

    public abstract int getRoundedBidValue();
    public abstract String getBidderAdHtml();


    public String transactionState;
    public String impressionURL;
    public long bidderDelta;

    public abstract String getBidderImpressionUrl();

    public abstract String getBidderClickUrl();

    public abstract boolean isMRAID();

    public abstract void sendRequest(AdCallParams adCallParameters);

    public static class BidderDetails {
        public String currentAuid;

        public String currentDomain;

    }

    public static class BidResponse {
        public long bidderDeltaAfterResponse;
        public int clientTimeout;
        public AdError error;
        public String currentTransactionState;
        public BidderDetails bidderDetails;
        public BidderResponseContainer bidderResponseContainer;
    }


    public static class BidderResponseContainer {
        public int bidValue;
        public String impressionUrl;
        public String clickUrl;
        public String adHTML;
        public boolean isMRAID;
    }

    /**
     * Reads the "adUnit", "domain" and "clientTimeout" keys, and a null map leaves all three
     * fields at their defaults. A map without "clientTimeout" throws NullPointerException when the
     * null Integer is unboxed, and a value of the wrong type throws ClassCastException.
     */
    public Bidder(HashMap<String, Object> dictionary) {
        if (dictionary != null) {
            bidderAdUnit = (String) dictionary.get("adUnit");
            bidderDomain = (String) dictionary.get("domain");
            clientTimeout = (Integer) dictionary.get("clientTimeout");
        }
    }

}
