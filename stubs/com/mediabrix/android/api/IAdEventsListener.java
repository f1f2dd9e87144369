// Stand-in for the MediaBrix SDK's IAdEventsListener (com.mediabrix.android.api): the callbacks.
package com.mediabrix.android.api;

public interface IAdEventsListener {

    void onStarted(String zone);

    void onAdReady(String zone);

    void onAdUnavailable(String zone);

    void onAdShown(String zone);

    void onAdClicked(String zone);

    void onAdRewardConfirmation(String zone);

    void onAdClosed(String zone);
}
