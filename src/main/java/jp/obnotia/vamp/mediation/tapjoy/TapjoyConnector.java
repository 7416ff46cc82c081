/*
 * Wraps the Tapjoy SDK for one connection mode, chosen once by the limited flag; each call picks
 * the plain or the limited Tapjoy method for connection state, connect and placements. connect
 * answers at once when that mode is already connected. Otherwise it sets the SDK debug flag and
 * adapts the SDK's connect callbacks to the listener. The constructor is package-private, so
 * connectors come from TapjoyConnectorProvider.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.content.Context;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

/**
 * One shared Tapjoy connection, default or limited. It connects with one SDK key and creates
 * placements of its own kind.
 */
public class TapjoyConnector {

    public interface InitializationListener {
        void onFail(String errorMessage);

        void onSuccess();
    }

    private final boolean limited;

    TapjoyConnector(boolean limited) {
        this.limited = limited;
    }

    public boolean isConnected() {
        return limited ? Tapjoy.isLimitedConnected() : Tapjoy.isConnected();
    }

    /**
     * Answers success at once when already connected; otherwise the SDK's answer.
     */
    public void connect(Context context, final String sdkKey, boolean debug, final InitializationListener listener) {
        if (isConnected()) {
            listener.onSuccess();
            return;
        }
        // The debug flag is set before connecting, and only when a connect is actually started.
        Tapjoy.setDebugEnabled(debug);
        TJConnectListener connectListener = new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onConnectFailure() {
                // The message names the mode and the key, as "Limited connect failed. sdkKey:"
                // followed by the key.
                listener.onFail((limited ? "Limited connect" : "Connect") + " failed. sdkKey:" + sdkKey);
            }
        };
        if (limited) {
            Tapjoy.limitedConnect(context, sdkKey, connectListener);
        } else {
            Tapjoy.connect(context, sdkKey, connectListener);
        }
    }

    public TJPlacement createPlacement(String name, TJPlacementListener listener) {
        // Uses the mode's own placement method, matching the connection this connector makes.
        return limited ? Tapjoy.getLimitedPlacement(name, listener) : Tapjoy.getPlacement(name, listener);
    }
}
