/*
 * Registers the app with WeChat at start-up, which WechatHelper's login and share need first.
 */
package lib.sdk.util;

import android.app.Activity;

public class StartupHelper {
    public static void init(Activity activity) {
        WechatHelper.register(activity);
    }
}
