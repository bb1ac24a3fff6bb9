/*
 * Turns JSON command strings from the game side into calls on AppInfo, GameManager and
 * AuthManager, and answers with a JSON string. doCommand parses the request and keeps it in
 * sRequest for the length of the call so getArgs can read it. It picks a handler by the "module"
 * field and passes the "args" object, or an empty one when args is absent. The handlers, except
 * the webview one, switch on "cmd", read fields with opt getters and return {"code": ...,
 * "result": {...}}, where 200 means handled and 300 means not recognized. The command handlers
 * call AppInfo.ensureInit before each AppInfo call.
 */
package com.telmenia.bridge;

import lib.sdk.auth.AuthManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.Logger;
import com.telmenia.game.EventType;
import com.telmenia.game.GameManager;
import com.telmenia.game.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

public class GameToJava {

    /**
     * Request keys read by doCommand; the "module" key is read by its literal instead.
     */
    private static final String SDK_NAME = "sdkName";
    private static final String CMD_NAME = "cmd";
    private static final String ARGS = "args";

    /**
     * Parsed request of the doCommand call in progress; set once parsing succeeds and reset to
     * null before doCommand returns.
     */
    private static JSONObject sRequest;

    /**
     * Starts at 200 and sets 300 only in the default branch, unlike the share, device and ad
     * handlers. Listed commands with empty bodies, such as "logout", therefore still reply
     * {"code":200,"result":{}}.
     */
    private static JSONObject doAuthCommand(String sdkName, String cmd, JSONObject json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject retObject = new JSONObject();
        int code = 200;
               switch (cmd) {
            case "faceVerify":
                break;
            case "login":
                // optInt gives 0 when the key is missing or not numeric, so a request without
                // authType logs in with type 0.
                int authType = json.optInt("authType");
                AppInfo.ensureInit();
                AppInfo.login(authType);
                break;
            case "app_clearUser":
                AppInfo.ensureInit();
                AppInfo.clearUser();
                break;
            case "isSupportRealName":
                break;
            case "requestRealNameInfo":
                break;
            case "openRealNameAlert":
                break;
            case "isSupportOpenRealNameAlert":
                break;
            case "logout":
                break;
            case "setGameHotFixedVersion":
                break;
            case "setUid":
                int uid = json.optInt("uid");
                // The group tag reaches GameManager before AppInfo is initialized; optString gives
                // "" when "group_tag" is absent.
                GameManager.setUserGroup(uid, json.optString("group_tag"));
                AppInfo.ensureInit();
                AppInfo.setUid(uid);
                break;
            case "setLogUrl":
                String logUrl = json.optString("logUrl");
                AppInfo.ensureInit();
                AppInfo.setLogUrl(logUrl);
                break;
            case "setVersion":
                String version = json.optString("version");
                AppInfo.ensureInit();
                AppInfo.setVersion(version);
                break;
            case "setRegisterTime":
                int regTime = json.optInt("regTime");
                AppInfo.ensureInit();
                AppInfo.setRegisterTime(regTime);
                break;
            case "showExitAlert":
                // Answers a fixed false without calling anything.
                retObject.putOpt("value", false);
                break;
            case "getAuthInfo":
                // Replaces the result object outright, so the reply's "result" is AuthManager's
                // object itself rather than a wrapper holding "value".
                retObject = AuthManager.getInstance().getAuthInfo();
                break;
            case "enterGame":
                // Posts the enter-game event with code 200 and a fixed "a"/"0" parameter; nothing
                // from args is passed on.
                GameManager.postEvent(EventType.EVENT_ENTER_GAME, 200, new JsonParam("a", "0"));
                break;
            case "showFeedback":
                AppInfo.ensureInit();
                // Calls callService with uid 0 and an empty number, and returns whatever it yields
                // as "value".
                retObject.putOpt("value", AppInfo.callService(0, ""));
                break;
            case "showQttAuth":

                // Makes the same call as the "login" case with authType fixed at 1.
                AppInfo.ensureInit();
                AppInfo.login(1);
                break;
            case "setGameConfigs":
                // Hands over the whole args object, serialized, rather than any one field of it.
                GameManager.parseConfig(json.toString());
                break;
            case "reportQttInfo":
                String infoType = json.optString("infoType");
                String userId = json.optString("openId");
                String extJson = json.optString("extStr");
                AppInfo.ensureInit();
                AppInfo.reportQttInfo(infoType, userId, extJson);
                break;
            case "openQttQrGame":
                String qttQrUrl = json.optString("gameUrl");
                AppInfo.ensureInit();
                AppInfo.openQttQrGame(qttQrUrl);
                break;
            case "showWithdrawAuth":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.showWithdrawAuth());
                break;
            case "setItemData":
                // opt returns the raw value, so "count" may arrive as a number, a string or null
                // when missing.
                GameManager.onCoinUpdate(json.optString("id"), json.opt("count"));
                break;
            default:
                code = 300;
                break;
        }
        // Every path reaches this point, so any listed or unknown auth command gets a "result"
        // key, empty when nothing was filled in.
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", retObject);
        return jsonObject;
    }

    /**
     * Starts at 300 and only the matched cases set 200; with no default branch, an unknown cmd
     * replies {"code":300,"result":{}}.
     */
    private static JSONObject doShareCommand(String sdkName, String cmd, JSONObject json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject retObject = new JSONObject();
        int code = 300;
        switch (cmd) {
            case "shareWXLink":
                String title = json.optString("title");
                String text = json.optString("desc");
                String linkUrl = json.optString("link");
                String imgUrl = json.optString("iconUrl");
                AppInfo.ensureInit();
                // The image URL is passed before the link URL, the reverse of the order in which
                // they are read.
                retObject.putOpt("value", AppInfo.shareWxLink(title, text, imgUrl, linkUrl));
                code = 200;
                break;
            case "shareQttQuick":
                String metaId = json.optString("actId");
                String index = json.optString("actIndex");
                int num = json.optInt("count");
                // optJSONObject gives null when "attach" is missing or not an object, and that
                // null is passed on unchanged.
                JSONObject attach = json.optJSONObject("attach");
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.shareQttQuick(metaId, index, num, attach));
                code = 200;
                break;
        }

        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", retObject);
        return jsonObject;
    }

    /**
     * Same 300-unless-matched scheme as the share handler. getSharedPreferencesForKey,
     * isApplicationExist, setSharedPreferencesForKey and requestLocation set 200 without doing
     * anything else.
     */
    private static JSONObject doDeviceCommand(String sdkName, String cmd, JSONObject json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject retObject = new JSONObject();
        int code = 300;
        switch (cmd) {
            case "camera":
                int imageType = json.optInt("imageType");
                AppInfo.ensureInit();
                AppInfo.openCamera(imageType);
                code = 200;
                break;
            case "copyString":
                String text = json.optString("text");
                AppInfo.ensureInit();
                AppInfo.copyString(text);
                code = 200;
                break;
            case "getAppName":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getAppName());
                code = 200;
                break;
            case "getPasteString":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getPasteString());
                code = 200;
                break;
            case "getAppPackageName":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getAppPackageName());
                code = 200;
                break;
            case "getDeviceInfo":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getDeviceInfo());
                code = 200;
                break;
            case "getVersionName":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getVersionName());
                code = 200;
                break;
            case "getVersionCode":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getVersionCode());
                code = 200;
                break;
            case "getIDFA":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getIdfa());
                code = 200;
                break;
            case "getUDID":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getUdid());
                code = 200;
                break;
            case "getUserDataSavePath":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getUserDataSavePath());
                code = 200;
                break;
            case "getSharedPreferencesForKey":
                code = 200;
                break;
            case "getDeviceName":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getDeviceName());
                code = 200;
                break;
            case "getApnType":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getApnType());
                code = 200;
                break;
            case "isApplicationExist":
                code = 200;
                break;
            case "showAlert":
                String showAlertId = json.optString("alertId");
                // Show and close alerts only post events to GameManager; the alert id is "" when
                // "alertId" is absent.
                GameManager.postEvent(EventType.EVENT_SHOW_ALERT, 200, new JsonParam("alertId", showAlertId));
                code = 200;
                break;
            case "closeAlert":
                String closeAlertId = json.optString("alertId");
                GameManager.postEvent(EventType.EVENT_CLOSE_ALERT, 200, new JsonParam("alertId", closeAlertId));
                code = 200;
                break;
            case "callService":
                int uid = json.optInt("uid");
                String number = json.optString("phoneNumber");
                AppInfo.ensureInit();
                // Unlike the auth module's "showFeedback", which passes uid 0 and an empty number,
                // this takes both values from args.
                AppInfo.callService(uid, number);
                code = 200;
                break;
            case "openMarketApp":
                String appPkg = json.optString("appPkg");
                String marketPkg = json.optString("marketPkg");
                AppInfo.ensureInit();
                AppInfo.openMarketApp(appPkg, marketPkg);
                code = 200;
                break;
            case "setOrientation":
                int orientation = json.optInt("orientation");
                AppInfo.ensureInit();
                AppInfo.setOrientation(orientation);
                code = 200;
                break;
            case "getOperator":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getOperator());
                code = 200;
                break;
            case "setSharedPreferencesForKey":
                code = 200;
                break;
            case "getMainGameId":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getMainGameId());
                code = 200;
                break;
            case "getDefaultGameId":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getDefaultGameId());
                code = 200;
                break;
            case "requestLocation":
                code = 200;
                break;
            case "toast":
                String toastText = json.optString("msg");
                AppInfo.ensureInit();
                AppInfo.toast(toastText);
                code = 200;
                break;
            case "getIMEI":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getImei());
                code = 200;
                break;
            case "getChannelId":
                AppInfo.ensureInit();
                retObject.putOpt("value", AppInfo.getChannel());
                code = 200;
                break;
            case "vibrate":
                // optInt gives 0 when "dt" is absent.
                int dt =json.optInt("dt");
                AppInfo.ensureInit();
                AppInfo.vibrate(dt);
                code = 200;
        }


        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", retObject);
        return jsonObject;
    }

    /**
     * code starts unassigned and each branch sets it. Every listed cmd yields 200, including
     * unknown adType values, and only an unknown cmd reaches 300.
     */
    private static JSONObject doAdCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject retObject = new JSONObject();
        int code;
        switch (cmd) {
            case "initCustomMap":
                int registerDay = args.optInt("registerDay");
                int channel = args.optInt("channel");
                AppInfo.ensureInit();
                AppInfo.initCustomMap(registerDay, channel);
                code = 200;
                break;
            case "loadAndShowAD":
                int positionId = args.optInt("positionId");
                int adType = args.optInt("adType");
                // Dispatches on adType: 1 splash, 3 interstitial, 5 reward, 6 full screen with
                // positionId ignored, 7 feed and 8 custom with uiInfo. For example,
                // {"positionId":4,"adType":5} calls showRewardAd(4). Any other value, including 0
                // when adType is missing, replies 200 with no call.
                if (adType == 1) {
                    AppInfo.ensureInit();
                    AppInfo.showSplashAd(positionId);
                    code = 200;
                } else if (adType == 3) {
                    AppInfo.ensureInit();
                    AppInfo.showInterstitialAd(positionId);
                    code = 200;
                } else if (adType == 5) {
                    AppInfo.ensureInit();
                    AppInfo.showRewardAd(positionId);
                    code = 200;
                } else if (adType == 6) {
                    AppInfo.ensureInit();
                    AppInfo.showFullScreenAd();
                    code = 200;
                } else if (adType == 7) {
                    AppInfo.ensureInit();
                    AppInfo.showFeedAd(positionId);
                    code = 200;
                } else if (adType == 8) {
                    JSONObject uiInfo = args.optJSONObject("uiInfo");
                    AppInfo.ensureInit();
                    AppInfo.showCustomAd(positionId, uiInfo);
                    code = 200;
                } else {
                    code = 200;
                }
                break;
            case "setADVisible":
                int visiblePositionId = args.optInt("positionId");
                int visibleAdType = args.optInt("adType");
                boolean show = args.optBoolean("visible");
                // Type 7 toggles the banner and ignores positionId, type 8 toggles the ad at that
                // position, and other types reply 200 with no change.
                if (visibleAdType == 7) {
                    AppInfo.ensureInit();
                    AppInfo.setBannerVisible(show);
                    code = 200;
                } else if (visibleAdType == 8) {
                    AppInfo.ensureInit();
                    AppInfo.setAdVisible(visiblePositionId, show);
                    code = 200;
                } else {
                    code = 200;
                }
                break;
            case "clearAD":
                int clearPositionId = args.optInt("positionId");
                int clearAdType = args.optInt("adType");
                // Same mapping as setADVisible: type 7 clears the banner, type 8 clears by
                // position, and other types only reply 200.
                if (clearAdType == 7) {
                    AppInfo.ensureInit();
                    AppInfo.clearBannerAd();
                    code = 200;
                } else if (clearAdType == 8) {
                    AppInfo.ensureInit();
                    AppInfo.clearAdByPosition(clearPositionId);
                    code = 200;
                } else {
                    code = 200;
                }
                break;
            case "clearAllAD":
                code = 200;
                break;
            // Case labels match the game's strings exactly, "Surport" spelling included; a renamed
            // label would fall through to 300.
            case "getSurportAdTypes":
                AppInfo.ensureInit();
                retObject.putOpt("value",AppInfo.getSupportAdTypes());
                code = 200;
                break;
            case "canSeeAd":
                code = 200;
                break;
            case "getSurportSdkIds":
                AppInfo.ensureInit();
                retObject.putOpt("value",AppInfo.getSupportSdkIds());
                code = 200;
                break;
            case "setAdTest":
                code = 200;
                break;
            default:
                code = 300;
        }
        jsonObject.putOpt("code", code);
        jsonObject.putOpt("result", retObject);
        return jsonObject;
    }

    /**
     * Ignores cmd, so any command in the webview module opens the page at "webUrl" ("" when
     * absent) and replies 200.
     */
    private static JSONObject doWebViewFromSdk(String sdkName, String cmd, JSONObject json) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject retObject = new JSONObject();
        String webUrl = json.optString("webUrl");
        AppInfo.ensureInit();
        AppInfo.openWebView(webUrl);
        jsonObject.putOpt("code", 200);
        jsonObject.putOpt("result", retObject);
        return jsonObject;
    }

    /**
     * Logs the input, parses it and routes it to the module handler, whose object becomes the
     * reply. For example, {"module":"ad","cmd":"clearAllAD"} gets empty args and returns
     * {"code":200,"result":{}}. An unknown module returns {"code":300} and unparsable input
     * returns {"code":500}; neither of these has a "result" key.
     */
    public static String doCommand(String input) {
        Logger.log("GameToJava", "########doCommand json = " + input);
        JSONObject retObject = null;
        // 300: unknown module, 500: malformed request
        int code = 200;
        try {
            // The JSONObject constructor throws JSONException on malformed text, which skips
            // dispatch and leads to code 500.
            sRequest = new JSONObject(input);
            // optString gives "" for a missing key, so the switch below never sees null and a
            // request without "module" takes the default branch.
            String moduleName = sRequest.optString("module");
            String sdkName = sRequest.optString(SDK_NAME);
            String cmd = sRequest.optString(CMD_NAME);
            JSONObject args = sRequest.optJSONObject(ARGS);
            // An empty args object lets every handler call opt getters without null checks; their
            // fields then take the opt defaults (0, "" or null).
            if (args == null) {
                args = new JSONObject();
            }
            switch (moduleName) {
                case "share":
                    retObject = doShareCommand(sdkName, cmd, args);
                    break;
                case "auth":
                    retObject = doAuthCommand(sdkName, cmd, args);
                    break;
                case "device":
                    retObject = doDeviceCommand(sdkName, cmd, args);
                    break;
                case "webview":
                    retObject = doWebViewFromSdk(sdkName, cmd, args);
                    break;
                case "ad":
                    retObject = doAdCommand(sdkName, cmd, args);
                    break;
                default:
                    code = 300;
                    break;
            }
        } catch (JSONException e) {
            code = 500;
            e.printStackTrace();
        }

        // Runs only when no handler produced a reply, that is, for codes 300 and 500.
        if (retObject == null) {
            retObject = new JSONObject();
            try {
                retObject.putOpt("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.log("JavaToGame", "ret: " + retObject.toString());
        // Cleared so that getArgs stops returning this request once the reply is built.
        sRequest = null;
        return retObject.toString();
    }

    /**
     * Reads AppInfo directly, with no ensureInit call before it.
     */
    public static String getDefaultGameId() {

        return AppInfo.getDefaultGameId();
    }

    /**
     * Returns the whole parsed request (module, sdkName, cmd and args), not just its args object,
     * and only while a doCommand call has it set; otherwise null.
     */
    public static JSONObject getArgs() {
        return sRequest;
    }

    /**
     * Serializes AppInfo's loaded configuration object as the reply string.
     */
    public static String getGameConfig() {
        JSONObject configs = AppInfo.loadGameConfig();
        return configs.toString();
    }
}
