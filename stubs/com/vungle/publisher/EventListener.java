// Stand-in for the Vungle publisher SDK's EventListener (com.vungle.publisher): the SDK's callbacks.
package com.vungle.publisher;

public interface EventListener {

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
