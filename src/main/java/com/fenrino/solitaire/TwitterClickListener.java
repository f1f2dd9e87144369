/*
 * Opens the publisher's mobile profile page through a view intent when its settings entry is
 * tapped.
 */
package com.fenrino.solitaire;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class TwitterClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    TwitterClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference pref) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/ExamplePublisher"));

        try {
            preferences.startActivity(browserIntent);
        } catch (Throwable t) {

        }

        // Reports the click as handled even if no app could open the page.
        return true;
    }
}
