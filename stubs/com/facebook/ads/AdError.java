// Stand-in for Facebook Audience Network 4.x's AdError (com.facebook.ads): why a load failed.
package com.facebook.ads;

public class AdError {

    /** No ad for this request, as the SDK answers an empty placement id. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
