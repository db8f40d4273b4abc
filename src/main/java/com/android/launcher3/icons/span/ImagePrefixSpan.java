/*
 * Draws a drawable inside text, shifted by a margin, and widens the span by the margin's right
 * edge so the following text moves along. The margin comes from a drawable that implements
 * IMargin, or from setMargin. draw gets the drawable through a weak cache and places it according
 * to the span's vertical alignment.
 */
package com.android.launcher3.icons.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ImagePrefixSpan extends ImageSpan {
    public interface IMargin {
        RectF getMargin();
    }

    private RectF mMargin = new RectF();
    /**
     * Held weakly so the drawable can be freed; getCachedDrawable calls getDrawable again once the
     * reference has been cleared.
     */
    private WeakReference<Drawable> mDrawableRef;
    public ImagePrefixSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
        if (drawable instanceof IMargin) {
            mMargin = ((IMargin)drawable).getMargin();
        }
    }

    private Drawable getCachedDrawable() {
        Drawable d = null;

        if (mDrawableRef != null) {
            d = mDrawableRef.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getCachedDrawable();
        if (null == b) {
            return;
        }
        canvas.save();

        // By default the drawable's bottom sits on the line bottom; baseline alignment raises it
        // by the font descent.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // For example, with top 0, bottom 40 and a drawable 20 high, transY is 20 + 0 - 10 =
            // 10.
            transY = (bottom - top) / 2 + top - (b.getBounds().height() / 2);
        }

        // mMargin is set by the constructor for IMargin drawables or by setMargin; otherwise
        // it is an empty margin.
        canvas.translate(x + mMargin.right, transY + mMargin.top);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Rounds after adding the margin, so a width of 30 with a right margin of 2.4 reports 32.
        return Math.round(super.getSize(paint, text, start, end, fm) + mMargin.right);
    }

    public void setMargin(RectF margin) {
        mMargin = margin;
    }
}
