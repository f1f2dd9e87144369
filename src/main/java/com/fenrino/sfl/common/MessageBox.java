/*
 * Collects texts, an image, buttons and colours through setters. show then builds a vertical
 * layout into a fresh Dialog: title, image, message and a row of buttons, leaving out each part
 * whose id is 0. The static showing field records the box shown last. Its dismiss listener clears
 * that field, and onSizeChanged uses it to resize that box's window. dismiss closes the Dialog
 * made by the latest show.
 */
package com.fenrino.sfl.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal box with an image, a title, a message and one or two buttons. Each button closes the
 * box and runs its action. The box can be cancelled (back key, outside tap) only when it has a
 * cancel action, which then runs.
 */
public class MessageBox {

    public static final int RED_BUTTON_COLOR = 0xFFC62828;
    public static final int GREEN_BUTTON_COLOR = 0xFF2E7D32;

    /**
     * The box shown last, until its own dismissal is reported. Null when there is none.
     */
    private static MessageBox showing;

    /**
     * Resource ids. 0 means unset, and show then leaves that part out.
     */
    private int titleText;
    private int mainText;
    private int mainImage;
    private int button1Text;
    private int button2Text;
    private Runnable button1Action;
    private Runnable button2Action;
    private Runnable cancelAction;
    /**
     * Used for any button whose colours are never set.
     */
    private int button1Color = Color.DKGRAY;
    private int button1TextColor = Color.WHITE;
    private int button2Color = Color.DKGRAY;
    private int button2TextColor = Color.WHITE;
    private Dialog dialog;

    public void setTitleText(int strId) {
        titleText = strId;
    }

    public void setMainText(int strId) {
        mainText = strId;
    }

    public void setMainImage(int drawableId) {
        mainImage = drawableId;
    }

    /** The action may be null: the button only closes the box. */
    public void setButton1(int strId, Runnable action) {
        button1Text = strId;
        button1Action = action;
    }

    public void setButton2(int strId, Runnable action) {
        button2Text = strId;
        button2Action = action;
    }

    public Runnable getButton1Action() {
        return button1Action;
    }

    public void setCancelAction(Runnable action) {
        cancelAction = action;
    }

    /** A text colour of -1 keeps the default (white). */
    public void setButton1Colors(int background, int text) {
        button1Color = background;
        // -1 leaves the current text colour unchanged, which is white unless it was set before.
        if (text != -1) button1TextColor = text;
    }

    public void setButton2Colors(int background, int text) {
        button2Color = background;
        if (text != -1) button2TextColor = text;
    }

    /** Shows the box over the activity on screen. */
    public void show() {
        // Uses the activity that SFLApp saw created or resumed last.
        show(SFLApp.getCurrentActivity());
    }

    public void show(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) Shared.convertDpToPixel(16);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.WHITE);
        if (titleText != 0) {
            TextView title = new TextView(activity);
            title.setText(titleText);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            box.addView(title);
        }
        if (mainImage != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(mainImage);
            image.setAdjustViewBounds(true);
            image.setMaxHeight((int) Shared.convertDpToPixel(160));
            image.setPadding(0, pad / 2, 0, pad / 2);
            box.addView(image);
        }
        if (mainText != 0) {
            TextView text = new TextView(activity);
            text.setText(mainText);
            text.setTextSize(16);
            text.setTextColor(Color.DKGRAY);
            text.setGravity(Gravity.CENTER);
            box.addView(text);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        // Button 1 sits left of button 2. With only one of them set, it fills the row.
        if (button1Text != 0) {
            buttons.addView(makeButton(activity, button1Text, button1Color, button1TextColor, button1Action));
        }
        if (button2Text != 0) {
            buttons.addView(makeButton(activity, button2Text, button2Color, button2TextColor, button2Action));
        }
        // MATCH_PARENT gives the weighted buttons the full box width to split.
        box.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(box);
        // With no cancel action, the back key and outside taps do nothing. This limits the cancel
        // listener below to boxes that have cancelAction set.
        dialog.setCancelable(cancelAction != null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelAction.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Compares identity, so a box shown later (for example by a button's action) stays
                // registered when this one's dismissal arrives.
                if (showing == MessageBox.this) showing = null;
            }
        });
        // Set before the dialog appears, so onSizeChanged can reach the box as soon as it is on
        // screen.
        showing = this;
        Shared.showDialog(dialog);
        // The window width is applied once the dialog has been shown.
        sizeWindow();
    }

    private Button makeButton(Activity activity, int text, int color, int textColor, final Runnable action) {
        Button b = new Button(activity);
        b.setText(text);
        b.setBackgroundColor(color);
        b.setTextColor(textColor);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before running the action, so the action may open another box.
                dismiss();
                if (action != null) action.run();
            }
        });
        int margin = (int) Shared.convertDpToPixel(4);
        // Width 0 with weight 1 makes two buttons share the row equally, each with 4 dp margins on
        // both sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(margin, 0, margin, 0);
        b.setLayoutParams(lp);
        return b;
    }

    public void dismiss() {
        // Does nothing if the box was never shown or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The box takes 85% of the screen width, up to 480 dp. */
    private void sizeWindow() {
        DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        // The smaller of the two widths wins. On a 1080 px wide screen where 480 dp is 1440 px,
        // that is min(918, 1440) = 918. On a 2560 px screen where 480 dp is 960 px, it is
        // min(2176, 960) = 960.
        int w = (int) Math.min(dm.widthPixels * 0.85f, Shared.convertDpToPixel(480));
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Fits the box on screen to the new size. */
    public static void onSizeChanged() {
        // Only the registered box is resized, and only while its dialog is still showing.
        if (showing != null && showing.dialog != null && showing.dialog.isShowing()) {
            showing.sizeWindow();
        }
    }
}
