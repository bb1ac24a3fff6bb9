package lib.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Persistent values and the app's own settings. A value is stored as "Type:text", so it reads
 * back with the type it was written with, as the callers cast it.
 */
public class AppUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_data", 0);
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, value.getClass().getSimpleName() + ":" + value).apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        String s = prefs(context).getString(key, null);
        if (s == null) return def;
        int i = s.indexOf(':');
        String text = s.substring(i + 1);
        try {
            switch (s.substring(0, i)) {
                case "Integer": return (T) Integer.valueOf(text);
                case "Long": return (T) Long.valueOf(text);
                case "JSONArray": return (T) new JSONArray(text);
                case "JSONObject": return (T) new JSONObject(text);
                default: return (T) text;
            }
        } catch (Exception e) {
            Logger.warn("AppUtils", "读取失败" + key);
            return def;
        }
    }

    // The day of writing is kept beside the value, so a value from an earlier day reads as def.
    public static void putDaily(Context context, String key, Object value) {
        put(context, key, value);
        put(context, key + "_day", today());
    }

    public static Object getDaily(Context context, String key, Object def) {
        return today().equals(get(context, key + "_day", "")) ? get(context, key, def) : def;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** One setting from the application meta-data as text, "" when it is missing. */
    public static String getConfig(Context context, String key) {
        Object value = getAppParams(context).get(key);
        return value == null ? "" : value.toString();
    }

    public static Map<String, Object> getAppParams(Context context) {
        Map<String, Object> map = new HashMap<>();
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numeric values arrive as numbers; the callers read them as text.
            for (String key : meta.keySet()) {
                map.put(key, String.valueOf(meta.get(key)));
            }
        } catch (Exception e) {
            Logger.warn("AppUtils", "没有配置" + e.getMessage());
        }
        return map;
    }

    public static String getChannel(Context context) {
        return getConfig(context, "channel");
    }

    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String hashName(String url) {
        return Integer.toHexString(url.hashCode());
    }
}
