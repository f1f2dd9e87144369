package com.openx.view.plugplay.models;

/** The refresh values an ad chain answer set (delay in seconds). */
public class ChainModel {

    public int autoRefreshDelay;
    public int autoRefreshMax;
}
