// Stand-in for the Greystripe (Conversant) SDK's GSAdErrorCode (com.greystripe.sdk): why a fetch
// failed.
package com.greystripe.sdk;

public enum GSAdErrorCode {
    NO_AD("No ad available");

    private final String message;

    GSAdErrorCode(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
