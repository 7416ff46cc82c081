package jp.obnotia.vamp.internal.vast;

import java.io.Serializable;

/**
 * One measurement vendor of the ad's AdVerifications: its script URL and parameters.
 */
public class Verification implements Serializable {
    private final String vendor;
    private final String scriptUrl;
    private final String parameters;

    public Verification(String vendor, String scriptUrl, String parameters) {
        this.vendor = vendor;
        this.scriptUrl = scriptUrl;
        this.parameters = parameters;
    }

    public String getVendor() {
        return vendor;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }

    public String getParameters() {
        return parameters;
    }
}
