// Stand-in for the Treasure Data Android SDK's TreasureData (com.treasuredata.android): the id of the
// current analytics session, and events added to a table; uploaded events are kept in a public list,
// in order, so tests can see them.
package com.treasuredata.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TreasureData {

    /** One event: its table and its record. */
    public static class Event {
        public final String table;
        public final Map<String, Object> record;

        Event(String table, Map<String, Object> record) {
            this.table = table;
            this.record = record;
        }
    }

    /** Every event uploaded so far. */
    public static final List<Event> uploaded = Collections.synchronizedList(new ArrayList<Event>());

    private static String sessionId;
    private static TreasureData instance;

    private final List<Event> pending = new ArrayList<Event>();

    /**
     * The session started with the app's first call, the same for the rest of the process.
     */
    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static synchronized TreasureData sharedInstance() {
        if (instance == null) {
            instance = new TreasureData();
        }
        return instance;
    }

    /** Keeps a copy of the record until the next upload. */
    public synchronized void addEvent(String table, Map<String, Object> record) {
        pending.add(new Event(table, new HashMap<String, Object>(record)));
    }

    public synchronized void uploadEvents() {
        uploaded.addAll(pending);
        pending.clear();
    }
}
