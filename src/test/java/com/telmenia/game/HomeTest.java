package com.telmenia.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;
import com.qianshao.dxsx.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ad.bridge.DramaItem;
import ad.bridge.DramaManager;
import lib.sdk.util.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<ActivityHome> ctl;
    private ActivityHome home;

    private void open() {
        ctl = Robolectric.buildActivity(ActivityHome.class).setup();
        home = ctl.get();
        Driver.idle(500);
    }

    private void start(long coins) throws Exception {
        open();
        Driver.enterGame(coins, 3);
    }

    @After
    public void close() {
        ctl.pause().stop().destroy();
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tab(int i) {
        ((TabLayout) view(R.id.tab_layout)).getTabAt(i).select();
        Driver.idle(500);
    }

    private void click(int id) {
        view(id).performClick();
        Driver.idle(300);
    }

    private void pick(int id, int position) {
        AdapterView<?> list = view(id);
        list.performItemClick(null, position, position);
        Driver.idle(300);
    }

    private List<String> screen() {
        return Driver.texts(home.getWindow().getDecorView());
    }

    private boolean back() {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return home.isFinishing();
    }

    private String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    @Test
    public void tabsAfterEnterGameAlertsHideThemBackClosesPopupThenExits() throws Exception {
        open();
        JSONObject alert = new JSONObject().put("alertId", "sign");
        assertEquals(200, Driver.command("device", "showAlert", alert).getInt("code"));
        assertNull(view(R.id.tab_layout));
        Driver.enterGame(0, 0);
        assertEquals(Arrays.asList("短剧", "任务", "提现", "我的"), Driver.texts(view(R.id.tab_layout)));

        Driver.command("device", "showAlert", alert);
        assertEquals(View.INVISIBLE, view(R.id.main_parent).getVisibility());
        assertEquals(200, Driver.command("device", "closeAlert", alert).getInt("code"));
        assertEquals(View.VISIBLE, view(R.id.main_parent).getVisibility());

        tab(2);
        click(R.id.cwd_btn_his);
        assertTrue(screen().contains("暂无提现记录"));
        GameManager.finishTask(1);
        Driver.idle(100);
        assertFalse(back());
        assertNull(view(R.id.gain_btn_ok));
        assertTrue(screen().contains("暂无提现记录"));
        assertFalse(back());
        assertFalse(screen().contains("暂无提现记录"));
        assertNull(Driver.toast());
        assertFalse(back());
        assertEquals("再按一次退出应用", Driver.toast());
        assertTrue(back());
    }

    private List<DramaItem> grid() {
        AdapterView<?> grid = view(R.id.dpgrid_list_view);
        List<DramaItem> out = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) out.add((DramaItem) grid.getItemAtPosition(i));
        return out;
    }

    @Test
    public void dramaTabShowsBalanceCategoriesPagesAndOpensPlayer() throws Exception {
        start(250000000);
        assertEquals("2.500元", text(R.id.main_lab_amount));
        ViewGroup bar = view(R.id.main_linearyout_category);
        assertEquals(Arrays.asList("热门短剧", "都市", "古装", "甜宠", "乡村"), Driver.texts(bar));
        assertEquals(Color.RED, ((TextView) bar.getChildAt(0)).getCurrentTextColor());
        assertEquals(10, grid().size());
        assertEquals("重回十八岁", grid().get(0).title);
        ((GridView) view(R.id.dpgrid_list_view)).setSelection(9);
        Driver.idle(500);
        assertEquals(12, grid().size());
        bar.getChildAt(3).performClick();
        bar.getChildAt(2).performClick();
        Driver.idle(300);
        assertEquals(3, grid().size());
        for (DramaItem d : grid()) assertEquals("古装", d.type);
        bar.getChildAt(0).performClick();
        Driver.idle(300);
        assertEquals(10, grid().size());
        pick(R.id.dpgrid_list_view, 3);
        assertEquals(ActivityPlay.class.getName(), started(home));
        assertEquals("我在古代开饭馆", GameManager.currentDrama.title);
    }

    // Native graphics, so that a cover is really decoded and a missing file is not.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchedDramaShowsInHistoryRowAndClearDataRemovesIt() throws Exception {
        start(0);
        final ImageView cover = ((GridView) view(R.id.dpgrid_list_view)).getChildAt(0).findViewById(R.id.dpgrid_item_img);
        final File image = new File(AppUtils.getAppDir(home) + "/Images/" + AppUtils.hashName(grid().get(0).coverImage) + ".jpg");
        assertTrue(Driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cover.getDrawable() instanceof BitmapDrawable && image.exists();
            }
        }, 5000));
        assertEquals(0xFF1E88E5, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
        pick(R.id.dpgrid_list_view, 5);
        ctl.pause();
        ActivityController<ActivityPlay> play = Robolectric.buildActivity(ActivityPlay.class, shadowOf(home).getNextStartedActivity()).setup();
        Driver.idle(500);
        play.pause().stop().destroy();
        ctl.resume();
        Driver.idle(300);
        assertEquals(Arrays.asList("长安月下", "看到第1集", "共36集"), Driver.texts(view(R.id.main_linearyout_history)));

        tab(3);
        pick(R.id.setting_list_view, 3);
        assertEquals("缓存数据已经清除", Driver.toast());
        assertFalse(image.getParentFile().exists());
        final List<DramaItem> history = new ArrayList<>();
        DramaManager.requestHistory(true, new DramaManager.DramaListCallback() {
            public void onDramas(int code, List<DramaItem> items) {
                history.addAll(items);
            }
        });
        Driver.idle(200);
        assertEquals(Arrays.asList(), history);
    }

    // Tall enough for all four rows to be laid out.
    @Test
    @Config(qualifiers = "h800dp")
    public void myTabShowsAccountAndOpensItsPages() throws Exception {
        start(100000000);
        Driver.command("auth", "setUid", new JSONObject().put("uid", 778899).put("group_tag", "a"));
        GameManager.markWatched(1001, 1);
        tab(3);
        assertEquals("778899", text(R.id.my_lab_user_id));
        assertEquals("1.000元", text(R.id.my_lab_amount));
        assertEquals("3张", text(R.id.my_lab_quan));
        assertEquals("1集", text(R.id.my_lab_look));
        assertEquals("短剧.1a(1.0.0.1)", text(R.id.setting_verinfo));
        assertEquals(Arrays.asList("用户协议", "意见反馈", "隐私政策", "清除数据"), Driver.texts(view(R.id.setting_list_view)));
        pick(R.id.setting_list_view, 0);
        assertEquals("http://127.0.0.1/service.html", started(home));
        pick(R.id.setting_list_view, 1);
        assertEquals(ActivityFeedback.class.getName(), started(home));
        pick(R.id.setting_list_view, 2);
        assertEquals("http://127.0.0.1/privacy.html", started(home));
    }

    @Test
    public void searchRefusesEmptyInputListsMatchesAndOpensPlayer() throws Exception {
        start(0);
        click(R.id.main_btn_search);
        ActivitySearch search = Driver.next(home, ActivitySearch.class);
        EditText input = search.findViewById(R.id.search_txt_query);
        AdapterView<?> rows = search.findViewById(R.id.search_list_view);
        View empty = search.findViewById(R.id.search_icon_empty);
        input.setText("  ");
        search.onClickSearch(null);
        assertEquals("请输入搜索的内容", Driver.toast());
        input.setText("回");
        search.onClickSearch(null);
        Driver.idle(300);
        assertEquals(4, rows.getCount());
        assertEquals(Arrays.asList("重回十八岁", "中年失意的他一觉醒来回到高考前夕", "已完结共40集"), Driver.texts(rows).subList(0, 3));
        // This one matches only in its description.
        assertEquals("乡村医生的春天", ((DramaItem) rows.getItemAtPosition(1)).title);
        assertEquals(View.GONE, empty.getVisibility());
        DPSdk.failNext = true;
        search.onClickSearch(null);
        Driver.idle(300);
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        input.setText("没有这部剧");
        search.onClickSearch(null);
        Driver.idle(300);
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        input.setText("饭馆");
        search.onClickSearch(null);
        Driver.idle(300);
        assertEquals(Arrays.asList("我在古代开饭馆", "现代厨师穿越京城，一道红烧肉名动天下", "已更新至60集"), Driver.texts(rows));
        rows.performItemClick(null, 0, 0);
        assertEquals(ActivityPlay.class.getName(), started(search));
        assertEquals(1004, GameManager.currentDrama.id);
    }

    private int color(int position) {
        AdapterView<?> grid = view(R.id.cwd_grid_view);
        return ((TextView) grid.getChildAt(position).findViewById(R.id.item_cwd_amount)).getCurrentTextColor();
    }

    @Test
    public void withdrawTabChecksChosenAmountAgainstBalance() throws Exception {
        start(100000000);
        tab(2);
        assertEquals("1.000元", text(R.id.cwd_lab_amount));
        assertEquals(Arrays.asList("1", "元", "5", "元", "10", "元"), Driver.texts(view(R.id.cwd_grid_view)).subList(0, 6));
        assertEquals(Color.parseColor("#E17821"), color(0));
        assertEquals(Color.parseColor("#171719"), color(1));
        click(R.id.cwd_btn_withdraw);
        assertEquals("恭喜您，请联系客服提现", Driver.toast());
        pick(R.id.cwd_grid_view, 1);
        assertEquals(Color.parseColor("#171719"), color(0));
        assertEquals(Color.parseColor("#E17821"), color(1));
        click(R.id.cwd_btn_withdraw);
        assertEquals("金额不足", Driver.toast());
        Driver.command("auth", "setItemData", new JSONObject().put("id", "404").put("count", "600000000"));
        assertEquals("6.0000元", text(R.id.cwd_lab_amount));
        click(R.id.cwd_btn_withdraw);
        assertEquals("恭喜您，请联系客服提现", Driver.toast());

        click(R.id.cwd_btn_his);
        assertTrue(screen().contains("暂无提现记录"));
        click(R.id.alert_cwd_btn_close);
        assertFalse(screen().contains("暂无提现记录"));
    }

    @Test
    public void withdrawVideoButtonsHideAtDailyLimitAndDuringCoolTime() throws Exception {
        start(0);
        tab(2);
        int[] buttons = {R.id.cwd_btn_video1, R.id.cwd_btn_video2, R.id.cwd_btn_video3, R.id.cwd_btn_video4};
        for (int id : buttons) assertEquals(View.VISIBLE, view(id).getVisibility());
        click(R.id.cwd_btn_video2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.INVISIBLE, view(R.id.cwd_btn_video2).getVisibility());
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.VISIBLE, view(R.id.cwd_btn_video1).getVisibility());
            click(R.id.cwd_btn_video1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        }
        assertEquals(View.INVISIBLE, view(R.id.cwd_btn_video1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cwd_btn_video3).getVisibility());
    }
}
