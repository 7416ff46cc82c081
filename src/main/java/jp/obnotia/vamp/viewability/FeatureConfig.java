/*
 * One eager process-wide instance holds the switch; volatile makes a change from any thread
 * visible to readers on other threads without locking.
 */
package jp.obnotia.vamp.viewability;

/**
 * Switches of the viewability feature; measurement is on by default.
 */
public final class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    private volatile boolean viewabilityEnabled = true;

    private FeatureConfig() { }

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }

    public boolean isViewabilityEnabled() {
        return viewabilityEnabled;
    }

    public void setViewabilityEnabled(boolean enabled) {
        viewabilityEnabled = enabled;
    }
}
