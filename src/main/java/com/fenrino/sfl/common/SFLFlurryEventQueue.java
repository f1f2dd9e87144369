/*
 * Holds analytics events until sendQueuedEvents passes them to FlurryAgent in the order they were
 * queued, then empties the queue.
 */
package com.fenrino.sfl.common;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Events kept until the analytics session is up, then sent in order. */
public class SFLFlurryEventQueue {

    /**
     * These are parallel lists: index i of names and params is one event.
     */
    private static final List<String> names = new ArrayList<>();
    private static final List<Map<String, String>> params = new ArrayList<>();

    public static synchronized void queueEvent(String name, Map<String, String> eventParams) {
        names.add(name);
        params.add(eventParams);
    }

    /**
     * Synchronized with queueEvent, so no event is added while the queue is sent and cleared.
     */
    public static synchronized void sendQueuedEvents() {
        for (int i = 0; i < names.size(); i++) {
            FlurryAgent.logEvent(names.get(i), params.get(i));
        }
        names.clear();
        params.clear();
    }
}
