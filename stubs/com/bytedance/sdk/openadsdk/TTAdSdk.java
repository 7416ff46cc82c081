// Stand-in for the Pangle SDK (an ad service, not served): process-wide initialization and the
// COPPA / GDPR values (-1 while unset), kept and read back.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static int coppa = -1;
    private static int gdpr = -1;

    /** Throws for a blank app ID; COPPA and GDPR are taken when the config gives them. */
    public static synchronized void init(Context context, TTAdConfig config) {
        if (config.appId == null || config.appId.trim().isEmpty()) {
            throw new IllegalArgumentException("appId is blank");
        }
        TTAdSdk.config = config;
        if (config.coppa != -1) {
            coppa = config.coppa;
        }
        if (config.gdpr != -1) {
            gdpr = config.gdpr;
        }
    }

    public static synchronized boolean isInitSuccess() {
        return config != null;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static synchronized void setCoppa(int coppa) {
        TTAdSdk.coppa = coppa;
    }

    public static synchronized int getCoppa() {
        return coppa;
    }

    public static synchronized void setGdpr(int gdpr) {
        TTAdSdk.gdpr = gdpr;
    }

    public static synchronized int getGdpr() {
        return gdpr;
    }
}
