/*
 * Thin wrapper over android.util.Log: log, debug, info and warn write at the verbose, debug, info
 * and warn levels, passing the tag and message unchanged.
 */
package lib.sdk.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
