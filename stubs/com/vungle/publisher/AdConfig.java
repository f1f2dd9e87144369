// Stand-in for the Vungle publisher SDK's AdConfig (com.vungle.publisher): the options of one play.
package com.vungle.publisher;

public class AdConfig {

    boolean incentivized;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    /** This stand-in's ad screen always closes with "Close". */
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }
}
