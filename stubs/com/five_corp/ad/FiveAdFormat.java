// Stand-in for the Five SDK (an ad service, not served): the ad formats an app asks for.
package com.five_corp.ad;

public enum FiveAdFormat {
    W320_H180,
    INTERSTITIAL_LANDSCAPE,
    INTERSTITIAL_PORTRAIT,
    CUSTOM_LAYOUT,
    VIDEO_REWARD
}
