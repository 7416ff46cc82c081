/*
 * Receives the result of a Tapjoy connector connection on behalf of one TapjoyAdapter. On failure
 * it sends an error event through the adapter's listener, and on success it has the adapter
 * request placement content. The tapjoyAdapter field must be set before any callback arrives.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;

public class TapjoyAdapterInitializationListener implements TapjoyConnector.InitializationListener {

    public TapjoyAdapter tapjoyAdapter;

    @Override
    public void onFail(String errorMessage) {
        tapjoyAdapter.logger.w("Failed to initialize Tapjoy SDK. " + errorMessage);
        TapjoyAdapter adapter = tapjoyAdapter;
        AdapterEventListener eventListener = adapter.eventListener;
        if (eventListener != null) {
            // The error carries the "onConnectFailure" source and no SDK message; that message
            // goes only to the log line above.
            eventListener.onEvent(new Event(2, adapter.getAdNetworkName(),
                    new AdNetworkErrorInfo.Builder("onConnectFailure", VAMPError.ADNETWORK_ERROR).build()));
        }
    }

    @Override
    public void onSuccess() {
        tapjoyAdapter.logger.d("Tapjoy initialization succeeded.");
        TapjoyAdapter.onInitialized(tapjoyAdapter);
    }
}
