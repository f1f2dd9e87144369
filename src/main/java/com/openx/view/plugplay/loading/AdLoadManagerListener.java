package com.openx.view.plugplay.loading;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.models.AdForms;

/** Hears from an AdLoadManager whether its load gave an ad. */
public interface AdLoadManagerListener {

    /** The creatives of the loaded ad. */
    void adReadyForDisplay(AdForms adForm);

    void failedToLoadAd(AdError error);
}
