// Stand-in for the Five SDK (an ad service, not served): the age rating of the ads served.
package com.five_corp.ad;

public enum FiveAdAgeRating {
    ALL_AGE,
    AGE_18_AND_OVER
}
