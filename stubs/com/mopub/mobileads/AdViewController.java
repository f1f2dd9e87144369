// Stand-in for the MoPub SDK 4.7.1's AdViewController (com.mopub.mobileads): asks the ad server for
// an ad for its view's ad unit and keywords, GET http://<host>/m/ad?id=<ad unit>&q=<keywords>&f=
// <banner|interstitial>, in the background. The answer, JSON {"custom_event_class","body"},
// goes on the main thread to onAdLoadSuccess, which has the view create that custom event; no host,
// no answer or a non-2xx answer is a no-fill failure.
package com.mopub.mobileads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.Constants;
import com.mopub.network.AdResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AdViewController {

    protected final MoPubView mMoPubView;

    public AdViewController(Context context, MoPubView view) {
        mMoPubView = view;
    }

    /** The ad server's host (host:port); null when none is set. */
    protected String getServerHostname() {
        return Constants.HOST;
    }

    void loadAd() {
        String host = getServerHostname();
        if (host == null) {
            mMoPubView.adFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        final String url = "http://" + host + "/m/ad?id=" + Uri.encode(mMoPubView.getAdUnitId())
                + "&q=" + Uri.encode(mMoPubView.getKeywords() == null ? "" : mMoPubView.getKeywords())
                + "&f=" + (mMoPubView instanceof MoPubInterstitial.MoPubInterstitialView ? "interstitial" : "banner");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                AdResponse response = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() / 100 == 2) {
                        InputStream in = c.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0;) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                        JSONObject answer = new JSONObject(body.toString("UTF-8"));
                        response = new AdResponse.Builder().setResponseBody(answer.optString("body", null))
                                .setCustomEventClassName(answer.getString("custom_event_class")).build();
                    }
                    c.disconnect();
                }
                catch (Exception e) {
                    response = null;
                }
                final AdResponse answered = response;
                main.post(new Runnable() {
                    public void run() {
                        if (answered == null) {
                            mMoPubView.adFailed(MoPubErrorCode.NO_FILL);
                        } else {
                            onAdLoadSuccess(answered);
                        }
                    }
                });
            }
        }, "MoPubAdRequest").start();
    }

    /**
     * Has the view create and load the answer's custom event. An HTML or MRAID body goes to it as
     * the "Html-Response-Body" server extra unless the extras hold one.
     */
    void onAdLoadSuccess(AdResponse adResponse) {
        Map<String, String> serverExtras = new HashMap<String, String>();
        if (adResponse.getServerExtras() != null) {
            serverExtras.putAll(adResponse.getServerExtras());
        }
        if (adResponse.getStringBody() != null && !serverExtras.containsKey("Html-Response-Body")) {
            serverExtras.put("Html-Response-Body", adResponse.getStringBody());
        }
        mMoPubView.loadCustomEvent(adResponse.getCustomEventClassName(), serverExtras);
    }
}
