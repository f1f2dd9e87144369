// Stand-in for Amazon's DTB SDK DTBAdCallback (com.amazon.device.ads): the answer to a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
