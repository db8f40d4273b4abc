/*
 * Holds where one child view sits in a cell grid: its cell position, a working position used
 * during moves (tmpCellX/Y), its span in cells, and the pixel frame (x, y, width, height) worked
 * out from them. Callers set cells and spans through the setters, then call setup or setupInAnim
 * with the grid's cell size, gap and column count to turn those cells into pixels. mUseTmpCoords
 * decides which cell pair setup reads, and syncTmpToCellXY copies the working position into the
 * real one. Hotseat flags change how width and x are computed for hotseat children and dividers.
 */
package com.android.launcher3.celllayout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.hotseat.HotseatDividerHelper;
import com.android.launcher3.hotseat.HotseatLayoutParamsInject;
import com.android.launcher3.logging.FileLog;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Margin layout params for a cell grid; the pixel fields x and y are filled by setup rather than
 * by the standard width/height inflation path.
 */
public class CellLayoutLayoutParams extends ViewGroup.MarginLayoutParams {
    private final static String TAG = "CellLayoutLayoutParams";

    /**
     *  这里明确一点：一旦需要使用tmpCellX/Y的坐标，则需要使用useTmpCoords进行标记,
     *              并且注意使用完成后,在需要情况释放,设置为false
     */
    private final AtomicBoolean mUseTmpCoords = new AtomicBoolean(false);

    /**
     * Label used only by the debug log lines and toString in this class, to tell instances apart.
     */
    private String mDebugTitle = "";

    /**
     *  cellX/Y是view实际的位置
     *  tmpCellX/Y是view在操作过程中的位置
     *  syncTmpToCellXY会将cellX/Y同步为tmp的坐标
     */
    public int tmpCellX = -1;
    /**
     * A value of -1 means "not set": isTmpCellNotEqualCell and syncTmpToCellXY both treat either
     * coordinate at -1 as no working position.
     */
    public int tmpCellY = -1;

    /**
     * When false, both setup variants return without touching x, y, width or height, so the view
     * keeps whatever frame was last assigned.
     */
    public boolean isLockedToGrid = true;
    public boolean canReorder = true;

    /**
     * Written by setAnimXToHotseat and printed by toString; the layout math in this class does not
     * read it.
     */
    public int animXToHotseat = 0;
    public int lastCellX = -1;
    public int lastCellY = -1;
    public int reorderToCellX = -1;
    public int reorderToCellY = -1;
    /**
     * A divider flag (this one or isHotseatSubscribeDivider) makes setup keep the current width
     * instead of deriving it from the span.
     */
    public boolean isHotseatExpandDivider = false;
    public boolean isHotseatExpandItem = false;
    public boolean isHotseatSubscribeItem = false;
    public boolean isHotseatSubscribeDivider = false;
    /**
     * When true, setup computes x with hotseat divider offsets and icon padding instead of the
     * plain grid formula.
     */
    public boolean isHotseatChild = false;

    /**
     * True for any span wider or taller than one cell, e.g. 2x1 returns true, 1x1 returns false.
     */
    public boolean hasExtendedGrids() {
        return cellHSpan > 1 || cellVSpan > 1;
    }

    public boolean isTmpCellNotEqualCell() {
        // Both working coordinates must be set (not -1) and at least one must differ, e.g. tmp
        // (2,3) vs cell (2,4) gives true, tmp (-1,3) gives false.
        return tmpCellX != -1 && tmpCellY != -1 && (tmpCellX != cellX || tmpCellY != cellY);
    }

    /**
     * Indicates whether the layout position is taken from tmpCellX/tmpCellY
     * instead of cellX/cellY
     */
    public boolean isUseTmpCoords() {
        // The flag is read from an AtomicBoolean, so a change made on one thread is seen by the
        // next setup call on another.
        return mUseTmpCoords.get();
    }

    /**
     * Is the cell that the view is in
     */
    @ViewDebug.ExportedProperty
    public int cellX;

    /**
     * Is the cell that the view is in
     */
    @ViewDebug.ExportedProperty
    public int cellY;

    /**
     * Number of cells that the view extended horizontally
     */
    @ViewDebug.ExportedProperty
    public int cellHSpan;

    /**
     * Number of cells that the view extends vertically
     */
    @ViewDebug.ExportedProperty
    public int cellVSpan;

    /**
     * X coordinate of the view in the layout.
     */
    @ViewDebug.ExportedProperty
    public int x;

    /**
     * Y coordinate of the view in the layout.
     */
    @ViewDebug.ExportedProperty
    public int y;

    /**
     * Read in this class only by the diagnostic log in setup and by toString.
     */
    @ViewDebug.ExportedProperty
    @Deprecated
    public int animX;

    @ViewDebug.ExportedProperty
    public int animY;

    public boolean dropped;

    /**
     * A view covers at least one cell, so both spans start at 1; cellX/cellY start at 0 and
     * tmpCellX/Y at -1.
     */
    public CellLayoutLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        cellHSpan = 1;
        cellVSpan = 1;
    }

    /**
     * Same span defaults as the inflation constructor; only size and, if the source has them,
     * margins come from the source.
     */
    public CellLayoutLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        cellHSpan = 1;
        cellVSpan = 1;
    }

    /**
     * Copies the cell, span, working cell and tmp flag; x, y, anim fields, hotseat flags,
     * isLockedToGrid, canReorder and the debug title are not copied and take their field defaults.
     */
    public CellLayoutLayoutParams(CellLayoutLayoutParams source) {
        super(source);
        cellX = source.cellX;
        cellY = source.cellY;
        cellHSpan = source.cellHSpan;
        cellVSpan = source.cellVSpan;
        tmpCellX = source.tmpCellX;
        tmpCellY = source.tmpCellY;
        mUseTmpCoords.set(source.mUseTmpCoords.get());
    }

    /**
     * Width and height start as MATCH_PARENT and are replaced with pixel sizes by setup;
     * tmpCellX/Y stay -1.
     */
    public CellLayoutLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        super(MATCH_PARENT, MATCH_PARENT);
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellHSpan = cellHSpan;
        this.cellVSpan = cellVSpan;
    }

    /**
     * Moves only the real cell; tmpCellX/Y and the tmp flag are left as they were. The point is
     * dereferenced, so it must not be null.
     */
    public void setCellXY(Point point) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCellXY,1:" + mDebugTitle + ",pos:" + cellX + "/" + cellY + "-->" + point.x + "/" + point.y + ",caller:"  + Debug.getCallers(10));
        }
        this.cellX = point.x;
        this.cellY = point.y;
    }

    public void setCellXY(int x, int y) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCellXY,2:" + mDebugTitle + ", pos:" + cellX + "/" + cellY + "-->" + x + "/" + y + ",caller:"  + Debug.getCallers(10));
        }
        this.cellX = x;
        this.cellY = y;
    }

    /**
     * Setting the working cell does not switch setup over to it; setUseTmpCoords(true) must also
     * be called, and cleared when done, as the field comment requires.
     */
    public void setTmpCellXY(int x, int y) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setTmpCellXY:" + mDebugTitle + ", pos:" + tmpCellX + "/" + tmpCellY + "-->" + x + "/" + y + ",caller:"  + Debug.getCallers(10));
        }
        this.tmpCellX = x;
        this.tmpCellY = y;
    }

    /**
     * The title only changes log and toString output.
     */
    public void setDebugTitle(String title) {
        mDebugTitle = title;
    }

    /**
     * Changes the span without touching position; the new span takes effect in pixels at the next
     * setup call.
     */
    public void setSpanXY(int x, int y) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setSpanXY:" + mDebugTitle + ", span:" + cellHSpan + "/" + cellVSpan + "-->" + x + "/" + y + ",caller:"  + Debug.getCallers(10));
        }
        this.cellHSpan = x;
        this.cellVSpan = y;
    }

    public void setUseTmpCoords(boolean useTmpCoords) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setUseTmpCoords:" + mUseTmpCoords.get() + "-->" + useTmpCoords + "),caller:"  + Debug.getCallers(10));
        }
        mUseTmpCoords.set(useTmpCoords);
    }

    /**
     * Unlike setCellAndSpan, this also sets the working cell to the new position, so afterwards
     * isTmpCellNotEqualCell is false and syncTmpToCellXY changes nothing.
     */
    public void setAllCellAndSpan(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setAllCellAndSpan:" + mDebugTitle + ", "
                    + "CellAndSpan:(" + this.cellX + "," + this.cellY + "," + this.cellHSpan + "," + this.cellVSpan + ")"
                    + "-->(" + cellX + "," + cellY + "," + cellHSpan + "," + cellVSpan + "),caller:"  + Debug.getCallers(10));
        }
        this.cellX = cellX;
        this.cellY = cellY;
        this.tmpCellX = cellX;
        this.tmpCellY = cellY;
        this.cellHSpan = cellHSpan;
        this.cellVSpan = cellVSpan;
    }

    /**
     * The log is built only when verbose logging is enabled, so the caller-stack lookup costs
     * nothing otherwise.
     */
    public void setAnimXToHotseat(int x) {
        this.animXToHotseat = x;
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("Hotseat", TAG, new StringBuilder().append("CellLayoutLayoutParams setAnimXToDragLayer ").append(x).append(", Callers:").append(Debug.getCallers(5)).toString());
        }
    }

    /**
     * Leaves tmpCellX/Y untouched, so a working position set earlier may now differ from the real
     * cell.
     */
    public void setCellAndSpan(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCellAndSpan:" + mDebugTitle + ", "
                    + "CellAndSpan:(" + this.cellX + "," + this.cellY + "," + this.cellHSpan + "," + this.cellVSpan + ")"
                    + "-->(" + cellX + "," + cellY + "," + cellHSpan + "," + cellVSpan + "),caller:"  + Debug.getCallers(10));
        }
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellHSpan = cellHSpan;
        this.cellVSpan = cellVSpan;
    }

    /**
     * Unscaled form: forwards with cell scale 1.0, so the frame size is the plain span size.
     */
    public void setup(int cellWidth, int cellHeight,
                      boolean invertHorizontally, int colCount, int rowCount,
                      Point borderSpace, Rect newLayoutBounds) {
        setup(cellWidth, cellHeight, invertHorizontally, colCount, rowCount, 1.0f, 1.0f, borderSpace, newLayoutBounds);
    }

    /**
     * Animation variant of setup: it has no fallback for non-positive cell sizes, no hotseat x
     * offsets, and applies newLayoutBounds inward, adding left/top to x/y and shrinking
     * width/height, the opposite of setup.
     */
    public void setupInAnim(int cellWidth, int cellHeight,
                      boolean invertHorizontally, int colCount, int rowCount,
                      float cellScaleX, float cellScaleY,
                      Point borderSpace, Rect newLayoutBounds) {
        if (isLockedToGrid) {
            int myCellHSpan = cellHSpan;
            int myCellVSpan = cellVSpan;
            int myCellX, myCellY;
            if (this.mUseTmpCoords.get()) {
                myCellX = tmpCellX;
                myCellY = tmpCellY;
            } else {
                myCellX = cellX;
                myCellY = cellY;
            }

            if (invertHorizontally) {
                // Mirrors the column for right-to-left grids, e.g. colCount 4, cellX 0, span 2
                // gives column 2, so the view covers the last two columns.
                myCellX = colCount - myCellX - cellHSpan;
            }

            // Gaps lie only between spanned cells, so a span of n has n-1 gaps, e.g. span 3 with a
            // 10px gap adds 20px.
            int hBorderSpace = (myCellHSpan - 1) * borderSpace.x;
            int vBorderSpace = (myCellVSpan - 1) * borderSpace.y;

            // Dividing by the scale enlarges the frame when the grid is drawn shrunk, e.g. span 2,
            // cellWidth 100, gap 10 gives 210, and at scale 0.5 gives 420.
            float myCellWidth = (myCellHSpan * cellWidth + hBorderSpace) / cellScaleX;
            float myCellHeight = (myCellVSpan * cellHeight + vBorderSpace) / cellScaleY;
            if (!isHotseatExpandDivider && !isHotseatSubscribeDivider) {
                width = Math.round(myCellWidth) - leftMargin - rightMargin;
            }
            height = Math.round(myCellHeight) - topMargin - bottomMargin;
            // Each earlier column adds a cell width plus one gap, e.g. column 2, cellWidth 100,
            // gap 10, left margin 5 gives x 225.
            x = cellWidth * myCellX + leftMargin + myCellX * borderSpace.x;
            y = cellHeight * myCellY + topMargin + myCellY * borderSpace.y;
            if (newLayoutBounds != null) {
                // Gravity to the bounds
                x += newLayoutBounds.left;
                y += newLayoutBounds.top;
                width -= newLayoutBounds.left + newLayoutBounds.right;
                height -= newLayoutBounds.top + newLayoutBounds.bottom;
            }
        }
    }

    public void setup(int cellWidth, int cellHeight,
                      boolean invertHorizontally, int colCount, int rowCount,
            float cellScaleX, float cellScaleY,
            Point borderSpace, Rect newLayoutBounds) {
        if (isLockedToGrid) {
            // A zero or negative cell size would give a zero or negative frame, so it is logged
            // and replaced by the device profile's cell size when one can be found.
            if (cellWidth <= 0 || cellHeight <= 0) {
                FileLog.e(TAG, "setup: cellWidth = " + cellWidth +
                        ", cellHeight = " + cellHeight);
                // Fall back to the cell size of the current device profile
                BaseActivity activity = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                // With no created activity or no cell params, the bad sizes are kept and the frame
                // is computed from them anyway.
                if (activity != null && activity.getDeviceProfile() != null
                        && activity.getDeviceProfile().mCellLayoutParam != null) {
                    cellWidth = activity.getDeviceProfile().mCellLayoutParam.getCellWidthPx();
                    cellHeight = activity.getDeviceProfile().mCellLayoutParam.getCellHeightPx();
                }
            }
            int myCellHSpan = cellHSpan;
            int myCellVSpan = cellVSpan;
            int myCellX, myCellY;
            // The working cell is used only while the tmp flag is set; the span always comes from
            // cellHSpan/cellVSpan.
            if (this.mUseTmpCoords.get()) {
                myCellX = tmpCellX;
                myCellY = tmpCellY;
            } else {
                myCellX = cellX;
                myCellY = cellY;
            }

            if (invertHorizontally) {
                myCellX = colCount - myCellX - cellHSpan;
            }

            int hBorderSpace = (myCellHSpan - 1) * borderSpace.x;
            int vBorderSpace = (myCellVSpan - 1) * borderSpace.y;

            float myCellWidth = (myCellHSpan * cellWidth + hBorderSpace) / cellScaleX;
            float myCellHeight = (myCellVSpan * cellHeight + vBorderSpace) / cellScaleY;
            // Divider frames keep their own width; only their height follows the span.
            if (!isHotseatExpandDivider && !isHotseatSubscribeDivider) {
                this.width = Math.round(myCellWidth) - leftMargin - rightMargin;
            }

            this.height = Math.round(myCellHeight) - topMargin - bottomMargin;

            // For hotseat children x is built from zero: divider widths to the left are added in
            // pixels and the same number of cells is taken off the column index before the grid
            // formula runs.
            if (isHotseatChild) {
                this.x = 0;
                if (!isHotseatSubscribeItem && !isHotseatSubscribeDivider) {
                    if (isHotseatExpandItem) {
                        // Example: expand item in column 3 with one left divider 20px wide,
                        // cellWidth 100, no gap or margin: column becomes 2 and x is 20 + 200 plus
                        // the icon padding.
                        int leftDividerCount = HotseatDividerHelper.getDividerCount(true);
                        myCellX = myCellX - leftDividerCount;
                        this.x += leftDividerCount * HotseatDividerHelper.getDividerViewWidth();
                    } else if (HotseatDividerHelper.hasSubscribeDividerView(true)) {
                        myCellX = myCellX - 1;
                        this.x += HotseatDividerHelper.getDividerViewWidth();
                    }
                }
                this.x += myCellX * cellWidth + leftMargin + myCellX * borderSpace.x
                        + HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor();
            } else {
                this.x = myCellX * cellWidth + leftMargin + myCellX * borderSpace.x;
            }
            // Row placement has no hotseat adjustment and follows the same formula as columns.
            this.y = myCellY * cellHeight + topMargin + myCellY * borderSpace.y;
            // A non-positive size is only logged with the full state; the frame is not corrected
            // here.
            if (this.width <= 0 || this.height <= 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("CellLayoutLayoutParams.setup : width=");
                builder.append(this.width);
                builder.append(", height=");
                builder.append(this.height);
                builder.append(", isHotseatExpandDivider=");
                builder.append(isHotseatExpandDivider);
                builder.append(", isHotseatSubscribeDivider=");
                builder.append(isHotseatSubscribeDivider);
                builder.append(", isHotseatExpandItem=");
                builder.append(isHotseatExpandItem);
                builder.append(", isHotseatChild=");
                builder.append(this.isHotseatChild);
                builder.append(", cellWidth/Height=");
                builder.append(cellWidth);
                builder.append("/");
                builder.append(cellHeight);
                builder.append(", borderSpace=");
                builder.append(borderSpace);
                builder.append(", cellAndSpan=(");
                builder.append(this.cellX);
                builder.append(",");
                builder.append(this.cellY);
                builder.append(",");
                builder.append(this.cellHSpan);
                builder.append(",");
                builder.append(this.cellVSpan);
                builder.append(")");
                builder.append(", useTmpCoords=");
                builder.append(this.mUseTmpCoords.get());
                builder.append(", tmpCellX/Y=");
                builder.append(this.tmpCellX);
                builder.append("/");
                builder.append(this.tmpCellY);
                builder.append(", cellScaleX/Y=");
                builder.append(cellScaleX);
                builder.append("/");
                builder.append(cellScaleY);
                builder.append(", myCellWidth=");
                builder.append(myCellWidth);
                builder.append(", myCellHeight=");
                builder.append(myCellHeight);
                builder.append(", Margin(l,t,r,b)=(");
                builder.append(this.leftMargin);
                builder.append(",");
                builder.append(this.topMargin);
                builder.append(",");
                builder.append(this.rightMargin);
                builder.append(",");
                builder.append(this.bottomMargin);
                builder.append(")");
                builder.append(", x/y=");
                builder.append(this.x);
                builder.append("/");
                builder.append(this.y);
                builder.append(", animX/animY=");
                builder.append(this.animX);
                builder.append("/");
                builder.append(this.animY);
                builder.append(", inset is null =");
                builder.append(newLayoutBounds == null);
                builder.append(", caller = ");
                builder.append(Debug.getCallers(10));
                FileLog.i(TAG, builder.toString());
            }
            // Here the bounds expand the frame outward, e.g. left inset 8 and right 8 move x back
            // by 8 and add 16 to width.
            if (newLayoutBounds != null) {
                x -= newLayoutBounds.left;
                y -= newLayoutBounds.top;
                width += newLayoutBounds.left + newLayoutBounds.right;
                height += newLayoutBounds.top + newLayoutBounds.bottom;
            }
        }
    }

    /**
     * Does nothing unless both working coordinates are set; the working values stay in place
     * afterwards, so the tmp flag still selects the same cell.
     */
    public void syncTmpToCellXY() {
        if (tmpCellX == -1 || tmpCellY == -1) {
            return;
        }
        if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "syncTmpToCellXY:" + mDebugTitle + ", pos:"
                    + cellX + "/" + cellY + "-->" + tmpCellX + "/" + tmpCellY + ",caller:" + Debug.getCallers(10));
        }
        this.cellX = tmpCellX;
        this.cellY = tmpCellY;
    }

    @Override
    public String toString() {
        // The format arguments must stay in the same order as the placeholders; %d and %b will
        // throw if a type no longer matches.
        return String.format("{title:%s CellAndSpan(%d,%d,%d,%d) tmpCell(%d,%d),x:%d,y:%d,animX:%d,animY:%d"
                        + ",animXToHotseat:%d"
                        + ",isHotseatExpandDivider=%b,isHotseatExpandItem=%b,isHotseatSubscribeItem=%b"
                        + ",isHotseatSubscribeDivider=%b,isHotseatChild=%b,useTmpCoords=%b,isLockedToGrid=%b}",
                mDebugTitle, cellX, cellY, cellHSpan, cellVSpan, tmpCellX, tmpCellY, x, y, animX, animY, animXToHotseat,
                isHotseatExpandDivider, isHotseatExpandItem, isHotseatSubscribeItem,
                isHotseatSubscribeDivider, isHotseatChild, mUseTmpCoords.get(), isLockedToGrid);
    }
}
