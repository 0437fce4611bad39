// Stand-in for the Pangle ad SDK's AdSlot (ad request parameters); only what the app calls.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }

        public Builder setSupportDeepLink(boolean support) { return this; }

        public Builder setAdCount(int count) { return this; }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public AdSlot build() { return new AdSlot(); }
    }
}
