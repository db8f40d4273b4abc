/*
 * Measures this FrameLayout against a grid width computed from the window's visible display frame,
 * so its content lines up with a column grid. The constructor reads the attributes once and stores
 * the layout's own start and end padding. Each onMeasure pass then works in one of two ways. In
 * mode 1 it replaces the width spec with the computed width. In any other mode it centres the
 * content by giving every child equal left and right padding. When no grid applies in mode 0, it
 * puts the stored padding back on the children. setPercentIndentEnabled switches all of this on or
 * off and requests a new layout.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.support.appcompat.R;

public class PercentWidthFrameLayout extends FrameLayout {
    public int gridNumber;
    public int specialFlag;
    // 0: indent the children with padding, 1: size this layout to the percent width
    public int percentMode = 0;
    public boolean percentIndentEnabled = true;
    public boolean underParent = false;
    public boolean resetPadding = false;
    public int paddingStart;
    public int paddingEnd;

    public PercentWidthFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getContext() != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PercentWidthFrameLayout);
            // This holds an integer resource id, not a column count; 0 means no grid resource,
            // which turns the grid logic off.
            this.gridNumber = typedArray.getResourceId(R.styleable.PercentWidthFrameLayout_gridNumber, 0);
            this.specialFlag = typedArray.getInteger(R.styleable.PercentWidthFrameLayout_specialFlag, 0);
            this.percentIndentEnabled = typedArray.getBoolean(R.styleable.PercentWidthFrameLayout_percentIndentEnabled, true);
            this.percentMode = typedArray.getInt(R.styleable.PercentWidthFrameLayout_percentMode, 0);
            this.underParent = typedArray.getBoolean(R.styleable.PercentWidthFrameLayout_underParent, false);
            this.resetPadding = typedArray.getBoolean(R.styleable.PercentWidthFrameLayout_resetPadding, false);
            // This captures this layout's own padding as it was when constructed; onMeasure later
            // copies it onto each child as left and right padding.
            this.paddingStart = getPaddingStart();
            this.paddingEnd = getPaddingEnd();
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (percentIndentEnabled) {
            int indent = 0;
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            // The resource value is the column count; 0 or less skips the grid branch.
            int col = this.gridNumber != 0 ? getResources().getInteger(this.gridNumber) : 0;
            // The grid applies only if the parent offers no more than the visible frame width. For
            // example, a 1200px spec against a 1080px frame falls through to the else branch.
            if (col > 0 && rect.width() > 0 && View.MeasureSpec.getSize(widthMeasureSpec) <= rect.width()) {
                int rowPercent = COUIPercentUtils.getRowPercent(getContext());
                if (this.percentMode == 1) {
                    int width = (int) COUIPercentUtils.calculateWidth(rect.width(), col,
                            rowPercent, this.specialFlag, getContext());
                    if (this.underParent) {
                        int modeParentWidth = MeasureSpec.getMode(widthMeasureSpec);
                        int sizeParentWidth = MeasureSpec.getSize(widthMeasureSpec);
                        // An UNSPECIFIED mode or a size of 0 carries no usable bound, so the grid
                        // width is left uncapped.
                        if (sizeParentWidth > 0 && (modeParentWidth == MeasureSpec.EXACTLY
                                || modeParentWidth == MeasureSpec.AT_MOST)) {
                            width = Math.min(width, sizeParentWidth);
                        }
                    }
                    // EXACTLY forces super.onMeasure to lay out at the grid width whatever the
                    // parent offered.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    // Half of the width left over on each side: a 1080px frame with an 880px grid
                    // width gives 100px per side.
                    indent = (rect.width() - (int) COUIPercentUtils.calculateWidth(rect.width(),
                            col, rowPercent, this.specialFlag, getContext())) / 2;
                    // A negative indent (grid wider than the frame) leaves child padding
                    // untouched. Zero is applied only when resetPadding asks for it.
                    if (indent > 0 || (indent == 0 && this.resetPadding)) {
                        for (int i = 0; i < getChildCount(); ++i) {
                            getChildAt(i).setPadding(indent,
                                    getChildAt(i).getPaddingTop(),
                                    indent,
                                    getChildAt(i).getPaddingBottom());
                        }
                    }
                }
            } else if (this.percentMode == 0) {
                // This layout's own stored start and end padding is applied to each child as left
                // and right padding, while top and bottom are kept.
                for (int i = 0; i < getChildCount(); ++i) {
                    getChildAt(i).setPadding(
                            paddingStart,
                            getChildAt(i).getPaddingTop(),
                            paddingEnd,
                            getChildAt(i).getPaddingBottom());
                }
            }
        }
        // In mode 1 this receives the replaced EXACTLY width spec rather than the parent's.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPercentIndentEnabled(boolean percentIndentEnabled) {
        this.percentIndentEnabled = percentIndentEnabled;
        requestLayout();
    }
}
