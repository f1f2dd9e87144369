package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Offers a theme's background and card back. For now it asks in a plain dialog rather than
 * showing the theme on a preview board; "Set" makes the theme the current one.
 */
public class PreviewScreen {

    private static AlertDialog dialog;

    public static void show(final int backgroundIndex, final int cardBackIndex) {
        if (Solitaire.appInstance == null) {
            return;
        }
        dialog = new AlertDialog.Builder(Solitaire.appInstance)
                .setTitle(R.string.preview)
                .setMessage(R.string.message_box_message_change_background)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        apply(backgroundIndex, cardBackIndex);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d) {
                        dialog = null;
                    }
                })
                .show();
    }

    /**
     * Stores the theme in both preference files (the settings lists hold 1-based strings) and
     * reloads the settings, which redraws the background and card backs.
     */
    private static void apply(int backgroundIndex, int cardBackIndex) {
        Solitaire.settings.edit().putInt("Background", backgroundIndex).putInt("CardBacks", cardBackIndex).commit();
        PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance).edit()
                .putString("bgPref", Integer.toString(backgroundIndex + 1))
                .putString("cbPref", Integer.toString(cardBackIndex + 1)).commit();
        if (Solitaire.mwview != null) {
            Solitaire.mwview.cancelScheduledReminderMessage("BgCbReminder");
        }
        Solitaire.newSettings();
    }

    /**
     * The dialog sizes itself, so nothing is laid out again.
     */
    public static void onSizeChanged() {
    }
}
