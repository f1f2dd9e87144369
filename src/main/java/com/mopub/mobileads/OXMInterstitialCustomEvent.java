/*
 * Wraps ad markup from localExtras in html tags, stores it and the tracking URL in serverExtras,
 * and builds an html or mraid ad response as "OXismraid" directs. The response goes to a new
 * AdViewController bound to the inner view of the MoPubInterstitial found under "view".
 * showInterstitial and onInvalidate do nothing, and the static OXWinner flag is set on each load.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.network.AdResponse;

import java.util.Map;

public class OXMInterstitialCustomEvent extends CustomEventInterstitial {

    CustomEventInterstitial.CustomEventInterstitialListener mCustomEventInterstitialListener;
    Context mContext;
    Map<String, String> mServerExtras;
    String riurl;
    private boolean isMRAID;
    private AdResponse adResponse;

    public static boolean OXWinner;

    @Override
    public void loadInterstitial(final Context context,
            CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        OXWinner = true;
        mContext = context;
        riurl = (String) localExtras.get("OXriurl");
        mCustomEventInterstitialListener = customEventInterstitialListener;
        String openxhtml = (String) localExtras.get("OXhtml");
        openxhtml = "<html> " + openxhtml + "</html>";
        // Writes straight into the caller's map, so it must be mutable and the caller sees the
        // added keys.
        serverExtras.put("Html-Response-Body", openxhtml);
        // The tracking URL travels in serverExtras here rather than as an injected head script as
        // in the banner event.
        serverExtras.put("OXriurl", riurl);
        mServerExtras = serverExtras;
        MoPubInterstitial interstitial = (MoPubInterstitial) localExtras.get("view");

        isMRAID = (Boolean) localExtras.get("OXismraid");
        // The "view" entry must be a MoPubInterstitial; the controller binds to its inner view,
        // not to the interstitial itself.
        AdViewController controller = new AdViewController(context, interstitial.getMoPubInterstitialView());
        if (!isMRAID)
            adResponse = new AdResponse.Builder().setAdType("html").setResponseBody(openxhtml)
                    .setCustomEventClassName("com.mopub.mobileads.HtmlInterstitialHelper").setServerExtras(mServerExtras)
                    .build();
        else
            adResponse = new AdResponse.Builder().setAdType("mraid").setResponseBody(openxhtml)
                    .setCustomEventClassName("com.mopub.mraid.MraidInterstitialHelper").setServerExtras(mServerExtras)
                    .build();
        controller.onAdLoadSuccess(adResponse);
    }

    @Override
    public void showInterstitial() {

    }

    @Override
    public void onInvalidate() {

    }

}
