/*
 * Activity that receives WeChat SDK callbacks. It builds an IWXAPI with WechatHelper.appId and
 * passes each incoming intent to handleIntent, which calls onReq or onResp on this activity. Login
 * responses go to WechatHelper.onAuthResult, with 200 and the auth code or 201 and a message. The
 * activity closes itself after any request or response.
 */
package com.telmenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import lib.sdk.util.WechatHelper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WechatHelper.appId, false);
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login responses are handled; every other response type just closes the activity.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: //登录请求
            {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    //登录成功,code
                    SendAuth.Resp sp = ((SendAuth.Resp) resp);
                    // The temporary code from the login response is passed on as the message.
                    WechatHelper.onAuthResult(200, sp.code);
                }
                else {
                    WechatHelper.onAuthResult(201, "授权失败");
                }
                break;
            }
        }
        finish();
    }
}
