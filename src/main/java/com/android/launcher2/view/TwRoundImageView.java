/*
 * Image view that clips its drawing to a rectangle with 12-pixel rounded corners. onLayout caches
 * the size, and onDraw builds the corner path from it before the image is drawn.
 */
package com.android.launcher2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TwRoundImageView extends ImageView {
    float width, height;

    public TwRoundImageView(Context context) {
        this(context, null);
    }

    public TwRoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TwRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Uses a software layer below API 18, where clipPath is not supported on
        // hardware-accelerated canvases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips only when both sides exceed 12, so the corner curves fit; smaller views draw
        // unclipped.
        if (width > 12 && height > 12) {
            Path path = new Path();
            // clip to a rectangle with rounded corners of radius 12
            path.moveTo(12, 0);
            path.lineTo(width - 12, 0);
            path.quadTo(width, 0, width, 12);
            path.lineTo(width, height - 12);
            path.quadTo(width, height, width - 12, height);
            path.lineTo(12, height);
            path.quadTo(0, height, 0, height - 12);
            path.lineTo(0, 12);
            path.quadTo(0, 0, 12, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
