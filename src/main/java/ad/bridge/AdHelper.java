/*
 * Connects a game to a mediated ad SDK and an analytics SDK through static state shared by all
 * methods. initAppLog reads the ad and analytics ids from a config map and starts analytics.
 * onActivityCreate then stores the activity and splash container and starts the ad SDK once; on
 * success it preloads a reward video silently, loads a splash and starts DramaManager. Ad
 * callbacks forward JSON events to the game through GameCallback and post ';'-joined tracking
 * lines to logUrl on a background thread. initAppLog must run before onActivityCreate, and
 * setGameListener before ads show, or game events are only logged.
 */
package ad.bridge;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {
    /**
     * Sent as sdkId in every game message and as the third field of each tracking line.
     */
    public static int sdkId = 12;

    /**
     * Position of the latest loadAndShowVideo request; every reward video callback reports this
     * value, so a newer request relabels the events of an ad already on screen.
     */
    private static int positionId;
    private static int loadCount;
    /**
     * Sent as uid in each tracking payload; set through setUserId.
     */
    public static int userId;
    private static String appId = "";
    private static String gameAppId = "";
    private static String splashId = "";
    private static String videoId = "";
    /**
     * The loaded reward ad waiting to be shown, or null when none is ready; set by the load
     * callbacks and cleared on close or play error.
     */
    private static TTRewardVideoAd rewardVideoAd;
    /**
     * While null, game messages are only logged and the splash and ad_empty events are dropped.
     */
    private static GameCallback gameListener;

    /**
     * Parsed from config in initAppLog, may be replaced by setConfig; sent in tracking payloads
     * and given to the mediation segment as channel and sub-channel.
     */
    private static int channel;
    public static String appVersion;
    /**
     * Written into every tracking line right after regDay.
     */
    private static int sessionType = 1;
    /**
     * Days since registration, counting the registration day as 1; computed in initTtSdk and never
     * below 1.
     */
    private static int regDay = 1;
    /**
     * Shared load listener for every reward video request. On error it ends the load and tells the
     * game only when the load was for a requested show, while the tracking event is sent either
     * way.
     */
    private static TTAdNative.RewardVideoAdListener rewardVideoListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            Log.e(logTag, "load RewardVideo ad error : " + code + ", " + msg);
            videoLoading = false;
            if (autoShowVideo) {
                sendToGame("ad_error", positionId, 1, 501, "Video LoadFail(" + code + ")", null);
            }
            reportEvent(AdHelper.EVENT_AD_VIDEO_ERROR, positionId, 1, "Video LoadFail(" + code + ")", null);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.i(logTag, "load RewardVideo ad success!");
            rewardVideoAd = ad;
        }

        // This no-argument variant does nothing; the variant taking the ad is the one that stores
        // it and ends the load.
        public void onRewardVideoCached() {
        }

        // Caching ends the load; a load started for a show plays the ad right away, while a silent
        // preload only keeps it for the next request.
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            rewardVideoAd = ad;
            videoLoading = false;
            Log.i(logTag, "onRewardVideoCached....缓存成功");
            if (autoShowVideo) {
                showRewardVideo(ad);
            }
        }
    };
    /**
     * Set by initSdk; needed to create ad loaders, show videos and post work to the UI thread.
     */
    private static FragmentActivity activity;
    private static FrameLayout splashContainer;
    /**
     * Whether the running load should show its ad once cached: true for loads from
     * loadAndShowVideo, false for silent preloads.
     */
    private static boolean autoShowVideo;
    /**
     * True from loadRewardVideo until the cached or error callback, so loadAndShowVideo never
     * starts a second load on top of one.
     */
    private static boolean videoLoading;
    /**
     * Attached to each reward ad just before it is shown, so all play events come here.
     */
    private static TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        // The used ad is cleared before the next silent preload. That way a loadAndShowVideo
        // during the preload waits for it instead of replaying a closed ad.
        public void onAdClose() {
            rewardVideoAd = null;
            Log.i(logTag, "onRewardedAdClosed");
            loadRewardVideo(false);
            sendToGame("ad_closed", positionId, 1, 200, null, null);
        }
        public void onAdShow() {
            Log.i(logTag, "onRewardedAdShow");
            // eCPM data of the ad now showing goes both to the game and to tracking.
            JSONObject ecpmInfo = getEcpmInfo(rewardVideoAd.getMediationManager());
            sendToGame("ad_showed", positionId, 1, 200, null, ecpmInfo);
            reportEvent(AdHelper.EVENT_AD_SHOW, positionId, 1, "", ecpmInfo);
        }

        public void onAdVideoBarClick() {
            Log.i(logTag, "onRewardClick");
            reportAdEvent(AdHelper.EVENT_AD_CLICK, positionId, 1);
        }

        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        // The game gets ad_award only for a valid reward; the tracking reward event is sent in
        // both cases.
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) {
            if (isRewardValid) {
                sendToGame("ad_award", positionId, 1, 200, null, null);
            }
            reportAdEvent(AdHelper.EVENT_AD_REWARD, positionId, 1);
        }

        public void onSkippedVideo() {
            reportAdEvent(AdHelper.EVENT_AD_SKIP_VIDEO, positionId, 1);
        }

        public void onVideoComplete() {
            Log.i(logTag, "onVideoComplete");
            sendToGame("ad_playend", positionId, 1, 200, null,null);
            reportAdEvent(AdHelper.EVENT_AD_FINISH_VIDEO, positionId, 1);
        }

        // Dropping the ad makes the next loadAndShowVideo start a fresh load; unlike onAdClose, no
        // preload starts here.
        public void onVideoError() {
            Log.i(logTag, "onVideoError");
            sendToGame("ad_error", positionId, 1, 500, "video play error", null);
            reportEvent(AdHelper.EVENT_AD_VIDEO_ERROR, positionId, 1, "video play error", null);
            rewardVideoAd = null;
        }
    };
    /**
     * Set only in the start success callback; until then loadAndShowVideo answers with an error
     * and initTtSdk runs SDK init again.
     */
    private static boolean sdkInitialized = false;
    public static String logTag = "AdUtil";
    /**
     * Gets 200 directly when the SDK was already started; otherwise it is handed to
     * DramaManager.initSdk after start success.
     */
    private static DramaManager.StartCallback initCallback;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Sequence number in each tracking line; the first sent event carries 10001, and events
     * dropped for an unset logUrl do not advance it.
     */
    private static int eventCounter = 10000;
    public static final int EVENT_AD_REWARD = 2003; //发放奖励
    public static final int EVENT_AD_SHOW = 2004; //广告曝光
    public static final int EVENT_AD_VIDEO_ERROR = 2005; //广告加载失败或视频播放出错
    public static final int EVENT_AD_FINISH_VIDEO = 2008; //视频播放完成
    public static final int EVENT_AD_CLICK = 2009; //广告点击
    public static final int EVENT_AD_SKIP_VIDEO = 2010; //跳过视频
    /**
     * Tracking endpoint; null or empty turns all tracking off.
     */
    public static String logUrl;

    /**
     * Returns early without a splash container; otherwise loads on the UI thread, asking for an
     * image of the full screen size measured in initSdk.
     */
    public static void loadSplash(int positionId) {
        Log.i(logTag, "开屏广告加载" + splashId);
        if (splashContainer == null) {
            DebugLog.warn(logTag, "此Activity没有开屏广告布局");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdSdk.getAdManager().createAdNative(activity)
                        .loadSplashAd(
                                new AdSlot.Builder()
                                        .setCodeId(splashId)
                                        .setImageAcceptedSize(screenWidth, screenHeight)
                                        .build(),

                                new TTAdNative.CSJSplashAdListener() {
                                    // Load and render failures both clear the container and notify
                                    // the game through closeSplash, with the failure kind as event
                                    // key, and report an error for adType 6 at position 0.
                                    public void onSplashLoadFail(CSJAdError csjAdError) {
                                        Log.i(logTag, "onSplashLoadFail:" + csjAdError.getCode() + "," + csjAdError.getMsg());
                                        closeSplash("load_fail");
                                        reportEvent(EVENT_AD_VIDEO_ERROR, 0, 6, "Splash LoadFail(" + csjAdError.getCode() + ")", null);
                                    }
                                    public void onSplashLoadSuccess() {
                                        Log.i(logTag, "onSplashLoadSuccess");
                                    }
                                    public void onSplashRenderFail(CSJSplashAd csjSplashAd,
                                                                   CSJAdError csjAdError) {
                                        closeSplash("render_fail");
                                        reportEvent(EVENT_AD_VIDEO_ERROR, 0, 6, "Splash LoadFail(" + csjAdError.getCode() + ")", null);
                                    }
                                    // Only a rendered ad is shown; load success alone just logs.
                                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                                        showSplash(csjSplashAd);
                                    }
                                },
                                3500);
            }
        });
    }

    /**
     * registerTime is in epoch seconds, since initTtSdk subtracts it from the current time divided
     * by 1000.
     */
    public static void onActivityCreate(FragmentActivity act, FrameLayout splashView, int registerTime, DramaManager.StartCallback callback) {
        initCallback = callback;
        initSdk(act, splashView, registerTime);
    }

    /**
     * Each key must be present: a missing one makes get return null and toString throw, and
     * channel must parse as an int. The ids read here are used later by SDK init and every ad
     * load.
     */
    public static void initAppLog(Application app, Map<String, Object> config) {
        Log.i(logTag, "onAppCreate");
        appId = config.get("adAppId").toString();
        videoId = config.get("videoId").toString();
        splashId = config.get("splashId").toString();
        gameAppId = config.get("gameAppId").toString();
        Log.i(logTag, "appId=" + appId + ", gVideoAdId=" + videoId + ", gSplashAdId=" + splashId);

        String channelText = config.get("channel").toString();
        channel = Integer.parseInt(channelText);

        String appLogId = config.get("applogId").toString();
        InitConfig initConfig = new InitConfig(appLogId, channelText);
        initConfig.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        initConfig.setAutoStart(true);
        AppLog.init(app, initConfig);
    }

    public interface OaidListener {
        void onResult(int code, String oaid);
    }

    public static interface GameCallback {
        void sendMessage(String msg);
        void onAdEvent(String eventKey, int code, int positionId, int adType, String errorMsg, JSONObject adInfo);
    }

    /**
     * The listener gets code 200 and the id whenever analytics reports a loaded OAID.
     */
    public static void setOaidListener(OaidListener listener) {
        AppLog.setOaidObserver(new IOaidObserver() {
            public void onOaidLoaded(@NonNull Oaid oaid) {
                Log.i("UUID", "appLog获取oaid gOaid=" + oaid.id);
                listener.onResult(200, oaid.id);
            }
        });
    }

    public static void setGameListener(GameCallback listener) {
        gameListener = listener;
    }

    /**
     * The channel replaces the one from initAppLog in tracking payloads; the mediation segment
     * only picks it up if this runs before the SDK is started.
     */
    public static void setConfig(int sesionType, int channelId) {
        sessionType = sesionType;
        channel = channelId;
    }

    /**
     * Also gives analytics the id as its user id string.
     */
    public static void setUserId(int id) {
        userId = id;
        AppLog.setUserUniqueID("" + id);
    }

    /**
     * The listener is set before showing so the first play events already reach it.
     */
    private static void showRewardVideo(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(rewardInteractionListener);
        ad.showRewardVideoAd(activity);
    }

    public static void onAdShowed(int code) {

    }

    public static void onAdClosed(int code) {

    }

    public static void onAdError(int code) {

    }

    public static void onAdReward(int code, JSONObject object) {

    }

    public static void setDebugMode(boolean flag) {

    }

    public static void setPrivacy(int option, boolean value) {

    }

    public static void onDestroyAd() {

    }

    public static void setOrientation2(int orientation) {
    }

    /**
     * The position is stored first so the callbacks of the ad this request shows report it.
     */
    public static void loadAndShowVideo(final int positionId) {
        AdHelper.positionId = positionId;
        loadCount++;
        Log.i(logTag, "========loadAndShowVideo ");
        // Before the SDK has started, the game gets 501 at once and nothing is loaded or queued.
        if (!sdkInitialized) {
            sendToGame("ad_error", positionId, 1, 501, "sdk init fail", null);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A load still on its way, cached or not yet, shows its ad when cached; a second
                // load would play a second video after it.
                if (videoLoading) {
                    autoShowVideo = true;
                } else if (rewardVideoAd != null) {
                    showRewardVideo(rewardVideoAd);
                } else {
                    loadRewardVideo(true);
                }
            }
        });
    }

    /**
     * Both flags are set before the request, so a loadAndShowVideo arriving during it only
     * switches autoShowVideo on.
     */
    private static void loadRewardVideo(boolean autoShow) {
        autoShowVideo = autoShow;
        videoLoading = true;
        TTAdNative ad = TTAdSdk.getAdManager().createAdNative(activity);
        // Each mediated network key gets its own reward custom data string.
        ad.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId(videoId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().setExtraObject("pangle", "pangleRewardCustomData").setExtraObject("gdt", "gdtRewardCustomData").setExtraObject("baidu", "baiduRewardCustomData").build())
                .build(), rewardVideoListener);
    }

    private static void reportAdEvent(int event_code, int positionId, int adType) {
        reportEvent(event_code, positionId, adType, null, null);
    }

    /**
     * Builds one line "time;counter;code;" plus the fields below and posts it inside a JSON
     * payload whose logs array holds that single line.
     */
    private static void reportEvent(int event_code, int positionId, int adType, String errMsg, JSONObject ecpmInfo) {
        if (logUrl == null || logUrl.isEmpty()) {
            return;
        }

        eventCounter++;
        // Local time of the device, formatted with US locale so digits stay ASCII.
        String eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (errMsg == null) errMsg = "";
        String line;

        // Fields are ';'-joined without escaping, so a ';' inside errMsg or the ecpm strings adds
        // a field. Both branches below add the same six fields after str. For example,
        // positionId 3, adType 1, sdkId 12, no ecpm, regDay 1 and sessionType 1 give
        // "3;1;12;;;1;1;;;".
        String str = String.format(Locale.US, "%d;%d;%d;%s", positionId, adType, sdkId, errMsg);
        if (ecpmInfo != null) {
            String preEcpm = ecpmInfo.optString("preEcpm");
            String ptfId = ecpmInfo.optString("ptfId");
            String ritId = ecpmInfo.optString("ritId");
            line = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s" , str, preEcpm, regDay, sessionType, ptfId, ritId, "");
        } else {
            line = String.format(Locale.US, "%s;;%d;%d;;;", str, regDay, sessionType);
        }
        // Example: the fourth sent event, a show with code 2004, begins "<time>;10004;2004;".
        String message = eventTime + ";" + eventCounter + ";" + event_code + ";" + line;
        DebugLog.debug(logTag, "发送广告埋点:" + message);

        ArrayList<String> logs = new ArrayList<>();
        logs.add(message);
        JSONObject payload = new JSONObject();
        // A failure while building the payload only prints a stack trace and the event is lost.
        try {
            //把JSON数据填入JSONObject
            payload.putOpt("app", gameAppId);
            payload.putOpt("realtime", 1);
            payload.putOpt("uid", userId);
            payload.putOpt("ver", appVersion);
            payload.putOpt("channel", channel);
            payload.putOpt("uuid", "");
            payload.putOpt("logs", new JSONArray(logs));

            // postJson returns at once; the server reply is only logged.
            postJson(logUrl, payload.toString(), new ResponseCallback() {
                @Override
                public void onResponse(int code, String body) {
                    DebugLog.debug(logTag, "返回Code=" + code + ", msg=" + body);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed list of supported ad types returned to the caller.
     */
    public static String getAdTypes() {
        return "1,3,5,6,7,8";
    }

    /**
     * Clearing the container removes the splash view; type becomes the event key, such as
     * ad_closed, load_fail or render_fail.
     */
    private static void closeSplash(String type) {
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        if (gameListener != null) {
            // This is the same fixed argument set that initTtSdk sends with ad_empty: code 200,
            // position 0, adType 6 for the splash. Only the event key differs.
            gameListener.onAdEvent(type, 200, 0, 6, "", null);
        }
    }

    /**
     * Real metrics include system bars, so the splash image size covers the whole display.
     * Activity and container are stored before the start, since the success callback's loads use
     * them.
     */
    private static void initSdk(FragmentActivity activity, FrameLayout splashContainer, int registerTime) {
        Log.i(logTag, "onActCreate");
        AdHelper.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        AdHelper.splashContainer = splashContainer;
        initTtSdk(activity.getApplication(), registerTime);
    }

    /**
     * A repeat call, such as from a second activity, skips init and sends 200 to initCallback and
     * ad_empty to the game so the game can move past the splash.
     */
    private static void initTtSdk(Application app, int registerTime) {
        if (sdkInitialized) {
            DebugLog.warn(logTag, "已经初始话，不再需要");
            if (initCallback != null) {
                initCallback.onStart(200);
            }
            if (gameListener != null) {
                gameListener.onAdEvent("ad_empty", 200, 0, 6, "", null);
            }
        } else {
            long timeStamp = new Date().getTime() / 1000;
            // Example: registered 90000 s ago gives 90000/86400 = 1, so regDay 2; a registration
            // more than a day in the future gives 0 or less, which is raised to 1.
            regDay = (int) ((timeStamp - registerTime)/ (24*3600)) + 1;
            if (regDay < 1) {
                regDay = 1;
            }

            // Segment fields are fixed values except channel and the regDay custom entry.
            MediationConfigUserInfoForSegment user = new MediationConfigUserInfoForSegment();
            user.setUserId("msdk_user");
            user.setGender("male");
            user.setChannel(channel + "");
            user.setSubChannel(channel + "");
            user.setAge(999);
            user.setUserValueGroup("msdk-demo-user-value-group");

            Map<String, String> customMap = new HashMap<>();
            customMap.put("regDay", regDay+"");
            user.setCustomInfos(customMap);

            // init configures the SDK; start then reports the result through fail or success.
            TTAdSdk.init(
                    app,
                    new TTAdConfig.Builder()
                            .appId(appId)
                            .useMediation(true)
                            .setMediationConfig(new MediationConfig.Builder().setMediationConfigUserInfoForSegment(user).build())
                            .supportMultiProcess(true)
                            .customController(buildCustomController())
                            .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                // Only logs; sdkInitialized stays false, so later shows get an error and a later
                // onActivityCreate runs init again.
                public void fail(int code, String msg) {
                    Log.i(logTag, "tt sdk init fail:  code = " + code + " msg = " + msg);
                }

                // Marks the SDK ready, preloads a video silently, loads the splash, then starts
                // the drama SDK with the stored callback.
                public void success() {
                    Log.i(logTag, "tt sdk init success: " + TTAdSdk.isInitSuccess());
                    sdkInitialized = true;
                    loadRewardVideo(false);
                    loadSplash(0);
                    DramaManager.initSdk(app, initCallback);
                }
            });
        }
    }

    /**
     * The listener is attached before the view is added so the show event is caught; it reports a
     * show with eCPM for adType 6 at position 0.
     */
    private static void showSplash(CSJSplashAd ad) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.i(logTag, "onSplashAdShow");
                JSONObject ecpmInfo = getEcpmInfo(csjSplashAd.getMediationManager());
                reportEvent(EVENT_AD_SHOW, 0, 6, "", ecpmInfo);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                closeSplash("ad_closed");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            }
        });
        // splashContainer is non-null here because loadSplash returns early without it.
        splashContainer.addView(ad.getSplashView());
    }

    /**
     * Builds the game message; putOpt skips null values, so errorMsg or addInfo is absent when
     * null is passed.
     */
    public static void sendToGame(String eventKey, int positionId, int adType, int code, String errMsg, JSONObject ecpmInfo) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("module", "ad");
            result.putOpt("sdkName", "QttAd");
            result.putOpt("eventKey", eventKey);
            result.putOpt("code", code);
            result.putOpt("positionId", positionId);
            result.putOpt("sdkId", sdkId);
            result.putOpt("adType", adType);
            result.putOpt("taskId", 0);
            result.putOpt("addInfo", ecpmInfo);
            result.putOpt("errorMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JavaToGame", result.toString());
        if (gameListener != null) {
            gameListener.sendMessage(result.toString());
        } else {
            Log.e("JavaToGame", "please call JavaToGame.setJavaToGame() first");
        }
    }

    /**
     * Returns null when there is no manager or no shown eCPM; otherwise four keys with unit fixed
     * at 1. reportEvent reads three of them with optString, so a missing one becomes an empty
     * field.
     */
    private static JSONObject getEcpmInfo(MediationBaseManager manager) {
        JSONObject ecpmInfo = null;
        if (manager != null) {
            MediationAdEcpmInfo ecpm = manager.getShowEcpm();
            if (ecpm != null) {
                String preEcpm = ecpm.getEcpm();
                String ptfId = ecpm.getSdkName();
                String ritId = ecpm.getSlotId();
                ecpmInfo = new JSONObject();
                try {
                    ecpmInfo.putOpt("preEcpm", preEcpm);
                    ecpmInfo.putOpt("ptfId", ptfId);
                    ecpmInfo.putOpt("ritId", ritId);
                    ecpmInfo.putOpt("unit", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ecpmInfo;
    }

    /**
     * Write-external, Android id and audio recording are refused and MAC and Android id come back
     * empty; the other members keep the base class answers.
     */
    private static TTCustomController buildCustomController() {
        //自定义隐私控制权限
        TTCustomController controller = new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }
        };
        return controller;
    }

    private interface ResponseCallback {
        void onResponse(int code, String msg);
    }

    /**
     * Each call starts a new thread and client, and the callback runs on that thread. Any
     * exception gives 102 with "error"; otherwise 200 is passed whatever the HTTP status.
     */
    private static void postJson(String url, String json, ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                            , json);
                    Request req = new Request.Builder()
                            .addHeader("Content-type", "application/json")
                            .url(url)
                            .post(body)
                            .build();
                    Response response = client.newCall(req).execute();
                    String rsp = response.body().string();
                    callback.onResponse(200, rsp);
                } catch (Exception e) {
                    callback.onResponse(102, "error");
                }
            }
        }).start();
    }
}
