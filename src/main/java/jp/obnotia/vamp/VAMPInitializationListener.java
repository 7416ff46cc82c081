/*
 * A single-method callback through which initialization reports whether it succeeded.
 */
package jp.obnotia.vamp;

public interface VAMPInitializationListener {
    void onComplete(boolean success);
}
