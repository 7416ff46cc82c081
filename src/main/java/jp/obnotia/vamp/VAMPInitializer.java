/*
 * A singleton that coordinates SDK initialization across placements and ad-network adapters. The
 * first valid initialize call sets state to INITIALIZING, stores placements and starts the
 * EU-access check. EuConsentListener then fetches each placement's configuration in turn through
 * requestConfiguration, which groups parsed adapter configurations by network name in
 * adapterConfigs. After the last placement, the groups become initConfigs, and
 * initializeNextAdapter works through them one at a time, with NextAdapterCompletion advancing
 * configIndex. When the list runs out, state becomes INITIALIZED and the queued listeners are
 * told.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import internal.sdk.base.core.common.utils.Utils;
import jp.obnotia.vamp.logging.Logger;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

class VAMPInitializer {

    /**
     * state moves only forward: INITIALIZING on the first valid initialize call, and INITIALIZED
     * when the adapter list runs out; nothing here resets it.
     */
    private enum State {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED,
    }

    /**
     * One entry per network name, holding every configuration gathered for that network across all
     * placements.
     */
    class AdapterInitializationConfiguration {
        public String adapterName = "";
        public List<AdapterConfiguration> configurations = new ArrayList<>();
    }

    interface CompletionListener {
        void onComplete();
    }

    private static VAMPInitializer instance;

    State state;

    List<String> placements;

    /**
     * Index into initConfigs of the adapter being initialized; NextAdapterCompletion increments
     * it.
     */
    int configIndex;
    /**
     * Index into placements of the next configuration request; EuConsentListener increments it.
     */
    int placementIndex;

    /**
     * Callers waiting while state is INITIALIZING; each is notified once, and then the list is
     * cleared.
     */
    ArrayList<VAMPInitializationListener> initListeners;
    Map<String, List<AdapterConfiguration>> adapterConfigs;
    ArrayList<AdapterInitializationConfiguration> initConfigs;

    /**
     * Runs an AdRequestTask for one placement through VAMPPrivacySettings.runRequest. Every
     * outcome ends with completionListener.onComplete when it is non-null: a failure, an empty
     * response, or a success after all networks are parsed.
     */
    final void requestConfiguration(final Activity activity, String placementID, final CompletionListener completionListener) {
        AdRequest.Listener callback = new AdRequest.Listener() {
            @Override
            public void onFail(VAMPError error) {
                Logger.VAMPLog.e("adRequest failed. " + error + ":" + error);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

            @Override
            public void onSuccess(AdResponse responseData) {
                if (responseData.isEmpty()) {
                    if (completionListener != null) {
                        completionListener.onComplete();
                    }
                    return;
                }

                List<AdNetworkInfo> adNetworks = responseData.getAdNetworks();
                for (AdNetworkInfo adNetwork : adNetworks) {
                    String adNetworkKey = adNetwork.getAdNetworkKey();
                    // An ad network key whose name cannot be resolved is skipped, and parsing
                    // continues with the next network.
                    String adNetworkName = Utils.resolveAdNetworkName(adNetworkKey).trim();
                    if (TextUtils.isEmpty(adNetworkName)) {
                        Logger.VAMPLog.e("adnwName for " + adNetworkKey + " could not be resolved.");
                        continue;
                    }
                    try {
                        String parameters = adNetwork.getParameters();
                        Map<String, Object> data = Utils.toMap(Utils.parse(parameters));

                        Map<String, String> mediationParams = new HashMap<>();
                        // Only String-valued parameters are kept; a value that parses to anything
                        // else is dropped.
                        for (Map.Entry<String, Object> e : data.entrySet()) {
                            Object value = e.getValue();
                            if (value instanceof String) {
                                mediationParams.put(e.getKey(), (String) value);
                            }
                        }

                        String adapterID;
                        // For VAST entries the placement ID doubles as the adapter ID, and the
                        // VAST XML is attached below.
                        if (adNetwork.isVast()) {
                            adapterID = adNetwork.getPlacementID();
                        } else {
                            adapterID = adNetwork.getAdapterID();
                        }

                        AdapterConfiguration.Builder builder = new AdapterConfiguration.Builder(adapterID, mediationParams);
                        if (adNetwork.isVast()) {
                            builder.setVastXML(adNetwork.getVastXML());
                        }
                        if (!TextUtils.isEmpty(adNetwork.getLandingURL())) {
                            // A malformed landing URL makes new URL throw. The catch below skips
                            // only this network's entry.
                            builder.setLandingURL(new URL(adNetwork.getLandingURL()));
                        }

                        AdapterConfiguration configuration = builder.setPlacementID(adNetwork.getPlacementID()).build();

                        // Creates the list for a network the first time its name is seen, then
                        // appends, so repeated networks across placements share one list.
                        synchronized (this) {
                            if (!adapterConfigs.containsKey(adNetworkName)) {
                                adapterConfigs.put(adNetworkName, new ArrayList<AdapterConfiguration>());
                            }
                            adapterConfigs.get(adNetworkName).add(configuration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        };
        VAMPPrivacySettings.runRequest(activity, new AdRequestTask(activity, placementID, callback));
    }

    // Initializes the adapter at configIndex; once none is left, marks initialization complete and notifies listeners.
    static void initializeNextAdapter(VAMPInitializer initializer, Activity activity) {
        // An out-of-range index, including an empty initConfigs, ends initialization. Listeners
        // get true even when every adapter failed or was skipped.
        if (initializer.configIndex < 0 || initializer.initConfigs.size() <= initializer.configIndex) {
            initializer.state = State.INITIALIZED;
            for (VAMPInitializationListener initListener : initializer.initListeners) {
                if (initListener != null) {
                    initListener.onComplete(true);
                }
            }
            initializer.initListeners.clear();
            return;
        }

        AdapterInitializationConfiguration initConfig = initializer.initConfigs.get(initializer.configIndex);
        String adNetworkName = initConfig.adapterName;
        List<AdapterConfiguration> configList = initConfig.configurations;
        // Each path below ends with this listener running, directly or through the adapter
        // callback, so the chain moves on to configIndex + 1.
        CompletionListener completionListener = new NextAdapterCompletion(initializer, activity);
        try {
            Adapter adapter = AdapterRegistry.getInstance().getAdapter(adNetworkName);
            if (adapter != null) {
                adapter.initialize(activity, configList, new AdapterInitializationCallback(initializer, adapter, completionListener));
            } else {
                // A network with no registered adapter is skipped.
                completionListener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            completionListener.onComplete();
        }
    }

    public void initialize(Activity activity, List<String> placements, VAMPInitializationListener listener) {
        // Empty or null placements report false and leave state unchanged, so a later valid call
        // can still start initialization.
        if (placements == null || placements.isEmpty()) {
            Logger.VAMPLog.e("placements is null or empty.");
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }

        if (state.equals(State.INITIALIZED)) {
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }

        // A call during initialization only queues its listener, which is notified when the
        // adapter list runs out; a null listener is not queued.
        if (state.equals(State.INITIALIZING)) {
            if (listener != null) {
                initListeners.add(listener);
            }
            return;
        }

        if (state.equals(State.UNINITIALIZED)) {
            state = State.INITIALIZING;
            if (listener != null) {
                initListeners.add(listener);
            }
            this.placements = placements;
            this.placementIndex = 0;
            checkEuAccess(activity);
        }
    }

    private VAMPInitializer() {
        state = State.UNINITIALIZED;

        initListeners = new ArrayList<>();
        adapterConfigs = new HashMap<>();
        initConfigs = new ArrayList<>();

        configIndex = 0;
        placementIndex = 0;
    }

    /**
     * The entry point for each placement step; it is called from initialize and again by
     * EuConsentListener after every configuration request.
     */
    final void checkEuAccess(Activity activity) {
        VAMP.isEUAccess(activity, new EuConsentListener(this, activity));
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized VAMPInitializer getInstance() {
        if (instance == null) {
            instance = new VAMPInitializer();
        }
        return instance;
    }
}
