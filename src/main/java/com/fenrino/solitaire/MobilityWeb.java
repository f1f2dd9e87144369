package com.fenrino.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the Intent extra "website" (R.layout.web); links stay inside.
 */
public class MobilityWeb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        WebView web = (WebView) findViewById(R.id.webview);
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("website");
        if (url != null) {
            web.loadUrl(url);
        }
    }
}
