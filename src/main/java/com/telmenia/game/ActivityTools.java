/*
 * Hosts the Cocos2d-x game and lays a native three-tab tools panel over it. onCreate stacks an
 * empty layer over the game view, registers with EventBus and runs initSdk, which sends each
 * JavaToGame message to callGameEvent. callGameEvent evaluates the message as JavaScript on the GL
 * thread. An EVENT_ENTER_GAME message builds the panel the first time and only shows it
 * afterwards, while alert events hide and reshow it. Back or Home key presses go first to the
 * alert handler, then need a second press within 1.5 seconds to reach the default handling.
 */
package com.telmenia.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telmenia.bridge.JavaToGameListener;
import com.telmenia.bridge.JavaToGame;
import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ad.bridge.AdHelper;
import ad.bridge.DramaManager;
import lib.sdk.auth.AuthManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.StartupHelper;
import lib.sdk.util.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityTools extends Cocos2dxActivity {

    private final String tag = ActivityTools.class.getName();

    /**
     * Icons are indexed by tab position and must stay parallel to tabButtons and fragments,
     * because selectTab(i) reads normalIcons[i] and selectedIcons[i] for every button.
     */
    private final int[] normalIcons   = {R.drawable.app_icon_01a, R.drawable.app_icon_02a, R.drawable.app_icon_03a};
    private final int[] selectedIcons = {R.drawable.app_icon_01b, R.drawable.app_icon_02b, R.drawable.app_icon_03b};

    private FrameLayout contentLayout = null;
    private FrameLayout fragmentContainer = null;
    private LinearLayout toolsParent = null;
    /**
     * -1 matches no tab, so the first selectTab(0) always runs the fragment replace.
     */
    private int currentTab = -1;

    private List<FragmentBase> fragments = new ArrayList<FragmentBase>();
    private List<ImageButton> tabButtons = new ArrayList<ImageButton>();

    private AlertControl backHandler = null;

    /**
     * Millisecond time of the last press that showed the exit toast; starting at 0 makes the first
     * press always count as more than 1500 ms later.
     */
    private long lastBackPressTime = 0;

    /**
     * May be called on any thread; the script is posted to the GL thread, where the game's
     * JavaScript runs.
     */
    private void callGameEvent(String eventStr) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(tag, "回调给Game" + eventStr);
                // Escape so the event text stays inside the single-quoted JS string literal
                String escaped = eventStr == null ? null : eventStr.replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes are doubled before quotes are escaped; in the other order the
                // backslash added before a quote would itself be doubled, leaving the quote bare.
                // For a'b\c the argument becomes a\'b\\c, and a null event becomes the text null.
                String script = "G.MiddleMgr.handleEventJson('" + escaped + "')";
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private void initSdk() {
        String regTime = AppUtils.get(this, "RegTime", "");
        // An absent or empty RegTime marks the first launch: the current whole seconds since the
        // epoch are saved, so every later start passes the same value to AdHelper.
        if (regTime == null || regTime.isEmpty()) {
            regTime = (new Date().getTime()) / 1000 + "";
            AppUtils.put(this, "RegTime", regTime);
        }
        int registerTime = Integer.valueOf(regTime);
        AuthManager.getInstance().init(this);
        AdHelper.onActivityCreate(this, null, registerTime, new DramaManager.StartCallback() {
            @Override
            public void onStart(int reason) {

            }
        });
        DramaManager.init(this, null);

        StartupHelper.init(this);

        // From here on, each message sent through JavaToGame is forwarded to the game script.
        JavaToGame.setJavaToGame(new JavaToGameListener() {
            @Override
            public void onMessage(String eventStr) {
                callGameEvent(eventStr);
            }
        });

    }

    /**
     * Only the first call inflates the layout, creates the three fragments and wires the tabs;
     * toolsParent being set marks that work as done, so later calls just show the panel and
     * nothing is added twice.
     */
    private void showToolsPanel() {
        if (toolsParent != null) {
            toolsParent.setVisibility(View.VISIBLE);
            return;
        }

        View mainView = LayoutInflater.from(this).inflate(R.layout.activity_tools, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentLayout.addView(mainView, params);

        toolsParent = findViewById(R.id.tools_parent);
        fragmentContainer = findViewById(R.id.tools_framelayout);

        fragments.add(new FragmentToolsMain());
        fragments.add(new FragmentToolsPhoto());
        fragments.add(new FragmentToolsSetting());

        ImageButton tab1 = findViewById(R.id.tools_tab_1);
        ImageButton tab2 = findViewById(R.id.tools_tab_2);
        ImageButton tab3 = findViewById(R.id.tools_tab_3);

        tabButtons.add(tab1);
        tabButtons.add(tab2);
        tabButtons.add(tab3);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        selectTab(0);

        EventTracker.reportCustomEvent("a");
    }

    /**
     * Does nothing when index is already current. Otherwise the reused fragment replaces the
     * container's content and each button gets its icon, e.g. index 1 gives tab 2 selectedIcons[1]
     * and tabs 1 and 3 their normal icons.
     */
    private void selectTab(int index) {

        if (currentTab != index) {

            currentTab = index;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = fragments.get(index);

            transaction.replace(fragmentContainer.getId(), fragment).commit();

            for (int i=0; i<tabButtons.size(); i++) {
                if (i == index) {
                    tabButtons.get(i).setImageResource(selectedIcons[i]);
                } else {
                    tabButtons.get(i).setImageResource(normalIcons[i]);
                }
            }
        }
    }

    /**
     * Runs on the main thread, so views can be changed directly. Alert events that arrive before
     * the panel exists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventMessage event) {
        Logger.debug(tag, "Home 收到消息" + event.toString());

        if (event.type.equals(EventType.EVENT_ENTER_GAME)) {
            showToolsPanel();
        } else if (event.type.equals(EventType.EVENT_CLOSE_ALERT)) {
            if (toolsParent != null) {
                toolsParent.setVisibility(View.VISIBLE);
            }
        } else if (event.type.equals(EventType.EVENT_SHOW_ALERT)) {
            if (toolsParent != null) {
                toolsParent.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(tag, "ActivityTools onCreate");

        // Full-size layer over the game view that showToolsPanel inflates into; it must exist
        // before any EVENT_ENTER_GAME arrives.
        contentLayout = new FrameLayout(this);
        ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        contentLayout.setLayoutParams(contentLayoutParams);

        mFrameLayout.addView(contentLayout);

        AppInfo.init(this);

        EventBus.getDefault().register(this);

        GameManager.setActivity(this);
        GameManager.init(getApplication());
        ImageLoader.initCacheDir(getApplication());

        initSdk();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate so EventBus stops holding this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A handler whose removeTop succeeds consumes the key. Otherwise a press more than 1500 ms
        // after the last toast shows the exit hint and is consumed. A press within 1500 ms, say
        // 800 ms later, falls through to super without updating lastBackPressTime.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (backHandler != null) {
                if (backHandler.removeTop()) {
                    return true;
                }
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 1500) {
                lastBackPressTime = currentTime;
                GameManager.showToast("再按一次退出应用");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
