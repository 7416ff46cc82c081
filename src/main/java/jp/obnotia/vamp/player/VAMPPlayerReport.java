/*
 * Holds player failure reports in one process-wide list: store logs a report at error level and
 * then appends it, and getStored hands out that same list.
 */
package jp.obnotia.vamp.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obnotia.vamp.internal.log.VAMPLog;

/**
 * A problem of the player, kept in memory (and logged) so that the SDK can read it later.
 */
public class VAMPPlayerReport {
    /**
     * Synchronized so reports can be stored from any thread; getStored returns this live list, not
     * a copy, so iterating it needs a synchronized block on the list.
     */
    private static final List<VAMPPlayerReport> STORED = Collections.synchronizedList(new ArrayList<VAMPPlayerReport>());

    private final Throwable throwable;
    private final VAMPPlayerError error;
    private final String message;

    public VAMPPlayerReport(Throwable throwable, VAMPPlayerError error, String message) {
        this.throwable = throwable;
        this.error = error;
        this.message = message;
    }

    public static void store(VAMPPlayerReport report) {
        // A null report throws here, before anything is stored.
        VAMPLog.error("player report: " + report.error + " " + report.message);
        STORED.add(report);
    }

    public static List<VAMPPlayerReport> getStored() {
        return STORED;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public VAMPPlayerError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
