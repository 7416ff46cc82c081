/*
 * Immutable event values; finished() is the only way to build one with skipped set, since the
 * two-argument constructor always passes false.
 */
package jp.obnotia.vamp.player;

/**
 * What the player screen tells the SDK, posted on the bus: 1 shown, 2 finished, 64 closed,
 * 128 error.
 */
public class VideoEvent {
    private final int code;
    private final VAMPPlayerError error;
    private final boolean skipped;

    public VideoEvent(int code, VAMPPlayerError error) {
        this(code, error, false);
    }

    private VideoEvent(int code, VAMPPlayerError error, boolean skipped) {
        this.code = code;
        this.error = error;
        this.skipped = skipped;
    }

    public static VideoEvent finished(boolean skipped) {
        return new VideoEvent(2, null, skipped);
    }

    public int getCode() {
        return code;
    }

    public VAMPPlayerError getError() {
        return error;
    }

    public boolean isSkipped() {
        return skipped;
    }

    @Override
    public String toString() {
        // Example: new VideoEvent(128, PLAYBACK_FAILED) prints VideoEvent(128, PLAYBACK_FAILED),
        // and finished(true) prints VideoEvent(2, skipped=true); skipped is shown for code 2 only.
        return "VideoEvent(" + code + (error != null ? ", " + error : "") + (code == 2 ? ", skipped=" + skipped : "") + ")";
    }
}
