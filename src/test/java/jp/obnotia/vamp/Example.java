package jp.obnotia.vamp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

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
            fanAndPangle(activity);
        }
    }

    private void fanAndPangle(Activity activity) {
        for (String name : Arrays.asList("FAN", "Pangle")) {
            Adapter adapter = AdapterRegistry.getInstance().getAdapter(name);
            List<AdapterConfiguration> configs = VAMPInitializer.getInstance().adapterConfigs.get(name);
            AtomicInteger last = new AtomicInteger();
            adapter.initialize(activity, configs, new InitializationListener() {
                @Override
                public void onFail(String message) {
                    System.out.println(name + " initialize failed: " + message);
                }

                @Override
                public void onSuccess() {
                    last.set(-1);
                }
            });
            Waits.until(() -> last.get() < 0);
            System.out.println(name + " prepare: " + adapter.prepare(activity, configs.get(0), event -> {
                System.out.println(name + " event: " + event);
                last.set(event.getCode());
            }));
            adapter.show(activity);
            adapter.load(activity);
            Waits.until(() -> last.get() == 1);
            System.out.println(name + " isReady: " + adapter.isReady());
            adapter.show(activity);
            Waits.until(() -> last.get() >= 16);
        }
    }
}
