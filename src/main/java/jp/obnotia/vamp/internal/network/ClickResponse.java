/*
 * An immutable holder of the HTTP status code that a click tracking request received.
 */
package jp.obnotia.vamp.internal.network;

/**
 * The answer of a click tracking request.
 */
public class ClickResponse {
    private final int statusCode;

    public ClickResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
