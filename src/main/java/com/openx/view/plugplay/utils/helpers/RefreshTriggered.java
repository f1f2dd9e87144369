package com.openx.view.plugplay.utils.helpers;

/** What a RefreshTimerTask runs when it fires. */
public interface RefreshTriggered {

    void handleRefresh();
}
