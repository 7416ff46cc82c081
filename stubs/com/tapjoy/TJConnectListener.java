// Stand-in for the Tapjoy SDK (an ad service, not served): the answer to a connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
