/*
 * The AR screen's close button. It is 64×40 dp, converted to pixels by the density, so density 2
 * gives 128×80 px.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;

public class CloseButton extends LabelButton {
    public CloseButton(Context context, float density) {
        super(context, "Close", "vamp_ar_close", (int) (64 * density), (int) (40 * density));
    }
}
