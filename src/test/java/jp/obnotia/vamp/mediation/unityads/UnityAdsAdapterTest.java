/*
 * Tests the Unity Ads adapter: initialization sets the game id, a prepared adapter loads and
 * shows, and show callbacks for the "video" zone are mapped to event codes. The SDK's game id is
 * cleared before each test so initialization starts fresh, and privacy is reset after each test.
 * Show callbacks are fed directly through the adapter's listener to cover every completion state.
 */
package jp.obnotia.vamp.mediation.unityads;

import static jp.obnotia.vamp.VAMPPrivacySettings.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.ClientProperties;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import jp.obnotia.vamp.*;
import jp.obnotia.vamp.mediation.*;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Event> events = new ArrayList<>();

    @Before
    public void uninitialize() {
        // A null game id makes the SDK count as uninitialized, so a game id set by an earlier test
        // cannot refuse this test's configuration.
        ClientProperties.setGameId(null);
    }

    @After
    public void resetPrivacy() {
        setConsentStatus(ConsentStatus.UNKNOWN);
        setUnderAgeOfConsent(UnderAgeOfConsent.UNKNOWN);
    }

    @Test
    public void initializesLoadsAndShowsACompletedAd() {
        AdapterConfiguration config = config("game-1");
        // Initialization is given a null listener, so its outcome is checked only through the game
        // id it sets.
        AdapterRegistry.getInstance().getAdapter("UnityAds").initialize(activity, Arrays.asList(config), null);
        assertEquals("game-1", ClientProperties.getGameId());
        UnityAdsAdapter adapter = prepared(config);
        adapter.load(activity);
        // No wait precedes this check, so the load is expected to be ready as soon as it returns.
        assertTrue(adapter.isReady());
        adapter.show(activity);
        Waits.until(() -> events.size() == 3);
        assertEquals(Arrays.asList(1, 4, 56), codes());
    }

    @Test
    public void aSecondGameIdIsRefused() {
        UnityAdsAdapter first = prepared(config("game-1"));
        first.load(activity);
        UnityAdsAdapter second = new UnityAdsAdapter();
        // With "game-1" already in use by the SDK, preparing for another game id fails, and the
        // adapter stays not ready.
        assertFalse(second.prepare(activity, config("game-2"), events::add));
        assertFalse(second.isReady());
    }

    @Test
    public void completionStates() {
        UnityAdsAdapter adapter = prepared(config("game-1"));
        // Callbacks for a zone other than the configured "video" zone produce no event.
        adapter.showListener.onUnityAdsShowStart("other");
        adapter.showListener.onUnityAdsShowComplete("other", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        adapter.showListener.onUnityAdsShowComplete("video", UnityAds.UnityAdsShowCompletionState.SKIPPED);
        // null: any state other than the two
        adapter.showListener.onUnityAdsShowComplete("video", null);
        adapter.showListener.onUnityAdsShowComplete("video", UnityAds.UnityAdsShowCompletionState.COMPLETED);
        // SKIPPED and the other state both give code 18, with different errors, and COMPLETED
        // gives 56.
        assertEquals(Arrays.asList(18, 18, 56), codes());
        assertEquals(VAMPError.USER_CANCEL, events.get(0).getErrorInfo().getError());
        assertEquals(VAMPError.ADNETWORK_ERROR, events.get(1).getErrorInfo().getError());
    }

    @Test
    public void privacy() {
        setConsentStatus(ConsentStatus.ACCEPTED);
        setUnderAgeOfConsent(UnderAgeOfConsent.TRUE);
        prepared(config("game-1"));
        SharedPreferences metaData = activity.getSharedPreferences("unityads_metadata", 0);
        assertEquals("true", metaData.getString("privacy.consent", null));
        // The flag is inverted: a user under the age of consent is stored as not over the age
        // limit.
        assertEquals("false", metaData.getString("privacy.useroveragelimit", null));
    }

    private static AdapterConfiguration config(String gameId) {
        // Every configuration uses the "video" zone, which the completion-state test depends on.
        return new AdapterConfiguration.Builder(gameId, Map.of("zone", "video")).build();
    }

    private UnityAdsAdapter prepared(AdapterConfiguration config) {
        UnityAdsAdapter adapter = (UnityAdsAdapter) AdapterRegistry.getInstance().getAdapter("UnityAds");
        assertTrue(adapter.prepare(activity, config, events::add));
        return adapter;
    }

    private List<Integer> codes() {
        return events.stream().map(Event::getCode).toList();
    }
}
