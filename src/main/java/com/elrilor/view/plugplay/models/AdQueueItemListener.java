package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;

/** Hears whether an AdQueueItem loaded. */
public interface AdQueueItemListener {

    void adQueueItemIsReady(AdQueueItem adQueueItem);

    void adQueueItemFailedToLoad(AdError error, AdQueueItem adQueueItem);
}
