/*
 * Wraps one entry of the adnetworks array and reads each member when it is asked for. A missing
 * member gives a default: "" for key, placementID and adapterID, false for vast, "{}" for
 * parameters, and null for the VAST XML and landing URL.
 */
package jp.obnotia.vamp;

import org.json.JSONObject;

/**
 * One network entry of a placement's configuration: key, adapter ID, placement ID, parameters
 * (JSON text) and, for VAST entries, the VAST XML and the landing URL.
 */
class AdNetworkInfo {
    private final JSONObject json;

    AdNetworkInfo(JSONObject json) {
        this.json = json;
    }

    String getAdNetworkKey() {
        return json.optString("key");
    }

    String getParameters() {
        // The default "{}" lets a parser see an empty object rather than empty text.
        return json.optString("parameters", "{}");
    }

    boolean isVast() {
        return json.optBoolean("vast");
    }

    String getPlacementID() {
        return json.optString("placementID");
    }

    String getAdapterID() {
        return json.optString("adapterID");
    }

    String getVastXML() {
        // A missing member gives null rather than "", so callers can tell that no VAST XML was
        // given.
        return json.optString("vastXML", null);
    }

    String getLandingURL() {
        return json.optString("landingURL", null);
    }
}
