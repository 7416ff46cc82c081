// Stand-in for the Pangle SDK (an ad service, not served): the settings handed to TTAdSdk.init;
// -1 marks COPPA or GDPR as not given.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;
    final boolean debug;
    final int coppa;
    final int gdpr;

    TTAdConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        coppa = builder.coppa;
        gdpr = builder.gdpr;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private int coppa = -1;
        private int gdpr = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder coppa(int coppa) {
            this.coppa = coppa;
            return this;
        }

        public Builder setGDPR(int gdpr) {
            this.gdpr = gdpr;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
