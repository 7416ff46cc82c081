// Stand-in for the Unity Ads SDK (an ad service, not served): initialized once with a game ID,
// which ClientProperties keeps; once initialized every non-blank placement is ready, and show
// plays it to completion. Show answers are posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.services.core.properties.ClientProperties;

public class UnityAds {
    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    private static boolean debugMode;

    public static String getVersion() {
        return "3.7.1";
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isInitialized() {
        return ClientProperties.getGameId() != null;
    }

    /** The first call with a non-blank game ID initializes; later calls change nothing. */
    public static void initialize(Context context, String gameId, boolean testMode, boolean enablePerPlacementLoad) {
        if (debugMode) {
            Log.d("UnityAds", "initialize " + gameId + " testMode=" + testMode);
        }
        if (!isInitialized() && gameId != null && !gameId.isBlank()) {
            ClientProperties.setGameId(gameId);
        }
    }

    public static boolean isReady(String placementId) {
        // Any non-blank placement counts as ready once initialized, whereas Unity Ads needs ad
        // content for it first.
        return isInitialized() && placementId != null && !placementId.isBlank();
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isInitialized()) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized.");
            } else if (!isReady(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement is not ready.");
            } else {
                listener.onUnityAdsShowStart(placementId);
                // Every show completes here, never SKIPPED and never a click, since no ad is
                // played.
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }
}
