/*
 * Contract for workspace items that span an area of cells (widgets, cards, big folders, stacks,
 * shortcut containers) and report their kind through bit-flag masks. Static helpers classify any
 * View: a view that does not implement the interface counts as having neither one grid nor
 * extended grids. calculatePaddingRect fills a caller's Rect with background padding from the
 * DeviceProfile. It first tries landscape, then a fold-expanded single-panel layout, then the
 * per-grid widget size config. Most other defaults are no-ops or identity values, so implementers
 * override only the animation, scaling and radius hooks they use.
 */
package com.android.launcher3.card;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntDef;

import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherUtil;
import com.android.common.util.ScreenUtils;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IAreaWidget {
    /**
     * Single-bit flags that can be OR-ed. TYPE_WIDGET_OR_CARD is 1|2 = 3,
     * TYPE_FLEXIBLE_FOLDER_OR_STACK is 4|16 = 20, and TYPE_FORCE_AREA_ICON_REORDER_SOLUTION is 8|4
     * = 12.
     */
    int TYPE_WIDGET = 1;
    int TYPE_CARD = 1 << 1;
    int TYPE_WIDGET_OR_CARD = TYPE_WIDGET | TYPE_CARD;
    int TYPE_FLEXIBLE_FOLDER = 1 << 2;
    int FlFLEXIBLE_TEXTVIEW = 1 << 3;
    int TYPE_STACK = 1 << 4;
    int TYPE_FLEXIBLE_FOLDER_OR_STACK = TYPE_FLEXIBLE_FOLDER | TYPE_STACK;
    int TYPE_FORCE_AREA_ICON_REORDER_SOLUTION = 1 << 3 | 1 << 2;
    int TYPE_SHORTCUT_CONTAINER = 1 << 5;

    int LANDSCAPE_PADDING_BOTTOM = 10;
    float VALUE_1F = 1.0F;
    int DEFAULT_COLUMN_ROW_NUM = 0;
    float FADE_IN_SCALE_VALUE = 1.02F;

    String TAG = "IAreaWidget";

    /**
     * Source-only lint annotation for int parameters that take these masks; flag = true permits
     * OR-ed combinations.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value =
            {
                    TYPE_WIDGET,
                    TYPE_CARD,
                    TYPE_WIDGET_OR_CARD,
                    TYPE_FORCE_AREA_ICON_REORDER_SOLUTION,
                    TYPE_SHORTCUT_CONTAINER,
            })
    @interface AreaWidgetType {

    }

    /** The kind of an area widget, with its TYPE_* mask. */
    enum WIDGET_TYPE {
        WIDGET(TYPE_WIDGET), CARD(TYPE_CARD), BIG_FOLDER(TYPE_FLEXIBLE_FOLDER), STACK(TYPE_STACK),
        SHORTCUT_CONTAINER(TYPE_SHORTCUT_CONTAINER);

        public final int mask;

        WIDGET_TYPE(int mask) {
            this.mask = mask;
        }
    }

    /** The first kind whose mask this widget is of; WIDGET when none is. */
    default WIDGET_TYPE getAreaType() {
        // Checks the kinds in declaration order, so an item for which isOfAreaWidgetType accepts
        // both CARD's and STACK's masks is reported as CARD.
        for (WIDGET_TYPE type : WIDGET_TYPE.values()) {
            if (isOfAreaWidgetType(type.mask)) {
                return type;
            }
        }
        return WIDGET_TYPE.WIDGET;
    }

    /**
     * Defaults to true, so an implementer counts as multi-cell unless it overrides this.
     */
    default boolean hasExtendedGrids() {
        return true;
    }

    /**
     * This helper and hasOneMoreGrids both return false for a view that does not implement
     * IAreaWidget.
     */
    static boolean hasOneGrid(View view) {
        return (view instanceof IAreaWidget) && !((IAreaWidget)view).hasExtendedGrids();
    }

    static boolean hasOneMoreGrids(View view) {
        return (view instanceof IAreaWidget) && ((IAreaWidget)view).hasExtendedGrids();
    }

    /**
     * True for multi-cell items and for single-cell items whose type matches the forced mask
     * (flexible folder and text view bits).
     */
    static boolean isUseAreaIconReorderSolution(View child) {
        if (child instanceof IAreaWidget) {
            IAreaWidget childWidget = (IAreaWidget) child;
            if (childWidget.hasExtendedGrids() || childWidget.isOfAreaWidgetType(TYPE_FORCE_AREA_ICON_REORDER_SOLUTION)) {
                return true;
            }
        }
        return false;
    }

    boolean isOfAreaWidgetType(int typeMask);

    default Rect calculatePaddingRect(Launcher launcher, CellLayout container, int parentWidthMeasureSpec, final Rect outRect) {
        return calculatePaddingRect(launcher, container, parentWidthMeasureSpec, outRect, null, 0, 0);
    }

    /**
     * Returns the same outRect it was given. Landscape sets left and right to the workspace cell
     * padding, top to 0 and bottom to 10. The widget size config is created on demand from the
     * cell size and the container's row and column counts. If it is still null, outRect comes back
     * unchanged.
     */
    default Rect calculatePaddingRect(Launcher launcher, CellLayout container, int parentWidthMeasureSpec, final Rect outRect, Point spanXY, int spanX, int spanY) {
        DeviceProfile mDeviceProfile = launcher.getDeviceProfile();
        Point cellSize = mDeviceProfile.cellLayout().getCellSize(mDeviceProfile.config().getInv().getNumColumns(), mDeviceProfile.config().getInv().getNumRows());
        if (mDeviceProfile.config().isLandscape()) {
            int paddingH = mDeviceProfile.workspace().getWorkspaceCellPaddingXPx();
            outRect.set(paddingH, 0, paddingH, LANDSCAPE_PADDING_BOTTOM);
            return outRect;
        }
        if (mDeviceProfile.mWidgetSizeConfig == null) {
            mDeviceProfile.updateAreaWidgetConfigIfNeed(cellSize.x, cellSize.y, ((OplusCellLayout) container).getCountY(), ((OplusCellLayout) container).getCountX());
        }
        if (mDeviceProfile.mWidgetSizeConfig == null) {
            LogUtils.e(TAG, "calculatePaddingRect mWidgetSizeConfig is null");
            return outRect;
        }
        // Fold-expanded single-panel layout: padding comes from the card margin scaled by
        // getScaleToFit, with right always mirroring left.
        if (ScreenUtils.isFoldScreenExpanded() && !launcher.getDeviceProfile().config().isTwoPanels()) {
            Rect marginRect = LauncherUtil.getMarginRectForCard(launcher, container.getShortcutsAndWidgets());
            int widgetWidth = View.MeasureSpec.getSize(parentWidthMeasureSpec);
            float scaleToFit = getScaleToFit();
            int paddingLeft, paddingRight, paddingTop, paddingBottom;
            if (AppFeatureUtils.isTablet()) {
                paddingLeft = mDeviceProfile.mWidgetSizeConfig.getMBgPaddingHorizontal();
            } else {
                // Uses at least the outline dimension. With margin left 100, scale 0.9 and width
                // 1000, the value is (100 − 0.1 × 500) × 0.9 = 45. With margin left 40 it is
                // negative, so the dimension wins.
                paddingLeft = Math.max(launcher.getResources().getDimensionPixelSize(R.dimen.launcher_card_blur_size_medium_outline),
                        Math.round((marginRect.left - (1f - scaleToFit) * widgetWidth / 2.0f) * scaleToFit));
            }
            if (ScreenUtils.isTabletInWideSize()) {
                paddingTop = mDeviceProfile.mWidgetSizeConfig.getMBgPaddingHorizontal();
            } else {
                paddingTop = Math.round(marginRect.top / scaleToFit);
            }
            if (ScreenUtils.isTabletInWideSize()) {
                paddingBottom = mDeviceProfile.mWidgetSizeConfig.getMBgPaddingHorizontal();
            } else {
                // The bottom takes the rest of the cell below the icon. With cell height 300, icon
                // 150 and top 60, the bottom is 90.
                paddingBottom = cellSize.y - mDeviceProfile.icon().getIconSizePx() - paddingTop;
            }
            paddingRight = paddingLeft;
            outRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            outRect.left = mDeviceProfile.mWidgetSizeConfig.getTargetCellBgPaddingHorizontal(container.getCountX(), container.getCountY());
            outRect.right = outRect.left;
            // Top and bottom depend on the span only when a span point and both nonzero spans are
            // given; the short overload passes null and 0, so it gets the config's default top and
            // bottom.
            if (spanXY != null && spanX != 0 && spanY != 0) {
                outRect.top = mDeviceProfile.mWidgetSizeConfig.getBgPaddingTopBySpan(spanXY.x, spanXY.y, spanX, spanY);
                outRect.bottom = mDeviceProfile.mWidgetSizeConfig.getBgPaddingBottomBySpan(launcher, spanXY.x, spanXY.y, spanX, spanY);
            } else {
                outRect.top = mDeviceProfile.mWidgetSizeConfig.getMBgPaddingTop();
                outRect.bottom = mDeviceProfile.mWidgetSizeConfig.getMBgPaddingBottom();
            }
        }
        return outRect;
    }

    void getWidgetInset(DeviceProfile profile, Rect inset);

    /**
     * Zeroes outMargin; a null argument is ignored.
     */
    default void getWidgetMargin(final Rect outMargin) {
        if (outMargin != null) {
            outMargin.set(0, 0, 0, 0);
        }
    }

    /**
     * With the default of 1, the fold branch above reduces to max(outline, margin left) and top =
     * margin top.
     */
    default float getScaleToFit() {
        return  1.0f;
    }

    default void setScaleToFit(float scale) {
    }

    default float[] getRadiusArr() {
        return null;
    }

    default void setRadiusArr(float topLeft, float topRight, float bottomRight, float bottomLeft) {

    }

    default PointF getTranslationForCentering() {
        return new PointF(0.0f,0.0f);
    }

    default void setTranslationForCentering(float translationX, float translationY) {

    }

    default boolean isTranslationAnimatorRunning() {
        return false;
    }

    default void setTranslationAnimatorRunning(boolean isRunning) {

    }

    default void setLayoutAnimValue(float layoutAnimValue) {

    }

    default void resetLayoutAnimValue() {

    }

    /**
     * Scale used while an item is dragged, 1.02 unless overridden.
     */
    default float getScaleValueWhenDrag() {
        return FADE_IN_SCALE_VALUE;
    }
}
