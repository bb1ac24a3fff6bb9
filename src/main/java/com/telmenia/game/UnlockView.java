/*
 * Shows an unlock popup with a spinning glow and routes its two buttons to the listener. The video
 * button disables both buttons and calls onItemBind(self), while close calls onItemClick(self, 0).
 * The constructor builds the views and then reports an ad start with 1008 and 1.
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

import com.qianshao.dxsx.R;

import org.json.JSONObject;

public class UnlockView extends LinearLayout {
    private Context context;
    /**
     * Field initializers run before the constructor body, so self is already set when initViews
     * wires the listeners.
     */
    UnlockView self = this;
    private GameManager.ItemListener listener = null;

    private View alertView;
    private View videoButton;
    private View closeButton;

    public UnlockView(Context context, JSONObject data, GameManager.ItemListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initViews();
        EventTracker.reportAdStart(1008, 1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_unlock, this, true);

        this.alertView = findViewById(R.id.alert_id_unlock);
        // Returning true consumes every touch on the alert root, so touches don't pass through the
        // popup.
        this.alertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView imgGuang = findViewById(R.id.unlock_img_guang1);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        imgGuang.startAnimation(animation);

        videoButton = findViewById(R.id.btn_video);
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeButton is assigned further down in initViews, which has finished before any
                // tap can run this. Disabling both buttons stops close and a second video tap from
                // firing once the video path starts; nothing here enables them again.
                closeButton.setEnabled(false);
                videoButton.setEnabled(false);
                listener.onItemBind(self);
            }
        });

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(self, 0);
            }
        });
    }
}
