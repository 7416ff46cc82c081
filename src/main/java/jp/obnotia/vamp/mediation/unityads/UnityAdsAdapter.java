/*
 * Bridges a mediation layer to the UnityAds SDK for rewarded-style ads. The host calls prepare to
 * store the listener, configuration, game ID and placement, then load to start the SDK if needed
 * and report readiness, then show, whose outcome arrives through the shared showListener. The
 * adapter state is held in public mutable fields that prepare fills. initialize is a separate path
 * that starts the SDK from a list of configurations and reports through an InitializationListener.
 * Privacy settings are pushed to the SDK as MetaData before ads are requested.
 */
package jp.obnotia.vamp.mediation.unityads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.core.properties.ClientProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

/**
 * VAMPアダプター（UnityAds）
 */
public class UnityAdsAdapter implements Adapter {

    public final String tag = UnityAdsAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);
    /**
     * Trimmed ad ID from the last prepare call; null until prepare runs, and compared against the
     * SDK's own game ID by checkGameId.
     */
    public String gameId;
    /**
     * Trimmed value of the "zone" mediation parameter; every show callback except failure ignores
     * events whose placement differs from this.
     */
    public String placementId;
    public AdapterEventListener eventListener;
    public AdapterConfiguration configuration;
    /**
     * Passed to every UnityAds.show call, so all show outcomes for this adapter are turned into
     * events here.
     */
    public final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            // Failure reports do not check the placement ID, unlike the other callbacks, so a
            // failure for any placement reaches the listener.
            logger.d(String.format("onUnityAdsShowFailure called. errorCode=%s message=%s", unityAdsShowError, message));
            if (eventListener != null) {
                AdNetworkErrorInfo adNetworkErrorInfo =
                        new AdNetworkErrorInfo.Builder("onUnityAdsError", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorCode(unityAdsShowError.name())
                                .setAdNetworkErrorMessage(message)
                                .build();
                // The SDK's error enum name becomes the network error code, and the SDK message
                // becomes the network error message.
                eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            logger.d("onUnityAdsStart called. (" + placementId + ")");
            // The callback's placement is the receiver of equals, so the match is against the
            // placement stored by prepare; a null stored value simply never matches.
            if (placementId.equals(UnityAdsAdapter.this.placementId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            logger.d("onUnityAdsClick called. (" + placementId + ")");
            if (placementId.equals(UnityAdsAdapter.this.placementId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            logger.d("onUnityAdsFinish called. (" + placementId + ", " + unityAdsShowCompletionState + ")");
            if (placementId.equals(UnityAdsAdapter.this.placementId)) {
                // Completion state picks the event: COMPLETED sends event 56, SKIPPED sends event
                // 18 tagged USER_CANCEL, and any other state sends event 18 tagged
                // ADNETWORK_ERROR.
                if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(56, getAdNetworkName()));
                    }
                } else if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    if (eventListener != null) {
                        AdNetworkErrorInfo adNetworkErrorInfo =
                                new AdNetworkErrorInfo.Builder("onUnityAdsFinish", VAMPError.USER_CANCEL)
                                        .setAdNetworkErrorCode("CompletionState:" + unityAdsShowCompletionState)
                                        .build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), adNetworkErrorInfo));
                    }
                } else {
                    if (eventListener != null) {
                        AdNetworkErrorInfo adNetworkErrorInfo =
                                new AdNetworkErrorInfo.Builder("onUnityAdsFinish", VAMPError.ADNETWORK_ERROR)
                                        .setAdNetworkErrorCode("CompletionState:" + unityAdsShowCompletionState)
                                        .build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), adNetworkErrorInfo));
                    }
                }
            }
        }
    };

    /**
     * @return UnityAds SDKのバージョン名を返す.
     */
    @Override
    public String getAdNetworkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public String getAdNetworkName() {
        return "UnityAds";
    }

    @Override
    public String getAdapterVersion() {
        return "3.7.1.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Init the UnityAds SDK.
     */
    @Override
    public void initialize(Context context, List<AdapterConfiguration> configurations, InitializationListener listener) {
        // The SDK is started here only with an Activity; any other Context fails at once without
        // touching the SDK.
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onFail("UnityAds requires an Activity context to initialize.");
            }
            return;
        }

        boolean isUnityAdsTestMode = false;
        boolean isUnityAdsDebugMode = false;

        HashSet<String> gameIds = new HashSet<>();
        // Collects distinct non-blank game IDs across all configurations; test and debug flags are
        // overwritten on each pass, so the last configuration's values win.
        for (AdapterConfiguration configuration : configurations) {
            String gameId = configuration.getAdID();
            // Null or empty IDs are turned into "" so that trim below cannot be called on null.
            if (TextUtils.isEmpty(gameId)) {
                gameId = "";
            }

            gameId = gameId.trim();

            if (!TextUtils.isEmpty(gameId)) {
                gameIds.add(gameId);
            }

            isUnityAdsTestMode = configuration.isTestMode();
            isUnityAdsDebugMode = configuration.isDebugMode();
        }

        String unityAdsGameId = "";
        int numOfGameIds = gameIds.size();
        if (numOfGameIds > 0) {
            // HashSet order is not insertion order, so with IDs "abc" and "xyz" either may be
            // picked; " abc " and "abc" collapse to one entry after trimming.
            unityAdsGameId = gameIds.iterator().next();

            if (numOfGameIds > 1) {
                logger.w("Multiple gameID found. Using " + unityAdsGameId + " to initialize the UnityAds SDK. :" + gameIds.toString());
            }
        }

        // Reached when every configuration had a null, empty or whitespace-only ID, including an
        // empty list.
        if (TextUtils.isEmpty(unityAdsGameId)) {
            if (listener != null) {
                listener.onFail("Invalid game ID.");
            }
            return;
        }

        logger.d("isTestMode=" + isUnityAdsTestMode
                + ", isDebugMode=" + isUnityAdsDebugMode);

        if (configurations.size() > 0) {
            // Privacy values come only from the first configuration, even when the game ID came
            // from another.
            applyPrivacySettings(context, configurations.get(0));
        }

        // An SDK already started, possibly with another game ID, is left as is and success is
        // still reported.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(context, unityAdsGameId, isUnityAdsTestMode, false);
        }

        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * @return UnityAdsがサポートされたバージョンかを返す.
     */
    @Override
    public boolean isSupported() {
        // Requires API level 19 or higher.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * @return UnityAds SDKがロードされてるかを返す.
     */
    @Override
    public boolean isValid() {
        // Returns true only when all four SDK classes resolve at runtime; the first missing one
        // ends the check with false.
        try {
            Class.forName("com.unity3d.ads.UnityAds");
            Class.forName("com.unity3d.ads.mediation.IUnityAdsExtendedListener");
            Class.forName("com.unity3d.ads.metadata.MetaData");
            Class.forName("com.unity3d.services.core.properties.ClientProperties");
            return true;

        } catch (ClassNotFoundException e) {
        }

        return false;
    }

    @Override
    public boolean isReady() {
        // A mismatched SDK game ID makes the adapter never ready, whatever the SDK says about the
        // placement.
        if (!checkGameId()) {
            return false;
        }
        return UnityAds.isInitialized()
                && UnityAds.isReady(placementId);
    }

    /**
     * SDKが別のgameIdで初期化済みでないかを確認する.
     */
    public final boolean checkGameId() {
        // An empty SDK game ID means the SDK has not been started with any ID yet, so any adapter
        // ID is accepted; otherwise the IDs must be equal, and a null adapter ID fails.
        String sdkGameId = ClientProperties.getGameId();
        if (TextUtils.isEmpty(sdkGameId)) {
            return true;
        } else {
            if (sdkGameId.equals(gameId)) {
                return true;
            } else {
                logger.d("gameId has already been initialized with different identifier. resGameId:" + sdkGameId + " gameId:" + this.gameId);
                return false;
            }
        }
    }

    /**
     * Prepare the UnityAds SDK Ad for display.
     */
    @Override
    public void load(Context context) {
        // Unlike initialize, a non-Activity context here is reported as event 2 with
        // INVALID_PARAMETER.
        if (!(context instanceof Activity)) {
            logger.w("Failed to prepare ad from UnityAds: UnityAds requires Activity context to initialize.");

            if (eventListener != null) {
                AdNetworkErrorInfo adNetworkErrorInfo =
                        new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("Failed to prepare ad from UnityAds: UnityAds requires Activity context to initialize.")
                                .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
            }
            return;
        }

        Activity activity = (Activity) context;
        if (!UnityAds.isInitialized()) {
            // Uses the fields set by prepare, so prepare must run first; the configuration field
            // is dereferenced without a null check.
            UnityAds.initialize(activity.getApplicationContext(), gameId, configuration.isTestMode(), false);
            logger.d("initialize UnityAds SDK.");
        }

        if (eventListener != null) {
            // Readiness is checked once, right after a possible initialize call, with no waiting
            // or retry; event 1 is sent if ready and event 2 with ADNETWORK_ERROR otherwise.
            if (UnityAds.isReady(placementId)) {
                eventListener.onEvent(new Event(1, getAdNetworkName()));
            } else {
                AdNetworkErrorInfo adNetworkErrorInfo =
                        new AdNetworkErrorInfo.Builder("load", VAMPError.ADNETWORK_ERROR)
                                .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
            }
        }
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener listener) {
        // Listener and configuration are stored before any validation, so they stay in place even
        // when prepare returns false.
        this.eventListener = listener;
        this.configuration = configuration;

        Map<String, String> mediationParams = configuration.getMediationParams();
        if (mediationParams != null) {
            // When mediation params are null, placementId keeps whatever an earlier prepare
            // stored.
            placementId = mediationParams.get("zone");
        }

        gameId = this.configuration.getAdID();
        if (gameId != null) {
            gameId = gameId.trim();
        }

        if (placementId != null) {
            placementId = placementId.trim();
        }

        // The SDK game ID check runs before the emptiness checks, so an empty gameId passes it
        // only when the SDK has no ID yet and is then rejected below.
        if (!checkGameId()) {
            return false;
        }

        if (TextUtils.isEmpty(gameId)) {
            logger.w("gameId is null or empty.");
            return false;
        }
        if (TextUtils.isEmpty(placementId)) {
            logger.w("placementId is null or empty.");
            return false;
        }

        // Privacy settings are applied only once all checks pass, and before the method reports
        // success.
        applyPrivacySettings(context, configuration);

        logger.d(tag + " is prepared." + " gameId:" + gameId + " placementId:" + placementId);
        return true;
    }

    /**
     * Show the UnityAds SDK Ad.
     */
    @Override
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            logger.w("Failed to show an ad from UnityAds: UnityAds requires Activity context to show an ad.");
            if (eventListener != null) {
                AdNetworkErrorInfo adNetworkErrorInfo =
                        new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("Failed to show an ad from UnityAds: UnityAds requires Activity context to show an ad.")
                                .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
            }
            return;
        }

        // Guards against show being called without a successful prepare, where placementId may
        // still be null or empty.
        if (TextUtils.isEmpty(placementId)) {
            logger.w("Failed to an ad from UnityAds: Unityads requires placementId to show an ad.");
            if (eventListener != null) {
                AdNetworkErrorInfo adNetworkErrorInfo =
                        new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("Failed to an ad from UnityAds: Unityads requires placementId to show an ad.")
                                .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), adNetworkErrorInfo));
            }
            return;
        }
        // The result of show arrives later through showListener, not through a return value.
        UnityAds.show((Activity) context, placementId, showListener);
    }

    @Override
    public void destroy() {
    }

    public final void applyPrivacySettings(Context context, AdapterConfiguration configuration) {
        // GDPR consent
        if (configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            MetaData metaData = new MetaData(context);
            boolean consent = configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED;
            metaData.set("privacy.consent", consent);
            logger.d("MetaData.set(privacy.consent, " + consent + ")");
            metaData.commit();
        }

        // Age limit (COPPA)
        VAMPPrivacySettings.UnderAgeOfConsent underAgeOfConsent = configuration.getUnderAgeOfConsent();
        VAMPPrivacySettings.ChildDirected childDirected = configuration.getChildDirected();

        // Runs when either age signal is known. For example, underAgeOfConsent FALSE with
        // childDirected UNKNOWN gives overAgeLimit true, while childDirected TRUE gives false
        // whatever the other value is.
        if ((underAgeOfConsent != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) || (childDirected != VAMPPrivacySettings.ChildDirected.UNKNOWN)) {
            MetaData metaData = new MetaData(context);
            boolean overAgeLimit = !(
                    (underAgeOfConsent == VAMPPrivacySettings.UnderAgeOfConsent.TRUE) || (childDirected == VAMPPrivacySettings.ChildDirected.TRUE));

            // The consent and age values go into separate MetaData objects, each committed on its
            // own.
            metaData.set("privacy.useroveragelimit", overAgeLimit);
            metaData.commit();
            logger.d("MetaData.set(privacy.useroveragelimit, " + overAgeLimit + ")");
        }

        // The debug flag is applied on every call, even when no privacy values were written.
        UnityAds.setDebugMode(configuration.isDebugMode());
    }
}
