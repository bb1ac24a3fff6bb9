/*
 * Hosts the Cocos2d-x game view and connects it to the SDK helpers. onCreate runs initSdks, which
 * sets up AppInfo and the AuthManager singleton and stores the first-launch time. It then starts
 * the ad and startup helpers and registers a listener that passes Java-side messages into the
 * game's JavaScript. Most lifecycle, result, permission and intent callbacks call super and are
 * then forwarded to AuthManager. onBackPressed is the exception: it does not call super. The back
 * key goes to AppInfo first whenever AppInfo says it can handle it.
 */
package com.telmenia.game;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telmenia.bridge.JavaToGame;
import com.telmenia.bridge.JavaToGameListener;

import java.util.Date;

import ad.bridge.AdHelper;
import lib.sdk.auth.AuthManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.StartupHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ActivityGame extends Cocos2dxActivity {

    private final String TAG = ActivityGame.class.getName();
    public boolean overlayPending = false;
    private LinearLayout overlayView;
    private WindowManager overlayWindow;

    /**
     * The message is placed inside a single-quoted JavaScript string literal without escaping, so
     * callers must pass text with no single quote or backslash.
     */
    private void sendEventToJs(final String eventMessage) {
        // evalString is queued on the GL thread, where the Cocos2d-x JavaScript engine runs,
        // rather than being called from the caller's thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("G.MiddleMgr.handleEventJson('" + eventMessage+ "')");
            }
        });
    }

    private void initSdks(){
        AppInfo.init(this);
        Application app = this.getApplication();

        AuthManager.getInstance().init(app);

        // 统计注册时间
        String regTimeStr = AppUtils.get(this, "RegTime", "");
        if (regTimeStr == null || regTimeStr.isEmpty()) {
            regTimeStr = "" + new Date().getTime() / 1000;
            AppUtils.put(this, "RegTime", regTimeStr);
        }
        // Integer.valueOf throws NumberFormatException if the stored text is not a decimal number
        // within int range.
        int regTime = Integer.valueOf(regTimeStr);

        // AuthManager gets the Application in init before it gets this activity in onCreate.
        AuthManager.getInstance().onCreate(this);

        // SDK初始化
        AdHelper.onActivityCreate(this, null, regTime, null);
        StartupHelper.init(this);
        JavaToGame.setJavaToGame(new JavaToGameListener() {
            @Override
            public void onMessage(String message) {
                sendEventToJs(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AuthManager.getInstance().onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish-on-back does not happen here.
        AuthManager.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // An AppInfo orientation of 1 requests sensor landscape and 2 requests portrait. Any other
        // value leaves the requested orientation unchanged. The request is made before super
        // handles the change.
        if (AppInfo.orientation == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (AppInfo.orientation == 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onConfigurationChanged(newConfig);
        AuthManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdks();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // This requests a 5-6-5 RGB surface with zero alpha bits, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8); // 关闭alpha
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        AuthManager.getInstance().onDestroy(this);
        AppInfo.release(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when AppInfo reports it can handle it. Every other key,
        // and back otherwise, goes to the Cocos2d-x superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && AppInfo.canHandleBack()) {
            AppInfo.handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        AuthManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AuthManager.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AuthManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AuthManager.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // overlayPending is public, though nothing in the app sets it. Once set, the overlay is
        // removed on the next resume, and both fields are cleared even if one was already null.
        if (overlayPending) {
            overlayPending = false;
            if (overlayView != null && overlayWindow != null) {
                overlayWindow.removeView(overlayView);
            }
            overlayView = null;
            overlayWindow = null;
        }

        AuthManager.getInstance().onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AuthManager.getInstance().onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AuthManager.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthManager.getInstance().onStop(this);
    }



}
