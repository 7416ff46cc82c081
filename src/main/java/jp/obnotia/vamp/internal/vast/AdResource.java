/*
 * A serializable pair of inline HTML and a URL. load prefers the inline HTML. Otherwise it fetches
 * the URL on the Http pool and blocks the calling thread until the answer arrives.
 */
package jp.obnotia.vamp.internal.vast;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.internal.network.Http;

/**
 * HTML that the ad shows: given as it is (HTMLResource) or by a URL (IFrameResource).
 */
public class AdResource implements Serializable {
    private final String html;
    private final String url;

    public AdResource(String html, String url) {
        this.html = html;
        this.url = url;
    }

    /**
     * The HTML to show, or null when the resource given by URL cannot be fetched. The fetch runs
     * on a worker thread, as the main thread may not use the network, and is waited for.
     */
    public String load(Context context) {
        // Inline HTML is returned even when a URL is also set.
        if (html != null) {
            return html;
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int code = Http.get(url, out);
                // The body is decoded as UTF-8 only for a 2xx answer; any other status gives null.
                return code / 100 == 2 ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
            }
        });
        // The fetch runs on the pool while this thread waits in get below.
        Http.execute(task);
        try {
            // Waits with no limit of its own, so the wait is bounded only by Http's 10-second
            // timeouts. An IOException arrives wrapped in ExecutionException, is logged, and gives
            // null.
            return task.get();
        } catch (Exception e) {
            VAMPLog.error("resource not loaded: " + url + " " + e);
            return null;
        }
    }
}
