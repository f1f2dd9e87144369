package com.fenrino.sfl.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The application: gives the library its Context, the game's preferences, the activity on
 * screen (for the library's dialogs) and the app's listener.
 */
public class SFLApp extends Application {

    /** The game's preferences file, which the library shares. */
    public static final String PREFS_NAME = "MWSolitaire";

    /** What the library asks of the app. */
    public interface Listener {
        /** Opens the Daily Challenge (from the daily prompts). */
        void showDailyChallenge();
    }

    private static SFLApp instance;
    private static Listener listener;
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { currentActivity = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { currentActivity = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                if (currentActivity == a) currentActivity = null;
            }
        });
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The activity created or resumed last and not destroyed, or null. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Listener getListener() {
        return listener;
    }

    public static void setListener(Listener l) {
        listener = l;
    }
}
