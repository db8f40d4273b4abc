// Stand-in for the phone maker's UI widget library (not served): its page dots, here a plain row
// of dots, the current one opaque; a tapped dot is reported.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class COUIPageIndicator extends LinearLayout {
    private static final float DOT_ALPHA_OTHER = 0.3f;

    /** Told which dot was tapped. */
    public interface OnDotClickListener {
        void onClick(int position);
    }

    private OnDotClickListener mDotClickListener;
    private int mCurrentPosition;

    public COUIPageIndicator(Context context) {
        super(context);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows one dot per page. */
    public void setDotsCount(int count) {
        removeAllViews();
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(0xFF888888);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            final int position = i;
            dot.setOnClickListener(v -> {
                if (mDotClickListener != null) {
                    mDotClickListener.onClick(position);
                }
            });
            addView(dot, lp);
        }
        a(Math.min(mCurrentPosition, Math.max(count - 1, 0)));
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        mDotClickListener = listener;
    }

    /** The pages scroll: the dots follow when a page is selected. */
    public void b(int position, float positionOffset) {
    }

    /** The page at the position is selected. */
    public void a(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1f : DOT_ALPHA_OTHER);
        }
    }
}
