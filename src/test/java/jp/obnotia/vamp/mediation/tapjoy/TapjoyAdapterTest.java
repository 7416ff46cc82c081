/*
 * Tests the Tapjoy adapter, which keeps two SDK connections, a default one and a limited one,
 * chosen per configuration by its limitedConnect parameter. Before each test, reflection clears
 * the SDK's static connection keys so every test connects again; privacy is reset after each test.
 * Events from the adapter are collected in a list and usually compared by their codes. Placement
 * callbacks are driven directly through the adapter's listeners to cover early closes and
 * callbacks for other placements.
 */
package jp.obnotia.vamp.mediation.tapjoy;

import static jp.obnotia.vamp.VAMPPrivacySettings.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import jp.obnotia.vamp.*;
import jp.obnotia.vamp.mediation.*;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class TapjoyAdapterTest {
    /**
     * Shared configuration that asks for the limited connection, with a second SDK key and its own
     * placement.
     */
    private static final AdapterConfiguration LIMITED = config("key-2", Map.of("placement", "video-c", "limitedConnect", "true"));
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Event> events = new ArrayList<>();

    @Before
    public void disconnect() throws Exception {
        // Nulling both static keys makes the connectors report disconnected, so initialization and
        // load start fresh in each test.
        for (String name : new String[] {"connectedKey", "limitedConnectedKey"}) {
            Field field = Tapjoy.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void resetPrivacy() {
        setConsentStatus(ConsentStatus.UNKNOWN);
        setChildDirected(ChildDirected.UNKNOWN);
    }

    @Test
    public void limitedConnectorLoadsAndShowsAndAnEarlyCloseIsACancel() {
        // One default and one limited configuration are given, and success is reported only once
        // both connectors are connected.
        assertEquals("ok", initialize(config("key-1", Map.of("placement", "video")), LIMITED));
        assertTrue(connector(false).isConnected() && connector(true).isConnected());
        TapjoyAdapter adapter = prepared(LIMITED);
        adapter.load(activity);
        Waits.until(() -> !events.isEmpty());
        assertTrue(adapter.isReady());
        adapter.show(activity);
        Waits.until(() -> events.size() == 4);
        assertEquals(Arrays.asList(1, 4, 40, 16), codes());
        // The closing event of an ad from the limited connection carries the network name with the
        // "_c" suffix.
        assertEquals("Tapjoy_c", events.get(3).getAdNetworkName());
        // The next ad is closed before it completes.
        adapter.load(activity);
        Waits.until(() -> events.size() == 5);
        adapter.show(activity);
        // Dismissing the adapter's own placement right after show, before any completion, is
        // reported as code 18.
        adapter.placementListener.onContentDismiss(adapter.placement);
        assertEquals(Arrays.asList(1, 4, 40, 16, 1, 18), codes());
        // A fresh adapter refuses a placement that is only a space.
        assertFalse(new TapjoyAdapter().prepare(activity, config("key-1", Map.of("placement", " ")), events::add));
    }

    @Test
    public void limitedConnectValue() {
        // "1" is not taken as true, so the limited connector stays unconnected after this load.
        prepared(config("key-1", Map.of("placement", "a", "limitedConnect", "1"))).load(activity);
        Waits.until(() -> !events.isEmpty());
        assertFalse(connector(true).isConnected());
        // "TRUE" in capitals does enable the limited connection, so the value is matched without
        // regard to case.
        prepared(config("key-2", Map.of("placement", "b", "limitedConnect", "TRUE"))).load(activity);
        Waits.until(() -> events.size() == 2);
        assertTrue(connector(false).isConnected() && connector(true).isConnected());
        // Each load's event names its connection, "Tapjoy" for the default and "Tapjoy_c" for the
        // limited one.
        assertEquals("[Event(1, Tapjoy), Event(1, Tapjoy_c)]", events.toString());
    }

    @Test
    public void defaultFailureWins() {
        // A full-width space survives trim() but is a blank key to the SDK.
        AdapterConfiguration blank = config("\u3000", Map.of("placement", "video"));
        // The limited configuration connects, yet the default failure decides the reported result,
        // which starts with "Connect failed".
        assertTrue(initialize(blank, LIMITED).startsWith("Connect failed"));
        assertTrue(connector(true).isConnected());
    }

    @Test
    public void otherPlacementsIgnored() {
        TapjoyAdapter adapter = prepared(config("key-1", Map.of("placement", "mine")));
        // A placement created with another name but the same listener lets the test send callbacks
        // the adapter must ignore.
        TJPlacement other = connector(false).createPlacement("other", adapter.placementListener);
        adapter.placementListener.onContentReady(other);
        adapter.placementListener.onClick(other);
        adapter.placementListener.onContentDismiss(other);
        adapter.videoListener.onVideoStart(other);
        // None of the four callbacks for the other placement produced an event.
        assertTrue(events.isEmpty());
        TJPlacement mine = connector(false).createPlacement("mine", adapter.placementListener);
        adapter.placementListener.onClick(mine);
        adapter.placementListener.onContentDismiss(mine);
        assertEquals(Arrays.asList(64, 18), codes());
        // The dismiss without a completed video is a cancel, not a network error.
        assertEquals(VAMPError.USER_CANCEL, events.get(1).getErrorInfo().getError());
    }

    @Test
    public void privacy() {
        setConsentStatus(ConsentStatus.DENIED);
        setChildDirected(ChildDirected.TRUE);
        prepared(config("key-1", Map.of("placement", "video")));
        // The SDK stores privacy in this preference file. DENIED consent becomes "0", and a
        // child-directed user sets below_consent_age.
        SharedPreferences privacy = activity.getSharedPreferences("tapjoy_privacy", 0);
        assertEquals("0", privacy.getString("user_consent", null));
        assertTrue(privacy.getBoolean("below_consent_age", false));
    }

    private static AdapterConfiguration config(String sdkKey, Map<String, String> params) {
        return new AdapterConfiguration.Builder(sdkKey, params).build();
    }

    private static TapjoyConnector connector(boolean limited) {
        return TapjoyConnectorProvider.getInstance().getConnector(limited);
    }

    private TapjoyAdapter prepared(AdapterConfiguration config) {
        TapjoyAdapter adapter = (TapjoyAdapter) AdapterRegistry.getInstance().getAdapter("Tapjoy");
        assertTrue(adapter.prepare(activity, config, events::add));
        return adapter;
    }

    private String initialize(AdapterConfiguration... configs) {
        // The listener may be called on another thread, so the answer is held atomically and
        // polled until set.
        AtomicReference<String> result = new AtomicReference<>();
        new TapjoyAdapter().initialize(activity, Arrays.asList(configs), new InitializationListener() {
            public void onFail(String message) { result.set(message); }
            public void onSuccess() { result.set("ok"); }
        });
        Waits.until(() -> result.get() != null);
        return result.get();
    }

    private List<Integer> codes() {
        return events.stream().map(Event::getCode).toList();
    }
}
