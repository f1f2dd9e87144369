// Stand-in for the Chartboost SDK's CBError (com.chartboost.sdk.Model): why a load or a click
// failed.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }

    public enum CBClickError {
    }
}
