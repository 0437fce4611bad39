// Stand-in for the GDT ad SDK's VideoOption (video settings of native ads).
package com.qq.e.ads.cfg;

public class VideoOption {
    private int autoPlayPolicy;
    private boolean autoPlayMuted;

    public int getAutoPlayPolicy() { return autoPlayPolicy; }

    public boolean isAutoPlayMuted() { return autoPlayMuted; }

    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;

        private AutoPlayPolicy() {
        }
    }

    public static class Builder {
        private final VideoOption option = new VideoOption();

        public Builder setAutoPlayPolicy(int policy) { option.autoPlayPolicy = policy; return this; }

        public Builder setAutoPlayMuted(boolean muted) { option.autoPlayMuted = muted; return this; }

        public VideoOption build() { return option; }
    }
}
