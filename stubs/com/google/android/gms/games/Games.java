// Stand-in for Google Play Games services' Games (com.google.android.gms.games): achievements
// unlocked through a connected client are kept in a public list, each once, for the games screen.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Games {

    public static final Api API = new Api();

    /** The achievement part of Play Games. */
    public static final class AchievementsApi {

        /** Ids of the achievements unlocked so far. */
        public final List<String> unlocked = Collections.synchronizedList(new ArrayList<String>());

        /** Unlocks the achievement; ignored when the client is not connected or it is unlocked. */
        public void unlock(GoogleApiClient client, String achievementId) {
            if (client.isConnected() && !unlocked.contains(achievementId)) {
                unlocked.add(achievementId);
            }
        }
    }

    public static final AchievementsApi Achievements = new AchievementsApi();
}
