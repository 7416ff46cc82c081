/*
 * Plays the host app against a local AdServer: points the SDK at it, initializes, then exercises
 * each integration in a fixed order and prints what comes back, ending with the AR screen and the
 * video player. Each section waits on flags or lists filled by its own callbacks, so it finishes
 * before the next starts. The test object also subscribes itself to the EventBus while the AR and
 * player sections run, receiving ArEvent and VideoEvent through the two @Subscribe methods.
 */
package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.adapter.five.FiveCustomLayoutMediation;
import com.socdm.d.adgeneration.adapter.five.FiveVideoRewardMediation;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;
import jp.obnotia.vamp.ar.ARActivity;
import jp.obnotia.vamp.ar.ArConfiguration;
import jp.obnotia.vamp.ar.ArEvent;
import jp.obnotia.vamp.ar.ArObject;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;
import jp.obnotia.vamp.player.VideoEvent;

/**
 * The host app's part, run by the README's example command: prints what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The server closes when the try block ends, after every section has run.
        try (AdServer server = AdServer.start()) {
            VAMP.setAdServerURL(server.getBaseURL());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // Null until the initialize callback answers, so the wait below ends on either true or
            // false.
            AtomicReference<Boolean> initialized = new AtomicReference<>();
            VAMP.initialize(activity, Arrays.asList("rewarded", "video", "interstitial"), initialized::set);
            Waits.until(() -> initialized.get() != null);
            System.out.println("initialize: " + initialized.get() + ", ad server hits: " + server.getHits());
            lineAdsAndFive(activity);
            fanAndPangle(activity);
            tapjoyAndUnity(activity);
            arScreen(activity);
            videoPlayer(activity);
        }
    }

    private void fanAndPangle(Activity activity) {
        for (String name : Arrays.asList("FAN", "Pangle")) {
            Adapter adapter = AdapterRegistry.getInstance().getAdapter(name);
            List<AdapterConfiguration> configs = VAMPInitializer.getInstance().adapterConfigs.get(name);
            // Holds only the latest event code, starting at 0; onSuccess sets -1 so the wait below
            // can tell initialization is done.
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
            // The first show comes before load has been called.
            adapter.show(activity);
            adapter.load(activity);
            // last keeps only the newest code, so this waits until the most recent event carries
            // code 1, and the later wait until it reaches 16 or more.
            Waits.until(() -> last.get() == 1);
            System.out.println(name + " isReady: " + adapter.isReady());
            adapter.show(activity);
            Waits.until(() -> last.get() >= 16);
        }
    }

    /** Tapjoy (default and limited) and UnityAds: initialize, then prepare, load and show each. */
    private void tapjoyAndUnity(Activity activity) {
        for (String name : Arrays.asList("Tapjoy", "UnityAds")) {
            List<AdapterConfiguration> configs = VAMPInitializer.getInstance().adapterConfigs.get(name);
            // Each name is initialized once with all its configurations; the loop below then
            // fetches the adapter again and runs prepare, load and show once per configuration.
            AdapterRegistry.getInstance().getAdapter(name).initialize(activity, configs, new InitializationListener() {
                public void onFail(String message) { System.out.println(name + " initialize failed: " + message); }
                public void onSuccess() { System.out.println(name + " initialized"); }
            });
            for (AdapterConfiguration config : configs) {
                Adapter adapter = AdapterRegistry.getInstance().getAdapter(name);
                // Collects every code for this configuration, so the second wait matches any one
                // of the listed codes heard so far, not just the latest.
                List<Integer> codes = new ArrayList<>();
                System.out.println(name + " prepare: " + adapter.prepare(activity, config, event -> {
                    System.out.println("  " + event);
                    codes.add(event.getCode());
                }));
                adapter.load(activity);
                Waits.until(() -> !codes.isEmpty());
                System.out.println("  isReady: " + adapter.isReady());
                adapter.show(activity);
                Waits.until(() -> codes.stream().anyMatch(c -> c == 2 || c == 16 || c == 18 || c == 56));
            }
        }
    }

    private void lineAdsAndFive(Activity activity) {
        List<String> heard = new ArrayList<>();
        ADGNativeInterfaceChild.Listener adg = new ADGNativeInterfaceChild.Listener() {
            public void onReceiveAd() { heard.add("receive"); }
            public void onFailedToReceiveAd() { heard.add("failed"); }
            public void onClickAd() { heard.add("click"); }
            public void onShowInterstitial() { heard.add("show"); }
        };
        FrameLayout layout = new FrameLayout(activity);
        FiveCustomLayoutMediation custom = new FiveCustomLayoutMediation();
        FiveVideoRewardMediation reward = new FiveVideoRewardMediation();
        // Both children share one layout and one listener; heard is cleared before each load so
        // each printed line holds only that child's callbacks.
        for (ADGNativeInterfaceChild child : Arrays.asList(custom, reward)) {
            child.ct = activity;
            child.adId = child == custom ? "five-layout-1" : "five-reward-1";
            child.param = "{\"appid\":\"five-app-1\"}";
            child.layout = layout;
            child.listener = adg;
            child.width = 320;
            heard.clear();
            boolean started = child.loadProcess();
            Waits.until(() -> !heard.isEmpty());
            // The child count is taken after the first callback and before startProcess and
            // finishProcess, so the print shows the layout before and after them.
            int views = layout.getChildCount();
            child.startProcess();
            child.finishProcess();
            System.out.println("ADG " + child.getClass().getSimpleName() + ": loadProcess " + started + ", "
                    + heard + ", views in layout " + views + " then " + layout.getChildCount());
        }

        List<AdapterConfiguration> configs = VAMPInitializer.getInstance().adapterConfigs.get("LINEAds");
        Adapter line = AdapterRegistry.getInstance().getAdapter("LINEAds");
        line.initialize(activity, configs, new InitializationListener() {
            public void onFail(String message) { System.out.println("LINEAds initialize failed: " + message); }
            public void onSuccess() { System.out.println("LINEAds initialized"); }
        });
        List<Event> events = new ArrayList<>();
        // prepare's result is printed; events::add collects every event for the final print.
        System.out.println("LINEAds prepare: " + line.prepare(activity, configs.get(0), events::add));
        line.load(activity);
        // Ends on readiness or on the first event, whichever comes first; show is tried only when
        // ready.
        Waits.until(() -> line.isReady() || !events.isEmpty());
        System.out.println("LINEAds isReady: " + line.isReady() + ", version " + line.getAdNetworkVersion());
        if (line.isReady()) {
            line.show(activity);
            Waits.until(() -> events.stream().anyMatch(e -> e.getCode() == 48 || e.getCode() == 18));
        }
        System.out.println("LINEAds events: " + events);
    }

    /** The AR screen with a pyramid model: taps its shutter and goes back; prints what it does. */
    private void arScreen(Activity activity) throws Exception {
        // A four-vertex, four-face OBJ model in the activity's cache directory.
        File model = new File(activity.getCacheDir(), "pyramid.obj");
        Files.write(model.toPath(), "v 0 1 0\nv -1 0 1\nv 1 0 1\nv 0 0 -1\nf 1 2 3\nf 1 3 4\nf 1 4 2\nf 2 4 3\n".getBytes());
        // Registered before the AR activity starts so its ArEvents reach onArEvent; it is
        // unregistered at the end because EventBus refuses a second register of the same object,
        // which videoPlayer makes.
        EventBus.getDefault().register(this);
        activity.startActivity(new Intent(activity, ARActivity.class)
                .putExtra("jp.obnotia.vamp.ar.ARConfigurationKey", new ArConfiguration())
                .putExtra("jp.obnotia.vamp.ar.ARObjectKey", new ArObject("Visit", "https://example.com/ar", model.getPath())));
        // Robolectric starts no activity itself: the intent the host sent is run here.
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ArrayList<View> shutter = new ArrayList<>();
        // The shutter is found by the label passed as the ArObject's first argument.
        ar.getWindow().getDecorView().findViewsWithText(shutter, "Visit", View.FIND_VIEWS_WITH_TEXT);
        shutter.get(0).performClick();
        ar.onBackPressed();
        // Drains every activity the AR screen asked to start, after the tap and after back.
        for (Intent started; (started = shadowOf(ar).getNextStartedActivity()) != null; ) {
            System.out.println("AR screen started: " + started);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onArEvent(ArEvent event) {
        // The error message is added only when the event carries an error.
        System.out.println("AR event " + event.getCode() + (event.getError() == null ? "" : ": " + event.getError().getMessage()));
    }

    /** The player's notifications to the host, from videoPlayer (the bus calls public methods only). */
    @Subscribe
    public void onEvent(VideoEvent event) {
        System.out.println("player: " + event);
    }

    private void videoPlayer(Activity activity) throws Exception {
        EventBus.getDefault().register(this);
        // Robolectric's MediaPlayer shadow reports every source as 2000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The VAST document is read from the same local server and wrapped in a VAMPPlayerAd
        // passed as an intent extra.
        try (InputStream in = new URL(VAMP.getAdServerURL() + "/vast.xml").openStream()) {
            VAMPPlayerAd ad = new VAMPPlayerAd(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Intent intent = new Intent(activity, VAMPPlayerActivity.class).putExtra("jp.obnotia.vamp.player.VAMPAd", ad);
            // The player activity is built straight from the intent and run through its whole
            // start-up.
            VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
            // A positive playback position shows the video has started.
            Waits.until(() -> ad.getPlaybackPosition() > 0);
            // Advancing main looper time by 2500 ms lets the 2000 ms video play past its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            // Pressing close is simulated through the player's own click handler, then its state
            // and whether it is finishing are printed.
            player.onButtonClick("close_button");
            System.out.println("player: state " + ad.getState() + ", finishing " + player.isFinishing());
        } finally {
            // Unregistering in finally keeps the bus clean even when a step throws.
            EventBus.getDefault().unregister(this);
        }
    }
}
