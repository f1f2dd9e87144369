// Stand-in for the MoPub SDK 4.7.1 fork's HtmlInterstitialHelper (com.mopub.mobileads): the custom
// event of an HTML interstitial. It is loaded at once when the "Html-Response-Body" server extra is
// there (no fill without it). Shown, it opens a full-screen ad with the HTML in a WebView (a tap on
// it is a click) and a "Close" word, and sends a GET to the "OXriurl" server extra (the impression)
// when there is one.
package com.mopub.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HtmlInterstitialHelper extends CustomEventInterstitial {

    private Context context;
    private CustomEventInterstitialListener listener;
    private String html;
    private String impressionUrl;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;
        this.listener = listener;
        html = serverExtras.get("Html-Response-Body");
        impressionUrl = serverExtras.get("OXriurl");
        if (html == null) {
            listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        } else {
            listener.onInterstitialLoaded();
        }
    }

    @Override
    protected void showInterstitial() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        WebView web = new WebView(context);
        web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        web.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onInterstitialClicked();
            }
        });
        box.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onInterstitialDismissed();
            }
        });
        box.addView(close);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.show();
        listener.onInterstitialShown();
        if (impressionUrl != null) {
            final String url = impressionUrl;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.getResponseCode();
                        c.disconnect();
                    }
                    catch (Exception e) {
                        // an impression that cannot be sent is dropped
                    }
                }
            }, "MoPubImpression").start();
        }
    }

    @Override
    protected void onInvalidate() {
    }
}
