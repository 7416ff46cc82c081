/*
 * Bridges the VAMP mediation layer to the Tapjoy SDK for one placement, turning Tapjoy placement
 * and video callbacks into numbered Event objects for the AdapterEventListener. The intended order
 * is prepare, which reads the SDK key, placement name and limitedConnect flag, then load, then
 * isReady and show, and finally destroy. Connections live in connectors shared through
 * TapjoyConnectorProvider, one for each value of limitedConnect. The static initialize path
 * connects both connectors up front for a list of configurations. The placement, videoCompleted
 * and listener fields are shared between these calls and the SDK callbacks.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

public class TapjoyAdapter implements Adapter {

    public final String tag = TapjoyAdapter.class.getSimpleName();

    public final VAMPLogger logger = new VAMPLogger(tag);

    /**
     * Created by load or requestPlacement; it stays null until one of them runs, and destroy sets
     * it back to null.
     */
    public TJPlacement placement = null;
    /**
     * Set to true by onVideoComplete and reset by show; onContentDismiss reads it to choose
     * between Event 16 and Event 18.
     */
    public boolean videoCompleted = false;

    public AdapterEventListener eventListener;
    public AdapterConfiguration configuration;

    public String sdkKey;
    public String placementName;
    /**
     * Selects the shared connector to use and adds the "_c" suffix to the network name; it is
     * false unless the mediation params hold "true" for limitedConnect.
     */
    public boolean limitedConnect;

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public boolean isValid() {
        // Looks up each Tapjoy class by name, so a missing SDK yields false here instead of a
        // class-loading failure when the adapter is first used.
        try {
            Class.forName("com.tapjoy.TJActionRequest");
            Class.forName("com.tapjoy.TJError");
            Class.forName("com.tapjoy.TJPlacement");
            Class.forName("com.tapjoy.TJPlacementListener");
            Class.forName("com.tapjoy.TJPlacementVideoListener");
            Class.forName("com.tapjoy.Tapjoy");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean prepare(Context context,
                           AdapterConfiguration configuration,
                           AdapterEventListener eventListener) {
        this.configuration = configuration;
        this.eventListener = eventListener;

        // Keys and names are trimmed before the emptiness checks, so a value made only of spaces
        // counts as invalid.
        sdkKey = configuration.getAdID();
        if (sdkKey != null) {
            sdkKey = sdkKey.trim();
        }

        Map<String, String> mediationParams = configuration.getMediationParams();
        // A null params map fails before any other check, even when the SDK key itself is valid.
        if (mediationParams == null) {
            logger.w("mediationParams is null.");
            return false;
        }

        placementName = mediationParams.get("placement");
        if (placementName != null) {
            placementName = placementName.trim();
        }

        if (TextUtils.isEmpty(sdkKey)) {
            logger.w("Invalid SDK Key.");
            return false;
        }

        if (TextUtils.isEmpty(placementName)) {
            logger.w("Invalid Placement Name.");
            return false;
        }

        // Tapjoy needs an Activity, so prepare fails for any other Context, such as the
        // application context.
        if (!(context instanceof Activity)) {
            logger.w("Tapjoy requires an Activity context to initialize.");
            return false;
        }

        Activity activity = (Activity) context;
        applyPrivacySettings(activity, this.configuration);

        limitedConnect = false;
        if (mediationParams.containsKey("limitedConnect")) {
            String limitedConnectValue = mediationParams.get("limitedConnect");
            // Boolean.valueOf returns true only for the string "true" in any letter case; null or
            // any other text gives false.
            limitedConnect = Boolean.valueOf(limitedConnectValue);
        }

        logger.d(String.format("%s is prepared.\nsdkKey:%s\nplacementName:%s\nlimitedConnect:%s", tag, sdkKey, placementName, limitedConnect));
        return true;
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getAdNetworkName() {
        // For example, a limited-connect configuration reports "Tapjoy_c", so the two connectors
        // can be told apart in events.
        String adNetworkName = "Tapjoy";
        if (limitedConnect) {
            adNetworkName += "_c";
        }
        return adNetworkName;
    }

    @Override
    public String getAdNetworkVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "12.8.1.1";
    }

    @Override
    public boolean isReady() {
        // Needs all of these at once: the selected connector is connected, and the current
        // placement has content that is both available and ready.
        return TapjoyConnectorProvider.getInstance().getConnector(limitedConnect).isConnected() && isPlacementAvailable()
                && placement != null && placement.isContentReady();
    }

    public final boolean isPlacementAvailable() {
        return placement != null && placement.isContentAvailable();
    }

    @Override
    public void initialize(final Context context,
                           List<AdapterConfiguration> configurations,
                           final InitializationListener listener) {
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onFail("Tapjoy SDK requires an Activity context to initialize.");
            }
            return;
        }

        // Sets deduplicate the keys, so several configurations that share one key produce no
        // warning.
        Set<String> sdkKeyDefault = new HashSet<>();
        Set<String> sdkKeyLimit = new HashSet<>();
        boolean isDebugMode = false;
        for (AdapterConfiguration configuration : configurations) {
            String sdkKey = configuration.getAdID();
            if (sdkKey != null) {
                sdkKey = sdkKey.trim();
            }

            Map<String, String> mediationParams = configuration.getMediationParams();
            if (mediationParams == null) {
                continue;
            }

            boolean isLimit = false;
            if (mediationParams.containsKey("limitedConnect")) {
                String limitedConnectValue = mediationParams.get("limitedConnect");
                isLimit = Boolean.valueOf(limitedConnectValue);
            }

            // Configurations with an empty key are skipped, so the debug flag comes from the last
            // configuration whose key is non-empty.
            if (!TextUtils.isEmpty(sdkKey)) {
                if (isLimit) {
                    sdkKeyLimit.add(sdkKey);
                } else {
                    sdkKeyDefault.add(sdkKey);
                }
                isDebugMode = configuration.isDebugMode();
            }
        }

        final Activity activity = (Activity) context;
        // Privacy settings are taken only from the first configuration in the list and apply
        // SDK-wide.
        applyPrivacySettings(activity, configurations.get(0));

        String sdkKeyDefaultConnect = "";
        if (sdkKeyDefault.size() > 0) {
            // When there are several distinct keys, HashSet iteration order decides which one is
            // used, not the order of the list.
            sdkKeyDefaultConnect = sdkKeyDefault.iterator().next();
            if (sdkKeyDefault.size() > 1) {
                logger.w("Multiple sdk key for default connect found. :" + sdkKeyDefault.toString());
            }
        }

        String sdkKeyLimitConnect = "";
        if (sdkKeyLimit.size() > 0) {
            sdkKeyLimitConnect = sdkKeyLimit.iterator().next();
            if (sdkKeyLimit.size() > 1) {
                logger.w("Multiple sdk key for limited connect found. :" + sdkKeyLimit.toString());
            }
        }

        // The default connector is connected first, then the limited one.
        final String limitedSdkKey = sdkKeyLimitConnect;
        final boolean debug = isDebugMode;
        // The limited connector is tried whatever the default outcome is. An empty key counts as
        // an immediate success inside connect, so with only default keys the limited step finishes
        // at once.
        connect(activity, sdkKeyDefaultConnect, isDebugMode, false, new InitializationListener() {
            @Override
            public void onFail(final String errorMessage) {
                logger.w("Failed to initialize Tapjoy SDK. " + errorMessage);
                initConnector(TapjoyAdapter.this, activity, limitedSdkKey, debug, true, new InitializationListener() {
                    @Override
                    public void onFail(String errorMessage2) {
                        if (listener != null) {
                            listener.onFail(errorMessage2);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            // The limited connection succeeded here, but the default one had
                            // failed, so the caller still gets the default's error message.
                            listener.onFail(errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                initConnector(TapjoyAdapter.this, activity, limitedSdkKey, debug, true, new InitializationListener() {
                    @Override
                    public void onFail(String errorMessage) {
                        if (listener != null) {
                            listener.onFail(errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Consent is set to "1" for ACCEPTED, to "0" for any other known status, and left alone when
     * the status is UNKNOWN.
     */
    public final void applyPrivacySettings(Activity activity, AdapterConfiguration adapterConfiguration) {
        Tapjoy.setActivity(activity);

        if (adapterConfiguration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            if (adapterConfiguration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) {
                Tapjoy.getPrivacyPolicy().setUserConsent("1");
                logger.d("setUserConsent(1)");
            } else {
                Tapjoy.getPrivacyPolicy().setUserConsent("0");
                logger.d("setUserConsent(0)");
            }
        }

        // The below-consent-age flag is sent whenever either field is known, and it is true if
        // either one is TRUE. For example, under age FALSE with child-directed TRUE gives true.
        if (adapterConfiguration.getUnderAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN ||
                adapterConfiguration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            boolean belowConsentAge = false;
            if (adapterConfiguration.getUnderAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE ||
                    adapterConfiguration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE) {
                belowConsentAge = true;
            }
            Tapjoy.getPrivacyPolicy().setBelowConsentAge(belowConsentAge);
            logger.d("belowConsentAge(" + belowConsentAge + ")");
        }
    }

    public final void connect(final Activity activity, final String sdkKey, boolean debug, boolean isLimit, final InitializationListener callback) {
        // An empty key is treated as nothing to connect and is reported as success, so callers can
        // chain both connectors without special cases.
        if (TextUtils.isEmpty(sdkKey)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        Tapjoy.setActivity(activity);
        // Either the default or the limited shared connector is used, depending on isLimit.
        TapjoyConnector connector = TapjoyConnectorProvider.getInstance().getConnector(isLimit);
        connector.connect(activity, sdkKey, debug,
                new TapjoyConnector.InitializationListener() {
                    @Override
                    public void onFail(String errorMessage) {
                        if (callback != null) {
                            callback.onFail(errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public static void initConnector(TapjoyAdapter adapter, Activity activity, String sdkKey, boolean isDebugMode, boolean isLimit, InitializationListener listener) {
        adapter.connect(activity, sdkKey, isDebugMode, isLimit, listener);
    }

    /**
     * Called once a connection succeeds, from load's fallback path and from
     * TapjoyAdapterInitializationListener, to start requesting content.
     */
    public static void onInitialized(TapjoyAdapter adapter) {
        adapter.requestPlacement();
    }

    public final void requestPlacement() {
        // Replaces any earlier placement; results arrive later through placementListener.
        placement = TapjoyConnectorProvider.getInstance().getConnector(limitedConnect).createPlacement(placementName, placementListener);
        placement.requestContent();
    }

    @Override
    public void load(Context context) {
        if (context instanceof Activity) {
            TapjoyConnector connector = TapjoyConnectorProvider.getInstance().getConnector(limitedConnect);
            // If already connected, the content request starts right away; otherwise the connector
            // is connected first and onInitialized then requests it.
            if (connector.isConnected()) {
                logger.d("isConnected:true");
                placement = connector.createPlacement(placementName, placementListener);
                placement.requestContent();
            } else {
                // Uses the global VAMP debug flag here, not the debug setting from the
                // configuration.
                connector.connect(context, sdkKey, VAMP.isDebugMode(), new TapjoyConnector.InitializationListener() {
                    @Override
                    public void onFail(String errorMessage) {
                        String reason = String.format("Failed to initialize %s. connector not found.", tag);
                        logger.w(reason);
                        if (eventListener != null) {
                            // The failure is reported with VAMPError.UNKNOWN and a fixed reason;
                            // the connector's own message is logged neither here nor in the event.
                            eventListener.onEvent(new Event(2, getAdNetworkName(),
                                    new AdNetworkErrorInfo.Builder("load", VAMPError.UNKNOWN)
                                            .setAdNetworkErrorMessage(reason).build()));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        logger.d("Tapjoy SDK initialized.");
                        onInitialized(TapjoyAdapter.this);
                    }
                });
            }

        } else {
            logger.w("Tapjoy SDK requires an Activity Context to load an ad.");
            if (eventListener != null) {
                eventListener
                        .onEvent(new Event(2, getAdNetworkName(),
                                new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                                        .setAdNetworkErrorMessage("Tapjoy SDK requires an Activity Context to load an ad.")
                                        .build()));
            }
        }
    }

    @Override
    public void show(Context context) {
        // Without a prior load, or after destroy, show reports an error event instead of showing
        // anything.
        if (placement == null) {
            if (eventListener != null) {
                eventListener.onEvent(
                        new Event(2, getAdNetworkName(),
                                new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                                        .setAdNetworkErrorMessage("connector is null.").build()));
            }
            return;
        }
        // The video listener is attached only at show time, so video callbacks can reach this
        // adapter only after show.
        placement.setVideoListener(videoListener);
        // Each shown ad starts uncompleted, so an earlier ad's completion does not carry over.
        setVideoCompleted(this, false);
        placement.showContent();
    }

    @Override
    public void destroy() {
        // Only the placement reference is dropped; the shared connectors stay connected for other
        // adapters.
        placement = null;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setVideoCompleted(TapjoyAdapter adapter, boolean completed) {
        return adapter.videoCompleted = completed;
    }

    public final TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onVideoStart called. placementName=" + name);
            // Callbacks are matched by placement name, so events for other placements on the same
            // connector are only logged.
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onVideoError(TJPlacement placement, String errorMessage) {
            String name = placement.getName();
            logger.d("onVideoError called. placementName=" + name + ", errorMessage=" + errorMessage);
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(
                            new Event(2, getAdNetworkName(),
                                    new AdNetworkErrorInfo.Builder("onVideoError", VAMPError.ADNETWORK_ERROR)
                                            .setAdNetworkErrorMessage(errorMessage).build()));
                }
            }
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onVideoComplete called. placementName=" + name);
            // The flag is set before the name check, so a completion from any placement marks this
            // adapter's video as completed.
            setVideoCompleted(TapjoyAdapter.this, true);
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(40, getAdNetworkName()));
                }
            }
        }
    };

    public final TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onRequestSuccess called. placementName=" + name);
            if (name.equals(placementName)) {
                // Success with available content reports nothing here; readiness is reported later
                // by onContentReady as Event 1. Only a success with no content reports a no-stock
                // error.
                if (!isPlacementAvailable()) {
                    if (eventListener != null) {
                        eventListener.onEvent(
                                new Event(2, getAdNetworkName(),
                                        new AdNetworkErrorInfo.Builder("onRequestSuccess", VAMPError.NO_ADSTOCK)
                                                .setAdNetworkErrorMessage("isContentAvailable is false.")
                                                .build()));
                    }
                }
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            String name = placement.getName();
            // The SDK's error code and message are both passed on in the error info.
            logger.d(String.format("onRequestFailure called. placementName=%s, errorCode=%s, errorMessage=%s", name, error.code, error.message));
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(
                            new Event(2, getAdNetworkName(),
                                    new AdNetworkErrorInfo.Builder("onRequestFailure", VAMPError.ADNETWORK_ERROR)
                                            .setAdNetworkErrorCode(String.valueOf(error.code))
                                            .setAdNetworkErrorMessage(error.message)
                                            .build()));
                }
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onContentReady called. placementName=" + name);
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(1, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onContentShow called. placementName=" + name);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onContentDismiss called. placementName=" + name);
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    // Dismissal after a completed video sends Event 16; dismissal before
                    // completion sends Event 18 with USER_CANCEL.
                    if (videoCompleted) {
                        eventListener.onEvent(new Event(16, getAdNetworkName()));
                    } else {
                        eventListener.onEvent(
                                new Event(18, getAdNetworkName(),
                                        new AdNetworkErrorInfo.Builder("onContentDismiss", VAMPError.USER_CANCEL)
                                                .build()));

                    }
                }
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            logger.d("onPurchaseRequest called");
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            logger.d("onRewardRequest called.");
        }

        @Override
        public void onClick(TJPlacement placement) {
            String name = placement.getName();
            logger.d("onClick called. placementName=" + name);
            if (name.equals(placementName)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }
    };
}
