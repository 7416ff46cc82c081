/*
 * Tests FANAdapter, obtained from the registry under "FAN", by checking initialization results and
 * the event codes the adapter reports through its rewarded-video listener. freshSdk clears the
 * SDK's static placement ids and FANInitializer.instance, so each test initializes from scratch.
 * log() renders each event as its code, or as "code error networkCode" when there is error info,
 * joined with ", ". That single string lets a test compare a whole sequence.
 */
package jp.obnotia.vamp.mediation.fan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.Waits;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class FANAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Event> events = new ArrayList<>();
    private final List<String> init = new ArrayList<>();

    @Before
    public void freshSdk() throws Exception {
        // Audience Network keeps its placement ids in a static field. Clearing it by reflection
        // stops an earlier test's initialization from carrying over.
        Field ids = AudienceNetworkAds.class.getDeclaredField("placementIds");
        ids.setAccessible(true);
        ids.set(null, null);
        FANInitializer.instance = null;
        VAMP.setTestMode(false);
    }

    private final InitializationListener listener = new InitializationListener() {
        @Override
        public void onFail(String message) {
            init.add(message);
        }

        @Override
        public void onSuccess() {
            init.add("ok");
        }
    };

    /**
     * With a non-null initId, it initializes and waits for the listener to answer before
     * preparing. With null, it prepares without initializing. Either way prepare must return true.
     */
    private FANAdapter adapter(String initId, String id) {
        FANAdapter adapter = (FANAdapter) AdapterRegistry.getInstance().getAdapter("FAN");
        if (initId != null) {
            adapter.initialize(activity, Arrays.asList(config(initId)), listener);
            Waits.until(() -> !init.isEmpty());
        }
        assertTrue(adapter.prepare(activity, config(id), events::add));
        return adapter;
    }

    private static AdapterConfiguration config(String id) {
        return new AdapterConfiguration.Builder(id, new HashMap<>()).build();
    }

    private RewardedVideoAdExtendedListener shown() {
        // Returns the listener of an adapter that was prepared but never loaded, so a test can
        // call its callbacks directly.
        return (RewardedVideoAdExtendedListener) adapter(null, "p").rewardedVideoListener;
    }

    private String log() {
        return events.stream().map(e -> e.getCode() + (e.getErrorInfo() == null ? ""
                : " " + e.getErrorInfo().getError() + " " + e.getErrorInfo().getAdNetworkErrorCode()))
                .collect(Collectors.joining(", "));
    }

    @Test
    public void showsRewardedVideo() {
        // The ID with surrounding spaces still prepares.
        FANAdapter adapter = adapter("p1", " p1 ");
        adapter.show(activity);
        adapter.load(activity);
        assertTrue(Waits.until(adapter::isReady));
        adapter.show(activity);
        Waits.until(() -> events.size() == 5);
        adapter.initialize(activity, Arrays.asList(config("p2")), listener);
        assertEquals(Arrays.asList("ok", "ok"), init);
        // Trace: show before load gives "2 NOT_LOADED_AD null". Load gives 1, then show gives 4,
        // 40 and 16. The second initialize answers "ok" again.
        assertEquals("2 NOT_LOADED_AD null, 1, 4, 40, 16", log());
    }

    @Test
    public void theNextAdClosedBeforeItCompletesIsACancel() {
        FANAdapter adapter = adapter("p1", "p1");
        adapter.load(activity);
        assertTrue(Waits.until(adapter::isReady));
        adapter.show(activity);
        Waits.until(() -> events.size() == 4);
        // The second load adds one event, code 1. A show then closed before completion ends with
        // "18 USER_CANCEL".
        adapter.load(activity);
        Waits.until(() -> events.size() == 5);
        adapter.show(activity);
        adapter.rewardedVideoListener.onRewardedVideoClosed();
        assertEquals("1, 4, 40, 16, 1, 18 USER_CANCEL null", log());
    }

    @Test
    public void initializationFailsForANullPlacementId() {
        // A null placement ID makes initialization fail with the message below instead of "ok".
        adapter(null, "p").initialize(activity, Arrays.asList(config(null)), listener);
        Waits.until(() -> !init.isEmpty());
        assertEquals(Arrays.asList("Failed to initialize FAN. Invalid placement ID: null"), init);
    }

    @Test
    public void mapsErrorCodesOfItsOwnPlacement() {
        FANAdapter adapter = adapter("p1", "p2");
        adapter.load(activity);
        Waits.until(() -> !events.isEmpty());
        // The load for p2 first adds "2 NO_ADSTOCK NO_FILL_ERROR_CODE". For p2, code 2000 maps to
        // SERVER_ERROR_CODE, and 9999 maps to "Unknown Error:9999". Every callback for the other
        // placement, p1, is ignored.
        var l = adapter.rewardedVideoListener;
        l.onError(() -> "p2", new AdError(2000, "server"));
        l.onError(() -> "p2", new AdError(9999, "new"));
        Ad other = () -> "p1";
        l.onError(other, new AdError(1001, "No fill"));
        l.onAdLoaded(other);
        l.onLoggingImpression(other);
        l.onAdClicked(other);
        assertEquals("2 NO_ADSTOCK NO_FILL_ERROR_CODE, 2 ADNETWORK_ERROR SERVER_ERROR_CODE, "
                + "2 ADNETWORK_ERROR Unknown Error:9999", log());
    }

    @Test
    public void closeAndDestroyedOutcomes() {
        var closed = shown();
        // Close before destroy gives "18 USER_CANCEL". Destroy first gives "18 ADNETWORK_ERROR",
        // and the later close adds nothing. Completion followed by destroy gives 40 and 16.
        closed.onRewardedVideoClosed();
        closed.onRewardedVideoActivityDestroyed();
        var destroyed = shown();
        destroyed.onRewardedVideoActivityDestroyed();
        destroyed.onRewardedVideoClosed();
        var completed = shown();
        completed.onRewardedVideoCompleted();
        completed.onRewardedVideoActivityDestroyed();
        assertEquals("18 USER_CANCEL null, 18 ADNETWORK_ERROR null, 40, 16", log());
    }

    @Test
    public void testModePrefixesThePlacementId() {
        // In test mode the placement ID gets the SDK's test-ad prefix and "#", the SDK's own test
        // mode is switched on, and a load still reports 1.
        VAMP.setTestMode(true);
        FANAdapter adapter = adapter("123", "123");
        assertEquals("VID_HD_16_9_15S_APP_INSTALL#123", adapter.placementId);
        assertTrue(AdSettings.isTestMode(activity));
        adapter.load(activity);
        Waits.until(() -> !events.isEmpty());
        assertEquals("1", log());
    }
}
