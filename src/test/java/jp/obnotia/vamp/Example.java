package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;
import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ArConfiguration;
import jp.obnotia.vamp.ar.ArEvent;
import jp.obnotia.vamp.ar.ArObject;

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
            arScreen(activity);
        }
    }

    /** The AR screen with a pyramid model: taps its shutter and goes back; prints what it does. */
    private void arScreen(Activity activity) throws Exception {
        File model = new File(activity.getCacheDir(), "pyramid.obj");
        Files.write(model.toPath(), "v 0 1 0\nv -1 0 1\nv 1 0 1\nv 0 0 -1\nf 1 2 3\nf 1 3 4\nf 1 4 2\nf 2 4 3\n".getBytes());
        EventBus.getDefault().register(this);
        activity.startActivity(new Intent(activity, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ArConfiguration())
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", new ArObject("Visit", "https://example.com/ar", model.getPath())));
        // Robolectric starts no activity itself: the intent the host sent is run here.
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ArrayList<View> shutter = new ArrayList<>();
        ar.getWindow().getDecorView().findViewsWithText(shutter, "Visit", View.FIND_VIEWS_WITH_TEXT);
        shutter.get(0).performClick();
        ar.onBackPressed();
        for (Intent started; (started = shadowOf(ar).getNextStartedActivity()) != null; ) {
            System.out.println("AR screen started: " + started);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onArEvent(ArEvent event) {
        System.out.println("AR event " + event.getCode() + (event.getError() == null ? "" : ": " + event.getError().getMessage()));
    }
}
