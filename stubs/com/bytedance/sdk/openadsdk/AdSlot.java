// Stand-in for the Pangle ad SDK's AdSlot (ad request parameters); only what the app calls.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int adCount = 1;

    public String getCodeId() { return codeId; }

    public int getAdCount() { return adCount; }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }

        public Builder setSupportDeepLink(boolean support) { return this; }

        public Builder setAdCount(int count) { slot.adCount = count; return this; }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public AdSlot build() { return slot; }
    }
}
