/*
 * Adapts the Pangle rewarded-video SDK to the mediation Adapter contract. prepare stores the
 * configuration and event listener and extracts the app ID and code ID. load initializes the SDK
 * once per process, applies privacy flags and requests one reward video. show plays the loaded ad
 * in an Activity. Outcomes arrive asynchronously through two listener fields, one for loading and
 * one for playback, and each is forwarded to the event listener as an Event with a numeric code
 * plus, for errors, an AdNetworkErrorInfo. The calls must run in order: load reads what prepare
 * stored, and show needs the ad that a successful load sets.
 */
package jp.obnotia.vamp.mediation.pangle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;
import java.util.Locale;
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

public class PangleAdapter implements Adapter {

    public final String tag = PangleAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(tag);

    /**
     * Static, so it is shared by every instance in the process; once set, later initSdk calls
     * return early and the first caller's app ID and debug setting stay in effect.
     */
    public static boolean sdkInitialized;

    public AdapterConfiguration configuration;
    public AdapterEventListener eventListener;

    /**
     * Set by onRewardVideoAdLoad and cleared by destroy; isReady and show treat non-null as a
     * loaded ad.
     */
    public TTRewardVideoAd rewardVideoAd;

    /**
     * Both IDs are filled and trimmed by prepare; load uses codeId for the ad slot.
     */
    public String appId;
    public String codeId;

    /**
     * Cleared by show, set by onVideoComplete and read by onAdClose to choose which close event
     * to send.
     */
    public boolean rewarded = false;

    @Override
    public void destroy() {
        rewardVideoAd = null;
    }

    @Override
    public String getAdNetworkVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "3.5.1.1.0";
    }

    @Override
    public String getAdNetworkName() {
        return "Pangle";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void initialize(Context context, List<AdapterConfiguration> configurations, InitializationListener listener) {
        // An empty list fails before any SDK setup, so the SDK is never initialized here.
        if (configurations.isEmpty()) {
            if (listener != null) {
                listener.onFail("configurations is empty.");
            }
            return;
        }

        // Only the first configuration is used, and SDK setup and onSuccess both run only when a
        // listener is given; otherwise load still initializes the SDK through initSdk.
        if (listener != null) {
            initSdk(context, configurations.get(0));
            listener.onSuccess();
        }
    }

    @Override
    public boolean isReady() {
        return rewardVideoAd != null;
    }

    @Override
    public boolean isSupported() {
        // Requires API level 21 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public boolean isValid() {
        // Resolves each SDK class by name; if any one is absent from the runtime, the adapter
        // reports itself invalid instead of failing later with a linkage error.
        try {
            Class.forName("com.bytedance.sdk.openadsdk.AdSlot");
            Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig");
            Class.forName("com.bytedance.sdk.openadsdk.TTAdConstant");
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
        } catch (ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    @Override
    public void load(Context context) {

        // A no-op after the first SDK init in the process; the privacy flags below are still
        // applied on every load.
        initSdk(context, configuration);

        // UNKNOWN leaves the SDK's COPPA setting as it is; otherwise TRUE passes 1 and any other
        // known value passes 0.
        if (configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
            TTAdSdk.setCoppa(
                    configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE? 1 : 0
            );
        }

        // Likewise for GDPR: DENIED passes 1, any other known status passes 0, and UNKNOWN sets
        // nothing.
        if (configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
            TTAdSdk.setGdpr(
                    configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.DENIED ? 1 : 0
            );
        }

        AdSlot adSlot;
        int orientation;
        Resources res = context.getResources();
        // Null Resources, portrait or undefined orientation all fall through to a vertical slot.
        if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = TTAdConstant.HORIZONTAL;
        } else {
            orientation = TTAdConstant.VERTICAL;
        }

        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(orientation)
                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Returns at once; the result comes back through rewardVideoAdListener.
        ttAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener) {

        // Stored before validation, so a prepare that returns false still leaves these fields set.
        this.configuration = configuration;
        this.eventListener = eventListener;

        // Trimming comes before the emptiness check, so an ID of "  " becomes "" and fails the
        // check below.
        appId = configuration.getAdID();
        if (!TextUtils.isEmpty(appId)) {
            appId = appId.trim();
        }

        if (TextUtils.isEmpty(appId)) {
            logger.w(String.format("Failed to prepare %s. Invalid AppId.", tag));
            return false;
        }

        // Without the parameter map there is no codeId, so prepare fails.
        Map<String, String> mediationParams = this.configuration.getMediationParams();
        if (mediationParams == null) {
            logger.w("mediationParams is null.");
            return false;
        }

        codeId = mediationParams.get("codeId");
        if (!TextUtils.isEmpty(codeId)) {
            codeId = codeId.trim();
        }
        if (TextUtils.isEmpty(codeId)) {
            logger.w(String.format("Failed to prepare %s. Invalid codeId.", tag));
            return false;
        }

        // Only the app ID is logged; codeId is not.
        logger.d(String.format("%s is prepared.\nappId:%s",
                tag,
                appId));
        return true;
    }

    @Override
    public void show(Context context) {

        // Showing needs an Activity; any other context sends event code 2 with INVALID_PARAMETER
        // and nothing is shown.
        if (!(context instanceof Activity)) {
            logger.w("Failed to show an ad from Pangle: Pangle requires an Activity context to show an ad.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("Failed to show an ad from Pangle: Pangle requires an Activity context to show an ad.")
                                .build()));
            }
            return;
        }

        // Without a loaded ad, event code 2 is sent with NOT_LOADED_AD.
        if (!isReady()) {
            logger.w("Failed to show an ad from Pangle: rewardVideoAd is not loaded.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD)
                                .setAdNetworkErrorMessage("Failed to show an ad from Pangle: rewardVideoAd is not loaded.")
                                .build()));
            }
            return;
        }

        logger.d("interactionType: " + rewardVideoAd.getInteractionType());
        logger.d("rewardVideoAdType: " + rewardVideoAd.getRewardVideoAdType());

        // The interaction listener is attached before the ad is shown, so that playback callbacks
        // reach this adapter.
        rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
        rewardVideoAd.setShowDownLoadBar(false);
        // Each shown ad starts unrewarded, so an earlier video's completion does not carry over.
        rewarded = false;
        rewardVideoAd.showRewardVideoAd((Activity) context);
    }

    /**
     * Reads the app ID straight from the given configuration rather than the trimmed appId field,
     * and applies the same COPPA and GDPR mapping as load.
     */
    public final void initSdk(Context context, AdapterConfiguration configuration) {
        if (sdkInitialized) return;

        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(configuration.getAdID())
                .debug(configuration.isDebugMode());

        if (configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
           builder.coppa(
                   configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE? 1 : 0
           );
        }

        if (configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
           builder.setGDPR(
                   configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.DENIED ? 1 : 0
           );
        }

        // The flag is set only after init returns; if init throws, the flag stays false and the
        // next call tries again.
        TTAdSdk.init(context, builder.build());
        sdkInitialized = true;
    }

    /**
     * Receives the results of loadRewardVideoAd.
     */
    public final TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {

        @Override
        public void onError(int code, String message) {
            logger.d(String.format(Locale.getDefault(), "onError called. code=%d, message=%s", code, message));
            if (eventListener != null) {
                // The SDK's numeric code is passed on as a string, together with its message,
                // under ADNETWORK_ERROR.
                eventListener.onEvent(new Event(2, getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("onError", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorCode(String.valueOf(code))
                                .setAdNetworkErrorMessage(message)
                                .build()));
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            logger.d("onRewardVideoAdLoad called.");
            // Storing the ad makes isReady true before the listener hears event code 1.
            rewardVideoAd = ad;
            if (eventListener != null) {
                eventListener.onEvent(new Event(1, getAdNetworkName()));
            }
        }

        @Override
        public void onRewardVideoCached() {
            // Caching completion is only logged and sends no event.
            logger.d("onRewardVideoCached called.");
        }
    };

    /**
     * Receives playback callbacks for the ad shown by show and turns each into an event.
     */
    public final TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // 広告の掲載を開始したことを示します。
            logger.d("onAdShow called.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(4, getAdNetworkName()));
            }
        }

        @Override
        public void onAdVideoBarClick() {
            // 広告がクリックされたことを示します。
            logger.d("onAdVideoBarClick called.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(64, getAdNetworkName()));
            }
        }

        @Override
        public void onAdClose() {
            // 広告が閉じられたことを示します。
            logger.d("onAdClose called.");
            if (eventListener != null) {
                // The rewarded flag picks the close event. Example: the video plays to the end,
                // onVideoComplete sets the flag, and closing sends code 16. If the user closes
                // before the end, the flag is still false from show, so code 18 is sent with
                // USER_CANCEL.
                if (rewarded) {
                    eventListener.onEvent(new Event(16, getAdNetworkName()));
                } else {
                    eventListener.onEvent(new Event(18, getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onAdClose", VAMPError.USER_CANCEL)
                                    .setAdNetworkErrorMessage("User Cancel")
                                    .build()));
                }
            }
        }

        @Override
        public void onVideoComplete() {
            // 動画が再生し終わったことを示します。
            logger.d("onVideoComplete called.");
            // Set before the event is sent, so a later onAdClose sees the completed state.
            rewarded = true;
            if (eventListener != null) {
                eventListener.onEvent(new Event(8, getAdNetworkName()));
            }
        }

        @Override
        public void onVideoError() {
            logger.d("onVideoError called.");
            if (eventListener != null) {
                // Only the callback label and ADNETWORK_ERROR are reported; no SDK code or message
                // is available here.
                eventListener.onEvent(new Event(2, getAdNetworkName()
                        , new AdNetworkErrorInfo.Builder("onVideoError"
                        , VAMPError.ADNETWORK_ERROR).build()));
            }
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            logger.d(String.format(Locale.getDefault()
                    , "onRewardVerify called. rewardVerify=%s, rewardAmount=%d, rewardName=%s"
                    , rewardVerify, rewardAmount, rewardName));
            // Event code 32 is sent only when the SDK verifies the reward; a false result is only
            // logged.
            if (rewardVerify) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(32, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onSkippedVideo() {
            // A skip sends event code 2 with USER_CANCEL and leaves the rewarded flag as it is, so
            // onAdClose still decides the close event from that flag.
            logger.d("onSkippedVideo called.");
            if (eventListener != null) {
                eventListener.onEvent(new Event(2, getAdNetworkName()
                        , new AdNetworkErrorInfo.Builder("onAdClose", VAMPError.USER_CANCEL)
                        .setAdNetworkErrorMessage("User Cancel")
                        .build()));
            }
        }
    };
}
