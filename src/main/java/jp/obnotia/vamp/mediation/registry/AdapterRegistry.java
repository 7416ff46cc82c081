/*
 * Maps each ad network name to the class name of its adapter and creates adapters by reflection,
 * so no adapter class is referenced at compile time. The map is a LinkedHashMap filled once in the
 * static block, so iterating it lists the networks in insertion order. getInstance lazily creates
 * one shared registry under the class lock.
 */
package jp.obnotia.vamp.mediation.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.obnotia.vamp.mediation.Adapter;

/**
 * Knows each network's adapter by network name and creates it by class name, so that the SDK
 * runs with only the adapters that the app ships.
 */
public class AdapterRegistry {
    public static final Map<String, String> ADAPTER_CLASSES = new LinkedHashMap<>();

    static {
        ADAPTER_CLASSES.put("FAN", "jp.obnotia.vamp.mediation.fan.FANAdapter");
        ADAPTER_CLASSES.put("LINEAds", "jp.obnotia.vamp.mediation.lineads.LINEAdsAdapter");
        ADAPTER_CLASSES.put("Pangle", "jp.obnotia.vamp.mediation.pangle.PangleAdapter");
        ADAPTER_CLASSES.put("Tapjoy", "jp.obnotia.vamp.mediation.tapjoy.TapjoyAdapter");
        ADAPTER_CLASSES.put("UnityAds", "jp.obnotia.vamp.mediation.unityads.UnityAdsAdapter");
    }

    private static AdapterRegistry instance;

    public static synchronized AdapterRegistry getInstance() {
        if (instance == null) {
            instance = new AdapterRegistry();
        }
        return instance;
    }

    /**
     * A new adapter for the network, or null for a name that no adapter has. An adapter whose
     * class cannot be created throws, which the initialization chain counts as done.
     */
    public Adapter getAdapter(String adNetworkName) {
        // An unknown name returns null without any reflection. Every known name gets a fresh
        // instance from its public no-arg constructor.
        String className = ADAPTER_CLASSES.get(adNetworkName);
        if (className == null) {
            return null;
        }
        try {
            return (Adapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No adapter for " + adNetworkName, e);
        }
    }
}
