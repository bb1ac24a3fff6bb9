/*
 * Static bridge for the game. It keeps the host activity and the session values, answers device
 * queries, opens other screens and forwards ad calls. The uid, log url, version, register time,
 * channel and udid prefix are saved through AppUtils, so they outlive the process; ensureInit
 * reads them back once, and the uid, log url and version are also copied into AdHelper. Replies go
 * to the game through sendToGame, which builds one JSON envelope and hands it to JavaToGame. init
 * must run before open, setOrientation or canHandleBack can reach an activity.
 */
package lib.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.telmenia.bridge.JavaToGame;
import com.telmenia.game.ActivityFeedback;
import com.telmenia.game.AdManager;

import java.util.Scanner;

import ad.bridge.AdHelper;
import lib.sdk.auth.AuthManager;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game asks of the device, the session values it sets, and its ads. */
public class AppInfo {
    private static final String TAG = "AppInfo";

    public static String appModel;
    public static boolean permissionRequested;
    public static String logUrl = "";
    public static int userId;
    public static String appVersion = "";
    public static String appName = "";
    /**
     * The last value given to setOrientation, kept even when no activity was there to apply it.
     */
    public static int orientation;
    public static int registerTime;
    private static int channel;
    /**
     * Put in front of the device id by getUdid; with prefix "ab" and device id "x1" the udid is
     * "abx1".
     */
    private static String udidPrefix = "";
    private static Activity activity;
    /**
     * Set once the stored values have been read. Later calls skip the read, so values set through
     * the setters since then are not replaced by a reload.
     */
    private static boolean loaded;

    public static void init(Activity activity) {
        AppInfo.activity = activity;
        appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public static void release(Activity activity) {
        if (AppInfo.activity == activity) AppInfo.activity = null;
    }

    // The splash sets the channel before any host exists, so the app context stands in then.
    private static Context ctx() {
        return activity != null ? activity.getApplicationContext() : AuthManager.getInstance().context;
    }

    public static void ensureInit() {
        Context c = ctx();
        // With no context nothing can be read, so loaded stays false and a later call tries again.
        if (loaded || c == null) return;
        loaded = true;
        // Each default has the same type the matching setter stores (Integer for numbers, String
        // for text), because AppUtils.get casts the stored value to the caller's type.
        userId = AppUtils.get(c, "kUid", 0);
        logUrl = AppUtils.get(c, "kLogUrl", "");
        appVersion = AppUtils.get(c, "kVersion", "");
        registerTime = AppUtils.get(c, "kRegisterTime", 0);
        channel = AppUtils.get(c, "kChannel", 0);
        udidPrefix = AppUtils.get(c, "kUdid", "");
        // AdHelper gets the same uid, log url and version from start-up, before the game sets them
        // again.
        AdHelper.setUserId(userId);
        AdHelper.logUrl = logUrl;
        AdHelper.appVersion = appVersion;
    }

    /**
     * Each setter updates the field and saves the value under its own key through AppUtils.put.
     * Where AdHelper keeps a copy, the setter updates that too, so the two stay in step.
     */
    public static void setUid(int uid) {
        userId = uid;
        AppUtils.put(ctx(), "kUid", uid);
        AdHelper.setUserId(uid);
    }

    public static void setLogUrl(String url) {
        logUrl = url;
        AppUtils.put(ctx(), "kLogUrl", url);
        AdHelper.logUrl = url;
    }

    public static void setVersion(String version) {
        appVersion = version;
        AppUtils.put(ctx(), "kVersion", version);
        AdHelper.appVersion = version;
    }

    public static void setRegisterTime(int time) {
        registerTime = time;
        AppUtils.put(ctx(), "kRegisterTime", time);
    }

    public static void setChannel(int id) {
        channel = id;
        AppUtils.put(ctx(), "kChannel", id);
    }

    public static void setUdid(String prefix) {
        udidPrefix = prefix;
        AppUtils.put(ctx(), "kUdid", prefix);
    }

    /**
     * Reads the same versionCode from the package info as getVersionCode.
     */
    public static int getBuildCode() {
        return AppUtils.getVersionCode(ctx());
    }

    public static int getChannel() {
        return channel;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppPackageName() {
        return ctx().getPackageName();
    }

    public static String getVersionName() {
        return AppUtils.getVersionName(ctx());
    }

    public static int getVersionCode() {
        return AppUtils.getVersionCode(ctx());
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static String getUdid() {
        // The device id is the OAID once DeviceUtils has saved one; until then it is a random id
        // generated once and kept in preferences.
        return udidPrefix + DeviceUtils.getDeviceId(ctx());
    }

    public static String getIdfa() {
        return DeviceUtils.oaid;
    }

    public static String getImei() {
        return DeviceUtils.getDeviceId(ctx());
    }

    public static String getApnType() {
        // getActiveNetworkInfo gives null when there is no network, which counts as "none" like a
        // network that is not connected.
        NetworkInfo net = ((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) return "none";
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return net.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperator() {
        return ((TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String getUserDataSavePath() {
        return AppUtils.getAppDir(ctx());
    }

    public static String getMainGameId() {
        return getDefaultGameId();
    }

    public static String getDefaultGameId() {
        return AppUtils.getConfig(ctx(), "gameAppId");
    }

    public static void copyString(String text) {
        ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String getPasteString() {
        ClipData clip = ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // An empty clipboard, or a clip with no items, gives an empty string.
        return clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).getText());
    }

    public static void toast(final String msg) {
        // The game calls in on its own thread; a toast needs the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // ctx() is read when the task runs on the main thread, so the toast uses whichever
                // activity is current at that moment.
                Toast.makeText(ctx(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void vibrate(int ms) {
        ((Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    /** Opens a screen from the current activity; false when there is none or nothing answers. */
    private static boolean open(Intent intent, int requestCode) {
        try {
            // Before init or after release, activity is null. The NullPointerException is caught
            // like a missing handler, so the call returns false. A request code of -1 starts the
            // screen without any result coming back.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "无法打开" + intent);
            return false;
        }
    }

    public static void openCamera(int imageType) {
        // The result comes back through AuthManager.onActivityResult, which matches CAMERA_CODE
        // and sends 200 or 201 to the game.
        open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AuthManager.CAMERA_CODE);
    }

    public static void openMarketApp(String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!marketPkg.isEmpty()) intent.setPackage(marketPkg);
        open(intent, -1);
    }

    public static void openWebView(String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), -1);
    }

    public static void openQttQrGame(String url) {
        openWebView(url);
    }

    /** Dials the number given; without one the feedback screen opens. */
    public static boolean callService(int uid, String number) {
        // number must not be null. The feedback screen is opened from the app context, and
        // ACTION_DIAL only fills in the dialer without placing the call.
        if (number.isEmpty()) return open(new Intent(ctx(), ActivityFeedback.class), -1);
        return open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)), -1);
    }

    public static void setOrientation(int value) {
        orientation = value;
        // Only 1 (landscape, turned by the sensor) and 2 (portrait) change the screen; any other
        // value is just stored.
        if (activity != null && (value == 1 || value == 2)) {
            activity.setRequestedOrientation(value == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean canHandleBack() {
        // handleBack sends the back press to the game as a device/backPressed event with code 200.
        return activity != null;
    }

    public static void handleBack() {
        sendToGame("device", "backPressed", 200, null, null);
    }

    /** authType 1 is a platform this app does not have, so only WeChat can sign in. */
    public static void login(int authType) {
        if (authType == 1) {
            sendToGame("auth", "login", 201, null, "不支持该登录方式");
        } else {
            WechatHelper.login();
        }
    }

    public static void clearUser() {
        AuthManager.getInstance().user = null;
    }

    public static boolean shareWxLink(String title, String text, String imgUrl, String linkUrl) {
        // Returns whether WeChat took the request; it is also false when WechatHelper has not been
        // registered.
        return WechatHelper.shareLink(title, text, linkUrl);
    }

    public static boolean shareQttQuick(String metaId, String index, int num, JSONObject attach) {
        return false;
    }

    public static void reportQttInfo(String infoType, String userId, String extJson) {
        Logger.warn(TAG, "不支持上报" + infoType);
    }

    public static boolean showWithdrawAuth() {
        return false;
    }

    public static void showRewardAd(int positionId) {
        AdManager.showRewardAd(positionId);
    }

    public static void showSplashAd(int positionId) {
        AdHelper.loadSplash(positionId);
    }

    public static String getSupportAdTypes() {
        return AdHelper.getAdTypes();
    }

    public static String getSupportSdkIds() {
        return "" + AdHelper.sdkId;
    }

    public static void initCustomMap(int registerDay, int channel) {
        AdHelper.setConfig(registerDay, channel);
    }

    // AdHelper shows only splash and reward videos; every other kind is refused.
    private static void noAd(int positionId, int adType) {
        // Refuses at once with code 501, passing the adType the caller gives so the game can tell
        // which request failed.
        AdHelper.sendToGame("ad_error", positionId, adType, 501, "ad type not supported", null);
    }

    public static void showInterstitialAd(int positionId) {
        noAd(positionId, 3);
    }

    public static void showFullScreenAd() {
        noAd(0, 6);
    }

    public static void showFeedAd(int positionId) {
        noAd(positionId, 7);
    }

    public static void showCustomAd(int positionId, JSONObject uiInfo) {
        noAd(positionId, 8);
    }

    public static void setBannerVisible(boolean show) {
        noAd(0, 7);
    }

    public static void setAdVisible(int positionId, boolean show) {
        noAd(positionId, 8);
    }

    public static void clearBannerAd() {
        noAd(0, 7);
    }

    public static void clearAdByPosition(int positionId) {
        noAd(positionId, 8);
    }

    public static JSONObject loadGameConfig() {
        try {
            // The \\A delimiter makes Scanner return the whole file as one token. A missing asset,
            // an empty file or bad JSON each end in an empty object.
            return new JSONObject(new Scanner(ctx().getAssets().open("game_config.json"), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Logger.warn(TAG, "读取游戏配置失败" + e.getMessage());
            return new JSONObject();
        }
    }

    /** The envelope the game reads, as GameManager sends it. */
    public static void sendToGame(String module, String eventKey, int code, JSONObject data, String errorMsg) {
        JSONObject msg = new JSONObject();
        try {
            // putOpt skips null values, so when data and errorMsg are not given they are left out
            // of the envelope rather than written as null.
            msg.putOpt("module", module);
            msg.putOpt("sdkName", "sdk");
            msg.putOpt("eventKey", eventKey);
            msg.putOpt("code", code);
            msg.putOpt("data", data);
            msg.putOpt("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JavaToGame.send(msg);
    }
}
