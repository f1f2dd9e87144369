package com.fenrino.solitaire;

/**
 * Decides whether an interstitial shows between deals. No ad network is set up yet, so the
 * deal always goes on at once.
 */
public class AdDisplayHandler {

    /**
     * Shows an ad if one is due, then runs onDone. onDone must always run: the deal resumes only
     * through it.
     */
    public void attemptToShowAd(Runnable onDone) {
        onDone.run();
    }

    /**
     * Called on every touch of the board; it would cancel an ad about to be shown.
     */
    public void onTouchCheckCancelAdShowing() {
    }
}
