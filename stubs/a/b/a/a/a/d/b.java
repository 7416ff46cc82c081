/*
 * Stand-in for the measurement SDK (obfuscated outside code, not served): an ad session. It is
 * opened with the service script and the verification script URLs, keeps the ad view and the
 * friendly obstructions, and notes each event it is given between start and finish, in order.
 */
package a.b.a.a.a.d;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class b {
    private final Map<View, g> obstructions = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;

    /** Opens a session; an empty script or no verification is refused. */
    public b(String script, List<String> verifications) {
        if (script == null || script.isEmpty() || verifications.isEmpty()) {
            throw new IllegalArgumentException("a session needs a script and verifications");
        }
    }

    /** Adds a friendly obstruction; a null view or the ad view itself is refused. */
    public void a(View view, g purpose, String reason) {
        if (view == null || view == adView || purpose == null) {
            throw new IllegalArgumentException("not an obstruction: " + view);
        }
        obstructions.put(view, purpose);
    }

    /** Removes a friendly obstruction; a null view is refused. */
    public void b(View view) {
        if (view == null) {
            throw new IllegalArgumentException("no view");
        }
        obstructions.remove(view);
    }

    /** Registers the ad view. */
    public void registerAdView(View view) {
        adView = view;
    }

    /** Starts the session; it needs the ad view. */
    public void start() {
        if (adView == null) {
            throw new IllegalStateException("no ad view");
        }
        started = true;
    }

    /** Notes an event; only between start and finish. */
    public void noteEvent(String event) {
        if (!started || finished) {
            throw new IllegalStateException("session not running: " + event);
        }
        events.add(event);
    }

    /** Finishes the session. */
    public void finish() {
        finished = true;
    }

    public List<String> getEvents() {
        return Collections.unmodifiableList(events);
    }

    public boolean isFinished() {
        return finished;
    }
}
