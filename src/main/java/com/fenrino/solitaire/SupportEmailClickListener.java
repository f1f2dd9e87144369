/*
 * Builds a support email when its settings entry is tapped. It fills the settings screen's text
 * fields from string resources and addresses the message to the support address. The body is the
 * problem text followed by the device and settings report from supportInfo.
 */
package com.fenrino.solitaire;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class SupportEmailClickListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;

    SupportEmailClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean onPreferenceClick(Preference pref) {
        preferences.supportEmails = preferences.getString(R.string.supportEmailAddress);
        preferences.subjectText = preferences.getString(R.string.supportSubject);
        preferences.sendMail = preferences.getString(R.string.sendEmail);
        preferences.problemText = preferences.getString(R.string.emailProblem);

        // A SENDTO intent with a mailto: address goes only to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{preferences.supportEmails});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, preferences.subjectText);
        emailIntent.putExtra(Intent.EXTRA_TEXT, preferences.problemText + preferences.supportInfo());

        try {
            // Raises the process-kill timeout factor to 3 before handing off to the mail app, as
            // the other outgoing email launches in the settings screen do.
            Solitaire.setProcessKillTempTimeoutFactor(3);
            preferences.startActivity(Intent.createChooser(emailIntent, preferences.sendMail));
        } catch (Throwable t) {

        }

        return true;
    }
}
