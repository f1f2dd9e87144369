package com.elrilor.view.plugplay.models;

/** A creative built from a chain element. */
public abstract class CreativeProtocol {

    public CreativeModel model;
}
