/*
 * Runs on a worker thread. It fetches /config for the placement, builds an AdResponse from the
 * body and posts the outcome to the activity's UI thread. Any failure is logged and reported as
 * VAMPError.UNKNOWN; this covers a network error, a non-2xx answer and a body that is not a JSON
 * object.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import jp.obnotia.vamp.internal.network.Http;
import jp.obnotia.vamp.logging.Logger;

/**
 * Asks the ad server (VAMP.getAdServerURL) for one placement's configuration and answers on the
 * main thread.
 */
class AdRequestTask implements Runnable {
    private final Activity activity;
    private final String placementID;
    private final AdRequest.Listener listener;

    AdRequestTask(Activity activity, String placementID, AdRequest.Listener listener) {
        this.activity = activity;
        this.placementID = placementID;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays null on any failure, and the null check below then picks onFail.
        AdResponse response = null;
        try {
            // Any answer but 2xx leaves the body empty, which fails to parse.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Uri.encode escapes the placement ID so that spaces or '&' cannot break the query.
            // For example, "a b" is sent as "a%20b".
            Http.get(VAMP.getAdServerURL() + "/config?placement=" + Uri.encode(placementID), body);
            // The body bytes are decoded as UTF-8. A response whose adnetworks list is empty still
            // counts as a success here.
            response = new AdResponse(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
        } catch (Exception e) {
            Logger.VAMPLog.e("Request for " + placementID + " failed. " + e);
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final AdResponse result = response;
        // Both listener callbacks run on the UI thread, whether the request succeeded or failed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onFail(VAMPError.UNKNOWN);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }
}
