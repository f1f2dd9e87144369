package com.fenrino.sfl.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** One game offered by the cross-promotion: in the tray or on the congratulations screen. */
public class CrossPromoButtonData {

    public enum ButtonType { TRAY, CONGRATS }

    public final String id;
    public final int appNameStringRes;
    public final String packageName;
    public final ButtonType type;
    public final MWImage image;
    private String attributionUrlDefault;
    int minSDKLevelSupported;

    public CrossPromoButtonData(String id, int appNameStringRes, String packageName, ButtonType type, MWImage image) {
        this.id = id;
        this.appNameStringRes = appNameStringRes;
        this.packageName = packageName;
        this.type = type;
        this.image = image;
    }

    /** The %s in the URL takes the device id. */
    public CrossPromoButtonData setAttributionUrlDefault(String url) {
        attributionUrlDefault = url;
        return this;
    }

    /** Only Google Play links are opened here, so the Amazon link is not kept. */
    public CrossPromoButtonData setAttributionUrlAmazon(String url) {
        return this;
    }

    public CrossPromoButtonData setMinSDKLevelSupported(int level) {
        minSDKLevelSupported = level;
        return this;
    }

    public CrossPromoButtonData setAvailableOnAmazon(boolean available) {
        return this;
    }

    /**
     * Opens the game's attribution link (with the device id) when it has one for Google Play,
     * else its store page.
     */
    public void open(Activity activity) {
        if (attributionUrlDefault != null && attributionUrlDefault.length() > 0) {
            String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String url = String.format(attributionUrlDefault, deviceId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Shared.launchAppStorePage(activity, packageName, false);
        }
    }
}
