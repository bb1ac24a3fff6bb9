package ad.bridge;

import lib.sdk.util.Logger;

/**
 * The ad and drama bridge's log, written to the app's log.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }
}
