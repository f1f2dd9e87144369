// Stand-in for the MoPub SDK 4.7.1's CustomEventBanner (com.mopub.mobileads): the base of a banner
// custom event, which MoPub creates by the class name its ad server answers.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    /** What a banner custom event tells MoPub. */
    public interface CustomEventBannerListener {
        /** The banner's view, shown in the MoPubView. */
        void onBannerLoaded(View bannerView);
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
