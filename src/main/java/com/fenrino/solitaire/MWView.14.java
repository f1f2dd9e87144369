package com.fenrino.solitaire;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.Shared;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

    private NativeAd currPlayMenuAd;
    private AbsoluteLayout nativeAdLayout;
    private boolean nativeAdLoading, nativeAdReady;
    private float nativeAdScaleFactor;
    private boolean nativeAdEvent_Impression, nativeAdEvent_Click;
    private boolean nativeAdEvent_NoAd_Landscape, nativeAdEvent_NoAd_Loading;

    private enum ShuffleType
    {
        RANDOM,
        WINNING,
        DAILY,
        MULTI,
        REPLAY;

        public String toString(){
            switch(this){
            case WINNING:
                return "Winning";
            case DAILY:
                return "Daily";
            case MULTI:
                return "Multi";
            case REPLAY:
                return "Replay";
            // Any value without its own case is shown as "Random".
            case RANDOM:
            default:
                return "Random";
            }
        }
    }

    /**
     * Starts a fresh load and clears the ready state and per-ad event flags. Only the icon is
     * cached because the icon is the only image shown.
     */
    private void requestNativeAd() {
        nativeAdReady = false;
        nativeAdLoading = true;
        nativeAdEvent_Impression = false; nativeAdEvent_Click = false;
        nativeAdEvent_NoAd_Landscape = false; nativeAdEvent_NoAd_Loading = false;

        final NativeAd nativeAd = new NativeAd(Solitaire.appInstance, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener(){

            @Override
            public void onError(Ad ad, AdError adError) {
                Map<String, String> params = new HashMap<String, String>();

                String strError = Integer.toString(adError.getErrorCode());
                Log.d("--ab--",strError);
                params.put("code", strError);
                strError = adError.getErrorMessage();
                Log.d("--ab--",strError);
                params.put("message", strError);
                Solitaire.logEvent("NativeAd_Error", params, true);

                // On error the ad stays not ready, so layoutPlayMenuAdViews does nothing.
                nativeAdLoading = false;

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad created by this request becomes the current one.
                if (ad == nativeAd) {
                    Solitaire.logEvent("NativeAd_Loaded", true);

                    currPlayMenuAd = (NativeAd) ad;
                    nativeAdLoading = false;
                    nativeAdReady = true;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks are logged at most once per request, since requestNativeAd clears the
                // flag.
                if (!nativeAdEvent_Click) {
                    Solitaire.logEvent("NativeAd_Click", true);
                    nativeAdEvent_Click = true;
                }
            }});
        nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        Solitaire.logEvent("NativeAd_Requested", true);
    }

    private void layoutPlayMenuAdViews()
    {
        // Nothing is laid out until an ad has loaded.
        if (!nativeAdReady || currPlayMenuAd == null) return;
        int adWidth = nativeAdLayout.getWidth(), adHeight = nativeAdLayout.getHeight();
        // Each call rebuilds every child, so old children are removed first or they would pile up.
        // The container's size is read before that.
        nativeAdLayout.removeAllViews();

        nativeAdLayout.setBackgroundColor(Color.WHITE);

        // Font size falls linearly as nativeAdScaleFactor rises: 22 at 0.14, 14 at 0.20, and 18 at
        // 0.17. It is not clamped, so factors above 0.20 give less than 14.
        final float buttonFontSize = 14.0f + (0.20f - nativeAdScaleFactor)/0.06f * (22.0f - 14.0f),
                adTextScale = 1.0f, adTextFontSize = Shared.convertDpToPixel(10.0f),
                advertisementFontSize = Shared.convertDpToPixel(buttonFontSize/adTextScale),
                adLogoSize = 1.50f;

        ImageView img = new ImageView(Solitaire.appInstance);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nativeAdLayout.addView(img);
        NativeAd.downloadAndDisplayImage(currPlayMenuAd.getAdIcon(), img);

        final AdChoicesView adChoicesIconView;
        adChoicesIconView = new AdChoicesView(Solitaire.appInstance, currPlayMenuAd, true);
        nativeAdLayout.addView(adChoicesIconView);
        // A larger invisible view that forwards its touches to the small AdChoices icon.
        View adChoicesHitbox = new View(Solitaire.appInstance);
        adChoicesHitbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                return adChoicesIconView.dispatchTouchEvent(me);
            }

        });
        // Added after the AdChoices icon so it sits on top and receives touches first.
        nativeAdLayout.addView(adChoicesHitbox);

        // The TextView adText simply displays the word "Ad" and has no click action.
        TextView adText = new TextView(Solitaire.appInstance);
        adText.setText("Ad");
        adText.setTextColor(Color.BLACK);
        adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adTextFontSize);
        adText.setTypeface(Typeface.DEFAULT_BOLD);
        adText.setGravity(Gravity.LEFT | Gravity.TOP);
        nativeAdLayout.addView(adText);

        // The TextView nativeAdTitle holds the title of the ad.
        TextView nativeAdTitle = new TextView(Solitaire.appInstance);
        nativeAdTitle.setText(currPlayMenuAd.getAdTitle());
        nativeAdTitle.setTextColor(Color.BLACK);
        nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, advertisementFontSize);
        nativeAdTitle.setTypeface(Typeface.DEFAULT_BOLD);
        nativeAdTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nativeAdTitle.setEllipsize(TextUtils.TruncateAt.END);
        nativeAdLayout.addView(nativeAdTitle);

        // The TextView actionButton shows the ad's call to action.
        TextView actionButton = new TextView(Solitaire.appInstance);
        actionButton.setText(currPlayMenuAd.getAdCallToAction());
        actionButton.setBackgroundColor(Color.rgb(121, 191, 70));
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, advertisementFontSize);
        actionButton.setTypeface(Typeface.DEFAULT_BOLD);
        actionButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nativeAdLayout.addView(actionButton);

        //-------------------------------------------------------
        // Set ad components according to proportions.

        // icon.
        Shared.setAbsParams(img, 0, 0, adHeight, adHeight);

        // adLogo
        float imgRight = Shared.getAbsParamsRect(img).right;
        float adLogoWidth = adHeight * 0.25f;
        Shared.setAbsParams(adChoicesIconView, imgRight, adHeight - adLogoWidth, adLogoWidth * adLogoSize, adLogoWidth);
        // The hitbox is a square three logo heights wide, shifted left and up so its bottom edge
        // meets the ad's bottom. With adHeight 100 and imgRight 100, the logo is 37.5x25 at
        // (100,75) and the hitbox is 75x75 at (81.25,25).
        Shared.setAbsParams(adChoicesHitbox, imgRight - adLogoWidth * 0.75f, adHeight - adLogoWidth * 3f,
                adLogoWidth * 3.0f, adLogoWidth * 3.0f);

        // adText
        float adTextWidth = adHeight * 0.30f;
        float adTextBuffer = adHeight * 0.02f;
        Shared.setAbsParams(adText, imgRight + adTextBuffer, 0, adTextWidth, adTextWidth);

        // nativeAdTitle
        float nativeAdTitleWidth = adWidth - adHeight - adTextWidth;
        float adNativeTitleBuffer = adWidth * 0.02f;
        // With adWidth 500 and adHeight 100, 370px remain after the icon and "Ad" label. The title
        // gets 222 - 10 = 212px.
        nativeAdTitleWidth *= 0.60f; // allot 60% of the space, minus the buffer.
        nativeAdTitleWidth -= adNativeTitleBuffer;
        float adTextRight = Shared.getAbsParamsRect(adText).right;
        Shared.setAbsParams(nativeAdTitle, adTextRight, 0, nativeAdTitleWidth, adHeight);

        // Limit the title to as many lines as fit in the ad's height.
        int lineHeight = nativeAdTitle.getLineHeight();
        int maxLines = 1;
        // Integer division rounds down, so a height of 100 with 30px lines allows 3 lines. The
        // lineHeight check avoids dividing by zero, and at least one line is always allowed.
        if(lineHeight > 0) maxLines = Math.max(adHeight / lineHeight, 1);
        nativeAdTitle.setMaxLines(maxLines);

        // actionButtonWidth.
        float actionButtonBuffer = adHeight * 0.07f;
        // In the same example the button gets 148 - 14 = 134px wide at x = 359, inset 7px on the
        // top, bottom and right.
        float actionButtonWidth = (adWidth - adHeight - adTextWidth) * 0.40f; // allot 40% of the space, minus the buffer.
        actionButtonWidth -= 2 * actionButtonBuffer;
        float actionButtonHeight = adHeight - 2 * actionButtonBuffer;
        Shared.setAbsParams(actionButton, adWidth - actionButtonWidth - actionButtonBuffer, actionButtonBuffer,
                actionButtonWidth, actionButtonHeight);

        // Register the button and the icon for click events.
        List<View> clickableSubViewList = new ArrayList<View>();
        clickableSubViewList.add(actionButton); clickableSubViewList.add(img);
        // Layout can run again for the same ad, so any earlier registration is released before
        // this one.
        currPlayMenuAd.unregisterView();
        currPlayMenuAd.registerViewForInteraction(nativeAdLayout, clickableSubViewList);
    }
}
