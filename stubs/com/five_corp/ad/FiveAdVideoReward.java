// Stand-in for the Five SDK (an ad service, not served): a rewarded full-screen video ad.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward implements FiveAdInterface {
    private final AdSlot slot;

    public FiveAdVideoReward(Activity activity, String slotId) {
        slot = new AdSlot(this, slotId);
    }

    public void setListener(FiveAdListener listener) {
        slot.listener = listener;
    }

    public void loadAdAsync() {
        slot.load();
    }

    public boolean show() {
        return slot.show();
    }

    @Override
    public String getSlotId() {
        return slot.slotId;
    }

    @Override
    public CreativeType getCreativeType() {
        return slot.creativeType();
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public String getFiveAdTag() {
        return null;
    }

    @Override
    public FiveAdState getState() {
        return slot.state;
    }
}
