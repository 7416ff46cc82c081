// Stand-in for the Five SDK (an ad service, not served): an ad that is a View of the
// given width and 16:9 height; a tap on it is the ad's click.
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private final AdSlot slot;
    private final int adWidth;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        slot = new AdSlot(this, slotId);
        adWidth = width;
        setOnClickListener(v -> slot.click());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adWidth, adWidth * 9 / 16);
    }

    public void setListener(FiveAdListener listener) {
        slot.listener = listener;
    }

    public void loadAdAsync() {
        slot.load();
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
        // Always false here, and the tag below is always null, while the Five SDK reports the ad's
        // sound state and tag.
        return false;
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
