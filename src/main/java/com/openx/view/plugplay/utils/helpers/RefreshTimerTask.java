package com.openx.view.plugplay.utils.helpers;

import android.os.Handler;
import android.os.Looper;

/** A one-shot timer that runs its RefreshTriggered on the main thread. */
public class RefreshTimerTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RefreshTriggered refreshTriggered;

    public RefreshTimerTask(RefreshTriggered refreshTriggered) {
        this.refreshTriggered = refreshTriggered;
    }

    /** Fires once, delayMs from now. */
    public void scheduleRefreshTask(int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTriggered.handleRefresh();
            }
        }, delayMs);
    }
}
