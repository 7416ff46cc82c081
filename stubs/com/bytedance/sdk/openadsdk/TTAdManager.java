// Stand-in for the Pangle SDK (an ad service, not served): gives the version this stand-in
// takes the place of and the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public String getSDKVersion() {
        return "3.5.1.1";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
