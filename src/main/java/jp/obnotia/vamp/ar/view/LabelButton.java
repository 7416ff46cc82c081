/*
 * Styles a TextView as a centered, white, 14 sp label with 12 dp of padding on each side.
 * Subclasses choose the word, the drawable name and the size in pixels, and setShape lets them
 * change the background later.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A button of the AR screen: its word on a plain shape (a drawable of the SDK), sized in pixels,
 * with the FrameLayout.LayoutParams that ARActivity sets the gravity of.
 */
class LabelButton extends TextView {
    LabelButton(Context context, String word, String shape, int width, int height) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(word);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels, so density 3 gives 36 px on each side.
        setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        setShape(shape);
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    final void setShape(String shape) {
        Context context = getContext();
        // The drawable is looked up by name in the app's package at run time. An unknown name
        // gives identifier 0, and setBackgroundResource(0) removes the background.
        setBackgroundResource(context.getResources().getIdentifier(shape, "drawable", context.getPackageName()));
    }
}
