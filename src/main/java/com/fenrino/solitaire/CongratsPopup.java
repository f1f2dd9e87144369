/*
 * Shows the win dialog and keeps the board's dim overlay in step with it. show closes any earlier
 * dialog, then inflates the layout and fills in the texts. It wires the buttons, adds the optional
 * cross-promotion button, displays the dialog, raises Solitaire.congratsDim and sizes the window
 * through updatePopup. dismiss undoes both the dialog and the dim. Both buttons hand control back
 * to the activity through congratsDone.
 */
package com.fenrino.solitaire;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoButtonData;

import java.util.List;
import java.util.Locale;

/**
 * The congratulations screen after a win: this game's score, time and moves beside the bests,
 * with Done and New Deal buttons and the cross-promotion button. The board behind it is dimmed by
 * Solitaire.congratsDim.
 */
public class CongratsPopup {

    private final Solitaire activity;
    private Dialog dialog;

    public CongratsPopup(Solitaire activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A best of zero or less, or Integer.MAX_VALUE, shows as "-".
     */
    public void show(int score, int bestScore, int time, int bestTime, int moves, int bestMoves, String winText) {
        // Closing first stops a repeated show from leaving an earlier dialog open with no
        // reference to it; this also hides the dim, which is shown again below.
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.congratulations);
        // An empty winText falls back to the you_won string; a null one would throw here.
        setText(R.id.congratsText, winText.length() > 0 ? winText : activity.getString(R.string.you_won));
        setText(R.id.winScore, String.valueOf(score));
        setText(R.id.bestScore, bestScore > 0 ? String.valueOf(bestScore) : "-");
        setText(R.id.winTime, formatTime(time));
        // Deck.getBestTime returns Integer.MAX_VALUE when no board has an entry, so that case
        // shows "-", while 75 shows "1:15".
        setText(R.id.bestTime, bestTime > 0 && bestTime != Integer.MAX_VALUE ? formatTime(bestTime) : "-");
        setText(R.id.winMoves, String.valueOf(moves));
        setText(R.id.bestMoves, bestMoves > 0 && bestMoves != Integer.MAX_VALUE ? String.valueOf(bestMoves) : "-");
        dialog.findViewById(R.id.congratsDone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.congratsDone(true);
            }
        });
        dialog.findViewById(R.id.congratsNewDeal).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is closed before the deal-type choice is asked for, and only if the
                // board view exists.
                activity.congratsDone(true);
                if (Solitaire.mwview != null) {
                    Solitaire.mwview.askDealType();
                }
            }
        });
        addCrossPromoButton();
        // Not cancelable, so the back key cannot close it; only the two buttons can.
        dialog.setCancelable(false);
        dialog.show();
        if (Solitaire.congratsDim != null) {
            // Raising the overlay to the front keeps it above the board's card views.
            Solitaire.congratsDim.setVisibility(View.VISIBLE);
            Solitaire.congratsDim.bringToFront();
        }
        // Sizing happens after show, once the dialog has a window to lay out.
        updatePopup();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (Solitaire.congratsDim != null) {
            Solitaire.congratsDim.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the popup to the screen again after a size change: 90% of the width at most.
     */
    public void updatePopup() {
        if (dialog != null && dialog.getWindow() != null) {
            // A share of the smaller screen side, so the popup fits either orientation; for
            // example 1080 by 1920 gives 1080 * 9 / 10 = 972.
            int w = Math.min(Solitaire.calculateWidth(), Solitaire.calculateHeight()) * 9 / 10;
            dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The first game of the congratulations cross-promotion, when it is enabled: a tap opens its
     * link.
     */
    private void addCrossPromoButton() {
        final List<CrossPromoButtonData> games = CrossPromo.instance().getCongratsButtons();
        if (!CrossPromo.instance().isCongratsEnabled() || games.isEmpty()) {
            return;
        }
        // Only the first listed game gets a button, added to the same parent as congratsText; the
        // click listener reads the captured final list.
        ImageButton b = new ImageButton(activity);
        b.setId(R.id.crossPromoButton);
        b.setImageResource(games.get(0).image.getDrawableId(activity, 0));
        b.setContentDescription(activity.getString(games.get(0).appNameStringRes));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                games.get(0).open(activity);
            }
        });
        ((ViewGroup) dialog.findViewById(R.id.congratsText).getParent()).addView(b);
    }

    /**
     * Ids missing from the layout are skipped instead of failing.
     */
    private void setText(int id, String text) {
        TextView tv = (TextView) dialog.findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Seconds as m:ss, e.g. 125 gives 2:05.
     */
    static String formatTime(int secs) {
        // Minutes are not wrapped into hours, so 3725 gives "62:05"; Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
    }
}
