// Stand-in for the Tapjoy SDK (an ad service, not served): connects with an SDK key, default or
// limited, and hands out placements of either kind. Answers are posted to the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tapjoy {
    private static Activity activity;
    private static boolean debugEnabled;
    private static String connectedKey;
    private static String limitedConnectedKey;

    public static String getVersion() {
        return "12.8.1";
    }

    public static void setActivity(Activity value) {
        activity = value;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** The privacy answers are kept in the preferences of the activity last set. */
    public static TJPrivacyPolicy getPrivacyPolicy() {
        return new TJPrivacyPolicy(activity);
    }

    public static boolean isConnected() {
        return connectedKey != null;
    }

    public static boolean isLimitedConnected() {
        return limitedConnectedKey != null;
    }

    public static void connect(Context context, String sdkKey, TJConnectListener listener) {
        connect(sdkKey, false, listener);
    }

    public static void limitedConnect(Context context, String sdkKey, TJConnectListener listener) {
        connect(sdkKey, true, listener);
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener, false);
    }

    public static TJPlacement getLimitedPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener, true);
    }

    static boolean isConnected(boolean limited) {
        return limited ? isLimitedConnected() : isConnected();
    }

    /** A blank key (any Unicode space) fails; any other key connects. */
    private static void connect(final String sdkKey, final boolean limited, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-blank key connects here, with no network call, whereas Tapjoy's connect
            // checks the key with its servers.
            boolean ok = sdkKey != null && !sdkKey.isBlank();
            if (debugEnabled) {
                Log.d("Tapjoy", (limited ? "limitedConnect " : "connect ") + sdkKey + ": " + ok);
            }
            if (!ok) {
                listener.onConnectFailure();
                return;
            }
            if (limited) {
                limitedConnectedKey = sdkKey;
            } else {
                connectedKey = sdkKey;
            }
            listener.onConnectSuccess();
        });
    }
}
