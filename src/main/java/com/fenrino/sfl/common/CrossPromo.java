/*
 * Keeps one shared configuration, filled by init from the full list of button entries. The getters
 * hand back the stored lists. For each screen, select walks the filter's ids in order. For each id
 * it takes the first entry of that screen's type whose id matches and whose minimum SDK level the
 * device meets.
 */
package com.fenrino.sfl.common;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cross-promotion set-up: which of the known games appear in the tray and on the
 * congratulations screen. A filter is a space-separated list of entry ids, in display order.
 */
public class CrossPromo {

    /**
     * Created on the first call to instance(), and then shared by every caller.
     */
    private static CrossPromo instance;

    private boolean trayEnabled;
    private boolean congratsEnabled;
    private final List<CrossPromoButtonData> trayButtons = new ArrayList<>();
    private final List<CrossPromoButtonData> congratsButtons = new ArrayList<>();

    public static CrossPromo instance() {
        if (instance == null) {
            instance = new CrossPromo();
        }
        return instance;
    }

    public void init(boolean trayEnabled, boolean congratsEnabled, String trayFilter, String congratsFilter,
                     List<CrossPromoButtonData> buttons) {
        this.trayEnabled = trayEnabled;
        this.congratsEnabled = congratsEnabled;
        select(buttons, CrossPromoButtonData.ButtonType.TRAY, trayFilter, trayButtons);
        select(buttons, CrossPromoButtonData.ButtonType.CONGRATS, congratsFilter, congratsButtons);
    }

    private static void select(List<CrossPromoButtonData> buttons, CrossPromoButtonData.ButtonType type,
                               String filter, List<CrossPromoButtonData> out) {
        // Cleared first, so a second init replaces the selection instead of appending to it.
        out.clear();
        // Trimmed, then split on runs of whitespace: "  a   b " gives ["a", "b"], and that order
        // becomes the display order.
        List<String> ids = Arrays.asList(filter.trim().split("\\s+"));
        for (String id : ids) {
            for (CrossPromoButtonData b : buttons) {
                if (b.type == type && b.id.equals(id) && Build.VERSION.SDK_INT >= b.minSDKLevelSupported) {
                    out.add(b);
                    // break takes one entry per id. An id listed twice adds its entry twice, and
                    // an id with no qualifying match adds nothing.
                    break;
                }
            }
        }
    }

    public boolean isTrayEnabled() {
        return trayEnabled;
    }

    public List<CrossPromoButtonData> getTrayButtons() {
        // Returns the list itself, so it reflects any later init.
        return trayButtons;
    }

    public boolean isCongratsEnabled() {
        return congratsEnabled;
    }

    public List<CrossPromoButtonData> getCongratsButtons() {
        return congratsButtons;
    }
}
