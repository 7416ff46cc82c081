/*
 * Answers an adapter's initialize, either with a failure message or with success.
 */
package jp.obnotia.vamp.mediation;

public interface InitializationListener {
    void onFail(String message);

    void onSuccess();
}
