package com.fenrino.solitaire;

import android.content.SharedPreferences;

/**
 * Achievements. There is no Play Games sign-in on this host, so the service reports itself
 * unavailable and unlocked achievements are kept in the game preferences.
 */
public class PlayServices {

    private final SharedPreferences settings;

    public PlayServices(SharedPreferences settings) {
        this.settings = settings;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isAvailableWithUpdate() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * stringResId is the achievement's R.string id; it is stored as "Achievement_<id>".
     */
    public void unlockAchievement(int stringResId) {
        settings.edit().putBoolean("Achievement_" + stringResId, true).apply();
    }
}
