/*
 * Runs rewarded-video ads, keyed by ad position id. loadAdConfigs builds a lookup table of
 * TaskConfig entries, and init stores the Activity and registers adListener, so both must run
 * before any ad call. playRewardAd marks the manager busy and asks AdHelper to show the video, or
 * fakes the callbacks when GameManager.enabled is false. Callbacks arrive through adListener and
 * go to handleAdEvent, which notes the award and, on close or failure, frees the manager and calls
 * postAdFinish to post a finish event. canShowAd reads the per-ad count and cooldown that
 * recordAdShown writes through AppUtils.
 */
package com.telmenia.game;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.bridge.AdHelper;
import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;

public class AdManager
{
    /**
     * Set by init and used as the context for every AppUtils read and write in canShowAd and
     * recordAdShown.
     */
    private static Activity activity;
    private static JSONArray adConfigs;
    /**
     * Null until loadAdConfigs runs, so getAdConfig depends on it; if two configs share an id, the
     * later one replaces the earlier.
     */
    private static Map<Integer, TaskConfig> adConfigMap;
    /**
     * Cleared by playRewardAd and set again only in handleAdEvent, on a non-200 code or on
     * ad_closed; while it is false, new requests are turned away.
     */
    private static boolean adReady = true; //是否可以请求新的广告

    public static void initApp(Application app) {
    }
    /**
     * Codes in use are 200 (finished, reward claimed first), 301 (closed before the award) and 501
     * (failure); param carries doneCount back to the game. new Handler() binds to the calling
     * thread's Looper, and the event fires 120 ms later.
     */
    private static void postAdFinish(final int code, final int positionId, final int param) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (code == 200) { //广告成功播放完成，发放奖励
                    GameManager.claimReward(positionId, param);
                }
                JsonParam jsonData = new JsonParam("positionId", positionId);
                jsonData.putSafe("param", param);
                GameManager.postEvent(EventType.EVENT_AD_FINISH, code, jsonData);
            }
        }, 120);
    }

    //获取广告配置
    public static TaskConfig getAdConfig(int adId) {
        return adConfigMap.get(adId);
    }

    /**
     * An unknown id gives false. With dailyLimit 3 and a stored count of 3 it returns false, while
     * a dailyLimit of 0 or less means no daily cap.
     */
    public static boolean canShowAd(int adId) {
        TaskConfig adConfig = getAdConfig(adId);
        if (adConfig == null) return false;
        if (adConfig.coolTime > 0) {
            // The end time is stored in seconds by recordAdShown, so it is compared with the
            // current time in seconds; going through String.valueOf turns whatever numeric type
            // comes back into a long.
            long end_time = Long.parseLong(String.valueOf(AppUtils.get(activity,"kAdCoolEndTime" + adId, 0)));
            long now_time = System.currentTimeMillis() / 1000;
            if (end_time > now_time) {
                Logger.debug("AdManager", "广告仍在冻结中" + adId);
                return false;//广告在冻结中
            }
        }
        //判断每日播放上限
        int count = (int) AppUtils.getDaily(activity, "kAdCount" + adId, 0);
        if (adConfig.dailyLimit > 0 && count >= adConfig.dailyLimit) {
            return false; //超出每日上限
        }
        Logger.debug("AdManager", "条件" + adId + "," + adConfig.dailyLimit + ";" + count);
        return true;
    }

    //应用初始化
    public static void init(Activity activity) {
        AdManager.activity = activity;
        // From here on, AdHelper callbacks reach handleAdEvent through adListener.
        AdHelper.setGameListener(adListener);

    }

    //注册广告回调接口
    private static AdHelper.GameCallback adListener = new AdHelper.GameCallback() {
        @Override
        public void sendMessage(String message) {
            Logger.debug("AdManager", "收到广告回调" + message);
            try {
                JSONObject jsonMap = new JSONObject(message);
                String funcName = jsonMap.optString("eventKey");
                int code = jsonMap.optInt("code"); //错误码
                int positionId = jsonMap.optInt("positionId");
                int adType = jsonMap.optInt("adType"); //广告类型
                JSONObject adInfo = jsonMap.optJSONObject("addInfo");
                String errorMsg = jsonMap.optString("errorMsg");
                handleAdEvent(funcName, code, positionId, adType, errorMsg, adInfo);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onAdEvent(String funcName, int code, int positionId, int adType, String errorMsg, JSONObject adInfo) {
            Logger.debug("AdManager","收到广告回调:"+funcName+", "+positionId);
            AdManager.handleAdEvent(funcName, code, positionId, adType, errorMsg, adInfo);
        }
    };

    //处理广告事件的触发
    private static void handleAdEvent(String eventName, int code, int positionId, int adType, String errorMsg, JSONObject adInfo)  {
        // Only adType 1 with a positive position id goes on; this is the type that the debug
        // simulation in playRewardAd sends.
        if (adType != 1 || positionId <= 0) return;
        TaskConfig taskCfg = getAdConfig(positionId);
        if (taskCfg == null) {
            GameManager.showToast("广告配置错误" + positionId);
            return;
        }

        // Any non-200 code ends the play whatever the event name: the manager is free again and a
        // 501 finish event is posted without a reward.
        if (code != 200) { //播放异常
            adReady = true;
            GameManager.showToast("广告播放异常，请稍后再试");
            postAdFinish(501, positionId, taskCfg.doneCount);
            return;
        }

        switch (eventName) {
            case "ad_loaded": break;
            case "ad_showed": break;
            case "ad_skip":
            {
                break;
            }
            case "ad_award":
            {
                // playRewardAd reset this flag to false, so only an award during the current play
                // can count.
                taskCfg.finished = true; //收到奖励事件后才能获得奖励
                break;
            }
            case "ad_closed": //关闭广告以后，可以置回广告的播放状态了
            {
                // On close the flag picks the outcome: an award seen gives 200, and postAdFinish
                // then claims the reward; otherwise 301 is sent.
                if (taskCfg.finished) {
                    postAdFinish(200, positionId, taskCfg.doneCount);
                }
                else { //广告未看完
                    postAdFinish(301, positionId, taskCfg.doneCount);
                }
                adReady = true;
                break;
            }
            case "ad_error": {
                GameManager.showToast("广告播放异常，请稍后再试");
                break;
            }
        }
    }

    //记录广告播放完成以后的状态
    public static void recordAdShown(int adId) {
        TaskConfig taskCfg = getAdConfig(adId);
        if (taskCfg == null) return;
        //记录播放次数
        int count = (int)AppUtils.getDaily(activity, "kAdCount" + adId, 0);
        count += 1;
        AppUtils.putDaily(activity, "kAdCount" + adId, count);

        //记录冷却时间，值大于0才需要冷却
        if (taskCfg.coolTime > 0) {
            long now_time = System.currentTimeMillis() / 1000;
            AppUtils.put(activity, "kAdCoolEndTime" + adId, now_time + taskCfg.coolTime * 60);
        }
        Logger.debug("AdManager", "设置广告完成：累加当日广告次数：" + adId + "-" + count);
    }

    //加载广告配置
    public static void loadAdConfigs(JSONArray data) {
        //解析广告配置
        AdManager.adConfigs = data;
        AdManager.adConfigMap = new HashMap<>();
        try {
            for (int i=0; i < AdManager.adConfigs.length(); i++) {
                JSONObject jsonData = (JSONObject) AdManager.adConfigs.get(i);
                TaskConfig taskCfg = new TaskConfig(jsonData);
                AdManager.adConfigMap.put(taskCfg.id, taskCfg); //索引表
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //参数为广告位id值，播放完奖励
    public static void showRewardAd(int adId) {
        // Uses a doneCount of 0.
        playRewardAd(adId, 0);
    }

    /**
     * The request is reported before the busy check, so refused taps are counted too. doneCount is
     * stored on the config and returns as param in the finish event.
     */
    public static void playRewardAd(final int adId, int doneCount) {
        Logger.debug("AdManager", "播放激励视频广告:" + adId);
        EventTracker.reportAdRequest(adId, 1);
        if (!adReady) {
            GameManager.showToast("广告请求中，请稍后再点击");
            GameManager.postEvent(EventType.EVENT_AD_FINISH, 501, new JsonParam("err", "o"));
            return;
        }
        TaskConfig taskCfg = getAdConfig(adId);
        if (taskCfg == null) {
            GameManager.showToast("广告配置错误" + adId);
            // Here adReady stays true and no finish event is posted.
            return;
        }
        taskCfg.doneCount = doneCount;
        taskCfg.finished = false;
        adReady = false;
        if (GameManager.enabled) {
            AdHelper.loadAndShowVideo(adId);
        }
        else { //调试广告，模拟奖励和关闭事件
            GameManager.showToast("调试广告，1秒后发放奖励");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdEvent("ad_award", 200, adId, 1, "", null);
                }
            }, 800);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdEvent("ad_closed", 200, adId, 1, "", null);
                }
            }, 1000);
        }
    }

}
