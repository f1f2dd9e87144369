package com.openx.view.plugplay.networking;

/** Hears on the main thread how a request ended (durations in ms). */
public interface ResponseHandler {

    /** A 2xx answer. */
    void processResponse(BaseNetworkTask.GetUrlResult result);

    /** Any other answer. */
    void processError(String msg, long duration);

    /** No answer, or the answer could not be handled. */
    void processErrorSendException(Exception e, long duration);
}
