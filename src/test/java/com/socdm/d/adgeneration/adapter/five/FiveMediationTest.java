/*
 * Drives the two mediation children through loadProcess, startProcess and finishProcess the way
 * their host would, filling the fields the host sets and recording each listener callback as a
 * word in heard. All children of one test share the same FrameLayout, so layout child counts show
 * whether a child added or removed its view. Waits.until waits for the asynchronous load answers.
 */
package com.socdm.d.adgeneration.adapter.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.Waits;

/** FiveCustomLayoutMediation and FiveVideoRewardMediation, joined as the ADG host joins them. */
@RunWith(RobolectricTestRunner.class)
public class FiveMediationTest {
    /**
     * JUnit builds a fresh instance per test, so activity, heard and layout start empty for each
     * test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    private final FrameLayout layout = new FrameLayout(activity);

    /**
     * Sets what the host sets before loadProcess: context, ad id, JSON parameters, target layout,
     * width and listener.
     */
    private <T extends ADGNativeInterfaceChild> T host(T child, String adId) {
        child.ct = activity;
        child.adId = adId;
        child.param = "{\"appid\":\"five-app-1\"}";
        child.layout = layout;
        child.width = 320;
        child.listener = new ADGNativeInterfaceChild.Listener() {
            public void onReceiveAd() { heard.add("receive"); }
            public void onFailedToReceiveAd() { heard.add("failed"); }
            public void onClickAd() { heard.add("click"); }
            public void onShowInterstitial() { heard.add("show"); }
        };
        return child;
    }

    @Test
    public void customLayoutSitsCenteredInTheLayoutUntilFinish() {
        FiveCustomLayoutMediation mediation = host(new FiveCustomLayoutMediation(), "five-layout-1");
        assertTrue(mediation.loadProcess());
        Waits.until(() -> !heard.isEmpty());
        // The ad view is expected as the first child of a RelativeLayout that is itself the
        // layout's first child.
        View ad = ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        ad.performClick();
        assertEquals(List.of("receive", "click"), heard);
        mediation.finishProcess();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void failedLoadAndEarlyFinishLeaveTheLayoutUntouched() {
        // Finishing a child that never loaded must be harmless; then an empty ad id still starts a
        // load, which answers failed and adds no view.
        host(new FiveCustomLayoutMediation(), "five-layout-1").finishProcess();
        assertTrue(host(new FiveCustomLayoutMediation(), "").loadProcess());
        Waits.until(() -> !heard.isEmpty());
        assertEquals(List.of("failed"), heard);
        assertEquals(0, layout.getChildCount());

        FiveCustomLayoutMediation left = host(new FiveCustomLayoutMediation(), "five-layout-1");
        left.loadProcess();
        left.finishProcess();
        // Idling the main looper runs any work the finished load left queued, proving nothing is
        // delivered after finishProcess.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), heard);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void videoRewardShowsAsInterstitial() {
        FiveVideoRewardMediation mediation = host(new FiveVideoRewardMediation(), "five-reward-1");
        assertTrue(mediation.loadProcess());
        Waits.until(() -> !heard.isEmpty());
        mediation.startProcess();
        assertEquals(List.of("receive", "show"), heard);
    }

    @Test
    public void earlyShowIsReplayedAfterLoadUnlessFinished() {
        FiveVideoRewardMediation mediation = host(new FiveVideoRewardMediation(), "five-reward-1");
        // A show asked for before loading is held and delivered after receive.
        mediation.startProcess();
        assertTrue(heard.isEmpty());
        mediation.loadProcess();
        Waits.until(() -> heard.contains("show"));
        assertEquals(List.of("receive", "show"), heard);

        heard.clear();
        FiveVideoRewardMediation finished = host(new FiveVideoRewardMediation(), "five-reward-1");
        finished.startProcess();
        // finishProcess between the early show and the load drops the held show, so only receive
        // arrives.
        finished.finishProcess();
        finished.loadProcess();
        Waits.until(() -> !heard.isEmpty());
        assertEquals(List.of("receive"), heard);

        FiveVideoRewardMediation service = host(new FiveVideoRewardMediation(), "five-reward-1");
        service.ct = activity.getApplicationContext();
        // With an application context instead of an activity, loadProcess refuses at once and
        // returns false.
        assertFalse(service.loadProcess());
    }
}
