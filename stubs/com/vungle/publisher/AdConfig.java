// Stand-in for the Vungle publisher SDK's AdConfig (com.vungle.publisher): the options of one play.
package com.vungle.publisher;

public class AdConfig {

    boolean incentivized;
    boolean backButtonImmediatelyEnabled;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }
}
