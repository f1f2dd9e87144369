/*
 * Wraps a content view in a dialog with no system title, a white page and a styled title bar on
 * top. It keeps the most recently shown dialog, so onSizeChanged can stretch that dialog's window
 * to fill the screen again after a rotation or resize.
 */
package com.fenrino.sfl.dailychallenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.sfl.common.Shared;
import com.fenrino.solitaire.R;

/** A full-screen Daily Challenge page: the daily title bar over the page's content. */
public class DailyStyleScreen {

    /**
     * The dialog last opened by show; null once that dialog is dismissed.
     */
    private static Dialog showing;

    /** Shows content under a title bar with the title; the back key closes it. */
    public static Dialog show(Activity activity, CharSequence title, View content) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        TextView bar = new TextView(activity);
        bar.setText(title);
        bar.setTextSize(22);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundResource(R.drawable.daily_style_title_bar);
        int pad = (int) Shared.convertDpToPixel(12);
        bar.setPadding(pad, pad, pad, pad);
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the content all the height left under the bar.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(page);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears only if this dialog is still the current one, so dismissing an older
                // dialog after a newer one opened keeps the newer one tracked.
                if (showing == dialog) showing = null;
            }
        });
        showing = dialog;
        Shared.showDialog(dialog);
        // Runs after show so that the window exists and is set to match the parent in both
        // directions.
        onSizeChanged();
        return dialog;
    }

    /** Keeps the page on screen filling the screen after a rotation or resize. */
    public static void onSizeChanged() {
        // Does nothing when no page is open or the tracked dialog is hidden.
        if (showing != null && showing.isShowing()) {
            showing.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
