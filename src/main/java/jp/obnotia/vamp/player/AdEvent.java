/*
 * Immutable bus message: either a request to the player to play or pause, or a progress milestone
 * from STARTED to COMPLETED. VAMPPlayerAd posts the milestones in that order, each once. Each
 * boolean helper compares the type with one constant.
 */
package jp.obnotia.vamp.player;

/**
 * What the ad asks of the player, or which point of the video it has reached; posted on the bus.
 */
public class AdEvent {
    public enum Type {
        PLAY_REQUESTED, PAUSE_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED
    }

    private final Type type;

    public AdEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isPlayRequested() {
        return type == Type.PLAY_REQUESTED;
    }

    public boolean isPauseRequested() {
        return type == Type.PAUSE_REQUESTED;
    }

    public boolean isStarted() {
        return type == Type.STARTED;
    }

    public boolean isFirstQuartile() {
        return type == Type.FIRST_QUARTILE;
    }

    public boolean isMidpoint() {
        return type == Type.MIDPOINT;
    }

    public boolean isThirdQuartile() {
        return type == Type.THIRD_QUARTILE;
    }

    public boolean isCompleted() {
        return type == Type.COMPLETED;
    }
}
