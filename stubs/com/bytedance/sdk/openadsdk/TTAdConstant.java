// Stand-in for the Pangle SDK (an ad service, not served): the SDK's constants.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int REWARD_VIDEO_TYPE_NORMAL = 0;
    public static final int ERROR_NOT_INITIALIZED = 4000;
    public static final int ERROR_NO_AD = 20001;

    private TTAdConstant() {
    }
}
