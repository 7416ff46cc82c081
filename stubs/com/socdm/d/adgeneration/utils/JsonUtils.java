// Stand-in for the ADG host SDK (the host that loads ad network plug-ins; its maker's, not fetched): JSON text to an object.
package com.socdm.d.adgeneration.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /** Text that is null or not a JSON object gives an empty object. */
    public static JSONObject fromJson(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.d("not a JSON object: " + json);
            return new JSONObject();
        }
    }
}
