/*
 * Keeps the source URL and, on prepare, downloads it into the app's cache directory on the Http
 * pool. It then reports the local path, or null on failure, to the listener on the main thread.
 * Callers play the file from the path they receive.
 */
package jp.obnotia.vamp.internal.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.internal.network.Http;

/**
 * The video of the linear ad, fetched into the app's cache before it plays.
 */
public class MediaFile implements Serializable {
    public interface PrepareListener {
        void onMediaPrepared(String localPath);
    }

    private final String source;

    public MediaFile(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /**
     * Fetches the file off the main thread and answers on the main thread with its local path, or
     * null when it cannot be fetched.
     */
    public void prepare(Context context, final PrepareListener listener) {
        // The file name comes from the URL's hash code in hex, so a hash of -1 gives
        // "vamp-media-ffffffff". Preparing the same URL again writes to the same file.
        final File file = new File(context.getCacheDir(), "vamp-media-" + Integer.toHexString(source.hashCode()));
        Http.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                // FileOutputStream truncates any earlier file of that name before the new body is
                // written.
                try (OutputStream out = new FileOutputStream(file)) {
                    // A non-2xx answer writes nothing, so path stays null.
                    if (Http.get(source, out) / 100 == 2) {
                        path = file.getAbsolutePath();
                    }
                } catch (IOException e) {
                    VAMPLog.error("media file not fetched: " + source + " " + e);
                }
                if (path == null) {
                    // Deletes the empty or partly written file, so a failed fetch leaves nothing
                    // in the cache.
                    file.delete();
                }
                final String answer = path;
                // Posts through a main-looper Handler because no activity is at hand. The listener
                // therefore always runs on the main thread, success or not.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMediaPrepared(answer);
                    }
                });
            }
        });
    }
}
