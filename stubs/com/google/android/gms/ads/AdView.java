// Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads): an AdMob banner.
// loadAd answers on the main thread: with an ad unit id and a size it shows a placeholder banner
// (the word "Ad" in black on grey) and reports onAdLoaded; otherwise it reports an invalid request.
// While fill is false (tests set it) every request answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    /** Whether the ad server has an ad to give. */
    public static boolean fill = true;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0 || adSize == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                if (!fill) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                TextView t = new TextView(getContext());
                t.setText("Ad");
                t.setGravity(Gravity.CENTER);
                t.setBackgroundColor(Color.LTGRAY);
                t.setTextColor(Color.BLACK);
                float density = getResources().getDisplayMetrics().density;
                addView(t, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
