/*
 * Stacks the header rows vertically and tracks how far they reach into the list, summed from the
 * children's measured heights. Rows are found by class among the children, and reset brings the
 * header's vertical translation back to 0.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The header that floats over the all apps list: tabs and the rows of predicted apps.
 */
public class FloatingHeaderView extends LinearLayout {
    protected int mHeaderTopPadding;
    /** How far the header reaches into the list: the height of its shown rows. */
    protected int mMaxTranslation;

    public FloatingHeaderView(Context context) {
        this(context, null);
    }

    public FloatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Recomputes {@link #mMaxTranslation} from the shown rows. */
    protected void updateExpectedHeight() {
        // Uses measured heights, so the result holds only after a measure pass; GONE rows add
        // nothing, INVISIBLE ones still count. Example: rows of 120 and 80 with a third GONE give
        // 200.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                height += child.getMeasuredHeight();
            }
        }
        mMaxTranslation = height;
    }

    /** The header's row of that class (its first child of the type), or null. */
    public <T extends View> T findFixedRowByType(Class<T> type) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first matching child in order wins when several match.
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    public int getMaxTranslation() {
        return mMaxTranslation;
    }

    /** Moves the header back to its resting place. */
    public void reset(boolean animate) {
        if (animate) {
            animate().translationY(0f).start();
        } else {
            // Cancelled first so a running animation does not later overwrite the 0.
            animate().cancel();
            setTranslationY(0f);
        }
    }
}
