/*
 * An immutable pair of an error type and a message. The only type defined is UNKNOWN.
 */
package jp.obnotia.vamp.ar;

public class ArError {
    public enum ErrorType { UNKNOWN }

    private final ErrorType type;
    private final String message;

    public ArError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public ErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
