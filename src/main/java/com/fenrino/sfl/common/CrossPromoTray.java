package com.fenrino.sfl.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The tray of other games, a row of icons over the board (an AbsoluteLayout). It starts hidden;
 * the toolbar's promo button shows it, and a tap on an icon opens that game's link.
 */
public class CrossPromoTray {

    private static final float ICON_DP = 64;

    private final ViewGroup main;
    private final LinearLayout tray;

    public CrossPromoTray(ViewGroup main) {
        this.main = main;
        tray = new LinearLayout(main.getContext());
        tray.setOrientation(LinearLayout.HORIZONTAL);
        tray.setBackgroundColor(0xC0000000);
        int size = (int) Shared.convertDpToPixel(ICON_DP);
        for (final CrossPromoButtonData b : CrossPromo.instance().getTrayButtons()) {
            ImageView icon = new ImageView(main.getContext());
            icon.setImageDrawable(b.image.getDrawable(main.getContext(), size));
            icon.setContentDescription(main.getContext().getString(b.appNameStringRes));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    b.open((Activity) CrossPromoTray.this.main.getContext());
                }
            });
            tray.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        tray.setVisibility(View.GONE);
        main.addView(tray);
        layoutViews();
    }

    /** Centres the row near the bottom of the board. */
    public void layoutViews() {
        int size = (int) Shared.convertDpToPixel(ICON_DP);
        int w = size * tray.getChildCount();
        Shared.setAbsParams(tray, (main.getWidth() - w) / 2, main.getHeight() - 2 * size, w, size);
    }

    public void show() {
        layoutViews();
        tray.setVisibility(View.VISIBLE);
        tray.bringToFront();
    }

    public void hide() {
        tray.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return tray.getVisibility() == View.VISIBLE;
    }

    public void bringToFront() {
        tray.bringToFront();
    }
}
