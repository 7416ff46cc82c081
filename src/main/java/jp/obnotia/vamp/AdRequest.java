/*
 * Holds only the callback through which a configuration request reports its outcome.
 */
package jp.obnotia.vamp;

/**
 * A request for one placement's configuration.
 */
final class AdRequest {
    private AdRequest() { }

    interface Listener {
        void onFail(VAMPError error);

        void onSuccess(AdResponse response);
    }
}
