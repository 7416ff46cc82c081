// Stand-in for the FAN SDK (an ad service, not served): a rewarded video ad for one placement.
// Loads answer on the main thread, filled only for a placement given to initialization (else
// no fill, 1001); a loaded ad expires after an hour and shows once, running the callbacks of a
// full view (impression, completion, close).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RewardedVideoAd implements Ad {
    private static final long EXPIRY_MS = 60 * 60 * 1000;

    private final String placementId;
    private RewardedVideoAdListener listener;
    /** Elapsed time of the load, or -1 while no ad is loaded. */
    private long loadedAt = -1;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadAdConfig config) {
        final RewardedVideoAdListener loadListener = config.listener;
        listener = loadListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != loadListener) {
                    return;
                }
                // No request is made here: fill hangs only on the placement given to
                // initialization, while the FAN SDK fetches the ad from its servers.
                if (AudienceNetworkAds.canFill(placementId)) {
                    loadedAt = SystemClock.elapsedRealtime();
                    loadListener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    loadListener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loadedAt >= 0;
    }

    public boolean isAdInvalidated() {
        return !isAdLoaded() || SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MS;
    }

    /** Milliseconds: a test ad type such as "VID_HD_16_9_15S_...#" names its length, others 30 s. */
    public int getVideoDuration() {
        // Read from the placement ID here; the FAN SDK gives the length of the video it loaded.
        Matcher m = Pattern.compile("_(\\d+)S_.*#").matcher(placementId);
        return m.find() ? Integer.parseInt(m.group(1)) * 1000 : 30000;
    }

    public ShowConfigBuilder buildShowAdConfig() {
        return new ShowConfigBuilder();
    }

    public boolean show(ShowAdConfig config) {
        if (!isAdLoaded() || listener == null) {
            return false;
        }
        loadedAt = -1;
        final RewardedVideoAdListener showListener = listener;
        // No screen opens and the config is ignored, unlike the FAN SDK, which plays the video in
        // its own activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showListener.onLoggingImpression(RewardedVideoAd.this);
                showListener.onRewardedVideoCompleted();
                showListener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loadedAt = -1;
    }

    public static class LoadAdConfig {
        final RewardedVideoAdListener listener;

        LoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(listener);
        }
    }

    public static class ShowAdConfig {
    }

    public static class ShowConfigBuilder {
        public ShowAdConfig build() {
            return new ShowAdConfig();
        }
    }
}
