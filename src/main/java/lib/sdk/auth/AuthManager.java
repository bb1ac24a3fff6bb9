/*
 * A single shared instance holds the application context, the activity in front and the signed-in
 * user's JSON. The host activity passes its lifecycle calls here: create, start, restart, resume
 * and new intent each record the activity, and destroy clears it only when it is the one recorded,
 * so a late destroy of an older activity does not wipe a newer one. CAMERA_CODE links
 * AppInfo.openCamera to onActivityResult, which turns the camera result into a device/camera
 * message to the game.
 */
package lib.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lib.sdk.util.AppInfo;
import lib.sdk.util.Logger;
import lib.sdk.util.PermissionHelper;

/** Keeps the app context, the current activity and the signed-in user. */
public class AuthManager {
    public static final int CAMERA_CODE = 901;
    private static final AuthManager instance = new AuthManager();

    public Context context;
    public Activity activity;
    public JSONObject user;

    public static AuthManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this static instance does not hold on to the
        // activity that was passed in.
        this.context = context.getApplicationContext();
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /** The dangerous permissions the manifest declares that are not granted yet. */
    public List<String> getPermissions(Activity activity) {
        List<String> list = new ArrayList<>();
        try {
            for (String p : activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                // PermissionHelper.texts returns null for names outside its phone, storage,
                // location and camera patterns, so only those kinds can be listed.
                if (PermissionHelper.texts(p) != null && ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    list.add(p);
                }
            }
        } catch (Exception e) {
            Logger.warn("AuthManager", "读取权限失败" + e.getMessage());
        }
        return list;
    }

    public JSONObject getAuthInfo() {
        return user;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_CODE) {
            // RESULT_OK becomes 200; a cancel or any other result becomes 201.
            AppInfo.sendToGame("device", "camera", resultCode == Activity.RESULT_OK ? 200 : 201, null, null);
        }
    }

    public void onBackPressed() {
        if (activity != null) activity.finish();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onRestart(Activity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (this.activity == activity) this.activity = null;
    }

    public void onAttachedToWindow() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
