/*
 * Shows a single image chosen by the caller through the int extra resId, and closes when the back
 * button is tapped.
 */
package com.telmenia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qianshao.dxsx.R;

/**
 * 科普页
 */
public class ActivityScience extends FragmentActivity {

    /**
     * Kept so the click listener can load the animation with this activity as its context.
     */
    private Activity activity = null;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_science);

        activity = this;

        final FrameLayout backButton = findViewById(R.id.science_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scale animation starts and finish() follows at once, so the animation may
                // not be seen before the screen closes.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_up);
                backButton.startAnimation(animation);
                finish();
            }
        });

        ImageView img = findViewById(R.id.science_img);
        Bundle extras = getIntent().getExtras();

        // The caller must pass an int extra "resId". If there are no extras at all, extras is null
        // and this line throws.
        img.setImageResource(extras.getInt("resId"));
    }

}
