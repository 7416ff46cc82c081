/*
 * A label button as wide as its title and 48 dp tall, whose click handler passes each tap to a
 * ShutterClickListener.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the ad's button title; a tap tells the listener.
 */
public class ShutterButton extends LabelButton {
    public interface ShutterClickListener {
        void onClick(View v);
    }

    public ShutterButton(Context context, String title) {
        super(context, title, "vamp_ar_shutter", FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (48 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Each call replaces the click handler. With a null listener, taps do nothing.
     */
    public void setShutterClickListener(final ShutterClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
