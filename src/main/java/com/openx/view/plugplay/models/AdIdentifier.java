package com.openx.view.plugplay.models;

import com.openx.view.plugplay.errors.AdError;

/** Names the ad to load: its kind, the ad server host and, for local ads, the HTML. */
public class AdIdentifier {

    public AdConfiguration.AdUnitIdentifierType type;

    /** The ad server's host (with its port if any, no scheme). */
    public String domain;

    public String html;

    public AdIdentifier(AdConfiguration.AdUnitIdentifierType type) throws AdError {
        if (type == null) {
            throw new AdError("AdIdentifier needs a type");
        }
        this.type = type;
    }
}
