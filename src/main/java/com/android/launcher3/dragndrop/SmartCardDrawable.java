package com.android.launcher3.dragndrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The drag picture of a card: its outline and content bounds. */
public class SmartCardDrawable extends Drawable {

    public final Rect cardContentRect = new Rect();

    /** The card view drawn as the picture; null when only outlines are known. */
    private final android.view.View mCardView;

    public SmartCardDrawable() {
        mCardView = null;
    }

    /** A picture of the card view over {@code bounds}, with its content at {@code contentBounds}. */
    public SmartCardDrawable(android.view.View cardView, Rect bounds, Rect contentBounds) {
        mCardView = cardView;
        setBounds(bounds);
        if (contentBounds != null) {
            cardContentRect.set(contentBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCardView == null) {
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        mCardView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
