/*
 * A grid page that hands its items to one inner CellLayoutChildren: adding, removing and lookup go
 * to that container. Measuring gives it the cell size (page size divided by the counts) and then
 * measures it to fill the page. The counts start from LauncherModel and change through
 * setGridSize, which requests a new layout. Each item's cell and span live in LayoutParams, and
 * moving an item means changing those fields and requesting layout on the container.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A page of cells: each item covers a span of cells of the grid. */
public class CellLayout extends ViewGroup {

    private int mCountX;
    private int mCountY;
    private final CellLayoutChildren mChildren;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountX = LauncherModel.getCellCountX();
        mCountY = LauncherModel.getCellCountY();
        mChildren = new CellLayoutChildren(context);
        // The container is this view's only direct child. removeView and removeAllViewsInLayout
        // are overridden to act on it, so the container itself stays attached.
        addView(mChildren);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public CellLayoutChildren getChildrenLayout() {
        return mChildren;
    }

    /** The item that covers the cell, or null. */
    public View getChildAt(int x, int y) {
        return mChildren.getChildAt(x, y);
    }

    /** Adds the item on its cells; false when they lie outside the grid. */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        // Cells count from 0, so with 4 columns a cellX of 0 to 3 is accepted and 4 is rejected.
        if (params.cellX < 0 || params.cellX > mCountX - 1 || params.cellY < 0 || params.cellY > mCountY - 1) {
            return false;
        }
        child.setId(childId);
        mChildren.addView(child, index, params);
        return true;
    }

    @Override
    public void removeView(View view) {
        mChildren.removeView(view);
    }

    @Override
    public void removeAllViewsInLayout() {
        mChildren.removeAllViewsInLayout();
    }

    /** Moves the item onto the cell; false when it is not an item of this page. */
    public boolean animateChildToPosition(View child, int cellX, int cellY, int duration, int delay) {
        // An item on another page, or in no parent, keeps its layout params unchanged.
        if (child == null || child.getParent() != mChildren) {
            return false;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.cellX = cellX;
        lp.cellY = cellY;
        mChildren.requestLayout();
        return true;
    }

    /** The cell of the given span nearest to the point of this page. */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        if (result == null) {
            result = new int[2];
        }
        // Integer division gives the cell size, kept at least 1 so an unmeasured page of width 0
        // does not divide by zero.
        int cellWidth = Math.max(getWidth() / mCountX, 1);
        int cellHeight = Math.max(getHeight() / mCountY, 1);
        // Clamped so the span fits: on a 400 px page with 4 columns, x 350 with span 2 gives 350 /
        // 100 = 3, capped at 4 - 2 = 2.
        result[0] = Math.max(0, Math.min(mCountX - spanX, pixelX / cellWidth));
        result[1] = Math.max(0, Math.min(mCountY - spanY, pixelY / cellHeight));
        return result;
    }

    /** The drag left this page. */
    public void onDragExit() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Leftover pixels are dropped: 1000 px over 3 columns gives cells of 333.
        mChildren.setCellDimensions(width / mCountX, height / mCountY);
        mChildren.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The container covers the whole page, from 0,0 in this view's own coordinates.
        mChildren.layout(0, 0, r - l, b - t);
    }

    /** The cells an item covers. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
