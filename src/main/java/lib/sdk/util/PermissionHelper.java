package lib.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {

    // The kinds of dangerous (run-time) permission: a pattern of the name, heading, what it is for.
    private static final String[][] TEXTS = {
            {".*PHONE.*", "电话权限", "获取设备标识，用于账号安全和广告统计"},
            {".*_EXTERNAL_STORAGE", "存储权限", "缓存图片和视频"},
            {".*(FINE|COARSE|BACKGROUND)_LOCATION", "位置权限", "推荐本地内容"},
            {".*CAMERA", "相机权限", "拍摄照片"}
    };

    /** The row for a dangerous permission, null for any other. */
    public static String[] texts(String permission) {
        for (String[] t : TEXTS) {
            if (permission.matches(t[0])) return t;
        }
        return null;
    }

    /** Asks for those not granted yet; false when there was nothing to ask. */
    public static boolean requestPermissions(Activity activity, List<String> permissions, int code) {
        List<String> asks = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) asks.add(p);
        }
        if (asks.isEmpty()) return false;
        ActivityCompat.requestPermissions(activity, asks.toArray(new String[0]), code);
        return true;
    }

    /** Keyed by heading, so related permissions (read and write storage) are listed once. */
    public static Map<String, Map<String, String>> getPermissionInfo(Context context, List<String> permissions) {
        Map<String, Map<String, String>> infos = new LinkedHashMap<>();
        for (String p : permissions) {
            String[] t = texts(p);
            if (t == null) continue;
            Map<String, String> info = new HashMap<>();
            info.put("content", t[1]);
            info.put("title", t[2]);
            infos.put(t[1], info);
        }
        return infos;
    }
}
