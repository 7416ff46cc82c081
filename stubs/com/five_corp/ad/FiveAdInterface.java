// Stand-in for the Five SDK (an ad service, not served): what every ad object tells its listener.
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();

    CreativeType getCreativeType();

    boolean isSoundEnabled();

    String getFiveAdTag();

    FiveAdState getState();
}
