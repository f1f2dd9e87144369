package com.openx.view.plugplay.models;

/** What to load and how often to refresh it (delays in seconds; 0 = no refresh, max 0 = unlimited). */
public class AdConfiguration {

    /** How the ad unit is named: an ad unit id, a MoPub ad unit, or local HTML. */
    public enum AdUnitIdentifierType {
        AUID, MOPUB, HTML
    }

    /** How the creative is shown. */
    public enum LoadType {
        ViewType
    }

    public OXAdRequest request;
    public int autoRefreshDelay;
    public int autoRefreshMax;
    public int numRefreshes;
}
