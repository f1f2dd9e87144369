package com.fenrino.sfl.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.Calendar;

/**
 * Helpers shared by the game and the library screens: main-thread posting, dialogs, unit
 * conversion, dates, layout and store links.
 */
@SuppressWarnings("deprecation")
public class Shared {

    public static final long MILLIS_IN_A_SECOND = 1000L;
    public static final long MILLIS_IN_A_DAY = 24L * 60L * 60L * MILLIS_IN_A_SECOND;

    /** Where a crop keeps the image when it is wider than the destination. */
    public enum CropToFitHorizontal { LEFT, CENTER, RIGHT }

    /** Where a crop keeps the image when it is taller than the destination. */
    public enum CropToFitVertical { TOP, CENTER, BOTTOM }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the Runnable later on the main thread. */
    public static boolean post(Runnable r) {
        return mainHandler.post(r);
    }

    /** Runs the Runnable on the main thread after delayMillis. */
    public static boolean postDelayed(Runnable r, long delayMillis) {
        return mainHandler.postDelayed(r, delayMillis);
    }

    /** Shows the dialog. Like Dialog.show() it throws when the window cannot be added. */
    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    /** Converts density-independent pixels to pixels with the display density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Immersive mode (hiding the navigation bar) is needed where the device has on-screen
     * navigation keys, that is from KitKat on when there is no permanent menu key.
     */
    public static boolean isImmersiveModeNeeded(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Fullscreen hides the status bar; immersive also hides the navigation bar until the user
     * swipes it back.
     */
    public static void setFullscreenModeEnabled(Activity activity, boolean fullscreen, boolean immersive) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int flags = 0;
        if (immersive && isImmersiveModeNeeded(activity)) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (fullscreen) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /** Milliseconds since the epoch of tomorrow at hour:minute, local time. */
    public static long getMillisAtTimeTomorrow(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) SFLApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the store page of packageName: the Amazon Appstore when amazon is set, else Google
     * Play. Without a store app the page opens in the browser.
     */
    public static void launchAppStorePage(Activity activity, String packageName, boolean amazon) {
        String app = amazon ? "amzn://apps/android?p=" + packageName : "market://details?id=" + packageName;
        String web = amazon ? "https://www.amazon.com/gp/mas/dl/android?p=" + packageName
                : "https://play.google.com/store/apps/details?id=" + packageName;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        }
    }

    /** Places the view in its AbsoluteLayout parent at x, y with size w x h. */
    public static void setAbsParams(View view, float x, float y, float w, float h) {
        view.setLayoutParams(new AbsoluteLayout.LayoutParams((int) w, (int) h, (int) x, (int) y));
    }

    /** The rectangle set by setAbsParams. */
    public static RectF getAbsParamsRect(View view) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        return new RectF(p.x, p.y, p.x + p.width, p.y + p.height);
    }

    /**
     * The matrix that scales a srcW x srcH image to cover dstW x dstH, keeping its aspect, and
     * moves the overflow to the side the crop anchors name.
     */
    public static Matrix getCropToFitMatrix(int srcW, int srcH, int dstW, int dstH,
                                            CropToFitHorizontal horizontal, CropToFitVertical vertical) {
        float scale = Math.max((float) dstW / srcW, (float) dstH / srcH);
        float extraW = dstW - srcW * scale;
        float extraH = dstH - srcH * scale;
        float dx = horizontal == CropToFitHorizontal.LEFT ? 0 : horizontal == CropToFitHorizontal.RIGHT ? extraW : extraW / 2;
        float dy = vertical == CropToFitVertical.TOP ? 0 : vertical == CropToFitVertical.BOTTOM ? extraH : extraH / 2;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);
        return m;
    }

    public static Drawable getDrawableFromID(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    /** The drawable drawn into a bitmap of its own size (callers pass 0 for w and h). */
    public static Bitmap getBitmapFromID(int id, int w, int h) {
        Drawable d = getDrawableFromID(SFLApp.getContext(), id);
        w = Math.max(1, d.getIntrinsicWidth());
        h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }
}
