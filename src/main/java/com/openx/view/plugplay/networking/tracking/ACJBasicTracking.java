/*
 * Pairs an event type with a tracking URL that is already formatted; formatTrackingURL returns it
 * unchanged and does no formatting of its own.
 */
package com.openx.view.plugplay.networking.tracking;

/** One tracking URL of an ad chain answer. */
public class ACJBasicTracking {

    private final TrackingEventType.TrackingEventEnum type;
    private final String url;

    public ACJBasicTracking(TrackingEventType.TrackingEventEnum type, String url) {
        this.type = type;
        this.url = url;
    }

    public TrackingEventType.TrackingEventEnum getTrackingEventType() {
        return type;
    }

    public String formatTrackingURL() {
        return url;
    }
}
