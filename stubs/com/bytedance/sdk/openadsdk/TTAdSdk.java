// Stand-in for the ad SDK with mediation: start always succeeds and ads are served from memory.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static boolean started;

    public interface Callback {
        void success();
    }

    public static class AdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    }

    // Nothing to set up: the stand-in needs no app id or privacy settings.
    public static void init(Context context, TTAdConfig config) {
    }

    public static void start(final Callback callback) {
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                started = true;
                callback.success();
            }
        }, 0);
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }
}
