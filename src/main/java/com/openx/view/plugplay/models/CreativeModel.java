package com.openx.view.plugplay.models;

import com.openx.view.plugplay.networking.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;

/** The data of one creative and the URLs its events are tracked at. */
public class CreativeModel {

    public enum DisplayType {
        Master
    }

    public HashMap<String, String> creativeData = new HashMap<String, String>();
    public HashMap<TrackingEvent_NEW.Events, ArrayList<String>> trackingURLs = new HashMap<TrackingEvent_NEW.Events, ArrayList<String>>();

    public int displayDurationInSeconds;
    public int refreshMax;
    public int sequenceNumber;
    public int width;
    public int height;
    public DisplayType displayType;

    private final TrackingManager trackingManager;

    public CreativeModel(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    /** The URLs replace any registered before for the event. */
    public void registerTrackingEvent(TrackingEvent_NEW.Events event, ArrayList<String> urls) {
        trackingURLs.put(event, urls);
    }

    /** Sends a GET to each URL registered for the event. */
    public void trackEvent(TrackingEvent_NEW.Events event) {
        ArrayList<String> urls = trackingURLs.get(event);
        if (urls != null) {
            for (String url : urls) {
                trackingManager.fireTrackingURL(url);
            }
        }
    }
}
