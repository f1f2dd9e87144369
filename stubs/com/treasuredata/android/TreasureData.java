// Stand-in for the Treasure Data Android SDK's TreasureData (com.treasuredata.android): the id of the
// current analytics session.
package com.treasuredata.android;

import android.content.Context;

import java.util.UUID;

public class TreasureData {

    private static String sessionId;

    /**
     * The session started with the app's first call, the same for the rest of the process.
     */
    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }
}
