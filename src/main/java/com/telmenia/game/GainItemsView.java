/*
 * Shows a popup of gained tickets and balance, then animates them into the counters above before
 * closing. initViews reads the ticket (id 402) and amount (id 404) counts from the "items" array
 * into quanCount and amountCount. Those two fields then decide which cards and counters are
 * visible and which flights the confirm button plays. On confirm, each flight spawns three
 * staggered icons that fly from a card to its counter while a "+N" label rises and fades.
 * closeAfterDelay then reports onItemClick(self, 0) to the listener, and all timing derives from
 * animDuration and staggerDelay.
 */
package com.telmenia.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**物品获得弹窗
 */
public class GainItemsView extends LinearLayout {
    private Context context;
    private JSONObject data;
    /**
     * Holds this so anonymous listeners and runnables can pass the popup to the listener, where
     * this would mean the inner object.
     */
    GainItemsView self = null;
    private GameManager.ItemListener listener = null;

    private View alertView;
    private View itemsAmountView = null;
    private View itemsQuanView = null;
    /**
     * Receives the temporary flying icons; each spawn method adds one icon and removes it 20 ms
     * after its flight ends.
     */
    private FrameLayout animLayout = null;
    /**
     * Filled once in initViews from ids 402 and 404; zero means the matching card, counter and
     * flight are all skipped.
     */
    private long quanCount = 0;
    private long amountCount = 0;
    private View quanIconView;
    private View amountView;
    private View bigAmountView;
    private View itemsMainUi = null;
    private TextView addAmountLabel = null;
    private TextView addQuanLabel = null;

    /**
     * Flight length and gap between icon spawns in ms; the label step length is 400 + 120 + 200 =
     * 720 ms.
     */
    private long animDuration = 400;
    private long staggerDelay = 120;


    public GainItemsView(Context context, JSONObject data, GameManager.ItemListener listener) {
        super(context);
        this.data = data;
        this.self = this;
        this.context = context;
        this.listener = listener;

        initViews();
    }

    /**
     * AnimatorSet.setDuration applies to every child, so the rise and then the fade each take 720
     * ms, and the label is gone 1440 ms after start.
     */
    private AnimatorSet fadeOutAndRise(final View label) {
        // initViews leaves both labels at alpha 0, so this makes the label visible as the rise
        // begins.
        label.setAlpha(1f);
        // Negative translationY moves the label 100 px up from wherever its current translation
        // is.
        float rise = -100f;
        // 添加上升动画（向上移动）
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(label, "translationY",label.getTranslationY(),rise);
        // 创建淡出动画
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(label, "alpha", 1f, 0f);
        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeOutAnim).after(transYAnim); // 先上升再淡出

        // 设置动画持续时间
        animatorSet.setDuration(animDuration + staggerDelay + 200);
        return animatorSet;
    }

    /**
     * tx and ty are final translation values, not deltas, so the flight starts from the view's
     * current translation; all four animations run together and the icon ends at half size around
     * its centre pivot.
     */
    private AnimatorSet createFlyAnimation(View flyingView, long duration, float tx, float ty) {
        // 平移动画（直线飞行）
        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(flyingView, "translationX",
                flyingView.getTranslationX(), tx);
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(flyingView, "translationY",
                flyingView.getTranslationY(), ty);

        // 缩放动画（均匀缩小）
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(flyingView, "scaleX", 1f, 0.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(flyingView, "scaleY", 1f, 0.5f);

        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateXAnim).with(translateYAnim).with(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    /**
     * Spawns run at 0, 120 and 240 ms; with 400 ms flights the last icon arrives at 640 ms and is
     * removed at 660 ms, while the label animation starts at once. Each Handler posts to the
     * looper of the thread that handled the click.
     */
    private void playQuanFlight(View srcView, View dstView) {
        for (int i = 0; i<3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spawnQuanIcon(srcView, dstView);
                }
            }, i*staggerDelay);
        }
        // 启动文本动画
        AnimatorSet textSet = fadeOutAndRise(addQuanLabel);
        textSet.start();
    }

    private void spawnQuanIcon(View srcView, View dstView) {
        // 获取起始位置（屏幕坐标）
        int[] location = new int[2];
        // The icon is placed by margins taken from screen coordinates and centred on the source
        // horizontally: with startX 100, pw 200 and w 216 px, leftMargin is 100 + 100 - 108 = 92.
        srcView.getLocationOnScreen(location);
        int startX = location[0];
        int startY = location[1];
        int pw = srcView.getWidth();

        final ImageView quanIcon = new ImageView(context);
        quanIcon.setImageResource(R.drawable.gain_icon_quan);

        // 设置初始位置（起点）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int w = ImageLoader.dpToPx(context, 72);
        int h = ImageLoader.dpToPx(context, 53);
        params.leftMargin = startX + pw/2 - w/2;
        params.topMargin = startY + ImageLoader.dpToPx(context, 0);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 计算结束位置（目标视图）
        float endX = dstView.getLeft() - params.leftMargin + ImageLoader.dpToPx(context, 24) - w/4;
        float endY = dstView.getTop() - params.topMargin + dstView.getHeight()/2 - h/4;

        // 添加到动画层并触发布局计算
        animLayout.addView(quanIcon, params);
        animLayout.requestLayout(); // 确保布局更新

        // 创建飞行动画
        final AnimatorSet flyAnimation = createFlyAnimation(quanIcon, animDuration, endX, endY);
        flyAnimation.start();

        // 动画结束后移除
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flyAnimation.cancel();
                animLayout.removeView(quanIcon);
            }
        }, animDuration+20);
    }

    /**
     * Same staggered three-icon flight and label rise as playQuanFlight, using the amount label.
     */
    private void playAmountFlight(View srcView, View dstView) {
        for (int i = 0; i<3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spawnAmountIcon(srcView, dstView);
                }
            }, i*staggerDelay);
        }
        // 启动文本动画
        AnimatorSet textSet = fadeOutAndRise(addAmountLabel);
        textSet.start();
    }

    /**
     * Same placement and end-point arithmetic as spawnQuanIcon, with a 41 x 46 dp icon instead of
     * 72 x 53 dp.
     */
    private void spawnAmountIcon(View srcView, View dstView) {
        // 获取起始位置（屏幕坐标）
        int[] location = new int[2];
        srcView.getLocationOnScreen(location);
        int startX = location[0];
        int startY = location[1];
        int pw = srcView.getWidth();

        final ImageView amountIcon = new ImageView(context);
        amountIcon.setImageResource(R.drawable.main_icon_hongbao);

        // 设置初始位置（起点）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int w = ImageLoader.dpToPx(context, 41);
        int h = ImageLoader.dpToPx(context, 46);
        params.leftMargin = startX + pw/2 - w/2;
        params.topMargin = startY + ImageLoader.dpToPx(context, 0);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 计算结束位置（目标视图）
        float endX = dstView.getLeft() - params.leftMargin + ImageLoader.dpToPx(context, 24) - w/4;
        float endY = dstView.getTop() - params.topMargin + dstView.getHeight()/2 - h/4;

        // 添加到动画层并触发布局计算
        animLayout.addView(amountIcon, params);
        animLayout.requestLayout(); // 确保布局更新

        // 创建飞行动画
        final AnimatorSet flyAnimation = createFlyAnimation(amountIcon, animDuration, endX, endY);
        flyAnimation.start();

        // 动画结束后移除
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flyAnimation.cancel();
                animLayout.removeView(amountIcon);
            }
        }, animDuration+20);
    }

    /**
     * Closes through onItemClick(self, 0) at 2 * 720 = 1440 ms after confirm, once the label has
     * risen and faded, whichever flights were played.
     */
    private void closeAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onItemClick(self, 0);
            }
        }, 2 * (animDuration + staggerDelay + 200));
    }

    /**
     * The confirm listener is attached before the cards and counters are looked up; this works
     * because it only reads those fields when tapped, after initViews has returned.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_gain_items, this, true);

        this.itemsMainUi = findViewById(R.id.items_main_ui);

        this.alertView = findViewById(R.id.alert_id_gain_items);
        // Returning true consumes every touch on the alert root, so touches don't pass to views
        // behind the popup.
        this.alertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView imgGuang = findViewById(R.id.gain_img_guang1);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        imgGuang.startAnimation(animation);

        final View confirmBtn = findViewById(R.id.gain_btn_ok);

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏主界面
                itemsMainUi.setVisibility(INVISIBLE);

                // 启动动画
                if (amountCount > 0) {
                    // The amount flight starts from whichever card initViews made visible: the
                    // small one when tickets are also shown, the big one otherwise.
                    if (quanCount>0) {
                        playAmountFlight(amountView, itemsAmountView);
                    } else {
                        playAmountFlight(bigAmountView, itemsAmountView);
                    }
                }
                if (quanCount>0) {
                    playQuanFlight(quanIconView, itemsQuanView);
                }

                closeAfterDelay();
            }
        });

        quanIconView = findViewById(R.id.gain_item_quan);
        amountView = findViewById(R.id.gain_item_amount);
        bigAmountView = findViewById(R.id.gain_item_amount_big);
        TextView quanCountLabel = findViewById(R.id.gain_lab_quancount);
        TextView actionContentLabel = findViewById(R.id.gain_lab_action);
        // optBoolean gives false when "watching" is missing, so the button then reads "继续赚钱".
        if (data.optBoolean("watching")) {
            actionContentLabel.setText("继续观剧");
        } else {
            actionContentLabel.setText("继续赚钱");
        }

        //先获取奖券与红包数量
        try {
            // Elements of "items" must be ItemCount objects put into the array. A missing array or
            // another element type throws; the catch prints it and keeps the counts read so far.
            JSONArray gainArray = data.optJSONArray("items");
            for (int i=0; i<gainArray.length(); i++) {
                ItemCount itemCount = (ItemCount) gainArray.get(i);
                // Other ids are ignored; if an id repeats, the last entry's count wins.
                if (itemCount.id == 402) {
                    quanCount = itemCount.count;
                } else if (itemCount.id == 404) {
                    amountCount = itemCount.count;
                }
            }
            if (quanCount>0) {
                quanIconView.setVisibility(View.VISIBLE);
                quanCountLabel.setText("x" + quanCount);
            } else {
                quanIconView.setVisibility(View.GONE);
            }
            if (amountCount>0) {
                TextView amountLabel;
                TextView cwdNeedLabel;
                // With both rewards the small amount card sits beside the ticket card; with only
                // an amount, the big card also shows the current total balance.
                if (quanCount>0) {
                    bigAmountView.setVisibility(View.GONE);
                    amountView.setVisibility(View.VISIBLE);
                    amountLabel = findViewById(R.id.gain_lab_amount);
                    cwdNeedLabel = findViewById(R.id.gain_lab_cwd_remain);
                } else {
                    amountView.setVisibility(View.GONE);
                    bigAmountView.setVisibility(View.VISIBLE);
                    amountLabel = findViewById(R.id.gain_lab_amount_big);
                    cwdNeedLabel = findViewById(R.id.gain_lab_cwd_remain_big);
                    TextView totalAmount = findViewById(R.id.gain_lab_total_amount);
                    totalAmount.setText("余额：" + GameManager.getCoinText()+"元");
                }
                amountLabel.setText("+" + GameManager.formatCoins(amountCount));
                // The remaining amount is firstWithdrawAmount() minus the current coins, formatted
                // by formatCoins.
                cwdNeedLabel.setText(String.format("再赚%s元即可提现", GameManager.formatCoins(GameManager.firstWithdrawAmount()-GameManager.coins)));
            } else {
                bigAmountView.setVisibility(View.GONE);
                amountView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // These lookups sit outside the try block, so the animation targets exist even when
        // reading the items failed.
        animLayout = findViewById(R.id.items_anim_layout);
        itemsAmountView = findViewById(R.id.items_view_amount);
        itemsQuanView = findViewById(R.id.items_view_quan);
        addAmountLabel = findViewById(R.id.items_add_amount);
        addQuanLabel = findViewById(R.id.items_add_quan);
        final TextView curAmount = findViewById(R.id.items_user_amount);
        final TextView curQuan = findViewById(R.id.items_user_quan);
        curAmount.setText(GameManager.getCoinText() + "元");
        curQuan.setText(GameManager.ticketCount + "张");
        addAmountLabel.setText("+" + GameManager.formatCoins(amountCount) + "元");
        addQuanLabel.setText("+" + quanCount + "张");
        addQuanLabel.setAlpha(0.f);
        addAmountLabel.setAlpha(0.f);
        // Counters with a zero count are hidden; the confirm handler checks the same counts, so no
        // flight targets a hidden counter.
        if (quanCount == 0) {
            itemsQuanView.setVisibility(View.GONE);
        }
        if (amountCount == 0) {
            itemsAmountView.setVisibility(View.GONE);
        }
    }


}
