/*
 * Fetches the ad chain for an AdConfiguration. It builds the URL on the caller's thread, runs one
 * blocking GET on a new thread per call, and posts the outcome to the main looper. There, exactly
 * one ResponseHandler method is called, unless destroy came first. The outcomes are exclusive: an
 * exception, a non-2xx status, or a 2xx answer given to processResponse.
 */
package com.openx.view.plugplay.networking.modelcontrollers;

import android.os.Handler;
import android.os.Looper;

import com.openx.view.plugplay.models.AdConfiguration;
import com.openx.view.plugplay.networking.BaseNetworkTask;
import com.openx.view.plugplay.networking.ResponseHandler;
import com.openx.view.plugplay.networking.parameters.BasicParameterBuilder;
import com.openx.view.plugplay.networking.parameters.ParameterBuilder;
import com.openx.view.plugplay.networking.urlBuilder.PathBuilder;
import com.openx.view.plugplay.networking.urlBuilder.URLBuilder;

import java.util.ArrayList;

/** Asks the ad server for the ad chain (ACJ: ad chain JSON). */
public class AdChainModelController {

    /** The ad chain path on the ad server. */
    public static final String ACJ_PATH = "/acj";

    private final BasicParameterBuilder parameterBuilder;
    /**
     * Bound to the main looper, so every handler call runs on the main thread, whichever thread
     * made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked inside the posted callback, so a destroy before that callback runs drops the result
     * even if the GET has already finished.
     */
    private volatile boolean destroyed = false;

    public AdChainModelController(BasicParameterBuilder parameterBuilder) {
        this.parameterBuilder = parameterBuilder;
    }

    /**
     * GETs the chain from the request's domain in the background and tells the handler on the main
     * thread. An exception while the handler reads the answer is passed to
     * processErrorSendException.
     */
    public void getAdsACJStyle(AdConfiguration config, final ResponseHandler handler) {
        ArrayList<ParameterBuilder> builders = new ArrayList<ParameterBuilder>();
        builders.add(parameterBuilder);
        // config.request and its identifier must be non-null; a bad config throws here, to the
        // caller, not to the handler.
        final String url = new URLBuilder(new PathBuilder(ACJ_PATH), builders).buildURL(config.request.identifier.domain).fullURL();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken on the worker thread, so the duration passed to the handler covers the GET
                // plus the wait in the main queue.
                final long start = System.currentTimeMillis();
                BaseNetworkTask.GetUrlResult result = null;
                Exception error = null;
                try {
                    result = BaseNetworkTask.getUrl(url);
                }
                catch (Exception e) {
                    error = e;
                }
                // Copied to finals so the posted Runnable can capture them; getUrl either returns
                // or throws, so exactly one of the two is non-null.
                final BaseNetworkTask.GetUrlResult answer = result;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long duration = System.currentTimeMillis() - start;
                        if (destroyed) {
                            return;
                        }
                        if (failure != null) {
                            handler.processErrorSendException(failure, duration);
                        }
                        else if (answer.statusCode / 100 != 2) {
                            // Status is checked in hundreds: 204 / 100 = 2 passes, while 302 / 100
                            // = 3 and 404 / 100 = 4 come here as "HTTP 302" or "HTTP 404", with
                            // the body dropped.
                            handler.processError("HTTP " + answer.statusCode, duration);
                        }
                        else {
                            // Only RuntimeExceptions thrown while the handler reads the answer are
                            // redirected; an Error still reaches the main thread.
                            try {
                                handler.processResponse(answer);
                            }
                            catch (RuntimeException e) {
                                handler.processErrorSendException(e, duration);
                            }
                        }
                    }
                });
            }
        }, "AdChainRequest").start();
    }

    /** No handler call is made after this. */
    public void destroy() {
        // The GET in flight is not cancelled; its thread runs to the end and the posted result is
        // ignored.
        destroyed = true;
    }
}
