/*
 * Parses one placement's configuration into AdNetworkInfo entries and keeps them in array order.
 */
package jp.obnotia.vamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One placement's configuration from the ad server: {"adnetworks": [entry, ...]}.
 */
class AdResponse {
    private final List<AdNetworkInfo> adNetworks = new ArrayList<>();

    AdResponse(JSONObject json) throws JSONException {
        JSONArray entries = json.optJSONArray("adnetworks");
        // A missing or non-array adnetworks member gives an empty list rather than an error. An
        // entry that is not an object makes getJSONObject throw JSONException.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            adNetworks.add(new AdNetworkInfo(entries.getJSONObject(i)));
        }
    }

    boolean isEmpty() {
        return adNetworks.isEmpty();
    }

    List<AdNetworkInfo> getAdNetworks() {
        // Returns the field itself, so a caller that changes the list changes this response.
        return adNetworks;
    }
}
