/*
 * Draws one page thumbnail in the page-preview strip and accepts drops onto it. The view mirrors
 * the children of the cell layout it is bound to through setPagePreviewItem: each child becomes a
 * rounded rectangle placed by cellItemToPreviewRect, using cell sizes and gaps that onLayout fits
 * to the view's measured size. While a drag hovers over that layout, onDraw also paints the
 * pending drop cell. acceptDrop decides whether a drop is allowed, and onDrop then hands the work
 * to onDropBatchIcons or onDropToPagePreview. Both drop paths place the real views into the cell
 * layout, then animate the drag views down to their thumbnail cells before the real views are
 * revealed.
 */
package com.android.launcher.pagepreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.ErrorLogAndLayoutHelper;

import com.android.common.config.AnimationConstant;
import com.android.common.debug.TraceLog;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.VibrationUtils;
import com.android.common.util.NullClientLogHelper;
import com.android.launcher.CellLayoutHelper;
import com.android.launcher.Launcher;
import com.android.launcher.batchdrag.BatchDragObject;
import com.android.launcher.batchdrag.BatchDragView;
import com.android.launcher.batchdrag.BatchIconReloadAnimationHelper;
import com.android.launcher.batchdrag.SpringAnimationDragViewParam;
import com.android.launcher.controller.OplusWorkspaceTouchController;
import com.android.launcher.layout.FocusHoverAnimManager;
import com.android.launcher.layout.IGainFocusOrHoverPainter;
import com.android.launcher.layout.LastChildHelper;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.togglebar.LongPressFeedbackPreviewWrapper;
import com.android.launcher.views.AdaptiveScreenRotateView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.ResourceUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.card.CardCreator;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.reorder.CardDragReorder;
import com.android.launcher3.card.reorder.CardReorderInject;
import com.android.launcher3.celllayout.CellInfo;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.IDragEventHandler;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.edit.StackEditAnimationSet;
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.WidgetCardStatisticsManager;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.roundRect.COUIRoundRectUtil;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PagePreviewItemView extends AdaptiveScreenRotateView implements IGainFocusOrHoverPainter {
    private static final int CELL_DRAGENTER_TWOPANEL_ALPHA = 40;
    /**
     * Rectangle alpha for unselected children while the thumbnail itself is selected; setSelected
     * and setTwoPanelSelectedAndStroke switch mCellRectAlpha between this value and
     * CELL_NORMAL_ALPHA.
     */
    private static final int CELL_FOCUSED_ALPHA = 255;
    /**
     * Rectangle alpha for unselected children while the thumbnail is not selected. It is also the
     * starting value of mCellRectAlpha.
     */
    private static final int CELL_NORMAL_ALPHA = 51;
    private static final int CELL_SELECT_STATE_CHANGE_DURATION = 180;
    private static final boolean DEBUG_ENABLE = false;
    // 延时绘制拖拽投放落点
    private static final int DELAY_DRAW_DRAG_POSITION = 300;
    /**
     * Alpha of the drop-target rectangle, applied after setColor because Paint.setColor replaces
     * the paint's alpha with the color's own alpha.
     */
    private static final int DRAG_VIEW_ALPHA = 154;
    private static final int DROP_ANIMATE_TIME = 300;
    private static final float FINAL_ALPHA = 0.3F;
    private static final int LAYOUT_SELECT_STATE_CHANGE_DURATION = 200;
    private static final float PREVIEW_ICON_SIZE_FACTOR = 0.1072f;
    /**
     * Children that span more than this many cells in both directions are drawn with
     * mPreviewWidgetRadius. All other children, including a 4x1 strip, use mPreviewCellRadius.
     */
    private static final int RADIUS_WIDGET_MIN_SPAN = 1;
    private static final String TAG = "PagePreviewItem";
    private int mCellRectColor;
    /**
     * Child count seen by the last updatePageDescription call. It starts at -1, so the first draw
     * always sets a content description, even for an empty page.
     */
    private int mChildCount;
    private int mCurrentCellCountX;
    private int mCurrentCellCountY;
    private int mDropPosRectColor;
    private int mPreviewCellHeight;
    private int mPreviewCellHeightGap;
    private int mPreviewCellWidth;
    private int mPreviewCellWidthGap;
    private boolean mIsSelectedState;
    private int mMinWidthGap;
    private int mMinHeightGap;
    private OplusCellLayout mCellLayout;
    /**
     * Alpha applied to unselected child rectangles in drawPreviewCell; it holds either
     * CELL_NORMAL_ALPHA or CELL_FOCUSED_ALPHA.
     */
    private int mCellRectAlpha;
    /**
     * Scratch rectangle reused by both draw passes to avoid allocating a new one each frame.
     * cellItemToPreviewRect overwrites it only when the cell arguments are valid.
     */
    private RectF mCellRect;
    private int mCellRectSelectColor;
    /**
     * Paddings read from the style at construction. onLayout may shrink the working paddings, and
     * onOrientationChanged copies these values back so each new layout starts from the full
     * padding.
     */
    private final int mOrgCellPaddingStart;
    private final int mOrgCellPaddingTop;
    private FocusHoverAnimManager mFocusHoverAnimManager;
    private boolean mIsRtl;
    private boolean mIsTouching;
    private Launcher mLauncher;
    private LongPressFeedbackPreviewWrapper mPressFeedbackPreviewWrapper;
    private Paint mPaint;
    private PagePreviewItem mPagePreviewItem;
    private int mPreviewCellRadius;
    private int mPreviewWidgetRadius;
    /**
     * Working paddings used by cellItemToPreviewRect. onLayout reduces them in steps of the
     * minimum gap when the cells do not fit, so they can be smaller than the styled values.
     */
    private int mPreviewPaddingStart;
    private int mPreviewPaddingTop;
    /**
     * Colors that are animating between states, keyed by icon view. switchIconSelectState writes
     * them from animator callbacks and drawPreviewCell reads them during draw, hence the
     * concurrent map; an entry is removed when its animator ends or is cancelled.
     */
    private Map<View, Integer> mIconSwitchingColorMap;
    private int mCellSelectSwitchingColor;
    private boolean mDrawFocusFlag;
    private boolean mDrawHoverFlag;

    public PagePreviewItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defStyle */);
    }

    /**
     * Starts a reload animation set with no end callback; used as a method reference when the
     * batch drop finishes.
     */
    public static void playReloadSet(BatchIconReloadAnimationHelper helper, StackEditAnimationSet set) {
        helper.playSet(set, null);
    }

    /**
     * Only the alpha is cleared here; visibility stays as it was, so the view keeps its slot in
     * layout while it is invisible.
     */
    public static void hideView(View view) {
        view.setAlpha(0.0F);
    }

    /**
     * Paints the cell where the current drag would land, but only when the view actually being
     * dragged has drawn, the workspace is not scrolling, and this thumbnail's layout is the one
     * the drag currently overlaps.
     */
    private void drawDragViewPreviewCell(Canvas canvas) {
        if (!isDragging()) {
            return;
        }

        OplusWorkspace oplusLauncherWorkspace = mLauncher.getWorkspace();
        if (mCellLayout == null) {
            return;
        }

        // PagePreview 中，Workspace 处于滑动时，不计算投放位置
        if (oplusLauncherWorkspace.isPageInTransition()) {
            return;
        }

        // 获取投放位置
        int[] dragCell = mCellLayout.getDragCell();
        // The layout's own drag cell is -1 when it has not computed one. In that case the
        // workspace's target cell is used instead.
        if (dragCell[0] == -1 || dragCell[1] == -1) {
            dragCell = oplusLauncherWorkspace.getDragTargetCell();
        }
        // 检测投放位置是否合法
        if (mCellLayout != oplusLauncherWorkspace.getCurrentDragOverlappingLayout() || dragCell[0] == -1 || dragCell[1] == -1) {
            return;
        }
        // 检测投放 span 是否合法
        int[] dragViewSpan = mCellLayout.getDragViewCellSpan();
        // A zero or negative span means no drag view span is known, so there is nothing meaningful
        // to outline.
        if (dragViewSpan[0] <= 0 || dragViewSpan[1] <= 0) {
            return;
        }

        // 计算投放区域并绘制
        cellItemToPreviewRect(dragCell[0], dragCell[1], dragViewSpan[0], dragViewSpan[1], mCellRect);
        mPaint.setColor(mDropPosRectColor);
        mPaint.setAlpha(DRAG_VIEW_ALPHA);
        // The same widget-or-icon radius rule as drawPreviewCell: only spans larger than 1 in both
        // directions get the widget radius.
        int cellRadius = dragViewSpan[0] > 1 && dragViewSpan[1] > 1 ? mPreviewWidgetRadius : mPreviewCellRadius;
        canvas.drawRoundRect(mCellRect, (float) cellRadius, (float) cellRadius, mPaint);
    }

    /**
     * Paints one rounded rectangle for each visible child of the bound layout. The fill color
     * depends on folder-content selection, an in-progress selection color animation, or plain
     * selection, checked in that order.
     */
    private void drawPreviewCell(Canvas canvas) {
        if (mCellLayout == null) {
            return;
        }
        // The selected color is reread from the icon renderer on every draw, so a theme change
        // shows up without rebuilding the view.
        int color = mLauncher.getDeviceProfile().icon().getMSwitchStateRenderer().getSelectedColor();
        if (color != mCellRectSelectColor) {
            mCellRectSelectColor = color;
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " mCellRectSelectColor " + Integer.toHexString(mCellRectSelectColor));
            }
        }
        ViewGroup shortcutAndWidgetContainer = ((CellLayout) mCellLayout).getShortcutsAndWidgets();
        int childCount = shortcutAndWidgetContainer.getChildCount();
        // 大屏环境下桌面 item 的选中态通过查询 BatchDragManager 中的选中列表来确定
        List<ISelectable> selectedViewList = ScreenUtils.isLargeDisplayDevice() ?
                new ArrayList<>(mLauncher.getBatchDragViewManager().getSelectedViewList()) : null;
        for (int i = 0; i < childCount; i++) { // 遍历图标
            View child = shortcutAndWidgetContainer.getChildAt(i); // 获取 ShortcutAndWidgetContainer 中第 i 个 item
            if (child.getVisibility() != View.VISIBLE || child.getAlpha() == 0.0F) {
                continue;
            }
            CellLayoutLayoutParams layoutParams = (CellLayoutLayoutParams) child.getLayoutParams();// 获取Layout参数
            if (layoutParams == null) {
                continue;
            }

            // 通过选中状态来确定是否需要绘制选中态
            boolean isSelected = child.isSelected();
            boolean isFolderContentSelected = mLauncher.getBatchDragViewManager().isFolderContentSelected(child);
            if (selectedViewList != null) {
                // 1. 查询普通图标选中状态
                Object viewTag = child.getTag();
                // Selection is matched by tag equality: an icon counts as selected when any
                // selected item carries an equal ItemInfoWithIcon tag, even if that item is a
                // different view.
                if (viewTag instanceof ItemInfoWithIcon) {
                    for (ISelectable item : selectedViewList) {
                        if (viewTag.equals(item.getTag())) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                // 2. 查询文件夹预览
                else if (viewTag instanceof FolderInfo) {
                    // A folder thumbnail is marked as having selected content when any selected
                    // bubble icon belongs to a folder whose info equals this child's tag.
                    for (ISelectable item : selectedViewList) {
                        if (item instanceof OplusBubbleTextView) {
                            Folder folder = ((OplusBubbleTextView) item).getFolder();
                            if (folder != null && viewTag.equals(folder.getInfo())) {
                                isFolderContentSelected = true;
                                break;
                            }
                        }
                    }
                }
            }

            boolean isInExtrusionList = mCellLayout.getCardDragReorder().isInExtrusionList(child);
            int cellRadius = layoutParams.cellHSpan > RADIUS_WIDGET_MIN_SPAN && layoutParams.cellVSpan > RADIUS_WIDGET_MIN_SPAN ?
                    mPreviewWidgetRadius : mPreviewCellRadius;
            // While a reorder preview is running, the temporary coordinates are drawn instead of
            // the committed ones. Children in the card extrusion list get -1, which
            // cellItemToPreviewRect rejects.
            int cellX = layoutParams.isUseTmpCoords() ? (isInExtrusionList ? -1 : layoutParams.tmpCellX) : layoutParams.cellX;
            int cellY = layoutParams.isUseTmpCoords() ? (isInExtrusionList ? -1 : layoutParams.tmpCellY) : layoutParams.cellY;
            cellItemToPreviewRect(cellX, cellY, layoutParams.cellHSpan, layoutParams.cellVSpan, mCellRect);
            boolean dragging = this.isDragging();
            // Folder-content selection takes priority, but only when no drag is running. During a
            // drag, a selected child falls through to the branches below.
            if (isFolderContentSelected && !dragging) {
                mPaint.setColor(mCellRectSelectColor);
            } else if (child instanceof BubbleTextView && ((BubbleTextView) child).mOPlusBtvExtV2.isStateSwitchingAnimaRunning() && !OplusWorkspaceTouchController.isSystemAnimClosed(mContext)) {
                Integer iconSwitchingColor = mIconSwitchingColorMap.get(child);
                if (iconSwitchingColor != null) {
                    mPaint.setColor(iconSwitchingColor);
                } else {
                    if (isSelected) {
                        mPaint.setColor(mCellRectSelectColor);
                    } else {
                        mPaint.setColor(mCellRectColor);
                        // setAlpha must come after setColor, because setColor resets the alpha to
                        // the color's own value.
                        mPaint.setAlpha(mCellRectAlpha);
                    }
                }
            } else {
                if (isSelected && !dragging) {
                    mPaint.setColor(mCellRectSelectColor);
                } else {
                    mPaint.setColor(mCellRectColor);
                    mPaint.setAlpha(mCellRectAlpha);
                }
            }
            // The rectangle goes through the rounded-rect path helper rather than drawRoundRect,
            // so icon cells are drawn as a path.
            canvas.drawPath(COUIRoundRectUtil.a().c(mCellRect, cellRadius), mPaint);
        }
    }

    /**
     * Orders positions by page, then row, then column. For example, (page 0, x 3, y 1) sorts
     * before (page 0, x 0, y 2), which sorts before (page 1, x 0, y 0). This keeps the staggered
     * reload animation in reading order.
     */
    public static int compareCellPos(ViewCellPos viewCellPos1, ViewCellPos viewCellPos2) {
        if (viewCellPos1.pageIndex != viewCellPos2.pageIndex) {
            return Integer.compare(viewCellPos1.pageIndex, viewCellPos2.pageIndex);
        }
        if (viewCellPos1.cellY != viewCellPos2.cellY) {
            return Integer.compare(viewCellPos1.cellY, viewCellPos2.cellY);
        } else {
            return Integer.compare(viewCellPos1.cellX, viewCellPos2.cellX);
        }
    }

    /**
     * Unlike hideView, this restores both visibility and alpha, and ignores a null view.
     */
    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0F);
        }
    }

    private boolean isDragging() {
        // Both draw passes use this to decide whether a drag is active. A drag counts only once
        // the drag view has drawn, so the first frames after a drag starts are treated as not
        // dragging.
        return mLauncher.getDragController().isDragging() && mLauncher.getDragController().getDragView() != null && ((DragView) mLauncher.getDragController().getDragView()).hasDrawn();
    }

    private void setCellLayout(OplusCellLayout cellLayout) {
        mCellLayout = cellLayout;
    }

    /**
     * Updates the accessibility description only when the child count has changed since the last
     * call. An empty page gets the null-page text; any other page gets the page-number text with
     * the 1-based screen index.
     */
    private void updatePageDescription() {
        if (mCellLayout == null || mLauncher == null) {
            return;
        }
        int childCount = mCellLayout.getShortcutsAndWidgets().getChildCount();
        if (childCount != mChildCount) {
            mChildCount = childCount;
            if (mChildCount == 0) {
                setContentDescription(mLauncher.getString(R.string.null_page));
            } else {
                setContentDescription(mLauncher.getString(R.string.which_page, Integer.valueOf(getScreenIndex() + 1)));
            }
        }
    }

    /**
     * Reports whether the drop would fill the page; onDragEnter uses the result only for a log. A
     * batch fills the page when it has more views than the layout has empty cells. A single item
     * fills it when findCellForSpan finds no space for its span.
     */
    private boolean willFull(DropTarget.DragObject object) {
        boolean willFull = false;
        if (object != null && this.getCellLayout() != null) {
            if (object instanceof BatchDragObject) {
                willFull = ((BatchDragObject) object).batchDragViewList.size()
                        > ((OplusCellLayout) this.getCellLayout()).getEmptyCells().size();
            } else {
                ItemInfo dragInfo = object.dragInfo;
                willFull = !this.getCellLayout().findCellForSpan(null, dragInfo.getSpanX(),
                        dragInfo.getSpanY());
            }
        }
        return willFull;
    }

    /**
     * Returns whether the item fits. A batch drag is always accepted here, because
     * onDropBatchIcons makes its own room. A single item needs a free cell for its span. Side
     * effects still run when the result is false: the no-cell feedback, committing an extra empty
     * screen, and the failure statistics.
     */
    public boolean acceptDrop(DropTarget.DragObject object) {
        if (mCellLayout == null) {
            LogUtils.w(TAG, "acceptDrop, cellLayout is null!");
            return false;
        }

        ItemInfo item = object.dragInfo;
        boolean foundCell = object instanceof BatchDragObject || mCellLayout.findCellForSpan(null, item.getSpanX(), item.getSpanY());
        // 播报不能放置
        boolean batchIconDrap = object instanceof BatchDragObject;
        if (!foundCell) {
            mLauncher.getWorkspace().onNoCellFound(mCellLayout, batchIconDrap, object);
        }

        // Check rotation consistent
        if (!batchIconDrap && foundCell
                && ScreenRotationHelper.getInstance().isOutOfBoundsAfterScreenRotation(
                mCellLayout, new ArrayList<>(List.of(item)))) {
            ScreenRotationHelper.getInstance().showOutOfBoundsToast(mLauncher);
            return false;
        }

        // use ID to check whether the layout is empty screen id
        OplusWorkspace workspace = mLauncher.getWorkspace();
        if (workspace != null) {
            int id = workspace.getIdForScreen(mCellLayout);
            // The commit happens whether or not a cell was found, so the screen is committed
            // before the method returns either result.
            if (id == -201 || id == -200) {
                LogUtils.i("Drag", TAG, "accept layout is empty screen id, need commit it!");
                workspace.commitExtraEmptyScreens();
            }
        }

        // 统计是否存在放置失败的情况
        if (!foundCell) {
            if (mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
                if (object.dragView instanceof BatchDragView) {
                    AppIconShortcutStatisticsManager.getInstance().statsMoveBatchItemToThumbFailedInPagePreviewMode();
                } else {
                    AppIconShortcutStatisticsManager.getInstance().statsMoveItemToThumbFailedInPagePreviewMode();
                }
            }
        }

        return foundCell;
    }

    /**
     * Maps grid coordinates to thumbnail pixels. For example, with padding start 10, cell width
     * 20, gap 6, span 2 and mirrored x 2, left = 10 + 26*2 = 62 and right = 62 + 40 + 6 = 108. Top
     * and bottom follow the same rule with the height values. Invalid spans or -1 coordinates
     * leave outCellRect unchanged.
     */
    public void cellItemToPreviewRect(int cellX, int cellY, int cellHSpan, int cellVSpan, RectF outCellRect) {
        if (cellHSpan < 1 || cellVSpan < 1 || cellX == -1 || cellY == -1) { // 检测合法性
            return;
        }
        // In RTL the column is mirrored using the layout's column count and the span, so a
        // multi-cell item keeps its right edge aligned. Without a bound layout the count passed is
        // 0.
        int invertX = CellLayoutHelper.invertCellX(mCellLayout != null ? mCellLayout.getCountX() : 0, cellX, cellHSpan, mIsRtl);
        int rectWidth = mPreviewCellWidth, gapX = mPreviewCellWidthGap, rectHeight = mPreviewCellHeight, gapY = mPreviewCellHeightGap;
        int top = mPreviewPaddingTop + (rectHeight + gapY) * cellY;
        int bottom = top + rectHeight * cellVSpan + (cellVSpan - 1) * gapY;
        int left = mPreviewPaddingStart + (rectWidth + gapX) * invertX;
        int right = left + rectWidth * cellHSpan + (cellHSpan - 1) * gapX;
        if (outCellRect != null) {
            outCellRect.set((float) left, (float) top, (float) right, (float) bottom);
        }
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.handleHoverEvent(event);
        }
        return super.dispatchHoverEvent(event);
    }

    public void endDragLongClickSpringAnimate() {
        mPressFeedbackPreviewWrapper.endDragLongClickSpringAnimate();
    }

    public void forceSetSelectedWithNoAnimWhenVHRecycled(boolean isSelected) {
        mPressFeedbackPreviewWrapper.forceSetSelectedWithNoAnimWhenVHRecycled(isSelected);
    }

    public CellLayout getCellLayout() {
        return mCellLayout;
    }

    @Override
    public FocusHoverAnimManager getFocusFrameAnimManager() {
        return mFocusHoverAnimManager;
    }

    @Override
    public float getItemFocusOrHoverRadius() {
        // The frame radius is reduced by the widest focus stroke, so the focus ring sits inside
        // the press-feedback outline.
        float strokeWidth = 0;
        if (mFocusHoverAnimManager != null) {
            strokeWidth = mFocusHoverAnimManager.getMaxFocusFrameStrokeWidth();
        }
        return this.mPressFeedbackPreviewWrapper.getRadius() - strokeWidth;
    }

    @Override
    public RectF getItemFocusOrHoverRect() {
        float strokeWidth = 0.0F;
        if (mFocusHoverAnimManager != null) {
            strokeWidth = mFocusHoverAnimManager.getMaxFocusFrameStrokeWidth();
        }
        // Inset on every side by the maximum stroke width, so the focus frame is drawn fully
        // inside the view bounds.
        return new RectF(strokeWidth, strokeWidth, this.getWidth() - strokeWidth,
                this.getHeight() - strokeWidth);
    }

    @Override
    public RectF getItemShadowRect() {
        return new RectF(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    public int getScreenIndex() {
        // Falls back to 0 before a preview item is bound. Content descriptions and toString depend
        // on this value.
        return mPagePreviewItem != null ? mPagePreviewItem.getIndex() : 0;
    }

    @Override
    public boolean hasFocusFlag() {
        return mDrawFocusFlag;
    }

    @Override
    public boolean hasHoverFlag() {
        return mDrawHoverFlag;
    }

    @Override
    public boolean isFocusFrameOutOnItem() {
        // Reports that the focus frame is never drawn outside the item.
        return false;
    }

    @Override
    public boolean isInTouchMode() {
        // Always returns false, so framework behavior that checks touch mode treats this view as
        // not being in touch mode.
        return false;
    }

    public boolean isIsTouching() {
        return mIsTouching;
    }

    public void mapRect(int x, int y, int spanX, int spanY, RectF rectF) {
        cellItemToPreviewRect(x, y, spanX, spanY, rectF);
    }

    /**
     * When a drag enters the thumbnail, the workspace scrolls to this page, the page-preview
     * manager is told the transition has ended, and a short vibration plays.
     */
    public void onDragEnter(DropTarget.DragObject dragObject) {
        if (willFull(dragObject)) {
            LogUtils.d("Drag", TAG, "onDragEnter page will be full.");
        }
        if (mLauncher != null) {
            if (mLauncher.getWorkspace() != null) {
                mLauncher.getWorkspace().snapToPage(getScreenIndex());
            }
            mLauncher.getPagePreviewManager().onPageEndTransition();
            VibrationUtils.vibrate(mLauncher, 1, 50L);
        }
    }

    public void onDragExit() {
        setBackground(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw order sets layering: press feedback first, then child rectangles, then the
        // drop-target rectangle on top, then the focus frame last. The description refresh here
        // also runs once per frame.
        mPressFeedbackPreviewWrapper.onDraw(canvas);
        drawPreviewCell(canvas);
        drawDragViewPreviewCell(canvas);
        updatePageDescription();
        drawFocusFrame(canvas, mLauncher, null, true);
    }

    /**
     * Drops are handled only in the page-preview state and only with a bound cell layout.
     * Otherwise the drop is logged and ignored.
     */
    public void onDrop(DropTarget.DragObject object, DragOptions options, BatchIconReloadAnimationHelper helper) {
        LogUtils.d("Drag", TAG, "onDrop, object = " + object);
        if (!mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            LogUtils.i("Drag", TAG, "onDrop, state error! state = " + mLauncher.getStateManager().getState());
            return;
        }

        if (mCellLayout == null) {
            LogUtils.i("Drag", TAG, "onDrop, target cellLayout is null!");
            return;
        }

        if (object instanceof BatchDragObject) {
            onDropBatchIcons(mCellLayout, object, helper);
        } else {
            onDropToPagePreview(mCellLayout, object, helper);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager.startFocusFrameAnim(!gainFocus);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Recomputes the gaps only when the bounds change. In each axis the padding shrinks by one
     * minimum gap at a time until the cells plus minimum gaps fit, then the leftover space is
     * shared among the gaps.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            int w = this.getMeasuredWidth(); // view 宽度
            int tmpWidth = mPreviewCellWidth * mCurrentCellCountX;
            int tmpPreviewCellWidthGap; // gap 宽度
            while (true) {
                int maxCountX = mCurrentCellCountX - 1;
                // Example: width 200, four columns of 40, padding 20, minimum gap 8. 160+40+24 =
                // 224 does not fit, so padding drops to 12 (208, still too wide) and then to 4
                // (192, fits). The gap becomes (200-8-160)/3 = 10.
                if (tmpWidth + mPreviewPaddingStart * 2 + maxCountX * mMinWidthGap <= w) {
                    tmpPreviewCellWidthGap = (w - mPreviewPaddingStart * 2 - mPreviewCellWidth * mCurrentCellCountX) / maxCountX;
                    break;
                }
                mPreviewPaddingStart -= mMinWidthGap;
                if (mPreviewPaddingStart < 0) {
                    mPreviewPaddingStart = 0;
                    tmpPreviewCellWidthGap = (w - mPreviewPaddingStart * 2 - mPreviewCellWidth * mCurrentCellCountX) / maxCountX;
                    break;
                }
            }

            // On tablets the computed gap is replaced by a fixed 2dp in the new tablet layout, or
            // otherwise widened by one pixel.
            if (AppFeatureUtils.isTablet() && LauncherModeManager.getInstance().isUseNewLayoutForTablet()) {
                tmpPreviewCellWidthGap = Utilities.dpToPx(2);
            } else if (AppFeatureUtils.isTablet()) {
                tmpPreviewCellWidthGap++;
            }

            // A zero or negative gap is discarded, keeping the previous value, and only logged in
            // debug builds.
            if (tmpPreviewCellWidthGap > 0) {
                mPreviewCellWidthGap = tmpPreviewCellWidthGap;
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onLayout tmpPreviewCellWidthGap: " + tmpPreviewCellWidthGap + ", mPreviewCellWidth: " + mPreviewCellWidth + ", width: " + w);
            }

            int h = this.getMeasuredHeight(); // view 高度
            int tmpHeight = mPreviewCellHeight * mCurrentCellCountY;
            int tmpPreviewCellHeightGap; // gap 高度
            while (true) {
                int maxCountY = mCurrentCellCountY - 1;
                if (tmpHeight + mPreviewPaddingTop * 2 + maxCountY * mMinHeightGap <= h) {
                    tmpPreviewCellHeightGap = (h - mPreviewPaddingTop * 2 - mPreviewCellHeight * mCurrentCellCountY) / maxCountY;
                    break;
                }
                mPreviewPaddingTop -= mMinHeightGap;
                if (mPreviewPaddingTop < 0) {
                    mPreviewPaddingTop = 0;
                    tmpPreviewCellHeightGap = (h - mPreviewPaddingTop * 2 - mPreviewCellHeight * mCurrentCellCountY) / maxCountY;
                    break;
                }
            }

            if (AppFeatureUtils.isTablet() && LauncherModeManager.getInstance().isUseNewLayoutForTablet()) {
                tmpPreviewCellHeightGap = Utilities.dpToPx(2);
            } else if (AppFeatureUtils.isTablet()) {
                tmpPreviewCellHeightGap++;
            }

            if (tmpPreviewCellHeightGap > 0) {
                mPreviewCellHeightGap = tmpPreviewCellHeightGap;
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onLayout tmpPreviewCellHeightGap: " + tmpPreviewCellHeightGap + ", mPreviewCellHeight: " + mPreviewCellHeight + ", height: " + h);
            }
        }
        // Press feedback is laid out on every pass, not only when bounds change, so it always
        // matches the current size.
        mPressFeedbackPreviewWrapper.onLayout(getWidth(), getHeight());
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // onLayout can shrink the paddings permanently, so they are reset here, before the next
        // layout in the new orientation.
        mPreviewPaddingStart = mOrgCellPaddingStart;
        mPreviewPaddingTop = mOrgCellPaddingTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The feedback wrapper sees every event first. mIsTouching is then set on down and cleared
        // on up or cancel; other actions leave it unchanged.
        mPressFeedbackPreviewWrapper.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsTouching = true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsTouching = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setDrawFocusFlag(boolean drawFocusFlag) {
        mDrawFocusFlag = drawFocusFlag;
    }

    @Override
    public void setDrawHoverFlag(boolean drawHoverFlag) {
        mDrawHoverFlag = drawHoverFlag;
    }

    /**
     * The preview item must already hold its layout. This call replaces the layout that both draw
     * passes and both drop paths use.
     */
    public void setPagePreviewItem(PagePreviewItem screenPreviewItem) {
        mPagePreviewItem = screenPreviewItem;
        setCellLayout((OplusCellLayout) mPagePreviewItem.getLayout());
    }

    public void setPagePreviewItemCellRadius(Integer radius) {
        mPreviewCellRadius = radius;
    }

    public void setPagePreviewItemCellWidth(Integer cellWidth) {
        // Preview cells are square: one value sets both width and height.
        mPreviewCellHeight = mPreviewCellWidth = cellWidth;
    }

    public void setPagePreviewItemWidgetRadius(Integer radius) {
        mPreviewWidgetRadius = radius;
    }

    /**
     * The value is treated as dp and converted with the current display metrics, in the same way
     * the constructor converts the resource default.
     */
    public void setPagemMinGap(Integer minGap) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.mMinWidthGap = ResourceUtils.pxFromDp((float) minGap, dm);
        this.mMinHeightGap = ResourceUtils.pxFromDp((float) minGap, dm);
    }

    @Override
    public void setSelected(boolean selected) {
        if (mIsSelectedState != selected) {
            mIsSelectedState = selected;
            mCellRectAlpha = mIsSelectedState ? CELL_FOCUSED_ALPHA : CELL_NORMAL_ALPHA;
        }
        mPressFeedbackPreviewWrapper.setIsNeedStroke(true);
        mPressFeedbackPreviewWrapper.setSelected(selected);
    }

    /**
     * set isSelected and isNeedStroke
     *
     * @param isSelected    是否选中
     * @param isNeedStroke  是否需要边框
     */
    public void setTwoPanelSelectedAndStroke(boolean isSelected, boolean isNeedStroke) {
        boolean oldIsSelected = mIsSelectedState;
        if (mIsSelectedState != isSelected) {
            mIsSelectedState = isSelected;
            mCellRectAlpha = mIsSelectedState ? CELL_FOCUSED_ALPHA : CELL_NORMAL_ALPHA;
        }
        mPressFeedbackPreviewWrapper.setIsNeedStroke(isNeedStroke);

        // 仅在变为选中时播放选中动画，其余情况直接设置状态
        if (oldIsSelected != isSelected && isSelected) {
            mPressFeedbackPreviewWrapper.setSelected(true);
        } else {
            mPressFeedbackPreviewWrapper.forceSetSelectedWithNoAnimWhenVHRecycled(isSelected);
        }
    }

    /**
     * Starts an 180ms blend from the icon's current state color to the opposite one. A selected
     * icon goes from the select color to the normal color, and an unselected icon goes the other
     * way. The call should come before the icon's own selected flag flips, since that flag picks
     * the direction.
     */
    public void switchIconSelectState(final View icon) {
        boolean isIconSelected = icon.isSelected();
        final int startColor = isIconSelected ? mCellRectSelectColor : mCellRectColor;
        final int endColor = isIconSelected ? mCellRectColor : mCellRectSelectColor;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(CELL_SELECT_STATE_CHANGE_DURATION);
        valueAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // ArgbEvaluator blends each channel separately. At fraction 0.5 every channel is
                // halfway between start and end.
                int evaluateColor = (int) argbEvaluator.evaluate(fraction, startColor, endColor);
                // Each frame stores the blended color and redraws; drawPreviewCell picks it up
                // while the icon's switch animation runs.
                mIconSwitchingColorMap.put(icon, evaluateColor);
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the entry on both end and cancel sends drawPreviewCell back to the
                // static colors.
                mIconSwitchingColorMap.remove(icon);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIconSwitchingColorMap.remove(icon);
            }
        });
        valueAnimator.start();
    }

    @Override
    public String toString() {
        return super.toString() + " beyond to " + getScreenIndex();
    }

    public PagePreviewItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mIsSelectedState = false;
        this.mCellLayout = null;
        this.mPagePreviewItem = null;
        this.mDropPosRectColor = 0;
        this.mCellRectAlpha = CELL_NORMAL_ALPHA;
        this.mIconSwitchingColorMap = new ConcurrentHashMap<>();
        this.mChildCount = -1;
        // Flags value 3 combines anti-aliasing and bitmap filtering.
        this.mPaint = new Paint(3);
        this.mCellRect = new RectF();
        this.mIsTouching = false;
        this.mDrawFocusFlag = false;
        this.mDrawHoverFlag = false;
        this.setForceDarkAllowed(false);
        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The minimum gap from resources, in dp converted to pixels. It is also the default
        // padding when the style gives none.
        this.mMinWidthGap = ResourceUtils.pxFromDp((float) res.getInteger(R.integer.page_preview_cell_min_gap), dm);
        this.mMinHeightGap = ResourceUtils.pxFromDp((float) res.getInteger(R.integer.page_preview_cell_min_gap), dm);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewItemCellStyle);
        this.mPreviewCellWidth = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellWidth, 0);
        // Height copies width, keeping cells square as in setPagePreviewItemCellWidth.
        this.mPreviewCellHeight = this.mPreviewCellWidth;
        this.mOrgCellPaddingStart = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellPaddingStart, this.mMinWidthGap);
        this.mOrgCellPaddingTop = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellPaddingTop, this.mMinHeightGap);
        this.mPreviewCellRadius = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemCellRadius, 0);
        this.mPreviewWidgetRadius = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemWidgetRadius, 0);
        int pressFeedbackFrameRadius = a.getDimensionPixelSize(R.styleable.PreviewItemCellStyle_PreviewItemFrameRadius, 0);
        a.recycle();
        this.mPreviewPaddingStart = this.mOrgCellPaddingStart;
        this.mPreviewPaddingTop = this.mOrgCellPaddingTop;
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
        // The drop-target color is read once here. drawPreviewCell refreshes the selected color on
        // every draw, but this one is not refreshed.
        this.mDropPosRectColor = mLauncher.getDeviceProfile().icon().getMSwitchStateRenderer().getSelectedColor();
        this.mCellRectColor = context.getColor(R.color.launcher_page_preview_cell_color);
        this.mCellRectSelectColor = COUIContextUtil.b(context, R.attr.couiColorPrimary, 0);
        this.mIsRtl = Utilities.isRtl(context.getResources());
        this.mPressFeedbackPreviewWrapper = new LongPressFeedbackPreviewWrapper(context, this, pressFeedbackFrameRadius);
        // In two-panel mode the feedback outline uses a dedicated stroke width.
        if (ErrorLogAndLayoutHelper.isTwoPanels(this.mLauncher)) {
            this.mPressFeedbackPreviewWrapper.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.launcher_toggle_bar_preview_selected_stroke_width_two_panel));
        }

        // The grid size is taken from the device profile at construction. onLayout fits exactly
        // these column and row counts.
        this.mCurrentCellCountX = this.mLauncher.getDeviceProfile().config().getInv().getNumColumns();
        this.mCurrentCellCountY = this.mLauncher.getDeviceProfile().config().getInv().getNumRows();
        this.mPaint.setAntiAlias(true);
        this.mFocusHoverAnimManager = new FocusHoverAnimManager(this);
    }

    /**
     * Pairs a view with its page and cell so compareCellPos can sort the views for the staggered
     * reload animation.
     */
    public class ViewCellPos {
        View view;
        int pageIndex;
        int cellX;
        int cellY;

        public ViewCellPos(int x, int y, View view, int pageIndex) {
            this.view = view;
            this.pageIndex = pageIndex;
            this.cellX = x;
            this.cellY = y;
        }
    }

    /**
     * when batch drag icons
     */
    private void onDropBatchIcons(CellLayout dropTargetLayout, DropTarget.DragObject object, BatchIconReloadAnimationHelper iconReloadAnimationHelper) {
        // Overall flow: pick an anchor cell, claim consecutive cells for the dragged icons, move
        // 1x1 icons that sat on the claimed cells, evict whatever cannot be placed, run the
        // reorder, and then animate each drag view down to its thumbnail cell.
        OplusWorkspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            LogUtils.d("Drag", TAG, "onDropBatchIcons, workspace is null!");
            return;
        }

        Rect dropRect = new Rect();
        // The thumbnail's on-screen rectangle is the origin of every drag view's drop animation.
        this.getGlobalVisibleRect(dropRect);
        // 1. 找到空白格子
        List<ItemInfo> draggedInfos = new ArrayList<>();
        List<BatchDragView> batchDragViews = ((BatchDragObject) object).batchDragViewList;
        int batchDragViewSize = batchDragViews.size();
        int[] cell = new int[2]; // 空格子
        int spanX = object.dragInfo.getSpanX();
        int spanY = object.dragInfo.getSpanY();
        if (!dropTargetLayout.findCellForSpan(cell, spanX, spanY)) { // 查找可放置空格子
            // If a free cell wasn't found, fall back to the last cell of the layout.
            cell[0] = dropTargetLayout.getCountX() - 1;
            cell[1] = dropTargetLayout.getCountY() - 1;
        }
        LogUtils.d(TAG, "onDropBatchIcons: headTargetCell：" + Arrays.toString(cell));

        // 2. 判断投放位置与第一个空格子的关系
        final boolean forward; // forward 表示以找到空格子为基准，是否为向后挤压
        boolean changePage = true, arrangementLocationChange = true; // 判断是否有换页操作
        // Only in compact arrangement does the anchor's position relative to the first empty cell
        // matter. Otherwise forward stays true.
        if (LayoutUtilsManager.isCompactArrangement()) {
            int[] emptyCell = dropTargetLayout.findFirstEmptyCell(false);
            if (emptyCell != null) {
                int desIndex = getIndexByPosition(dropTargetLayout, cell[0], cell[1]);
                int forwardIndex = getIndexByPosition(dropTargetLayout, emptyCell[0], emptyCell[1]);

                BatchDragObject batchObject = (BatchDragObject) object;
                int screenId = workspace.getIdForScreen(dropTargetLayout);
                changePage = batchObject.dragInfo.screenId != screenId;
                // Indices are row-major. In a 4-column grid, anchor (1,2) is index 9 and empty
                // cell (3,1) is index 7; since 9 > 7, this counts as a position change.
                arrangementLocationChange = desIndex > forwardIndex;
            }
        }

        // 3. 向前还是向后挤压
        forward = !LayoutUtilsManager.isCompactArrangement() || changePage || !arrangementLocationChange;
        LogUtils.d("Drag", TAG, "onDropBatchIcons -- item = " +
                ((DropTarget.DragObject) batchDragViews.get(batchDragViews.size() - 1).getTag()).dragInfo.title
                + ", drag size: " + batchDragViewSize + ", to = " + Arrays.toString(cell));

        // Each row is copied, so writes below stay local and leave the layout's own occupancy
        // rows untouched.
        boolean[][] layoutCells = dropTargetLayout.mOccupied.cells;
        boolean[][] occupied = new boolean[layoutCells.length][];
        for (int row = 0; row < layoutCells.length; row++) {
            occupied[row] = layoutCells[row].clone();
        }
        List<ItemInfo> draggedItemInfos = new ArrayList<>();
        // Iteration starts at the end of the list, so draggedItemInfos holds the items in reverse
        // order of the drag views.
        ListIterator<BatchDragView> dragViewsIterator = batchDragViews.listIterator(batchDragViewSize);
        // ItemInfo 与 BatchDragView 索引顺序是相反的
        while (dragViewsIterator.hasPrevious()) {
            draggedItemInfos.add(((DropTarget.DragObject) dragViewsIterator.previous().getTag()).dragInfo);
        }

        // 4. 找到从 cell 开始的 batchDragViewSize 个空格子(会先以 x 为基准，当 x 为行尾时再以 y 为基准)
        // outTableConsecutiveCells 用于存储获取到的空格子的坐标和 span
        List<CellAndSpan> outTableConsecutiveCells = new ArrayList<>(batchDragViews.size());
        List<CellAndSpan> outHorizontalHostconsecutiveCells = new ArrayList<>();
        boolean supportSwitchLayoutWhenRotation = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation();
        List<ItemInfo> extraInfo;
        if (supportSwitchLayoutWhenRotation) {
            // The returned list holds items that must be moved off this page. Below, they are
            // matched by id to their drag views' original views. When layouts switch on rotation,
            // the alternate-orientation cells are filled in as well.
            extraInfo = ((OplusCellLayout) dropTargetLayout).findConsecutiveEmptyCellsForTable(cell, batchDragViewSize, outTableConsecutiveCells,
                    outHorizontalHostconsecutiveCells, draggedItemInfos,
                    forward);
        } else {
            extraInfo = ((OplusCellLayout) dropTargetLayout).findConsecutiveEmptyCells(cell, batchDragViewSize, outTableConsecutiveCells,
                    draggedItemInfos, forward);
        }

        List<Integer> arrToOccupy = new ArrayList<>();
        // Every claimed cell is recorded both as a row-major index and in the local occupancy
        // copy. Cells with negative coordinates are skipped. Multi-cell spans are clipped to the
        // grid.
        for (CellAndSpan c : outTableConsecutiveCells) {
            if (c.cellX < 0 || c.cellY < 0) {
                continue;
            }
            if (c.spanX == 1 && c.spanY == 1) {
                // Row-major index: in a 4-column grid, cell (2,1) becomes 1*4 + 2 = 6.
                arrToOccupy.add(c.cellY * dropTargetLayout.getCountX() + c.cellX); // 占位格子编号
                occupied[c.cellX][c.cellY] = true; // 占位
            } else {
                for (int i = 0; i < c.spanX; i++) {
                    for (int j = 0; j < c.spanY; j++) {
                        if (c.cellX + i < 0 || c.cellX + i >= dropTargetLayout.getCountX()) {
                            continue;
                        }
                        if (c.cellY + j < 0 || c.cellY + j >= dropTargetLayout.getCountY()) {
                            continue;
                        }
                        arrToOccupy.add(atIndex(c.cellX + i, c.cellY + j, dropTargetLayout.getCountX()));
                        occupied[c.cellX + i][c.cellY + j] = true;
                    }
                }
            }
        }

        // Copy the current layout state into a solution
        ItemConfiguration solution = new ItemConfiguration();
        // The solution starts as a snapshot of the current layout. Its intersecting list is
        // cleared, so only views found below are treated as displaced.
        dropTargetLayout.copyCurrentStateToSolution(solution, false);
        if (solution.intersectingViews != null) {
            solution.intersectingViews.clear();
        }

        // Exclude views in the extrusion list from the solution
        if (dropTargetLayout instanceof OplusCellLayout) {
            final CardDragReorder cardDragReorder = ((OplusCellLayout) dropTargetLayout).getCardDragReorder();
            if (cardDragReorder != null) {
                cardDragReorder.updateToExcludeExtrusionListView(solution);
            }
        }

        // Only 1x1 views are tested. A larger view overlapping a claimed cell is not added to the
        // intersecting list here.
        for (Map.Entry<View, CellAndSpan> map : solution.map.entrySet()) {
            // 占据目标格子的 1x1 图标需要换到其他位置
            CellAndSpan imgCell = map.getValue();
            if (imgCell.spanX == 1 && imgCell.spanY == 1) {
                int occupiedIndex = imgCell.cellY * dropTargetLayout.getCountX() + imgCell.cellX;
                if (arrToOccupy.contains(occupiedIndex)) {
                    solution.intersectingViews.add(map.getKey());
                }
            }
        }

        // Displaced icons are assigned one by one to free cells in the local copy. The scan runs
        // from the anchor forward to the end of the grid, then from the anchor back toward cell 0,
        // and each assigned cell is marked taken.
        int intersectingCount = solution.intersectingViews.size();
        int hasReplaceCount = 0;
        if (intersectingCount > 0) {
            // Example: in a 4x4 grid with the anchor at index 5, cells 5 to 15 are tried first,
            // then 5 down to 0. Since x = index % 4 and y = index / 4, index 6 maps to cell (2,1).
            int maxCellCount = dropTargetLayout.getCountX() * dropTargetLayout.getCountY();
            // 寻找右侧 或者 下方 空闲区域，用于放置被占位的图标
            int position = atIndex(cell[0], cell[1], dropTargetLayout.getCountX());

            // 先从 position 向后查找
            for (int count = position; count < maxCellCount; count++) {
                int x = count % dropTargetLayout.getCountX();
                int y = count / dropTargetLayout.getCountX();
                if (!occupied[x][y]) {
                    if (hasReplaceCount < intersectingCount) {
                        View intersectingView = solution.intersectingViews.get(hasReplaceCount);
                        solution.add(intersectingView, new CellAndSpan(x, y, 1, 1));
                        occupied[x][y] = true;
                        hasReplaceCount++;
                    } else {
                        break;
                    }
                }
            }

            // The backward pass runs only when the forward pass could not place every displaced
            // icon.
            if (hasReplaceCount < intersectingCount) {
                // 再从 position 向前查找
                for (int count = position; count >= 0; count--) {
                    int x = count % dropTargetLayout.getCountX();
                    int y = count / dropTargetLayout.getCountX();
                    if (!occupied[x][y]) {
                        if (hasReplaceCount < intersectingCount) {
                            View intersectingView = solution.intersectingViews.get(hasReplaceCount);
                            solution.add(intersectingView, new CellAndSpan(x, y, 1, 1));
                            occupied[x][y] = true;
                            hasReplaceCount++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // --- 5. 清除源元素并且隐藏拖拽元素---
        // 处理extraInfo集合,放进deliverViews集合中
        ArrayList<View> deliverViews = new ArrayList<>();
        // Items that findConsecutiveEmptyCells could not place are matched to the original views
        // of their drag views, by original drag info id. The first match ends the search for each
        // item.
        if (extraInfo != null && extraInfo.size() > 0) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onDropBatchIcons extraInfo.size:" + extraInfo.size());
            }
            for (ItemInfo itemInfo : extraInfo) {
                for (BatchDragView dragView : batchDragViews) {
                    Object dragResult = dragView.getTag();
                    if (dragResult instanceof DropTarget.DragObject) {
                        DropTarget.DragObject dragObject = (DropTarget.DragObject) dragResult;
                        if (itemInfo.id == dragObject.originalDragInfo.id) {
                            deliverViews.add(dragView.getOriginalView());
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(TAG, "onDropBatchIcons deliverViews.add extraInfo:" + itemInfo);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // 未能找到新位置的被占位图标同样需要被挤出
        if (intersectingCount > 0 && hasReplaceCount < intersectingCount) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onDropBatchIcons deliver local Views.size:" + intersectingCount);
            }
            // Displaced icons left over after both scans are evicted too, starting at the first
            // one that got no cell.
            for (int j = hasReplaceCount; j < intersectingCount; j++) {
                deliverViews.add(solution.intersectingViews.get(j));
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "onDropBatchIcons deliverViews.add last Info:(" + j + ")" + solution.intersectingViews.get(j));
                }
            }
        }

        if (!deliverViews.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onDropBatchIcons deliverViews.size:" + deliverViews.size());
            }
            LastChildHelper helper = dropTargetLayout.getLastChildHelper();
            OplusCellLayout cellLayout = (OplusCellLayout) dropTargetLayout;
            // The evicted views are cached in the last-child helper and handed to its drop
            // handling. They stay hidden until the reload animation or the count == 0 fallback
            // shows them again.
            helper.saveDeliverChildrenToCache(cellLayout, deliverViews, false); // 缓存被挤出的图标
            dropTargetLayout.getLastChildHelper().onDropChild(cellLayout);
            // 先隐藏被挤出的图标，待重载动画时再显示
            deliverViews.forEach(PagePreviewItemView::hideView);
        }

        // 根据 solution 更新界面 item 位置
        solution.cellX = cell[0]; // 更新 cell_X
        solution.cellY = cell[1];// 更新 cell_Y
        Rect r = new Rect();
        // The reorder runs at the pixel center of the anchor cell, using the solution built above,
        // before any dragged view is added.
        dropTargetLayout.cellToRect(solution.cellX, solution.cellY, spanX, spanY, r);
        ((OplusCellLayout) dropTargetLayout).performBatchDragReorder(r.centerX(), r.centerY(), spanX, spanY, null, batchDragViews, cell, 2, solution);

        List<ViewCellPos> sortViews = new ArrayList<>(); // 排序后的图标
        ListIterator<BatchDragView> iterator = batchDragViews.listIterator(batchDragViewSize);
        int index = 0;
        int count = 0;
        CopyOnWriteArrayList<StackEditAnimationSet> reloadAnim = new CopyOnWriteArrayList<>();
        // ItemInfo 与 BatchDragView 索引顺序是相反的
        List<View> reloadV = new ArrayList<>();
        // Drag views are again walked in reverse, so index lines up with outTableConsecutiveCells
        // and the alternate cells computed from draggedItemInfos.
        while (iterator.hasPrevious()) {
            BatchDragView dragView = iterator.previous();
            ItemInfo dragInfo = ((DropTarget.DragObject) dragView.getTag()).dragInfo;
            int container = dragInfo.container;
            final View view;
            // Items already on the desktop reuse their original view and mark the workspace as
            // drag source. Other items are rewritten to the desktop container, and a new shortcut
            // is created only for workspace items; any other type gets no view.
            if (container == -100) {
                // At desk top
                view = dragView.getOriginalView();
                if (view instanceof OplusBubbleTextView) {
                    OplusBubbleTextView tv = (OplusBubbleTextView) view;
                    if (mLauncher.getWorkspace() != null) {
                        tv.setDragSource(mLauncher.getWorkspace()); // This indicates that this shortcut is from the workspace
                    }
                }
            } else {
                // Maybe at folder or working folder
                dragInfo.container = -100; // At desk top
                if (mCellLayout != null && dragInfo instanceof WorkspaceItemInfo) { // WorkspaceItemInfo
                    WorkspaceItemInfo shortcut = (WorkspaceItemInfo) dragInfo;
                    view = mLauncher.createShortcut(mCellLayout, shortcut);
                } else {
                    view = null;
                }
            }
            int[] targetCell = new int[2];
            // A drag view without a claimed cell gets -1 and is removed further down instead of
            // animated.
            if (index < outTableConsecutiveCells.size()) {
                targetCell[0] = outTableConsecutiveCells.get(index).cellX;
                targetCell[1] = outTableConsecutiveCells.get(index).cellY;
            } else {
                // 没有可用的目标位置
                targetCell[0] = -1;
                targetCell[1] = -1;
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Drag", TAG, "onDropBatchIcons -- item = " + dragInfo.title + ", to = " + Arrays.toString(targetCell));
            }

            // The layout's temporary state is reverted before each view is added, so the reorder
            // preview does not carry over to the committed position.
            if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                if (dropTargetLayout instanceof OplusCellLayout) {
                    OplusCellLayout oplusLayout = (OplusCellLayout) dropTargetLayout;
                    // 恢复临时布局状态
                    oplusLayout.revertTempStateCompletely();
                    if (view != null) {
                        if (view.getVisibility() == View.VISIBLE) {
                            // In order to avoid the replaced shortcut ghost when a cell is full.
                            view.setVisibility(View.GONE);
                        }

                        // 更新每个Icon的目标位置
                        if (supportSwitchLayoutWhenRotation && index < outHorizontalHostconsecutiveCells.size()) {
                            Object tag = view.getTag();
                            if (tag instanceof ItemInfo) {
                                ((ItemInfo) tag).setAnotherCellXY(outHorizontalHostconsecutiveCells.get(index).cellX, outHorizontalHostconsecutiveCells.get(index).cellY);
                            }
                        }

                        // 将view添加到目标位置 ｜ 添加ShortcutAndWidgetContainer
                        oplusLayout.onDropViewToCell(mLauncher, targetCell, view, container);
                    }
                }

                if (view != null) {
                    // 图标放置到目标位置后先隐藏，在 SpringAnimate 动画结束时显示
                    reloadV.add(view);
                }
                // Each drawn drag view springs into its thumbnail cell. When its animation ends,
                // the real view is made visible at alpha 0, ready for the reload animation.
                if (dragView.hasDrawn()) {
                    final int dropIndex = count;
                    Runnable endRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                                view.setAlpha(0.0F);
                            }
                            // 执行 Icon 消失后重载的动画
                            if (dropIndex == reloadV.size() - 1) {
                                // 当所有的 batchDragView 执行完 SpringAnimate 动画后，才能执行 Icon 重新加载动画
                                reloadV.addAll(deliverViews);
                                // Only the runnable whose drop index equals the last position in
                                // reloadV starts the reload. It first appends the evicted views,
                                // then sorts every view by page, row and column.
                                for (View target : reloadV) {
                                    ViewGroup.LayoutParams v = target.getLayoutParams();
                                    if (v instanceof CellLayoutLayoutParams) {
                                        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) v;
                                        Object tagObj = target.getTag();
                                        if (tagObj instanceof ItemInfo) {
                                            ItemInfo info = (ItemInfo) tagObj;
                                            int pageIndex = workspace.getPageIndexForScreenId(info.screenId);
                                            sortViews.add(new ViewCellPos(lp.cellX, lp.cellY, target, pageIndex));
                                        } else {
                                            // 无法确定位置，直接显示
                                            target.setVisibility(View.VISIBLE);
                                            target.setAlpha(1.0F);
                                        }
                                    } else {
                                        // 无法确定位置，直接显示
                                        target.setVisibility(View.VISIBLE);
                                        target.setAlpha(1.0F);
                                    }
                                }
                                // Each set starts 85ms after the one before it. The third view,
                                // for example, waits 170ms, so icons reappear one after another in
                                // reading order.
                                sortViews.sort(PagePreviewItemView::compareCellPos);
                                for (ViewCellPos viewCellPos : sortViews) {
                                    // 延迟播放
                                    ArrayList<StackEditAnimationWrapper> list = new ArrayList<>();
                                    StackEditAnimationSet set = new StackEditAnimationSet();
                                    StackEditAnimationWrapper scaleWrapper = iconReloadAnimationHelper.getScaleAnimationWrapper(viewCellPos.view, 0.5F, 1.0F);
                                    StackEditAnimationWrapper alphaWrapper = iconReloadAnimationHelper.getAlphaAnimationWrapper(viewCellPos.view, 0.0F, 1.0F);
                                    list.add(scaleWrapper);
                                    list.add(alphaWrapper);
                                    set.playTogether(reloadAnim.size() * 85L, list);
                                    reloadAnim.add(set);
                                }
                                if (LogUtils.isLoggableInfo()) {
                                    LogUtils.i(TAG, "The disappearance animation of the last DragView has ended, starting the appearance animation, animation count = " + reloadAnim.size());
                                }
                                reloadAnim.forEach(set -> playReloadSet(iconReloadAnimationHelper, set));
                            }
                        }
                    };

                    // The end rectangle starts at the thumbnail's screen origin and is shifted
                    // back by half the drag view's size, then forward by the center of the target
                    // preview cell. This puts the drag view's center on the small cell.
                    Rect crossFadeStartRect = new Rect(dropRect);
                    Rect viewRect = new Rect();
                    mLauncher.getDragLayer().getViewRectRelativeToSelf(dragView, viewRect);
                    int deltaX = -dragView.getMeasuredWidth() / 2;
                    int deltaY = -dragView.getMeasuredHeight() / 2;
                    crossFadeStartRect.offset(deltaX, deltaY);
                    Rect localTo = new Rect();
                    RectF localRect = new RectF();
                    if (mCellLayout != null) {
                        mCellLayout.cellToRect(targetCell[0], targetCell[1], 1, 1, localTo);
                    }
                    mapRect(targetCell[0], targetCell[1], 1, 1, localRect);
                    crossFadeStartRect.offset((int) localRect.centerX(), (int) localRect.centerY());
                    // The scale shrinks the drag view from a real cell to a preview cell. A 20px
                    // preview cell over a 100px layout cell gives 0.2.
                    float toScale = localRect.width() / localTo.width();
                    float toScaleY = localRect.height() / localTo.height();

                    SpringAnimationDragViewParam param = new SpringAnimationDragViewParam(viewRect,
                            crossFadeStartRect, 0.0F, 1.0F, 1.0F, toScale, toScaleY, 300, 2,
                            endRunnable, 0, null);
                    dragView.animateViewWithSpring(param).startAnimations();
                    count++;
                } else {
                    // An undrawn drag view gets no animation: deferred cleanup is turned off and
                    // the view is shown at once.
                    object.deferDragViewCleanupPostAnimation = false;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    count++;
                }

                // Called even when view is null, as with a non-workspace item coming from a
                // folder.
                if (mCellLayout != null) {
                    mCellLayout.onDropChild(view);
                }

                if (view != null) {
                    Object tagObj = view.getTag();
                    draggedInfos.add((ItemInfo) tagObj);
                }
            } else {
                // Drag views without a target cell are removed from the drag layer and their
                // animated view is cleared.
                dragView.remove();
                dragView.clearAnimatedView();
            }
            index++;
        }

        // A count of 0 means no drag view got a target cell, so the evicted icons are shown again
        // in place.
        if (count == 0) {
            // 当 count == 0，则没有找到一个目标位置，说明当前页面没有空位置，直接显示原图标
            deliverViews.forEach(PagePreviewItemView::showView);
            LogUtils.w(TAG, "onDropBatchIcons, there is no empty space on the current page. ");
        }

        TraceLog.traceAction("onDrop BatchIcon", draggedInfos, ", to PreviewItem.");
        if (object.stateAnnouncer != null) {
            object.stateAnnouncer.completeAction(R.string.item_moved);
        }
    }

    /**
     * Row-major cell index, y*countX + x. It matches getIndexByPosition and the inline index math
     * above.
     */
    private static int atIndex(int cellX, int cellY, int countX) {
        return cellY * countX + cellX;
    }

    private static int getIndexByPosition(CellLayout cellLayout, int x, int y) {
        int maxCountX = cellLayout.getCountX();
        return maxCountX * y + x;
    }

    /**
     * when drop a single item onto the page preview
     * return the dropped view
     */
    public View onDropToPagePreview(CellLayout dropTargetLayout, DropTarget.DragObject object,
                                    final BatchIconReloadAnimationHelper iconReloadAnimationHelper) {
        // Decides which view to drop (existing cell, new card, new shortcut, or stack child), adds
        // it at the first free cell of its span, and then animates the drag view into the
        // thumbnail. Returns the dropped view, or null when the drop was handed off or no view
        // could be found.
        OplusWorkspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            LogUtils.w("Drag", TAG, "onDropToPagePreview, workspace is null!");
            return null;
        }

        if (dropTargetLayout == null) {
            LogUtils.d(TAG, "onDropToPagePreview, dropTargetLayout == null, return null");
            return null;
        }

        ItemInfo dragInfo = object.dragInfo; // 获取拖拽 Item 信息
        int container = dragInfo.container;
        CellInfo cellInfo = workspace.getDragInfo();
        // Thumb widgets have already been mounted onto the desktop so that it's necessary to
        // interrupt thumb widgets' drop at this level
        if (dragInfo instanceof PendingAddWidgetInfo) { // PendingAddWidgetInfo 代表 widget，交由 ColorWidgetsFullSheet 继续处理
            // Widgets being added only get their screen id set here. The drag view is removed and
            // the deferred end-drag is sent, and nothing is placed in the layout.
            dragInfo.screenId = ((OplusCellLayout) dropTargetLayout).getScreenId(); // 设置页面为 dragview 落点所在页
            DragView dragView = object.dragView;
            if (dragView != null) {
                CardReorderInject.delayInvokeDragWidgetRemoved = true;
                dragView.remove();
                mLauncher.getDragController().onDeferredEndDrag(object.dragView);
            }
            LogUtils.d("Drag", TAG, "onDropToPagePreview, drop widget to preview, continue to handle by ColorWidgetsFullSheet!");
            return null;
        }

        View cell = null;
        boolean cardDrop = false;
        // Sources are checked in order: an existing workspace cell, a new card with a negative id,
        // a workspace shortcut, then a view dragged out of a stack. The first match wins.
        if (cellInfo != null) {
            cell = cellInfo.cell;  // 正常图标拖拽，处理 BubbleTextView
        } else if (dragInfo instanceof LauncherCardInfo && dragInfo.id < 0) {
            LauncherCardInfo cardInfo = (LauncherCardInfo) dragInfo;
            dragInfo.screenId = dropTargetLayout.getScreenId();
            cell = CardCreator.inflateCardViewWithInfo(cardInfo, (ViewGroup) workspace.getChildAt(0));    // 创建卡片View
            cardDrop = true;
            NullClientLogHelper.logItem("onDropToPagePreview: cardInfo = ", dragInfo, "Drag");
        } else if (dragInfo instanceof WorkspaceItemInfo) {
            dragInfo.container = -100;  // At desk top
            cell = mLauncher.createShortcut(mCellLayout, (WorkspaceItemInfo) dragInfo);
        } else if (object.dragSource instanceof Stack) { // 从 Stack 中拖起时
            cell = (View) object.originalView;
            cellInfo = new CellInfo(cell, dragInfo);
            NullClientLogHelper.logItem("onDropToPagePreview: from stack: ", dragInfo, "Drag");
        }

        if (cell == null) {
            LogUtils.w("Drag", TAG, "onDropToPagePreview, cell is null!");
            return null; // can't drop here
        }

        // Icon and shortcut views fade and scale back in after the drop; other views are shown
        // without that effect.
        boolean reloadIcon = cell instanceof BubbleTextView || cell instanceof ShortcutContainer;
        // --- 查找位置 ---
        // 1. 计算要放置的 view 占用的 span
        int spanX = cellInfo != null ? cellInfo.spanX : 1; // 要放置的 view 占用的 span
        int spanY = cellInfo != null ? cellInfo.spanY : 1;
        // An existing cell uses the spans from the workspace drag info, and other views default to
        // 1x1. A new card always uses the spans from its own info.
        if (cardDrop) {
            spanX = dragInfo.getSpanX();
            spanY = dragInfo.getSpanY();
        }
        int[] cellXY = new int[2];
        // The boolean result is not checked, so cellXY keeps whatever this call leaves in it.
        dropTargetLayout.findCellForSpan(cellXY, spanX, spanY); // 查找可放置的空格子
        // --- item 放置到 dropTargetLayout 中 ---
        // 2. dragView 放置到选中的空格子上
        if (dropTargetLayout instanceof OplusCellLayout) {
            OplusCellLayout cellLayout = (OplusCellLayout) dropTargetLayout;
            // 恢复临时布局状态
            cellLayout.revertTempStateCompletely();
            if (cell.getVisibility() == View.VISIBLE) {
                // In order to avoid the replaced shortcut ghost when a cell is full.
                cell.setVisibility(View.GONE);
            }
            cellLayout.onDropViewToCell(mLauncher, cellXY, cell, container); // 将view添加到目标位置 ｜ 添加ShortcutAndWidgetContainer
        }

        TraceLog.traceAction("onDrop", dragInfo, " to PreviewItem. screenId="
                + ((OplusCellLayout) dropTargetLayout).getScreenId() + ", Source=" + object.dragSource);

        // A drawn drag view (not a card) is animated into the thumbnail cell. A card instead hides
        // its real view while the drag surface animates to its position. Any other case shows the
        // view at once.
        if (object.dragView.hasDrawn() && !cardDrop) {
            // 需要等待投放动画播放完毕后，才能显示 View 本身
            final View finalCell = cell;
            final boolean finalReloadIcon = reloadIcon;
            Runnable onDropSpringAnimEnd = new Runnable() {
                @Override
                public void run() {
                    // Runs when the drop animation ends. Icons become visible at alpha 0 and then
                    // scale from 0.5 and fade in together.
                    finalCell.setVisibility(View.VISIBLE);
                    invalidate();
                    if (finalReloadIcon) {
                        finalCell.setAlpha(0.0F);
                        ArrayList<StackEditAnimationWrapper> list = new ArrayList<>();
                        StackEditAnimationSet set = new StackEditAnimationSet();
                        StackEditAnimationWrapper scaleWrapper = iconReloadAnimationHelper.getScaleAnimationWrapper(finalCell, 0.5F, 1.0F);
                        StackEditAnimationWrapper alphaWrapper = iconReloadAnimationHelper.getAlphaAnimationWrapper(finalCell, 0.0F, 1.0F);
                        list.add(scaleWrapper);
                        list.add(alphaWrapper);
                        set.playTogether(list);
                        set.start();
                    }
                }
            };

            Rect viewRect = new Rect();
            mLauncher.getDragLayer().getViewRectRelativeToSelf(object.dragView, viewRect);

            Rect crossFadeStartRect = new Rect();
            this.getGlobalVisibleRect(crossFadeStartRect);
            int deltaX = -object.dragView.getMeasuredWidth() / 2;
            int deltaY = -object.dragView.getMeasuredHeight() / 2;
            // As in the batch path, shifting back by half the drag view and forward by the preview
            // cell center puts the drag view's center on the target cell.
            crossFadeStartRect.offset(deltaX, deltaY);
            Rect localTo = new Rect();
            RectF localRect = new RectF();
            if (mCellLayout != null) {
                mCellLayout.cellToRect(cellXY[0], cellXY[1], spanX, spanY, localTo);
            }

            mapRect(cellXY[0], cellXY[1], spanX, spanY, localRect);
            crossFadeStartRect.offset((int) localRect.centerX(), (int) localRect.centerY());
            // The ratio of preview-cell size to real-cell size; a 40px preview span over a 200px
            // real span gives 0.2.
            float dragViewScale = localRect.width() / localTo.width();
            float dragViewScaleY = localRect.height() / localTo.height();
            // During a global drag the drag surface is hidden, so only the drag view's own
            // animation is visible.
            if (mLauncher.getDragController().isGlobalDragging()) {
                IDragEventHandler.SurfaceAnimParams params = new IDragEventHandler.SurfaceAnimParams(mLauncher, cell, object, null, object.dragView);
                mLauncher.getDragEventHandler().animateSurfaceToHide(params, -1L);
            }

            // Non-icon views appear immediately. Icons stay hidden until onDropSpringAnimEnd.
            if (!reloadIcon) {
                cell.setVisibility(View.VISIBLE);
            }
            // The drag view shrinks to the target cell over 300ms with a decelerating curve,
            // ending at alpha 0.3. It then runs onDropSpringAnimEnd.
            mLauncher.getDragLayer().animateView(object.dragView, crossFadeStartRect, 0.3F, dragViewScale,
                    dragViewScaleY, 300, new DecelerateInterpolator(2.0F), onDropSpringAnimEnd, 0, null, false);

            ItemsRippleAnimator.doNearbyRippling(cell, null);
        } else if (cardDrop) {
            cell.setVisibility(View.INVISIBLE);
            IDragEventHandler.SurfaceAnimParams params = new IDragEventHandler.SurfaceAnimParams(mLauncher, cell, object, null, object.dragView);
            mLauncher.getDragEventHandler().animateSurfaceToPosition(params, null);
        } else {
            object.deferDragViewCleanupPostAnimation = false;
            cell.setVisibility(View.VISIBLE);
        }

        if (mCellLayout != null) {
            mCellLayout.onDropChild(cell);
        }

        if (object.stateAnnouncer != null) {
            object.stateAnnouncer.completeAction(R.string.item_moved);
        }

        // 统计单个图标拖至 PagePreview 的情况
        statsMoveToThumbInPagePreviewMode(dragInfo);
        return cell;
    }

    /**
     * Records the move for app shortcuts or widgets only; other item types are not counted.
     */
    private void statsMoveToThumbInPagePreviewMode(ItemInfo dragInfo) {
        if (dragInfo instanceof WorkspaceItemInfo) {
            AppIconShortcutStatisticsManager.getInstance().statsMoveAppToThumbInPagePreviewMode(dragInfo);
        } else if (dragInfo instanceof LauncherAppWidgetInfo) {
            WidgetCardStatisticsManager.getInstance().statsMoveWidgetToThumbInPagePreviewMode((LauncherAppWidgetInfo) dragInfo);
        }
    }
}
