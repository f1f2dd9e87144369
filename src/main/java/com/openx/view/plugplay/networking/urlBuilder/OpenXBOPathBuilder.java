package com.openx.view.plugplay.networking.urlBuilder;

/** The bid outcome path on the ad server. */
public class OpenXBOPathBuilder extends PathBuilder {

    public OpenXBOPathBuilder() {
        super("/bo");
    }
}
