/*
 * Immutable snapshot built by VideoPlayer.getTrackingData and read by ViewabilityTracker.track,
 * which sends current and total; buffered is derived from the buffered percent.
 */
package jp.obnotia.vamp.player.view;

/**
 * The player's state for measurement: position, duration and buffered part in milliseconds.
 */
public class TrackingData {
    private final int current;
    private final int total;
    private final int buffered;

    public TrackingData(int current, int total, int buffered) {
        this.current = current;
        this.total = total;
        this.buffered = buffered;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public int getBuffered() {
        return buffered;
    }
}
