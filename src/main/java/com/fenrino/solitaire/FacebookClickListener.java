/*
 * Opens the publisher's social page through a view intent when its settings entry is tapped,
 * starting the activity through the settings screen it holds.
 */
package com.fenrino.solitaire;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class FacebookClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    FacebookClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference pref) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/examplepublisher#!/examplepublisher?view=info"));
            preferences.startActivity(browserIntent);
        } catch (Throwable t) {

        }

        // Reports the click as handled whether or not the launch worked; a launch failure is
        // swallowed.
        return true;
    }
}
