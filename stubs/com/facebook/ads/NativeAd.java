// Stand-in for Facebook Audience Network 4.x's NativeAd (com.facebook.ads): a native ad whose parts
// (icon, title, call to action) the app lays out itself. loadAd answers on the main thread: a
// placeholder ad when there is a placement id, a no-fill error when there is none. A click on a
// registered view is reported to the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {

    /** What loadAd downloads ahead of time. */
    public enum MediaCacheFlag {
        ICON
    }

    /** An ad image. */
    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }
    }

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<View>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (placementId == null || placementId.length() == 0) {
                    if (listener != null) {
                        listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(66, 103, 178)) : null;
    }

    public String getAdTitle() {
        return loaded ? "Sample Ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install Now" : null;
    }

    /**
     * Shows the image in the view (the placeholder icon is a plain colour).
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            view.setImageDrawable(new ColorDrawable(image.color));
        }
    }

    /**
     * Clicks on the given views go to the ad.
     */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
