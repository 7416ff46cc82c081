/*
 * Lazily creates one provider under the class lock. The provider holds exactly one connector per
 * mode, so every caller asking for the same mode shares one connector and its connection state.
 */
package jp.obnotia.vamp.mediation.tapjoy;

/**
 * Holds the two shared connectors, default and limited.
 */
public class TapjoyConnectorProvider {

    private static TapjoyConnectorProvider instance;

    private final TapjoyConnector defaultConnector = new TapjoyConnector(false);
    private final TapjoyConnector limitedConnector = new TapjoyConnector(true);

    public static synchronized TapjoyConnectorProvider getInstance() {
        if (instance == null) {
            instance = new TapjoyConnectorProvider();
        }
        return instance;
    }

    public TapjoyConnector getConnector(boolean limited) {
        return limited ? limitedConnector : defaultConnector;
    }
}
