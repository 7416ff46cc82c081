// Stand-in for the Five SDK (an ad service, not served): whether ads are treated as child-directed.
package com.five_corp.ad;

public enum NeedChildDirectedTreatment {
    TRUE,
    FALSE
}
