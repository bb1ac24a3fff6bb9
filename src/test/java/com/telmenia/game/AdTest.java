/*
 * Robolectric tests of the reward-video path on the home screen. They press the video button on
 * the third tab and send the game's loadAndShowAD command, then check the EVENT_AD_FINISH events
 * collected through EventBus, the toasts, the scripts passed to the game and the ad log. Each test
 * builds the screen through home(), which must run before finished can fill. tearDown unregisters
 * the test, so one test's subscription does not carry into the next.
 */
package com.telmenia.game;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qianshao.dxsx.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ad.bridge.AdHelper;
import lib.sdk.util.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Only finish events are kept, in the order they arrive, so assertFinished always reads the
     * most recent one.
     */
    private final List<EventMessage> finished = new ArrayList<>();

    @Subscribe
    public void on(EventMessage m) {
        if (m.type == EventType.EVENT_AD_FINISH) finished.add(m);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ActivityHome home() throws Exception {
        Driver.adsReady();
        ActivityHome home = Driver.home(0, 0);
        // Registers only after the screen is built, so finish events posted during start-up are
        // not counted.
        EventBus.getDefault().register(this);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return home;
    }

    private void assertFinished(int code, int positionId) {
        EventMessage m = finished.get(finished.size() - 1);
        assertEquals(code, m.code);
        // optInt gives 0 when the data has no positionId, which is how a refused request shows up
        // at position 0.
        assertEquals(positionId, m.data.optInt("positionId"));
    }

    @Test
    public void videoOnWithdrawTabPaysAndReportsFinish() throws Exception {
        ActivityHome home = home();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        View video = home.findViewById(R.id.cwd_btn_video1);
        video.performClick();
        // The second click comes while the first request is still loading, so it is refused with a
        // toast and a 501 finish.
        video.performClick();
        assertEquals("广告请求中，请稍后再点击", Driver.toast());
        assertFinished(501, 0);
        // Even with the next load set to fail, the video already under way still ends with 200 for
        // position 1002 after 2.5 s.
        TTAdNative.failNextLoad = true;
        Driver.idle(2500);
        assertFinished(200, 1002);
        assertEquals(2, finished.size());
        assertTrue(Driver.texts(home.getWindow().getDecorView()).contains("继续赚钱"));
        // The reward reaches the game as an addItemData script with code 200 for item 404.
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.toString().contains("\"eventKey\":\"addItemData\",\"code\":200,\"data\":{\"id\":404"));

        TTAdNative.failNextLoad = true;
        // With the next load set to fail, a click ends in the play-error toast and a 501 finish
        // for 1002, making three finishes in all.
        video.performClick();
        Driver.idle(300);
        assertEquals("广告播放异常，请稍后再试", Driver.toast());
        assertFinished(501, 1002);
        assertEquals(3, finished.size());
    }

    @Test
    public void gameRequestsGoThroughAdManager() throws Exception {
        home();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        JSONObject ad = new JSONObject().put("positionId", 1008).put("adType", 5);
        Driver.command("ad", "loadAndShowAD", ad);
        // The same command arrives while the first one loads, so it is refused at once with 501 at
        // position 0.
        Driver.command("ad", "loadAndShowAD", ad);
        assertFinished(501, 0);
        Driver.idle(TTAdNative.SHOW_MS + 500);
        assertFinished(200, 1008);
        // The scripts' toString ends with a bracket, so the text is never last, and a split length
        // of 2 means item 402 with count 2 was sent exactly once.
        assertEquals(2, Cocos2dxJavascriptJavaBridge.scripts.toString().split("\"id\":402,\"count\":2").length);

        ShadowLog.clear();
        // Position 6061 is unknown: it gives a config-error toast, logs no loadAndShowVideo and
        // adds no finish event.
        Driver.command("ad", "loadAndShowAD", ad.put("positionId", 6061));
        Driver.idle(TTAdNative.SHOW_MS + 500);
        assertEquals("广告配置错误6061", Driver.toast());
        assertEquals(0, logged("loadAndShowVideo"));
        assertEquals(2, finished.size());

        // Asked for again as an ad closes, while the preload after it still loads: one video.
        ad.put("positionId", 1008);
        Driver.command("ad", "loadAndShowAD", ad);
        while (logged("onRewardedAdClosed") == 0) shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowLog.clear();
        Driver.command("ad", "loadAndShowAD", ad);
        // Two full show durations pass, yet only one onRewardedAdShow is logged since the clear.
        Driver.idle(2 * TTAdNative.SHOW_MS + 500);
        assertEquals(1, logged("onRewardedAdShow"));
    }

    private static int logged(String text) {
        int n = 0;
        // Counts the messages under AdHelper's tag that contain the text; ShadowLog.clear resets
        // this count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdHelper.logTag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    @Test
    public void closeWithoutAwardUnknownPositionLimitAndCoolTime() throws Exception {
        ActivityHome home = home();
        // A close with no reward before it gives finish code 301, and the position can still be
        // shown.
        AdHelper.sendToGame("ad_closed", 1002, 1, 200, null, null);
        Driver.idle(300);
        assertFinished(301, 1002);
        assertTrue(AdManager.canShowAd(1002));

        AdManager.showRewardAd(4242);
        assertEquals("广告配置错误4242", Driver.toast());

        // Three shows of 1002 and one of 1003 block them. 1008, also shown three times, and 1004,
        // never shown, stay allowed, and the unknown 4242 is refused.
        for (int i = 0; i < 3; i++) {
            AdManager.recordAdShown(1002);
            AdManager.recordAdShown(1008);
        }
        AdManager.recordAdShown(1003);
        assertFalse(AdManager.canShowAd(1002));
        assertFalse(AdManager.canShowAd(1003));
        assertTrue(AdManager.canShowAd(1004));
        assertTrue(AdManager.canShowAd(1008));
        assertFalse(AdManager.canShowAd(4242));

        // Dating the 1002 count to an earlier day makes the daily count read as unset. A cool-down
        // end one second in the past lifts the 1003 block.
        AppUtils.put(home, "kAdCount1002_day", "20000101");
        AppUtils.put(home, "kAdCoolEndTime1003", System.currentTimeMillis() / 1000 - 1);
        assertTrue(AdManager.canShowAd(1002));
        assertTrue(AdManager.canShowAd(1003));
        // The 301 close is still the only finish event.
        assertEquals(1, finished.size());
    }
}
