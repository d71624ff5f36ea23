// Stand-in for the CSJ (Pangle) ad SDK: there is no ad network here. See README.md.
package com.bytedance.sdk.openadsdk;

/** An ad request; with no ad network, what it asks for is not kept. */
public class AdSlot {
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
