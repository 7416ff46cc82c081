/*
 * Loads a Five custom-layout ad and places it, centered, in the host layout. loadProcess
 * initializes the SDK unless it reports itself already initialized, builds customLayout, attaches
 * a listener and starts an async load. On a successful load the listener wraps customLayout in a
 * new RelativeLayout container and adds that to layout. finishProcess detaches both views and
 * clears both fields, which the load callback checks. startProcess and stopProcess do nothing, so
 * the ad is visible as soon as it loads.
 */
package com.socdm.d.adgeneration.adapter.five;

import android.widget.RelativeLayout;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.EnumSet;

public class FiveCustomLayoutMediation extends ADGNativeInterfaceChild {

    private RelativeLayout container;
    private FiveAdCustomLayout customLayout;

    /**
     * Returns true only when the reflective lookup of a public no-argument isInitialized on FiveAd
     * succeeds. A missing method makes getMethod throw, which is caught and leaves false, so the
     * direct FiveAd.isInitialized() call below is reached only when the method exists.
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
        // Removes the container from the host before removing the ad from the container, then
        // drops both references. Every step is null-guarded, so calling this before any successful
        // load (container still null) or calling it twice does nothing harmful.
        if (null != layout && null != container) {
            layout.removeView(container);
        }
        if (null != container && null != customLayout) {
            container.removeView(customLayout);
        }
        if (null != container) {
            container = null;
        }
        if (null != customLayout) {
            customLayout = null;
        }
    }

    @Override
    public boolean loadProcess() {
        // optString yields an empty string rather than null when "appid" is absent, so the config
        // is still built.
        JSONObject jsonParam = JsonUtils.fromJson(param);
        String appid = jsonParam.optString("appid");
        FiveAdConfig config = new FiveAdConfig(appid);
        // The reward adapter lists the same five formats, so the SDK config is the same whichever
        // adapter initializes first.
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
        // Without the method, isAlreadyInitialized stays false and FiveAd.initialize runs on every
        // load.
        if (isExistIsInitializedMethod) {
            isAlreadyInitialized = FiveAd.isInitialized();
        }
        if (isAlreadyInitialized) {
            LogUtils.d("FiveAdConfig has been initialized.");
        } else {
            FiveAd.initialize(ct, config);
        }

        customLayout = new FiveAdCustomLayout(ct, adId, width);
        customLayout.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                // The container is created only on a successful load. A failed load therefore
                // leaves the host layout untouched and container null. A load that ends after
                // finishProcess is dropped.
                if (null == customLayout) {
                    return;
                }
                container = new RelativeLayout(ct);
                // The ad keeps its own size and is centered inside the container.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.addView(customLayout, layoutParams);
                // The container goes into the host layout before onReceiveAd, so the ad is already
                // attached when the host is told it arrived.
                layout.addView(container);
                listener.onReceiveAd();
            }

            @Override
            public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
                LogUtils.d("onFiveAdError ErrorCode: " + errorCode);
                // On error no views are added, so finishProcess only has customLayout to release.
                listener.onFailedToReceiveAd();
            }

            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
            }

            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                // Clicks are the only playback event forwarded to the host; the other callbacks
                // are empty.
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

        customLayout.loadAdAsync();

        // true means the request was started; the outcome arrives later through the listener.
        return true;
    }

    @Override
    public void startProcess() {

    }

    @Override
    public void stopProcess() {

    }
}
