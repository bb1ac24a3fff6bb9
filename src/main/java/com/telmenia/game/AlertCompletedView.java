/*
 * Builds the stage-cleared popup as a full-size LinearLayout that inflates its own layout into
 * itself and reports the user's choice back through a GameManager.ItemListener. The constructor
 * stores the context and listener, fills the view in init, and then reports an ad start to
 * EventTracker for position 1001. This report happens on every construction. The close image calls
 * the listener with code 1 and the confirm ButtonView calls it with code 0. Both pass this view,
 * so the caller knows which popup to dismiss.
 */
package com.telmenia.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qianshao.dxsx.R;

import org.json.JSONObject;

// 通关弹窗
public class AlertCompletedView extends LinearLayout {
    /**
     * Holds this instance so the anonymous click handlers below can pass it to the listener.
     */
    AlertCompletedView self = null;

    private Context context;
    private GameManager.ItemListener listener;

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------
    private View completedView;

    // -----------------------------------------------------------------------------------------------------
    // 构造函数
    public AlertCompletedView(Context context, JSONObject data, GameManager.ItemListener listener) {
        super(context);

        self = this;

        this.context = context;
        this.listener = listener;

        init();
        EventTracker.reportAdStart(1001, 1);
    }

    private void init() {
        // Passing this with attach set to true makes the inflated layout a child of this view, so
        // findViewById below searches it.
        LayoutInflater.from(context).inflate(R.layout.alert_completed, this, true);

        completedView = findViewById(R.id.alert_id_completed);
        // 拦截触摸事件，避免穿透到下层
        completedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ButtonView button = findViewById(R.id.alert_completed_btn_ok);
        ImageView close = findViewById(R.id.alert_completed_btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(self, 1);
            }
        });

        // 确认按钮
        button.setClickCallback(new ButtonView.ClickListener() {
            @Override
            public void onClick(View btn) {
                listener.onItemClick(self, 0);
            }
        });
    }
}
