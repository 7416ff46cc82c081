/*
 * Tests the VAST ad model used by the player, with no activity: progress and completion, skip
 * offsets, multi-ad documents, media and end-card fetching, and click-through. Ads are built from
 * the stub server's sample VAST, whose URLs are rewritten to the running server. Ad events and
 * click-through answers arrive through EventBus into one list, and tracking is checked by counting
 * the server's hits per path. The static vast helper is also used by the activity tests in this
 * package.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import jp.obnotia.vamp.Waits;
import jp.obnotia.vamp.internal.vast.MediaFile;

@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerAdTest {
    private AdServer server;
    /**
     * Holds both AdEvent types and click-through HTTP status codes, appended from EventBus
     * threads.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.close();
    }

    @Subscribe
    public void onEvent(AdEvent event) {
        events.add(event.getType());
    }

    @Subscribe
    public void onEvent(ClickThroughEvent event) {
        events.add(event.getResponse().getStatusCode());
    }

    /** The served sample VAST, its skip offset replaced by the given attribute text. */
    static String vast(String base, String skipOffset) throws Exception {
        String xml = new String(Files.readAllBytes(new File("stubs/adserver/www/vast.xml").toPath()), "UTF-8");
        // "{base}" is replaced with the server's URL. The sample's one-second skip offset
        // attribute is replaced by the given text, so an empty string removes it.
        return xml.replace("{base}", base).replace("skipoffset=\"00:00:01.000\"", skipOffset);
    }

    private long hits(String path) {
        return server.getHits().stream().filter(path::equals).count();
    }

    @Test
    public void quartilesAreCrossedInOrderAndEachIsPostedAndTrackedOnce() throws Exception {
        VAMPPlayerAd ad = new VAMPPlayerAd(vast(server.getBaseURL(), "skipoffset=\"00:00:01.000\""));
        // Position 0 starts the ad, and each call returns true while the ad is not yet completed.
        assertTrue(ad.updateProgress(0, 2000));
        assertTrue(ad.updateProgress(600, 2000));
        // 1600 of 2000 is 80%, so this one call crosses both the midpoint and the third quartile,
        // posting both in order.
        assertTrue(ad.updateProgress(1600, 2000));
        // 85% crosses nothing new, and the state stays THIRD_QUARTILE.
        assertTrue(ad.updateProgress(1700, 2000));
        assertEquals(VAMPPlayerAd.State.THIRD_QUARTILE, ad.getState());
        ad.complete(2000);
        // After completion, progress is refused: it returns false and leaves the position at 2000.
        assertFalse(ad.updateProgress(100, 2000));
        assertEquals(2000, ad.getPlaybackPosition());
        assertEquals(Arrays.asList(AdEvent.Type.STARTED, AdEvent.Type.FIRST_QUARTILE, AdEvent.Type.MIDPOINT,
            AdEvent.Type.THIRD_QUARTILE, AdEvent.Type.COMPLETED), events);
        List<String> tracked = Arrays.asList("/track/impression", "/track/start", "/track/firstQuartile",
            "/track/midpoint", "/track/thirdQuartile", "/track/complete");
        assertTrue(Waits.until(() -> tracked.stream().allMatch(p -> hits(p) == 1)));
        // The extra wait shows that no tracking URL is fired a second time after the first round
        // of hits.
        Thread.sleep(200);
        assertTrue(tracked.stream().allMatch(p -> hits(p) == 1));
    }

    @Test
    public void completeTracksTheQuartilesThatWereSkipped() throws Exception {
        VAMPPlayerAd ad = new VAMPPlayerAd(vast(server.getBaseURL(), ""));
        // Completing with no progress posts all five events, the quartiles it skipped followed by
        // COMPLETED last.
        ad.complete(2000);
        assertTrue(ad.isCompleted());
        assertEquals(5, events.size());
        assertEquals(AdEvent.Type.COMPLETED, events.get(4));
        assertTrue(Waits.until(() -> hits("/track/impression") == 1 && hits("/track/midpoint") == 1));
    }

    @Test
    public void skipOffsetAsTimeAsPercentOrNone() throws Exception {
        VAMPPlayerAd time = new VAMPPlayerAd(vast(server.getBaseURL(), "skipoffset=\"00:00:01.500\""));
        assertTrue(time.isSkippable());
        assertEquals(1500, time.getSkipOffsetMillis());
        // A time offset is absolute: 1.5 s stays 1500 ms whatever duration is passed.
        assertEquals(1500, time.getVastAd().getSkipOffset(30000));
        VAMPPlayerAd percent = new VAMPPlayerAd(vast(server.getBaseURL(), "skipoffset=\"25%\""));
        assertEquals(500, percent.getSkipOffsetMillis());
        // A percentage scales with the duration given: 25% of 30000 ms is 7500.
        assertEquals(7500, percent.getVastAd().getSkipOffset(30000));
        VAMPPlayerAd none = new VAMPPlayerAd(vast(server.getBaseURL(), ""));
        assertFalse(none.isSkippable());
        // Without an offset the ad cannot be skipped, and the offset equals the whole duration
        // given.
        assertEquals(30000, none.getVastAd().getSkipOffset(30000));
    }

    @Test
    public void aDocumentWithTwoAdsGivesTheFirstAdsTrackingAndEndCardOnly() throws Exception {
        String xml = vast(server.getBaseURL(), "");
        // Copies the sample's ad element as a second ad, with its tracking paths renamed to /pod2/
        // so any use of them would show.
        String second = xml.substring(xml.indexOf("<Ad "), xml.indexOf("</VAST>")).replace("/track/", "/pod2/");
        // The first ad loses its companion creative, so any end card would have to come from the
        // second ad.
        String first = xml.replaceAll("(?s)<Creative>\\s*<CompanionAds>.*</CompanionAds>\\s*</Creative>", "");
        VAMPPlayerAd ad = new VAMPPlayerAd(first.replace("</VAST>", second + "</VAST>"));
        assertEquals(Collections.singletonList(server.getBaseURL() + "/track/impression"), ad.getVastAd().getImpressions());
        // No end card is taken from the second ad, even though it has a companion.
        assertNull(ad.getEndCard());
        assertTrue(ad.getVastAd().getCompanionViewTrackings().isEmpty());
    }

    @Test
    public void mediaFileIsFetchedIntoTheCacheOrAnswersNull() throws Exception {
        VAMPPlayerAd ad = new VAMPPlayerAd(vast(server.getBaseURL(), ""));
        Application app = RuntimeEnvironment.getApplication();
        // "none" is a marker for "not yet called", so a null path from the callback can be told
        // apart.
        String[] path = {"none"};
        ad.getMediaFile().prepare(app, p -> path[0] = p);
        assertTrue(Waits.until(() -> !"none".equals(path[0])));
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/adserver/www/video.mp4").toPath()),
            Files.readAllBytes(new File(path[0]).toPath())));
        // The stub end card's HTML is loaded and contains its sample text.
        assertTrue(ad.getEndCard().load(app).contains("Sample end card"));

        String unreachable = server.getBaseURL() + "/video.mp4";
        server.close();
        path[0] = "none";
        new MediaFile(unreachable).prepare(app, p -> path[0] = p);
        assertTrue(Waits.until(() -> !"none".equals(path[0])));
        // With the server closed, the fetch fails, and the callback receives null instead of a
        // path.
        assertNull(path[0]);
        // The end card is fetched again rather than reused, so it also answers null once the
        // server is closed.
        assertNull(ad.getEndCard().load(app));
    }

    @Test
    public void clickThroughOpensThePageAndPostsTheTrackingAnswer() throws Exception {
        VAMPPlayerAd ad = new VAMPPlayerAd(vast(server.getBaseURL(), ""));
        Application app = RuntimeEnvironment.getApplication();
        ad.openClickThrough(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseURL() + "/landing", intent.getDataString());
        // The click tracking answer is posted as a ClickThroughEvent carrying the HTTP status,
        // here 200.
        assertTrue(Waits.until(() -> events.contains(200)));
        assertEquals(1, hits("/track/click"));
    }
}
