/*
 * Contract that every network adapter implements. initialize gets every configuration of the
 * network and answers through its listener. prepare then takes one configuration and the
 * AdapterEventListener that the Events go to, before load and show are called.
 */
package jp.obnotia.vamp.mediation;

import android.content.Context;

import java.util.List;

/**
 * One ad network behind the SDK's event model. The host initializes it with every configuration
 * of its network, then prepares, loads and shows one of them.
 */
public interface Adapter {
    void initialize(Context context, List<AdapterConfiguration> configurations, InitializationListener listener);

    boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener);

    void load(Context context);

    void show(Context context);

    boolean isReady();

    boolean isSupported();

    boolean isValid();

    void destroy();

    String getAdNetworkName();

    String getAdNetworkVersion();

    String getAdapterVersion();

    AdapterConfiguration getConfiguration();
}
