/*
 * Immutable record of an ad network failure, built only through its Builder because the
 * constructor is package-private. The method name and the SDK error are required up front; the
 * network's code and message are optional and stay null when unset. toString joins all four for
 * logs, as "load:<error> code=null message=null" when only the required two are given.
 */
package jp.obnotia.vamp.mediation;

import jp.obnotia.vamp.VAMPError;

/**
 * Where an ad network failed (the adapter method), the SDK's error and the network's own code
 * and message.
 */
public class AdNetworkErrorInfo {
    private final String methodName;
    private final VAMPError error;
    private final String adNetworkErrorCode;
    private final String adNetworkErrorMessage;

    AdNetworkErrorInfo(Builder builder) {
        methodName = builder.methodName;
        error = builder.error;
        adNetworkErrorCode = builder.adNetworkErrorCode;
        adNetworkErrorMessage = builder.adNetworkErrorMessage;
    }

    public String getMethodName() {
        return methodName;
    }

    public VAMPError getError() {
        return error;
    }

    public String getAdNetworkErrorCode() {
        return adNetworkErrorCode;
    }

    public String getAdNetworkErrorMessage() {
        return adNetworkErrorMessage;
    }

    @Override
    public String toString() {
        return methodName + ":" + error + " code=" + adNetworkErrorCode + " message=" + adNetworkErrorMessage;
    }

    public static class Builder {
        private final String methodName;
        private final VAMPError error;
        private String adNetworkErrorCode;
        private String adNetworkErrorMessage;

        public Builder(String methodName, VAMPError error) {
            this.methodName = methodName;
            this.error = error;
        }

        /**
         * Each setter returns the builder so calls can chain; calling a setter twice keeps the
         * last value.
         */
        public Builder setAdNetworkErrorCode(String code) {
            adNetworkErrorCode = code;
            return this;
        }

        public Builder setAdNetworkErrorMessage(String message) {
            adNetworkErrorMessage = message;
            return this;
        }

        /**
         * Each build makes a new info from the builder's current values, so one builder can make
         * several.
         */
        public AdNetworkErrorInfo build() {
            return new AdNetworkErrorInfo(this);
        }
    }
}
