package com.openx.view.plugplay.models;

/** A creative built from a chain element. */
public abstract class CreativeProtocol {

    public CreativeModel model;
}
