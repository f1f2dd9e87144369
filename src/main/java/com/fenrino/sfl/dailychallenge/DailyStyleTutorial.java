/*
 * Builds a vertical layout of picture, text and one button, hands it to DailyStyleScreen.show as
 * the dialog content, then steps through the pages with one shared counter. The counter sits in a
 * one-element array so the anonymous Runnable and the click listener can both change it; showPage
 * reads it to pick the drawable, the string and the button label, and the button either moves it
 * on or dismisses the dialog. PAGES and TEXTS are read with the same index, so they must keep the
 * same length and order.
 */
package com.fenrino.sfl.dailychallenge;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.sfl.common.Shared;
import com.fenrino.solitaire.R;

/** The four-page Daily Challenge tutorial, each page a picture and its text, then Done. */
public class DailyStyleTutorial {

    /**
     * Pictures by page index; only PAGES.length decides which page is last, so TEXTS must have an
     * entry for each of these.
     */
    private static final int[] PAGES = { R.drawable.daily_tutorial_page1, R.drawable.daily_tutorial_page2,
            R.drawable.daily_tutorial_page3, R.drawable.daily_tutorial_page4 };
    private static final int[] TEXTS = { R.string.daily_tutorial_text_page1, R.string.daily_tutorial_text_page2,
            R.string.daily_tutorial_text_page3, R.string.daily_tutorial_text_page4 };

    public static void show(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) Shared.convertDpToPixel(16);
        content.setPadding(pad, pad, pad, pad);
        final ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        final TextView text = new TextView(activity);
        text.setTextColor(Color.BLACK);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        final Button next = new Button(activity);
        // Height 0 with weight 1 gives the picture whatever height the text and button leave, so
        // the button stays on screen under a tall picture.
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        content.addView(text);
        content.addView(next);
        final Dialog dialog = DailyStyleScreen.show(activity, activity.getString(R.string.menu_daily_challenge), content);
        // An array element rather than an int, since a local captured by the inner classes cannot
        // be reassigned.
        final int[] page = { 0 };
        final Runnable showPage = new Runnable() {
            @Override
            public void run() {
                image.setImageResource(PAGES[page[0]]);
                text.setText(TEXTS[page[0]]);
                // With four pages, index 3 shows Done and indexes 0 to 2 show OK.
                next.setText(page[0] == PAGES.length - 1 ? R.string.done : R.string.ok);
            }
        };
        // Fills page 0 straight after the dialog is created; before this the views are empty.
        showPage.run();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter only grows while below the last index, so it never passes
                // PAGES.length - 1.
                if (page[0] == PAGES.length - 1) {
                    dialog.dismiss();
                } else {
                    page[0]++;
                    showPage.run();
                }
            }
        });
    }

    /** The tutorial is a DailyStyleScreen, which DailyStyleScreen.onSizeChanged fits. */
    public static void onSizeChanged() {
    }
}
