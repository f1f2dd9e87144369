// Stand-in for the MoPub SDK 4.7.1's HtmlBanner (com.mopub.mobileads): the custom event of an HTML
// banner; the "Html-Response-Body" server extra goes into a WebView, which is the banner's view.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public class HtmlBanner extends CustomEventBanner {

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        WebView web = new WebView(context);
        web.loadDataWithBaseURL(null, serverExtras.get("Html-Response-Body"), "text/html", "UTF-8", null);
        listener.onBannerLoaded(web);
    }

    @Override
    protected void onInvalidate() {
    }
}
