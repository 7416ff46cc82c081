// Stand-in for the Five SDK (an ad service, not served): the load and play of one ad object,
// shared by the ad classes. Answers are posted to the main looper.
package com.five_corp.ad;

import android.os.Handler;
import android.os.Looper;

final class AdSlot {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final FiveAdInterface ad;
    final String slotId;
    FiveAdListener listener;
    volatile FiveAdState state = FiveAdState.NOT_LOADED;

    AdSlot(FiveAdInterface ad, String slotId) {
        this.ad = ad;
        this.slotId = slotId;
    }

    /** Loads once: the SDK must be initialized, and a blank slot has no ad. */
    void load() {
        if (state != FiveAdState.NOT_LOADED) {
            main.post(() -> fail(FiveAdListener.ErrorCode.INVALID_STATE));
            return;
        }
        state = FiveAdState.LOADING;
        // No request here: an initialized SDK and a non-blank slot always fill, while the Five SDK
        // fetches an ad and may report no fill.
        main.post(() -> {
            if (!FiveAd.isInitialized()) {
                fail(FiveAdListener.ErrorCode.INVALID_STATE);
            } else if (slotId == null || slotId.trim().isEmpty()) {
                fail(FiveAdListener.ErrorCode.NO_FILL);
            } else {
                state = FiveAdState.LOADED;
                if (listener != null) listener.onFiveAdLoad(ad);
            }
        });
    }

    /** Plays a loaded ad through start, view-through and close. */
    boolean show() {
        if (state != FiveAdState.LOADED) {
            main.post(() -> fail(FiveAdListener.ErrorCode.INVALID_STATE));
            return false;
        }
        state = FiveAdState.SHOWING;
        // Nothing plays: start, view-through and close come at once, not as a video runs.
        main.post(() -> {
            if (listener != null) listener.onFiveAdStart(ad);
            if (listener != null) listener.onFiveAdViewThrough(ad);
            state = FiveAdState.CLOSED;
            if (listener != null) listener.onFiveAdClose(ad);
        });
        return true;
    }

    void click() {
        if ((state == FiveAdState.LOADED || state == FiveAdState.SHOWING) && listener != null) {
            listener.onFiveAdClick(ad);
        }
    }

    private void fail(FiveAdListener.ErrorCode code) {
        state = FiveAdState.ERROR;
        if (listener != null) listener.onFiveAdError(ad, code);
    }

    CreativeType creativeType() {
        return state == FiveAdState.NOT_LOADED || state == FiveAdState.LOADING || state == FiveAdState.ERROR
                ? null : CreativeType.MOVIE;
    }
}
