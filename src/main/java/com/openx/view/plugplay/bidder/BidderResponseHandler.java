package com.openx.view.plugplay.bidder;

/** Hears once per request from a Bidder how its bid ended. */
public interface BidderResponseHandler {

    /** The bidder holds a bid; read it through its getters. */
    void onSuccessfulBidResponse();

    void onFailedBidResponse(String error);

    /** No answer came within the client timeout. */
    void onFailedRequestWithTimeout(String error);
}
