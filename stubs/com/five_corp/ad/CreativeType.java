// Stand-in for the Five SDK (an ad service, not served): the kind of creative a loaded ad holds.
package com.five_corp.ad;

public enum CreativeType {
    MOVIE
}
