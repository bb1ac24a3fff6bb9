/*
 * Drives the drama player screen through episode picking, ticket and ad unlocking, the
 * last-episode alert and the free red-packet counter, all under Robolectric. Each test calls open
 * first: it builds a home state with a given ticket count, picks the first search hit as the
 * current drama, starts ActivityPlay and empties the recorded bridge scripts. The assertions then
 * read the screen's texts through shows and playing, and read what the game was told through told.
 * The selector, episode and click helpers dispatch touches and then idle the looper so that
 * delayed UI work has run before anything is checked.
 */
package com.telmenia.game;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qianshao.dxsx.R;

import ad.bridge.DramaItem;
import ad.bridge.DramaManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private ActivityPlay play;

    /**
     * The tickets value shows up on screen as "我的观影券：X" plus the count; player opens with 1 and
     * expects "我的观影券：X1".
     */
    private void open(int tickets) throws Exception {
        Driver.home(0, tickets);
        Driver.adsReady();
        DramaManager.searchDramas("重回十八岁", false, 1, 10, new DramaManager.DramaListCallback() {
            @Override
            public void onDramas(int code, List<DramaItem> results) {
                // Only the first search hit is kept, so every test plays the same drama, which has
                // 40 episodes.
                GameManager.currentDrama = results.get(0);
            }
        });
        // The idle gives the search callback time to set currentDrama before the next line reads
        // its index field.
        Driver.idle(100);
        GameManager.currentDrama.index = 1;
        play = Robolectric.buildActivity(ActivityPlay.class).setup().get();
        // Scripts sent during setup are cleared, so told only sees what the test itself caused.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    private GridView selector(int page) {
        // A down touch on the info view opens the episode selector, and the indexed child of the
        // group picks a page. Page 0 holds episodes 1-21 and page 1 holds 22-40.
        play.findViewById(R.id.play_dpidx_info).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((ViewGroup) play.findViewById(R.id.play_dpidx_group)).getChildAt(page).performClick();
        return play.findViewById(R.id.play_dpidx_gridview);
    }

    /**
     * The pos value is zero-based within the page. For example, episode(0, 2) plays episode 3 and
     * episode(1, 18) plays episode 22 + 18 = 40.
     */
    private void episode(int page, int pos) {
        selector(page).performItemClick(null, pos, pos);
        Driver.idle(300);
    }

    private List<String> shows(int id) {
        return Driver.texts(play.findViewById(id));
    }

    private boolean playing(int index) {
        return shows(R.id.play_dp_container).contains("重回十八岁 第" + index + "集");
    }

    private void click(int id, long ms) {
        play.findViewById(id).performClick();
        Driver.idle(ms);
    }

    private static boolean told(int item, long count) {
        // For example, told(402, -1) looks for "data":{"id":402,"count":-1} as a substring of any
        // script sent.
        String part = "\"data\":{\"id\":" + item + ",\"count\":" + count + "}";
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            if (script.contains(part)) return true;
        }
        return false;
    }

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the given text,
     * or null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void player() throws Exception {
        open(1);
        assertTrue(Driver.texts(play.getWindow().getDecorView()).containsAll(Arrays.asList(
                "重回十八岁", "已完结(40)集", "重回十八岁.40集全", "我的观影券：X1")));
        // The two page sizes, 21 and 19, add up to the drama's 40 episodes.
        assertEquals(21, selector(0).getCount());
        assertEquals(Arrays.asList("1-21", "22-40"), shows(R.id.play_dpidx_group));
        assertEquals(19, selector(1).getCount());

        episode(0, 2);
        assertTrue(playing(3));
        // Waiting past one full play time is what completes the viewing, and task 4's progress
        // goes to 1 when it does.
        Driver.idle(DPSdk.PLAY_MS + 300);
        assertEquals(1, GameManager.findTask(4).progress);

        // Episode 8 is locked, so the single ticket is spent, and the game is told item 402
        // changed by -1.
        episode(0, 7);
        assertEquals("解锁短剧成功，消耗一张观影券", Driver.toast());
        assertTrue(told(402, -1));
        assertTrue(playing(8));
        // Only one fragment is present after switching episodes, so the new episode replaces the
        // player rather than stacking on it.
        assertEquals(1, play.getSupportFragmentManager().getFragments().size());

        click(R.id.play_btn_morequan, 0);
        assertNotNull(Driver.next(play, ActivityTask.class));
        // The close label sits inside the player container and is found by its text, and pressing
        // it finishes the activity.
        find(play.findViewById(R.id.play_dp_container), "关闭").performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void lockedEpisodeUnlockedByAd() throws Exception {
        open(0);
        // With no tickets, episode 9 (page 0, position 8) gives the insufficient-ticket alert
        // instead of playing.
        episode(0, 8);
        assertTrue(shows(R.id.play_alert_framelayout).contains("观影券不足，看视频解锁本集"));
        click(R.id.btn_close, 0);
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());

        episode(0, 8);
        // The ad needs its show time plus a margin before its reward is handed out.
        click(R.id.btn_video, TTAdNative.SHOW_MS + 500);
        List<String> popup = shows(R.id.play_alert_framelayout);
        assertTrue(popup.contains("x2") && popup.contains("继续观剧"));
        assertFalse(popup.contains("观影券不足，看视频解锁本集"));
        assertTrue(told(402, 2));
        // This plays the game's reply that sets item 402 to 2, after which confirming the popup
        // spends one of the tickets on episode 9.
        Driver.command("auth", "setItemData", new JSONObject().put("id", "402").put("count", 2));
        click(R.id.gain_btn_ok, 1500);
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());
        assertTrue(playing(9));
        assertTrue(told(402, -1));
    }

    @Test
    public void lastEpisodeShowsCompleted() throws Exception {
        open(0);
        // Marking episode 40 as unlocked lets it play with no tickets.
        GameManager.getDrama(GameManager.currentDrama.id).unlockedIdxs.add(40);
        episode(1, 18);
        Driver.idle(DPSdk.PLAY_MS + 300);
        assertTrue(shows(R.id.play_alert_framelayout).contains("本剧已全部看完"));
        click(R.id.alert_completed_btn_close, 300);
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());
        // Closing the completed alert leaves episode 40 playing.
        assertTrue(playing(40));
        // Playing episode 40 to its end again brings the completed alert back, and its ok button
        // is what finishes the activity.
        Driver.idle(DPSdk.PLAY_MS + 300);
        click(R.id.alert_completed_btn_ok, 0);
        assertTrue(play.isFinishing());
    }

    @Test
    public void freeRedPacket() throws Exception {
        open(0);
        TextView count = play.findViewById(R.id.play_free_ad_count);
        assertEquals("0/8", count.getText().toString());
        // The counter steps by one for each interval of about 30 s, so 30100 ms moves it from 0/8
        // to 1/8, and the game is told item 404 on that step.
        Driver.idle(30100);
        assertEquals("1/8", count.getText().toString());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.toString().contains("\"data\":{\"id\":404,\"count\":"));

        // Setting the count to 7 means the next step reaches 8, where the label reads "已满" and the
        // full marker appears.
        GameManager.freeRdCount = 7;
        Driver.idle(30100);
        assertEquals("已满", count.getText().toString());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_rd_full).getVisibility());
        click(R.id.play_rd_timer, 0);
        JSONObject ad = GameManager.getAdData();
        long amount = ad.optLong("fr_amount");
        // Both amounts come from the ad data: fr_amount for taking the packet directly and
        // ad_amount for the multiplied choice.
        assertTrue(shows(R.id.play_alert_framelayout).containsAll(Arrays.asList(
                "直接领取" + GameManager.formatCoins(amount) + "元",
                "多倍领取" + GameManager.formatCoins(ad.optLong("ad_amount")) + "元")));
        // Taking the packet directly reports fr_amount for item 404 and resets the counter to 0/8.
        click(R.id.freerd_btn_receipt, 300);
        assertTrue(told(404, amount));
        assertEquals("0/8", count.getText().toString());
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());
    }

    @Test
    public void redPacketOnlyAtEightAndByAd() throws Exception {
        open(0);
        // Below 8 the timer button opens no popup.
        click(R.id.play_rd_timer, 0);
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());

        GameManager.freeRdCount = 8;
        click(R.id.play_rd_timer, 0);
        long amount = GameManager.getAdData().optLong("ad_amount");
        // The ad choice reports ad_amount for item 404 and resets freeRdCount to 0. Its result
        // popup shows "+" and the amount, without the first popup's heading.
        click(R.id.freerd_btn_video, TTAdNative.SHOW_MS + 500);
        List<String> popup = shows(R.id.play_alert_framelayout);
        assertTrue(popup.contains("+" + GameManager.formatCoins(amount)) && popup.contains("继续观剧"));
        assertFalse(popup.contains("恭喜获得红包"));
        assertTrue(told(404, amount));
        assertEquals(0, GameManager.freeRdCount);
        click(R.id.gain_btn_ok, 1500);
        assertTrue(shows(R.id.play_alert_framelayout).isEmpty());
    }
}
