/*
 * Bundles one ad request; the constructor rejects a null identifier with an AdError, while
 * userParameters and loadType may be null.
 */
package com.openx.view.plugplay.models;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.networking.parameters.UserParameters;

/** One ad request: which ad, with which parameters, shown how. */
public class OXAdRequest {

    /**
     * Its domain is the host that AdChainModelController sends the ad chain GET to.
     */
    public AdIdentifier identifier;
    public UserParameters userParameters;
    public AdConfiguration.LoadType loadType;

    public OXAdRequest(AdIdentifier identifier, UserParameters userParameters, AdConfiguration.LoadType loadType) throws AdError {
        if (identifier == null) {
            throw new AdError("OXAdRequest needs an AdIdentifier");
        }
        this.identifier = identifier;
        this.userParameters = userParameters;
        this.loadType = loadType;
    }
}
