// Stand-in for the MoPub SDK 4.7.1 fork's MoPubInterstitial (com.mopub.mobileads): an interstitial
// for one ad unit. load() asks the ad server on the main thread; here the answer is a placeholder
// ad for any ad unit id and a no-fill failure for an empty one. A loaded ad reports its creative id
// (readCreativeId, which the fork's listener adds) and then onInterstitialLoaded. show() opens the
// placeholder ad screen; "Close" gives onInterstitialDismissed (a screen that cannot open, a failure).
// When the ad server's host is set (com.mopub.common.Constants.HOST, or the host of the view's
// controller), load() asks that server through the interstitial's view instead; the custom event it
// names is created by class name and loaded with the local extras, and show() shows it.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);

        /**
         * The fork's addition: the id of the creative the ad server answered with.
         */
        void readCreativeId(String creativeId);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private String keywords;
    private boolean ready;
    private Map<String, Object> localExtras = new HashMap<String, Object>();
    private MoPubInterstitialView interstitialView;
    private CustomEventInterstitialAdapter customEventAdapter;

    /** The interstitial's view: it asks the ad server and creates the interstitial custom event. */
    public class MoPubInterstitialView extends MoPubView {

        public MoPubInterstitialView(Context context) {
            super(context);
        }

        @Override
        protected void loadCustomEvent(String className, Map<String, String> serverExtras) {
            if (customEventAdapter != null) {
                customEventAdapter.invalidate();
            }
            customEventAdapter = new CustomEventInterstitialAdapter(MoPubInterstitial.this);
            customEventAdapter.load(getContext(), className, serverExtras);
        }

        @Override
        protected void adFailed(MoPubErrorCode errorCode) {
            MoPubInterstitial.this.adFailed(errorCode);
        }
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        interstitialView = new MoPubInterstitialView(activity);
        interstitialView.setAdUnitId(adUnitId);
    }

    public Map<String, Object> getLocalExtras() {
        return localExtras;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public MoPubInterstitialView getMoPubInterstitialView() {
        return interstitialView;
    }

    protected void setInterstitialView(MoPubInterstitialView view) {
        interstitialView = view;
    }

    InterstitialAdListener getInterstitialAdListener() {
        return listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void load() {
        ready = false;
        customEventAdapter = null;
        if (interstitialView.mAdViewController.getServerHostname() != null) {
            interstitialView.setKeywords(keywords);
            interstitialView.loadAd();
            return;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    adFailed(MoPubErrorCode.NO_FILL);
                } else {
                    listener.readCreativeId("placeholder-" + adUnitId);
                    adLoaded();
                }
            }
        });
    }

    /**
     * The ad server's answer arrived and the creative is loaded.
     */
    protected void adLoaded() {
        ready = true;
        listener.onInterstitialLoaded(this);
    }

    protected void adFailed(MoPubErrorCode errorCode) {
        ready = false;
        listener.onInterstitialFailed(this, errorCode);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (customEventAdapter != null) {
            customEventAdapter.show();
            return true;
        }
        AdScreen.post(new Runnable() {
            public void run() {
                if (AdScreen.show(activity, "MoPub ad", new Runnable() {
                    public void run() {
                        listener.onInterstitialDismissed(MoPubInterstitial.this);
                    }
                })) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                } else {
                    adFailed(MoPubErrorCode.NO_FILL);
                }
            }
        });
        return true;
    }
}
