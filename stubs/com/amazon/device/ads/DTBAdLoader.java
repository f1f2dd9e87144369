// Stand-in for Amazon's DTB SDK DTBAdLoader (com.amazon.device.ads): asks for a bid for its slots.
// loadAd answers on the main thread: with an app key (AdRegistration) and a slot a bid whose MoPub
// keywords are "amznslots:i1p1", else a failure.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdLoader {

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public static class Factory {
        public static DTBAdLoader createAdLoader(Context context) {
            return new DTBAdLoader();
        }
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (AdRegistration.appKey == null || sizes.length == 0 || sizes[0].slotUUID == null || sizes[0].slotUUID.length() == 0) {
                    callback.onFailure(new AdError("No app key or slot"));
                } else {
                    callback.onSuccess(new DTBAdResponse("amznslots:i1p1"));
                }
            }
        });
    }
}
