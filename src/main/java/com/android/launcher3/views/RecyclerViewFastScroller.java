/*
 * Draws a rounded thumb at the right edge of the view, at a vertical offset that setThumbOffsetY
 * clamps to the view's height, and lets a drag move that offset. The owning list forwards touches
 * to handleMotionEvent: a down inside the thumb's touch area starts a drag, moves shift the thumb
 * by the finger's distance from the down point, and up or cancel end it. The offset only changes
 * what is drawn; nothing in this class scrolls the list.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The fast scroller (thumb and track) of the launcher's recycler views: a thumb drawn at an
 * offset along the view's height, which a touch on it can drag.
 */
public class RecyclerViewFastScroller extends View {

    private static final int THUMB_WIDTH_DP = 4;
    private static final int THUMB_HEIGHT_DP = 48;
    /**
     * The touch area is six times the drawn width (24 versus 4 dp), so a finger beside the thin
     * thumb still hits it.
     */
    private static final int TOUCH_WIDTH_DP = 24;

    protected final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mThumbBounds = new RectF();
    protected int mThumbWidth;
    protected int mThumbHeight;
    protected int mTouchWidth;
    /** Top of the thumb, relative to this view; -1 while it is hidden. */
    protected int mThumbOffsetY = -1;
    protected boolean mIsDraggingThumb;
    protected float mDownY;
    protected int mDownThumbOffsetY;

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes convert from dp once; at density 3 the thumb is 12 by 144 px and the touch area 72
        // px wide.
        float density = getResources().getDisplayMetrics().density;
        mThumbWidth = Math.round(THUMB_WIDTH_DP * density);
        mThumbHeight = Math.round(THUMB_HEIGHT_DP * density);
        mTouchWidth = Math.round(TOUCH_WIDTH_DP * density);
        mThumbPaint.setColor(0x99888888);
    }

    public int getThumbOffsetY() {
        return mThumbOffsetY;
    }

    /** Moves the thumb (clamped to the view); -1 hides it. */
    public void setThumbOffsetY(int y) {
        // Keeps the thumb inside the view: with a 1000 px view and a 144 px thumb, y = 900 becomes
        // 856; a view shorter than the thumb gives 0.
        int max = Math.max(0, getHeight() - mThumbHeight);
        // Any negative y, not only -1, hides the thumb.
        int offset = y < 0 ? -1 : Math.min(y, max);
        if (offset != mThumbOffsetY) {
            mThumbOffsetY = offset;
            invalidate();
        }
    }

    public int getThumbHeight() {
        return mThumbHeight;
    }

    public boolean isDraggingThumb() {
        return mIsDraggingThumb;
    }

    /**
     * Whether the point, in the parent's coordinates, is on the thumb: within the touch width
     * of the scroller (widened by the offset) and the height of the thumb.
     */
    public boolean isHitInParent(float x, float y, int offset) {
        if (mThumbOffsetY < 0 || getVisibility() != VISIBLE) {
            return false;
        }
        // Measured leftward from the view's right edge in the parent's coordinates; a positive
        // offset widens the area only to the left.
        float left = getRight() - mTouchWidth - offset;
        float top = getTop() + mThumbOffsetY;
        return x >= left && x <= getRight() && y >= top && y <= top + mThumbHeight;
    }

    /** Handles a touch forwarded by the list: a drag on the thumb moves it; true if taken. */
    public boolean handleMotionEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Shifts the event's local coordinates by the view's left and top into the
                // parent's coordinates the hit test expects.
                mIsDraggingThumb = isHitInParent(ev.getX() + getLeft(), ev.getY() + getTop(), 0);
                mDownY = ev.getY();
                // Remembers the down point and offset so each move is measured from them, not from
                // the previous move.
                mDownThumbOffsetY = mThumbOffsetY;
                return mIsDraggingThumb;
            case MotionEvent.ACTION_MOVE:
                if (mIsDraggingThumb) {
                    // Thumb at 200 with the down at y 250 and a move to y 310 gives 260, then
                    // setThumbOffsetY clamps it; dragging above the top pins it at 0 rather than
                    // hiding it.
                    setThumbOffsetY(Math.max(0, mDownThumbOffsetY + (int) (ev.getY() - mDownY)));
                }
                return mIsDraggingThumb;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before handleUpEvent clears it, so the up that ends a drag is still
                // reported as taken.
                boolean wasDragging = mIsDraggingThumb;
                handleUpEvent();
                return wasDragging;
            default:
                return false;
        }
    }

    /** The touch ended: a drag of the thumb stops. */
    public void handleUpEvent() {
        if (mIsDraggingThumb) {
            mIsDraggingThumb = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mThumbOffsetY < 0) {
            return;
        }
        float right = getWidth();
        // Rebuilt on every draw from the current width and offset; a radius of half the width
        // rounds both ends fully.
        mThumbBounds.set(right - mThumbWidth, mThumbOffsetY, right, mThumbOffsetY + mThumbHeight);
        float radius = mThumbWidth / 2f;
        canvas.drawRoundRect(mThumbBounds, radius, radius, mThumbPaint);
    }
}
