package com.ellelix.zcgamesdk.util;

import android.util.Log;

/**
 * Debug logging of the SDK; prints nothing unless the debug flag is on.
 */
public class Logger {
    /** Off by default; when on, HTTP bodies (including the token) are logged too. */
    public static boolean isDebug = false;

    /**
     * The single switch read by d and e; a change takes effect on the next call.
     */
    public static boolean debug() {
        return isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug()) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (debug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
