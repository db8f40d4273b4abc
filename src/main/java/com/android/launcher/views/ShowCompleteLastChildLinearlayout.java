/*
 * Horizontal LinearLayout that sizes its children from the last one back to the first, so that the
 * last child gets its full width and earlier children share whatever space remains. Its width is
 * the children's total plus padding, capped at the parent size. In vertical orientation it
 * measures as a plain LinearLayout.
 */
package com.android.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShowCompleteLastChildLinearlayout extends LinearLayout {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;
    private int mRest;


    public ShowCompleteLastChildLinearlayout(Context context) {
        this(context, null);
    }

    public ShowCompleteLastChildLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isHorizon() {
        return getOrientation() == HORIZONTAL;
    }

    /**
     * Right edge of a child, found by recursion: the parent width minus the right padding, minus
     * the widths of every later child. With parent 300, right padding 10 and later widths 50 then
     * 80, index 2 gives 290, index 1 gives 210, and index 0 gives 160. Later children must already
     * be measured.
     */
    public int getPositionRight(int index, int count, int parent) {
        if (index < count - 1) {
            int nextRight = getPositionRight(index + 1, count, parent);
            return nextRight - getChildAt(index + 1).getMeasuredWidth();
        } else {
            return parent - getPaddingRight();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isHorizon()) {

            return;
        }
        int contentWidth = getPaddingLeft() + getPaddingRight();
        int sizeParent = MeasureSpec.getSize(widthMeasureSpec);
        int maxCount = sizeParent;
        int maxHeight = getMeasuredHeight();
        int count = getChildCount();
        mLeft = 0;
        mTop = 0;
        mRight = 0;
        mBottom = 0;
        // Width still free for the children that have not yet been measured.
        mRest = sizeParent - getPaddingLeft() - getPaddingRight();
        // measure children from last to first so the last child is shown completely
        for (int i = count - 1; i >= 0; i--) {
            View view = getChildAt(i);
            int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(mRest, MeasureSpec.AT_MOST);
            // A height spec of 0 is UNSPECIFIED, so each child picks its own height.
            view.measure(widthMeasureSpec1, 0);
            int childMeasureWidth = view.getMeasuredWidth();
            int childMeasureHeight = view.getMeasuredHeight();
            contentWidth = contentWidth + childMeasureWidth;
            mRight = getPositionRight(i, count, sizeParent);
            mLeft = mRight - childMeasureWidth;
            mBottom = mTop + childMeasureHeight;
            // What is left of this child becomes the cap for the previous one. With 280 free and a
            // child 80 wide, its edges are 210 to 290 and the next cap is 200. The value is
            // clamped at 0 once space runs out.
            mRest = Math.max(0, mLeft - getPaddingLeft());

        }
        // Height stays as the superclass measured it; only the width is replaced.
        if (contentWidth <= maxCount) {
            setMeasuredDimension(contentWidth, maxHeight);
        } else {
            setMeasuredDimension(maxCount, maxHeight);
        }
    }


}
