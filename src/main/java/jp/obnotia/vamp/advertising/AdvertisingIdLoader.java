/*
 * Each load call starts one thread named "VAMP-AdvertisingId". That thread looks up the ID info
 * through the application context and then hands the result to the callback on the activity's UI
 * thread. The result is null if the lookup failed for any reason.
 */
package jp.obnotia.vamp.advertising;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.obnotia.vamp.internal.log.VAMPLog;

/**
 * Reads the advertising ID off the main thread (the client refuses the main thread) and answers
 * on it; the info is null where Google Play services is absent.
 */
public final class AdvertisingIdLoader {
    public interface Callback {
        void onLoaded(AdvertisingIdClient.Info info);
    }

    private AdvertisingIdLoader() { }

    public static void load(final Activity activity, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    // This lookup blocks, which is why it runs on the worker thread. Only the
                    // application context is passed to it.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                } catch (Exception e) {
                    // Any failure is logged at debug level and leaves info null, and the callback
                    // receives that null.
                    VAMPLog.debug("Advertising ID unavailable. " + e);
                }
                final AdvertisingIdClient.Info result = info;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback always runs on the UI thread, whether the lookup succeeded
                        // or failed.
                        callback.onLoaded(result);
                    }
                });
            }
        }, "VAMP-AdvertisingId").start();
    }
}
