// Stand-in for the phone maker's UI widget library (not served): an image view with rounded corners, here the platform image view.
package com.garberex.appcompat.imageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class COUIRoundImageView extends ImageView {
    public COUIRoundImageView(Context context) {
        super(context);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int mBorderRectRadius;

    /** Rounds the corners of the image by the radius (0: square corners). */
    public void setBorderRectRadius(int radius) {
        mBorderRectRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mBorderRectRadius);
            }
        });
        setClipToOutline(radius > 0);
        invalidate();
    }

    public int getBorderRectRadius() {
        return mBorderRectRadius;
    }
}
