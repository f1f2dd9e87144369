// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): events are kept in a
// public list, in order, and the pages resumed and not yet paused are counted, so tests can see them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    /** The id of every event sent so far. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Screens resumed and not yet paused. */
    public static int resumedPages;

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        resumedPages++;
    }

    public static void onPause(Context context) {
        resumedPages--;
    }
}
