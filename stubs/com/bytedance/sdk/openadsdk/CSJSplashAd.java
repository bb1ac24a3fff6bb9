// Stand-in for the ad SDK's splash ad: a plain view that shows and then closes by itself.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    private final Context context;
    private final String slotId;
    private SplashAdListener listener;
    private View view;

    CSJSplashAd(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int closeType);
        void onSplashAdClick(CSJSplashAd ad);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    // Taking the view is what puts the splash on screen, so its show and close start here.
    public View getSplashView() {
        if (view == null) {
            TextView text = new TextView(context);
            text.setText("广告");
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.WHITE);
            view = text;
            TTAdNative.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
            }, 0);
            TTAdNative.post(new Runnable() {
                @Override
                public void run() {
                    // 2: closed when its countdown ran out
                    listener.onSplashAdClose(CSJSplashAd.this, 2);
                }
            }, TTAdNative.SHOW_MS);
        }
        return view;
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager(slotId);
    }
}
