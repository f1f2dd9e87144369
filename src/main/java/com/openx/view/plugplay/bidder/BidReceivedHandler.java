package com.openx.view.plugplay.bidder;

import com.openx.view.plugplay.errors.AdError;

/** The publisher's side of BidderManager: a bid or why there is none. */
public interface BidReceivedHandler {

    void onBidReceive(Bidder.BidderResponseContainer container);

    void bidFail(AdError error);
}
