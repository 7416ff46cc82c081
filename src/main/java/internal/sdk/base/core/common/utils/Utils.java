/*
 * Maps an ad server network key to a registered adapter name, and turns JSON text into a parsed
 * value or into a flat map of a JSON object's top-level members.
 */
package internal.sdk.base.core.common.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

public final class Utils {
    private Utils() { }

    /**
     * The adapter name for the ad server's network key, matched without regard to case, or "" when
     * no adapter has that name.
     */
    public static String resolveAdNetworkName(String key) {
        if (key != null) {
            for (String name : AdapterRegistry.ADAPTER_CLASSES.keySet()) {
                // The key is trimmed before each comparison, so " abc " matches a registered
                // "ABC". The first match in the registry's key order is returned.
                if (name.equalsIgnoreCase(key.trim())) {
                    return name;
                }
            }
        }
        // A null key, or one that matches no adapter, gives "".
        return "";
    }

    /**
     * nextValue reads only the first value in the text. That value can be a JSONObject, a
     * JSONArray, a String, a Number, a Boolean or JSONObject.NULL.
     */
    public static Object parse(String json) throws JSONException {
        return new JSONTokener(json).nextValue();
    }

    /**
     * The members of a parsed JSON object; anything else gives an empty map.
     */
    public static Map<String, Object> toMap(Object parsed) {
        Map<String, Object> map = new HashMap<>();
        if (parsed instanceof JSONObject) {
            JSONObject object = (JSONObject) parsed;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt keeps nested objects and arrays as JSONObject and JSONArray values rather
                // than turning them into maps.
                map.put(key, object.opt(key));
            }
        }
        return map;
    }
}
