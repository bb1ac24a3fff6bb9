/*
 * Runs a Cocos2d-x activity that lays two native layers over the game view: a content layer and,
 * above it, a popup layer managed by AlertControl. onCreate registers the activity on the EventBus
 * and initializes the managers and SDKs. The four-tab pager is built only when an EVENT_ENTER_GAME
 * message arrives. Messages that show or close an alert just toggle the main view's visibility.
 * All other messages go to every fragment and then, while the activity is not paused, may open a
 * popup or switch tabs. The back key first closes the top popup, then needs a second press within
 * 1.5 seconds to reach the default handling.
 */
package com.telmenia.game;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telmenia.bridge.JavaToGame;
import com.telmenia.bridge.JavaToGameListener;
import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ad.bridge.AdHelper;
import ad.bridge.DramaManager;
import lib.sdk.auth.AuthManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;
import lib.sdk.util.StartupHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityHome extends Cocos2dxActivity {

    private final String TAG = ActivityHome.class.getName();
    /**
     * tabTitles, tabIcons and fragments are parallel, indexed by tab position. The pager's page
     * count comes from tabTitles.length.
     */
    private final String[] tabTitles = new String[]{"短剧", "任务", "提现", "我的"};
    private final int[] tabIcons = new int[]{
            R.drawable.tabitem_01, R.drawable.tabitem_02, R.drawable.tabitem_03, R.drawable.tabitem_04
    };

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    private FrameLayout rootLayout = null;
    private FrameLayout mainParent = null;

    /**
     * This list stays empty until showMainView builds it. Until then, events forwarded to
     * fragments reach none.
     */
    private List<FragmentBase> fragments = new ArrayList<>();

    private AlertControl popupManager = null;

    /**
     * Starting at 0 means the first back press always shows the exit toast.
     */
    private long lastBackPressTime = 0;

    /**
     * onPause and onResume toggle this flag. While it is set, eventBus still forwards messages to
     * the fragments but opens no popups and changes no tabs.
     */
    private boolean paused = false;

    private void sendEventToGame(final String eventMessage) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG,"回调给Game"+eventMessage);
               Cocos2dxJavascriptJavaBridge.evalString("G.MiddleMgr.handleEventJson('" + eventMessage+ "')");
            }
        });
    }

    private void initSdks(){

        // 统计注册时间
        String regTimeStr = AppUtils.get(this, "RegTime", "");
        // Unlike the game activity, a first launch here also clears the drama history.
        if (regTimeStr == null || regTimeStr.isEmpty()) {
            regTimeStr = "" + new Date().getTime() / 1000;
            // 保存时间
            AppUtils.put(this, "RegTime", regTimeStr);
            DramaManager.clearHistory();
        }
        int regTime = Integer.valueOf(regTimeStr);

        AuthManager.getInstance().onCreate(this);

        // SDK初始化
        AdHelper.onActivityCreate(this, null, regTime, new DramaManager.StartCallback() {
            @Override
            public void onStart(int count) {
            }
        });
        DramaManager.init(this, null);
        StartupHelper.init(this);
        JavaToGame.setJavaToGame(new JavaToGameListener() {
            @Override
            public void onMessage(String message) {
                sendEventToGame(message);
            }
        });

    }

    /**
     * Later calls only make the existing view visible, so the pager, fragments and listeners are
     * built once and the "b" event is reported once.
     */
    private void showMainView() {
        if (mainParent != null) {
            mainParent.setVisibility(View.VISIBLE);
            return;
        }
        // The layout is inflated without a parent and then added to rootLayout filling it. The
        // findViewById calls below depend on it being attached.
        View base = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(base, baseParams);

        this.mainParent = this.findViewById(R.id.main_parent);
        viewPager = this.findViewById(R.id.view_pager);
        tabLayout = this.findViewById(R.id.tab_layout);

        fragments.add(new FragmentMain());
        fragments.add(new FragmentTask());
        fragments.add(new FragmentCwd());
        fragments.add(new FragmentMy());
        // TabLayout creates its tabs from the pager's adapter, so the tabs exist only after
        // setAdapter. That is why the icon loop comes after it.
        tabLayout.setupWithViewPager(viewPager);

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override  // 返回fragment的数量
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(final int position) {
                // This returns the prebuilt instance for each position instead of creating a new
                // fragment.
                return fragments.get(position);
            }

            @Override   // 每个fragment的标题
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);

        for (int i = 0; i<tabIcons.length; i++) {
            // getTabAt(i) relies on there being at least as many tabs as icons. Here there are
            // four titles and four icons.
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The selected tab's fragment rechecks rewards each time it is selected, but not
                // when it is reselected.
                fragments.get(position).checkRewards();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        EventTracker.reportCustomEvent("b");
    }

    /**
     * ThreadMode.MAIN delivers messages on the UI thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventMessage message) {

        if (message!= null) {
            Logger.debug(TAG, "Home 收到消息"+message.toString());
        }else {
            Logger.debug(TAG, "错误信息？收到消息为空？");
            return;
        }
        // 进入游戏主页面
        if (message.type.equals(EventType.EVENT_ENTER_GAME)) {
            showMainView();
            return;
        }else if (message.type.equals(EventType.EVENT_CLOSE_ALERT)){
            // 关闭弹窗
            if (mainParent != null) {
                mainParent.setVisibility(View.VISIBLE);
            }
            return;
        }else if (message.type.equals(EventType.EVENT_SHOW_ALERT)){
            // 展示弹窗
            if (mainParent != null) {
                mainParent.setVisibility(View.INVISIBLE);
            }
            return;
        }

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).handleEvent(message);
        }


        if (paused) {
            return;
        }

        // Before showMainView has run, tabLayout is still null, so the tab-switching cases depend
        // on the main view having been built.
        switch (message.type) {

            case EVENT_SHOW_CWD_HIS:{
                // 显示历史提现记录
                popupManager.showCwdHistory(null, new GameManager.ItemListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        popupManager.remove(3);
                    }

                    @Override
                    public void onItemBind(View view) {
                    }
                });
                break;
            }

            case EVENT_GOTO_SEEDP: {
                tabLayout.getTabAt(0).select();
                break;
            }

            case EVENT_GAIN_ITEMS: {
                popupManager.showReward(message.data, new GameManager.ItemListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Logger.debug(TAG, "关闭弹窗了");
                        popupManager.remove(4);
                    }

                    @Override
                    public void onItemBind(View view) {
                    }
                });
                break;
            }

            case EVENT_AD_FINISH:{
                break;
            }

            default:
                break;
        }



    }


    /**
     * This method has the public void (View) shape that a layout's onClick attribute needs. It
     * selects the third tab, index 2.
     */
    public void onClickGoCwd2(View view) {
        tabLayout.getTabAt(2).select();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "HomeActivity onCreate");

        // rootLayout is added to mFrameLayout before popupFrame, so anything in the popup layer
        // draws above the main view.
        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        mFrameLayout.addView(rootLayout);

        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout popupFrame = new FrameLayout(this);
        popupFrame.setLayoutParams(layoutParam);
        mFrameLayout.addView(popupFrame);

        popupManager = new AlertControl(this, popupFrame);

        AppInfo.init(this);

        // Registration happens before any SDK setup, and onDestroy unregisters first, so messages
        // reach this activity only while it is fully set up.
        EventBus.getDefault().register(this);

        GameManager.setActivity(this);
        GameManager.init(getApplication());
        ImageLoader.initCacheDir(getApplication());

        initSdks();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AuthManager.getInstance().onDestroy(this);
        AppInfo.release(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open popup takes priority: removeTop closing one consumes the key without touching
        // the exit timer.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (popupManager != null && popupManager.removeTop()) {
                return true;
            }

            long curTime = System.currentTimeMillis();

            // For example, with lastBackPressTime at 0, a press at 10000 ms shows the toast and
            // stores 10000. A press at 11000 ms (1000 apart) goes to super. A press at 13000 ms
            // (3000 apart) shows the toast again.
            if (curTime - lastBackPressTime > 1500) {
                lastBackPressTime = curTime;
                GameManager.showToast("再按一次退出应用");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
