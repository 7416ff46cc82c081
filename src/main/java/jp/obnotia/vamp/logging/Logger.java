/*
 * Public logging entry point that forwards error and info messages unchanged to the internal
 * VAMPLog; neither class can be instantiated.
 */
package jp.obnotia.vamp.logging;

public final class Logger {
    private Logger() { }

    public static final class VAMPLog {
        private VAMPLog() { }

        public static void e(String message) {
            jp.obnotia.vamp.internal.log.VAMPLog.error(message);
        }

        public static void i(String message) {
            jp.obnotia.vamp.internal.log.VAMPLog.info(message);
        }
    }
}
