/*
 * Lists the failure reasons reported to the app. AdRequestTask reports every request failure as
 * UNKNOWN.
 */
package jp.obnotia.vamp;

/**
 * Why an ad or a request failed, as the SDK reports it to the app.
 */
public enum VAMPError {
    NO_ADSTOCK,
    ADNETWORK_ERROR,
    USER_CANCEL,
    NOT_LOADED_AD,
    INVALID_PARAMETER,
    UNKNOWN,
}
