package com.openx.view.plugplay.models;

/** The events a creative tracks. */
public class TrackingEvent_NEW {

    public enum Events {
        Impression, Click, BidOutcome
    }
}
