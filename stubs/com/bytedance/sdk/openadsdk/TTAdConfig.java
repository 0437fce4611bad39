// Stand-in for the Pangle ad SDK's TTAdConfig (init settings); the builder setters the app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }

        public Builder appName(String appName) { return this; }

        public Builder debug(boolean debug) { return this; }

        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
