/*
 * Null-tolerant string checks, so callers need not test for null first.
 */
package jp.obnotia.vamp.utils.text;

public final class Strings {
    private Strings() { }

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
