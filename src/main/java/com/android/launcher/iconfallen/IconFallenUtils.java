/*
 * Computes and applies the icon fallen animation, in which grid items slide to a compact target
 * grid against the left or right edge near the bottom of the screen, shrink, and are later
 * restored. All state is static: initItemFallenDistance(Context, View) records each item's window
 * position per logical column and row, and initItemFallenDistance(Context, float, float[], float)
 * then derives target positions and per column and per row offsets from those records.
 * setFallenIconEndPos, getItemFallenDistanceX and getItemFallenDistanceY read the offsets, while
 * computePreviewDrawingParamsColor interpolates folder, icon and shortcut geometry by progress
 * values. initRtl, initOpenFolderInfo, initLinesInfo, initFallenIconPivotY and
 * initRecomputeBuildParams must run before the distances are computed, because those calls fill
 * fields the computation reads. resetItemRecomputeBuildParams undoes the per item changes.
 */
package com.android.launcher.iconfallen;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.util.IconUtils;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.Launcher;
import com.android.launcher.UiConfig;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusClippedFolderIconLayoutRule;
import com.android.launcher3.folder.OplusPreviewBackground;
import com.android.launcher3.folder.PreviewBackground;
import com.android.launcher3.folder.PreviewItemManager;
import com.android.launcher3.folder.big.BigFolderItemIcon;
import com.android.launcher3.folder.big.ConvertBgParams;
import com.android.launcher3.folder.big.ConvertParams;
import com.android.launcher3.folder.big.FolderManager;
import com.android.launcher3.icons.ConvertIconParams;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.Arrays;

/**
 * Holds only static members, so every item in one fall shares the same arrays and offsets, and
 * values from an earlier fall persist until overwritten; nothing here is synchronized, so calls
 * are expected on one thread.
 */
public class IconFallenUtils {
    private static final String TAG = "IconFallenUtils";
    /**
     * Neither read nor written by any method in this class.
     */
    public static boolean sIconPressAnimating = false;
    /**
     * Column capacity of every X array; sTransformCellX is this minus the real column count, e.g.
     * a 4 column grid gives 1.
     */
    private static int sGRID_X_MAX = 5;
    /**
     * Row capacity of every Y array; sTransformCellY is this minus the real row count, e.g. a 6
     * row grid gives 3.
     */
    private static int sGRID_Y_MAX = 9;
    /**
     * keep the value of left coordinate of icon,according to column number
     */
    private static float[] sOriginalPositionX = new float[sGRID_X_MAX];
    /**
     * keep the value of top coordinate of icon,according to row number
     */
    private static float[] sOriginalPositionY = new float[sGRID_Y_MAX];
    /**
     * keep the value of left coordinate of icon when folder
     */
    private static float sFolderPaddingLeft = 0;
    /**
     * keep the value of top coordinate of icon when folder
     */
    private static float sFolderPaddingTop = 0;
    /**
     * keep the value of fallen target coordinate matrix,according to (2*column-number)
     */
    private static float[][] sEndPositionMaxLayoutX = new float[2][sGRID_X_MAX];
    /**
     * Target y of each row, first bottom anchored, then shifted by the threshold terms and by
     * boundaryCheck; the end positions above hold the matching x per side.
     */
    private static float[] sEndPositionMaxLayoutY = new float[sGRID_Y_MAX];
    /**
     * Per column x distance from the recorded original to the target; index 0 is used when dir is
     * 0 and index 1 otherwise, see getLeftRightIndex.
     */
    private static float[][] sOffsetMaxLayoutX = new float[2][sGRID_X_MAX];
    /**
     * Per row y distance from the recorded original to the target, after subtracting the workspace
     * and navigation offsets.
     */
    private static float[] sOffsetMaxLayoutY = new float[sGRID_Y_MAX];
    /**
     * Absolute end point per [logical column][row], filled by initItemFallenEndPosition and
     * returned by getEndPos.
     */
    private static float[][] sPositionX = new float[sGRID_X_MAX][sGRID_Y_MAX];
    /**
     * Y half of the end point table above, filled and read by the same two methods.
     */
    private static float[][] sPositionY = new float[sGRID_X_MAX][sGRID_Y_MAX];

    /**
     * Read from a dimension resource; half of it is applied once per row when shifting the target
     * rows.
     */
    public static float sThresholdValue = 0;
    /**
     * Vertical translation for the workspace or open folder page, recomputed and clamped between
     * the two bounds below on every distance computation.
     */
    public static float sOffsetYWorkSpace = 0;
    /**
     * Read from a dimension resource during the distance computation; not used further in this
     * class.
     */
    public static float sOffsetYHotset = 0;

    /**
     * Lower clamp for sOffsetYWorkSpace, stored negated so it is at most zero.
     */
    private static float sMaxWorkspaceUpOffset = 0f;
    /**
     * Upper clamp for sOffsetYWorkSpace, taken from the folder page or workspace resource
     * depending on sOpenFolder.
     */
    private static float sMinWorkspaceUpOffset = 0f;
    /**
     * Smallest allowed y of the first target row, used by topBoundaryCheck; includes
     * sNavigationOffset when a navigation bar exists.
     */
    private static float sPaddingTop = 0f;
    /**
     * Gap kept below the last target row, used both in the bottom anchored row positions and in
     * bottomBoundaryCheck.
     */
    private static float sPaddingBottom = 0f;
    /**
     * Extra offset applied only when a navigation bar exists; it is added to sPaddingTop and
     * subtracted from each row offset.
     */
    private static float sNavigationOffset = 0f;
    /**
     * Background top padding of the last folder passed to initRecomputeBuildParams; feeds
     * sFolderPaddingTop, so that call must come before the distance computation.
     */
    private static float sPaddingTopForCellItem = 0f;
    private static ConvertBgParams sBgParams;
    /**
     * Number of unused columns in the 5 column arrays; it mirrors columns in RTL and sizes the
     * right side targets.
     */
    private static int sTransformCellX = 0;
    /**
     * Number of unused rows in the 9 row arrays; it sets how many rows the threshold shift
     * multiplies.
     */
    private static int sTransformCellY = 0;
    /**
     * Fixed y pivot for ordinary items, loaded by initFallenIconPivotY; zero until then.
     */
    private static float sFallenIconPivotY = 0;
    /**
     * Pivot used in place of sFallenIconPivotY when the grid has exactly 4 rows.
     */
    private static float sFallenIconPivotYRowGrid4 = 0;
    /**
     * Also works as a marker: an end scale of exactly 1 on either axis makes
     * computePreviewDrawingParamsColor skip the item, and the reset stores 1 to stop further
     * conversion.
     */
    public static final float DEFAULT_SCALE_VALUE = 1.0f;
    /**
     * Stored as the last pressed folder index to mean no folder cell was pressed.
     */
    public static final int mFallenFolderNotClicked = -1;

    /**
     * first and last line passed to initLinesInfo, used by the boundary checks
     */
    private static int sFirstLine = 0;
    /**
     * Used directly as an index into the 9 entry row array by bottomBoundaryCheck, so it must lie
     * in 0 to 8 there, while the pinning test in the distance computation compares it with the
     * real row count.
     */
    private static int sLastLine = 0;

    /**
     * Set by initRtl; mirrors columns in getLogicCellX and is passed on to the folder layout rule.
     */
    private static boolean sIsRtl = false;

    /**
     * Returns a correction that callers subtract from the plain column or row offset so that the
     * visible icon, not the view box, lands on the target once scaled; only extended grid
     * BubbleTextViews and ShortcutContainers with convert params get a nonzero value.
     */
    public static float adjustTranslation(View item, Boolean isTranslationX, Context context, float scaleXY) {
        float iconWidth = 0;
        ConvertIconParams convertParams = null;
        if ((item instanceof BubbleTextView) && ((BubbleTextView) item).hasExtendedGrids()) {
            BubbleTextView iconDetail = (BubbleTextView) item;
            convertParams = iconDetail.getConvertIconParams();
            iconWidth = iconDetail.getItemIconBounds().width();
        } else if (item instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) item;
            convertParams = shortcutContainer.getMConvertIconParams();
            iconWidth = shortcutContainer.getItemIconBounds().width();
        }

        // Without convert params the item uses the raw offset unchanged, which is also the case
        // for folders and all other views.
        if (null == convertParams) {
            return 0;
        }
        if (isTranslationX) {
            // If the activity or its device profile is missing, the X branch falls through to the
            // final return 0.
            BaseActivity launcher = Launcher.getLauncher(context);
            if (launcher != null && launcher.getDeviceProfile() != null) {
                // clWidth is a standard cell width, iconLeft is where a standard icon starts
                // inside that cell, cLeft is where this item's icon starts inside its own view,
                // and left is the cell centre.
                float clWidth = launcher.getDeviceProfile().cellLayout().getCellWidthPx();
                float iconLeft = (clWidth - launcher.getDeviceProfile().icon().getIconSizePx()) / 2;
                float cLeft = (item.getWidth() - iconWidth) / 2;
                float left = clWidth / 2;
                // Example with scaleXY 1, end scale 0.5, item width 200, icon width 100, cell 100,
                // icon size 60: iconLeft 20, cLeft 50, centre 100, so 0 + 30 + 0.5*100 - 0.5*50 =
                // 55.
                return (1 - scaleXY) * (getScaleCenterXY(item, true) - left) +
                        scaleXY * (cLeft - iconLeft) +
                        (scaleXY - convertParams.getFallenEndScaleX()) * getScaleCenterXY(item, true) -
                        (scaleXY - convertParams.getFallenEndScaleX()) * cLeft;
            }
        } else {
            float iconHeight = 0;
            // The y pivot comes from the same resource backed fields that getScaleCenterXY falls
            // back to, with a separate value for 4 row grids.
            if (UiConfig.getRows() == 4) {
                iconHeight = sFallenIconPivotYRowGrid4;
            } else {
                iconHeight = sFallenIconPivotY;
            }
            if ((item instanceof BubbleTextView) && ((BubbleTextView) item).hasExtendedGrids()) {

                // Combines the shrink of the gap between the pivot and the top padding with the
                // shift of the view's scale centre relative to the pivot.
                float adjustY = (iconHeight - ((BubbleTextView) item).getPaddingTop()) * (scaleXY - convertParams.getFallenEndScaleY()) +
                        (1 - convertParams.getFallenEndScaleY()) * (getScaleCenterXY(item, false) - iconHeight);
                float iconTop = ((BubbleTextView) item).getPaddingTop()
                        + (1 - convertParams.getFallenEndScaleY())
                        * (((BubbleTextView) item).getItemIconBounds().height() / 2);
                float cTop = (1 - convertParams.getFallenEndScaleY())
                        * (((BubbleTextView) item).getHeight() / 2) + convertParams.getFallenEndScaleY() * (((BubbleTextView) item).getPaddingTop());
                // FastBitmapDrawable icons also get the difference between the shrunk icon top and
                // the shrunk box top; other drawables are scaled as a whole view by
                // computePreviewDrawingParamsColor, so adjustY alone is returned.
                if (((BubbleTextView) item).getIcon() instanceof FastBitmapDrawable) {
                    return adjustY + iconTop - cTop;
                } else {
                    return adjustY;
                }
            } else if (item instanceof ShortcutContainer) {
                ShortcutContainer shortcutContainer = (ShortcutContainer)item;
                // bottom minus height is the top of the icon bounds, i.e. the icon's top inside
                // the container.
                float iconTop = shortcutContainer.getItemIconBounds().bottom - shortcutContainer.getItemIconBounds().height();
                float adjustY = (iconHeight - iconTop) * (scaleXY - convertParams.getFallenEndScaleY());
                return adjustY + (1 - convertParams.getFallenEndScaleY()) * (getScaleCenterXY(shortcutContainer, false) - iconHeight);
            }
        }
        return 0;
    }

    // center of the scale along x (isScaleX) or y, in view coordinates
    public static float getScaleCenterXY(View view, boolean isScaleX) {
        // A null view gives a zero pivot instead of failing.
        if (view == null) {
            return 0;
        }
        if (isScaleX) {
            // Multi column folders scale around the centre of their preview background, not of the
            // whole view.
            if (view instanceof FlexibleFolderIcon && ((FlexibleFolderIcon) view).getFolderInfo().getSpanX() > 1) {
                return ((FlexibleFolderIcon) view).getPreviewBackground().mPreviewSizeX / 2;
            }
            // Integer division, so an odd width such as 101 gives 50.
            return view.getWidth() / 2;
        }
        // Extended grid folders use the preview height centre only when spanning more than one
        // row; a one row folder uses half its view height.
        if (view instanceof FlexibleFolderIcon && ((FlexibleFolderIcon) view).getFolderInfo().hasExtendedGrids()) {
            FlexibleFolderIcon folderIcon = (FlexibleFolderIcon) view;
            return folderIcon.getFolderInfo().getSpanY() > 1
                    ? folderIcon.getPreviewBackground().mPreviewSizeY / 2
                    : folderIcon.getHeight() / 2;
        }
        // These item types scale around their geometric vertical centre.
        if (((view instanceof BubbleTextView) && ((BubbleTextView) view).hasExtendedGrids())
                || view instanceof ShortcutContainer || view instanceof BigFolderItemIcon) {
            return view.getHeight() / 2;
        }
        // Everything else uses the resource pivot, which is zero if initFallenIconPivotY has not
        // run or got a null context.
        if (UiConfig.getRows() == 4) {
            return sFallenIconPivotYRowGrid4;
        }
        return sFallenIconPivotY;
    }

    // calc the box padding top if receive fallen end scaleY
    public static float calculatePaddingTop(View view) {
        // Returns the top offset of the visible icon inside the view once the end scale applies;
        // initItemFallenEndPosition adds it to the on screen y.
        float paddingTop = view.getPaddingTop();
        if ((view instanceof BubbleTextView) && ((BubbleTextView) view).hasExtendedGrids() && ((BubbleTextView) view).getConvertIconParams() != null) {
            /* cover the bubble text view */
            BubbleTextView iconDetail = (BubbleTextView) view;
            if (iconDetail.getIcon() instanceof FastBitmapDrawable) {
                // Example: padding 10, icon height 100, end scale 0.6 gives 10 + 100*0.4/2 = 30,
                // since the icon shrinks toward its centre.
                return paddingTop + iconDetail.getItemIconBounds().height() * (1 - iconDetail.getConvertIconParams().getFallenEndScaleY()) / 2;
            } else {
                // Non bitmap icons are scaled as a whole view, so the padding itself shrinks by
                // the end scale.
                return paddingTop * iconDetail.getConvertIconParams().getFallenEndScaleY();
            }
        } else if (view instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) view;
            if (shortcutContainer.getMConvertIconParams() != null) {
                // Top of the icon bounds, scaled by the end scale to give the shortcut's shrunk
                // top offset.
                float iconTopReal = shortcutContainer.getItemIconBounds().bottom - shortcutContainer.getItemIconBounds().height();
                return iconTopReal * shortcutContainer.getMConvertIconParams().getFallenEndScaleY();
            }
        }
        return paddingTop;
    }

    public static float getsThresholdValue() {
        return sThresholdValue;
    }

    /**
     * A null context resets both pivots to zero instead of keeping earlier values.
     */
    public static void initFallenIconPivotY(Context context) {
        if (context != null) {
            sFallenIconPivotY = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_scaley_center);
            sFallenIconPivotYRowGrid4 = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_scaley_center_row_grid_4);
        } else {
            sFallenIconPivotY = 0;
            sFallenIconPivotYRowGrid4 = 0;
        }
    }

    /**
     * Records the window position of one item, keyed by its logical column and its row; every item
     * sharing a column or row writes the same slot, so the last call wins; returns false when
     * nothing was recorded.
     */
    public static boolean initItemFallenDistance(Context context, View mDragView) {
        if (mDragView == null || mDragView.getTag() == null) {
            return false;
        }

        // Recomputed on every call, e.g. a 4 by 6 grid gives 1 and 3; with an open folder the
        // folder grid dimensions replace them.
        sTransformCellX = sGRID_X_MAX - UiConfig.getCols();
        sTransformCellY = sGRID_Y_MAX - UiConfig.getRows();
        if (sOpenFolder != null) {
            InvariantDeviceProfile mIdp = InvariantDeviceProfile.INSTANCE.get(context);
            sTransformCellX = sGRID_X_MAX - mIdp.numFolderColumns;
            sTransformCellY = sGRID_Y_MAX - mIdp.numFolderRows;
        }

        // The recorded position must be unscaled, since the window location reflects view
        // transforms; only scaleX is tested and both axes are reset together.
        if (mDragView.getScaleX() != 1) {
            mDragView.setScaleX(DEFAULT_SCALE_VALUE);
            mDragView.setScaleY(DEFAULT_SCALE_VALUE);
        }

        Object tag = mDragView.getTag();
        if (!(tag instanceof ItemInfo)) {
            return false;
        }

        ItemInfo dragItemInfo = (ItemInfo) tag;
        // Any view that is not an area widget passes, and folders, BubbleTextViews and
        // ShortcutContainers pass even if they are.
        boolean isItemToGoInit = FolderManager.isFolderInfo(dragItemInfo) || mDragView instanceof BubbleTextView ||
                mDragView instanceof ShortcutContainer || !(mDragView instanceof IAreaWidget);
        if (!isItemToGoInit) {
            return false;
        }

        int[] originalPosition = new int[2];
        mDragView.getLocationInWindow(originalPosition);
        // Converted to the logical column so RTL layouts share the same slots as LTR.
        int fallenX = getLogicCellX(dragItemInfo);
        if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initItemFallenDistance title=" + dragItemInfo.title + ",cl:" + UiConfig.getCols() + ",row:" + UiConfig.getRows() + ", sOriginalPositionXY[" + fallenX + "," + dragItemInfo.getCellY() + "]=(" + originalPosition[0] + "," + originalPosition[1] + ")");
        }

        /* skip items whose cell lies outside the tracked grid */
        if (fallenX < 0 ||
                dragItemInfo.getCellY() < 0 ||
                fallenX >= sOriginalPositionX.length ||
                dragItemInfo.getCellY() >= sOriginalPositionY.length) {
            // Items outside the 5 by 9 arrays are skipped and leave earlier values in place; this
            // tests array capacity, not the real grid size.
            return false;
        }

        // These slots keep their values across falls, so columns or rows never recorded in this
        // pass reuse stale positions in the distance computation.
        sOriginalPositionX[fallenX] = originalPosition[0];
        sOriginalPositionY[dragItemInfo.getCellY()] = originalPosition[1];
        return true;
    }

    /**
     * allLines is only logged; the first and last lines drive boundaryCheck and the first row
     * pinning in the distance computation.
     */
    public static void initLinesInfo(int allLines, int firstLine, int lastLine) {
        sFirstLine = firstLine;
        sLastLine = lastLine;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initLinesInfo, AllLines:" + allLines + ", MaxLine:[" + sFirstLine + "," + sLastLine + "]");
        }
    }

    /**
     * Maps a cell to its logical column; LTR keeps cellX, RTL mirrors within the real column
     * count, e.g. 4 columns (transform 1) turn cellX 0 into 3, and a 2 wide item at cellX 2 into 1
     * then 0.
     */
    private static int getLogicCellX(ItemInfo info) {
        int cellX = sIsRtl ? sGRID_X_MAX - 1 - sTransformCellX - info.getCellX() : info.getCellX();
        // in rtl, a multi-span item is anchored at its leftmost logical column
        if (sIsRtl && info.getSpanX() > 1) {
            cellX -= info.getSpanX() - 1;
        }
        return cellX;
    }

    /**
     * Unlike the array capacity test in initItemFallenDistance, this compares against the real
     * grid size; null info is logged and rejected.
     */
    public static boolean hasValidCell(ItemInfo info) {
        if (info == null) {
            LogUtils.i(TAG, "hasValidCell info is null");
            return false;
        }

        int fallenX = getLogicCellX(info);
        return !(fallenX < 0 ||
                info.getCellY() < 0 ||
                fallenX >= UiConfig.getCols() ||
                info.getCellY() >= UiConfig.getRows());
    }

    /**
     * 设置横向和竖向的落点坐标,收到横向 OffsetX 和竖向 OffsetY
     */
    public static void setFallenIconEndPos(DeviceProfile mDeviceProfile, Context context, int dir, View item, float scaleXY) {
        // Places an item directly at its end state: translation to the full row and column offsets
        // minus the adjustment, plus scale; the tag is cast to ItemInfo, so it must be one.
        if (item == null || item.getTag() == null) {
            LogUtils.w(TAG, "setFallenIconEndPos - view's tag is null, return.");
            return;
        }

        ItemInfo dragItemInfo = (ItemInfo) item.getTag();
        //修改itemView 的y坐标
        if ((dragItemInfo.getCellY() >= 0) && (dragItemInfo.getCellY() < sOffsetMaxLayoutY.length)) {
            // Translation Y is only written for rows inside the array; otherwise the item's
            // current translation stays.
            item.setTranslationY(sOffsetMaxLayoutY[dragItemInfo.getCellY()] -
                    adjustTranslation(item, false, context, scaleXY));
        }
        // dir 0 selects the left hand target columns, any other value the right hand ones.
        boolean left = (dir == 0);

        //修正坐标：将 item 的 cellX 转换为逻辑列
        int fallenX = getLogicCellX(dragItemInfo);
        if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setFallenIconEndPos," + "title=" + dragItemInfo.title + ", " + "cellAndSpan=(" + fallenX + "," + dragItemInfo.getCellY() + "," + dragItemInfo.getSpanX() + "," + dragItemInfo.getSpanY() + "), scale=" + scaleXY);
        }
        //在 rtl 模式下，通过getLogicCellX 转换后得到的fallenX 还是有可能 out of range
        if (fallenX >= 0 && fallenX < sOffsetMaxLayoutX[getLeftRightIndex(left)].length) {

            //设置item view 坐标,
            item.setTranslationX(sOffsetMaxLayoutX[getLeftRightIndex(left)][fallenX] -
                    adjustTranslation(item, true, context, scaleXY));
        }
        // Set scale
        boolean isScaleIgnore = FolderManager.isBigFolderInfo(dragItemInfo) ||
                ((item instanceof BubbleTextView) && ((BubbleTextView) item).hasExtendedGrids()) ||
                item instanceof ShortcutContainer;
        // These items are not view scaled; progress 1,1 draws their end geometry through the
        // convert params instead, and big folders also go through that path.
        if (isScaleIgnore) {
            computePreviewDrawingParamsColor(mDeviceProfile, item, 1, 1);
        } else {
            // Ordinary items shrink uniformly around their pivot.
            item.setScaleX(scaleXY);
            item.setScaleY(scaleXY);
        }
    }

    /**
     * Records the absolute end point later returned by getEndPos; it reads the item's current on
     * screen location, so translation must already be applied; column and row index the arrays
     * directly and must fall inside the 5 by 9 grid.
     */
    public static void initItemFallenEndPosition(View item, int dir) {
        if (item == null || item.getTag() == null) {
            return;
        }

        ItemInfo dragItemInfo = (ItemInfo) item.getTag();
        if (dragItemInfo == null) {
            return;
        }

        int fallenX = getLogicCellX(dragItemInfo);

        int[] currentPosition = item.getLocationOnScreen();
        // Big folders take both coordinates from where they currently are, shifted by the folder
        // paddings from the distance computation.
        boolean isBigFolder = item instanceof FlexibleFolderIcon && ((FlexibleFolderIcon) item).hasExtendedGrids();
        if (isBigFolder) {
            sPositionX[fallenX][dragItemInfo.getCellY()] = currentPosition[0] + sFolderPaddingLeft;
            sPositionY[fallenX][dragItemInfo.getCellY()] = currentPosition[1] + sFolderPaddingTop;
        } else {
            boolean left = (dir == 0);
            // Other items take x from the precomputed target column and y from the current screen
            // y plus the shrunk icon top from calculatePaddingTop.
            sPositionX[fallenX][dragItemInfo.getCellY()] = sEndPositionMaxLayoutX[getLeftRightIndex(left)][fallenX] + sFolderPaddingLeft;
            sPositionY[fallenX][dragItemInfo.getCellY()] = currentPosition[1] + calculatePaddingTop(item);
        }

        if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initItemFallenEndPosition " + dragItemInfo.title + ", sPositionX[" + fallenX + "]=" + sPositionX[fallenX][dragItemInfo.getCellY()] + ", sPositionY[" + dragItemInfo.getCellY() + "]=" + sPositionY[fallenX][dragItemInfo.getCellY()] + ", title = " + dragItemInfo.title);
        }
    }

    /**
     * Maps the direction flag to the first index of the two side arrays.
     */
    public static int getLeftRightIndex(boolean isLeftToRight) {
        return isLeftToRight ? 0 : 1;
    }

    /**
     * 初始化重新 填充预览到背景 容器的参数 for icon fallen
     */
    public static void initRecomputeBuildParams(View mScaleView, DeviceProfile deviceProfile, float viewScale) {
        /** target size of the view is calculated by span */
        float baseIconSize = deviceProfile.icon().getIconSizePx() * viewScale;

        // Snapshots each item's current geometry into convert params so later frames can
        // interpolate and the reset can restore; the folder branch also stores the background top
        // padding into sPaddingTopForCellItem, which the distance computation reads.
        float defaultGapValue = mScaleView.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_item_default_gap);

        if (mScaleView instanceof FlexibleFolderIcon) {
            OplusClippedFolderIconLayoutRule layoutRule = ((FlexibleFolderIcon) mScaleView).getLayoutRule();
            PreviewBackground previewBackground = ((FlexibleFolderIcon) mScaleView).getPreviewBackground();
            // One cell gives the scaled icon size; more cells add one gap in total, e.g. icon 60
            // at viewScale 0.5 is 30, and a 2 wide folder with an 8 px gap gives 68.
            float targetPreviewWidth = ((FlexibleFolderIcon) mScaleView).getFolderInfo().getSpanX() == 1 ? baseIconSize : baseIconSize * ((FlexibleFolderIcon) mScaleView).getFolderInfo().getSpanX() + defaultGapValue;
            float targetPreviewHeight = ((FlexibleFolderIcon) mScaleView).getFolderInfo().getSpanY() == 1 ? baseIconSize : baseIconSize * ((FlexibleFolderIcon) mScaleView).getFolderInfo().getSpanY() + defaultGapValue;

            // Ratios of target to current preview size, e.g. 68 over a 136 wide preview gives 0.5.
            float px = targetPreviewWidth / previewBackground.mPreviewSizeX;
            float py = targetPreviewHeight / previewBackground.mPreviewSizeY;

            ((FlexibleFolderIcon) mScaleView).setMConvertParams(new ConvertParams(layoutRule.mPreviewPaddingX, layoutRule.mPreviewPaddingY,
                    layoutRule.mPreviewSubIconGapX, layoutRule.mPreviewSubIconGapY, layoutRule.mAnimOffsetX,
                    layoutRule.mAnimOffsetY, layoutRule.mBaselineIconScale, layoutRule.mBaselineIconSize,
                    IconUtils.getIconOrFolderRadius(((FlexibleFolderIcon) mScaleView).getContext(),
                            deviceProfile.icon().getIconSizePx(), (FlexibleFolderIcon) mScaleView),
                    previewBackground.mPreviewSizeX, previewBackground.mPreviewSizeY,
                    previewBackground.mLeftPadding, previewBackground.mTopPadding,
                    previewBackground.basePreviewOffsetX, previewBackground.basePreviewOffsetY,
                    px, py,
                    DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE));

            // here put the padding top
            sPaddingTopForCellItem = ((FlexibleFolderIcon) mScaleView).getPreviewBackground().mSpacingConfig.getMBgPaddingTop();
            ((FlexibleFolderIcon) mScaleView).setFallenClick(false);
            ((FlexibleFolderIcon) mScaleView).setMFallenLastFolderDownIndex(mFallenFolderNotClicked);

            if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initBigFolderRecomputeBuildParams,title=" + ((FlexibleFolderIcon) mScaleView).getFolderInfo().title + ((FlexibleFolderIcon) mScaleView).getMConvertParams().toString());
            }
        } else if (mScaleView instanceof BubbleTextView) {
            BubbleTextView iconDetail = (BubbleTextView) mScaleView;
            // Same span rule as for folders, measured against the icon bounds instead of a preview
            // background.
            float targetPreviewWidth = iconDetail.mInfo.getSpanX() == 1 ? baseIconSize : baseIconSize * iconDetail.mInfo.getSpanX() + defaultGapValue;
            float targetPreviewHeight = iconDetail.mInfo.getSpanY() == 1 ? baseIconSize : baseIconSize * iconDetail.mInfo.getSpanY() + defaultGapValue;

            // Ratios of target size to the current icon bounds.
            float px = targetPreviewWidth / iconDetail.getItemIconBounds().width();
            float py = targetPreviewHeight / iconDetail.getItemIconBounds().height();

            ((BubbleTextView) mScaleView).setConvertIconParams(new ConvertIconParams(0, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE,
                    px, py, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE, viewScale));

            ((BubbleTextView) mScaleView).initFallenBadge();
        } else if (mScaleView instanceof ShortcutContainer) {
            // A shortcut with no info keeps whatever convert params it had.
            if (((ShortcutContainer) mScaleView).getShortcutContainerInfo() == null) {
                return;
            }
            ShortcutContainer shortcutContainer = (ShortcutContainer) mScaleView;
            ItemInfo dragItemInfo = shortcutContainer.getShortcutContainerInfo();
            float targetPreviewWidth = dragItemInfo.getSpanX() == 1 ? baseIconSize : baseIconSize * dragItemInfo.getSpanX() + defaultGapValue;
            float targetPreviewHeight = dragItemInfo.getSpanY() == 1 ? baseIconSize : baseIconSize * dragItemInfo.getSpanY() + defaultGapValue;

            float px = targetPreviewWidth / shortcutContainer.getItemIconBounds().width();
            float py = targetPreviewHeight / shortcutContainer.getItemIconBounds().height();

            // Clears the press state so computePreviewDrawingParamsColor does not skip the
            // container from the start.
            shortcutContainer.setFallenClick(false);
            shortcutContainer.setMConvertIconParams(new ConvertIconParams(0, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE,
                    px, py, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE, DEFAULT_SCALE_VALUE, viewScale));
        }
    }

    /**
     * 重置 item 的重填预览参数
     */
    public static void resetItemRecomputeBuildParams(View resetItemRecomputeIcon) {
        // In debug builds logs this call with up to 5 caller frames, then restores the item from
        // its stored convert params; a folder here must have convert params, since they are read
        // without a null check.
        if (LogUtils.isLoggableDebug()) {
            StackTraceLogger.logWithCallers(new StringBuilder("start resetItemRecomputeBuildParams, View=")
                    .append(resetItemRecomputeIcon).append(", caller: "), 5, TAG);
        }
        if (resetItemRecomputeIcon instanceof FlexibleFolderIcon) {
            ConvertParams convertParams = ((FlexibleFolderIcon) resetItemRecomputeIcon).getMConvertParams();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "FlexibleFolderIcon, ConvertParams=" + convertParams);
            }

            OplusPreviewBackground bg = ((FlexibleFolderIcon) resetItemRecomputeIcon).getPreviewBackground();
            OplusClippedFolderIconLayoutRule layoutRule = ((FlexibleFolderIcon) resetItemRecomputeIcon).getLayoutRule();

            // Rebuilds the preview background at the view's full size with the original preview
            // paddings.
            bg.setup(((FlexibleFolderIcon) resetItemRecomputeIcon).getContext(),
                    ((FlexibleFolderIcon) resetItemRecomputeIcon).mActivity, (FlexibleFolderIcon) resetItemRecomputeIcon,
                    resetItemRecomputeIcon.getWidth(), resetItemRecomputeIcon.getHeight(),
                    Math.round(convertParams.getPreviewPaddingX()), Math.round(convertParams.getPreviewPaddingY()));

            int[] previewSize = new int[2];
            int[] basePreviewOffset = new int[2];
            // Stored preview size and offsets reinitialise the layout rule before its fields are
            // overwritten below.
            previewSize[0] = Math.round(convertParams.getPreviewX());
            previewSize[1] = Math.round(convertParams.getPreviewY());
            basePreviewOffset[0] = bg.basePreviewOffsetX;
            basePreviewOffset[1] = bg.basePreviewOffsetY;
            layoutRule.init(((FlexibleFolderIcon) resetItemRecomputeIcon).getContext(), previewSize,
                    basePreviewOffset, Math.min(convertParams.getPreviewX(), convertParams.getPreviewY()), sIsRtl);

            // reset the folder name offset
            ((FlexibleFolderIcon) resetItemRecomputeIcon).getFolderName().setTranslationY(0);

            // reset bottom 2 dot.
            ((FlexibleFolderIcon) resetItemRecomputeIcon).getIndicator().setVisibility(View.VISIBLE);

            // restore the layout rule and preview offsets
            layoutRule.mPreviewPaddingX = convertParams.getPreviewPaddingX();
            layoutRule.mPreviewPaddingY = convertParams.getPreviewPaddingY();
            layoutRule.mBaselineIconSize = convertParams.getBaselineIconSize();
            layoutRule.mBaselineIconScale = convertParams.getBaselineIconScale();
            layoutRule.mPreviewSubIconGapX = convertParams.getPreviewSubIconGapX();
            layoutRule.mPreviewSubIconGapY = convertParams.getPreviewSubIconGapY();
            layoutRule.mAnimOffsetX = convertParams.getAnimOffsetX();
            layoutRule.mAnimOffsetY = convertParams.getAnimOffsetY();
            // Turns highlight grid suppression back off, since the interpolation may have turned
            // it on.
            layoutRule.mForbiddenHighLightGridRule = false;
            bg.basePreviewOffsetX = Math.round(convertParams.getPreviewOffsetX());
            bg.basePreviewOffsetY = Math.round(convertParams.getPreviewOffsetY());
            // Ends with both end scales at 1 so later interpolation calls return early for this
            // folder.
            convertParams.setFallenEndScaleX(DEFAULT_SCALE_VALUE);
            convertParams.setFallenEndScaleY(DEFAULT_SCALE_VALUE);

            //Force update page sub item, reset page icon scale and size etc
            PreviewItemManager itemManager = ((FlexibleFolderIcon) resetItemRecomputeIcon).getPreviewItemManager();
            // Forces the current preview page to rebuild with the restored rule so sub icons
            // return to normal size.
            itemManager.buildParamsForPage(itemManager.mPreviewPage, itemManager.getCurrentPageParams(), false);
            ((FlexibleFolderIcon) resetItemRecomputeIcon).setFallenClick(false);
            ((FlexibleFolderIcon) resetItemRecomputeIcon).setMFallenLastFolderDownIndex(mFallenFolderNotClicked);
            ((FlexibleFolderIcon) resetItemRecomputeIcon).setIconFalling(false);
            ((FlexibleFolderIcon) resetItemRecomputeIcon).getPreviewBackground().mBgView.setVisibility(View.VISIBLE);
            ((FlexibleFolderIcon) resetItemRecomputeIcon).getPreviewBackground().updateBgBounds();
            ((FlexibleFolderIcon) resetItemRecomputeIcon).setBgParams(null);
        } else if ((resetItemRecomputeIcon instanceof BubbleTextView) && ((BubbleTextView) resetItemRecomputeIcon).getConvertIconParams() != null) {
            BubbleTextView iconDetail = (BubbleTextView) resetItemRecomputeIcon;
            // Clearing the params also makes adjustTranslation and calculatePaddingTop treat the
            // icon as ordinary again.
            iconDetail.setConvertIconParams(null);
            iconDetail.resetFallenBadge();
            iconDetail.setBadgeVisibility(true, false);
        } else if (resetItemRecomputeIcon instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) resetItemRecomputeIcon;
            if (shortcutContainer.getMConvertIconParams() != null) {
                shortcutContainer.setFallenClick(false);
                shortcutContainer.setMConvertIconParams(null);
                // Undoes the per icon compensation scales that computePreviewDrawingParamsColor
                // put on inner shortcut icons.
                for (int itemCount = 0; itemCount < shortcutContainer.getContentView().getChildCount(); itemCount++) {
                    View containerView = shortcutContainer.getContentView().getChildAt(itemCount);
                    if ((containerView instanceof ViewGroup)) {
                        View iconView = (containerView.findViewById(R.id.shortcutIcon));
                        if (iconView instanceof OplusBubbleTextView) {
                            ((OplusBubbleTextView) iconView).setScaleX(DEFAULT_SCALE_VALUE);
                            ((OplusBubbleTextView) iconView).setScaleY(DEFAULT_SCALE_VALUE);
                        }
                    }
                }
            }
        }
        // Redraws the item with the restored state.
        resetItemRecomputeIcon.invalidate();
    }

    // 初始化从 fallen 到最终预览端点的 (x,y) 偏移值
    public static float getItemFallenDistanceX(Context context, View drawIcon, float fallenSpeed, int dir, float iconScale) {
        // Returns the x translation for one frame: (column offset minus adjustment) times
        // fallenSpeed, e.g. offset 200, adjustment 20 and fallenSpeed 0.25 give 45; columns
        // outside the real grid give 0.
        float itemFallenDistance = 0;
        if (drawIcon == null || drawIcon.getTag() == null) {
            return itemFallenDistance;
        }

        ItemInfo dragItemInfo = (ItemInfo) drawIcon.getTag();
        boolean left = (dir == 0);

        // Widgets and cards qualify by their info type even when the view is none of the listed
        // classes.
        if (drawIcon instanceof BubbleTextView ||
                drawIcon instanceof FlexibleFolderIcon ||
                dragItemInfo instanceof LauncherAppWidgetInfo ||
                dragItemInfo instanceof LauncherCardInfo ||
                drawIcon instanceof ShortcutContainer) {
            int fallenX = getLogicCellX(dragItemInfo);
            if (fallenX >= 0 && fallenX < UiConfig.getCols()) {
                itemFallenDistance = (sOffsetMaxLayoutX[getLeftRightIndex(left)][fallenX] -
                        adjustTranslation(drawIcon, true, context, iconScale)) * fallenSpeed;
            }
            if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getItemFallenDistanceX, OffsetMaxLayoutX[" + getLeftRightIndex(left) + "][" + fallenX + "] * radio(" + fallenSpeed + ")-->offset=" + itemFallenDistance + ", title=" + dragItemInfo.title);
            }
        }
        return itemFallenDistance;
    }

    /**
     * 逐帧计算 纵向下落移动距离
     */
    public static float getItemFallenDistanceY(Context context, View drawIcon, float fallenSpeed, float iconScale) {
        // Y counterpart of getItemFallenDistanceX, limited to icons, folders and shortcuts; the
        // row indexes the offset array directly, so it must lie in 0 to 8.
        float fallenDistance = 0;
        if (drawIcon == null || drawIcon.getTag() == null) {
            return fallenDistance;
        }

        ItemInfo dragItemInfo = (ItemInfo) drawIcon.getTag();
        if (drawIcon instanceof BubbleTextView || drawIcon instanceof FlexibleFolderIcon || drawIcon instanceof ShortcutContainer) {
            // Example: row offset 300, adjustment 40, fallenSpeed 0.5 give 130.
            fallenDistance = (sOffsetMaxLayoutY[dragItemInfo.getCellY()] -
                    adjustTranslation(drawIcon, false, context, iconScale)) * fallenSpeed;
            if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getItemFallenDistanceY, OffsetY[" + dragItemInfo.getCellY() + "](" + sOffsetMaxLayoutY[dragItemInfo.getCellY()] + ") * radio(" + fallenSpeed + ")-->offset=" + fallenDistance + ", title=" + dragItemInfo.title);
            }
        }
        return fallenDistance;
    }

    public static void initRtl(boolean isRtl) {
        sIsRtl = isRtl;
    }

    /**
     * Only values strictly between 0 and 1 count as a real shrink; 0, 1 or 1.2 all give 1; the
     * folder must have convert params.
     */
    public static float getBigFolderFallenEndScale(FlexibleFolderIcon icon, boolean isScaleX) {
        ConvertParams convertParams = icon.getMConvertParams();
        float endScale = isScaleX ? convertParams.getFallenEndScaleX() : convertParams.getFallenEndScaleY();
        if (0 < endScale && endScale < 1) {
            return endScale;
        }
        return DEFAULT_SCALE_VALUE;
    }

    /**
     * Bottom correction runs only if the top check did not shift the rows, so at most one shift
     * applies.
     */
    private static void boundaryCheck(Context context, float bottomInsets) {
        if (!topBoundaryCheck()) {
            bottomBoundaryCheck(context, bottomInsets);
        }
    }

    private static void bottomBoundaryCheck(Context context, float bottomInsets) {
        // Overflow is the last row target plus the given inset past the screen height minus bottom
        // padding, e.g. 2300 + 200 - (2400 - 100) = 200 moves all rows up 200.
        Rect realScreenBounds = context.getResources().getConfiguration().windowConfiguration.getBounds();
        float moveUpOffset = sEndPositionMaxLayoutY[sLastLine] + bottomInsets -
                (realScreenBounds.height() - sPaddingBottom);
        if (moveUpOffset > 0) {
            for (int i = 0; i < sGRID_Y_MAX; i++) {
                sEndPositionMaxLayoutY[i] -= moveUpOffset;
            }
        }
    }

    private static boolean topBoundaryCheck() {
        // Example: first row at 80 with top padding 120 gives -40, so every row moves down 40;
        // equal values make no change.
        float moveDownOffset = sEndPositionMaxLayoutY[sFirstLine] - sPaddingTop;
        if (moveDownOffset >= 0) {
            return false; // if equal return directly
        }

        for (int i = 0; i < sGRID_Y_MAX; i++) {
            sEndPositionMaxLayoutY[i] -= moveDownOffset;
        }
        return true;
    }

    /**
     * init the fallen end positions and the real distance each row and column moves
     */
    public static void initItemFallenDistance(Context context, float bottomInsets, float[] cellSize, float scaleXY) {
        // Builds the targets and offsets from the recorded originals; sOpenFolder,
        // sTransformCellX/Y, the line bounds and sPaddingTopForCellItem must already be set, and
        // the activity must exist because its device profile is read without a null check.
        Rect realScreenBounds = context.getResources().getConfiguration().windowConfiguration.getBounds();
        sOffsetYHotset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_hotseat_translation_y);
        sThresholdValue = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_max_distance);

        sPaddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_bottom);
        // Negated so it serves as the lower clamp of the workspace offset.
        sMaxWorkspaceUpOffset = -1 * context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_max_y_offset);
        // An open folder takes its page translation and upper clamp from folder resources instead
        // of workspace ones.
        if (sOpenFolder != null) {
            sOffsetYWorkSpace = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_folder_page_translation_y);
            sMinWorkspaceUpOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_folder_page_min_y_offset);
        } else {
            sOffsetYWorkSpace = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_translation_y);
            sMinWorkspaceUpOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_min_y_offset);
        }

        BaseActivity launcher = Launcher.getLauncher(context);
        float cellWidth = launcher.getDeviceProfile().cellLayout().getCellWidthPx();
        float iconSize = launcher.getDeviceProfile().icon().getIconSizePx();
        float widthOffset = (cellWidth - iconSize) / 2;
        // Blends the standard icon left inset at scale 1 with the cell centre at scale 0,
        // truncated to int, e.g. cell 100, icon 60, scale 0.5 give 20*0.5 + 50*0.5 = 35.
        sFolderPaddingLeft = (int) (widthOffset * scaleXY + cellWidth / 2 * (1 - scaleXY));
        // Same blend vertically, e.g. icon 60, background padding 10, scale 0.5 give 40*0.5 +
        // 10*0.5 = 25.
        sFolderPaddingTop = (int) ((iconSize / 2 + sPaddingTopForCellItem) * (1 - scaleXY) + sPaddingTopForCellItem * scaleXY);

        //calc end point
        float xOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_left_right) * (sGRID_X_MAX / (sGRID_X_MAX - sTransformCellX));
        // xOffset above uses integer division, so the multiplier is 1 for 3 to 5 columns and 2 for
        // 2 columns; both target sets are filled for all 5 slots.
        for (int itemLineIndex = 0; itemLineIndex < sGRID_X_MAX; itemLineIndex++) {
            // Left set: column i starts at i cell widths plus xOffset minus the icon inset, e.g.
            // cell 100, xOffset 40, inset 20 put columns at 20 and 120.
            sEndPositionMaxLayoutX[0][itemLineIndex] = itemLineIndex * cellSize[0] + (xOffset - widthOffset);
            // Right set is anchored to the screen's right edge, e.g. width 1080, 4 columns, same
            // numbers: column 0 at 1080 - 460 = 620 and column 3 at 920.
            sEndPositionMaxLayoutX[1][itemLineIndex] = realScreenBounds.width() - ((sGRID_X_MAX - sTransformCellX - itemLineIndex) * cellSize[0] + (xOffset + widthOffset));
        }
        for (int itemLineIndex = 0; itemLineIndex < sGRID_Y_MAX; itemLineIndex++) {
            // Rows are stacked up from the bottom minus the bottom padding, e.g. height 2400, 6
            // rows, cell 200, padding 100 put row 5 at 2100.
            sEndPositionMaxLayoutY[itemLineIndex] = realScreenBounds.height() - (((sGRID_Y_MAX - sTransformCellY - itemLineIndex) * cellSize[1]) + sPaddingBottom);
        }
        // Without a navigation bar the top limit is the plain padding and no navigation offset
        // applies.
        if (!DisplayController.hasNavigationBar()) {
            sNavigationOffset = 0;
            sPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_top);
        } else {
            sNavigationOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_offset_have_navigation_bar_padding_bottom);
            sPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_top) + sNavigationOffset;
        }

        // desistValue is the screen height minus the inset plus half the threshold, which is then
        // subtracted from every row.
        float top = realScreenBounds.height() - bottomInsets;
        float bottom = (top + (sThresholdValue / 2));

        float desistValue = bottom;//bound
        for (int itemLineIndex = 0; itemLineIndex < sGRID_Y_MAX; itemLineIndex++) {
            sEndPositionMaxLayoutY[itemLineIndex] = sEndPositionMaxLayoutY[itemLineIndex] - desistValue;
        }

        for (int i = 0; i < sGRID_Y_MAX; i++) {
            // Adds half the threshold once per real row, e.g. threshold 40 and 6 rows add 120, so
            // with height 2400, inset 100, row 5 goes 2100 - 2320 + 120 = -100.
            sEndPositionMaxLayoutY[i] += (sThresholdValue / 2) * (sGRID_Y_MAX - sTransformCellY);
        }
        // The row height is passed as the bottom inset for the overflow test.
        boundaryCheck(context, cellSize[1]);

        for (int itemLineIndex = 0; itemLineIndex < sGRID_X_MAX; itemLineIndex++) {
            // Offsets use whatever originals are stored, so unrecorded columns use 0 or stale
            // positions.
            sOffsetMaxLayoutX[0][itemLineIndex] = sEndPositionMaxLayoutX[0][itemLineIndex] - sOriginalPositionX[itemLineIndex];
            sOffsetMaxLayoutX[1][itemLineIndex] = sEndPositionMaxLayoutX[1][itemLineIndex] - sOriginalPositionX[itemLineIndex];
        }

        // The workspace offset takes the same net shift as the rows, then is clamped to its two
        // bounds.
        sOffsetYWorkSpace = sOffsetYWorkSpace - (desistValue - ((sThresholdValue / 2) * (sGRID_Y_MAX - sTransformCellY)));

        if (sOffsetYWorkSpace < sMaxWorkspaceUpOffset) {
            sOffsetYWorkSpace = sMaxWorkspaceUpOffset;
        } else if (sOffsetYWorkSpace > sMinWorkspaceUpOffset) {
            sOffsetYWorkSpace = sMinWorkspaceUpOffset;
        }

        for (int itemLineIndex = 0; itemLineIndex < sGRID_Y_MAX; itemLineIndex++) {

            // The workspace translation and navigation offset are removed since the page itself
            // moves by them.
            sOffsetMaxLayoutY[itemLineIndex] = sEndPositionMaxLayoutY[itemLineIndex] -
                    sOriginalPositionY[itemLineIndex] -
                    sOffsetYWorkSpace -
                    sNavigationOffset;

            // the first row would move up: pin it and adjust the workspace offset instead
            if (sOffsetMaxLayoutY[0] < 0 &&
                    sFirstLine == 0 &&
                    sLastLine == (sGRID_Y_MAX - sTransformCellY)) {
                // Only at row 0 can this trigger, as row 0 is pinned to 0 afterwards; e.g. target
                // 50, original 200, workspace -100 give -50, so the workspace becomes -150 and
                // later rows use that value.
                sOffsetYWorkSpace = sEndPositionMaxLayoutY[itemLineIndex] - sOriginalPositionY[itemLineIndex] - sNavigationOffset;
                sOffsetMaxLayoutY[0] = 0;
            }
        }

        // Debug dump of every array and derived offset in one message.
        if (LogUtils.isLoggableDebug()) {
            StringBuilder builder = new StringBuilder("initItemFallenDistance, realScreenBounds:");
            builder.append(realScreenBounds.toString());
            builder.append(",\nsOriginalPositionX:");
            builder.append(Arrays.toString(sOriginalPositionX));
            builder.append(",\nsOriginalPositionY:");
            builder.append(Arrays.toString(sOriginalPositionY));
            builder.append(",\nsEndPositionMaxLayoutXLeft:");
            builder.append(Arrays.toString(sEndPositionMaxLayoutX[0]));
            builder.append(",\nsEndPositionMaxLayoutXRight:");
            builder.append(Arrays.toString(sEndPositionMaxLayoutX[1]));
            builder.append(",\nsEndPositionMaxLayoutY:");
            builder.append(Arrays.toString(sEndPositionMaxLayoutY));
            builder.append(",\nsOffsetMaxLayoutXLeft:");
            builder.append(Arrays.toString(sOffsetMaxLayoutX[0]));
            builder.append(",\nsOffsetMaxLayoutXRight:");
            builder.append(Arrays.toString(sOffsetMaxLayoutX[1]));
            builder.append(",\nsOffsetMaxLayoutY:");
            builder.append(Arrays.toString(sOffsetMaxLayoutY));
            builder.append(",\nsOffsetYWorkSpace:");
            builder.append(sOffsetYWorkSpace);
            builder.append(",sNavigationOffset:");
            builder.append(sNavigationOffset);
            builder.append(",\nsTransformCellX=");
            builder.append(sTransformCellX);
            builder.append(",sTransformCellY=");
            builder.append(sTransformCellY);
            LogUtils.d(TAG, builder.toString());
        }
    }
    /**
     * Non null switches the grid dimensions and vertical resources to the folder page; set it via
     * initOpenFolderInfo before either distance computation.
     */
    private static Folder sOpenFolder = null;
    public static void initOpenFolderInfo(Folder openFolder) {
        sOpenFolder = openFolder;
    }

    public static Folder getOpenFolder() {
        return sOpenFolder;
    }

    /**
     * Returns the end point recorded by initItemFallenEndPosition, or zeros when the view has no
     * tag; the cell must lie inside the 5 by 9 arrays.
     */
    public static float[] getEndPos(View item) {
        float[] fallenEndPos = new float[2];

        if (item == null || item.getTag() == null) {
            return fallenEndPos;
        }

        ItemInfo dragItemInfo = (ItemInfo) item.getTag();
        if (dragItemInfo == null) {
            return fallenEndPos;
        }

        int fallenX = getLogicCellX(dragItemInfo);
        fallenEndPos[0] = sPositionX[fallenX][dragItemInfo.getCellY()];
        fallenEndPos[1] = sPositionY[fallenX][dragItemInfo.getCellY()];

        return fallenEndPos;
    }

    /**
     * 计算横向填充预览到背景 逐帧计算
     */
    public static void computePreviewDrawingParamsColor(DeviceProfile deviceProfile, View item, float sX, float sY) {
        // Applies one frame of the shrink: sX and sY are progress values that mapRange uses to
        // interpolate linearly from start to end scale; NaN, infinite progress or a null item is
        // ignored.
        if (Float.isNaN(sX) || Float.isNaN(sY) || Float.isInfinite(sX) || Float.isInfinite(sY) || item == null) {
            return;
        }

        if (item instanceof FlexibleFolderIcon) {
            //Folder: resize the preview background and notify sub icon scale
            FlexibleFolderIcon mFolderIcon = (FlexibleFolderIcon) item;
            ConvertParams convertParams = mFolderIcon.getMConvertParams();
            if (convertParams == null) {
                LogUtils.i(TAG, "folder mConvertParams is null, return. folder =" + mFolderIcon);
                return;
            }
            // An end scale of exactly 1 on either axis means there is nothing to convert,
            // including after a reset.
            if (convertParams.getFallenEndScaleX() == DEFAULT_SCALE_VALUE ||
                    convertParams.getFallenEndScaleY() == DEFAULT_SCALE_VALUE) {
                LogUtils.i(TAG, "return directly " + convertParams);
                return;
            }

            int[] targetSize = new int[2];
            int[] basePreviewOffset = new int[2];

            OplusPreviewBackground bg = mFolderIcon.getPreviewBackground();
            OplusClippedFolderIconLayoutRule layoutRule = mFolderIcon.getLayoutRule();

            int[] previewSize = new int[2];
            // Preview size moves from full view size toward the scaled size, e.g. width 200, end
            // scale 0.5, sX 0.5 give 150.
            previewSize[0] = Math.round(Utilities.mapRange(sX, mFolderIcon.getWidth(), mFolderIcon.getWidth() * convertParams.getFallenEndScaleX()));
            previewSize[1] = Math.round(Utilities.mapRange(sY, mFolderIcon.getHeight(), mFolderIcon.getHeight() * convertParams.getFallenEndScaleY()));
            bg.setup(mFolderIcon.getContext(), mFolderIcon.mActivity, mFolderIcon, previewSize[0], previewSize[1], mFolderIcon.getPaddingLeft(), mFolderIcon.getPaddingTop());

            targetSize[0] = Math.round(Utilities.mapRange(sX, mFolderIcon.getWidth(), mFolderIcon.getWidth() * convertParams.getFallenEndScaleX()));
            targetSize[1] = Math.round(Utilities.mapRange(sY, mFolderIcon.getHeight(), mFolderIcon.getHeight() * convertParams.getFallenEndScaleY()));
            basePreviewOffset[0] = bg.basePreviewOffsetX;
            basePreviewOffset[1] = bg.basePreviewOffsetY;
            layoutRule.init(mFolderIcon.getContext(), targetSize, basePreviewOffset,
                    Math.min(Utilities.mapRange(sX, mFolderIcon.getWidth(), mFolderIcon.getWidth() * convertParams.getFallenEndScaleX()),
                            Utilities.mapRange(sY, mFolderIcon.getHeight(), mFolderIcon.getHeight() * convertParams.getFallenEndScaleY())),
                    sIsRtl);

            //Mapping from large folder to small one
            float offsetY = Utilities.mapRange(sY, 0,
                    convertParams.getPreviewSizeY() * (1 - convertParams.getFallenEndScaleY()) / 2);
            // The folder name rises by the interpolated half of the lost preview height, e.g.
            // preview 200, end scale 0.5, sY 1 give 50 up.
            mFolderIcon.getFolderName().setTranslationY(-offsetY);

            View bottom2DotView = mFolderIcon.getIndicator();
            if (bottom2DotView != null) {
                // The page indicator is hidden during the fall; the reset shows it again.
                bottom2DotView.setVisibility(View.INVISIBLE);
            }

            // The smaller end scale keeps the corner radius proportional to the tighter axis.
            float approxScale = Utilities.mapRange(sX, DEFAULT_SCALE_VALUE,
                    Math.min(convertParams.getFallenEndScaleX(), convertParams.getFallenEndScaleY()));

            // Draw the bg base on state of [ConvertBgParams] and pre draw radius
            float preDrawRadius = IconUtils.getIconOrFolderRadius(((FlexibleFolderIcon) item).getContext(), deviceProfile.icon().getIconSizePx(), mFolderIcon);

            // The radius shrinks unless the folder has info, a middle span and round icon radius,
            // in which case the full radius is kept.
            if (mFolderIcon.mFolder == null || mFolderIcon.mFolder.mInfo == null ||
                    !IconUtils.isMiddle(mFolderIcon.mFolder.mInfo.getSpanX(),
                            mFolderIcon.mFolder.mInfo.getSpanY()) ||
                    !IconUtils.isIconRadiusRound()) {
                preDrawRadius *= approxScale;
            }
            convertParams.setRadius(preDrawRadius);

            recomputeBuildPreviewPageAndBackground(mFolderIcon, layoutRule, sX, sY);
        } else if ((item instanceof BubbleTextView) && ((BubbleTextView) item).hasExtendedGrids()) {
            BubbleTextView iconDetail = (BubbleTextView) item;
            ConvertIconParams convertParams = iconDetail.getConvertIconParams();
            if (convertParams == null) {
                LogUtils.i(TAG, "BubbleTextView convertParams is null, return. BubbleTextView =" + iconDetail);
                return;
            }
            // Same end scale guard as for folders.
            if (convertParams.getFallenEndScaleX() == DEFAULT_SCALE_VALUE ||
                    convertParams.getFallenEndScaleY() == DEFAULT_SCALE_VALUE) {
                return;
            }

            // Dot scale and reset scales are stored in the params; FastBitmapDrawable icons are
            // left unscaled as views here.
            convertParams.setCurDotScale(Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getDotFallenEndScale()));
            convertParams.setResetFallenScaleX(Utilities.mapRange(sX, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleX()));
            convertParams.setResetFallenScaleY(Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleY()));

            if (!(iconDetail.getIcon() instanceof FastBitmapDrawable)) {
                float scx = Utilities.mapRange(sX, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleX());
                float scy = Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleY());

                iconDetail.setScaleX(scx);
                iconDetail.setScaleY(scy);
            }
        } else if (item instanceof ShortcutContainer) {
            ShortcutContainer shortcutContainer = (ShortcutContainer) item;
            ConvertIconParams convertParams = shortcutContainer.getMConvertIconParams();
            // && binds tighter than ||, so a container returns early if it has no params, or if it
            // is a long bar container already pressed during the fall.
            if (convertParams == null || shortcutContainer.getFallenClick() && shortcutContainer.isLongBarShortcutContainer()) {
                LogUtils.i(TAG, "ShortcutContainer MConvertParams is " + convertParams + "sc.getFallenClick() is " + shortcutContainer.getFallenClick() + "ShortcutContainer =" + shortcutContainer);
                return;
            }
            if (convertParams.getFallenEndScaleX() == DEFAULT_SCALE_VALUE ||
                    convertParams.getFallenEndScaleY() == DEFAULT_SCALE_VALUE) {
                return;
            }
            convertParams.setResetFallenScaleX(Utilities.mapRange(sX, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleX()));
            convertParams.setResetFallenScaleY(Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleY()));
            convertParams.setCurDotScale(Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getDotFallenEndScale()));

            float scx = Utilities.mapRange(sX, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleX());
            float scy = Utilities.mapRange(sY, DEFAULT_SCALE_VALUE, convertParams.getFallenEndScaleY());

            // The container scales non uniformly, so inner icons are corrected below.
            shortcutContainer.setScaleX(scx);
            shortcutContainer.setScaleY(scy);

            // compensate the non-uniform container scale on the inner icons
            for (int itemCount = 0; itemCount < shortcutContainer.getContentView().getChildCount(); itemCount++) {
                View containerView = shortcutContainer.getContentView().getChildAt(itemCount);
                // Once pressed, compensation stops for the remaining children.
                if (shortcutContainer.getFallenClick()) {
                    break;
                }

                if ((containerView instanceof ViewGroup)) {
                    View iconView = (containerView.findViewById(R.id.shortcutIcon));
                    if (iconView instanceof OplusBubbleTextView) {
                        OplusBubbleTextView shortcutIcon = (OplusBubbleTextView) iconView;
                        // Cancels the extra stretch on the larger axis, e.g. scx 0.8 and scy 0.5
                        // give icon scaleX 0.625, so both axes end at 0.5; equal scales leave the
                        // icon unchanged.
                        if (scx > scy) {
                            shortcutIcon.setScaleX(scy / scx);
                        } else if (scy > scx) {
                            shortcutIcon.setScaleY(scx / scy);
                        }
                    }
                }
            }
        }
        // Redraws with the new frame's values.
        item.invalidate();
    }

    /**
     * 计算 重新填充预览容器
     */
    private static void recomputeBuildPreviewPageAndBackground(FlexibleFolderIcon mScaleView, OplusClippedFolderIconLayoutRule layoutRule, float sX, float sY) {
        // Interpolates the folder layout rule and background from stored start values to the
        // targets, as one frame of computePreviewDrawingParamsColor.
        ConvertParams convertParams = mScaleView.getMConvertParams();

        // Sub icons shrink by the smaller end scale so they stay square.
        float minFactor = Math.min(convertParams.getFallenEndScaleX(), convertParams.getFallenEndScaleY());

        float toBaselineIconSize = convertParams.getBaselineIconSize() * minFactor;
        float toGapX = convertParams.getPreviewSubIconGapX() * convertParams.getFallenEndScaleX();
        float toGapY = convertParams.getPreviewSubIconGapY() * convertParams.getFallenEndScaleY();
        int columns = mScaleView.getFolderInfo().getPreviewColumn();
        int rows = mScaleView.getFolderInfo().getPreviewRow();
        // Width and height the preview loses at the end scale.
        float deltaWidth = convertParams.getPreviewSizeX() * (1 - convertParams.getFallenEndScaleX());
        float deltaHeight = convertParams.getPreviewSizeY() * (1 - convertParams.getFallenEndScaleY());
        // Space freed by the shrinking sub icons and their gaps on both sides, summed over the
        // columns, with the line below doing the same over the rows.
        float deltaBaseIconSpan = (convertParams.getBaselineIconSize() - toBaselineIconSize + (convertParams.getPreviewSubIconGapX() - toGapX) * 2) * columns;
        float deltaBaseIconOffsetSpanX = (convertParams.getBaselineIconSize() - toBaselineIconSize + (convertParams.getPreviewSubIconGapX() - toGapY) * 2) * rows;
        // Difference between the target folder padding and the stored preview offset.
        float basePreviewOffsetX = sFolderPaddingLeft - convertParams.getPreviewOffsetX();
        float basePreviewOffsetY = sFolderPaddingTop - convertParams.getPreviewOffsetY();

        // Centres the shrunk content in the shrunk preview and moves it to the target padding,
        // e.g. preview 200 at 0.5 loses 100, icons 60 to 30 plus gaps 10 to 5 free 40 per column,
        // two columns give (80 - 100)/2 = -10.
        float toPaddingX = convertParams.getPreviewPaddingX() + ((deltaBaseIconSpan - deltaWidth) / 2) + basePreviewOffsetX;
        float toPaddingY = convertParams.getPreviewPaddingY() + ((deltaBaseIconOffsetSpanX - deltaHeight) / 2) + basePreviewOffsetY;

        // Each rule field moves from its stored start to its target by the axis progress.
        layoutRule.mPreviewPaddingX = Utilities.mapRange(sX, convertParams.getPreviewPaddingX(), toPaddingX);
        layoutRule.mPreviewPaddingY = Utilities.mapRange(sY, convertParams.getPreviewPaddingY(), toPaddingY);
        layoutRule.mBaselineIconSize = Utilities.mapRange(sX, convertParams.getBaselineIconSize(), toBaselineIconSize);
        layoutRule.mBaselineIconScale = Utilities.mapRange(sY, convertParams.getBaselineIconScale(), convertParams.getBaselineIconScale() * minFactor);
        layoutRule.mPreviewSubIconGapX = Utilities.mapRange(sX, convertParams.getPreviewSubIconGapX(), toGapX);
        layoutRule.mPreviewSubIconGapY = Utilities.mapRange(sY, convertParams.getPreviewSubIconGapY(), toGapY);
        // Start and end are equal, so the animation offsets stay constant.
        layoutRule.mAnimOffsetX = Utilities.mapRange(sX, convertParams.getAnimOffsetX(), convertParams.getAnimOffsetX());
        layoutRule.mAnimOffsetY = Utilities.mapRange(sY, convertParams.getAnimOffsetY(), convertParams.getAnimOffsetY());

        // keep proportion.
        float scx = Utilities.mapRange(sX, 1, convertParams.getFallenEndScaleX());
        float scy = Utilities.mapRange(sY, 1, convertParams.getFallenEndScaleY());

        // Draw the bg base on state of [ConvertBgParams] and pre draw radius
        PreviewBackground bg = mScaleView.getPreviewBackground();
        // Preview offsets scale with the per axis progress scale.
        bg.basePreviewOffsetX = Math.round(convertParams.getPreviewOffsetX() * scx);
        bg.basePreviewOffsetY = Math.round(convertParams.getPreviewOffsetY() * scy);

        // Background uses the stored radius, the scaled preview size and offsets moving from the
        // preview offset to the folder padding.
        mScaleView.setBgParams(new ConvertBgParams(convertParams.getRadius(),
                Math.round(convertParams.getPreviewSizeX() * scx),
                Math.round(convertParams.getPreviewSizeY() * scy),
                Utilities.mapRange(sX, convertParams.getPreviewOffsetX(), sFolderPaddingLeft),
                Utilities.mapRange(sY, convertParams.getPreviewOffsetY(), sFolderPaddingTop),
                0, 0));

        // Marks the folder as falling; the reset clears it.
        mScaleView.setIconFalling(true);
        // Highlight grid drawing is suppressed only when a highlight grid is shown on a page past
        // the first.
        layoutRule.mForbiddenHighLightGridRule = (mScaleView.getFolderInfo().isCurrentDisplayHighLightGrid() && mScaleView.getPreviewItemManager().mPreviewPage > 0);

        // Debug dump of the interpolated values and resulting layout rule and background.
        if (LogUtilsConfig.DEBUG_ICON_FALLEN && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "recomputeBuildPreviewPageAndBackground, title=" + mScaleView.getFolderInfo().title + ",valueX/Y=" + sX + "/" + sY
                    + ", toPaddingX/Y=" + toPaddingX + "/" + toPaddingY + ", toGapX/Y=" + toGapX + "/" + toGapY + "sFolderPaddingLeft = " + sFolderPaddingLeft + " sFolderPaddingTop = " + sFolderPaddingTop
                    + ", toBaselineIconSize=" + toBaselineIconSize
                    + ", toBaselineIconScale=" + (convertParams.getBaselineIconScale() * minFactor)
                    + "," + "\n" + "layoutRule=" + layoutRule + "," + "\n"
                    + " bg=" + bg + "," + "\n"
                    + "icon.ConvertParams=" + convertParams);
        }
    }
}
