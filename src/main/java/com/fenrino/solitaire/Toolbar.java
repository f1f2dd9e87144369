/*
 * Builds the board's bottom button row inside a layout it is given, and moves that layout with
 * translationY: 0 shows the bar and toolbarHeight pushes it just past the bottom edge. The
 * constructor adds eight buttons in order, each taking an equal share of the width, and sends
 * their clicks to MWView or the Solitaire activity. The daily, winning and auto-complete buttons
 * start hidden and are switched by the show and remove methods; the promo button depends on
 * whether CrossPromo has a tray. The static flags mirror badge and auto-complete state for other
 * code, and the play button can pulse, with playFlashing remembering that so startFlashingButtons
 * can restart it.
 */
package com.fenrino.solitaire;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoTray;

/**
 * The row of buttons at the bottom of the board: new game, settings, other games (the
 * cross-promotion tray), daily challenge, winning deal, hint, undo and auto-complete. It is not a View itself; it fills the toolbar layout of
 * R.layout.main and slides that layout in and out.
 */
public class Toolbar {

    /**
     * Whether the auto-complete button is showing.
     */
    public static boolean autoCompleteShown = false;
    /**
     * Whether the cross-promotion badge is showing.
     */
    public static boolean crossPromoBadgeShown = false;

    /**
     * Set before any animation starts, so it holds the state being moved to, which setSize and
     * toggle rely on.
     */
    public boolean visible = false;

    private final Context context;
    private final ViewGroup toolbarLayout;
    private final Solitaire activity;
    private final MWView mwview;
    /**
     * In pixels. It is both the bar's height and the offset that hides it.
     */
    private final int toolbarHeight;

    private final ImageButton playButton;
    private final ImageButton promoButton;
    private final ImageButton dailyButton;
    private final ImageButton winningButton;
    private final ImageButton undoButton;
    private final ImageButton completeButton;

    /**
     * The running or last pulse animator; it is replaced on each start and cleared by
     * stopFlashingPlayButton.
     */
    private ObjectAnimator playFlash;
    /**
     * Stays true after the ten runs end on their own, so startFlashingButtons would start them
     * again.
     */
    private boolean playFlashing = false;

    /**
     * Note the order: the screen height comes before the width.
     */
    public Toolbar(Context context, ViewGroup toolbarLayout, int screenHeight, int screenWidth,
                   Solitaire activity, MWView mwview, int dpi) {
        this.context = context;
        this.toolbarLayout = toolbarLayout;
        this.activity = activity;
        this.mwview = mwview;
        // 56 dp tall, e.g. 112 px at 320 dpi.
        this.toolbarHeight = dpi * 56 / 160;

        toolbarLayout.setBackgroundResource(R.drawable.toolbar);
        // Only a LinearLayout is made horizontal; the weights that addButton sets take effect
        // inside a LinearLayout.
        if (toolbarLayout instanceof LinearLayout) {
            ((LinearLayout) toolbarLayout).setOrientation(LinearLayout.HORIZONTAL);
        }

        playButton = addButton(R.drawable.playtool64, new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking play ends any pulsing before the deal choice opens.
                stopFlashingPlayButton();
                Toolbar.this.mwview.askDealType();
            }
        });
        // The settings button is the only one besides hint that is not kept in a field; it just
        // opens Preferences.
        addButton(R.drawable.settingstool64, new View.OnClickListener() {
            public void onClick(View v) {
                Toolbar.this.activity.startActivity(new Intent(Toolbar.this.activity, Preferences.class));
            }
        });
        // The tray of other games; shown only when MWView has one to open.
        promoButton = addButton(R.drawable.cross_promo_toolbar_button_64, new View.OnClickListener() {
            public void onClick(View v) {
                // Each click toggles the tray and clears the badge, whichever way the tray goes.
                CrossPromoTray tray = Toolbar.this.mwview.getCrossPromoTray();
                if (tray.isShowing()) {
                    tray.hide();
                } else {
                    tray.show();
                }
                Toolbar.this.mwview.hideCrossPromoBadge();
            }
        });
        // Decided once, at construction; later changes in the tray's contents do not show or hide
        // this button.
        promoButton.setVisibility(CrossPromo.instance().isTrayEnabled()
                && CrossPromo.instance().getTrayButtons().size() > 0 ? View.VISIBLE : View.GONE);
        dailyButton = addButton(R.drawable.dailytool64, new View.OnClickListener() {
            public void onClick(View v) {
                Solitaire.logEvent("ToolbarDaily");
                Toolbar.this.activity.daily();
            }
        });
        winningButton = addButton(R.drawable.goldstartool64, new View.OnClickListener() {
            public void onClick(View v) {
                Solitaire.logEvent("ToolbarWinning");
                hideWinningBadge();
                WinGame.show(Toolbar.this.activity, Toolbar.this.mwview);
            }
        });
        addButton(R.drawable.hinttool64, new View.OnClickListener() {
            public void onClick(View v) {
                Toolbar.this.mwview.hints();
            }
        });
        undoButton = addButton(R.drawable.undotool64, new View.OnClickListener() {
            public void onClick(View v) {
                Toolbar.this.mwview.undo();
            }
        });
        completeButton = addButton(R.drawable.completetool64, new View.OnClickListener() {
            public void onClick(View v) {
                Toolbar.this.mwview.autoComplete(true);
            }
        });

        // Hidden until showDailyButton, showWinningButton or showCompleteButton is called.
        dailyButton.setVisibility(View.GONE);
        winningButton.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        // Static, so it is reset here to match the new, hidden complete button and the new promo
        // button without a badge.
        autoCompleteShown = false;
        crossPromoBadgeShown = false;

        // The arguments are swapped back into setSize's width-then-height order.
        setSize(screenWidth, screenHeight);
    }

    private ImageButton addButton(int drawable, View.OnClickListener listener) {
        ImageButton b = new ImageButton(context);
        b.setImageResource(drawable);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 10% of the bar's height above and below the icon, e.g. 11 px each on a 112 px bar.
        b.setPadding(0, toolbarHeight / 10, 0, toolbarHeight / 10);
        b.setOnClickListener(listener);
        // Zero width with weight 1 shares the row equally among the visible buttons; a GONE button
        // takes no share.
        toolbarLayout.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return b;
    }

    public int getToolbarHeight() {
        return toolbarHeight;
    }

    public int getHeight() {
        return toolbarHeight;
    }

    /**
     * Places the bar along the bottom of a w x h board; a hidden bar sits just below it.
     */
    public void setSize(int w, int h) {
        // Pinned to the bottom: on a 1920 px tall board with a 112 px bar, the top edge sits at y
        // = 1808.
        toolbarLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, toolbarHeight, 0, h - toolbarHeight));
        // Keeps the shown or hidden offset across a resize.
        toolbarLayout.setTranslationY(visible ? 0 : toolbarHeight);
    }

    /**
     * Slides the bar in; twinkle also flashes the play button if it was flashing.
     */
    public void show(boolean twinkle) {
        visible = true;
        // Raises the bar above the board's other views so it is not drawn beneath them.
        toolbarLayout.bringToFront();
        toolbarLayout.animate().translationY(0).setDuration(250).start();
        if (twinkle) {
            startFlashingButtons();
        }
    }

    public void hide(boolean hideImmediately) {
        visible = false;
        // Cancels any running slide so that a show still in progress cannot finish after this
        // hide.
        toolbarLayout.animate().cancel();
        if (hideImmediately) {
            toolbarLayout.setTranslationY(toolbarHeight);
        } else {
            toolbarLayout.animate().translationY(toolbarHeight).setDuration(250).start();
        }
    }

    public void toggle() {
        if (visible) {
            hide(false);
        } else {
            show(false);
        }
    }

    public void showOnRotation(boolean b) {
        visible = true;
        // On rotation the bar jumps into place without a slide; the argument is not read.
        toolbarLayout.setTranslationY(0);
    }

    public void hideOnRotation(boolean b) {
        visible = false;
        toolbarLayout.setTranslationY(toolbarHeight);
    }

    public void setSounds(boolean sounds) {
        // Covers every child, including the ones that are currently hidden.
        for (int i = 0; i < toolbarLayout.getChildCount(); i++) {
            toolbarLayout.getChildAt(i).setSoundEffectsEnabled(sounds);
        }
    }

    public void showDailyButton() {
        dailyButton.setVisibility(View.VISIBLE);
    }

    public void removeDailyButton() {
        dailyButton.setVisibility(View.GONE);
    }

    public void showWinningButton() {
        winningButton.setVisibility(View.VISIBLE);
    }

    public void removeWinningButton() {
        winningButton.setVisibility(View.GONE);
    }

    /**
     * Marks the winning-deal button after a leaderboard placement.
     */
    public void showWinningBadge() {
        setBadge(winningButton, R.drawable.winning_deals_badge);
    }

    public void hideWinningBadge() {
        winningButton.setForeground(null);
    }

    public void showCrossPromoBadge() {
        crossPromoBadgeShown = true;
        setBadge(promoButton, R.drawable.badge_red_1);
    }

    public void hideCrossPromoBadge() {
        crossPromoBadgeShown = false;
        promoButton.setForeground(null);
    }

    private void setBadge(ImageButton b, int drawable) {
        b.setForeground(context.getResources().getDrawable(drawable, null));
        // Places the badge in the button's top-right corner.
        b.setForegroundGravity(Gravity.TOP | Gravity.RIGHT);
    }

    public void showCompleteButton() {
        completeButton.setVisibility(View.VISIBLE);
        autoCompleteShown = true;
    }

    public void removeAutoComplete() {
        completeButton.setVisibility(View.GONE);
        autoCompleteShown = false;
        // Hiding auto-complete always brings back the undo button.
        undoButton.setVisibility(View.VISIBLE);
    }

    public void showUndo() {
        undoButton.setVisibility(View.VISIBLE);
    }

    public void removeUndo() {
        undoButton.setVisibility(View.GONE);
    }

    /**
     * Draws the eye to the play button: it pulses ten times.
     */
    public void startFlashingPlayButton() {
        playFlashing = true;
        if (playFlash != null) {
            // Cancels the previous animator so two cannot fight over the alpha.
            playFlash.cancel();
        }
        // Fades between full and 30% alpha. A repeat count of 9 gives ten 500 ms runs that
        // alternate direction, 5 s in all.
        playFlash = ObjectAnimator.ofFloat(playButton, "alpha", 1f, 0.3f);
        playFlash.setDuration(500);
        playFlash.setRepeatMode(ValueAnimator.REVERSE);
        playFlash.setRepeatCount(9);
        playFlash.start();
    }

    public void stopFlashingPlayButton() {
        playFlashing = false;
        if (playFlash != null) {
            playFlash.cancel();
            playFlash = null;
        }
        // Cancel leaves the alpha wherever the fade stopped, so it is reset to fully opaque.
        playButton.setAlpha(1f);
    }

    /**
     * Restarts the flashing that was on, e.g. after the game resumes.
     */
    public void startFlashingButtons() {
        // Restarts only pulsing that was on; it never starts new pulsing.
        if (playFlashing) {
            startFlashingPlayButton();
        }
    }
}
