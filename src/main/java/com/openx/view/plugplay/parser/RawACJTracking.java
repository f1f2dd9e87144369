package com.openx.view.plugplay.parser;

import com.openx.view.plugplay.networking.tracking.ACJBasicTracking;
import com.openx.view.plugplay.networking.tracking.TrackingEventType;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The impression (rtype "ri") and click ("rc") URLs of an ad chain answer, made from its record
 * template: {rtype}, {txn_state} and {medium} are replaced (the last two URL-encoded).
 */
public class RawACJTracking {

    private final String transactionState;
    private final String medium;
    private final String recordTemplate;

    public RawACJTracking(String transactionState, String medium, String recordTemplate) {
        this.transactionState = transactionState;
        this.medium = medium;
        this.recordTemplate = recordTemplate;
    }

    /** Empty when the answer has no record template. */
    public ArrayList<ACJBasicTracking> trackingEventsForACJ() {
        ArrayList<ACJBasicTracking> events = new ArrayList<ACJBasicTracking>();
        if (recordTemplate != null && recordTemplate.length() > 0) {
            events.add(new ACJBasicTracking(TrackingEventType.TrackingEventEnum.Impression, format("ri")));
            events.add(new ACJBasicTracking(TrackingEventType.TrackingEventEnum.Click, format("rc")));
        }
        return events;
    }

    private String format(String rtype) {
        return recordTemplate.replace("{rtype}", rtype)
                .replace("{txn_state}", Uri.encode(transactionState == null ? "" : transactionState))
                .replace("{medium}", Uri.encode(medium == null ? "" : medium));
    }
}
