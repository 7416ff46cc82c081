/*
 * Immutable bus message to the player screen; its only content is whether closing is requested.
 */
package jp.obnotia.vamp.player;

/**
 * What the SDK asks of the player screen, posted on the bus.
 */
public class PlayerEvent {
    private final boolean closeRequested;

    public PlayerEvent(boolean closeRequested) {
        this.closeRequested = closeRequested;
    }

    public boolean isCloseRequested() {
        return closeRequested;
    }
}
