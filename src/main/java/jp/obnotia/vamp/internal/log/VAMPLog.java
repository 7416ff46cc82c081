/*
 * A static logger. debug, info and error write under the tag "VAMP", while log takes any priority
 * and tag. All of them write through Log.println.
 */
package jp.obnotia.vamp.internal.log;

import android.util.Log;

/**
 * The SDK's one logging implementation; the other loggers hand on to it.
 */
public final class VAMPLog {
    static final String TAG = "VAMP";

    private VAMPLog() { }

    public static void debug(String message) {
        log(Log.DEBUG, TAG, message);
    }

    public static void info(String message) {
        log(Log.INFO, TAG, message);
    }

    public static void error(String message) {
        log(Log.ERROR, TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        // String.valueOf writes a null message as the text "null".
        Log.println(priority, tag, String.valueOf(message));
    }
}
