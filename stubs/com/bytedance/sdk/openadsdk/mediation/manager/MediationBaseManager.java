// Stand-in for the ad SDK's mediation manager of one loaded ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final String slotId;

    public MediationBaseManager(String slotId) {
        this.slotId = slotId;
    }

    // The stand-in is a single network with a fixed price.
    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo("100", "local", slotId);
    }
}
