// Stand-in for the Five SDK (an ad service, not served): the process-wide SDK, initialized once.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd singleton;

    final Context context;
    final FiveAdConfig config;

    private FiveAd(Context context, FiveAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Only the first call counts; later calls keep the first app ID and settings. */
    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (singleton == null) {
            singleton = new FiveAd(context.getApplicationContext(), config);
        }
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized FiveAd getSingleton() {
        return singleton;
    }

    public int getVersion() {
        // Always 1 here; the Five SDK gives its own version number.
        return 1;
    }
}
