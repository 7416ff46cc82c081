/*
 * Tests LINEAdsAdapter, obtained from the registry under "LINEAds", with the app ID as the ad ID
 * and slotId taken from the parameters. It checks the event codes for load, show, reward and
 * click, the refusal of blank IDs and of a non-Activity context, and how SDK errors map to VAMP
 * errors. Callbacks are passed to adapter.adListener by hand. Only those for the adapter's own
 * rewardAd produce events.
 */
package jp.obnotia.vamp.mediation.lineads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.Waits;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.registry.AdapterRegistry;

@RunWith(RobolectricTestRunner.class)
public class LINEAdsAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Event> events = new ArrayList<>();

    private static AdapterConfiguration config(String appId, String slotId) {
        return new AdapterConfiguration.Builder(appId, Map.of("slotId", slotId)).build();
    }

    private LINEAdsAdapter loaded() {
        LINEAdsAdapter adapter = (LINEAdsAdapter) AdapterRegistry.getInstance().getAdapter("LINEAds");
        // The slot ID with surrounding spaces is still accepted.
        assertTrue(adapter.prepare(activity, config("line-app-1", " line-slot-1 "), events::add));
        adapter.load(activity);
        assertTrue(Waits.until(adapter::isReady));
        return adapter;
    }

    private List<Integer> codes() {
        return events.stream().map(Event::getCode).collect(Collectors.toList());
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        LINEAdsAdapter adapter = loaded();
        adapter.show(activity);
        Waits.until(() -> codes().contains(48));
        adapter.adListener.onFiveAdClick(adapter.rewardAd);
        // Load gives 1, show gives 4, 8 and 48, and the click adds 64.
        assertEquals(List.of(1, 4, 8, 48, 64), codes());
    }

    @Test
    public void blankIdsAndNonActivityContextAreRefused() {
        Adapter adapter = new LINEAdsAdapter();
        // A blank app ID or a blank slot ID makes prepare return false.
        assertFalse(adapter.prepare(activity, config("  ", "line-slot-1"), events::add));
        assertFalse(adapter.prepare(activity, config("line-app-1", " "), events::add));
        assertTrue(adapter.prepare(activity, config("line-app-1", "line-slot-1"), events::add));
        // Loading with the application context, which is not an Activity, reports a single 2 with
        // INVALID_PARAMETER. The later show adds no event.
        adapter.load(activity.getApplicationContext());
        adapter.show(activity);
        assertEquals(List.of(2), codes());
        assertEquals(VAMPError.INVALID_PARAMETER, events.get(0).getErrorInfo().getError());
    }

    @Test
    public void sdkErrorsMapAndOtherSlotsAreIgnored() {
        LINEAdsAdapter adapter = loaded();
        events.clear();
        // A separate ad object with another slot stands in for someone else's ad. Its load, close
        // and error produce no events.
        FiveAdVideoReward other = new FiveAdVideoReward(activity, "other-slot");
        adapter.adListener.onFiveAdLoad(other);
        adapter.adListener.onFiveAdClose(other);
        adapter.adListener.onFiveAdError(other, FiveAdListener.ErrorCode.NO_FILL);
        assertTrue(events.isEmpty());

        adapter.adListener.onFiveAdError(adapter.rewardAd, FiveAdListener.ErrorCode.NO_FILL);
        adapter.rewardAd.loadAdAsync(); // a second load of one ad object is refused
        Waits.until(() -> adapter.rewardAd.getState() == FiveAdState.ERROR);
        adapter.adListener.onFiveAdClose(adapter.rewardAd);
        // NO_FILL maps to NO_ADSTOCK. The refused second load maps to ADNETWORK_ERROR with network
        // code INVALID_STATE. The close then reports 18 with ADNETWORK_ERROR.
        assertEquals(List.of(2, 2, 18), codes());
        assertEquals(VAMPError.NO_ADSTOCK, events.get(0).getErrorInfo().getError());
        assertEquals("INVALID_STATE", events.get(1).getErrorInfo().getAdNetworkErrorCode());
        assertEquals(VAMPError.ADNETWORK_ERROR, events.get(1).getErrorInfo().getError());
        assertEquals(VAMPError.ADNETWORK_ERROR, events.get(2).getErrorInfo().getError());
    }
}
