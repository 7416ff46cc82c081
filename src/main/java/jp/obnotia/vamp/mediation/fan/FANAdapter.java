/*
 * Adapts the com.facebook.ads rewarded video SDK to the mediation Adapter interface. initialize
 * hands the configured placement IDs to a shared FANInitializer. prepare stores the configuration
 * and listener and sets SDK-wide settings, load creates and loads a RewardedVideoAd, and show
 * plays it once it is loaded and not invalidated. The SDK reports back through one listener
 * object, which turns its callbacks into numbered Event objects for eventListener. The placementId
 * field is shared state: prepare sets it, load uses it, and the error, load, click and impression
 * callbacks ignore any ad whose placement ID differs from it.
 */
package jp.obnotia.vamp.mediation.fan;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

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
 * FANアダプタの実装
 *
 * Implementation of FAN Adapter
 */
public class FANAdapter implements Adapter {
    public final String tag = FANAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);

    /**
     * Set by prepare and returned by getConfiguration; null until prepare has run.
     */
    public AdapterConfiguration configuration;
    /**
     * Receives every Event this adapter emits; set by prepare, and each emit is skipped while it
     * is null.
     */
    public AdapterEventListener eventListener;

    /**
     * Created anew by each load and released by destroy; isReady and show depend on it being
     * non-null and loaded.
     */
    public RewardedVideoAd rewardedVideoAd;

    /**
     * Cleared by show for each ad. The first close or destroy callback of an ad sets endcardClosed,
     * so only that one reports the ad's outcome.
     */
    public boolean rewardCompleted = false;
    public boolean endcardClosed = false;
    /**
     * Trimmed and possibly test-prefixed ID used by load and by the callback filters; initialize
     * also overwrites it with each configuration in turn, leaving the last one's value.
     */
    public String placementId;

    @Override
    public void initialize(Context context, List<AdapterConfiguration> configurations, final InitializationListener initializationListener) {
        // Without a context nothing is initialized; the listener, if given, gets a failure message
        // instead.
        if (context == null) {
            if (initializationListener != null) {
                initializationListener.onFail("Context is null.");
            }
            return;
        }

        ArrayList<String> placementIdList = new ArrayList<>();
        // Each configuration's ID is trimmed and, in test mode, given a fixed prefix, so " abc "
        // in test mode becomes that prefix followed directly by "abc".
        for (AdapterConfiguration config : configurations) {
            placementId = config.getAdID();
            if (placementId != null) {
                placementId = placementId.trim();
            }
            if (config.isTestMode()) {
                placementId = String.format("%s%s", "VID_HD_16_9_15S_APP_INSTALL#", placementId);
            }
            logger.d("placementId:" + placementId);
            placementIdList.add(placementId);
        }

        // True only when configurations is empty, because every configuration adds an entry even
        // when its ID is null.
        if (placementIdList.isEmpty()) {
            if (initializationListener != null) {
                initializationListener.onFail("No placement ID found.");
            }
            return;
        }

        // Creates the shared initializer lazily, so instances of this adapter reuse one
        // FANInitializer.
        if (FANInitializer.instance == null) {
            FANInitializer.instance = new FANInitializer();
        }
        FANInitializer initializer = FANInitializer.instance;
        // The initializer's result is forwarded to the caller's listener; an error message gets a
        // fixed prefix before it is passed on.
        initializer.initialize(context, placementIdList, new FANInitializer.InitializationListener() {
            @Override
            public void onSuccess() {
                if (initializationListener != null) {
                    initializationListener.onSuccess();
                }
            }

            @Override
            public void onError(String message) {
                String error = "Failed to initialize FAN. " + message;
                if (initializationListener != null) {
                    initializationListener.onFail(error);
                }
            }
        });
    }

    /*
     * ExtendedListenerの実装
     */
    public final RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdExtendedListener() {
        // Maps the SDK error code to a readable name, picks a VAMPError, and sends event 2 with
        // both to eventListener; errors for other placements are dropped before any mapping.
        @Override
        public void onError(Ad ad, AdError adError) {
            logger.d(String.format("%s called. placementId=%s errorCode=%s errorMessage=%s", "onError", ad.getPlacementId(), adError.getErrorCode(), adError.getErrorMessage()));
            if (!ad.getPlacementId().equals(placementId)) return;

            final String errorCode;
            // Unlisted codes fall to the default, so a code of 9999 becomes "Unknown Error:9999".
            switch (adError.getErrorCode()) {
                case 1000:
                    errorCode = "NETWORK_ERROR_CODE";
                    break;
                case 1001:
                    errorCode = "NO_FILL_ERROR_CODE";
                    break;
                case 1002:
                    errorCode = "LOAD_TOO_FREQUENTLY_ERROR_CODE";
                    break;
                case 2000:
                    errorCode = "SERVER_ERROR_CODE";
                    break;
                case 2001:
                    errorCode = "INTERNAL_ERROR_CODE";
                    break;
                case 2002:
                    errorCode = "CACHE_ERROR_CODE";
                    break;
                case 2100:
                    errorCode = "BROKEN_MEDIA_ERROR_CODE";
                    break;
                case 3001:
                    errorCode = "MEDIATION_ERROR_CODE";
                    break;
                case 6001:
                    errorCode = "MEDIAVIEW_MISSING_ERROR_CODE";
                    break;
                case 6002:
                    errorCode = "ICONVIEW_MISSING_ERROR_CODE";
                    break;
                case 6003:
                    errorCode = "AD_ASSETS_UNSUPPORTED_TYPE_ERROR_CODE";
                    break;
                case 2003:
                    errorCode = "INTERNAL_ERROR_2003";
                    break;
                case 2004:
                    errorCode = "INTERNAL_ERROR_2004";
                    break;
                case 7003:
                    errorCode = "CLEAR_TEXT_SUPPORT_NOT_ALLOWED";
                    break;
                case 2008:
                    errorCode = "REMOTE_ADS_SERVICE_ERROR";
                    break;
                case 2009:
                    errorCode = "INTERSTITIAL_AD_TIMEOUT";
                    break;
                case 7004:
                    errorCode = "INCORRECT_STATE_ERROR";
                    break;
                case 2006:
                    errorCode = "INTERNAL_ERROR_2006";
                    break;
                case 7002:
                    errorCode = "LOAD_CALLED_WHILE_SHOWING_AD";
                    break;
                case 7001:
                    errorCode = "SHOW_CALLED_BEFORE_LOAD_ERROR_CODE";
                    break;
                case 7005:
                    errorCode = "MISSING_DEPENDENCIES_ERROR";
                    break;
                case 7006:
                    errorCode = "API_NOT_SUPPORTED";
                    break;
                case 7007:
                    errorCode = "NATIVE_AD_IS_NOT_LOADED";
                    break;
                default:
                    errorCode = "Unknown Error:" + adError.getErrorCode();
                    break;
            }
            logger.d("errorCode:" + errorCode);

            if (eventListener != null) {
                VAMPError error;
                // Only the no-fill code is reported as NO_ADSTOCK; every other code, listed or
                // not, becomes ADNETWORK_ERROR.
                if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                    error = VAMPError.NO_ADSTOCK;
                } else {
                    error = VAMPError.ADNETWORK_ERROR;
                }
                AdNetworkErrorInfo adnwErrorInfo = new AdNetworkErrorInfo.Builder("onError", error)
                        .setAdNetworkErrorCode(errorCode)
                        .setAdNetworkErrorMessage(adError.getErrorMessage())
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), adnwErrorInfo));
            }
        }

        // A finished load reaches eventListener as event 1, and only for the current placement.
        @Override
        public void onAdLoaded(Ad ad) {
            logger.d("onAdLoaded called. placementId=" + ad.getPlacementId());
            if (!ad.getPlacementId().equals(placementId)) return;

            if (eventListener != null) {
                eventListener.onEvent(new Event(1, getAdNetworkName()));
            }
        }

        // Clicks become event 64, filtered by placement like the other ad callbacks.
        @Override
        public void onAdClicked(Ad ad) {
            logger.d("onAdClicked called. placementId=" + ad.getPlacementId());
            if (!ad.getPlacementId().equals(placementId)) return;

            if (eventListener != null) {
                eventListener.onEvent(new Event(64, getAdNetworkName()));
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // This local shadows the field, so the comparison below must name
            // FANAdapter.this.placementId explicitly.
            String placementId = ad.getPlacementId();
            logger.d("onLoggingImpression called. placementId=" + placementId);
            if (!placementId.equals(FANAdapter.this.placementId)) return;

            if (eventListener != null) {
                eventListener.onEvent(new Event(4, getAdNetworkName()));
            }
        }

        // Has no placement filter; it sends event 40 and marks the reward complete, so the later
        // close callback sends event 16 instead of 18.
        @Override
        public void onRewardedVideoCompleted() {
            logger.d("onRewardedVideoCompleted called.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(
                        40,
                        getAdNetworkName()));
            }
            rewardCompleted = true;
        }

        // Whichever of this and onRewardedVideoActivityDestroyed runs first reports the outcome;
        // here a close without completion is sent as event 18 with USER_CANCEL.
        @Override
        public void onRewardedVideoClosed() {
            logger.d("onRewardedVideoClosed called");
            if (!endcardClosed) {
                endcardClosed = true;
                if (!rewardCompleted) {
                    AdNetworkErrorInfo info = new AdNetworkErrorInfo.Builder("onRewardedVideoClosed", VAMPError.USER_CANCEL).setAdNetworkErrorMessage("onRewardedVideoCompleted was not called before closing an endcard.").build();
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(18, getAdNetworkName(), info));
                    }
                } else {
                    // 完了後にendcardが閉じられた場合
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(16, getAdNetworkName()));
                    }
                }
            }
        }

        // Mirrors onRewardedVideoClosed, except that an end without completion is reported as
        // ADNETWORK_ERROR rather than USER_CANCEL.
        @Override
        public void onRewardedVideoActivityDestroyed() {
            logger.d("onRewardedVideoActivityDestroyed called.");
            if (!endcardClosed) {
                endcardClosed = true;

                if (!rewardCompleted) {
                    AdNetworkErrorInfo info = new AdNetworkErrorInfo.Builder("onRewardedVideoActivityDestroyed", VAMPError.ADNETWORK_ERROR).setAdNetworkErrorMessage("NO onRewardedVideoCompleted when endcard is closed. ").build();
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(18, getAdNetworkName(), info));
                    }
                } else {
                    // 完了後にendcardが閉じられた場合
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(16, getAdNetworkName()));
                    }
                }
            }
        }
    };

    /**
     * Destroys and drops the current ad, so isReady returns false until the next load.
     */
    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public String getAdNetworkName() {
        return "FAN";
    }

    /**
     * The network and adapter versions are fixed strings, not read from the SDK at runtime.
     */
    @Override
    public String getAdNetworkVersion() {
        return "6.5.0";
    }

    @Override
    public String getAdapterVersion() {
        return "6.5.0.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean isReady() {
        // False before any load, after destroy, or while the SDK has not finished loading.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public boolean isSupported() {
        // Devices below API level 19 (KITKAT) are reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public boolean isValid() {
        // Probes each SDK class by name; if any one is missing from the classpath the adapter
        // reports itself invalid rather than failing at first use.
        try {
            Class.forName("com.facebook.ads.Ad");
            Class.forName("com.facebook.ads.AdError");
            Class.forName("com.facebook.ads.AdSettings");
            Class.forName("com.facebook.ads.RewardedVideoAd");
            Class.forName("com.facebook.ads.RewardedVideoAdExtendedListener");
            Class.forName("com.facebook.ads.RewardedVideoAdListener");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void load(Context context) {
        // Relies on prepare having run, since placementId comes from it; each call replaces the
        // previous ad reference.
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
        // The shared listener is attached through the load config, so every callback for this ad
        // goes to rewardedVideoListener.
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoListener).build());
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener listener) {
        this.configuration = configuration;
        this.eventListener = listener;
        this.placementId = configuration.getAdID();

        if (this.placementId != null) {
            this.placementId = this.placementId.trim();
        }
        // A null, empty or whitespace-only ID fails preparation, because trimming has already
        // turned whitespace into an empty string.
        if (TextUtils.isEmpty(placementId)) {
            logger.w("placementId is null.");
            return false;
        }

        boolean isTestMode = this.configuration.isTestMode();
        boolean isDebugMode = this.configuration.isDebugMode();

        // The test prefix is added after the emptiness check, so that check sees only the raw
        // trimmed ID.
        if (isTestMode) {
            placementId = String.format("%s%s", "VID_HD_16_9_15S_APP_INSTALL#", placementId);
        }

        if (isDebugMode) {
            // AdSettings is SDK-wide, so these flags affect every ad, and this method only ever
            // sets them to true.
            AdSettings.setDebugBuild(true);
        }
        if (isTestMode) {
            AdSettings.setTestMode(isTestMode);
            logger.d(String.format("isTestMode:%s", AdSettings.isTestMode(context)));
        }

        // COPPA対応
        if (this.configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            // UNKNOWN leaves the SDK setting untouched; TRUE turns mixed audience on and any other
            // value turns it off.
            AdSettings.setMixedAudience(this.configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE);

            if (isDebugMode) {
                logger.d("isMixedAudience:" + AdSettings.isMixedAudience());
            }
        }

        logger.d(String.format("%s is prepared. \nplacementId:%s\n", tag, placementId));

        return true;
    }

    @Override
    public void show(Context context) {
        // A missing or unloaded ad is reported as NOT_LOADED_AD and nothing is shown.
        if (!isReady()) {
            logger.e("Check if rewardedVideoAd has been loaded successfully.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD).setAdNetworkErrorMessage("Check if rewardedVideoAd has been loaded successfully.").build()));
            }
            return;
        }

        // Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.
        if (rewardedVideoAd.isAdInvalidated()) {
            logger.e("isAdInvalidated is true. Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.ADNETWORK_ERROR).setAdNetworkErrorMessage("isAdInvalidated is true. Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.").build()));
            }
            return;
        }

        // The duration is only logged and does not affect whether the ad is shown.
        logger.d("video duration:" + rewardedVideoAd.getVideoDuration());

        // Only reached once the ad is loaded and not invalidated; both failure paths send event 2
        // with error info. Each shown ad starts with its own completion and close.
        rewardCompleted = false;
        endcardClosed = false;
        rewardedVideoAd.show(rewardedVideoAd.buildShowAdConfig().build());
    }
}
