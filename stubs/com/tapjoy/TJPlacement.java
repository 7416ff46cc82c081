// Stand-in for the Tapjoy SDK (an ad service, not served): a named placement. A request fails
// while its kind of connection is missing; a placement with a non-blank name has content, which
// one showContent plays (start, completion, dismiss) and uses up. Answers go to the main looper.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private final boolean limited;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener, boolean limited) {
        this.name = name;
        this.listener = listener;
        this.limited = limited;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        post(() -> {
            if (!Tapjoy.isConnected(limited)) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected."));
                return;
            }
            // Any non-blank name has content here, whereas Tapjoy asks its servers for the
            // placement's content.
            contentAvailable = name != null && !name.isBlank();
            listener.onRequestSuccess(this);
            if (contentAvailable) {
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        post(() -> {
            if (!contentReady) {
                if (videoListener != null) {
                    videoListener.onVideoError(this, "No content is ready.");
                }
                return;
            }
            contentAvailable = false;
            contentReady = false;
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                videoListener.onVideoComplete(this);
            }
            // Dismiss follows start and completion at once here, with no user watching or closing.
            // onClick, onPurchaseRequest and onRewardRequest never come.
            listener.onContentDismiss(this);
        });
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
