/*
 * A frame layout that draws, after its children, a translucent dark strip of the set height along
 * its bottom edge; it also keeps registered spring-view ids and hands out a default edge effect
 * factory.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** View with the top corners rounded. */
public class TopRoundedCornerView extends FrameLayout {

    public TopRoundedCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRoundedCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final java.util.ArrayList<Integer> mSpringViewIds = new java.util.ArrayList<>();
    private final android.graphics.Paint mNavBarScrimPaint = new android.graphics.Paint();
    private int mNavBarScrimHeight;

    /** Registers a child (by id) that springs at the edges of its list. */
    public void addSpringView(int id) {
        // Ignores duplicates, so each id is held once however often it is added.
        if (!mSpringViewIds.contains(id)) {
            mSpringViewIds.add(id);
        }
    }

    /** The edge effects of the lists in this view: the platform's stretch/glow effect. */
    public androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        // A new default factory on every call; each list gets its own.
        return new androidx.recyclerview.widget.RecyclerView.EdgeEffectFactory();
    }

    /** Height of the scrim drawn behind the navigation bar at the bottom. */
    public void setNavBarScrimHeight(int height) {
        // Redraws only when the height actually changes.
        if (mNavBarScrimHeight != height) {
            mNavBarScrimHeight = height;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // The strip is drawn after the children so it covers them; a height of zero or less draws
        // nothing.
        super.dispatchDraw(canvas);
        if (mNavBarScrimHeight > 0) {
            mNavBarScrimPaint.setColor(0x33000000);
            canvas.drawRect(0, getHeight() - mNavBarScrimHeight, getWidth(), getHeight(),
                    mNavBarScrimPaint);
        }
    }
}
