/*
 * Thin wrappers that pass a tag and a message straight to android.util.Log at debug, warning and
 * error level.
 */
package com.openx.view.plugplay.utils.logger;

import android.util.Log;

/** The SDK's log. */
public class OXLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
