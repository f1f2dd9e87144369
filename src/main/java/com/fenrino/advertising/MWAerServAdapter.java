/*
 * Adapts AerServ interstitials to the MWAdNetAdapter contract. adapterInit checks the placement id
 * and API level. startNet builds a config with preloading, back-button handling and the event
 * listener, and request creates a fresh interstitial from that config. The listener maps SDK
 * events on the UI thread to the base class's click, success, error and dismiss callbacks. adReady
 * is set by the preload-ready event and consumed by display.
 */
package com.fenrino.advertising;

import android.os.Build;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;

import org.json.JSONObject;

public class MWAerServAdapter extends MWAdNetAdapter {

    private boolean adReady;
    private AerServInterstitial ad;
    private AerServConfig config;

    @Override
    public void adapterInit(JSONObject jsource) {
        this.netName = "AerServ";

        // Without a netid the source is marked unusable and never started.
        if (this.netID == null) {
            unusable = true;
            controller.logConfigError("Source="+sourceName+", netid is missing");
            return;
        }
        // requires API 19 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            unusable = true;
            return;
        }
    }

    @Override
    public boolean startNet() {
        // request reuses this config for each new interstitial, so these settings apply to every
        // ad it creates.
        config = new AerServConfig(activity, this.netID);
        config.setPreload(true);
        config.setPrecache(true);
        config.setEventListener(listener);
        config.enableBackButton(true);
        config.setBackButtonTimeout(5000);

        return true;
    }

    @Override
    public boolean request() {
        // Cleared first so isAdReady stays false until this interstitial reports PRELOAD_READY.
        adReady = false;
        ad = new AerServInterstitial(config);

        return true;
    }


    private AerServEventListener listener = new AerServEventListener() {
        @Override
        public void onAerServEvent(final AerServEvent event, final List<Object> args) {

            // handle the event on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch(event) {
                        case AD_CLICKED:
                            reportClick();
                            break;
                        case PRELOAD_READY:
                            adReady = true;
                            requestSuccess();
                            break;
                        case AD_FAILED:
                            requestError();
                            break;
                        case AD_DISMISSED:
                            adDismissed();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    @Override
    public boolean isAdReady() {
         return adReady;
    }

    @Override
    public boolean display() {
        if (!isAdReady()) {
             return false;
        }
        // Used once: the next ad needs a new request.
        adReady = false;
        controller.setNoStartStop();
        ad.show();
        return true;
    }

}
