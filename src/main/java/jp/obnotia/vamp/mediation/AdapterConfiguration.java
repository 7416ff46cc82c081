/*
 * Carries one network entry of a placement. The ad ID and mediation parameters are fixed by the
 * Builder constructor; the VAST XML, landing URL and placement ID are optional and stay null
 * unless set. The test, debug and privacy getters store nothing: each call reads VAMP and
 * VAMPPrivacySettings anew, so two calls can differ if the app changes a setting in between.
 */
package jp.obnotia.vamp.mediation;

import java.net.URL;
import java.util.Map;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPPrivacySettings;

/**
 * One network entry of a placement's configuration, as the ad server gave it, with the app's test,
 * debug and privacy settings as they stand when they are asked.
 */
public class AdapterConfiguration {
    private final String adID;
    /**
     * This is the caller's map itself, assigned without copying.
     */
    private final Map<String, String> mediationParams;
    private final String vastXML;
    private final URL landingURL;
    private final String placementID;

    AdapterConfiguration(Builder builder) {
        adID = builder.adID;
        mediationParams = builder.mediationParams;
        vastXML = builder.vastXML;
        landingURL = builder.landingURL;
        placementID = builder.placementID;
    }

    public String getAdID() {
        return adID;
    }

    public Map<String, String> getMediationParams() {
        return mediationParams;
    }

    public String getVastXML() {
        return vastXML;
    }

    public URL getLandingURL() {
        return landingURL;
    }

    public String getPlacementID() {
        return placementID;
    }

    public boolean isTestMode() {
        return VAMP.isTestMode();
    }

    public boolean isDebugMode() {
        return VAMP.isDebugMode();
    }

    public VAMPPrivacySettings.ChildDirected getChildDirected() {
        return VAMPPrivacySettings.getChildDirected();
    }

    public VAMPPrivacySettings.ConsentStatus getConsentStatus() {
        return VAMPPrivacySettings.getConsentStatus();
    }

    public VAMPPrivacySettings.UnderAgeOfConsent getUnderAgeOfConsent() {
        return VAMPPrivacySettings.getUnderAgeOfConsent();
    }

    public static class Builder {
        private final String adID;
        private final Map<String, String> mediationParams;
        private String vastXML;
        private URL landingURL;
        private String placementID;

        /**
         * adapterID becomes the ad ID. Both constructor values are needed for every configuration;
         * the setters below are optional.
         */
        public Builder(String adapterID, Map<String, String> params) {
            adID = adapterID;
            mediationParams = params;
        }

        public Builder setVastXML(String vastXML) {
            this.vastXML = vastXML;
            return this;
        }

        public Builder setLandingURL(URL landingURL) {
            this.landingURL = landingURL;
            return this;
        }

        public Builder setPlacementID(String placementID) {
            this.placementID = placementID;
            return this;
        }

        /**
         * build copies the builder's current field values, so setter calls made later on the
         * builder do not change a configuration already built.
         */
        public AdapterConfiguration build() {
            return new AdapterConfiguration(this);
        }
    }
}
