package com.openx.view.plugplay.errors;

/** The thrown error type for all server request to the ad server errors. */
public class ServerRequestFailed extends AdError {

    private static final long serialVersionUID = 1L;

    public ServerRequestFailed(String message) {
        // The message is appended straight after the colon, with no space added.
        super("Could not send request to server:" + message);
    }

}
