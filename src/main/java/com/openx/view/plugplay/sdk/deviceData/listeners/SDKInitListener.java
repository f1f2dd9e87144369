package com.openx.view.plugplay.sdk.deviceData.listeners;

/** Told when OXSettings.initSDK has set the SDK up. */
public interface SDKInitListener {

    void onSDKInit();
}
