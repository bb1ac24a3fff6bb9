// Stand-in for the ad SDK's mediation settings; the stand-in reads none of them.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {
    public static class Builder {
        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment user) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
