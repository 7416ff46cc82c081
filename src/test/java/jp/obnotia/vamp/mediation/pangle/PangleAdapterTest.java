/*
 * Tests the Pangle reward-video adapter under Robolectric: each test gets the adapter from the
 * registry, initializes and prepares it, and records every event it emits into a list. The list is
 * turned into a code string and compared with the exact sequence a test expects. Because the
 * adapter keeps a static flag for an initialized SDK, and privacy settings are global, both are
 * reset before every test. Tests that close an ad early call the adapter's own reward listener
 * directly instead of waiting for the network.
 */
package jp.obnotia.vamp.mediation.pangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPPrivacySettings.ChildDirected;
import jp.obnotia.vamp.VAMPPrivacySettings.ConsentStatus;
import jp.obnotia.vamp.Waits;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class PangleAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Event> events = new ArrayList<>();

    @Before
    public void freshProcess() {
        // The flag is static, so without this reset a test would see the SDK already initialized
        // by an earlier test and skip the privacy setup that the privacy tests check.
        PangleAdapter.sdkInitialized = false;
        privacy(ChildDirected.UNKNOWN, ConsentStatus.UNKNOWN);
    }

    private static void privacy(ChildDirected childDirected, ConsentStatus consentStatus) {
        VAMPPrivacySettings.setChildDirected(childDirected);
        VAMPPrivacySettings.setConsentStatus(consentStatus);
    }

    private static AdapterConfiguration config(String appId, String codeId) {
        return new AdapterConfiguration.Builder(appId, Collections.singletonMap("codeId", codeId)).build();
    }

    /**
     * Prepares only from onSuccess, which asserts that prepare succeeds. onFail is empty, so a
     * failed initialization leaves the adapter unprepared without failing here, and the later
     * assertions fail instead.
     */
    private PangleAdapter prepared(String appId, String codeId) {
        AdapterConfiguration config = config(appId, codeId);
        PangleAdapter adapter = (PangleAdapter) AdapterRegistry.getInstance().getAdapter("Pangle");
        adapter.initialize(activity, Arrays.asList(config), new InitializationListener() {
            @Override
            public void onFail(String message) {
            }

            @Override
            public void onSuccess() {
                assertTrue(adapter.prepare(activity, config, events::add));
            }
        });
        return adapter;
    }

    private static String sdk() {
        // Joins the SDK's two privacy values with a space, so the privacy tests compare them as
        // one string such as "1 1".
        return TTAdSdk.getCoppa() + " " + TTAdSdk.getGdpr();
    }

    private String log() {
        // Each event becomes its code, followed by the error and the network error code when it
        // has error info. A cancel with no network code reads "18 USER_CANCEL null", and entries
        // are joined with ", ".
        return events.stream().map(e -> e.getCode() + (e.getErrorInfo() == null ? ""
                : " " + e.getErrorInfo().getError() + " " + e.getErrorInfo().getAdNetworkErrorCode()))
                .collect(Collectors.joining(", "));
    }

    @Test
    public void showsRewardVideo() {
        PangleAdapter adapter = prepared("5000001", "945000001");
        adapter.load(activity);
        assertTrue(Waits.until(adapter::isReady));
        adapter.show(activity);
        Waits.until(() -> events.size() == 5);
        assertEquals("1, 4, 8, 32, 16", log());

        // The next ad is closed before it completes.
        adapter.load(activity);
        // Waits for the sixth event, the first of the second load, before showing again.
        Waits.until(() -> events.size() == 6);
        adapter.show(activity);
        // Calling the listener directly closes the ad before any completion callback, so the log
        // gains only the USER_CANCEL entry.
        adapter.rewardAdInteractionListener.onAdClose();
        assertEquals("1, 4, 8, 32, 16, 1, 18 USER_CANCEL null", log());
    }

    @Test
    public void rejectsBadInputAndCancelsEarlyClose() {
        PangleAdapter adapter = prepared("5000001", "no-such-slot");
        // The application context is not an Activity, and showing with it yields the
        // INVALID_PARAMETER event before any load.
        adapter.show(activity.getApplicationContext());
        adapter.load(activity);
        Waits.until(() -> events.size() == 2);
        adapter.rewardAdInteractionListener.onAdClose();
        assertEquals("2 INVALID_PARAMETER null, 2 ADNETWORK_ERROR 20001, 18 USER_CANCEL null", log());
        // An app id or code id of only a space counts as blank, and prepare refuses it by
        // returning false rather than emitting an event.
        assertFalse(adapter.prepare(activity, config(" ", "1"), events::add));
        assertFalse(adapter.prepare(activity, config("1", " "), events::add));
    }

    @Test
    public void privacyReachesTheSdkInitializedOnce() {
        privacy(ChildDirected.TRUE, ConsentStatus.DENIED);
        prepared("5000001", "945000001");
        assertEquals("1 1", sdk());
        privacy(ChildDirected.FALSE, ConsentStatus.ACCEPTED);
        // The second initialization, with new privacy and another app id, must leave the values
        // set by the first unchanged.
        prepared("5000002", "945000001");
        assertEquals("1 1", sdk());
    }

    @Test
    public void privacySetAfterInitializationReachesTheSdkOnTheNextLoad() {
        privacy(ChildDirected.TRUE, ConsentStatus.DENIED);
        PangleAdapter adapter = prepared("5000001", "945000001");
        privacy(ChildDirected.FALSE, ConsentStatus.ACCEPTED);
        // Privacy changed after initialization is expected to be pushed to the SDK by this load,
        // changing the values to "0 0".
        adapter.load(activity);
        assertEquals("0 0", sdk());
    }
}
