package com.telmenia.game;

import android.content.Context;
import android.support.design.widget.TabLayout;

import com.qianshao.dxsx.R;

import com.telmenia.bridge.GameToJava;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import lib.sdk.util.AppUtils;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EconomyTest {

    private static void newDay(Context c) {
        for (String key : c.getSharedPreferences("app_data", 0).getAll().keySet()) {
            if (key.endsWith("_day")) AppUtils.put(c, key, "20000101");
        }
    }

    private static List<String> screen(ActivityHome home) {
        return Driver.texts(home.getWindow().getDecorView());
    }

    private static boolean told(String item) {
        Driver.idle(100);
        boolean found = Cocos2dxJavascriptJavaBridge.scripts.toString().contains("\"data\":" + item);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        return found;
    }

    private static void coins(long amount) throws Exception {
        Driver.command("auth", "setItemData", new JSONObject().put("id", "404").put("count", String.valueOf(amount)));
    }

    @Test
    public void unlocksAndWatchedEpisodesSurviveRelaunch() throws Exception {
        Driver.home(0, 2);
        GameManager.DramaItem drama = GameManager.getDrama(1003);
        assertTrue(GameManager.isUnlocked(1003, 7));
        assertFalse(GameManager.isUnlocked(1003, 8));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        assertTrue(GameManager.unlockEpisode(drama, 8));
        assertTrue(told("{\"id\":402,\"count\":-1}"));
        assertFalse(GameManager.unlockEpisode(drama, 8));
        assertEquals("短剧不需要重新解锁", Driver.toast());
        long bigId = 1L << 33;
        assertTrue(GameManager.unlockEpisode(GameManager.getDrama(bigId), 8));
        GameManager.markWatched(1003, 3);
        GameManager.markWatched(1003, 3);

        ActivityHome home = Driver.home(0, 0);
        assertTrue(GameManager.isUnlocked(1003, 8));
        assertFalse(GameManager.isUnlocked(1003, 9));
        assertTrue(GameManager.isUnlocked(bigId, 8));
        assertEquals(1, GameManager.completedCount());
        assertTrue(screen(home).contains("(1/5)"));
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(3).select();
        assertTrue(screen(home).contains("1集"));
        assertFalse(GameManager.unlockEpisode(GameManager.getDrama(1003), 9));

        // Loaded at start-up, before any screen is set.
        Field screen = GameManager.class.getDeclaredField("activity");
        screen.setAccessible(true);
        screen.set(null, null);
        try {
            GameManager.init(home.getApplication());
        } finally {
            screen.set(null, home);
        }
        assertTrue(GameManager.isUnlocked(1003, 8));
        assertEquals(1, GameManager.completedCount());
    }

    @Test
    public void tiersAmountsAndFormatting() throws Exception {
        Driver.home(0, 0);
        Driver.command("auth", "setUid", new JSONObject().put("uid", 5).put("group_tag", "x"));
        Driver.command("auth", "setGameConfigs", new JSONObject(GameToJava.getGameConfig()));
        GameManager.groupTag = "a";
        assertEquals(3, GameManager.rewardConfigs.size());
        assertEquals(6, GameManager.withdrawConfigs.size());
        long[][] tiers = {{0, 5000000, 15000000}, {100000000, 1000000, 5000000}, {500000000, 100000, 1000000}};
        String[] shown = {"0.00", "1.000", "5.0000"};
        for (int t = 0; t < 3; t++) {
            coins(tiers[t][0]);
            assertEquals(shown[t], GameManager.getCoinText());
            for (int i = 0; i < 20; i++) {
                long amount = GameManager.randomRewardAmount(true);
                assertTrue(amount >= tiers[t][1] && amount < tiers[t][2]);
                amount = GameManager.randomRewardAmount(false);
                assertTrue(amount >= tiers[t][1] / 10 && amount < tiers[t][2] / 10);
            }
        }
        assertEquals("0.1235", GameManager.formatCoins(12345678));
        coins(99999999);
        assertEquals("0.12", GameManager.formatCoins(12345678));
    }

    @Test
    public void signInCycleOfSevenDays() throws Exception {
        ActivityHome home = Driver.home(0, 0);
        AppUtils.put(home, "kSignTotal", 6);
        home = Driver.home(0, 0);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        GameManager.claimReward(1006, 0);
        assertTrue(told("{\"id\":402,\"count\":3}"));
        assertEquals(7, GameManager.signTotal);
        assertTrue(GameManager.isTodaySigned());
        GameManager.claimReward(1006, 0);
        assertFalse(told("{\"id\":402"));

        home = Driver.home(0, 0);
        assertEquals(7, GameManager.signTotal);
        newDay(home);
        home = Driver.home(0, 0);
        assertFalse(GameManager.isTodaySigned());
        assertTrue(screen(home).contains("已累计签到：0天"));
        GameManager.claimReward(1006, 0);
        assertTrue(told("{\"id\":402,\"count\":1}"));
        assertEquals(1, GameManager.signTotal);
    }

    @Test
    public void taskStatesAndDailyReset() throws Exception {
        ActivityHome home = Driver.home(0, 0);
        int[] states = {1, 1, 0, 0};
        for (int id = 1; id <= 4; id++) assertEquals(states[id - 1], GameManager.findTask(id).state);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        GameManager.finishTask(1);
        assertTrue(told("{\"id\":402,\"count\":1}"));
        for (int i = 0; i < 3; i++) GameManager.claimReward(1002, 0);
        assertEquals(1, GameManager.findTask(3).state);
        GameManager.finishTask(3);
        assertTrue(told("{\"id\":402,\"count\":2}"));
        GameManager.claimReward(1007, 0);
        assertTrue(told("{\"id\":402,\"count\":1}"));
        GameManager.finishTask(3);
        assertFalse(told("{\"id\":402"));

        home = Driver.home(0, 0);
        int[] kept = {2, 1, 2, 0};
        for (int id = 1; id <= 4; id++) assertEquals(kept[id - 1], GameManager.findTask(id).state);
        assertEquals(1, GameManager.findTask(2).progress);
        assertTrue(screen(home).contains("今日还能领取4次"));

        newDay(home);
        home = Driver.home(0, 0);
        for (int id = 1; id <= 4; id++) assertEquals(states[id - 1], GameManager.findTask(id).state);
        assertEquals(0, GameManager.findTask(3).progress);
        assertTrue(screen(home).contains("(0/3)"));
        assertTrue(screen(home).contains("今日还能领取5次"));
    }
}
