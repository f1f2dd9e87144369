package com.fenrino.solitaire;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The What's New dialog (R.layout.whatsnew). Its themes button opens the background list in the
 * settings; MWView wires the Done button.
 */
public class WhatsNewDialog extends Dialog {

    private final boolean fromSettings;
    private boolean previewClicked = false;

    public WhatsNewDialog(final Context context, int mw, int mh, boolean fromSettings) {
        super(context);
        this.fromSettings = fromSettings;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.whatsnew);
        findViewById(R.id.whatsNewThemesButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previewClicked = true;
                Solitaire.logEvent("WhatsNewThemePreview");
                MWView.dismissWhatsNew();
                Preferences.openBackgroundList = true;
                Intent i = new Intent(context, Preferences.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        onSizeChanged(mw, mh);
    }

    public boolean openedFromSettings() {
        return fromSettings;
    }

    public boolean clickedPreview() {
        return previewClicked;
    }

    /**
     * 90% of the shorter side wide and as tall as what it shows.
     */
    public void onSizeChanged(int w, int h) {
        if (getWindow() != null) {
            getWindow().setLayout(Math.min(w, h) * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
