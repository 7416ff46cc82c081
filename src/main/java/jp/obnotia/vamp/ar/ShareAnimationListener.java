/*
 * Attached to the flash animation, where only onAnimationEnd acts. It queues its work on the
 * overlay and draws the whole window into a bitmap the size of the window. It writes that bitmap
 * as a time-named PNG into the folder and asks ARActivity to share the file only after the capture
 * animation finishes. If the save fails, it is logged and both the capture animation and the
 * sharing are skipped.
 */
package jp.obnotia.vamp.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obnotia.vamp.internal.log.VAMPLog;

/**
 * The photo button's work, once the flash has faded: removes the flash overlay, saves a screenshot of the
 * screen as a PNG file in the folder, shows it shrinking into the photo button and then shares it.
 */
class ShareAnimationListener implements Animation.AnimationListener {
    private final ARActivity activity;
    private final View overlay;
    private final String folder;

    ShareAnimationListener(ARActivity activity, View overlay, String folder) {
        this.activity = activity;
        this.overlay = overlay;
        this.folder = folder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted: a view may not leave its parent while the parent draws its animation.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                // Checked because the overlay may already have been removed from its parent, and
                // casting a null parent would fail.
                if (overlay.getParent() != null) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                // Taken after the overlay is removed, so the flash does not appear in the
                // screenshot.
                final File file = saveScreenshot();
                if (file != null) {
                    // Sharing waits for this animation's callback, so the file is shared only once
                    // the shrink has been shown.
                    activity.showCaptureAnimation(file, new ARActivity.CaptureCallback() {
                        @Override
                        public void onAnimationFinished() {
                            activity.shareScreenshot(file);
                        }
                    });
                }
            }
        });
    }

    private File saveScreenshot() {
        View screen = activity.getWindow().getDecorView().getRootView();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 window needs 1080 × 1920 × 4 =
        // 8,294,400 bytes, about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Millisecond timestamps keep successive shots apart, giving names such as
        // screenshot_1700000000000.png.
        File file = new File(folder, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            VAMPLog.error("Failed to save screenshot: " + e.getMessage());
            return null;
        } finally {
            // Recycled on both the success and the failure path, since the pixels are no longer
            // needed once the write is done or abandoned.
            bitmap.recycle();
        }
    }
}
