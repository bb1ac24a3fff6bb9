/*
 * Runs a feedback form with three type labels, a text box, a phone box and a submit button.
 * selectType keeps exactly one label in the selected color. submitFeedback rejects text that is
 * empty once spaces are removed. Otherwise it disables the button and sends a GET to the URL
 * stored under the "feedbackUrl" config key. When the response arrives, the callback re-enables
 * the button, shows a toast, and clears both boxes only on HTTP 200.
 */
package com.telmenia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import java.util.ArrayList;
import java.util.List;

import lib.sdk.util.AppUtils;
import lib.sdk.util.HttpClient;

public class ActivityFeedback extends FragmentActivity {

    private final String TAG = ActivityFeedback.class.getName();

    /**
     * These colors are static, so every instance shares them. onCreate loads them before its first
     * selectType call, and selectType relies on that.
     */
    private static int typeNormalColor;
    private static int typeSelectedColor;

    /**
     * -1 means nothing is selected yet, so the selectType(0) call in onCreate is not skipped by
     * its equality check.
     */
    private int selectedType = -1;

    private Activity activity = null;

    /**
     * A label's index in this list is the type number that selectType receives.
     */
    List<TextView> typeViews = new ArrayList<>();

    Button submitButton = null;
    EditText inputText = null;
    EditText phoneText = null;

    private void submitFeedback() {
        String content = inputText.getText().toString();

        content = content.trim();
        // This removes every space, not only the outer ones, so "a b" becomes "ab". Input made
        // only of spaces ends up empty and is rejected.
        content = content.replace(" ", "");

        if (content.isEmpty()) {
            Log.e(TAG, "内容输入为空");
            return;
        }
        Log.e(TAG, "反馈内容是：" + content);
        // The button stays disabled until the HTTP callback runs, so a second tap cannot start
        // another request while one is pending.
        this.submitButton.setEnabled(false);
        String url = AppUtils.getConfig(this, "feedbackUrl");
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                Log.i(TAG, "反馈结果" + code);
                // The button is re-enabled for every response code, so the user can retry after a
                // failure.
                resetSubmitButton();
                // A failed request keeps what the user wrote.
                if (code != 200) {
                    GameManager.showToast("提交失败，请稍后再试");
                    return;
                }

                GameManager.showToast("提交成功");
                inputText.setText("");
                phoneText.setText("");

            }
        });
    }

    /**
     * The early return makes repeated taps on the current label do nothing. Otherwise every label
     * is repainted.
     */
    private void selectType(int type) {
        if (selectedType == type) {
            return;
        }
        selectedType = type;
        for (int i = 0; i < typeViews.size(); i++) {
            TextView textView = typeViews.get(i);
            // With three labels and type 1, the second label gets the selected color and the first
            // and third get the normal color.
            int color = i == type ? typeSelectedColor : typeNormalColor;
            textView.setBackgroundColor(color);
        }
    }

    private void resetSubmitButton() {
        // This posts the change to the UI thread, so it works whatever thread the HTTP callback
        // runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
            }
        });
    }


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        activity = this;
        Resources resources = getResources();
        typeNormalColor = resources.getColor(R.color.color_type_normal);
        typeSelectedColor = resources.getColor(R.color.color_type_selected);

        // 反馈类型
        int[] typeIds = {R.id.setting_type_01, R.id.setting_type_02, R.id.setting_type_03};
        for (int i = 0; i < typeIds.length; i++) {
            TextView typeView = findViewById(typeIds[i]);
            typeViews.add(typeView);
            final int index = i;
            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectType(index);
                }
            });
        }
        // The first label starts out selected.
        selectType(0);

        // 提交按钮
        submitButton = findViewById(R.id.feedback_btn_summit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "点击，提交反馈内容");
                Animation buttonScale = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_down);
                submitButton.startAnimation(buttonScale);
                submitFeedback();
            }
        });

        // 返回按钮
        final FrameLayout backButton = findViewById(R.id.feedback_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "点击，返回主页");
                Animation buttonScale = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_up);
                backButton.startAnimation(buttonScale);
                finish();
            }
        });

        // 输入框
        this.inputText = findViewById(R.id.feedback_txt_input);
        this.phoneText = findViewById(R.id.feedback_txt_phone);

    }
}
