package com.openx.view.plugplay.models;

import java.util.ArrayList;

/** The creatives of one loaded ad, in display order. */
public class AdForms {

    public ArrayList<CreativeProtocol> pod;
}
