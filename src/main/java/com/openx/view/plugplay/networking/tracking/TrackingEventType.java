package com.openx.view.plugplay.networking.tracking;

/** The events an ad chain answer gives tracking URLs for. */
public class TrackingEventType {

    public enum TrackingEventEnum {
        Impression, Click
    }
}
