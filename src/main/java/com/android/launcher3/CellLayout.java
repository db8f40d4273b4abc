/*
 * Lays item views out on a grid of mCountX by mCountY cells inside a ShortcutAndWidgetContainer
 * child. Unless fixed sizes were set, onMeasure sizes the cells from the space left after padding
 * and border spacing. mOccupied records which cells hold items and must stay in step with the
 * children: the add and remove overrides mark and unmark cells, and setGridSize rebuilds it empty.
 * Drag code uses the geometry helpers and findNearestArea to pick drop cells, the push methods to
 * move items inside an ItemConfiguration, and animateChildToPosition to animate moves. That method
 * keeps running animators in mReorderAnimators and runs mActionsAfterReorder when they end.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.celllayout.ItemConfiguration;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A layout that places its children (icons, widgets) on a grid of cells. The children live in a
 * ShortcutAndWidgetContainer; this view keeps the grid size, the cell size and which cells are
 * occupied.
 */
public class CellLayout extends ViewGroup {

    /**
     * Lets animators drive the spring-loaded progress; setValue goes through
     * setSpringLoadedProgress, which invalidates only on a real change.
     */
    public static final android.util.FloatProperty<CellLayout> SPRING_LOADED_PROGRESS =
            new android.util.FloatProperty<CellLayout>("spring_loaded_progress") {
                @Override
                public Float get(CellLayout cellLayout) {
                    return cellLayout.getSpringLoadedProgress();
                }

                @Override
                public void setValue(CellLayout cellLayout, float progress) {
                    cellLayout.setSpringLoadedProgress(progress);
                }
            };

    /**
     * Container type codes; mContainerType holds one of them, and isSupportReSizeItemIcon allows
     * icon resizing only for WORKSPACE.
     */
    public static final int WORKSPACE = 0;

    /** The simple class name of the cell layout holding view (a card-style layout or another), or "". */
    public static String getCardStyleCellLayoutName(View view) {
        View parent = view == null ? null : (View) view.getParent();
        // Walks up from the view's parent until a CellLayout is found. A null view, or a chain
        // that ends without one, gives the empty string; otherwise the result is the simple class
        // name of that layout, which may be a subclass.
        while (parent != null && !(parent instanceof CellLayout)) {
            // A parent that is not a View, such as the root's view parent, ends the walk with
            // null.
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return parent == null ? "" : parent.getClass().getSimpleName();
    }
    public static final int HOTSEAT = 1;
    public static final int FOLDER = 2;

    /**
     * Reorder modes passed to performReorder and beginOrAdjustReorderPreviewAnimations.
     */
    public static final int MODE_SHOW_REORDER_HINT = 0;
    public static final int MODE_DRAG_OVER = 1;
    public static final int MODE_ON_DROP = 2;
    public static final int MODE_ON_DROP_EXTERNAL = 3;
    public static final int MODE_ACCEPT_DROP = 4;

    protected final ActivityContext mActivity;
    protected int mContainerType;
    /**
     * Stays -1 until setScreenId is called.
     */
    protected int mScreenId = -1;

    /**
     * Cell size in pixels; onMeasure recomputes it unless setCellDimensions fixed it.
     */
    public int mCellWidth;
    public int mCellHeight;
    /**
     * -1 means not fixed. onMeasure derives the cell size from the measured space whenever either
     * fixed cell value is negative.
     */
    protected int mFixedCellWidth = -1;
    protected int mFixedCellHeight = -1;
    /**
     * Fixed overall size; onMeasure uses it only when positive and otherwise takes the measure
     * spec size.
     */
    protected int mFixedWidth = -1;
    protected int mFixedHeight = -1;
    /**
     * Gap in pixels between adjacent cells, x across and y down; it is counted only between cells,
     * never after the last column or row.
     */
    public Point mBorderSpace = new Point();

    /**
     * Grid size; 4 by 4 from the constructor, changed only through setGridSize.
     */
    protected int mCountX;
    protected int mCountY;

    /**
     * Passed to ValueAnimator.setDuration, so it is in milliseconds.
     */
    public static final int REORDER_ANIMATION_DURATION = 230;
    /**
     * cells[x][y] is true when an item covers that cell; the index is column first, then row.
     */
    public GridOccupancy mOccupied;
    private boolean mIsDragging;
    private final java.util.ArrayList<DelegatedCellDrawing> mDelegatedCellDrawings =
            new java.util.ArrayList<>();
    private com.android.launcher.layout.LastChildHelper mLastChildHelper;
    /** The cell and span of the drop location outline ({-1, -1} when none shows). */
    private final int[] mDragOutlineCell = {-1, -1};
    /**
     * Span of the outline; onDraw draws nothing while the width is 0.
     */
    private final int[] mDragOutlineSpan = {0, 0};
    /**
     * Stroke-only paint for the drop outline, set up once in the instance initializer below.
     */
    private final android.graphics.Paint mDragOutlinePaint = new android.graphics.Paint();
    {
        mDragOutlinePaint.setStyle(android.graphics.Paint.Style.STROKE);
        mDragOutlinePaint.setStrokeWidth(2f);
        mDragOutlinePaint.setColor(0x80FFFFFF);
        mDragOutlinePaint.setAntiAlias(true);
    }
    /**
     * Occupancy for temporary reorder cells; animateChildToPosition marks it for moves that are
     * not permanent.
     */
    public GridOccupancy mTmpOccupied;

    public ShortcutAndWidgetContainer mShortcutsAndWidgets;
    /**
     * The running move animator for each child's layout params. An animator removes its own entry
     * when it ends, so a non-empty map means a move is still animating.
     */
    public final ArrayMap<CellLayoutLayoutParams, Animator> mReorderAnimators = new ArrayMap<>();
    /** Actions to run once the reorder animation of the child with these params ends. */
    protected final ArrayMap<ViewGroup.LayoutParams, Runnable> mActionsAfterReorder = new ArrayMap<>();
    protected final Stack<Rect> mTempRectStack = new Stack<>();
    /**
     * Scratch point written by cellToPoint and the distance helpers, so its contents do not
     * survive another geometry call.
     */
    protected final int[] mTmpPoint = new int[2];
    protected final Rect mTempRect = new Rect();

    /**
     * True while a drag is over this page; onDraw draws mBackground only then.
     */
    protected boolean mIsDragOverlapping = false;
    protected float mSpringLoadedProgress = 0f;
    protected Drawable mBackground;
    protected boolean mIsUseLocalValue = false;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Needed so that onDraw runs for this ViewGroup and can draw the background, the outline
        // and the delegated drawings.
        setWillNotDraw(false);
        // Lets drawing and children reach into the padding area.
        setClipToPadding(false);
        mActivity = ActivityContext.lookupContextNoThrow(context);
        mCountX = 4;
        mCountY = 4;
        mOccupied = new GridOccupancy(mCountX, mCountY);
        mTmpOccupied = new GridOccupancy(mCountX, mCountY);
        // The background shown while an item is dragged over the page; hidden until then.
        mBackground = context.getDrawable(R.drawable.bg_celllayout);
        // The callback lets the drawable invalidate this view when it changes.
        mBackground.setCallback(this);
        mBackground.setAlpha(0);
        // mContainerType is still 0 (WORKSPACE) here because nothing has assigned it yet, and the
        // cell size stays 0 until the first measure.
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context, mContainerType);
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY, mBorderSpace);
        addView(mShortcutsAndWidgets);
    }

    // ---------------------------------------------------------------- grid

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public Point getBorderSpace() {
        return mBorderSpace;
    }

    public int getContainerType() {
        return mContainerType;
    }

    public int getScreenId() {
        return mScreenId;
    }

    public void setScreenId(int screenId) {
        mScreenId = screenId;
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    /** The widget views on this page whose widget comes from the provider. */
    public java.util.List<View> findAppWidgets(android.content.ComponentName provider) {
        // provider must not be null, since equals is called on it; children whose tag is not a
        // widget info are skipped.
        java.util.List<View> widgets = new java.util.ArrayList<>();
        ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            if (item.getTag() instanceof com.android.launcher3.model.data.LauncherAppWidgetInfo
                    && provider.equals(((com.android.launcher3.model.data.LauncherAppWidgetInfo)
                            item.getTag()).providerName)) {
                widgets.add(item);
            }
        }
        return widgets;
    }

    /** Runs the operator over every item view of this page until it returns true. */
    public void mapOverItems(com.android.launcher3.util.LauncherBindableItemsContainer.ItemOperator op,
            boolean includeInStack) {
        ShortcutAndWidgetContainer container = getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            // Views whose tag is not an ItemInfo are still passed, with a null info.
            ItemInfo info = item.getTag() instanceof ItemInfo ? (ItemInfo) item.getTag() : null;
            // Returning true from the operator stops the walk early.
            if (op.evaluate(info, item)) {
                return;
            }
        }
    }

    public ArrayMap<CellLayoutLayoutParams, Animator> getReorderAnimators() {
        return mReorderAnimators;
    }

    public ArrayMap<ViewGroup.LayoutParams, Runnable> getActionsAfterReorder() {
        return mActionsAfterReorder;
    }

    /** Changes the number of columns and rows; the occupancy is rebuilt empty. */
    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        // The new occupancy starts empty; children already added are not marked in it.
        mOccupied = new GridOccupancy(mCountX, mCountY);
        mTmpOccupied = new GridOccupancy(mCountX, mCountY);
        mTempRectStack.clear();
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY, mBorderSpace);
        requestLayout();
    }

    public void setCellDimensions(int width, int height) {
        // Fixing the cell size here stops onMeasure from recomputing it.
        mFixedCellWidth = mCellWidth = width;
        mFixedCellHeight = mCellHeight = height;
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY, mBorderSpace);
    }

    public void setFixedSize(int width, int height) {
        mFixedWidth = width;
        mFixedHeight = height;
    }

    public void setInvertIfRtl(boolean invert) {
        mShortcutsAndWidgets.setInvertIfRtl(invert);
    }

    public int getDesiredWidth() {
        // Example: 4 columns of 100 px with 10 px spacing and no padding give 4*100 + 3*10 = 430
        // px.
        return getPaddingLeft() + getPaddingRight() + (mCountX * mCellWidth)
                + (Math.max((mCountX - 1), 0) * mBorderSpace.x);
    }

    public int getDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + (mCountY * mCellHeight)
                + (Math.max((mCountY - 1), 0) * mBorderSpace.y);
    }

    public void setIsUseLocalValue(boolean useLocalValue) {
        mIsUseLocalValue = useLocalValue;
    }

    public boolean isSupportReSizeItemIcon() {
        return mContainerType == WORKSPACE;
    }

    protected boolean mItemPlacementDirty = false;

    public ActivityContext getActivityContext() {
        return mActivity;
    }

    public void setItemPlacementDirty(boolean dirty) {
        mItemPlacementDirty = dirty;
    }

    /**
     * The share of a page width by which the neighbouring pages peek into the side margins while
     * an item is dragged; the drag tips are drawn past it. The pages do not peek here.
     */
    public static float getDragTipScale(Launcher launcher) {
        return 0f;
    }

    public boolean isItemPlacementDirty() {
        return mItemPlacementDirty;
    }

    /** Scratch list of the views a dragged item overlaps; reused and cleared by each reorder pass. */
    private final java.util.ArrayList<View> mIntersectingViews = new java.util.ArrayList<>();

    public java.util.ArrayList<View> getIntersectingViews() {
        return mIntersectingViews;
    }

    /** Cancels the reorder move animation of the child, if one runs. */
    public void cancelViewReorderAnimator(View child) {
        if (child != null && child.getLayoutParams() instanceof CellLayoutLayoutParams) {
            // The entry is removed before cancel, so the end listener in animateChildToPosition
            // finds no animator for these params and runs any pending after-reorder action at
            // once.
            Animator running = mReorderAnimators.remove(child.getLayoutParams());
            if (running != null) {
                running.cancel();
            }
        }
    }

    /**
     * Moves a child to a cell with a translation animation; permanent moves change its real cell,
     * others its temporary cell. Returns false when the view is not a child of this layout.
     */
    public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration,
            int delay, boolean permanent, boolean adjustOccupied) {
        ShortcutAndWidgetContainer clc = getShortcutsAndWidgets();
        // Only direct children of the item container that have cell params can move.
        if (clc.indexOfChild(child) == -1 || !(child.getLayoutParams() instanceof CellLayoutLayoutParams)) {
            return false;
        }
        final CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        final ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
        // A running move of the same child is cancelled first. Its end listener then sees no entry
        // for lp, so a pending after-reorder action runs now, before the new move.
        Animator running = mReorderAnimators.remove(lp);
        if (running != null) {
            running.cancel();
        }
        // The old pixel position is read before setupLp recomputes lp.x and lp.y from the new
        // cell.
        final int oldX = lp.x;
        final int oldY = lp.y;
        // Permanent moves adjust the real occupancy and temporary ones adjust mTmpOccupied. The
        // old area is cleared before the new one is set, so cells shared by both stay marked.
        if (adjustOccupied) {
            GridOccupancy occupied = permanent ? mOccupied : mTmpOccupied;
            mark(occupied, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
            mark(occupied, cellX, cellY, lp.cellHSpan, lp.cellVSpan, true);
        }
        // A permanent move also updates the item's cell so the model data matches; a temporary
        // move only touches tmpCellX and tmpCellY.
        if (permanent) {
            lp.cellX = cellX;
            lp.cellY = cellY;
            if (info != null) {
                info.cellX = cellX;
                info.cellY = cellY;
            }
        } else {
            lp.tmpCellX = cellX;
            lp.tmpCellY = cellY;
        }
        clc.setupLp(child);
        final int newX = lp.x;
        final int newY = lp.y;
        // The child is laid out at its new place at once and offset back so that it appears
        // unmoved, then the animator shrinks the offset to zero. Example: old x 0 and new x 110
        // give a translation of -110 at the start, -55 halfway and 0 at the end.
        child.setTranslationX(oldX - newX);
        child.setTranslationY(oldY - newY);
        clc.layoutChild(child);
        android.animation.ValueAnimator va = android.animation.ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(duration);
        // Negative delays are clamped to zero.
        va.setStartDelay(Math.max(0, delay));
        mReorderAnimators.put(lp, va);
        va.addUpdateListener(animation -> {
            float r = (Float) animation.getAnimatedValue();
            child.setTranslationX(r * (oldX - newX));
            child.setTranslationY(r * (oldY - newY));
        });
        va.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                child.setTranslationX(0);
                child.setTranslationY(0);
                // The listener removes only its own entry, so a newer animator stored for the same
                // params is kept.
                if (mReorderAnimators.get(lp) == animation) {
                    mReorderAnimators.remove(lp);
                }
                // The after-reorder action runs only once no animator for these params remains.
                Runnable action = mReorderAnimators.containsKey(lp) ? null : mActionsAfterReorder.remove(lp);
                if (action != null) {
                    action.run();
                }
            }
        });
        va.start();
        return true;
    }

    // ---------------------------------------------------------------- drag hooks

    /** A drag entered this layout. */
    public void onDragEnter(DropTarget.DragObject d) {
        setIsDragOverlapping(true);
    }

    /** The drag left this layout. */
    public void onDragExit(DropTarget.DragObject d) {
        // Exiting and cancelling both end in onDragExitLocal, which only clears the drag-over
        // flag.
        onDragExitLocal(d);
    }

    /** Clears the drag-over state of this layout. */
    public void onDragExitLocal(DropTarget.DragObject d) {
        setIsDragOverlapping(false);
    }

    /** The drag was cancelled: the dragged item goes back where it came from. */
    public void onDragCancelAndForceGoBack(DropTarget.DragObject d) {
        onDragExitLocal(d);
    }

    /** The item of the view was dropped into a folder. */
    public void onDroppedToFolder(View folderDrop) {
    }

    /** The item was dropped into the folder icon. */
    public void onDroppedToFolder(ItemInfo info, com.android.launcher3.folder.FolderIcon folderIcon) {
    }

    /**
     * Finds a cell for the dragged item near the pixel point; the items of the grid are not moved
     * (the result cell is the nearest vacant region).
     */
    public int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, View dragView, int[] result, int[] resultSpan, int mode) {
        // No item moves here. The result is the nearest vacant region for the full span; when none
        // is free, both the cell and the span come back as -1, -1.
        if (resultSpan == null) resultSpan = new int[2];
        result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        resultSpan[0] = result[0] >= 0 ? spanX : -1;
        resultSpan[1] = result[0] >= 0 ? spanY : -1;
        return result;
    }

    // ---------------------------------------------------------------- push reorder
    // The solution's map holds the proposed cell of every item; rect is the area (in cells) the
    // dropped item takes. The methods below move items of the map out of that area.

    /**
     * Pushes views (and whatever they bump into) out of rect along direction. A diagonal
     * direction is tried one axis at a time, a straight one also reversed. The solution is left
     * unchanged when no push fits in the grid.
     */
    public boolean attemptPushInDirection(ArrayList<View> views, Rect rect, int[] direction,
            View ignoreView, ItemConfiguration solution) {
        // Only the sign of each component counts. Example: direction {1, 1} tries {1, 0} and then
        // {0, 1}, while {0, -1} tries {0, -1} and then {0, 1}.
        int dx = Integer.signum(direction[0]);
        int dy = Integer.signum(direction[1]);
        int[][] tries = dx != 0 && dy != 0
                ? new int[][] {{dx, 0}, {0, dy}}
                : new int[][] {{dx, dy}, {-dx, -dy}};
        for (int[] dir : tries) {
            // A {0, 0} direction gives two zero tries, both skipped, so the method returns false.
            if (dir[0] == 0 && dir[1] == 0) {
                continue;
            }
            // Each try starts from a saved copy and is restored on failure, because
            // pushViewsInDirection changes the cells in place.
            solution.save();
            if (pushViewsInDirection(views, rect, dir, ignoreView, solution)) {
                return true;
            }
            solution.restore();
        }
        return false;
    }

    private boolean pushViewsInDirection(ArrayList<View> views, Rect rect, int[] dir,
            View ignoreView, ItemConfiguration solution) {
        // Views that have moved so far; an overlap forces a further push only when one of the pair
        // has moved.
        ArrayList<View> moved = new ArrayList<>();
        for (View v : views) {
            // First every view in views shifts one step. A view missing from the map, or one that
            // leaves the grid, fails this try.
            if (solution.map.get(v) == null || !shiftCell(solution.map.get(v), dir)) {
                return false;
            }
            moved.add(v);
        }
        // Every move can only go further along dir, so the loop ends within the grid's size.
        int limit = (mCountX + mCountY + 1) * (solution.map.size() + 1);
        // Example: a 4x4 grid holding 5 items allows (4+4+1)*6 = 54 passes before the push is
        // given up.
        boolean changed = true;
        // Whole passes repeat until one moves nothing: items overlapping rect keep moving, and
        // items struck by a moved item move as well.
        while (changed) {
            if (--limit < 0) {
                return false;
            }
            changed = false;
            for (View v : solution.map.keySet()) {
                if (v == ignoreView) {
                    continue;
                }
                CellAndSpan cs = solution.map.get(v);
                // cellRect returns a new Rect, so intersect changing it leaves cs untouched.
                boolean mustMove = cellRect(cs).intersect(rect);
                if (!mustMove) {
                    for (View u : solution.map.keySet()) {
                        // Pairs in which neither item has moved are skipped, so items that
                        // overlapped before the push are left alone.
                        if (u == v || u == ignoreView
                                || (!moved.contains(u) && !moved.contains(v))) {
                            continue;
                        }
                        CellAndSpan other = solution.map.get(u);
                        // Of two overlapping items the one further along dir gives way.
                        if (Rect.intersects(cellRect(cs), cellRect(other))
                                && projection(cs, dir) >= projection(other, dir)) {
                            mustMove = true;
                            break;
                        }
                    }
                }
                if (mustMove) {
                    // Leaving the grid fails the whole push, and attemptPushInDirection restores
                    // the saved solution.
                    if (!shiftCell(cs, dir)) {
                        return false;
                    }
                    if (!moved.contains(v)) {
                        moved.add(v);
                    }
                    changed = true;
                }
            }
        }
        return true;
    }

    /**
     * Moves views together (keeping their arrangement) to the nearest place where their bounds
     * are free of the other items and of rect.
     */
    public boolean addViewsToTempLocation(ArrayList<View> views, Rect rect, int[] direction,
            View dragView, ItemConfiguration solution) {
        // An empty list counts as a failure, not as nothing to do.
        if (views.isEmpty()) {
            return false;
        }
        // bounds is the union of all the views' cells in cell units; the group moves as one block
        // of that size.
        Rect bounds = null;
        for (View v : views) {
            CellAndSpan cs = solution.map.get(v);
            if (cs == null) {
                return false;
            }
            if (bounds == null) {
                bounds = cellRect(cs);
            } else {
                bounds.union(cellRect(cs));
            }
        }
        // The moving views and the dragged view are left out of the occupancy so they do not block
        // themselves, while rect is marked as taken.
        ArrayList<View> skip = new ArrayList<>(views);
        skip.add(dragView);
        int[] to = findNearestFree(occupancyWithout(solution, skip, rect), bounds, direction);
        if (to == null) {
            return false;
        }
        for (View v : views) {
            CellAndSpan cs = solution.map.get(v);
            // Every view shifts by the block's move, keeping their relative places. Example:
            // bounds at (1, 1) moving to (3, 0) add 2 to each x and -1 to each y.
            cs.cellX += to[0] - bounds.left;
            cs.cellY += to[1] - bounds.top;
        }
        return true;
    }

    /** Moves one view to the nearest place free of the other items and of rect. */
    public boolean addViewToTempLocation(View view, Rect rect, int[] direction,
            ItemConfiguration solution) {
        CellAndSpan cs = solution.map.get(view);
        if (cs == null) {
            return false;
        }
        ArrayList<View> skip = new ArrayList<>();
        skip.add(view);
        // The single view is left out of the occupancy and placed at the nearest free spot for its
        // own span.
        int[] to = findNearestFree(occupancyWithout(solution, skip, rect), cellRect(cs), direction);
        if (to == null) {
            return false;
        }
        cs.cellX = to[0];
        cs.cellY = to[1];
        return true;
    }

    private GridOccupancy occupancyWithout(ItemConfiguration solution, ArrayList<View> skip,
            Rect rect) {
        // Built fresh from the solution's proposed cells rather than from mOccupied, so it
        // reflects the layout being planned.
        GridOccupancy occupancy = new GridOccupancy(mCountX, mCountY);
        for (View v : solution.map.keySet()) {
            if (!skip.contains(v)) {
                occupancy.markCells(solution.map.get(v), true);
            }
        }
        occupancy.markCells(rect, true);
        return occupancy;
    }

    /**
     * The free cell nearest to bounds' origin where bounds fit, preferring (at equal distance)
     * places along direction; null if none.
     */
    private int[] findNearestFree(GridOccupancy occupancy, Rect bounds, int[] direction) {
        int[] best = null;
        float bestScore = Float.MAX_VALUE;
        // Tries every top-left position at which a block of bounds' size fits inside the grid.
        for (int y = 0; y + bounds.height() <= mCountY; y++) {
            for (int x = 0; x + bounds.width() <= mCountX; x++) {
                if (!occupancy.isRegionVacant(x, y, bounds.width(), bounds.height())) {
                    continue;
                }
                int ddx = x - bounds.left;
                int ddy = y - bounds.top;
                // The score is the distance moved, lowered by 0.1 when the move points along
                // direction and raised by 0.1 against it, so direction only breaks near-ties.
                // Example: with direction {1, 0}, one cell right scores 0.9 and one cell left
                // scores 1.1.
                float score = (float) Math.hypot(ddx, ddy)
                        - 0.1f * Math.signum(ddx * direction[0] + ddy * direction[1]);
                // A strict comparison keeps the first row-major position among equal scores.
                if (score < bestScore) {
                    bestScore = score;
                    best = new int[] {x, y};
                }
            }
        }
        return best;
    }

    private boolean shiftCell(CellAndSpan cs, int[] dir) {
        // The cell is changed even when it ends up off the grid; the callers then restore or
        // discard the solution.
        cs.cellX += dir[0];
        cs.cellY += dir[1];
        return cs.cellX >= 0 && cs.cellY >= 0 && cs.cellX + cs.spanX <= mCountX
                && cs.cellY + cs.spanY <= mCountY;
    }

    private static Rect cellRect(CellAndSpan cs) {
        return new Rect(cs.cellX, cs.cellY, cs.cellX + cs.spanX, cs.cellY + cs.spanY);
    }

    private static int projection(CellAndSpan cs, int[] dir) {
        // The position along dir; larger means further in the push direction. Example: cell (2, 3)
        // with dir {0, -1} gives -3.
        return cs.cellX * dir[0] + cs.cellY * dir[1];
    }

    /** Starts (or adjusts) the hint animations of the items a reorder would move. */
    public void beginOrAdjustReorderPreviewAnimations(ItemConfiguration solution, View dragView,
            int mode) {
    }

    /** Distance of the dragged item's visual center to the center of the cell. */
    public float getDistanceFromWorkspaceCellVisualCenter(ItemInfo info, float x, float y,
            int[] cell) {
        // Measures from (x, y) to the center of the single cell at cell.
        return getDistanceFromWorkspaceCellVisualCenter(x, y, cell);
    }

    /** Horizontal space the grid leaves unused. */
    public int getUnusedHorizontalSpace() {
        // Example: a measured width of 460 with no padding, 4 cells of 100 px and 10 px gaps
        // leaves 460 - 400 - 30 = 30 px.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - (mCountX * mCellWidth) - (Math.max(0, mCountX - 1) * mBorderSpace.x);
    }

    /** Hooks around onMeasure for logging. */
    public void injectOnMeasureLog1(int widthMeasureSpec, int heightMeasureSpec) {
    }

    public void injectOnMeasureLog2(int widthMeasureSpec, int heightMeasureSpec) {
    }

    /** Whether changes of this layout are animated. */
    public boolean requireAnimate() {
        return isAttachedToWindow() && getVisibility() == VISIBLE;
    }

    // ---------------------------------------------------------------- drawing state

    public void setIsDragOverlapping(boolean isDragOverlapping) {
        // Invalidates only on a change, because onDraw shows mBackground while the flag is set.
        if (mIsDragOverlapping != isDragOverlapping) {
            mIsDragOverlapping = isDragOverlapping;
            invalidate();
        }
    }

    public boolean getIsDragOverlapping() {
        return mIsDragOverlapping;
    }

    public void setSpringLoadedProgress(float progress) {
        // Float.compare also counts NaN as equal to NaN, so repeated NaN values do not invalidate.
        if (Float.compare(progress, mSpringLoadedProgress) != 0) {
            mSpringLoadedProgress = progress;
            invalidate();
        }
    }

    public float getSpringLoadedProgress() {
        return mSpringLoadedProgress;
    }

    public Drawable getScrimBackground() {
        return mBackground;
    }

    public void enableHardwareLayer(boolean hasLayer) {
        // Only the item container gets the layer; this view's own drawing is not cached.
        mShortcutsAndWidgets.setLayerType(hasLayer ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    // ---------------------------------------------------------------- children

    /** Adds a view at its cell; returns false when the cell is off the grid. */
    public boolean addViewToCellLayout(View child, int index, int childId,
            CellLayoutLayoutParams params, boolean markCells) {
        // Only the top-left cell is checked against the grid; an oversized span is not rejected,
        // and mark clips it at the edge.
        final CellLayoutLayoutParams lp = params;
        // Generate an id for each view, this assumes we have at most 256x256 cells
        // per workspace screen
        if (lp.cellX >= 0 && lp.cellX <= mCountX - 1 && lp.cellY >= 0 && lp.cellY <= mCountY - 1) {
            // If the horizontal or vertical span is set to -1, it is taken to
            // mean that it spans the extent of the CellLayout
            if (lp.cellHSpan < 0) lp.cellHSpan = mCountX;
            if (lp.cellVSpan < 0) lp.cellVSpan = mCountY;
            // The child gets its id and joins the container first, because
            // markCellsAsOccupiedForView ignores views whose parent is not the container.
            child.setId(childId);
            mShortcutsAndWidgets.addView(child, index, lp);
            if (markCells) markCellsAsOccupiedForView(child);
            return true;
        }
        return false;
    }

    @Override
    public void removeAllViews() {
        // The occupancy is cleared together with the children, so no stale marks remain.
        clearOccupiedCells();
        mShortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        // With no items nothing happens, and the occupancy is not cleared either.
        if (mShortcutsAndWidgets.getChildCount() > 0) {
            clearOccupiedCells();
            mShortcutsAndWidgets.removeAllViewsInLayout();
        }
    }

    @Override
    public void removeView(View view) {
        // Unmarking comes before removal because markCellsAsUnoccupiedForView ignores views no
        // longer attached to the container.
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        // The child is looked up and unmarked while it is still attached, for the same reason.
        markCellsAsUnoccupiedForView(mShortcutsAndWidgets.getChildAt(index));
        mShortcutsAndWidgets.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        markCellsAsUnoccupiedForView(view);
        mShortcutsAndWidgets.removeViewInLayout(view);
    }

    /** Removes a child of this view group itself (not an item of the grid). */
    public void removeViewNative(View view) {
        // Bypasses the override above, so no cells are unmarked and the item container is not
        // involved.
        super.removeView(view);
    }

    public View getChildAt(int cellX, int cellY) {
        return mShortcutsAndWidgets.getChildAt(cellX, cellY);
    }

    /** Area widgets (widgets, cards, stacks...) of the page whose area widget type matches. */
    public ArrayList<com.android.launcher3.card.IAreaWidget> getAreaWidgets(
            @com.android.launcher3.card.IAreaWidget.AreaWidgetType int type) {
        ArrayList<com.android.launcher3.card.IAreaWidget> result = new ArrayList<>();
        // Only direct children of the item container are checked, not views nested inside them.
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child instanceof com.android.launcher3.card.IAreaWidget
                    && ((com.android.launcher3.card.IAreaWidget) child).isOfAreaWidgetType(type)) {
                result.add((com.android.launcher3.card.IAreaWidget) child);
            }
        }
        return result;
    }

    /** The items of the views on the page, in child order. */
    public ArrayList<ItemInfo> getItemInfoList() {
        ArrayList<ItemInfo> result = new ArrayList<>();
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            Object tag = mShortcutsAndWidgets.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                result.add((ItemInfo) tag);
            }
        }
        return result;
    }

    /** The folder icons on the page. */
    public ArrayList<com.android.launcher3.folder.FolderIcon> findFolderIcon() {
        ArrayList<com.android.launcher3.folder.FolderIcon> result = new ArrayList<>();
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child instanceof com.android.launcher3.folder.FolderIcon) {
                result.add((com.android.launcher3.folder.FolderIcon) child);
            }
        }
        return result;
    }

    /** The cards of the page whose area kind is the given one. */
    public ArrayList<com.android.launcher3.card.LauncherCardView> getAreaWidgets(
            com.android.launcher3.card.IAreaWidget.WIDGET_TYPE type) {
        ArrayList<com.android.launcher3.card.LauncherCardView> result = new ArrayList<>();
        // Filters the mask-based lookup down to card views; type.mask is the int type that the
        // other overload takes.
        for (com.android.launcher3.card.IAreaWidget child : getAreaWidgets(type.mask)) {
            if (child instanceof com.android.launcher3.card.LauncherCardView) {
                result.add((com.android.launcher3.card.LauncherCardView) child);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- occupancy

    private static void mark(GridOccupancy grid, int cellX, int cellY, int spanX, int spanY,
            boolean value) {
        // A negative start cell marks nothing, and spans past the edge are clipped. Example: cell
        // (3, 0) with a 2x1 span on a 4-wide grid marks only column 3.
        if (cellX < 0 || cellY < 0) return;
        for (int x = cellX; x < cellX + spanX && x < grid.getCountX(); x++) {
            for (int y = cellY; y < cellY + spanY && y < grid.getCountY(); y++) {
                grid.cells[x][y] = value;
            }
        }
    }

    public void clearOccupiedCells() {
        mark(mOccupied, 0, 0, mCountX, mCountY, false);
    }

    public void markCellsAsOccupiedForView(View view) {
        // Views not attached to the item container, or without cell params, are ignored.
        if (view == null || view.getParent() != mShortcutsAndWidgets) return;
        if (!(view.getLayoutParams() instanceof CellLayoutLayoutParams)) return;
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
        mark(mOccupied, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, true);
    }

    public void markCellsAsUnoccupiedForView(View view) {
        if (view == null || view.getParent() != mShortcutsAndWidgets) return;
        if (!(view.getLayoutParams() instanceof CellLayoutLayoutParams)) return;
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) view.getLayoutParams();
        mark(mOccupied, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, false);
    }

    public boolean isOccupied(int x, int y) {
        // Cells outside the grid count as occupied, so callers probing edges need no bounds
        // checks.
        if (x >= 0 && x < mCountX && y >= 0 && y < mCountY) {
            return mOccupied.cells[x][y];
        }
        return true;
    }

    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        return mOccupied.isAvailable(x, y, spanX, spanY);
    }

    /** Finds the first (row-major) region of the span that is free; false when there is none. */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        if (cellXY == null) {
            cellXY = new int[2];
        }
        // Rows run top to bottom and columns left to right, and the first fit wins. Example: a 2x1
        // span on a 4-wide row whose first cell is taken lands at x 1.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (mOccupied.isAvailable(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** The first empty 1x1 cell, from the start (or from the end when reverse); null if full. */
    public int[] findFirstEmptyCell(boolean reverse) {
        // Walks row-major indices; on a 4-wide grid, index 5 is cell (1, 1), and reverse starts
        // from the bottom-right cell.
        int total = mCountX * mCountY;
        for (int i = 0; i < total; i++) {
            int index = reverse ? total - 1 - i : i;
            int x = index % mCountX;
            int y = index / mCountX;
            if (!mOccupied.cells[x][y]) {
                return new int[] {x, y};
            }
        }
        return null;
    }

    /** The cell of the last single-cell icon in row-major order into outCell ({-1, -1} if none). */
    public View findLastIconView(int[] outCell) {
        View last = null;
        int lastIndex = -1;
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) continue;
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            // Only single-cell items count; widgets and larger items are skipped.
            if (lp.cellHSpan != 1 || lp.cellVSpan != 1) continue;
            // Row-major index, so the highest index belongs to the last icon. Example: with 4
            // columns, cell (2, 1) is index 6.
            int index = lp.cellY * mCountX + lp.cellX;
            if (index > lastIndex) {
                lastIndex = index;
                last = child;
            }
        }
        // outCell is written only when it holds two entries; it gets -1, -1 when there is no icon.
        if (outCell != null && outCell.length >= 2) {
            outCell[0] = last == null ? -1 : lastIndex % mCountX;
            outCell[1] = last == null ? -1 : lastIndex / mCountX;
        }
        return last;
    }

    /**
     * Closes the gap at the empty cell: the single-cell icons after it (before it when reverse)
     * move one free cell towards it, in row-major order, keeping their order. Items spanning
     * several cells stay. The ignored view (for example the dragged one) does not move.
     */
    public void fillUpEmptyCell(int[] emptyCell, View ignoreView, boolean animate,
            boolean reverse) {
        // A missing, short or negative empty cell does nothing.
        if (emptyCell == null || emptyCell.length < 2 || emptyCell[0] < 0 || emptyCell[1] < 0) {
            return;
        }
        java.util.List<View> icons = new java.util.ArrayList<>();
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child == ignoreView || !(child.getLayoutParams() instanceof CellLayoutLayoutParams)) {
                continue;
            }
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            if (lp.cellHSpan == 1 && lp.cellVSpan == 1) {
                icons.add(child);
            }
        }
        // Icons are ordered by row-major index and reversed for reverse, so the loop works outward
        // from the hole.
        icons.sort((a, b) -> Integer.compare(indexOf(a), indexOf(b)));
        if (reverse) java.util.Collections.reverse(icons);
        // Row-major index of the cell to fill next.
        int hole = emptyCell[1] * mCountX + emptyCell[0];
        int total = mCountX * mCountY;
        Object activity = com.android.launcher3.views.ActivityContext.lookupContextNoThrow(
                getContext());
        Launcher launcher = activity instanceof Launcher ? (Launcher) activity : null;
        for (View child : icons) {
            int index = indexOf(child);
            // Icons at or before the hole stay put (at or after it when reverse); only icons past
            // it move toward it.
            if (reverse ? index >= hole : index <= hole) continue;
            // The chain stops once the hole leaves the grid or is already taken.
            if (hole < 0 || hole >= total || mOccupied.cells[hole % mCountX][hole / mCountX]) {
                break;
            }
            int x = hole % mCountX;
            int y = hole / mCountX;
            if (animate) {
                // Animated moves are permanent and adjust mOccupied, just like the direct branch
                // below.
                animateChildToPosition(child, x, y, REORDER_ANIMATION_DURATION, 0, true, true);
            } else {
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                // Unmark, change the cell, then mark again, so that the occupancy follows the
                // move.
                markCellsAsUnoccupiedForView(child);
                lp.cellX = x;
                lp.cellY = y;
                if (child.getTag() instanceof ItemInfo) {
                    ((ItemInfo) child.getTag()).cellX = x;
                    ((ItemInfo) child.getTag()).cellY = y;
                }
                markCellsAsOccupiedForView(child);
            }
            if (launcher != null && child.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) child.getTag();
                // Each move is also saved through the Launcher's model writer; without a Launcher
                // context only the views move.
                launcher.getModelWriter().moveItemInDatabase(info, info.container, info.screenId,
                        x, y);
            }
            // The next hole is the first free cell after (before) the filled one.
            int next = hole;
            // Searches onward for the next free cell, skipping taken ones; the icon's old cell has
            // just been freed. Example: 4 columns, hole 2 filled, cell 3 taken and cell 4 free
            // gives a next hole of 4.
            do {
                next += reverse ? -1 : 1;
            } while (next >= 0 && next < total && mOccupied.cells[next % mCountX][next / mCountX]);
            hole = next;
        }
        // Animated moves lay themselves out, while direct moves need a layout pass.
        if (!animate) requestLayout();
    }

    private int indexOf(View child) {
        // Casts without a check; every child passed in was already filtered for cell params.
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        return lp.cellY * mCountX + lp.cellX;
    }

    /** The card with the identity {card type, card id} on this page, or null. */
    public com.android.launcher3.card.LauncherCardView findCard(int[] cardIdentify) {
        if (cardIdentify == null) return null;
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            // A wrapper container is replaced by its target view before the card lookup.
            if (child instanceof com.android.launcher.layout.WrapMultiSizeViewContainer) {
                child = ((com.android.launcher.layout.WrapMultiSizeViewContainer) child)
                        .getTargetView();
            }
            // The first child whose lookup finds a card wins.
            if (child instanceof com.oplus.card.manager.domain.ICardView) {
                com.android.launcher3.card.LauncherCardView card =
                        ((com.oplus.card.manager.domain.ICardView) child).findCardView(cardIdentify);
                if (card != null) return card;
            }
        }
        return null;
    }

    /** Shows where the dragged item would land: the cells of the span are outlined. */
    public void visualizeDropLocation(int cellX, int cellY, int spanX, int spanY,
            DropTarget.DragObject dragObject) {
        // The same cell and span as last time needs no redraw.
        if (mDragOutlineCell[0] == cellX && mDragOutlineCell[1] == cellY
                && mDragOutlineSpan[0] == spanX && mDragOutlineSpan[1] == spanY) {
            return;
        }
        mDragOutlineCell[0] = cellX;
        mDragOutlineCell[1] = cellY;
        mDragOutlineSpan[0] = spanX;
        mDragOutlineSpan[1] = spanY;
        invalidate();
    }

    /** Removes the drop location outline. */
    public void clearDragOutlines() {
        mDragOutlineCell[0] = mDragOutlineCell[1] = -1;
        mDragOutlineSpan[0] = mDragOutlineSpan[1] = 0;
        invalidate();
    }

    /**
     * The bookkeeping of the last children: icons pushed past the end of this page that move on
     * to the next page.
     */
    public com.android.launcher.layout.LastChildHelper getLastChildHelper() {
        // Created on first use and kept afterwards.
        if (mLastChildHelper == null) {
            mLastChildHelper = new com.android.launcher.layout.LastChildHelper();
        }
        return mLastChildHelper;
    }

    /** Whether an item of this page is being dragged (set when a drag starts from it). */
    public boolean isDragging() {
        return mIsDragging;
    }

    public void setDragging(boolean dragging) {
        mIsDragging = dragging;
    }

    /** The number of columns of the page. */
    public int getMaxColumn() {
        return mCountX;
    }

    /**
     * The direction from the drop region of the span (at the target cell, or else the nearest
     * region to the point) towards the drag point, as -1, 0 or 1 per axis, into resultDirection.
     */
    public void getDirectionVectorForDrop(int dragViewCenterX, int dragViewCenterY, int spanX,
            int spanY, View dragView, int[] targetCell, int[] resultDirection) {
        // A valid target cell is used as given; otherwise the nearest region of the span is
        // searched whether occupied or not.
        int[] cell = targetCell != null && targetCell.length >= 2 && targetCell[0] >= 0
                && targetCell[1] >= 0 ? targetCell
                : findNearestArea(dragViewCenterX, dragViewCenterY, spanX, spanY, null, false);
        // When no region is found, the direction is {0, 0}.
        if (cell == null || cell[0] < 0) {
            resultDirection[0] = 0;
            resultDirection[1] = 0;
            return;
        }
        Rect region = new Rect();
        // The direction runs from the region's pixel center to the drag point.
        cellToRect(cell[0], cell[1], spanX, spanY, region);
        float deltaX = dragViewCenterX - region.exactCenterX();
        float deltaY = dragViewCenterY - region.exactCenterY();
        resultDirection[0] = 0;
        resultDirection[1] = 0;
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        // A move mostly along one axis counts for that axis only; a diagonal one for both.
        double angle = Math.atan2(deltaY, deltaX);
        // |cos| > 0.5 holds within 60 degrees of the horizontal, and |sin| > 0.5 within 60 degrees
        // of the vertical, so both hold between 30 and 60 degrees. Example: delta (10, 1) gives
        // {1, 0}, and delta (10, 10) gives {1, 1}.
        if (Math.abs(Math.cos(angle)) > 0.5f) {
            resultDirection[0] = (int) Math.signum(deltaX);
        }
        if (Math.abs(Math.sin(angle)) > 0.5f) {
            resultDirection[1] = (int) Math.signum(deltaY);
        }
    }

    /**
     * The area a child would take at the cell (its span placed there), for the animations that
     * squeeze it away; relative to this view.
     */
    public Rect getWorkspaceCellVisualCenterCompatBig(View child, int cellX, int cellY) {
        // A null child, or one without cell params, counts as 1x1, and spans below 1 are raised to
        // 1.
        int spanX = 1;
        int spanY = 1;
        if (child != null && child.getLayoutParams() instanceof CellLayoutLayoutParams) {
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            spanX = Math.max(1, lp.cellHSpan);
            spanY = Math.max(1, lp.cellVSpan);
        }
        Rect rect = new Rect();
        cellToRect(cellX, cellY, spanX, spanY, rect);
        return rect;
    }

    /** The area the child at the cell would take there (a single cell when the cell is empty). */
    public Rect getWorkspaceCellVisualCenterCompatBig(int cellX, int cellY) {
        return getWorkspaceCellVisualCenterCompatBig(getChildAt(cellX, cellY), cellX, cellY);
    }

    /** Whether any reorder animation of a child is still running (they leave the map on end). */
    public boolean hasReorderAnimatorRunning() {
        // Every animator removes its own entry when it ends, whether it finishes or is cancelled.
        return !mReorderAnimators.isEmpty();
    }

    /** Makes every child lay out at its temporary cell (during a reorder) or its real one. */
    public void setUseTempCoords(boolean useTempCoords) {
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (child.getLayoutParams() instanceof CellLayoutLayoutParams) {
                ((CellLayoutLayoutParams) child.getLayoutParams()).setUseTmpCoords(useTempCoords);
            }
        }
    }

    /** Whether there is an empty cell before the given cell (in row-major order). */
    public boolean hasEmptyCellAhead(int cellX, int cellY) {
        // Checks every cell with a lower row-major index. Example: cell (1, 1) on a 4-wide grid
        // checks indices 0 to 4.
        int end = cellY * mCountX + cellX;
        for (int i = 0; i < end && i < mCountX * mCountY; i++) {
            if (!mOccupied.cells[i % mCountX][i / mCountX]) {
                return true;
            }
        }
        return false;
    }

    /** Finds the empty region of the span closest to the pixel point. */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        // Only vacant regions count in this overload.
        return findNearestArea(pixelX, pixelY, spanX, spanY, result, true);
    }

    /** Finds the region of the span closest to the pixel point; ignoreOccupied allows any. */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result,
            boolean onlyVacant) {
        // Convert the point to the centre of the top left cell of the span.
        pixelX -= (mCellWidth + mBorderSpace.x) * (spanX - 1) / 2f;
        // Moving the point back by half the span's extra size lets it be compared with the center
        // of the top-left cell. Example: a span of 3 with 100 px cells and 10 px gaps moves the
        // point 110 px left.
        pixelY -= (mCellHeight + mBorderSpace.y) * (spanY - 1) / 2f;
        // Writes into result when one is given; the cell stays -1, -1 when no region qualifies.
        final int[] bestXY = result != null ? result : new int[2];
        double bestDistance = Double.MAX_VALUE;
        bestXY[0] = -1;
        bestXY[1] = -1;
        // Only top-left cells at which the whole span fits inside the grid are tried.
        for (int y = 0; y < mCountY - (spanY - 1); y++) {
            for (int x = 0; x < mCountX - (spanX - 1); x++) {
                if (onlyVacant && !mOccupied.isAvailable(x, y, spanX, spanY)) {
                    continue;
                }
                cellToCenterPoint(x, y, mTmpPoint);
                double distance = Math.hypot(mTmpPoint[0] - pixelX, mTmpPoint[1] - pixelY);
                // A strict comparison keeps the first row-major region among equal distances.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestXY[0] = x;
                    bestXY[1] = y;
                }
            }
        }
        return bestXY;
    }

    /**
     * Finds the region closest to the pixel point for the largest span between the minimum and
     * the wanted span that fits; its cell goes to {@code result} and its span to
     * {@code resultSpan} (-1, -1 and 0, 0 when none fits).
     */
    public int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, boolean onlyVacant, int[] result, int[] resultSpan) {
        final int[] bestXY = result != null ? result : new int[2];
        bestXY[0] = -1;
        bestXY[1] = -1;
        if (resultSpan != null) {
            resultSpan[0] = 0;
            resultSpan[1] = 0;
        }
        int[] cell = new int[2];
        // Tries spans from largest to smallest, height in the outer loop, and returns at the first
        // span that has a region. Example: wanted 2x2 with minimum 1x1 tries spanX by spanY as
        // 2x2, 1x2, 2x1, 1x1.
        for (int y = spanY; y >= minSpanY; y--) {
            for (int x = spanX; x >= minSpanX; x--) {
                findNearestArea(pixelX, pixelY, x, y, cell, onlyVacant);
                if (cell[0] >= 0 && cell[1] >= 0) {
                    bestXY[0] = cell[0];
                    bestXY[1] = cell[1];
                    if (resultSpan != null) {
                        resultSpan[0] = x;
                        resultSpan[1] = y;
                    }
                    return bestXY;
                }
            }
        }
        return bestXY;
    }

    // ---------------------------------------------------------------- geometry

    /** Top-left pixel of a cell, relative to this view. */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        // Each step across is one cell plus one gap. Example: with padding 8, 100 px cells and 10
        // px gaps, column 2 starts at 8 + 2*110 = 228.
        result[0] = hStartPadding + cellX * (mCellWidth + mBorderSpace.x);
        result[1] = vStartPadding + cellY * (mCellHeight + mBorderSpace.y);
    }

    /** Center pixel of a cell, relative to this view. */
    public void cellToCenterPoint(int cellX, int cellY, int[] result) {
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    /** Center pixel of a region of cells, relative to this view. */
    public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        // Uses mTempRect as scratch; result may be mTmpPoint, because cellToRect has finished with
        // it by the time the center is written.
        cellToRect(cellX, cellY, spanX, spanY, mTempRect);
        result[0] = mTempRect.centerX();
        result[1] = mTempRect.centerY();
    }

    /** Pixel bounds of a region of cells, relative to this view. */
    public void cellToRect(int cellX, int cellY, int cellHSpan, int cellVSpan, Rect resultRect) {
        cellToPoint(cellX, cellY, mTmpPoint);
        // A span includes the gaps between its cells but none outside them. Example: 2 cells of
        // 100 px with a 10 px gap are 210 px wide.
        int width = cellHSpan * mCellWidth + (cellHSpan - 1) * mBorderSpace.x;
        int height = cellVSpan * mCellHeight + (cellVSpan - 1) * mBorderSpace.y;
        resultRect.set(mTmpPoint[0], mTmpPoint[1], mTmpPoint[0] + width, mTmpPoint[1] + height);
    }

    /** The cell under a pixel point, clamped to the grid. */
    public void pointToCellExact(int x, int y, int[] result) {
        // Integer division maps a point in a gap to the cell before it, max(1, ...) avoids
        // dividing by zero before the first measure, and the clamp keeps padding points on the
        // grid. Example: x 230 with padding 8 and 110 px steps gives (230-8)/110 = 2.
        result[0] = (x - getPaddingLeft()) / Math.max(1, mCellWidth + mBorderSpace.x);
        result[1] = (y - getPaddingTop()) / Math.max(1, mCellHeight + mBorderSpace.y);
        result[0] = Math.max(0, Math.min(result[0], mCountX - 1));
        result[1] = Math.max(0, Math.min(result[1], mCountY - 1));
    }

    public float getDistanceFromWorkspaceCellVisualCenter(float x, float y, int[] cell) {
        regionToCenterPoint(cell[0], cell[1], 1, 1, mTmpPoint);
        return (float) Math.hypot(x - mTmpPoint[0], y - mTmpPoint[1]);
    }

    // ---------------------------------------------------------------- reorder

    /** Copies the current cell of every child into the solution (temporary or final cells). */
    public void copyCurrentStateToSolution(ItemConfiguration solution, boolean temp) {
        int childCount = mShortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) continue;
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            CellAndSpan c;
            // temp picks tmpCellX and tmpCellY; the spans always come from the params.
            if (temp) {
                c = new CellAndSpan(lp.tmpCellX, lp.tmpCellY, lp.cellHSpan, lp.cellVSpan);
            } else {
                c = new CellAndSpan(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
            }
            solution.add(child, c);
        }
    }

    /** Makes the temporary position of a view its final position. */
    public void commitViewResizeState(View child) {
        if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) return;
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        // Temporary cells are copied only while they are in use; the flag is cleared either way.
        if (lp.isUseTmpCoords()) {
            lp.cellX = lp.tmpCellX;
            lp.cellY = lp.tmpCellY;
        }
        lp.setUseTmpCoords(false);
    }

    // ---------------------------------------------------------------- measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSize = widthSize - (getPaddingLeft() + getPaddingRight());
        int childHeightSize = heightSize - (getPaddingTop() + getPaddingBottom());
        // The cells share the space inside padding and gaps evenly. Example: width 460, no
        // padding, 4 columns and 10 px gaps give (460-30)/4 = 107 px cells.
        if (mFixedCellWidth < 0 || mFixedCellHeight < 0) {
            int cw = (childWidthSize - Math.max(0, mCountX - 1) * mBorderSpace.x) / Math.max(1, mCountX);
            int ch = (childHeightSize - Math.max(0, mCountY - 1) * mBorderSpace.y) / Math.max(1, mCountY);
            // The container is told only when the cell size actually changes.
            if (cw != mCellWidth || ch != mCellHeight) {
                mCellWidth = Math.max(0, cw);
                mCellHeight = Math.max(0, ch);
                mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY,
                        mBorderSpace);
            }
        }
        // Fixed sizes win over the spec; otherwise the spec's size is taken whatever its mode.
        int newWidth = mFixedWidth > 0 ? mFixedWidth : widthSize;
        int newHeight = mFixedHeight > 0 ? mFixedHeight : heightSize;
        // The container always gets exactly the space inside the padding, never a negative size.
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, newWidth - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, newHeight - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Only the container is laid out here; the items inside it are placed by their cells.
        mShortcutsAndWidgets.layout(left, top, left + mShortcutsAndWidgets.getMeasuredWidth(),
                top + mShortcutsAndWidgets.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn only while a drag is over the page, at whatever alpha it
        // currently has.
        if (mBackground != null && mIsDragOverlapping) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
        int[] location = new int[2];
        // Delegated drawings are drawn under the items here and over them in dispatchDraw, each
        // translated to its cell's top-left pixel.
        for (DelegatedCellDrawing drawing : mDelegatedCellDrawings) {
            cellToPoint(drawing.mDelegateCellX, drawing.mDelegateCellY, location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            drawing.drawUnderItem(canvas);
            canvas.restore();
        }
        // The outline shows only after visualizeDropLocation set a cell and a positive width;
        // clearDragOutlines resets it.
        if (mDragOutlineCell[0] >= 0 && mDragOutlineCell[1] >= 0 && mDragOutlineSpan[0] > 0) {
            Rect outline = new Rect();
            cellToRect(mDragOutlineCell[0], mDragOutlineCell[1], mDragOutlineSpan[0],
                    mDragOutlineSpan[1], outline);
            canvas.drawRect(outline, mDragOutlinePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs after the children are drawn, so drawOverItem paints on top of the items.
        super.dispatchDraw(canvas);
        int[] location = new int[2];
        for (DelegatedCellDrawing drawing : mDelegatedCellDrawings) {
            cellToPoint(drawing.mDelegateCellX, drawing.mDelegateCellY, location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            drawing.drawOverItem(canvas);
            canvas.restore();
        }
    }

    /** Adds a drawing over a cell (a folder preview background); it draws until removed. */
    public void addDelegatedCellDrawing(DelegatedCellDrawing drawing) {
        // A drawing already present is not added twice.
        if (!mDelegatedCellDrawings.contains(drawing)) {
            mDelegatedCellDrawings.add(drawing);
        }
        invalidate();
    }

    public void removeDelegatedCellDrawing(DelegatedCellDrawing drawing) {
        mDelegatedCellDrawings.remove(drawing);
        invalidate();
    }

    /** A copy of the drawings over cells, so that callers may remove some while going through. */
    public java.util.List<DelegatedCellDrawing> getDelegatedCellDrawings() {
        return new java.util.ArrayList<>(mDelegatedCellDrawings);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params created here are CellLayout.LayoutParams, a subtype of CellLayoutLayoutParams, so
        // checkLayoutParams accepts them.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayoutLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Draws something over a cell (folder preview backgrounds, drop hints). */
    public abstract static class DelegatedCellDrawing {
        /**
         * The cell whose top-left pixel becomes the drawing's canvas origin in onDraw and
         * dispatchDraw.
         */
        public int mDelegateCellX;
        public int mDelegateCellY;

        public abstract void drawUnderItem(Canvas canvas);

        public abstract void drawOverItem(Canvas canvas);
    }

    /** Layout parameters of a child of the grid: its cell and span. */
    public static class LayoutParams extends CellLayoutLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(CellLayoutLayoutParams source) {
            super(source);
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(cellX, cellY, cellHSpan, cellVSpan);
        }

        /** The child id given by {@link #setup(int, boolean, int, int, int, int)}. */
        public int childId;
        /** Whether the cell was given for a right-to-left layout. */
        public boolean isRtl;

        /** Places the child at the cell and span and keeps its child id. */
        public void setup(int childId, boolean rtl, int cellX, int cellY, int spanX, int spanY) {
            // Stores the id and direction, then sets the cell and span through setAllCellAndSpan.
            this.childId = childId;
            this.isRtl = rtl;
            setAllCellAndSpan(cellX, cellY, spanX, spanY);
        }
    }
}
