/*
 * Serves as a card's drag picture in one of two modes. Built with a card view, it draws that view
 * shifted to its bounds. Built from outlines, it fills a rounded rectangle over the content
 * rectangle in a light or dark color. The no-argument form has no view and drawing left off, so it
 * paints nothing.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The drag picture of a card: its outline and content bounds. */
public class SmartCardDrawable extends Drawable {

    /**
     * Stays empty when no content rectangle is given.
     */
    public final Rect cardContentRect = new Rect();

    /** The card view drawn as the picture; null when only outlines are known. */
    private final android.view.View mCardView;

    /** The card's background when there is no view to draw: a rounded rectangle, unless hidden. */
    private final android.graphics.Paint mBgPaint =
            new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    /**
     * Only the outline constructor can clear this, so only that form ever paints the rounded
     * rectangle.
     */
    private boolean mNoNeedDraw = true;

    public SmartCardDrawable() {
        mCardView = null;
    }

    /**
     * The outline of a card over {@code outlineRect} with its background at {@code bgRect},
     * rounded by {@code radius}, dark or light; nothing is drawn when {@code noNeedDraw}.
     */
    public SmartCardDrawable(Rect outlineRect, Rect bgRect, boolean isDarkMode, float radius,
            boolean noNeedDraw) {
        mCardView = null;
        // The outline sets the bounds, but the fill uses cardContentRect, so anything outside the
        // content stays transparent.
        setBounds(outlineRect);
        if (bgRect != null) {
            cardContentRect.set(bgRect);
        }
        mRadius = radius;
        mNoNeedDraw = noNeedDraw;
        // Dark mode gives dark gray, otherwise white.
        mBgPaint.setColor(isDarkMode ? android.graphics.Color.DKGRAY : android.graphics.Color.WHITE);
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
        // Without a view, there is only the rounded fill or nothing; the radius is used only here.
        if (mCardView == null) {
            if (!mNoNeedDraw) {
                canvas.drawRoundRect(new android.graphics.RectF(cardContentRect), mRadius, mRadius,
                        mBgPaint);
            }
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        // Moves the origin to the bounds' corner, so bounds at (10, 20) draw the view starting at
        // (10, 20). The save count then restores the caller's canvas.
        canvas.translate(bounds.left, bounds.top);
        mCardView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches only the background paint used by the rounded fill.
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because rounded corners and the area outside the content leave
        // pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
