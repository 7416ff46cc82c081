/*
 * After the EU-consent check, loads the advertising ID and then runs one step of the
 * VAMPInitializer sequence. While placementIndex points into placements, it requests that
 * placement's configuration. When the request completes, it advances placementIndex and calls
 * checkEuAccess again, which leads back here. Once every placement is done, it turns the collected
 * adapterConfigs into initConfigs and starts adapter initialization at configIndex 0.
 */
package jp.obnotia.vamp;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.advertising.AdvertisingIdLoader;
import jp.obnotia.vamp.mediation.AdapterConfiguration;

class EuConsentListener implements VAMPPrivacySettings.UserConsentListener {
    VAMPInitializer initializer;
    Activity activity;

    EuConsentListener(VAMPInitializer initializer, Activity activity) {
        this.initializer = initializer;
        this.activity = activity;
    }

    @Override
    public void onRequired(boolean required) {
        AdvertisingIdLoader.load(activity, new AdvertisingIdLoader.Callback() {
            @Override
            public void onLoaded(AdvertisingIdClient.Info info) {
                // Example: with placements ["a","b"], the else branch runs at indexes 0 and 1, and
                // at index 2 this branch builds the adapter list.
                if (initializer.placements == null ||
                        initializer.placementIndex < 0 ||
                        initializer.placements.size() <= initializer.placementIndex
                ) {
                    // adapterConfigs is a HashMap, so adapters are queued in its unspecified
                    // iteration order.
                    for (Map.Entry<String, List<AdapterConfiguration>> e : initializer.adapterConfigs.entrySet()) {
                        // AdapterInitializationConfiguration is an inner class, so it needs the
                        // initializer instance to be constructed.
                        VAMPInitializer.AdapterInitializationConfiguration initConfig = initializer.new AdapterInitializationConfiguration();
                        initConfig.adapterName = e.getKey();
                        initConfig.configurations = e.getValue();
                        initializer.initConfigs.add(initConfig);
                    }
                    initializer.configIndex = 0;

                    VAMPInitializer.initializeNextAdapter(initializer, activity);
                } else {
                    VAMPInitializer.CompletionListener completionListener = new VAMPInitializer.CompletionListener() {
                        @Override
                        public void onComplete() {
                            // requestConfiguration calls this on failure, on an empty response and
                            // on success, so the index always advances.
                            ++initializer.placementIndex;
                            initializer.checkEuAccess(activity);
                        }
                    };

                    initializer.requestConfiguration(activity,
                            initializer.placements.get(initializer.placementIndex),
                            completionListener
                    );
                }
            }
        });
    }
}
