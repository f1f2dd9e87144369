package com.openx.view.plugplay.models;

import java.util.HashMap;

/** One element of the ad chain: what a creative is built from. */
public class ChainElement {

    public AdConfiguration.AdUnitIdentifierType adUnitIdentifierType;
    public AdConfiguration.LoadType loadType;

    /** The element's values by name (html, revenue, transactionState, impressionURL...). */
    public HashMap<String, String> data = new HashMap<String, String>();

    public int displayDurationInSeconds;
    public int autoRefreshMax;
    public int autoRefreshDelayInSeconds;
    public int numOfRefreshes;

    public ChainElement(AdConfiguration.AdUnitIdentifierType adUnitIdentifierType, AdConfiguration.LoadType loadType) {
        this.adUnitIdentifierType = adUnitIdentifierType;
        this.loadType = loadType;
    }
}
