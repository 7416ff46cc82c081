// Stand-in for the Pangle SDK (an ad service, not served): a loaded reward video. It shows once,
// running the callbacks of a full view (show, completion, reward verification, close); a second
// show reports a video error.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;
    private boolean showDownLoadBar = true;
    private boolean shown;

    TTRewardVideoAd() {
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public int getRewardVideoAdType() {
        return TTAdConstant.REWARD_VIDEO_TYPE_NORMAL;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDownLoadBar(boolean showDownLoadBar) {
        this.showDownLoadBar = showDownLoadBar;
    }

    /** The slot names no reward, so a verified reward has amount 0 and an empty name. */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener interactionListener = listener;
        final boolean again = shown;
        shown = true;
        if (interactionListener == null) {
            return;
        }
        // Nothing is shown and the activity is ignored here: every callback runs at once, whereas
        // the Pangle SDK opens a full-screen player and calls back as the video plays.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    interactionListener.onVideoError();
                    return;
                }
                interactionListener.onAdShow();
                interactionListener.onVideoComplete();
                interactionListener.onRewardVerify(true, 0, "");
                interactionListener.onAdClose();
            }
        });
    }
}
