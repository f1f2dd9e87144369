// Stand-in for the Flurry Analytics SDK's FlurryAgent (com.flurry.android): logged events are kept
// in a public list, in order, so tests can see them.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;

        LoggedEvent(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params;
            this.timed = timed;
        }
    }

    /** Every event logged so far. */
    public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        loggedEvents.add(new LoggedEvent(eventId, parameters, timed));
    }
}
