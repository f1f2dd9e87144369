package com.fenrino.sfl.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An image in one or more sizes: a single drawable, or the drawables named prefix+size (for
 * example "cross_promo_tray_spider_64") of which the best fitting one is used.
 */
@SuppressWarnings("deprecation")
public class MWImage {

    private final int drawableRes;
    private final String namePrefix;
    private final int[] sizes;

    public MWImage(int drawableRes) {
        this.drawableRes = drawableRes;
        this.namePrefix = null;
        this.sizes = null;
    }

    public MWImage(String namePrefix, int... sizes) {
        this.drawableRes = 0;
        this.namePrefix = namePrefix;
        this.sizes = sizes;
    }

    /**
     * The drawable id for a size of targetPx: the smallest variant at least that big, else the
     * biggest one. 0 when no such drawable exists.
     */
    public int getDrawableId(Context context, int targetPx) {
        if (namePrefix == null) {
            return drawableRes;
        }
        int best = -1;
        int biggest = -1;
        for (int s : sizes) {
            if (s >= targetPx && (best < 0 || s < best)) best = s;
            if (s > biggest) biggest = s;
        }
        int size = best >= 0 ? best : biggest;
        return context.getResources().getIdentifier(namePrefix + size, "drawable", context.getPackageName());
    }

    public Drawable getDrawable(Context context, int targetPx) {
        return context.getResources().getDrawable(getDrawableId(context, targetPx));
    }
}
