// Stand-in for the FAN SDK (an ad service, not served): an ad known by its placement ID.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
