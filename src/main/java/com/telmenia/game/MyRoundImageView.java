/*
 * Draws the image inside rounded corners by clipping the canvas to a rounded rectangle the size of
 * the view, then letting ImageView draw as usual. The radius is 8 dp, turned into pixels on each
 * draw, so it keeps the same look on any screen density.
 */
package com.telmenia.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture with rounded corners, as the drama covers are drawn.
 */
public class MyRoundImageView extends ImageView {
    /**
     * Kept and reused across draws, so onDraw makes no new objects.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = ImageLoader.dpToPx(getContext(), 8);
        bounds.set(0, 0, getWidth(), getHeight());
        // addRoundRect adds to whatever the path already holds, so without this reset each draw
        // would stack another rectangle onto the clip.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
