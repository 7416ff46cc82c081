// Stand-in for the FAN SDK (an ad service, not served): process-wide settings, kept as set and
// read back.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    private static boolean debugBuild;
    private static boolean testMode;
    private static boolean mixedAudience;

    public static void setDebugBuild(boolean debugBuild) {
        AdSettings.debugBuild = debugBuild;
    }

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }

    public static boolean isTestMode(Context context) {
        return testMode;
    }

    public static void setMixedAudience(boolean mixedAudience) {
        AdSettings.mixedAudience = mixedAudience;
    }

    public static boolean isMixedAudience() {
        return mixedAudience;
    }
}
