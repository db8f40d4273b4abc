/*
 * Hands window insets down to its children. setInsets gives each Insettable child the insets
 * through its own setInsets, and shifts the margins of every other child by the change from the
 * previous insets. mInsets always holds the insets last applied, and those margin changes only add
 * up correctly when every inset change goes through setInsets. A child added while attached gets
 * the current insets, counted as a change from zero.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A FrameLayout that passes its window insets to its Insettable children. */
public class InsettableFrameLayout extends FrameLayout implements Insettable {

    protected Rect mInsets = new Rect();

    public InsettableFrameLayout(Context context) {
        super(context);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Rect getInsets() {
        return mInsets;
    }

    /**
     * For a child that is not Insettable, the margins move by the difference between the new and
     * old insets. For example, a top margin of 8 with the top inset going from 0 to 24 becomes 32,
     * and then 38 if the top inset later becomes 30. setLayoutParams is always called so the child
     * is laid out again.
     */
    public void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(newInsets);
        } else if (!lp.ignoreInsets) {
            lp.topMargin += (newInsets.top - oldInsets.top);
            lp.leftMargin += (newInsets.left - oldInsets.left);
            lp.rightMargin += (newInsets.right - oldInsets.right);
            lp.bottomMargin += (newInsets.bottom - oldInsets.bottom);
        }
        child.setLayoutParams(lp);
    }

    @Override
    public void setInsets(Rect insets) {
        // If the insets haven't changed, this is a no-op.
        if (insets.equals(mInsets)) return;
        // Each child gets the old mInsets as its baseline, which is why mInsets is only updated
        // after the loop; updating it first would make every difference zero.
        final int n = getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = getChildAt(i);
            setFrameLayoutChildInsets(child, insets, mInsets);
        }
        mInsets.set(insets);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // This and the overrides below make sure every child carries this class's LayoutParams,
        // which the cast in setFrameLayoutChildInsets depends on.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A child added while attached has no inset margins yet, so it gets the full current
        // insets, counted as a change from an empty Rect.
        if (!isAttachedToWindow()) return;
        setFrameLayoutChildInsets(child, mInsets, new Rect());
    }

    /**
     * Only Insettable children are reached here; unlike setInsets, other children keep their
     * margins, and no insets are stored.
     */
    public static void dispatchInsets(ViewGroup parent, Rect insets) {
        final int n = parent.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(insets);
            }
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * When true, a child that is not Insettable keeps its margins as they are; Insettable
         * children get the insets either way.
         */
        public boolean ignoreInsets = false;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }
    }
}
