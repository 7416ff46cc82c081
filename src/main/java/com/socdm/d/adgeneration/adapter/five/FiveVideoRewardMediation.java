/*
 * Loads and shows a Five full-screen ad through FiveAdInterstitial. loadProcess initializes the
 * SDK the same way as the custom-layout adapter, requires ct to be an Activity, creates
 * interstitial and starts an async load. startProcess calls show by reflection. If no interstitial
 * exists yet, it sets pendingShow instead, and onFiveAdLoad calls startProcess again when that
 * flag is set. finishProcess drops the interstitial and clears the flag.
 */
package com.socdm.d.adgeneration.adapter.five;

import android.app.Activity;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

public class FiveVideoRewardMediation extends ADGNativeInterfaceChild {

    private FiveAdInterstitial interstitial;
    /**
     * Set when startProcess runs before an interstitial exists, and cleared after a successful
     * show or by finishProcess.
     */
    private boolean pendingShow;

    public FiveVideoRewardMediation() {
        pendingShow = false;
        // Sets the inherited isOriginInterstitial flag for this adapter.
        isOriginInterstitial = true;
    }

    /**
     * Same reflective check as the custom-layout adapter. It is true only if FiveAd exposes a
     * public isInitialized, which keeps the direct call below from being reached otherwise.
     */
    private static boolean isInitializedMethodExists() {
        boolean ret = false;
        try {
            Method m = FiveAd.class.getMethod("isInitialized");
            if (null != m) {
                ret = true;
            }
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    @Override
    public void finishProcess() {
        if (null != interstitial) {
            interstitial = null;
        }
        // Clearing the flag keeps a show requested before finishProcess from firing on a later
        // load.
        pendingShow = false;
    }

    @Override
    public boolean loadProcess() {
        JSONObject jsonParam = JsonUtils.fromJson(param);
        String appid = jsonParam.optString("appid");
        FiveAdConfig config = new FiveAdConfig(appid);
        config.formats = EnumSet.of(
                FiveAdFormat.W320_H180,
                FiveAdFormat.INTERSTITIAL_LANDSCAPE,
                FiveAdFormat.INTERSTITIAL_PORTRAIT,
                FiveAdFormat.CUSTOM_LAYOUT,
                FiveAdFormat.VIDEO_REWARD
        );
        config.isTest = enableTestMode;

        boolean isExistIsInitializedMethod = isInitializedMethodExists();
        LogUtils.d(String.format("isExistIsInitializedMethod = %b", isExistIsInitializedMethod));
        boolean isAlreadyInitialized = false;
        if (isExistIsInitializedMethod) {
            isAlreadyInitialized = FiveAd.isInitialized();
        }
        if (isAlreadyInitialized) {
            LogUtils.d("FiveAdConfig has been initialized.");
        } else {
            FiveAd.initialize(ct, config);
        }

        // SDK initialization has already run by this point. Only the interstitial needs an
        // Activity, so a non-Activity context fails the load with false and leaves interstitial
        // null.
        Activity activity = null;
        if (ct instanceof Activity) {
            activity = (Activity) ct;
        }

        if (null == activity) {
            LogUtils.d("Activity is null.");
            return false;
        }

        interstitial = new FiveAdInterstitial(activity, adId);
        interstitial.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                // The host hears onReceiveAd first, and then a show requested earlier is replayed
                // right away.
                listener.onReceiveAd();
                if (pendingShow) {
                    startProcess();
                }
            }

            @Override
            public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
                LogUtils.d("onFiveAdError ErrorCode: " + errorCode);
                // A failed load leaves interstitial set, so a later startProcess still tries to
                // show it.
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                listener.onClickAd();
            }

            @Override
            public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdImpressionImage(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdStall(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdRecover(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
            }
        });

        interstitial.loadAdAsync();
        return true;
    }

    @Override
    public void startProcess() {
        if (null != interstitial) {
            try {
                // show is looked up and invoked by reflection. Any failure, including an exception
                // thrown inside show (wrapped in InvocationTargetException), is printed and
                // reported as onFailedToReceiveAd instead of propagating. pendingShow is cleared
                // only when show returns normally.
                Class<?> interstitialClass = Class.forName("com.five_corp.ad.FiveAdInterstitial");
                Method showMethod = interstitialClass.getMethod("show");

                showMethod.invoke(interstitial);
                listener.onShowInterstitial();
                pendingShow = false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                listener.onFailedToReceiveAd();
            }
        } else {
            // There is no interstitial yet, so the request is remembered; onFiveAdLoad replays it
            // once a load succeeds.
            pendingShow = true;
        }
    }

    @Override
    public void stopProcess() {

    }
}
