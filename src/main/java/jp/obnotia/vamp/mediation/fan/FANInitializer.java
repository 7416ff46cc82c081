/*
 * Wraps the FAN SDK's initialization for the adapter. When the SDK already reports itself
 * initialized, the listener is told success at once. Otherwise the placement IDs go into the SDK's
 * init settings, and the SDK's result becomes onSuccess, or onError with the SDK's message.
 */
package jp.obnotia.vamp.mediation.fan;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import java.util.List;

/**
 * Initializes the FAN SDK once for the process; FANAdapter creates the one shared instance.
 */
public class FANInitializer {
    static FANInitializer instance;

    public interface InitializationListener {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Hands the placement IDs to the SDK's initialization and answers from its result; once the
     * SDK is initialized, answers onSuccess at once.
     */
    public void initialize(Context context, List<String> placementIds, final InitializationListener listener) {
        // The early return answers synchronously on the caller's thread and skips the init
        // settings, so the placement IDs of a later call are not passed to the SDK.
        if (AudienceNetworkAds.isInitialized(context)) {
            listener.onSuccess();
            return;
        }
        AudienceNetworkAds.buildInitSettings(context)
                .withPlacementIds(placementIds)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        if (result.isSuccess()) {
                            listener.onSuccess();
                        } else {
                            listener.onError(result.getMessage());
                        }
                    }
                })
                .initialize();
    }
}
