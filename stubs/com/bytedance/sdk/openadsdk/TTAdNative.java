// Stand-in for the Pangle SDK (an ad service, not served): loads reward videos, answering on the
// main thread. Only a numeric code ID (the form of the network's slot IDs) can be filled; any
// other gives the no-ad error, and a load before TTAdSdk.init fails.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        final boolean initialized = TTAdSdk.isInitSuccess();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onError(TTAdConstant.ERROR_NOT_INITIALIZED, "TTAdSdk is not initialized");
                } else if (adSlot.codeId == null || !adSlot.codeId.matches("\\d+")) {
                    listener.onError(TTAdConstant.ERROR_NO_AD, "No ad for code ID " + adSlot.codeId);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    listener.onRewardVideoCached();
                }
            }
        });
    }
}
