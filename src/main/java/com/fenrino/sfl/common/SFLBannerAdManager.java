/*
 * Adds a banner slot to the end of a layout: a holder frame that first holds an AdMob banner and,
 * if that banner fails to load, swaps in one of the app's own banners picked at random. The
 * manager is a single shared instance, and its Random is shared by every slot it creates. The
 * returned holder is the view to keep, because its contents may change after the ad loads.
 */
package com.fenrino.sfl.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Random;

/**
 * Puts a banner at the end of a layout: an AdMob banner, and when it fails to load one of the
 * app's own banners for its other games.
 */
public class SFLBannerAdManager {

    /** One of the app's own banners: an image in widths 320/640/1280 and where a tap goes. */
    public static class InternalBannerAdInfo {
        /**
         * The image is given the screen width when the banner is built.
         */
        final MWImage image;
        final String targetPackage;
        /**
         * Must not be null, because a tap calls length() on it.
         */
        final String clickUrl;

        /** clickUrl takes the device id in its %s; an empty one opens the store page. */
        public InternalBannerAdInfo(MWImage image, String targetPackage, String clickUrl) {
            this.image = image;
            this.targetPackage = targetPackage;
            this.clickUrl = clickUrl;
        }
    }

    /**
     * Created on the first call to instance() and kept for the life of the process.
     */
    private static SFLBannerAdManager instance;
    private final Random random = new Random();

    public static SFLBannerAdManager instance() {
        if (instance == null) {
            instance = new SFLBannerAdManager();
        }
        return instance;
    }

    /**
     * The holder is added to the layout before the ad loads, so the fallback banner takes the same
     * place in the layout. This method returns the holder, not the AdView.
     */
    public View addBannerAd(final Activity activity, ViewGroup layout, String adUnitId,
                            final List<InternalBannerAdInfo> internalAds) {
        final FrameLayout holder = new FrameLayout(activity);
        layout.addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Removes the failed AdView so that only the fallback banner stays in the frame.
                holder.removeAllViews();
                // With an empty list the holder stays empty after a failure.
                if (!internalAds.isEmpty()) {
                    // nextInt(size) gives 0 to size-1, so with three banners it picks index 0, 1
                    // or 2 with equal odds.
                    holder.addView(makeInternalBanner(activity, internalAds.get(random.nextInt(internalAds.size()))));
                }
            }
        });
        holder.addView(adView);
        // The request starts only after the listener and view are in place, so a failure is always
        // handled.
        adView.loadAd(new AdRequest.Builder().build());
        return holder;
    }

    private View makeInternalBanner(final Activity activity, final InternalBannerAdInfo info) {
        ImageView banner = new ImageView(activity);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        banner.setImageDrawable(info.image.getDrawable(activity, width));
        banner.setAdjustViewBounds(true);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty clickUrl gets the device's ANDROID_ID put in for its %s and opens in
                // a viewer. An empty one opens the Google Play page of targetPackage, since amazon
                // is false.
                if (info.clickUrl.length() > 0) {
                    String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(info.clickUrl, deviceId))));
                } else {
                    Shared.launchAppStorePage(activity, info.targetPackage, false);
                }
            }
        });
        return banner;
    }
}
