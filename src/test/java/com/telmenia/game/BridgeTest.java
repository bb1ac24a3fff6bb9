package com.telmenia.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.telmenia.bridge.GameToJava;
import com.telmenia.bridge.JavaToGame;
import com.telmenia.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import ad.bridge.AdHelper;
import lib.sdk.auth.AuthManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Before
    public void fresh() {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @Test
    public void gameToJavaModules() throws Exception {
        ActivityGame game = host().get();
        assertFalse(result("auth", "showExitAlert", null).getBoolean("value"));
        assertFalse(result("share", "shareQttQuick", null).getBoolean("value"));
        result("device", "copyString", new JSONObject().put("text", "abc"));
        assertEquals("abc", result("device", "getPasteString", null).getString("value"));
        assertEquals("com.qianshao.dxsx", result("device", "getAppPackageName", null).getString("value"));
        result("device", "toast", new JSONObject().put("msg", "hi"));
        Driver.idle(100);
        assertEquals("hi", Driver.toast());
        result("webview", "open", new JSONObject().put("webUrl", "http://127.0.0.1/w"));
        assertEquals("http://127.0.0.1/w", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("1,3,5,6,7,8", result("ad", "getSurportAdTypes", null).getString("value"));
    }

    @Test
    public void unknownAndMalformedRequests() throws Exception {
        assertEquals("{\"code\":300}", GameToJava.doCommand("{\"module\":\"pay\",\"cmd\":\"getAppName\"}"));
        assertEquals("{\"code\":500}", GameToJava.doCommand("{module"));
        for (String module : new String[]{"auth", "share", "device", "ad"}) {
            assertEquals(300, Driver.command(module, "nope", null).getInt("code"));
        }
    }

    @Test
    public void javaToGameAndAdEventsReachTheGame() throws Exception {
        Driver.home(0, 0);
        JavaToGame.send(new JSONObject().put("eventKey", "ping"));
        AdHelper.sendToGame("ad_award", 1008, 1, 200, null, null);
        AdHelper.sendToGame("ad_closed", 1008, 1, 200, null, null);
        Driver.idle(500);
        assertTrue(told("G.MiddleMgr.handleEventJson('{\"eventKey\":\"ping\"}')"));
        assertTrue(told("\"eventKey\":\"addItemData\",\"code\":200,\"data\":{\"id\":402,\"count\":2}"));
    }

    @Test
    public void gameHost() throws Exception {
        ActivityController<ActivityGame> host = host();
        ActivityGame game = host.get();
        assertSame(game, AuthManager.getInstance().activity);
        JavaToGame.send(new JSONObject().put("eventKey", "ping"));
        Driver.idle(100);
        assertTrue(told("G.MiddleMgr.handleEventJson('{\"eventKey\":\"ping\"}')"));

        result("device", "camera", null);
        Intent camera = shadowOf(game).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(game).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        Driver.idle(100);
        assertTrue(told("\"eventKey\":\"camera\",\"code\":200"));

        result("device", "setOrientation", new JSONObject().put("orientation", 2));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.configurationChange(turned);
        assertSame(game, host.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Driver.idle(100);
        assertTrue(told("\"eventKey\":\"backPressed\""));
        assertFalse(game.isFinishing());
        host.pause().stop().destroy();
        assertNull(AuthManager.getInstance().activity);
    }

    @Test
    public void weChatLoginAndShareGoThroughWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        host();
        result("auth", "login", null);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertTrue(result("share", "shareWXLink", new JSONObject().put("title", "T").put("link", "http://127.0.0.1/s")).getBoolean("value"));
        assertEquals("http://127.0.0.1/s", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_wxwebpageobject_webpageUrl"));

        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "c1").isFinishing());
        assertTrue(told("\"eventKey\":\"login\",\"code\":200,\"data\":{\"code\":\"c1\"}"));
        assertEquals("c1", Driver.command("auth", "getAuthInfo", null).getJSONObject("result").getString("code"));
    }

    @Test
    public void weChatMissingOrRefused() throws Exception {
        host();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        result("auth", "login", null);
        Driver.idle(100);
        assertTrue(told("\"eventKey\":\"login\",\"code\":201,\"errorMsg\":\"微信未安装\""));
        assertFalse(result("share", "shareWXLink", new JSONObject().put("link", "http://127.0.0.1/s")).getBoolean("value"));
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(told("\"eventKey\":\"login\",\"code\":201,\"errorMsg\":\"授权失败\""));
    }

    private static ActivityController<ActivityGame> host() {
        return Robolectric.buildActivity(ActivityGame.class).setup();
    }

    /** WeChat's answer to the sign-in request, sent as WeChat sends it, to the activity it names. */
    private static WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.qianshao.dxsx";
        args.bundle = new Bundle();
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.qianshao.dxsx.wxapi.WXEntryActivity", intent.getComponent().getClassName());
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        Driver.idle(100);
        return entry;
    }

    private static JSONObject result(String module, String cmd, JSONObject args) throws Exception {
        JSONObject reply = Driver.command(module, cmd, args);
        assertEquals(200, reply.getInt("code"));
        return reply.getJSONObject("result");
    }

    private static boolean told(String part) {
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.contains(part)) return true;
        }
        return false;
    }
}
