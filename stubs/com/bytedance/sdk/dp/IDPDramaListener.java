// Stand-in for the short-drama SDK's detail page listener; every method has a do-nothing default.
package com.bytedance.sdk.dp;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * The defaults do nothing, and isNeedBlock returning false lets every episode play in DPSdk's
 * player.
 */
public abstract class IDPDramaListener {
    public interface Callback {
    }

    public View createCustomView(ViewGroup parent, Map<String, Object> params) {
        return null;
    }

    public boolean isNeedBlock(DPDrama drama, int index, Map<String, Object> params) {
        return false;
    }

    public void onDPClose() {
    }

    public void onDPPageChange(int position, Map<String, Object> params) {
    }

    public void onDPRequestFail(int code, String msg, Map<String, Object> params) {
    }

    public void onDPRequestStart(Map<String, Object> params) {
    }

    public void onDPRequestSuccess(List<Map<String, Object>> dramaList) {
    }

    public void onDPSeekTo(int index, long position) {
    }

    public void onDPVideoCompletion(Map<String, Object> params) {
    }

    public void onDPVideoContinue(Map<String, Object> params) {
    }

    public void onDPVideoOver(Map<String, Object> params) {
    }

    public void onDPVideoPause(Map<String, Object> params) {
    }

    public void onDPVideoPlay(Map<String, Object> params) {
    }

    public void onDramaGalleryClick(Map<String, Object> params) {
    }

    public void onDramaGalleryShow(Map<String, Object> params) {
    }

    public void onDramaSwitch(Map<String, Object> params) {
    }

    public void onDurationChange(long currentDuration) {
    }

    public void onRewardDialogShow(Map<String, Object> params) {
    }

    public void onUnlockDialogAction(String action, Map<String, Object> params) {
    }

    public void showAdIfNeeded(DPDrama drama, Callback callback, Map<String, Object> params) {
    }
}
