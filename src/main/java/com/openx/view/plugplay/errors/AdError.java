package com.openx.view.plugplay.errors;

/** The checked error of the SDK: why an ad or a bid could not be had. */
public class AdError extends Exception {

    private static final long serialVersionUID = 1L;

    public AdError(String message) {
        super(message);
    }
}
