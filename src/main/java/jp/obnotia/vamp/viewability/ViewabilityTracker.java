/*
 * Wraps one adSession whose life runs from the constructor, through registerAdView, which starts
 * it, to a FINISH event, which finishes it; every event passes through send, which writes one text
 * line to the session. If the session cannot be built, every method does nothing.
 */
package jp.obnotia.vamp.viewability;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.vamp.internal.log.VAMPLog;
import jp.obnotia.vamp.internal.vast.VastAd;
import jp.obnotia.vamp.internal.vast.Verification;
import jp.obnotia.vamp.player.view.TrackingData;

/**
 * Measures the viewability of a VAST video ad: one measurement session, opened with the
 * verification script and the ad's verifications, that is given the player's events.
 */
public class ViewabilityTracker {
    public a.b.a.a.a.d.b adSession;

    public ViewabilityTracker(Activity activity, VastAd vastAd, String script) {
        List<String> verifications = new ArrayList<>();
        for (Verification verification : vastAd.getVerifications()) {
            // Verifications without a script URL are skipped, so the list may be empty.
            if (verification.getScriptUrl() != null) {
                verifications.add(verification.getScriptUrl());
            }
        }
        try {
            adSession = new a.b.a.a.a.d.b(script, verifications);
        } catch (IllegalArgumentException e) {
            VAMPLog.error("measurement session not opened: " + e.getMessage());
        }
    }

    /** Registers the view that shows the ad and starts the session. */
    public void registerAdView(View view) {
        if (adSession != null) {
            adSession.registerAdView(view);
            adSession.start();
        }
    }

    /** The ad is loaded: whether it can be skipped, and after how many seconds. */
    public void trackLoaded(float skipSeconds, boolean skippable) {
        // Example: trackLoaded(5f, true) sends loaded skippable=true skipOffset=5.0.
        send("loaded skippable=" + skippable + " skipOffset=" + skipSeconds);
    }

    /** Passes an event on, with the position and duration when there is data; FINISH ends the session. */
    public void track(TrackingEvent event, TrackingData data) {
        if (adSession == null || adSession.isFinished()) {
            return;
        }
        // Example: IMPRESSION with current 1200 and total 2000 sends IMPRESSION 1200/2000; without
        // data only the name is sent.
        send(data == null ? event.name() : event.name() + " " + data.getCurrent() + "/" + data.getTotal());
        if (event == TrackingEvent.FINISH) {
            // After finish, isFinished makes later track and send calls return early.
            adSession.finish();
        }
    }

    private void send(String event) {
        if (adSession != null && !adSession.isFinished()) {
            adSession.noteEvent(event);
        }
    }
}
