/*
 * Wraps the WeChat open SDK. register must run first: it creates the API with the wxAppId
 * meta-data value. login and shareLink send their requests through that API, and onAuthResult
 * turns a login outcome into the signed-in user plus an auth/login message to the game. Without
 * register, api stays null, so login reports failure at once and shareLink returns false.
 */
package lib.sdk.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import lib.sdk.auth.AuthManager;

public class WechatHelper {
    public static String appId = "";
    private static IWXAPI api;

    public static void register(Context context) {
        appId = AppUtils.getConfig(context, "wxAppId");
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    /** The answer comes to WXEntryActivity; when WeChat takes no request the game is told now. */
    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for a code that can be exchanged for the user's profile;
        // state comes back with the answer.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (api == null || !api.sendReq(req)) onAuthResult(201, "微信未安装");
    }

    public static boolean shareLink(String title, String text, String url) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each share's transaction label different.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the link to a chat, not to the moments feed.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api != null && api.sendReq(req);
    }

    /** On 200 message is the auth code, kept as the signed-in user. */
    public static void onAuthResult(int code, String message) {
        JSONObject user = new JSONObject();
        try {
            user.put("code", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any code other than 200, the stored user is left as it was.
        if (code == 200) AuthManager.getInstance().user = user;
        Logger.info("WechatHelper", "微信登录结果" + code);
        // On success the game gets the user JSON and "success"; on failure it gets no data and the
        // failure message.
        AppInfo.sendToGame("auth", "login", code, code == 200 ? user : null, code == 200 ? "success" : message);
    }
}
