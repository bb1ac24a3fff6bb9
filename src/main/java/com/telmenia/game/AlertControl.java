/*
 * Keeps a stack of popup views inside one FrameLayout, keyed by a small integer for each popup
 * kind. Each show method builds its popup from the activity and the caller's listener and hands it
 * to addView. addView attaches the popup at full size and records it in an insertion-ordered map.
 * removeTop takes the newest entry. remove takes a given key or, for key 0, the oldest entry.
 * Every removal detaches the view from the container and drops it from the map in the same step,
 * which keeps the map and the container in step.
 */
package com.telmenia.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import lib.sdk.util.Logger;

// 层叠式弹窗管理
public class AlertControl {
    private FrameLayout container = null;
    private Activity activity = null;
    /**
     * LinkedHashMap keeps insertion order, which removeTop and remove(0) rely on to find the
     * newest and the oldest popup. Putting a key that is already present replaces its view but
     * keeps that key's original place in the order.
     */
    private Map<Integer, View> viewMap = new LinkedHashMap<>();

    //----------------------------------------------------------------------------------------------
    public AlertControl(Activity activity, FrameLayout viewContainer) {
        this.activity = activity;
        this.container = viewContainer;
    }

    //----------------------------------------------------------------------------------------------
    private void addView(int key, View v) {
        // MATCH_PARENT on both axes makes the popup cover the whole container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(v, params);
        viewMap.put(key, v);
    }

    public boolean removeTop() {
        // The entry taken is the last added, the popup drawn on top.
        Iterator<Integer> ir = viewMap.keySet().iterator();
        if (ir.hasNext()) {
            Integer key = ir.next();
            while (ir.hasNext()) {
                key = ir.next();
            }
            // 编号为 6 的弹窗不允许取消
            if (key == 6) {
                // When key 6 is on top, nothing is removed but true is still returned, so the
                // caller treats the back action as handled.
                return true;
            } else {
                container.removeView(viewMap.get(key));
                viewMap.remove(key);
            }
            return true;
        } else {
            // An empty map returns false, which tells the caller that no popup was open.
            return false;
        }
    }

    /**
     * Returns true only when a view was found and removed.
     */
    public boolean remove(int key) {
        // Key 0 removes the entry added first, with no exception for key 6.
        if (key == 0) {
            Iterator<Integer> ir = viewMap.keySet().iterator();
            // With no popups open, key 0 returns false. addView is only called here with keys 1 to
            // 5, so 0 never names a popup of its own.
            if (ir.hasNext()) {
                Integer key2 = ir.next();
                container.removeView(viewMap.get(key2));
                viewMap.remove(key2);
                return true;
            } else {
                return false;
            }
        } else {
            // Any other key removes only that popup, wherever it sits in the stack. An unknown key
            // leaves everything unchanged and returns false.
            View v = viewMap.get(key);
            if (v != null) {
                container.removeView(v);
                viewMap.remove(key);
                return true;
            } else {
                return false;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // 显示历史记录
    public void showCwdHistory(JSONObject data, GameManager.ItemListener listener) {
        AlertCwdHistoryView view = new AlertCwdHistoryView(activity, data, listener);
        // Key 3 identifies the history popup, so remove(3) closes it.
        addView(3, view);
    }

    // 通关弹窗
    public void showCompleted(GameManager.ItemListener listener) {
        // Passes null data, which AlertCompletedView's constructor does not read. The popup is
        // stored under key 5.
        AlertCompletedView view = new AlertCompletedView(activity, null, listener);
        addView(5, view);
        Logger.debug("AlertControl", "显示看广告解锁短剧弹窗");
    }

    // 显示获得红包弹窗
    public void showRedPacket(JSONObject data, GameManager.ItemListener listener) {
        FreeRewardView view = new FreeRewardView(activity, data, listener);
        addView(2, view);
        Logger.debug("AlertControl", "显示获得红包弹窗");
    }

    // 显示获得奖励弹窗
    public void showReward(JSONObject data, GameManager.ItemListener listener) {
        GainItemsView view = new GainItemsView(activity, data, listener);
        addView(4, view);
        Logger.debug("AlertControl", "显示获得奖励弹窗");
    }

    // 看广告解锁短剧
    public void showAdUnlock(JSONObject data, GameManager.ItemListener listener) {
        UnlockView view = new UnlockView(activity, data, listener);
        addView(1, view);
        Logger.debug("AlertControl", "显示看广告解锁短剧弹窗");
    }

}
