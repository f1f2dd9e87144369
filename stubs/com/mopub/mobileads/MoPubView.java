// Stand-in for the MoPub SDK 4.7.1 fork's MoPubView (com.mopub.mobileads): a banner for one ad unit,
// and the base of the interstitial's view. loadAd() asks the ad server (its AdViewController) with
// the keywords; the answer names a custom event class, which is created by that name and loaded
// with the local extras and the server extras. A banner's view is shown in this view.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {

    protected AdViewController mAdViewController;
    private String adUnitId;
    private String keywords;
    private Map<String, Object> localExtras = new HashMap<String, Object>();

    public MoPubView(Context context) {
        super(context);
        mAdViewController = new AdViewController(context, this);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    /** This stand-in never refreshes. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void loadAd() {
        mAdViewController.loadAd();
    }

    /** The ad server named className: the banner custom event of that name is created and loaded. */
    protected void loadCustomEvent(String className, Map<String, String> serverExtras) {
        CustomEventBanner banner;
        try {
            banner = (CustomEventBanner) Class.forName(className).newInstance();
        }
        catch (Exception e) {
            adFailed(MoPubErrorCode.NO_FILL);
            return;
        }
        banner.loadBanner(getContext(), new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) {
                removeAllViews();
                addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, localExtras, serverExtras);
    }

    /** The ad server had no ad; a banner then stays empty. */
    protected void adFailed(MoPubErrorCode errorCode) {
    }
}
