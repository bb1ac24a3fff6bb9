/*
 * Builds the history popup, a full-size LinearLayout that inflates its own layout into itself and
 * swallows touches on its body. It reports its single close action through a
 * GameManager.ItemListener. The constructor stores the context and listener before init runs, so
 * the close handler can use them. Clicking the close image calls the listener with this view and
 * code 0. The data argument is accepted but not read.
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

// 历史记录弹窗
public class AlertCwdHistoryView extends LinearLayout {
    /**
     * Holds this instance so the anonymous close handler can pass it to the listener.
     */
    AlertCwdHistoryView self = null;

    private Context context;
    private GameManager.ItemListener listener;

    // -----------------------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------------------
    private View historyView;

    // -----------------------------------------------------------------------------------------------------
    // 构造函数
    public AlertCwdHistoryView(Context context, JSONObject data, GameManager.ItemListener listener) {
        super(context);

        self = this;

        this.context = context;
        this.listener = listener;

        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.alert_cwd_his, this, true);

        historyView = findViewById(R.id.alert_id_cwd_his);
        // 拦截触摸事件，避免穿透到下层
        historyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView close = findViewById(R.id.alert_cwd_btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 0 is the only result this popup sends. In the completed popup, by contrast,
                // 0 means confirm and 1 means close.
                listener.onItemClick(self, 0);
            }
        });
    }
}
