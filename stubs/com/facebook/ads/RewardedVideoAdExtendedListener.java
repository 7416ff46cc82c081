// Stand-in for the FAN SDK (an ad service, not served): adds the callback for an ad screen that
// is destroyed instead of closed.
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {
    void onRewardedVideoActivityDestroyed();
}
