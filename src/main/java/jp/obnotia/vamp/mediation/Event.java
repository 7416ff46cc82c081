/*
 * Immutable report from an adapter: a bit-set code, the network name and optional error info; the
 * two-argument constructor leaves the error info null. toString prints the code as a number, as in
 * "Event(1, FAN)", and appends the error info only when present.
 */
package jp.obnotia.vamp.mediation;

/**
 * What an adapter reports. The code is a set of bits: 1 loaded, 2 failed, 4 started, 8 completed,
 * 16 closed, 32 rewarded, 64 clicked; 48, for example, is closed with a reward.
 */
public class Event {
    private final int code;
    private final String adNetworkName;
    private final AdNetworkErrorInfo errorInfo;

    public Event(int code, String adNetworkName) {
        this(code, adNetworkName, null);
    }

    public Event(int code, String adNetworkName, AdNetworkErrorInfo errorInfo) {
        this.code = code;
        this.adNetworkName = adNetworkName;
        this.errorInfo = errorInfo;
    }

    public int getCode() {
        return code;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public AdNetworkErrorInfo getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "Event(" + code + ", " + adNetworkName + (errorInfo != null ? ", " + errorInfo : "") + ")";
    }
}
