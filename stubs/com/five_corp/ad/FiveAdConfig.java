// Stand-in for the Five SDK (an ad service, not served): the settings the SDK is initialized with.
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
    public boolean isTest;
    public FiveAdAgeRating fiveAdAgeRating;
    public NeedGdprNonPersonalizedAdsTreatment needGdprNonPersonalizedAdsTreatment;
    public NeedChildDirectedTreatment needChildDirectedTreatment;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }

    public FiveAdAgeRating getFiveAdAgeRating() {
        return fiveAdAgeRating;
    }

    public NeedGdprNonPersonalizedAdsTreatment getNeedGdprNonPersonalizedAdsTreatment() {
        return needGdprNonPersonalizedAdsTreatment;
    }

    public NeedChildDirectedTreatment getNeedChildDirectedTreatment() {
        return needChildDirectedTreatment;
    }
}
