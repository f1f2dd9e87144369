package com.fenrino.solitaire;

import com.fenrino.sfl.common.SFLApp;

/**
 * The game's listener on the shared app object: the daily prompts open the Daily Challenge.
 */
public class SFLAppListener implements SFLApp.Listener {

    @Override
    public void showDailyChallenge() {
        if (Solitaire.appInstance != null) {
            Solitaire.appInstance.daily();
        }
    }
}
