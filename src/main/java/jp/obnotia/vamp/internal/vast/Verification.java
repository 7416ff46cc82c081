/*
 * Holds the script URL of one Verification element that VastAd reads; the URL is null when the
 * element had no JavaScriptResource text.
 */
package jp.obnotia.vamp.internal.vast;

import java.io.Serializable;

/**
 * One measurement vendor of the ad's AdVerifications: its script URL.
 */
public class Verification implements Serializable {
    private final String scriptUrl;

    public Verification(String scriptUrl) {
        this.scriptUrl = scriptUrl;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }
}
