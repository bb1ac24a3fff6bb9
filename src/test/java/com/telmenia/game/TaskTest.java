/*
 * Covers the task tab on the home screen and the separate task page: video sign-in, claiming task
 * rewards, daily claim limits, and closing stacked popups with the back key. setUp opens home with
 * 3 tickets, marks ads ready and clears the bridge scripts. Tests press a task row's receive
 * button through claim and read that row's texts back. told checks what the game was told about
 * items.
 */
package com.telmenia.game;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qianshao.dxsx.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * An ad reward is given only after the ad's show time, so every ad-backed step waits that long
     * plus 500 ms.
     */
    private static final long AD = TTAdNative.SHOW_MS + 500;
    private ActivityHome home;

    @Before
    public void setUp() throws Exception {
        home = Driver.home(0, 3);
        Driver.adsReady();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /**
     * Task numbers are 1-based, so task n is list child n - 1. getChildAt only sees rows that are
     * laid out, so the row must be on screen.
     */
    private static View row(Activity screen, int task) {
        return ((ListView) screen.findViewById(R.id.task_list_view)).getChildAt(task - 1);
    }

    private static List<String> claim(Activity screen, int task, long ms) {
        row(screen, task).findViewById(R.id.item_task_btn_receive).performClick();
        Driver.idle(ms);
        return Driver.texts(row(screen, task));
    }

    private List<String> shows() {
        return Driver.texts(home.getWindow().getDecorView());
    }

    private static boolean told(String part) {
        return Cocos2dxJavascriptJavaBridge.scripts.toString().contains(part);
    }

    @Test
    public void tasksTab() throws Exception {
        home.findViewById(R.id.sign_btn_video).performClick();
        Driver.idle(AD);
        assertTrue(shows().contains("已累计签到：1天"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_lab_signed).getVisibility());
        assertTrue(shows().contains("恭喜获得") && shows().contains("x1"));
        // Signing in grants one ticket, which is reported to the game as item 402 with count 1.
        assertTrue(told("\"data\":{\"id\":402,\"count\":1}"));
        home.findViewById(R.id.gain_btn_ok).performClick();
        Driver.idle(1500);
        // After confirming and idling 1.5 s, the gain popup is gone from the view tree.
        assertNull(home.findViewById(R.id.gain_btn_ok));

        assertTrue(claim(home, 1, 200).contains("已领取"));
        assertTrue(shows().contains("x1"));

        List<String> task2 = claim(home, 2, AD);
        assertTrue(task2.contains("今日还能领取4次") && task2.contains("领取"));
        // Claiming task 2 once also moves task 3's progress to (2/3).
        assertTrue(Driver.texts(row(home, 3)).contains("(2/3)"));

        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Task 4 is not done, so its button reads "去完成", and pressing it sends the pager back to
        // page 0.
        assertTrue(claim(home, 4, 200).contains("去完成"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void claimsAreRefusedOnceUsedUp() throws Exception {
        home.findViewById(R.id.sign_btn_video).performClick();
        Driver.idle(AD);
        home.findViewById(R.id.sign_btn_video).performClick();
        // A second sign-in the same day is refused with a toast, and signTotal stays 1.
        assertEquals("今日已签到，请明天再来", Driver.toast());
        assertEquals(1, GameManager.signTotal);

        // Task 2 can be claimed 5 times a day: the claims show 4, 3, 2 and 1 left, and the fifth
        // shows "已领取" rather than 0 left.
        for (int i = 4; i > 0; i--) {
            assertTrue(claim(home, 2, AD).contains("今日还能领取" + i + "次"));
        }
        List<String> task2 = claim(home, 2, AD);
        assertTrue(task2.contains("已领取") && !task2.contains("今日还能领取0次"));
        // A sixth claim is refused with a toast, and by now task 3 can be claimed.
        claim(home, 2, AD);
        assertEquals("该奖励已经领取", Driver.toast());
        assertTrue(Driver.texts(row(home, 3)).contains("领取"));
    }

    @Test
    public void taskPage() throws Exception {
        ActivityTask page = Robolectric.buildActivity(ActivityTask.class).setup().get();
        Driver.idle(300);
        List<String> texts = Driver.texts(page.getWindow().getDecorView());
        assertTrue(texts.contains("我的观影券：3张") && texts.contains("每日登录礼包") && !texts.contains("提现"));

        claim(page, 1, 200);
        // The event is posted after the gain popup, so the container holds the gain view at index
        // 0 and the history view at index 1.
        GameManager.postEvent(EventType.EVENT_SHOW_CWD_HIS, 200, new JsonParam("id", "0"));
        ViewGroup popups = page.findViewById(R.id.framelayout_alert);
        assertTrue(popups.getChildAt(0) instanceof GainItemsView && popups.getChildAt(1) instanceof AlertCwdHistoryView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed while popups are open, and each press removes the view at index 0
        // first. The gain view goes first, then the history view.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, popups.getChildCount());
        assertTrue(popups.getChildAt(0) instanceof AlertCwdHistoryView);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, popups.getChildCount());

        assertTrue(claim(page, 2, AD).contains("今日还能领取4次"));
        page.findViewById(R.id.sign_btn_video).performClick();
        Driver.idle(AD);
        assertTrue(Driver.texts(((GridView) page.findViewById(R.id.sign_grid_view)).getChildAt(0)).contains("已签到"));
    }
}
