/*
 * Hosts playback of one drama with an episode picker, a free-reward countdown and reward dialogs.
 * onCreate takes the drama from GameManager.currentDrama, sets up DramaManager on the player
 * container, builds page tabs of up to 21 episodes, then opens the current episode. The
 * DramaManager callback in playEpisode then drives unlocking, completion, replay and tracking. A
 * 30-second CountDownTimer fills the progress bar and grants a reward amount each round until the
 * free count reaches 8, after which the timer icon opens a red-packet dialog. Reward ads use
 * position ids 1001 and 1008, and their results return as EventBus messages that close the
 * matching AlertControl dialog by id or replay an episode.
 */
package com.telmenia.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import ad.bridge.DramaItem;
import ad.bridge.DramaManager;
import lib.sdk.util.Logger;

public class ActivityPlay extends FragmentActivity {

    /**
     * Log tag passed to every Logger call in this activity.
     */
    private final String tag = ActivityPlay.class.getName();

    /**
     * Drama in play; its index field tracks the current episode and is written both by playEpisode
     * and by the player's dp_play events.
     */
    private DramaItem drama;
    /**
     * Unlock record from GameManager.getDrama; its unlockedIdxs list decides how grid cells are
     * coloured and is handed to the player on each open.
     */
    private GameManager.DramaItem unlockInfo;
    private LinearLayout indexGroup;
    private TextView titleView;
    private TextView totalView;
    private TextView infoView;
    private TextView quanCountView;
    private TextView userAmountView;
    private TextView addAmountView;
    private ProgressBar progressBar;
    /**
     * Created once in onCreate and restarted through startCountdown after each completed round.
     */
    private CountDownTimer timer;
    private TextView freeAdCountView;
    private ImageView fullImage;
    /**
     * -1 means the reward label's resting Y has not been captured yet; showRewardAnim fills it on
     * first use.
     */
    private float lastY = -1f;
    /**
     * 1-based number of the chosen page tab; 0 means none chosen yet, which selectIndex treats as
     * page 1.
     */
    private int selectedIndex = 0;
    private DpIndexAdapter indexAdapter = null;
    /**
     * Start point of the flying coupon icons in showRewardAnim.
     */
    private View timerView = null;
    /**
     * End point of the flying coupon icons; hidden with alpha 0 between rewards.
     */
    private View amountView = null;
    private FrameLayout dpContainer = null;
    /**
     * Overlay that holds the temporary coupon icons while they fly.
     */
    private FrameLayout animLayer = null;
    /**
     * Static reference used as the Context for the more-button Intent; onDestroy clears it only if
     * it still points here.
     */
    private static ActivityPlay instance;
    /**
     * Shows and removes dialogs by numeric id: 1 ad unlock, 2 red packet, 4 reward gained, 5 drama
     * completed.
     */
    private AlertControl alertManager = null;

    //待解锁集数
    private int pendingIndex = 0;
    /**
     * Set between onPause and onResume; eventBus drops every message while it is true.
     */
    private boolean paused = false;

    /**
     * 动画效果
     *
     * @param view  移动的控件
     * @param time  移动需要时间
     * @param moveX 需要移动的X偏移量
     * @param moveY 需要移动的Y偏移量
     */
    private AnimatorSet createFlyAnimator(View view, long time, float moveX, float moveY) {

        ObjectAnimator transOx = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), moveX);

        ObjectAnimator transOy = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), moveY);

        ObjectAnimator transOsx = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.5F);

        ObjectAnimator transOsy = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.5F);

        AnimatorSet animSet = new AnimatorSet();
        // Chaining with() starts all four animators together, and setDuration gives each the same
        // length, so the icon slides from its current translation and shrinks to half size in one
        // motion.
        animSet.play(transOx).with(transOy).with(transOsx).with(transOsy);
        animSet.setDuration(time);

        return animSet;
    }

    /**
     * Spawns a temporary coupon icon over startView and flies it toward endView. getLeft and
     * getTop are relative to each view's own parent, so the placement lines up only when those
     * parents share animLayer's origin.
     */
    private void flyCoupon(View startView, View endView) {

        int startLeft = startView.getLeft();
        int startTop = startView.getTop();
        int startWidth = startView.getWidth();
        int moveX = 0;
        int moveY = 0;
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.my_icon_assets_hongbao);
        final FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int cw = ImageLoader.dpToPx(this, 29);
        int ch = ImageLoader.dpToPx(this, 33);
        // Centres the 29dp icon over startView: with startLeft 100px, width 200px and cw 58px the
        // margin is 100 + 100 - 29 = 171px; the top sits 14dp below startView's top.
        flayoutParams.leftMargin = startLeft + startWidth / 2 - cw / 2;
        flayoutParams.topMargin = startTop + ImageLoader.dpToPx(this, 14);
        flayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        int endLeft = endView.getLeft();
        int endTop = endView.getTop();

        // Aims 15dp into endView and at its vertical centre; subtracting a quarter of the icon
        // size matches the inset that scaling to 0.5 about the centre pivot leaves on each side.
        moveX = endLeft - flayoutParams.leftMargin + ImageLoader.dpToPx(this, 15) - cw / 4;
        moveY = endTop - flayoutParams.topMargin + endView.getHeight() / 2 - ch / 4;
        animLayer.addView(imageView, flayoutParams);
        animLayer.requestLayout();
        final AnimatorSet animator = createFlyAnimator(imageView, 300, moveX, moveY);

        animator.start();
        // Runs 10 ms after the 300 ms animation ends to cancel it and detach the icon, so repeated
        // rewards do not pile icons up in animLayer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.cancel();
                animLayer.removeView(imageView);
            }
        }, 300 + 10);
    }

    /**
     * Filled by buildIndexGroup in page order; selectIndex relies on indexViews sharing that order
     * to pair the nth tab with page n.
     */
    private List<PageRange> pageRanges = new ArrayList<PageRange>();
    private List<TextView> indexViews = new ArrayList<TextView>();

    /**
     * 创建分页标签块
     *
     * @param page        第几页
     * @param start       起始编号
     * @param end         结束编号
     */
    private TextView createIndexView(final int page, int start, int end) {
        TextView tv = new TextView(this);
        tv.setText(start + "-" + end);
        tv.setPadding(10,0,40,0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(19);
        tv.setTextColor(Color.parseColor("#ff3f3f3f"));
        // A click on the page already selected is ignored; otherwise the page number is stored
        // first so reopening the picker shows the same page.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex != page) {
                    selectedIndex = page;
                    selectIndex(page);
                }
            }
        });

        return tv;
    }

    /**
     * Fills the grid with the given page's episodes and colours its tab red, all others black. A
     * value of 0 or less becomes page 1, so the first opening with selectedIndex 0 shows episodes
     * 1-21; a page with no matching range leaves the grid as it was.
     */
    private void selectIndex(int index) {
        if (index <= 0) {
            index = 1;
        }
        for (PageRange pr : pageRanges) {
            if (pr.page == index) {
                loadPageItems(pr.start, pr.end);
                break;
            }
        }
        // Counting from 1 matches the 1-based page numbers.
        Iterator<TextView> it = indexViews.iterator();
        int i = 0;

        while (it.hasNext()) {
            TextView tv = it.next();

            ++i;
            if (i == index) {
                tv.setTextColor(Color.RED);
            } else {
                tv.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * One grid cell; index is the episode number shown.
     */
    private class PageItem {
        public int index;

        public PageItem(int idx, int flag) {
            index = idx;
        }
    }

    /**
     * Backs the episode GridView with the PageItems of the current page; setItems swaps the whole
     * list and asks the grid to redraw.
     */
    private class DpIndexAdapter extends BaseAdapter {
        private Activity activity;
        private List<PageItem> items;
        private Map<Integer, View> viewCache;

        public DpIndexAdapter(List<PageItem> items, Activity activity) {
            this.items = items;
            this.activity = activity;
            this.viewCache = new HashMap<Integer, View>();
        }

        public void setItems(List<PageItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageItem item = (PageItem) getItem(position);

            // Recycled cells come back with the previous episode's state, so text, colour and
            // marker are set below on every call, not only after inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_index, parent, false);
                viewCache.put(item.index, convertView);
            }
            Logger.log(tag, "刷新View" + position);
            TextView tv = convertView.findViewById(R.id.item_dpidx_lab);
            tv.setText("第" + item.index + "集");
            // Episodes listed in unlockInfo.unlockedIdxs are drawn dark, all others grey.
            if (unlockInfo.unlockedIdxs.indexOf(item.index) >= 0) {
                tv.setTextColor(Color.parseColor("#303030"));
            } else {
                tv.setTextColor(Color.parseColor("#848484"));
            }
            ImageView iv = convertView.findViewById(R.id.item_dpidx_img);
            // The marker shows only on the episode in play; INVISIBLE keeps its space so cells
            // stay aligned.
            if (item.index == drama.index) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * 加载第几页的集数
     */
    private void loadPageItems(int start, int end) {
        // One item per episode from start to end inclusive: start 22 and end 42 give 21 items. If
        // start exceeds end the list is empty and the grid is cleared.
        List<PageItem> items = new ArrayList<PageItem>();

        for (; start <= end; ++start) {
            items.add(new PageItem(start, 0));
        }
        indexAdapter.setItems(items);
    }

    /**
     * 选择播放第几集
     */
    private void playEpisode(int index) {
        if (drama == null) {
            return;
        }

        // Stored before opening so callbacks that replay drama.index use this episode until a
        // dp_play event reports another.
        drama.index = index;
        // Opens the player at index with the current unlocked list. Every later player event
        // arrives in this callback, and several branches call playEpisode again, which reopens the
        // player.
        DramaManager.openDramaDetail(drama.id, index, unlockInfo.unlockedIdxs, new DramaManager.DramaEventCallback() {
            @Override
            public void onEvent(String event, int code, int data) {
                // Events carrying any code other than 200 are ignored.
                if (code != 200) {
                    return;
                }
                if (event.equals("dp_removed")) {
                    exitPlay();
                } else if (event.equals("dp_end")) { //播放完整个剧
                    DramaManager.pause();
                    // Completion dialog, id 5: choice 1 reopens the current episode, any other
                    // choice leaves the screen.
                    alertManager.showCompleted(new GameManager.ItemListener() {
                        @Override
                        public void onItemClick(View view, int type) {
                            Logger.log(tag, "关闭弹窗");
                            alertManager.remove(5);
                            if (type == 1) {
                                playEpisode(drama.index);
                            } else { //结束
                                exitPlay();
                            }
                        }

                        @Override
                        public void onItemBind(View view) {
                        }
                    });
                } else if (event.equals("dp_block")) {
                    //需要解锁
                    pendingIndex = data;
                    // data names the blocked episode. If GameManager can unlock it directly, the
                    // labels refresh and playback reopens there; otherwise playback pauses behind
                    // the ad-unlock dialog.
                    if (GameManager.unlockEpisode(unlockInfo, pendingIndex)) {
                        refreshQuanInfo();
                        playEpisode(pendingIndex); //再播放
                    } else {
                        DramaManager.pause();
                        alertManager.showAdUnlock(new JsonParam("idx", pendingIndex), new GameManager.ItemListener() {
                            @Override
                            public void onItemClick(View view, int type) {
                                Logger.log(tag, "关闭弹窗");
                                alertManager.remove(1);
                                // Closing the dialog reopens drama.index, the episode last
                                // reported by dp_play, not the blocked one.
                                playEpisode(drama.index);
                            }

                            @Override
                            public void onItemBind(View view) {
                                // Starts a reward ad at position 1008 tagged with the blocked
                                // episode; eventBus later closes dialog 1 and, from the gain
                                // dialog, plays the episode given in the message's param.
                                AdManager.playRewardAd(1008, pendingIndex);
                            }
                        });
                    }
                } else if (event.equals("dp_completed")) {
                    EventTracker.reportDuration(drama.id, data);
                    try {
                        // A failure here is only printed, so it cannot break the player callback.
                        GameManager.markWatched(drama.id, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event.equals("dp_play")) { //更新当前播放集索引
                    // Keeps drama.index in step with what the player is actually showing.
                    drama.index = data;
                    EventTracker.reportLevelStart(drama.id, data);
                }
            }
        });
    }

    /**
     * 显示免费广告信息
     */
    private void refreshFreeAd() {
        // 8 is the cap on free rewards: at or above it the label reads full, the bar is pinned at
        // its 30000 maximum and the full badge shows; below it the label reads count/8, such as
        // 3/8.
        if (GameManager.freeRdCount >= 8) {
            freeAdCountView.setText("已满");
            progressBar.setProgress(30000);
            fullImage.setVisibility(View.VISIBLE);
        } else {
            freeAdCountView.setText(GameManager.freeRdCount + "/8");
            fullImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新观影券和金额文本
     */
    private void refreshQuanInfo() {
        // Labels are not bound to GameManager, so this must run after anything that may change the
        // ticket count or coin total.
        quanCountView.setText("我的观影券：X" + GameManager.ticketCount);
        userAmountView.setText(GameManager.getCoinText() + "元");
    }

    /**
     * 创建分页标签
     */
    private void buildIndexGroup() {
        // Splits episodes 1..drama.total into pages of up to 21: a total of 50 gives pages 1-21,
        // 22-42 and 43-50. Old ranges, tabs and views are cleared first so a rebuild never
        // duplicates them; a total of 0 or less creates no pages.
        int start = 1;
        int page = 0;

        pageRanges.clear();
        indexGroup.removeAllViews();
        indexViews.clear();
        //每页最多21集
        while (start <= drama.total) {
            int end = start + 20;
            if (end > drama.total) {
                end = drama.total;
            }
            ++page;
            PageRange range = new PageRange(page, start, end);
            pageRanges.add(range);
            TextView tv = createIndexView(page, start, end);
            indexGroup.addView(tv);
            indexViews.add(tv);
            start = end + 1;
        }
    }

    // 退出播放
    private void exitPlay() {
        // Detaches the player views before finishing the activity.
        dpContainer.removeAllViews();
        finish();
    }

    /**
     * 显示奖励动画
     */
    private void showRewardAnim(long amount) {
        // Three coupons leave timerView 0, 120 and 240 ms apart, while amountView, made opaque
        // here, fades out from about 860 ms (100 ms post plus 760 ms start delay) to 1060 ms.
        int[] location = new int[2];

        amountView.setAlpha(1.0F);
        amountView.getLocationOnScreen(location);
        for (int i = 0; i < 3; ++i) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    flyCoupon(timerView, amountView);
                }
            }, 120 * i);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator moveAlpha = ObjectAnimator.ofFloat(amountView, "alpha", 1.0F, 0.0F);
                moveAlpha.setDuration(200);
                moveAlpha.setStartDelay(760);
                moveAlpha.start();
            }
        }, 100);
        // The first call remembers the label's resting Y; later calls put it back there before
        // animating, since the previous run left it 100px higher and transparent.
        if (lastY == -1) {
            lastY = addAmountView.getY();
        } else {
            addAmountView.setY(lastY);
        }

        addAmountView.setText("+" + GameManager.formatCoins(amount) + "元");
        addAmountView.setAlpha(1.0F);
        ObjectAnimator moveUpObjectAnimator = ObjectAnimator.ofFloat(addAmountView, "translationY", addAmountView.getTranslationY(), -100.0F);
        ObjectAnimator moveAlpha = ObjectAnimator.ofFloat(addAmountView, "alpha", 1.0F, 0.0F);
        //这里需要AnimatorSet动画集合，来组合这两个动画
        AnimatorSet set = new AnimatorSet();
        // setDuration applies to each child, so the label rises for 800 ms and only then fades for
        // another 800 ms.
        set.play(moveAlpha).after(moveUpObjectAnimator);

        set.setDuration(800);
        set.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        //采用eventbus方式监听广告广播
        EventBus.getDefault().register(this);
        GameManager.dirty = true;
        //播放的剧对象
        drama = GameManager.currentDrama;
        // An episode GameManager does not report as unlocked is replaced by episode 1 before
        // playback starts.
        if (!GameManager.isUnlocked(drama.id, drama.index)) {
            drama.index = 1;
        }
        //剧解锁信息
        unlockInfo = GameManager.getDrama(drama.id);

        instance = this;

        FrameLayout root = findViewById(R.id.play_alert_framelayout);

        //弹窗管理类
        alertManager = new AlertControl(this, root);

        //播放的视图容器
        dpContainer = findViewById(R.id.play_dp_container);
        // 对视图的动画效果操作层
        animLayer = findViewById(R.id.play_anim_layout);

        //初始化视图
        DramaManager.init(this, dpContainer);

        // 奖励金额显示view
        amountView = findViewById(R.id.play_view_amount);
        // Stays transparent until showRewardAnim makes it visible.
        amountView.setAlpha(0f);
        // 动画显示奖励view
        addAmountView = findViewById(R.id.play_add_amount);
        addAmountView.setText("");
        // 剧集标题
        titleView = findViewById(R.id.play_dp_title);
        // 红包金额text
        userAmountView = findViewById(R.id.play_user_amount);
        // 剧一共多少集
        totalView = findViewById(R.id.play_dp_total);
        // 信息描述
        infoView = findViewById(R.id.play_dp_info);
        // 观影券数量
        quanCountView = findViewById(R.id.play_quan_count);
        // 选集按钮
        final View dpIdxInfo = findViewById(R.id.play_dpidx_info);

        dpIdxInfo.setVisibility(View.VISIBLE);
        final View selectBlock = findViewById(R.id.play_dpidx_select_block);
        // The picker starts hidden; a touch on it while visible hides it, resumes playback and
        // returns true so the touch goes no further.
        selectBlock.setVisibility(View.INVISIBLE);
        selectBlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (selectBlock.getVisibility() == View.VISIBLE) {
                    selectBlock.setVisibility(View.INVISIBLE);
                    DramaManager.resume();
                    return true;
                }
                return false;
            }
        });
        //选集
        dpIdxInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Runs for every touch event of a gesture, not only a tap, each time redrawing the
                // selected page, showing the picker and pausing playback.
                selectIndex(selectedIndex);
                selectBlock.setVisibility(View.VISIBLE);
                DramaManager.pause();
                return true;
            }
        });
        // 分页标签容器
        indexGroup = findViewById(R.id.play_dpidx_group);
        indexGroup.removeAllViews();

        // 吞掉点击事件
        View eventView = findViewById(R.id.play_dpidx_select);
        // Returning true consumes every touch on this view.
        eventView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The grid starts empty; selectIndex fills it when the picker opens.
        List<PageItem> items = new ArrayList<PageItem>();
        GridView view = findViewById(R.id.play_dpidx_gridview);
        indexAdapter = new DpIndexAdapter(items, this);
        view.setAdapter(indexAdapter);
        //第一次的时候选中第一页
        selectedIndex = 0;
        // Unlocked episodes play at once. Otherwise GameManager gets one try to unlock; only if
        // that fails does playback pause behind the ad-unlock dialog, whose close resumes the
        // current episode instead of reopening.
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBlock.setVisibility(View.INVISIBLE);
                final PageItem item = (PageItem) parent.getItemAtPosition(position);
                if (GameManager.containsEpisode(unlockInfo, item.index)) {
                    playEpisode(item.index);
                } else {
                    if (GameManager.unlockEpisode(unlockInfo, item.index)) {
                        refreshQuanInfo();
                        playEpisode(item.index);
                    } else {
                        DramaManager.pause();
                        alertManager.showAdUnlock(new JsonParam("idx", item.index), new GameManager.ItemListener() {
                            @Override
                            public void onItemClick(View view, int type) {
                                Logger.log(tag, "关闭弹窗");
                                alertManager.remove(1);
                                DramaManager.resume();
                            }

                            @Override
                            public void onItemBind(View view) {
                                // Reward ad at position 1008 tagged with the tapped episode,
                                // handled later in eventBus.
                                AdManager.playRewardAd(1008, item.index);
                            }
                        });
                    }
                }
            }
        });

        progressBar = findViewById(R.id.play_progress_bar);
        freeAdCountView = findViewById(R.id.play_free_ad_count);
        fullImage = findViewById(R.id.play_rd_full);
        // The maximum equals the 30000 ms countdown, so onTick can store elapsed milliseconds
        // directly.
        progressBar.setMax(30000);
        progressBar.setProgress(0);

        // 定时器图标
        timerView = findViewById(R.id.play_rd_timer);
        timerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The red packet opens only when the free count is exactly 8; other taps do
                // nothing.
                if (GameManager.freeRdCount == 8) {
                    final JSONObject adData = GameManager.getAdData();

                    DramaManager.pause();
                    alertManager.showRedPacket(adData, new GameManager.ItemListener() {
                        @Override
                        public void onItemClick(View view, int type) {
                            Logger.log(tag, "关闭弹窗了，单倍领取奖励:" + type);
                            alertManager.remove(2);
                            // Choice 1 claims fr_amount once: the amount is reported, labels and
                            // the coin animation update, the free count resets and the countdown
                            // restarts. Playback resumes on every close.
                            if (type == 1) { //单倍领取奖励
                                long amount = adData.optInt("fr_amount");
                                GameManager.reportCoinItem(amount);
                                refreshQuanInfo();
                                GameManager.resetFreeRd();
                                showRewardAnim(amount);
                                startCountdown();
                            }
                            DramaManager.resume();
                        }

                        @Override
                        public void onItemBind(View view) {
                            Logger.log(tag, "看广告多倍领取奖励");
                            // The multi-claim path plays a reward ad at position 1001 with
                            // ad_amount; eventBus later closes dialog 2 and shows the gain dialog.
                            AdManager.playRewardAd(1001, adData.optInt("ad_amount"));
                        }
                    });
                }
            }
        });

        // 免费领取计时器
        timer = new CountDownTimer(30000L, 100) {

            @Override
            public void onFinish() {
                // addFreeRd runs first and the count is read after it, so the reward and restart
                // happen only when that call returns true and leaves the count below 8; otherwise
                // the countdown stays stopped until a red-packet path calls startCountdown again.
                if (GameManager.addFreeRd(1) && GameManager.freeRdCount < 8) {
                    long amount = GameManager.randomRewardAmount(false);

                    GameManager.reportCoinItem(amount);
                    refreshQuanInfo();
                    showRewardAnim(amount);
                    startCountdown();
                }
                refreshFreeAd();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows elapsed time: 12000 ms remaining gives 30000 - 12000 = 18000.
                progressBar.setProgress(30000 - (int) millisUntilFinished);
            }
        };

        titleView.setText(drama.title);
        // Status 0 is shown as a finished series, any other value as still updating.
        if (drama.status == 0) {
            totalView.setText("已完结(" + drama.total + ")集");
            infoView.setText(String.format("%s.%d集全", drama.title, drama.total));
        } else {
            totalView.setText("已更新至" + drama.total + "集");
            infoView.setText(String.format("%s.%d集(未完)", drama.title, drama.total));
        }
        // Tabs and labels are set up before the first episode opens; the countdown starts only
        // while below the cap of 8.
        buildIndexGroup();
        refreshQuanInfo();
        if (drama != null) { //默认播放第几集
            playEpisode(drama.index);
        }
        refreshFreeAd();
        if (GameManager.freeRdCount < 8) {
            startCountdown();
        }
        // 更多
        findViewById(R.id.play_btn_morequan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DramaManager.pause();
                selectBlock.setVisibility(View.INVISIBLE);
                Logger.log(tag, "onClickMoreQuan");
                // The static instance serves as the Context for the task screen.
                Intent intent = new Intent(instance, ActivityTask.class);
                startActivity(intent);
            }
        });

        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from touching views or granting rewards after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        dpContainer.removeAllViews();
        DramaManager.destroyWidget();
        // Cleared only if it still refers to this activity, so a newer instance stays registered.
        if (instance == this) {
            instance = null;
        }
        // Matches the register call at the start of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home first close the topmost dialog; default handling runs only when removeTop
        // reports nothing removed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (alertManager != null && alertManager.removeTop()) { //如果有弹窗拦截
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        Logger.log(tag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Logger.log(tag, "onResume");
    }

    /**
     * Refreshes the free-count display, rewinds the bar to 0 and starts a full 30-second round.
     */
    private void startCountdown() {
        refreshFreeAd();
        progressBar.setProgress(0);
        timer.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(final EventMessage message) {

        // Delivered on the main thread. Messages arriving while paused are dropped, not queued, so
        // results that land while this screen is in the background go unhandled here.
        if (message == null || paused) {
            Logger.log(tag, "收到消息(不处理)" + message.toString());
            return;
        }
        Logger.log(tag, "收到消息" + message.toString());
        switch (message.type) {
            case EVENT_AD_FINISH: {
                final int positionId = message.data.optInt("positionId");

                // 1001 comes from red-packet ads and 1008 from episode-unlock ads; a finish with
                // code 200 closes dialog 2 or 1 respectively.
                if (positionId == 1001) {
                    if (message.code == 200) {
                        alertManager.remove(2);
                    }
                } else if (positionId == 1008) {
                    if (message.code == 200) {
                        alertManager.remove(1);
                    }
                }
                break;
            }
            case EVENT_GAIN_ITEMS: { //获得道具弹窗
                // Gain dialog, id 4. Closing it after a 1001 reward restarts the countdown and
                // resumes playback; after a 1008 reward it opens the episode in the message's
                // param.
                alertManager.showReward(message.data, new GameManager.ItemListener() {
                    @Override
                    public void onItemClick(View view, int type) {
                        Logger.log(tag, "关闭获得弹窗了" + message.data.toString());
                        alertManager.remove(4);
                        int positionId = message.data.optInt("positionId");

                        if (positionId == 1001) {
                            startCountdown();
                            DramaManager.resume();
                        } else if (positionId == 1008) {
                            int param = message.data.optInt("param");

                            playEpisode(param);
                        }
                    }

                    @Override
                    public void onItemBind(View view) {
                    }
                });
                break;
            }
            // Other message types are ignored.
            default:
                return;
        }
    }

    /**
     * One picker page: page is 1-based and start and end are inclusive episode numbers.
     */
    private class PageRange {
        public int page;
        public int start;
        public int end;

        public PageRange(int page, int start, int end) {
            this.page = page;
            this.start = start;
            this.end = end;
        }
    }
}
