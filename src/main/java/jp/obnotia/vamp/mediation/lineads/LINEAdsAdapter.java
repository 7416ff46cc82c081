/*
 * Bridges the FiveAd SDK's video reward format into the mediation framework's Adapter contract.
 * prepare validates the app and slot IDs, stores the listener and configuration, and initializes
 * the SDK with privacy flags when FiveAd reports it is not yet initialized. load then creates a
 * FiveAdVideoReward on an Activity and attaches the shared adListener. That listener drops
 * callbacks for other slots and turns load, start, view-through, click, close and error callbacks
 * into numbered Event objects on the stored eventListener. isReady and show act on the rewardAd
 * field, which destroy clears.
 */
package jp.obnotia.vamp.mediation.lineads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdAgeRating;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;

import java.util.EnumSet;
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

public class LINEAdsAdapter implements Adapter {
    /**
     * TAG names the logger and is also the prefix of the message logged when prepare succeeds.
     */
    public final String TAG = LINEAdsAdapter.class.getSimpleName();
    public final VAMPLogger logger = new VAMPLogger(TAG);

    /**
     * Holds the ad created by the most recent load. It is null before the first load and after
     * destroy, which is the condition isReady and show test.
     */
    public FiveAdVideoReward rewardAd = null;

    /**
     * appId comes from the configuration's ad ID and slotId from the "slotId" mediation param,
     * both trimmed in prepare; slotId is also what every forwarding callback compares against.
     */
    public String appId;
    public String slotId;

    /**
     * Both are assigned in prepare and read by load and the listener callbacks; before prepare
     * they are null, so each use is guarded.
     */
    public AdapterEventListener eventListener;
    public AdapterConfiguration configuration;

    public LINEAdsAdapter() { }

    @Override
    public boolean isValid() {
        try {
            Class.forName("com.five_corp.ad.CreativeType");
            Class.forName("com.five_corp.ad.FiveAd");
            Class.forName("com.five_corp.ad.FiveAdAgeRating");
            Class.forName("com.five_corp.ad.FiveAdConfig");
            Class.forName("com.five_corp.ad.FiveAdFormat");
            Class.forName("com.five_corp.ad.FiveAdInterface");
            Class.forName("com.five_corp.ad.FiveAdListener");
            Class.forName("com.five_corp.ad.FiveAdState");
            Class.forName("com.five_corp.ad.FiveAdVideoReward");
            Class.forName("com.five_corp.ad.NeedChildDirectedTreatment");
            Class.forName("com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment");

            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void initialize(Context context, List<AdapterConfiguration> configurations, InitializationListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener) {
        this.eventListener = eventListener;
        this.configuration = configuration;

        Map<String, String> mediationParams = configuration.getMediationParams();
        if (mediationParams == null) {
            logger.w("invalid parameter. mediationParams is null.");
            return false;
        }

        appId = configuration.getAdID();
        slotId = mediationParams.get("slotId");

        if (appId != null) appId = appId.trim();
        if (slotId != null) slotId = slotId.trim();

        if (TextUtils.isEmpty(appId)) {
            logger.w("Invalid App ID.");
            return false;
        }

        if (TextUtils.isEmpty(slotId)) {
            logger.w("Invalid Slot ID.");
            return false;
        }

        // The config, including isTest and the privacy flags, is applied only if FiveAd is not yet
        // initialized; if an earlier prepare already initialized it, these settings are not
        // applied again. Only the VIDEO_REWARD format is enabled.
        if (!FiveAd.isInitialized()) {
            FiveAdConfig config = new FiveAdConfig(appId);
            config.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD);
            config.isTest = this.configuration.isTestMode();
            logger.d("FiveAdConfig isTest:" + config.isTest);

            // Each privacy setting left at UNKNOWN is not set on the config. A known value is
            // mapped: under age of consent TRUE gives ALL_AGE, and any other known value gives
            // AGE_18_AND_OVER.
            VAMPPrivacySettings.UnderAgeOfConsent ageOfConsent = this.configuration.getUnderAgeOfConsent();
            if (ageOfConsent != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
                config.fiveAdAgeRating = (ageOfConsent == VAMPPrivacySettings.UnderAgeOfConsent.TRUE) ? FiveAdAgeRating.ALL_AGE : FiveAdAgeRating.AGE_18_AND_OVER;
                logger.d("fiveAdAgeRating=" + config.getFiveAdAgeRating());
            }

            VAMPPrivacySettings.ConsentStatus consentStatus = this.configuration.getConsentStatus();
            if (consentStatus != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
                // Non-personalized treatment is needed unless the user accepted consent.
                config.needGdprNonPersonalizedAdsTreatment = (consentStatus == VAMPPrivacySettings.ConsentStatus.ACCEPTED) ? NeedGdprNonPersonalizedAdsTreatment.FALSE : NeedGdprNonPersonalizedAdsTreatment.TRUE;
                logger.d("needGdprNonPersonalizedAdsTreatment=" + config.getNeedGdprNonPersonalizedAdsTreatment());
            }

            // A known child-directed value maps directly: TRUE gives
            // NeedChildDirectedTreatment.TRUE, and any other known value gives FALSE.
            VAMPPrivacySettings.ChildDirected childDirected = this.configuration.getChildDirected();
            if (childDirected != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
                config.needChildDirectedTreatment = (childDirected == VAMPPrivacySettings.ChildDirected.TRUE) ? NeedChildDirectedTreatment.TRUE : NeedChildDirectedTreatment.FALSE;
                logger.d("needChildDirectedTreatment=" + config.getNeedChildDirectedTreatment());
            }

            logger.d("Initializes FiveAd.");
            FiveAd.initialize(context, config);
        }

        logger.d(String.format("%s is prepared. \nappId:%s\nslotId:%s", TAG, appId, slotId));
        return true;
    }

    @Override
    public String getAdNetworkName() {
        return "LINEAds";
    }

    @Override
    public String getAdNetworkVersion() {
        // The SDK version is only read after initialization; before prepare has initialized FiveAd
        // this reports "Unknown".
        return (FiveAd.isInitialized()) ? String.valueOf(FiveAd.getSingleton().getVersion()) : "Unknown";
    }

    @Override
    public String getAdapterVersion() {
        return "2.3.20210511.0";
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void load(Context context) {
        if (!(context instanceof Activity)) {
            String errorMessage = String.format("%s requires an Activity context to load an ad.", getAdNetworkName());
            logger.w(errorMessage);
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage(errorMessage)
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        if (configuration == null) {
            if (eventListener != null) {
                AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                        .setAdNetworkErrorMessage("adapterConfiguration must not be null.")
                        .build();
                eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
            }
            return;
        }

        Activity activity = (Activity) context;
        // A new ad object is created on every load and replaces any previous one, using the slotId
        // stored by prepare.
        rewardAd = new FiveAdVideoReward(activity, slotId);
        rewardAd.setListener(adListener);
        rewardAd.loadAdAsync();
    }

    @Override
    public boolean isReady() {
        // Ready means an ad exists and its state is LOADED; an ad still loading or in ERROR
        // reports false.
        return rewardAd != null && rewardAd.getState() == FiveAdState.LOADED;
    }

    @Override
    public void show(Context context) {
        // Before a load, or after destroy, there is no ad to show.
        if (rewardAd != null) {
            rewardAd.show();
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference. Afterwards show does nothing and isReady returns false until
        // the next load.
        rewardAd = null;
    }

    // Only callbacks for this adapter's slot are forwarded to the event listener.
    public final FiveAdListener adListener = new FiveAdListener() {
        @Override
        public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdClick called");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(64, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdClose called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                boolean isReward = fiveAdInterface.getState() != FiveAdState.ERROR;
                if (isReward) {
                    if (eventListener != null) {
                        eventListener.onEvent(new Event(48, getAdNetworkName()));
                    }
                }
                else {
                    if (eventListener != null) {
                        AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onFiveAdClose", VAMPError.ADNETWORK_ERROR)
                                .setAdNetworkErrorMessage("Invalid state.")
                                .build();
                        eventListener.onEvent(new Event(18, getAdNetworkName(), errorInfo));
                    }
                }
            }
        }

        @Override
        public void onFiveAdError(FiveAdInterface fiveAdInterface, FiveAdListener.ErrorCode errorCode) {
            logger.d("onFiveAdError called. errorCode\uff1a" + errorCode);
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                VAMPError vampError = VAMPError.ADNETWORK_ERROR;
                if (errorCode.equals(FiveAdListener.ErrorCode.NO_FILL)) {
                    vampError = VAMPError.NO_ADSTOCK;
                }

                if (eventListener != null) {
                    AdNetworkErrorInfo errorInfo = new AdNetworkErrorInfo.Builder("onFiveAdError", vampError)
                            .setAdNetworkErrorCode(errorCode.toString())
                            .setAdNetworkErrorMessage("state:"+fiveAdInterface.getState())
                            .build();
                    eventListener.onEvent(new Event(2, getAdNetworkName(), errorInfo));
                }
            }
        }

        @Override
        public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdImpressionImage called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdLoad called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(1, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdPause called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdRecover called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdReplay called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdResume called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdStall called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdStart called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(4, getAdNetworkName()));
                }
            }
        }

        @Override
        public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdViewThrough called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInfo(fiveAdInterface);
            }

            String currentSlotId = fiveAdInterface.getSlotId();
            if (currentSlotId != null && currentSlotId.equals(slotId)) {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(8, getAdNetworkName()));
                }
            }
        }
    };

    /**
     * Builds one multi-line debug message from the ad's slot, creative type, sound flag, tag and
     * state, using an empty string for any null value. The listener calls it only when the
     * configuration is in debug mode.
     */
    public final void logAdInfo(FiveAdInterface fiveAdInterface) {
        String adSlotId = fiveAdInterface.getSlotId();
        CreativeType creativeType = fiveAdInterface.getCreativeType();
        boolean isSoundEnabled = fiveAdInterface.isSoundEnabled();
        String fiveAdTag = fiveAdInterface.getFiveAdTag();
        FiveAdState state = fiveAdInterface.getState();

        String message = "FiveAdInterface:"
                + "\nslotId: " + (adSlotId != null ? adSlotId : "")
                + "\ncreativeType: " + (creativeType != null ? creativeType.toString() : "")
                + "\nisSoundEnabled: " + isSoundEnabled
                + "\nfiveAdTag: " + (fiveAdTag != null ? fiveAdTag : "")
                + "\nstate: " + (state != null ? state : "");

        logger.d(message);
    }
}
