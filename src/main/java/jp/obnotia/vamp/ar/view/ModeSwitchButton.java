/*
 * A two-state toggle whose label and background drawable follow a mode string that starts as "3D".
 * The mode is flipped before the listener is told, so the listener always receives the new mode.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.view.View;

/**
 * Shows the screen's mode, "3D" (the first) or "AR"; a tap switches to the other one and tells
 * the listener.
 */
public class ModeSwitchButton extends LabelButton {
    public interface ModeChangeListener {
        void onModeChanged(View v, String type);
    }

    private String mode = "3D";
    private ModeChangeListener listener;

    public ModeSwitchButton(Context context, float density) {
        super(context, "3D", "vamp_ar_mode_3d", (int) (64 * density), (int) (40 * density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates between exactly "3D" and "AR".
                mode = mode.equals("3D") ? "AR" : "3D";
                setText(mode);
                setShape(mode.equals("3D") ? "vamp_ar_mode_3d" : "vamp_ar_mode_ar");
                // With no listener set, a tap still switches the mode, just without telling
                // anyone.
                if (listener != null) {
                    listener.onModeChanged(v, mode);
                }
            }
        });
    }

    public String getMode() {
        return mode;
    }

    public void setOnModeChangeListener(ModeChangeListener listener) {
        this.listener = listener;
    }
}
