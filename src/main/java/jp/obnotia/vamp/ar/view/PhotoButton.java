/*
 * The AR screen's photo button. It is 64×48 dp, converted to pixels by the given density.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;

public class PhotoButton extends LabelButton {
    public PhotoButton(Context context, float density) {
        super(context, "Photo", "vamp_ar_photo", (int) (64 * density), (int) (48 * density));
    }
}
