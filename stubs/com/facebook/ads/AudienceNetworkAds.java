// Stand-in for the FAN SDK (an ad service, not served): initialization with the app's placement
// IDs. Only placements handed to a successful initialization can be filled.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudienceNetworkAds {
    /** Null until an initialization succeeds. */
    private static Set<String> placementIds;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static boolean isInitialized(Context context) {
        return placementIds != null;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /**
     * Only placement IDs handed to a successful initialization can be filled in this stub; the
     * Audience Network SDK does not limit loads to the IDs given at initialization.
     */
    static synchronized boolean canFill(String placementId) {
        return placementIds != null && placementIds.contains(placementId);
    }

    public static class InitSettingsBuilder {
        private final List<String> ids = new ArrayList<>();
        private InitListener listener;

        public InitSettingsBuilder withPlacementIds(List<String> placementIds) {
            ids.addAll(placementIds);
            return this;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /** Fails for a blank placement ID; answers on the main thread. */
        public void initialize() {
            String invalid = null;
            for (String id : ids) {
                if (id == null || id.trim().isEmpty()) {
                    invalid = "Invalid placement ID: " + id;
                }
            }
            final String message = invalid;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (message == null) {
                        synchronized (AudienceNetworkAds.class) {
                            if (placementIds == null) {
                                placementIds = new HashSet<>();
                            }
                            placementIds.addAll(ids);
                        }
                    }
                    if (listener != null) {
                        listener.onInitialized(new InitResult() {
                            @Override
                            public boolean isSuccess() {
                                return message == null;
                            }

                            @Override
                            public String getMessage() {
                                return message == null ? "Initialized" : message;
                            }
                        });
                    }
                }
            });
        }
    }
}
