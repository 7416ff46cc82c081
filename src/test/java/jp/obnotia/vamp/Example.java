package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;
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
        try (AdServer server = AdServer.start()) {
            VAMP.setAdServerURL(server.getBaseURL());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            AtomicReference<Boolean> initialized = new AtomicReference<>();
            VAMP.initialize(activity, Arrays.asList("rewarded", "video"), initialized::set);
            Waits.until(() -> initialized.get() != null);
            System.out.println("initialize: " + initialized.get() + ", ad server hits: " + server.getHits());
            videoPlayer(activity);
        }
    }

    /** The player's notifications to the host, from videoPlayer (the bus calls public methods only). */
    @Subscribe
    public void onEvent(VideoEvent event) {
        System.out.println("player: " + event);
    }

    private void videoPlayer(Activity activity) throws Exception {
        EventBus.getDefault().register(this);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        try (InputStream in = new URL(VAMP.getAdServerURL() + "/vast.xml").openStream()) {
            VAMPPlayerAd ad = new VAMPPlayerAd(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Intent intent = new Intent(activity, VAMPPlayerActivity.class).putExtra("jp.obnotia.vamp.player.VAMPAd", ad);
            VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
            Waits.until(() -> ad.getPlaybackPosition() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            player.onButtonClick("close_button");
            System.out.println("player: state " + ad.getState() + ", finishing " + player.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
