/*
 * Sends analytics events over HTTP. Each report method formats its two numbers as "a;b" and passes
 * them to sendEvent with a fixed event code. sendEvent adds a timestamp and a running sequence
 * number, wraps that line in JSON with the app, user, version and channel fields, and posts it to
 * AppInfo.logUrl. Nothing is sent, and the counter does not move, while that URL is null or empty.
 */
package com.telmenia.game;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.sdk.util.AppInfo;
import lib.sdk.util.HttpClient;
import lib.sdk.util.Logger;

public class EventTracker {
    public static String appName = "";
    /**
     * Incremented before use, so the first event sent carries 101.
     */
    private static int eventSeq = 100; //上报事件的序号

    private static void sendEvent(int code, String content) {
        if (AppInfo.logUrl == null || AppInfo.logUrl.isEmpty()) return;

        EventTracker.eventSeq ++;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // For example, reportAdRequest(7, 1) as the first event gives a line ending in
        // ";101;2002;7;1".
        String msg = df.format(new Date()) + ";" + eventSeq + ";" + code + ";" + content;
        Logger.info("ManagerSt", "发送埋点:" + code + ", " + content);

        // Each post carries a one-item logs array.
        List<String> list = new ArrayList<>();
        list.add(msg);

        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.putOpt("app", EventTracker.appName); //事件携带的参数
            jsonMap.putOpt("realtime", 1);
            jsonMap.putOpt("uid", AppInfo.userId);
            jsonMap.putOpt("ver", AppInfo.appVersion);
            jsonMap.putOpt("channel", AppInfo.getChannel());
            jsonMap.putOpt("uuid", "");
            jsonMap.putOpt("logs", new JSONArray(list));
            // The response is only logged, and a failed send is not retried.
            HttpClient.post(AppInfo.logUrl, jsonMap.toString(), new HttpClient.HttpCallback() {
                @Override
                public void onResponse(int code, String message) {
                    Log.i("ManagerSt", "返回Code=" + code + ", msg=" + message);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上报广告请求
    public static void reportAdRequest(int positionId, int type) {
        sendEvent(2002, String.format("%d;%d", positionId, type));
    }

    //广告弹出
    public static void reportAdStart(int positionId, int type) {
        sendEvent(2001, String.format("%d;%d", positionId, type));
    }

    //播放游戏时长
    public static void reportDuration(long levelId, int duration) {
        sendEvent(1202, String.format("%d;%d", levelId, duration));
    }

    //开始新关卡
    public static void reportLevelStart(long levelId, int mode) {
        sendEvent(1201, String.format("%d;%d", levelId, mode));
    }

    //游戏失败
    public static void reportLevelFail(long levelId, int score) {
        sendEvent(1204, String.format("%d;%d", levelId, score));
    }

    //其它自定义事件
    public static void reportCustomEvent(String info) {
        // info is sent as given, so it may hold its own ';'-separated fields.
        sendEvent(1200, info);
    }
}
