package jp.obnotia.vamp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/**
 * The host app's part, run by the README's example command: prints what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        try (AdServer server = AdServer.start()) {
            VAMP.setAdServerURL(server.getBaseURL());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            AtomicReference<Boolean> initialized = new AtomicReference<>();
            VAMP.initialize(activity, Arrays.asList("rewarded", "video"), initialized::set);
            Waits.until(() -> initialized.get() != null);
            System.out.println("initialize: " + initialized.get() + ", ad server hits: " + server.getHits());
        }
    }
}
