/*
 * Provides a shared thread pool and a blocking GET. execute and track run work on the pool, while
 * get runs on the caller's thread, so it is called from worker threads. Every GET has 10-second
 * connect and read timeouts and disconnects when it finishes, whatever the outcome.
 */
package jp.obnotia.vamp.internal.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.vamp.internal.log.VAMPLog;

/**
 * Plain HTTP GETs: ad server requests, and the VAST ad's tracking, media and resources.
 */
public final class Http {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so many tracking requests do not
     * queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Http() { }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Sends each tracking URL off the main thread; the answers are not read.
     */
    public static void track(final Iterable<String> urls) {
        // Each URL gets its own pool task, so a slow or failing URL does not delay the others.
        // Failures are only logged.
        for (final String url : urls) {
            execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        get(url, new ByteArrayOutputStream());
                    } catch (IOException e) {
                        VAMPLog.error("tracking failed: " + url + " " + e);
                    }
                }
            });
        }
    }

    /**
     * GETs the URL into out and answers the status code; the body is copied only for a 2xx answer.
     */
    public static int get(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10,000 ms. A server that stalls longer makes the call throw an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Integer division sorts codes by class. 204 / 100 is 2, so the body is copied; 304 or
            // 404 give 3 or 4, so it is skipped and only the code is returned.
            if (code / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The loop stops when read returns -1 at the end of the stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return code;
        } finally {
            // Runs on every path, including when getResponseCode or the copy throws.
            connection.disconnect();
        }
    }
}
