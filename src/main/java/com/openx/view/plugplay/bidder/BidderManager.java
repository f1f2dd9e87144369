/*
 * Runs a bid round for a publisher. load builds a fresh OpenXBidder from the given domain, ad unit
 * and timeout, swaps it into the bidder list in place of the previous one, and asks every listed
 * bidder to send its request. The bidder reports back through an anonymous response handler. On
 * success or failure, that handler picks the highest bid from the list into the shared bidResponse
 * and passes its container or its error to the publisher's BidReceivedHandler. A null publisher
 * handler makes every outcome silent.
 */
package com.openx.view.plugplay.bidder;

import com.openx.view.plugplay.bidder.Bidder.BidResponse;
import com.openx.view.plugplay.bidder.Bidder.BidderDetails;
import com.openx.view.plugplay.bidder.Bidder.BidderResponseContainer;
import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.errors.ServerRequestFailed;
import com.openx.view.plugplay.networking.parameters.AdCallParams;
import com.openx.view.plugplay.sdk.deviceData.listeners.SDKInitListener;
import com.openx.view.plugplay.utils.helpers.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BidderManager implements SDKInitListener {

    private final static String TAG = BidderManager.class.getSimpleName();
    /**
     * Only init adds or removes entries, so the list holds at most one OpenXBidder at a time.
     */
    private List<Bidder> bidderList = new ArrayList<Bidder>();
    private BidReceivedHandler pubNewPreBidHTMLHandler;
    private OpenXBidder openXBidder;
    /**
     * Shared result of the current round. init replaces it, and getBestBidAndAd writes into it and
     * returns this same object on every callback of that round.
     */
    private BidResponse bidResponse;



    public BidderManager(BidReceivedHandler pubPreBidHTMLHandler) {
        this.pubNewPreBidHTMLHandler = pubPreBidHTMLHandler;
        bidResponse = new BidResponse();
        container = new BidderResponseContainer();
    }

    @Override
    public void onSDKInit() {
    }


    /**
     * Each call replaces the OpenXBidder of the last call, destroying it, and then sends a request
     * to every bidder in the list.
     */
    public void load(String domain, String adUnit, int clientTimeout, AdCallParams adCallParams) {

        // init must run first: it swaps the bidder and its list entry, so the loop sends a request
        // only from the new bidder.
        init(domain, adUnit, clientTimeout);
        for (Bidder bidder : bidderList) {
            bidder.sendRequest(adCallParams);
        }

    }


    private void init(String domain, String adUnit, int clientTimeout)
    {

        BidderDetails details = new BidderDetails();
        details.currentAuid = adUnit;
        details.currentDomain = domain;

        // A new BidResponse per load, so the timeout, state and error of an earlier round do not
        // carry into this one. Its container stays null until a bidder reports.
        bidResponse = new BidResponse();
        bidResponse.bidderDetails = details;
        bidResponse.bidderResponseContainer = null;

        HashMap<String, Object> openXBidderAdConfig = new HashMap<String, Object>();
        openXBidderAdConfig.put("adUnit", adUnit);
        openXBidderAdConfig.put("domain", domain);
        openXBidderAdConfig.put("clientTimeout", clientTimeout);

        if (bidResponse != null && bidResponse.clientTimeout > 0) {
            openXBidderAdConfig.put("clientTimeout", bidResponse.clientTimeout);
        } else {
            openXBidderAdConfig.put("clientTimeout", clientTimeout);
        }


        // The previous bidder is destroyed, which zeroes its bid and clears its in-progress flag,
        // and it is removed before the new one is added, so getBestBidAndAd compares only the new
        // bidder.
        if (openXBidder != null) {
            openXBidder.destroy(true);
            bidderList.remove(openXBidder);
        }

        openXBidder = new OpenXBidder(openXBidderAdConfig, new BidderResponseHandler() {
            @Override
            public void onSuccessfulBidResponse() {

                BidResponse bidResponse;
                if (pubNewPreBidHTMLHandler != null) {

                    // A null error marks success. With the single listed bidder, the container
                    // holds this bidder's values.
                    bidResponse = getBestBidAndAd(null);

                    pubNewPreBidHTMLHandler.onBidReceive(bidResponse.bidderResponseContainer);
                }

            }

            @Override
            public void onFailedBidResponse(String error) {
                AdError adError = new AdError(error);
                BidResponse bidResponse;
                if (pubNewPreBidHTMLHandler != null) {
                    bidResponse = getBestBidAndAd(adError);
                    pubNewPreBidHTMLHandler.bidFail(bidResponse.error);


                }
            }

            @Override
            public void onFailedRequestWithTimeout(String error) {
                // Timeouts reach the publisher as a ServerRequestFailed held in an AdError
                // variable, while other failures use a plain AdError.
                AdError adError = new ServerRequestFailed(error);
                BidResponse bidResponse;
                if (pubNewPreBidHTMLHandler != null) {
                    bidResponse = getBestBidAndAd(adError);
                    pubNewPreBidHTMLHandler.bidFail(bidResponse.error);

                }
            }
        });


        bidderList.add(openXBidder);

    }
/**
 * Made anew for every response, so a container already handed to the publisher keeps its values.
 */
private BidderResponseContainer container;


    /**
     * The result holds the values of the bidder with the highest bid (a bidder that has not
     * responded holds 0). The error argument is stored unchanged, and null means success.
     */
    private BidResponse getBestBidAndAd(AdError error)
    {
        container = new BidderResponseContainer();
        // Starting at Integer.MIN_VALUE lets the first bidder win its comparison even with the 0
        // of a bidder that has not responded. The test is strict, so a tie keeps the earlier
        // bidder: bids 5, 12, 12 pick the second bidder with bidValue 12. An empty list leaves the
        // container and error as they were.
        int maxBid = Integer.MIN_VALUE;
        for (int i = 0; i < bidderList.size(); i++) {
            if (bidderList.get(i).getRoundedBidValue() > maxBid) {
                maxBid = bidderList.get(i).getRoundedBidValue();
                container.bidValue = maxBid;
                // Reads the field through a Bidder reference, so for an OpenXBidder this is the
                // timeout its constructor took from the map.
                bidResponse.clientTimeout = bidderList.get(i).clientTimeout;
                bidResponse.currentTransactionState = bidderList.get(i).transactionState;

                container.impressionUrl = bidderList.get(i).getBidderImpressionUrl();
                container.clickUrl = bidderList.get(i).getBidderClickUrl();
                bidResponse.bidderDeltaAfterResponse = bidderList.get(i).bidderDelta;
                container.adHTML = bidderList.get(i).getBidderAdHtml();
                container.isMRAID = bidderList.get(i).isMRAID();
                bidResponse.error = error;
                bidResponse.bidderResponseContainer = container;
            }
        }

        return bidResponse;
    }

    /**
     * Destroys the OpenXBidder of the last load; a load destroys the one before it.
     */
    public void destroy() {

        if (openXBidder != null) {
            // The bidder stays in the list until the next load removes it.
            openXBidder.destroy(true);
        }
    }

    public void trackAdClick(String url) {
        // Hands the URL to the shared tracking helper; the manager keeps no click state.
        Utils.sendTrackingEvents(url);
    }

}
