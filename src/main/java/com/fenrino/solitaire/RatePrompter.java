/*
 * Counts events in the shared settings and, once enough have built up, shows a prompt with three
 * buttons. Callers record events with newSignificantEvent and call showRateDialogIfNeeded where a
 * prompt may appear. The count and a done flag live under keys built from the key prefix, so
 * prompters with different keys keep separate counts.
 */
package com.fenrino.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks once, after enough significant events (wins), whether the player wants to do something:
 * rate the app or tell a friend. "Remind me later" starts the count again.
 */
public class RatePrompter {

    private final Activity activity;
    private final String key;
    private final int messageRes;
    private final int yesRes;
    private final int eventsNeeded;
    private final Runnable onYes;

    /**
     * key prefixes the preference keys "<key>Events" and "<key>Done".
     */
    public RatePrompter(Activity activity, String key, int messageRes, int yesRes, int eventsNeeded, Runnable onYes) {
        this.activity = activity;
        this.key = key;
        this.messageRes = messageRes;
        this.yesRes = yesRes;
        this.eventsNeeded = eventsNeeded;
        this.onYes = onYes;
    }

    public void newSignificantEvent() {
        // A missing count reads as 0, so the first event stores 1.
        int n = Solitaire.settings.getInt(key + "Events", 0);
        Solitaire.settings.edit().putInt(key + "Events", n + 1).apply();
    }

    /**
     * Returns whether the prompt was shown.
     */
    public boolean showRateDialogIfNeeded() {
        // Example with eventsNeeded 5: the prompt shows from the fifth event on; closing it with
        // the back button writes nothing, so it shows again on the next call.
        if (Solitaire.settings.getBoolean(key + "Done", false)
                || Solitaire.settings.getInt(key + "Events", 0) < eventsNeeded) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(messageRes)
                .setPositiveButton(yesRes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Done is stored before onYes runs, so the prompt does not come back
                        // whatever onYes does.
                        Solitaire.settings.edit().putBoolean(key + "Done", true).apply();
                        onYes.run();
                    }
                })
                .setNeutralButton(R.string.remindmelater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting to 0 means another eventsNeeded events must pass before the
                        // next prompt.
                        Solitaire.settings.edit().putInt(key + "Events", 0).apply();
                    }
                })
                .setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Solitaire.settings.edit().putBoolean(key + "Done", true).apply();
                    }
                })
                .show();
        return true;
    }
}
