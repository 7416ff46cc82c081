// Stand-in for the Five SDK (an ad service, not served): whether ads must be non-personalized.
package com.five_corp.ad;

public enum NeedGdprNonPersonalizedAdsTreatment {
    TRUE,
    FALSE
}
