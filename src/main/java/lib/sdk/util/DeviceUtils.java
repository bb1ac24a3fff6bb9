package lib.sdk.util;

import android.content.Context;

import java.util.UUID;

public class DeviceUtils {
    public static String oaid = "";

    public static void saveOaid(String id) {
        if (id != null) oaid = id;
    }

    /** The OAID once known, else an id made on first use and kept for the install. */
    public static String getDeviceId(Context context) {
        if (!oaid.isEmpty()) return oaid;
        String id = AppUtils.get(context, "kDeviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            AppUtils.put(context, "kDeviceId", id);
        }
        return id;
    }
}
