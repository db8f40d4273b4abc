package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.celllayout.CellLayoutLayoutParams;

/** The child of a CellLayout that holds and lays out its icons and widgets on the grid. */
public class ShortcutAndWidgetContainer extends ViewGroup {

    protected int mContainerType;
    private int mCellWidth;
    private int mCellHeight;
    private final Point mBorderSpace = new Point();
    private int mCountX;
    private int mCountY;
    private boolean mInvertIfRtl = false;
    private final Rect mTempRect = new Rect();

    public ShortcutAndWidgetContainer(Context context, int containerType) {
        super(context);
        mContainerType = containerType;
    }

    public void setCellDimensions(int cellWidth, int cellHeight, int countX, int countY,
            Point borderSpace) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mCountX = countX;
        mCountY = countY;
        if (borderSpace != null) {
            mBorderSpace.set(borderSpace.x, borderSpace.y);
        }
    }

    /** Cell width and height, as {width, height}. */
    public int[] getCellWidthHeight() {
        return new int[] {mCellWidth, mCellHeight};
    }

    /** The child covering the cell, or null. */
    public View getChildAt(int cellX, int cellY) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) continue;
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            if ((lp.cellX <= cellX) && (cellX < lp.cellX + lp.cellHSpan)
                    && (lp.cellY <= cellY) && (cellY < lp.cellY + lp.cellVSpan)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The child covering the cell; with {@code useTmpCoords} a child's temporary (reorder) cell
     * counts where it has one.
     */
    public View getChildAt(int cellX, int cellY, boolean useTmpCoords) {
        if (!useTmpCoords) {
            return getChildAt(cellX, cellY);
        }
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) continue;
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            int x = lp.tmpCellX >= 0 ? lp.tmpCellX : lp.cellX;
            int y = lp.tmpCellY >= 0 ? lp.tmpCellY : lp.cellY;
            if ((x <= cellX) && (cellX < x + lp.cellHSpan)
                    && (y <= cellY) && (cellY < y + lp.cellVSpan)) {
                return child;
            }
        }
        return null;
    }

    public void setInvertIfRtl(boolean invert) {
        mInvertIfRtl = invert;
    }

    /** Whether the columns are laid out right to left. */
    public boolean invertLayoutHorizontally() {
        return mInvertIfRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /** Computes the pixel position of the child from its cell. */
    public void setupLp(View child) {
        if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) return;
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        lp.setup(mCellWidth, mCellHeight, invertLayoutHorizontally(), mCountX, mCountY,
                mBorderSpace, null);
    }

    public void measureChild(View child) {
        setupLp(child);
        if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) {
            measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            return;
        }
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY);
        int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY);
        child.measure(childWidthMeasureSpec, childheightMeasureSpec);
    }

    /**
     * The page became current without a scroll (a jump): the scale a scroll effect gave the
     * items is set back to the normal one.
     */
    public void updatePageContentScale() {
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Measures a child (for example a folder icon changing its grid) with the given params
     * before it is laid out again; the params get their pixel position from the cell first.
     */
    public void injectMeasureChild(View child, CellLayoutLayoutParams lp, DeviceProfile dp) {
        lp.setup(mCellWidth, mCellHeight, invertLayoutHorizontally(), mCountX, mCountY,
                mBorderSpace, null);
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child);
            }
        }
    }

    /** Lays out one child at its cell. */
    public void layoutChild(View child) {
        if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            return;
        }
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        int childLeft = lp.x;
        int childTop = lp.y;
        child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                layoutChild(child);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            Rect r = mTempRect;
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }
}
