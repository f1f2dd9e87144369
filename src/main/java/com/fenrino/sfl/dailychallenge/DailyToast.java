package com.fenrino.sfl.dailychallenge;

import android.widget.Toast;

import com.fenrino.sfl.common.SFLApp;

/** A short Daily Challenge notice over the board, for example the date being played. */
public class DailyToast {

    public static void show(String text, boolean longDuration) {
        Toast.makeText(SFLApp.getContext(), text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The notice places itself; nothing to redo after a resize. */
    public static void onSizeChanged() {
    }
}
