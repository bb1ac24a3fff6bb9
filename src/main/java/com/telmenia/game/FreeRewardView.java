/*
 * Shows the free red-packet popup and reports the user's choice to the listener. The popup has a
 * spinning glow, a direct-claim amount and a larger video-claim amount, both read from data. Close
 * sends onItemClick(self, 0), direct claim sends onItemClick(self, 1) and the video button sends
 * onItemBind(self). The constructor builds the views and then reports an ad start with 1001 and 1.
 */
package com.telmenia.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import org.json.JSONObject;

/**免费红包弹窗
 */
public class FreeRewardView extends LinearLayout {
    private Context context;
    private JSONObject data;
    /**
     * Holds this so the anonymous click listeners can pass the popup itself to the listener, where
     * this would mean the click listener.
     */
    FreeRewardView self = null;
    private GameManager.ItemListener listener = null;

    private View alertView;

    public FreeRewardView(Context context, JSONObject data, GameManager.ItemListener listener) {
        super(context);
        this.data = data;
        this.self = this;
        this.context = context;
        this.listener = listener;

        initViews();

        EventTracker.reportAdStart(1001, 1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_free_rd, this, true);

        this.alertView = findViewById(R.id.alert_id_freerd);
        // Returning true consumes every touch on the alert root, so touches don't reach views
        // behind the popup.
        this.alertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView imgGuang = findViewById(R.id.freerd_img_guang);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        imgGuang.startAnimation(animation);

        // optInt gives 0 for a missing key, so the labels would then show a zero amount.
        final int adAmount = data.optInt("ad_amount");
        final int frAmount = data.optInt("fr_amount");
        final TextView adAmountView = findViewById(R.id.freerd_lab_adamount);
        final TextView frAmountView = findViewById(R.id.freerd_lab_framount);
        final TextView receiptBtn = findViewById(R.id.freerd_btn_receipt);
        adAmountView.setText("多倍领取" + GameManager.formatCoins(adAmount) + "元");
        frAmountView.setText("+" + GameManager.formatCoins(frAmount) + "元");
        receiptBtn.setText("直接领取" + GameManager.formatCoins(frAmount) + "元");

        final View videoBtn = findViewById(R.id.freerd_btn_video);

        final ImageView closeBtn = findViewById(R.id.freerd_btn_close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(self, 0);
            }
        });

        videoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each claim button disables the other when tapped, so only one of onItemBind and
                // onItemClick(self, 1) can follow; nothing here enables them again.
                receiptBtn.setEnabled(false);
                listener.onItemBind(self);
            }
        });
        receiptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoBtn.setEnabled(false);
                listener.onItemClick(self, 1);
            }
        });
    }

}
