// Stand-in for the ad SDK's loader: every load is answered on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    /** How long a reward video plays and a splash stays, kept short for tests. */
    public static final long SHOW_MS = 2000;
    /** Test hook: the next load, splash or reward video, fails once so the error paths run. */
    public static boolean failNextLoad;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess();
        void onSplashLoadFail(CSJAdError error);
        void onSplashRenderSuccess(CSJSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        final boolean fail = takeFail();
        final CSJSplashAd ad = new CSJSplashAd(context, slot.codeId);
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onSplashLoadFail(new CSJAdError(20001, "no ad"));
                    return;
                }
                listener.onSplashLoadSuccess();
                listener.onSplashRenderSuccess(ad);
            }
        }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        final boolean fail = takeFail();
        final TTRewardVideoAd ad = new TTRewardVideoAd(slot.codeId);
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(20001, "no ad");
                    return;
                }
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        }, 0);
    }

    private static boolean takeFail() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    // The SDK's callbacks reach the app on the main thread, whichever thread asked.
    static void post(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
