/*
 * Drives the full-screen VAST player activity under Robolectric against a local stub ad server.
 * Each test starts the activity with an intent that carries a player ad built from the sample
 * VAST, waits for the first video event, and moves playback forward by idling the main looper on a
 * media player shadowed with a 2000 ms duration. Video events reach the test through EventBus as
 * strings, tracking URLs are checked through the server's hit list, and viewability events are
 * read from the activity's private tracker by reflection. Every controller is kept so that
 * teardown can destroy activities a test left alive.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import adserver.AdServer;
import jp.obnotia.vamp.VAMPVideoConfiguration;
import jp.obnotia.vamp.Waits;
import jp.obnotia.vamp.viewability.OverlayType;
import jp.obnotia.vamp.viewability.ViewabilityTracker;

@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerActivityTest {
    private AdServer server;
    /**
     * Synchronized because EventBus and the player's network work may post from threads other than
     * the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so that tearDown destroys every activity still alive, which posts its close event while
     * this test is still subscribed and not during a later test.
     */
    private final List<ActivityController<VAMPPlayerActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // Every media source reports a 2000 ms duration and no preparation delay, so 2500 ms of
        // idling always plays past the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<VAMPPlayerActivity> controller : controllers) {
            // Tests that already destroyed their activity are skipped, since destroying twice
            // would fail.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        server.close();
    }

    @Subscribe
    public void onEvent(VideoEvent event) {
        events.add(event.toString());
    }

    private ActivityController<VAMPPlayerActivity> start(String vastXML) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VAMPPlayerActivity.class);
        // Without a VAST document the intent carries no ad at all, which the missing-ad test
        // needs.
        if (vastXML != null) {
            intent.putExtra("jp.obnotia.vamp.player.VAMPAd", new VAMPPlayerAd(vastXML, new VAMPPlayerAd.PlayerOptions(false),
                new VAMPPlayerAd.ControlOptions(true), "omid-service-script", new VAMPVideoConfiguration()));
        }
        ActivityController<VAMPPlayerActivity> controller = Robolectric.buildActivity(VAMPPlayerActivity.class, intent);
        controllers.add(controller);
        return controller.setup();
    }

    private ActivityController<VAMPPlayerActivity> startPlaying(String skipOffset) throws Exception {
        ActivityController<VAMPPlayerActivity> controller = start(VAMPPlayerAdTest.vast(server.getBaseURL(), skipOffset));
        // VideoEvent(1) is awaited because the media file is fetched in the background before it
        // is posted.
        assertTrue(Waits.until(() -> events.contains("VideoEvent(1)")));
        return controller;
    }

    private static void play(long millis) {
        // Advances the main looper's clock, which is what moves the shadowed media player forward
        // in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> session(VAMPPlayerActivity activity) throws Exception {
        Field field = VAMPPlayerActivity.class.getDeclaredField("viewabilityTracker");
        field.setAccessible(true);
        // Keeps only the first word of each recorded session event, so "IMPRESSION" matches
        // whatever details follow it.
        return ((ViewabilityTracker) field.get(activity)).adSession.getEvents().stream()
            .map(e -> e.split(" ")[0]).collect(Collectors.toList());
    }

    private static int webViews(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Counts WebViews at any depth: nested groups are searched recursively, and other
            // views add nothing.
            count += child instanceof WebView ? 1 : child instanceof ViewGroup ? webViews((ViewGroup) child) : 0;
        }
        return count;
    }

    @Test
    public void videoPlaysToItsEndThenTheEndCardShowsAndCloseNotifiesOnce() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = startPlaying("skipoffset=\"00:00:01.000\"");
        VAMPPlayerActivity activity = controller.get();
        // 2500 ms exceeds the 2000 ms duration, so playback ends, skipped=false, even though the
        // ad became skippable at 1 s.
        play(2500);
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(2, skipped=false)"), events);
        assertTrue(Waits.until(() -> server.getHits().containsAll(Arrays.asList("/track/impression", "/track/start",
            "/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/complete", "/track/endcard"))));
        // Three WebViews are expected once the end card shows; without a companion ad the count is
        // two.
        assertEquals(3, webViews(activity.controls));
        activity.controls.getView(OverlayType.CLOSE_BUTTON).performClick();
        assertTrue(activity.isFinishing());
        // Destroying after the close-button click must not post a second VideoEvent(64).
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(2, skipped=false)", "VideoEvent(64)"), events);
        assertEquals(Arrays.asList("loaded", "IMPRESSION", "START", "FIRST_QUARTILE", "MIDPOINT", "THIRD_QUARTILE",
            "COMPLETE", "FINISH"), session(activity));
    }

    @Test
    public void destroyWithoutCloseNotifiesCloseOnce() throws Exception {
        // An empty skip offset removes the attribute, and destroy alone yields exactly one
        // VideoEvent(64).
        startPlaying("").pause().stop().destroy();
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(64)"), events);
    }

    @Test
    public void screenOffPausesUntilTheUnlockAndARecreationPostsNoClose() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = startPlaying("");
        VAMPPlayerActivity activity = controller.get();
        play(500);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling for zero time runs the queued broadcast handling before the lifecycle calls.
        play(0);
        controller.pause().stop();
        // Playback stays paused across pause and stop while the screen is locked.
        assertFalse(activity.player.isPlaying());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Playback resumes only after USER_PRESENT and the restart, and 100 ms of idling lets it
        // start.
        controller.restart().resume();
        play(100);
        assertTrue(activity.player.isPlaying());

        // A recreation destroys the old instance, but no close event is posted, because the ad is
        // not finished.
        controller.recreate();
        assertEquals(Collections.singletonList("VideoEvent(1)"), events);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(64)"), events);
    }

    @Test
    public void bufferFillingTracksStartThenEnd() throws Exception {
        VAMPPlayerActivity activity = startPlaying("").get();
        Field field = activity.player.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(activity.player);
        // The player registers its buffering listener on a private field of MediaPlayer, so the
        // test reaches it by reflection to fake buffering progress.
        field = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        field.setAccessible(true);
        MediaPlayer.OnBufferingUpdateListener buffering = (MediaPlayer.OnBufferingUpdateListener) field.get(mediaPlayer);
        // A fill of 50 records BUFFER_START, and a fill of 100 records BUFFER_END, as the last two
        // session events.
        buffering.onBufferingUpdate(mediaPlayer, 50);
        buffering.onBufferingUpdate(mediaPlayer, 100);
        List<String> tracked = session(activity);
        assertEquals(Arrays.asList("BUFFER_START", "BUFFER_END"), tracked.subList(tracked.size() - 2, tracked.size()));
    }

    @Test
    public void turningWhileTheVideoIsFetchedKeepsTheScreen() throws Exception {
        // A loopback socket that never accepts leaves the video fetch hanging, so the orientation
        // change happens while fetching.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        VAMPPlayerActivity activity = start(VAMPPlayerAdTest.vast("http://127.0.0.1:" + silent.getLocalPort(), "")).get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertFalse(activity.isFinishing());
        // The fetch then fails here, not in a later test.
        silent.close();
        assertTrue(Waits.until(() -> events.contains("VideoEvent(128, FILE_NOT_FOUND)")));
    }

    @Test
    public void cancelDialogContinuesOrCloses() throws Exception {
        // The ad is skippable at 1 s, but the back press at 500 ms still opens the dialog.
        VAMPPlayerActivity activity = startPlaying("skipoffset=\"00:00:01.000\"").get();
        play(500);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.player.isPlaying());
        assertEquals("Close the video?", shadowOf(dialog).getTitle());
        // The negative button dismisses the dialog, and the idle lets playback resume.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.player.isPlaying());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(2, skipped=true)", "VideoEvent(64)"), events);
        assertTrue(activity.isFinishing());
        assertTrue(session(activity).contains("SKIPPED"));
    }

    @Test
    public void withoutCompanionAdTheEndCardIsSkipped() throws Exception {
        // The (?s) flag lets the match span line breaks, so the whole CompanionAds block is
        // removed and no end card can be built.
        String vast = VAMPPlayerAdTest.vast(server.getBaseURL(), "").replaceAll("(?s)<CompanionAds>.*</CompanionAds>", "");
        VAMPPlayerActivity activity = start(vast).get();
        assertTrue(Waits.until(() -> events.contains("VideoEvent(1)")));
        play(2500);
        assertTrue(events.contains("VideoEvent(2, skipped=false)"));
        assertEquals(2, webViews(activity.controls));
        // With no end card, the close button is shown straight after the video ends.
        assertEquals(View.VISIBLE, activity.controls.getView(OverlayType.CLOSE_BUTTON).getVisibility());
        assertFalse(server.getHits().contains("/track/endcard"));
    }

    @Test
    public void recreationAfterCloseShowsTheEndCreditsAgainWithoutSecondClose() throws Exception {
        ActivityController<VAMPPlayerActivity> controller = startPlaying("");
        play(2500);
        // Closing at the end card and then recreating must rebuild the end card without reposting
        // close or re-hitting its tracking URL.
        controller.get().onButtonClick("close_button");
        controller.recreate();
        VAMPPlayerActivity activity = controller.get();
        assertTrue(Waits.until(() -> activity.controls != null && webViews(activity.controls) == 3));
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("VideoEvent(1)", "VideoEvent(2, skipped=false)", "VideoEvent(64)"), events);
        // The end-card tracking URL is hit only once even though the end card was shown twice.
        assertEquals(1, server.getHits().stream().filter("/track/endcard"::equals).count());
    }

    @Test
    public void missingAdOrMediaEndsWithAnError() throws Exception {
        // With no ad in the intent, the error and the close event are both posted during setup, so
        // no wait is needed.
        start(null);
        assertEquals(Arrays.asList("VideoEvent(128, UNSPECIFIED)", "VideoEvent(64)"), events);
        events.clear();
        // Port 1 on loopback refuses the connection, so the media fetch fails with FILE_NOT_FOUND
        // and the activity then posts its close.
        start(VAMPPlayerAdTest.vast("http://127.0.0.1:1", ""));
        assertTrue(Waits.until(() -> events.size() == 2));
        assertEquals(Arrays.asList("VideoEvent(128, FILE_NOT_FOUND)", "VideoEvent(64)"), events);
    }
}
