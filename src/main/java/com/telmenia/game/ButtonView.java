/*
 * FrameLayout that takes a click callback, which plays the btn_scale_down animation on the view
 * and then runs the callback.
 */
package com.telmenia.game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.qianshao.dxsx.R;

public class ButtonView extends FrameLayout {

    private Context context = null;

    public interface ClickListener {
        public void onClick(View view);
    }

    public ButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    private void playPressAnimation() {
        Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.btn_scale_down);
        this.startAnimation(scaleAnim);
    }

    /**
     * Replaces any OnClickListener set before. The listener runs right after the animation starts,
     * without waiting for it to end, and must not be null.
     */
    public void setClickCallback(final ClickListener listener) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playPressAnimation();
                listener.onClick(view);
            }
        });
    }

}
