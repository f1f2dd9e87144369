/*
 * Receives the outcome of an AdQueueItem's load: ready once its data and chainInfo are set, or
 * failed with the error.
 */
package com.openx.view.plugplay.models;

import com.openx.view.plugplay.errors.AdError;

/** Hears whether an AdQueueItem loaded. */
public interface AdQueueItemListener {

    void adQueueItemIsReady(AdQueueItem adQueueItem);

    void adQueueItemFailedToLoad(AdError error, AdQueueItem adQueueItem);
}
