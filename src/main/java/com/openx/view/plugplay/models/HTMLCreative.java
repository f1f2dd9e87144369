package com.openx.view.plugplay.models;

import com.openx.view.plugplay.errors.AdError;

/** An HTML creative; a bid hands its HTML on, so nothing is rendered here. */
public class HTMLCreative extends CreativeProtocol {

    public HTMLCreative(CreativeModel model, AdConfiguration.LoadType loadType) throws AdError {
        if (model == null) {
            throw new AdError("HTMLCreative needs a model");
        }
        this.model = model;
    }
}
