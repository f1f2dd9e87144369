/*
 * Turns ad markup passed in localExtras into a MoPub ad response and hands it to a new
 * AdViewController for the MoPubView found under "view". The tracking URL under "OXriurl" is
 * quoted and placed in a script in the page head. The "OXismraid" flag chooses between an html and
 * an mraid custom event class. The static OXWinner flag is set on every load.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

public class OXMBannerCustomEvent extends CustomEventBanner {
    public static final String TAG = "OXMBannerCustomEvent";
    CustomEventBanner.CustomEventBannerListener mCustomEventBannerListener;
    private boolean isMRAID;
    String riurl;
    private AdResponse adResponse;
    /**
     * Static, so it is shared by all instances; each load sets it to true and nothing here resets
     * it.
     */
    public static boolean OXWinner;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        OXWinner = true;
        MoPubView mpubview = (MoPubView) localExtras.get("view");
        AdViewController controller = new AdViewController(context, mpubview);
        riurl = (String) localExtras.get("OXriurl");
        // Turns the URL into a JavaScript string statement for the script template, so a value u
        // becomes "u"; with quotes and a trailing semicolon.
        riurl = "\"" + riurl + "\";";
        String riScript = appendRiToTrackingScript(riurl);
        String openxhtml = (String) localExtras.get("OXhtml");
        // The ad markup follows the closing head tag, so the tracking script sits in the head
        // ahead of the ad content.
        openxhtml = "<html><head>" + riScript + "</head>" + openxhtml + "</html>";
        // The entry must be present, since unboxing a missing Boolean throws NullPointerException.
        isMRAID = (Boolean) localExtras.get("OXismraid");
        Map<String, String> childServerExtras = new HashMap<String, String>();
        childServerExtras.put("Html-Response-Body", openxhtml);
        // putAll runs after the body is stored, so a Html-Response-Body key in serverExtras
        // replaces the built markup.
        childServerExtras.putAll(serverExtras);

        if (!isMRAID) {
            // Non-MRAID ads report success at once with an empty placeholder View, before the real
            // response is built.
            customEventBannerListener.onBannerLoaded(new View(context));
        }

        if (!isMRAID)
            adResponse = new AdResponse.Builder().setAdType("html").setResponseBody(openxhtml)
                    .setCustomEventClassName("com.mopub.mobileads.HtmlBanner").setServerExtras(childServerExtras)
                    .build();
        else
            adResponse = new AdResponse.Builder().setAdType("mraid").setResponseBody(openxhtml)
                    .setCustomEventClassName("com.mopub.mraid.MraidBannerHelper").setServerExtras(childServerExtras)
                    .build();
        controller.onAdLoadSuccess(adResponse);

    }

    @Override
    protected void onInvalidate() {

    }

    /**
     * Fills the single %s in the template with the quoted URL, giving urls[0]= "u"; so the script
     * adds a hidden span holding one img whose src is that URL. riTrackHelper is defined only when
     * it is not already a function, then called.
     */
    private String appendRiToTrackingScript(String riTemp) {
        String riscript =
                "<script type=\"text/javascript\"> if (riTrackHelper == null || typeof(riTrackHelper) != \"function\")"
                        + "\n      \t"
                        + "{"
                        + " function riTrackHelper() { "
                        + "var urls = new Array(); "
                        + "var i = 0;"
                        + "\n "
                        + "\turls[0]= %s "
                        + " \tvar hiddenSpan = document.createElement('span');"
                        + " hiddenSpan.style.display = 'none';"
                        + "\n      \t"
                        + "var i = 0;"
                        + "\n      \t"
                        + "for (var i=0;i<urls.length;i++)\n"
                        + "      \t"
                        + " {"
                        + " var img = document.createElement('img');"
                        + " img.src = urls[i];"
                        + " hiddenSpan.appendChild(img); }"
                        + "\n      \t "
                        + "  } }\n"
                        + "          if(typeof riTrackHelper == 'function') { riTrackHelper(); }\n" + "      </script>\n";

        return String.format(riscript, riTemp);
    }
}
