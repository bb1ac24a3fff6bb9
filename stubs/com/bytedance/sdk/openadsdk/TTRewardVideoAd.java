// Stand-in for the ad SDK's reward video: plays for a short time and always grants the reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {
    private final String slotId;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String slotId) {
        this.slotId = slotId;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onVideoComplete();
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
        void onAdClose();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener shown = listener;
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShow();
            }
        }, 0);
        // The viewer watches to the end and then closes the ad.
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                shown.onVideoComplete();
                shown.onRewardArrived(true, 0, new Bundle());
                shown.onAdClose();
            }
        }, TTAdNative.SHOW_MS);
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager(slotId);
    }
}
