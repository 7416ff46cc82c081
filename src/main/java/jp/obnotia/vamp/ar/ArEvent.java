/*
 * An immutable event value. The public constructor makes events without an error, and fromError
 * makes the code-0 event that carries one.
 */
package jp.obnotia.vamp.ar;

/**
 * Posted by ARActivity on the event bus: code 1 when the screen is closed, 2 when the shutter
 * button is tapped, 0 with an error when the screen cannot run.
 */
public class ArEvent {
    private final int code;
    private final ArError error;

    public ArEvent(int code) {
        this(code, null);
    }

    private ArEvent(int code, ArError error) {
        this.code = code;
        this.error = error;
    }

    /**
     * This is the only way to attach an error, so a non-null error always comes with code 0.
     */
    public static ArEvent fromError(ArError error) {
        return new ArEvent(0, error);
    }

    public int getCode() {
        return code;
    }

    /** The error of an error event, null for the others. */
    public ArError getError() {
        return error;
    }
}
