/*
 * An immutable holder of a single message string, with no other state.
 */
package jp.obnotia.vamp.internal.click;

/**
 * Why a click tracking request got no answer.
 */
public class ClickThroughInfo {
    private final String message;

    public ClickThroughInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
