/*
 * A logger for adapters that sends each message to VAMPLog.log under the tag given at
 * construction, at debug, warn or error priority.
 */
package jp.obnotia.vamp;

import android.util.Log;

import jp.obnotia.vamp.internal.log.VAMPLog;

/**
 * A logger with its own tag, for the adapters.
 */
public class VAMPLogger {
    private final String tag;

    public VAMPLogger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        VAMPLog.log(Log.DEBUG, tag, message);
    }

    public void w(String message) {
        VAMPLog.log(Log.WARN, tag, message);
    }

    public void e(String message) {
        VAMPLog.log(Log.ERROR, tag, message);
    }
}
