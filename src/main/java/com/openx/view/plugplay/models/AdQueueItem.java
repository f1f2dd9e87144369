package com.openx.view.plugplay.models;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.loading.ChainManager;
import com.openx.view.plugplay.loading.ChainManagerListener;

import java.util.ArrayList;

/** One load of an AdConfiguration: runs its ad chain and keeps the creatives it gave. */
public class AdQueueItem implements ChainManagerListener {

    /** The refresh values of the chain, null when it came from no server answer. */
    public ChainModel chainInfo;

    /** The loaded creatives. */
    public AdForms data;

    private final AdConfiguration config;
    private final AdQueueItemListener listener;
    private ChainManager chainManager;

    public AdQueueItem(AdConfiguration config, AdQueueItemListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void load() throws AdError {
        chainManager = new ChainManager(this);
        chainManager.loadAdChain(config);
    }

    @Override
    public void creativesLoaded(ArrayList<CreativeProtocol> creatives, ChainModel chainInfo) {
        this.chainInfo = chainInfo;
        data = new AdForms();
        data.pod = creatives;
        listener.adQueueItemIsReady(this);
    }

    @Override
    public void creativesFailedToLoad(AdError err) {
        listener.adQueueItemFailedToLoad(err, this);
    }

    public void destroy() {
        if (chainManager != null) {
            chainManager.destroy();
        }
    }
}
