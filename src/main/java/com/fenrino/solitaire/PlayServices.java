package com.fenrino.solitaire;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.List;

/**
 * Achievements through Play Games. The client connects when the app starts; where Play services
 * are missing it stays unconnected and achievements are not sent.
 */
public class PlayServices {

    private final Context context;
    private final GoogleApiClient client;

    public PlayServices(Context context) {
        this.context = context;
        client = new GoogleApiClient.Builder(context).addApi(Games.API).build();
        client.connect();
    }

    public boolean isAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Play services are on the device but need an update first.
     */
    public boolean isAvailableWithUpdate() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Signs in to Play Games; it stays signed out where Play services are missing.
     */
    public void signIn() {
        client.connect();
    }

    public void signOut() {
        client.disconnect();
    }

    /**
     * The Play Games ids of the achievements unlocked so far.
     */
    public List<String> getUnlockedAchievements() {
        return Games.Achievements.unlocked;
    }

    /**
     * stringResId is the achievement's R.string id, whose text is its Play Games id.
     */
    public void unlockAchievement(int stringResId) {
        Games.Achievements.unlock(client, context.getString(stringResId));
    }
}
