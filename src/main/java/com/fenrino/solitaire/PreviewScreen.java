/*
 * Builds a full-screen dialog in code to preview a background and card back pair before the player
 * chooses it. show loads the pair through a separate ImageManager and stacks the background, a
 * centred row of four backs and a Cancel and Set bar in a FrameLayout. It then sizes the window to
 * the board. One dialog at a time is tracked in a static field, which dismiss clears and
 * onSizeChanged resizes; Set hands the loaded pictures to the board instead of loading them again.
 */
package com.fenrino.solitaire;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows a theme before it is chosen: its background over the whole screen with a row of its card
 * backs. "Set" makes them the current ones (MWView.applyPreviewBackground); "Cancel" keeps the
 * current ones.
 */
public class PreviewScreen {

    /**
     * Null whenever no preview is open, which makes dismiss and onSizeChanged do nothing.
     */
    private static Dialog dialog;

    public static void show(final int backgroundIndex, final int cardBackIndex) {
        // Nothing is shown until the activity and the board view exist, since both are used below.
        if (Solitaire.appInstance == null || Solitaire.mwview == null) {
            return;
        }
        Solitaire activity = Solitaire.appInstance;
        int w = Solitaire.width;
        int h = Solitaire.height;
        // Read before the new manager is built, so its constructor stores the same card size back
        // into the shared static fields.
        int cardW = ImageManager.getCardW();
        int cardH = ImageManager.getCardH();
        // A second manager loads the theme's pictures without touching the board's.
        ImageManager theme = new ImageManager(activity, cardW, cardH, backgroundIndex, cardBackIndex, w, h);
        final Drawable background = theme.getBackground();
        final Bitmap cardBack = theme.getCardBack();

        FrameLayout screen = new FrameLayout(activity);
        ImageView bgView = new ImageView(activity);
        bgView.setId(R.id.backgroundView);
        bgView.setImageDrawable(background);
        // The board's own rule picks crop or stretch for this background, so the preview matches
        // what Set will show.
        Solitaire.mwview.updateBackgroundViewScaleType(bgView, backgroundIndex, background);
        screen.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout backs = new LinearLayout(activity);
        backs.setGravity(Gravity.CENTER);
        for (int i = 0; i < 4; i++) {
            ImageView back = new ImageView(activity);
            back.setImageBitmap(cardBack);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardW, cardH);
            // A margin of an eighth of a card on each side; with cards 80 px wide that is 10 px,
            // making the row 400 px wide.
            lp.setMargins(cardW / 8, 0, cardW / 8, 0);
            backs.addView(back, lp);
        }
        screen.addView(backs, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout buttons = new LinearLayout(activity);
        Button set = new Button(activity);
        set.setText(R.string.set);
        set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed before the board changes, and the field is cleared so a
                // later size change leaves it alone.
                dismiss();
                if (Solitaire.mwview != null) {
                    Solitaire.mwview.applyPreviewBackground(backgroundIndex, cardBackIndex, background, cardBack);
                }
            }
        });
        Button cancel = new Button(activity);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 splits the bar into two equal halves, with Cancel on the left.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(set, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        screen.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(screen);
        dialog.show();
        onSizeChanged();
    }

    private static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The preview covers the whole board at its new size.
     */
    public static void onSizeChanged() {
        if (dialog != null && dialog.getWindow() != null) {
            // Solitaire.width and height are read at call time, so calling this after a resize
            // stretches the open preview to the new board.
            dialog.getWindow().setLayout(Solitaire.width, Solitaire.height);
        }
    }
}
