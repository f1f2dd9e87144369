/*
 * Opens the FAQ page in the in-app web activity when its settings entry is tapped; the page
 * address reaches that activity in the "website" extra.
 */
package com.fenrino.solitaire;

import android.content.Intent;
import android.preference.Preference;

class FaqClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    FaqClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference pref) {
        Intent webActivity = new Intent (preferences.getBaseContext(), MobilityWeb.class);
        webActivity.putExtra("website", "http://www.examplepublisher.example/FAQ.php?CategoryID=3&DeviceID=3&FromApp=true");

        try {
            preferences.startActivity(webActivity);
        } catch (Throwable t) {

        }

        // Reports the click as handled even when the launch threw.
        return true;
    }
}
