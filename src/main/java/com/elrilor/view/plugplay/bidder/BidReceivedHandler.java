package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.errors.AdError;

/** The publisher's side of BidderManager: a bid or why there is none. */
public interface BidReceivedHandler {

    void onBidReceive(Bidder.BidderResponseContainer container);

    void bidFail(AdError error);
}
