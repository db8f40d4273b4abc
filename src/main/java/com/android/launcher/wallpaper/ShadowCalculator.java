/*
 * Decides whether launcher icon labels need a shadow by sampling wallpaper brightness under each
 * label of the current workspace page. setShadowStatus is the entry point: under a lock on
 * sAppTextPos it calls calculateTextPos to cache one label rectangle per icon slot, then
 * calculateWallpaperColor splits each rectangle into a grid and has calculateTextColor test each
 * cell's brightness. The result lives in sEnableShadowColor, which isEnableShadowColor reports.
 * The cached rectangles stay in use until the label line height or the page's icon capacity
 * changes.
 */
package com.android.launcher.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.graphics.colorspace.ModuleDebugLog;

import com.android.common.config.ConfigLogger;
import com.android.common.util.ScreenUtils;
import com.android.common.util.ExceptionLogger;
import com.android.launcher.Launcher;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.FolderIcon;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public class ShadowCalculator {
    private static final String TAG = "ShadowCalculator";
    /**
     * Serves two roles: the brightness tolerance in calculateTextColor and the matched-column
     * threshold in setShadowStatus when two offsets are sampled.
     */
    private static final int MULTI_WALLPAPER_COLOR_COUNT = 30;
    private static final int COLOR_FILTER_OFFSET = 30;
    
    /**
     * Each label rectangle is split into 4 horizontal slices and 9 columns, giving 36 brightness
     * samples per icon slot.
     */
    private static final int RECT_GRID_ROW_MAX = 4;
    private static final int RECT_GRID_COL_MAX = 9;
    private static final int TEXTCOLOR_FILTER_BLACK = 60;
    private static final int TEXTCOLOR_FILTER_WHITE = 230;

    public static final int SHADOW_COLOR_BLACK = 0x4D000000; // 30%
    public static final int SHADOW_COLOR_WHITE = 0xCCFFFFFF;

    private static boolean sEnableShadowColor = false;
    private static int sTextViewExtendedPaddingTop = 0;
    private static int sLineHeight = 0;
    private static int sLinePadding = 0;

    /**
     * Shared between callers; setShadowStatus holds its monitor while rebuilding and reading it.
     */
    public final static ArrayList<AppTextPos> sAppTextPos = new ArrayList<>();

    public static class AppTextPos {
        public Rect mRect = new Rect();
        /**
         * One 0/1 flag per grid column, set by calculateWallpaperColor.
         */
        public int[] mPos = new int[RECT_GRID_COL_MAX];
        public boolean mEnableShadow = false;
        public boolean mNeedCheck = false;
    }

    /**
     * Counts how many of the 4 slices of rect lie fully inside the bitmap and are close to
     * averageValue. With averageValue 60 (not above 196), a slice counts when its brightness is
     * below 90; with 230 it counts when brightness is above 200. Slices that stick out of the
     * bitmap are skipped, so a rect partly off the bitmap can return 0.
     */
    public static int calculateTextColor(Bitmap src_bmp, int bmpWidth, int bmpHeight, int averageValue, Rect rect) {
        int count = 0;
        int value = 0;

        float half_gap_y = generateTextRect(rect, RECT_GRID_ROW_MAX);

        Rect bmp_rect = new Rect(0, 0, src_bmp.getWidth(), src_bmp.getHeight());

        for (int row = 0; row < RECT_GRID_ROW_MAX; row++) {
            final Rect text_rect = new Rect(rect.left, rect.top + Math.round(row * half_gap_y), rect.right, rect.top + Math.round((row + 1) * half_gap_y));
            if (bmp_rect.contains(text_rect.left, text_rect.top, text_rect.right, text_rect.bottom)) {
                value = WallpaperUtil.getBitmapBrightnessValue(src_bmp, text_rect.left, text_rect.top, text_rect.right, text_rect.bottom);
                if (averageValue > 196) {
                    if (value > averageValue - (MULTI_WALLPAPER_COLOR_COUNT)) {
                        count++;
                    }
                } else {
                    if (value < averageValue + (MULTI_WALLPAPER_COLOR_COUNT)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Rebuilds sAppTextPos only when the icon text height or the page's maximum icon count differs
     * from the cached state; otherwise the old rectangles are kept.
     */
    private static void calculateTextPos(Launcher launcher) {
        int lineHeight = launcher.getDeviceProfile().icon().getMIconTextHeight();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Wallpapers", TAG, "calculateTextPos--->" +
                    "  sTextViewExtendedPaddingTop = " + sTextViewExtendedPaddingTop +
                    "  lineHeight = " + lineHeight +
                    "  sLineHeight = " + sLineHeight +
                    "  sAppTextPos.size() = " + sAppTextPos.size());
        }
        int workspacePageMaxIconNum = InvariantDeviceProfile.INSTANCE.get(launcher).getWorkspaceMaxIconNum();
        if (sLineHeight != lineHeight || sAppTextPos.size() != workspacePageMaxIconNum) {
            OplusWorkspace workSpace = launcher.getWorkspace();
            // Cleared before the null checks, so a failed rebuild leaves the list empty and
            // setShadowStatus returns early.
            sAppTextPos.clear();
            sLineHeight = lineHeight;
            if (workSpace != null && workSpace.getChildCount() > 0) {
                int curPageIndex = workSpace.getCurrentPage();
                CellLayout cellLayout = (CellLayout) workSpace.getPageAt(curPageIndex);
                if (cellLayout != null) {
                    final RectF rect_float = new RectF();

                    Rect local_visible_rect = new Rect();
                    CompletableFuture<Rect> future = new CompletableFuture<>();
                    // The visible rect is read on the main executor and this thread blocks on the
                    // future; if that fails, the empty Rect is used as the bounds.
                    Executors.MAIN_EXECUTOR.execute(() -> lambdaCalculateTextPos(cellLayout, future));
                    try {
                        local_visible_rect = future.get();
                    } catch (Exception e) {
                        ExceptionLogger.log("getLocalVisibleRect e = ", TAG, e);
                    }
                    // Converts the page's visible area into drag-layer coordinates so that every
                    // cell rectangle can be shifted by its top-left corner.
                    Utilities.getBoundsForViewInDragLayer(launcher.getDragLayer(), cellLayout, local_visible_rect, true, null, rect_float);

                    // Looked up once; it stays 0 and is retried on the next rebuild if the page
                    // has no BubbleTextView.
                    if (sTextViewExtendedPaddingTop == 0) {
                        BubbleTextView bubbleTextView = getFirstBubbleTextView(cellLayout);
                        sTextViewExtendedPaddingTop = getTextViewExtendedPaddingTop(bubbleTextView);
                    }
                    int iconNum = InvariantDeviceProfile.INSTANCE.get(launcher).getWorkspaceMaxIconNum();
                    cellLayout.setIsUseLocalValue(true);
                    // Walks slots row by row: with 4 columns, i = 6 maps to cellX 2, cellY 1.
                    for (int i = 0; i < iconNum; i++) {
                        int cellX = i % cellLayout.getCountX();
                        int cellY = i / cellLayout.getCountX();
                        Rect rect = new Rect();
                        cellLayout.cellToRect(cellX, cellY, 1, 1, rect);
                        rect.offset((int) rect_float.left, (int) rect_float.top);

                        // Moves the rectangle down past the icon area so it covers only the first
                        // label line, sLineHeight pixels tall.
                        rect.top += sTextViewExtendedPaddingTop + sLinePadding;
                        rect.bottom = rect.top + sLineHeight;
                        AppTextPos pos = new AppTextPos();
                        pos.mRect = rect;
                        sAppTextPos.add(pos);
                    }
                    cellLayout.setIsUseLocalValue(false);
                } else {
                    ConfigLogger.log("calculateTextPos -- current cellLayout is null! curPageIndex = ",
                            curPageIndex, "Wallpapers", TAG);
                }
            } else {
                ModuleDebugLog.log(new StringBuilder("calculateTextPos -- Workspace failed. workspace = null or getChildCount = "),
                        workSpace != null ? workSpace.getChildCount() : -1, "Wallpapers", TAG);
            }
        }
    }

    // Returns the number of text grid cells whose wallpaper brightness is close to the text color
    private static int calculateWallpaperColor(Bitmap src_bitmap, int bmpWidth, int bmpHeight, int averageValue, int offset_x) {
        if (sAppTextPos.isEmpty()) {
            LogUtils.i("Wallpapers", TAG, "calculateWallpaperColor. The sAppTextPos is empty! sAppTextPos = " + sAppTextPos);
            return 0;
        }

        int count = 0;
        int i, j;
        final Rect rect = new Rect(0, 0, 0, 0);
        final Rect scale_rect = new Rect(0, 0, 0, 0);

        ModuleDebugLog.log(new StringBuilder("calculateWallpaperColor---> bmpWidth = ").append(bmpWidth)
                .append("  bmpHeight = ").append(bmpHeight).append("  averageValue = "), averageValue,
                "Wallpapers", TAG);

        for (i = 0; i < sAppTextPos.size(); i++) {
            AppTextPos pos = sAppTextPos.get(i);
            rect.set(pos.mRect);
            rect.offset(offset_x, 0);
            scale_rect.set(rect);
            final float SCALED_FACTOR = 0.25f;
            scale_rect.left = (int) Math.floor(scale_rect.left * SCALED_FACTOR);
            scale_rect.top = (int) Math.floor(scale_rect.top * SCALED_FACTOR);
            scale_rect.right = (int) Math.ceil(scale_rect.right * SCALED_FACTOR);
            scale_rect.bottom = (int) Math.ceil(scale_rect.bottom * SCALED_FACTOR);

            int allGapWidth = scale_rect.width();
            int start_X = scale_rect.left;

            for (j = 0; j < RECT_GRID_COL_MAX; j++) {
                scale_rect.left = start_X + (j * allGapWidth) / RECT_GRID_COL_MAX;
                scale_rect.right = scale_rect.left + (allGapWidth / RECT_GRID_COL_MAX);
                pos.mPos[j] = 0;
                int sub_count = 0;
                // A bright wallpaper is tested against the dark threshold and a darker one against
                // the light threshold, so matches mean wallpaper that is close to the label color.
                if (averageValue >= 196) {
                    sub_count = ShadowCalculator.calculateTextColor(src_bitmap, bmpWidth, bmpHeight, TEXTCOLOR_FILTER_BLACK, scale_rect);
                } else {
                    sub_count = ShadowCalculator.calculateTextColor(src_bitmap, bmpWidth, bmpHeight, TEXTCOLOR_FILTER_WHITE, scale_rect);
                }
                if (sub_count > 0) {
                    LogUtils.d("Wallpapers", TAG, "calculateWallpaperColor---> i = " + i + "  j = " + j +
                            "  scale_rect = " + scale_rect + "  count = " + sub_count);
                    sub_count = 1;
                }
                pos.mPos[j] = sub_count;
                count += sub_count;
            }
        }
        return count;
    }

    /**
     * Returns the first BubbleTextView among the page's shortcuts and widgets, or null when there
     * is none or cellLayout is null.
     */
    private static BubbleTextView getFirstBubbleTextView(CellLayout cellLayout) {
        if (cellLayout == null) {
            return null;
        }

        ViewGroup container = cellLayout.getShortcutsAndWidgets();
        final int childCount = container.getChildCount();
        BubbleTextView res_view = null;
        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            if (child instanceof BubbleTextView) {
                res_view = (BubbleTextView) child;
                return res_view;
            }
        }
        return null;
    }

    /**
     * Scans pages in order and takes the first TextView (a folder icon's name view counts) to
     * return its text size in pixels, falling back to 36. It also sets sLinePadding; e.g. text
     * size 36 with line bounds 48 tall gives padding 6.
     */
    private static int getLineHeight(Launcher launcher) {
        int pageIndex, iconIndex;
        final int DEFAULT_LINE_HEIGHT = 36;
        if (launcher == null) {
            return DEFAULT_LINE_HEIGHT;
        }

        OplusWorkspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getChildCount() <= 0) {
            return DEFAULT_LINE_HEIGHT;
        }
        for (pageIndex = 0; pageIndex < workspace.getChildCount(); pageIndex++) {
            CellLayout cur_cell_layout = (CellLayout) workspace.getPageAt(pageIndex);
            if (cur_cell_layout == null || cur_cell_layout.getChildCount() <= 0) {
                continue;
            }
            for (iconIndex = 0; iconIndex < cur_cell_layout.getChildCount(); iconIndex++) {
                View view = cur_cell_layout.getChildAt(iconIndex);
                if (view instanceof FolderIcon) {
                    view = ((FolderIcon) view).getFolderName();
                }
                if (view instanceof TextView) {
                    Rect mTmpRect = new Rect();
                    ((TextView) view).getLineBounds(0, mTmpRect);
                    final int test_lineHeight = (int) ((TextView) view).getTextSize();
                    // Text size smaller than the line bounds: split the rest evenly as padding
                    if (test_lineHeight < (mTmpRect.bottom - mTmpRect.top)) {
                        sLinePadding = ((mTmpRect.bottom - mTmpRect.top) - test_lineHeight) / 2;
                    }
                    return test_lineHeight;
                }
            }
        }
        return DEFAULT_LINE_HEIGHT;
    }

    /**
     * Returns 0 for a null view, which calculateTextPos treats as not yet measured.
     */
    private static int getTextViewExtendedPaddingTop(BubbleTextView textView) {
        if (textView == null) {
            return 0;
        }
        return textView.getCompoundPaddingTop();
    }

    /**
     * Reports the last result of setShadowStatus; it reads false while a computation is running,
     * since the flag is reset first.
     */
    public static boolean isEnableShadowColor() {
        return sEnableShadowColor;
    }

    /**
     * Fills the future with cellLayout's visible rect in its own coordinates.
     */
    private static void lambdaCalculateTextPos(CellLayout cellLayout, CompletableFuture<Rect> future) {
        Rect local_visible_rect = new Rect();
        cellLayout.getLocalVisibleRect(local_visible_rect);
        future.complete(local_visible_rect);
    }

    /**
     * The flag stays false if fewer label rectangles than icon slots were built. Because the
     * bitmap is sampled at a quarter of screen coordinates, bmpWidth * 4 is compared with the
     * screen width; e.g. bmpWidth 540 on a 1080-wide screen gives offset 1080, and a second pass
     * samples that shifted position.
     */
    public static void setShadowStatus(Launcher launcher, int bmpWidth, int bmpHeight, Bitmap src_bitmap, int averageValue) {
        sEnableShadowColor = false;
        synchronized (ShadowCalculator.sAppTextPos) {
            int workspacePageMaxIconNum = InvariantDeviceProfile.INSTANCE.get(launcher).getWorkspaceMaxIconNum();
            calculateTextPos(launcher);
            if (ShadowCalculator.sAppTextPos.size() < workspacePageMaxIconNum) {
                LogUtils.i("Wallpapers", TAG, "calculateWallpaperColor failed. workspacePageMaxIconNum = " + workspacePageMaxIconNum +
                        "  sAppTextPos.size() = " + ShadowCalculator.sAppTextPos.size());
                return;
            }

            int offset_x = 0;
            int count = 0;
            // When the full-size wallpaper is wider than the screen, also sample at the shifted offset
            if (bmpWidth * 4 > launcher.getDeviceProfile().config().getWidthPx()) {
                offset_x = (bmpWidth * 4) - launcher.getDeviceProfile().config().getWidthPx();
            }
            count = calculateWallpaperColor(src_bitmap, bmpWidth, bmpHeight, averageValue, 0);
            if (offset_x > 0) {
                count += calculateWallpaperColor(src_bitmap, bmpWidth, bmpHeight, averageValue, offset_x);
                // With two passes the total must exceed 30 matched columns; with one pass a single
                // match is enough.
                if (count > MULTI_WALLPAPER_COLOR_COUNT) {
                    sEnableShadowColor = true;
                }
            } else {
                if (count > 0) {
                    sEnableShadowColor = true;
                }
            }
            // Large-display devices never get the shadow, whatever the sampling found.
            if (ScreenUtils.isLargeDisplayDevice()) {
                sEnableShadowColor = false;
            }

            LogUtils.d("Wallpapers", TAG, "calculateWallpaperColor -- sEnableShadowColor = " + sEnableShadowColor);
        }
    }

    // Height of one of textGrid equal horizontal slices of the given bounds
    private static float generateTextRect(Rect textBound, int textGrid) {
        // Example: a 20-pixel-tall bound with 4 slices gives 5.0 per slice.
        return (textBound.bottom - textBound.top) / (float) textGrid;
    }
}
