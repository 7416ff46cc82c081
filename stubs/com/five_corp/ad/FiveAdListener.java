// Stand-in for the Five SDK (an ad service, not served): the callbacks of an ad object, on the main thread.
package com.five_corp.ad;

public interface FiveAdListener {
    enum ErrorCode {
        /** The slot has no ad to give. */
        NO_FILL,
        /** The call does not fit the ad's state, or the SDK is not initialized. */
        INVALID_STATE
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
