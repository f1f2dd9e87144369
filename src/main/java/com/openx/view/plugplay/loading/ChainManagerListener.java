package com.openx.view.plugplay.loading;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.models.ChainModel;
import com.openx.view.plugplay.models.CreativeProtocol;

import java.util.ArrayList;

/** Hears from a ChainManager whether the ad chain gave creatives. */
public interface ChainManagerListener {

    /** chainInfo is null when the chain came from no server answer (the HTML path). */
    void creativesLoaded(ArrayList<CreativeProtocol> creatives, ChainModel chainInfo);

    void creativesFailedToLoad(AdError err);
}
