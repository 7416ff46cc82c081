/*
 * Relays one adapter's initialization result to a completion listener, logging under the adapter's
 * network name whether it succeeded or failed.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.logging.Logger;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.InitializationListener;

class AdapterInitializationCallback implements InitializationListener {

    final Adapter adapter;
    final VAMPInitializer.CompletionListener listener;

    /**
     * The initializer argument is not stored.
     */
    AdapterInitializationCallback(VAMPInitializer initializer, Adapter adapter, VAMPInitializer.CompletionListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * Failure also calls onComplete, so one failing adapter does not stop the chain from moving to
     * the next.
     */
    @Override
    public void onFail(String message) {
        Logger.VAMPLog.e("Failed to initialize " + adapter.getAdNetworkName() + ". " + message);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onSuccess() {
        Logger.VAMPLog.i(adapter.getAdNetworkName() + " adapter has been initialized.");
        if (listener != null) {
            listener.onComplete();
        }
    }
}
