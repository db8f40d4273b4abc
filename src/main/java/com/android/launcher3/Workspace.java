/*
 * Lays out the home screen pages, each a CellLayout stored under a screen id in mWorkspaceScreens,
 * with mScreenOrder giving their order. Inserting, removing and sorting pages change both together
 * with the child views, and the order is stored through LauncherModel. A drag starts in startDrag
 * or beginDragShared, which hide the item and hand it to the launcher's drag controller.
 * onDragOver then tracks the target layout, arms spring-loaded scrolling at the side edges and
 * shows grouping feedback; onDrop groups, reorders or adds the item, and onDropCompleted and
 * onDragEnd clear the drag fields. Page transition callbacks wait by key until
 * onPageEndTransition.
 */
package com.android.launcher3;

import android.content.Context;
import android.animation.LayoutTransition;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.celllayout.CellInfo;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.OplusSpringLoadedDragController;
import com.android.launcher3.dragndrop.SpringLoadedDragController;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.LauncherBindableItemsContainer;

import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.touch.WorkspaceTouchListener;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.stack.utils.DropToCreateUtils;
import com.android.launcher3.stack.view.IDropToCreatableView;
import com.android.launcher3.widget.BaseWidgetSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home screen pages: a paged view of CellLayouts, one per screen id, that holds the
 * workspace items and accepts drops.
 */
public abstract class Workspace<T extends View & PageIndicator> extends OplusDragScrollerPagedView<T>
        implements DropTarget, DragSource, DragController.DragListener, Insettable,
        LauncherBindableItemsContainer, WorkspaceLayoutManager,
        StateManager.StateHandler<LauncherState> {

    /**
     * The page index that moveToDefaultScreen snaps back to: the first page.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * saveScreenOrder never stores the extra empty page, and a drop onto it makes it a regular
     * page through commitExtraEmptyScreens.
     */
    public static final int EXTRA_EMPTY_SCREEN_ID = WorkspaceLayoutManager.EXTRA_EMPTY_SCREEN_ID;

    /**
     * Looked up from the context in the constructor, before anything that needs it.
     */
    protected Launcher mLauncher;
    /** The launcher's drag controller, which the workspace's drop targets register with. */
    public com.android.launcher3.dragndrop.OplusDragController mDragController;
    /** The cell layouts by screen id. */
    protected final IntSparseArrayMap<CellLayout> mWorkspaceScreens = new IntSparseArrayMap<>();
    /** The screen ids in page order. */
    protected final IntArray mScreenOrder = new IntArray();

    /** The cell info of the item being dragged (null when the drag did not start here). */
    public CellInfo mDragInfo;
    /**
     * The layout under the drag, a page or the hotseat. It is set on every onDragOver and cleared
     * by onDragEnter, onDragExit and onDragEnd.
     */
    protected CellLayout mDragTargetLayout = null;
    /**
     * Chosen by onDrop in the same way, hotseat first, and kept after the drop.
     */
    protected CellLayout mDropToLayout = null;
    protected CellLayout mDragOverlappingLayout = null;
    /**
     * Armed with the neighbour page while the drag stays in a side scroll zone, and cancelled when
     * the drag leaves the zone, on exit and at the end of the drag.
     */
    private final SpringLoadedDragController mSpringLoadedDragController;
    /** The item view under the drag that the drop would group with, and its create feedback. */
    private View mDragOverView;
    /**
     * When set, the feedback is a preview background that clearDragOverFeedback animates back to
     * rest; when null, the view under the drag was told onDragEnter itself.
     */
    private com.android.launcher3.folder.OplusPreviewBackground mGroupCreateBg;
    /** Whether the current drop goes onto a folder (set by the drop logic, cleared per drag). */
    private boolean mIsDropOnFolder;

    public SpringLoadedDragController getSpringLoadedDragController() {
        return mSpringLoadedDragController;
    }

    public boolean isDropOnFolder() {
        return mIsDropOnFolder;
    }

    public void setDropOnFolder(boolean dropOnFolder) {
        mIsDropOnFolder = dropOnFolder;
    }
    /**
     * Filled by findDropOverView and then by performReorder; a negative coordinate means no cell
     * was found.
     */
    protected int[] mTargetCell = new int[2];
    protected final int[] mTempXY = new int[2];
    public final float[] mTempFXY = new float[2];
    /**
     * Set by findDropOverView in the coordinates of the target layout. onDrop reads it afterwards
     * for performReorder, so it must be filled first.
     */
    public float[] mDragViewVisualCenter = new float[2];

    protected boolean mIsSwitchingState = false;
    /**
     * Insertion ordered, so callbacks run in the order they were added; adding under a key that is
     * already present replaces the callback but keeps its place.
     */
    private final Map<String, Runnable> mPageTransitionEndCallbacks = new LinkedHashMap<>();
    /**
     * Same ordering rules; these callbacks run after the page transition end callbacks.
     */
    private final Map<String, Runnable> mSwipeUpEndPendingCallbacks = new LinkedHashMap<>();
    /** Stack views whose replacement waits for the drag view, with the reason they wait. */
    private ArrayList<kotlin.Pair<Integer, StackGroupView>> mCurrentStackViewList;
    /** Stack views created ahead of a drop, replaced by their final item afterwards. */
    private final ArrayList<StackGroupView> mPreCreateStackViewList = new ArrayList<>();
    private static final String TAG = "Workspace";
    /**
     * setState and setStateWithAnimation hand every launcher state change to it.
     */
    protected final WorkspaceStateTransitionAnimation mStateTransitionAnimation;
    /**
     * Installed as the workspace's own touch listener in the constructor.
     */
    protected final WorkspaceTouchListener mWorkspaceTouchListener;
    /** The first commit's drag hooks of the workspace (the long-pressed item's popup before a drag). */
    protected final com.android.launcher.WorkspaceInjector mWorkspaceInjector =
            new com.android.launcher.WorkspaceInjector();
    protected LauncherOverlayManager.LauncherOverlay mLauncherOverlay;
    protected boolean mFolderOrStackOpenInDragging;
    protected boolean mCreatingFolder;
    protected boolean mBigFolderIntercept;
    protected boolean mRemovingExtraEmptyScreen;
    /**
     * Turned into pixels by getDragScrollZone: 20 dp at density 3 is 60 px.
     */
    private static final int DRAG_SCROLL_ZONE_DP = 20;
    /**
     * The duration in ms of the move that alignCellLayout animates for each item.
     */
    private static final int ALIGN_DURATION = 300;
    /** How long a dropped view animates into its place (the drag layer's default drop animation). */
    private static final int ANIMATE_VIEW_DURATION = 250;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The launcher must already be reachable from the context, as its drag controller is read
     * without a null check. The touch listener is installed only after the collaborators it is
     * built with exist.
     */
    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        mDragController = mLauncher.getDragController();
        mSpringLoadedDragController = new OplusSpringLoadedDragController(mLauncher);
        mStateTransitionAnimation = new WorkspaceStateTransitionAnimation(mLauncher, this);
        mWorkspaceTouchListener = new WorkspaceTouchListener(mLauncher, this);
        setOnTouchListener(mWorkspaceTouchListener);
        mWorkspaceInjector.init(com.android.launcher.Launcher.getLauncherOrNull(context));
    }

    /** Sets the transition transform of every page for the end of a state transition. */
    public void setFinalTransitionTransform() {
        // Every child is cast to CellLayout, so the workspace must hold only pages.
        for (int i = 0; i < getChildCount(); i++) {
            setFinalTransitionTransform((CellLayout) getChildAt(i));
        }
    }

    public void setFinalTransitionTransform(CellLayout layout) {
        if (layout != null) {
            layout.setScaleX(1f);
            layout.setScaleY(1f);
        }
    }

    public void resetTransitionTransform() {
        for (int i = 0; i < getChildCount(); i++) {
            resetTransitionTransform((CellLayout) getChildAt(i));
        }
    }

    /**
     * Unlike setFinalTransitionTransform, this also clears the translation.
     */
    public void resetTransitionTransform(CellLayout layout) {
        if (layout != null) {
            layout.setScaleX(1f);
            layout.setScaleY(1f);
            layout.setTranslationX(0f);
            layout.setTranslationY(0f);
        }
    }

    /**
     * The bounds of a widget view on the drag layer; an aligned-span widget fills its cells, so
     * its view bounds are its layout bounds either way.
     */
    public Rect getWidgetLayoutRect(View widget, boolean isAlignSpan) {
        return getWidgetLayoutRect(widget);
    }

    /** The bounds of a widget view on the drag layer. */
    public Rect getWidgetLayoutRect(View widget) {
        Rect r = new Rect();
        // Without a drag layer the rect stays empty, at 0,0,0,0.
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(widget, r);
        }
        return r;
    }


    /** Whether a folder is being created from two items (its animation runs). */
    public boolean isCreatingFolder() {
        return mCreatingFolder;
    }

    public void setCreatingFolder(boolean creatingFolder) {
        mCreatingFolder = creatingFolder;
    }

    /** Whether the current page is shown: the workspace and the page are visible and opaque. */
    public boolean isCurrentPageVisibility() {
        View page = getPageAt(getCurrentPage());
        // isShown covers the visibility of the parents; alpha is checked on its own, since a fully
        // faded view still counts as shown.
        return isShown() && getAlpha() > 0f && page != null
                && page.getVisibility() == VISIBLE && page.getAlpha() > 0f;
    }

    /** The width of the zones at the side edges in which a drag scrolls to the next page. */
    public int getDragScrollZone() {
        // Converted from the current density on every call: 20 dp at density 2.75 rounds to 55 px.
        return Math.round(DRAG_SCROLL_ZONE_DP * getResources().getDisplayMetrics().density);
    }

    public float[] getDragViewVisualCenter() {
        return mDragViewVisualCenter;
    }

    /**
     * An open big folder tells whether it takes the current move (a horizontal move inside it);
     * the pages then do not scroll. Reset when a new touch starts.
     */
    public void setMBigFolderIntercept(boolean intercept) {
        mBigFolderIntercept = intercept;
    }

    public boolean getMBigFolderIntercept() {
        return mBigFolderIntercept;
    }

    /** A stack card on the page handles the current gesture: the workspace leaves it alone. */
    public boolean mStackCardIntercept;

    public void setStackCardIntercept(boolean intercept) {
        mStackCardIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // Both intercept flags live for one gesture: they are cleared on each new down, before
        // being tested, so a flag set during one gesture does not block the next.
        if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            mBigFolderIntercept = false;
            mStackCardIntercept = false;
        }
        // While a big folder or a stack card owns the gesture, the workspace does not intercept,
        // so the pages do not scroll and the child keeps the events.
        if (mBigFolderIntercept || mStackCardIntercept) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** The cell layout of the current page, or null. */
    public CellLayout getCurrentCellLayout() {
        View page = getPageAt(getCurrentPage());
        // Also null when the current page is not a CellLayout or there are no pages.
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    @Override
    public void setState(LauncherState toState) {
        mStateTransitionAnimation.setState(toState);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        mStateTransitionAnimation.setStateWithAnimation(toState, config, animation);
    }

    public WorkspaceStateTransitionAnimation getStateTransitionAnimation() {
        return mStateTransitionAnimation;
    }

    /** The listener of touches on the empty parts of the pages (long press, double tap). */
    public WorkspaceTouchListener getWorkspaceTouchListener() {
        return mWorkspaceTouchListener;
    }

    /** The overlay left of the first page that over scrolling reveals, or null. */
    public LauncherOverlayManager.LauncherOverlay getLauncherOverlay() {
        return mLauncherOverlay;
    }

    public void setLauncherOverlay(LauncherOverlayManager.LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
    }

    /** Whether the item drag sees an open folder or stack; updated when one opens or closes. */
    public boolean isFolderOrStackOpenInDragging() {
        return mFolderOrStackOpenInDragging;
    }

    /** A folder finished opening: a running drag now goes on inside it. */
    public void updateFolderOpenInDragging() {
        // True only while a drag runs and a folder is open; a null at any step gives false.
        mFolderOrStackOpenInDragging = mLauncher != null && mLauncher.getDragController() != null
                && mLauncher.getDragController().isDragging()
                && AbstractFloatingView.getOpenView(mLauncher, AbstractFloatingView.TYPE_FOLDER) != null;
    }

    /** A folder or stack finished opening: a running drag now goes on inside it. */
    public void updateFolderOrStackOpenInDragging() {
        // The type mask matches either a folder or a stack.
        mFolderOrStackOpenInDragging = mLauncher != null && mLauncher.getDragController() != null
                && mLauncher.getDragController().isDragging()
                && AbstractFloatingView.getOpenView(mLauncher,
                        AbstractFloatingView.TYPE_FOLDER | AbstractFloatingView.TYPE_STACK) != null;
    }

    /** The open folder closed: drags go back to the pages. */
    public void onCurrentFolderClosed() {
        mFolderOrStackOpenInDragging = false;
    }

    /** The open stack closed: drags go back to the pages. */
    public void onCurrentStackClosed() {
        mFolderOrStackOpenInDragging = false;
    }

    /**
     * The screen lock state changed; returns whether the workspace handled it. Pages snap back
     * when the screen locks during a page transition.
     */
    public boolean onScreenLockStateChange(com.android.keyguardservice.ScreenLockState state) {
        // A null or already handled state is left alone and reported as not handled.
        if (state == null || state.isHandled()) {
            return false;
        }
        // Snaps only when no finger drives the pages, so a scroll under the user's touch is left
        // to finish.
        if (isPageInTransition() && !isHandlingTouch()) {
            snapToPage(getNextPage());
            return true;
        }
        return false;
    }

    /** Starts dragging the view of the cell from this workspace; it is the drag's cell until the drop. */
    public void startDrag(CellInfo cellInfo, DragOptions options) {
        // Set before the drag begins because onDrop reads mDragInfo.cell to move the dragged view;
        // onDropCompleted clears it.
        mDragInfo = cellInfo;
        beginDragShared(cellInfo.cell, this, options);
    }

    /** Starts dragging the child from the source with the given options. */
    public void beginDragShared(View child, DragSource source, DragOptions options) {
        Object tag = child.getTag();
        // A view without an ItemInfo tag, or no launcher, starts no drag and the view stays
        // visible.
        if (!(tag instanceof ItemInfo) || mLauncher == null) {
            return;
        }
        ItemInfo info = (ItemInfo) tag;
        int[] loc = new int[2];
        // loc gets the child's top left in drag layer coordinates, and the returned scale, the
        // child's total scale there, is passed twice to startDrag.
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(child, loc);
        // An icon is dragged as its picture while it stays, hidden, in its cell
        Drawable picture = child instanceof BubbleTextView
                ? new com.android.launcher3.graphics.DragPreviewProvider(child).createDrawable() : null;
        // The cell keeps the hidden view so its place stays taken; onDrop shows it again or
        // animates the drag view into it.
        child.setVisibility(INVISIBLE);
        com.android.launcher3.dragndrop.DraggableView draggable =
                child instanceof com.android.launcher3.dragndrop.DraggableView
                        ? (com.android.launcher3.dragndrop.DraggableView) child : null;
        // A null options becomes a fresh DragOptions, so the inject hook and the drag controller
        // always get one.
        DragOptions dragOptions = options == null ? new DragOptions() : options;
        // Runs before startDrag, so the hook sees the options before the drag controller does.
        mWorkspaceInjector.beginDragSharedInject(child, info, dragOptions);
        // Icons are dragged as their preview picture; any other view is handed over as itself.
        if (picture != null) {
            mLauncher.getDragController().startDrag(picture, draggable, loc[0], loc[1], source,
                    info, null, null, scale, scale, dragOptions);
        } else {
            mLauncher.getDragController().startDrag(child, draggable, loc[0], loc[1], source, info,
                    null, null, scale, scale, dragOptions);
        }
    }

    public void beginDragShared(View child, DragSource source) {
        beginDragShared(child, source, new DragOptions());
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    /** Whether the pages show side by side in pairs (two-panel layout). */
    public boolean isTwoPanelEnabled() {
        return com.android.common.util.DisplayUtils.isTwoPanelEnabled(mLauncher);
    }

    public Hotseat getHotseat() {
        return mLauncher == null ? null : mLauncher.getHotseat();
    }

    // ---------------------------------------------------------------- screens

    public IntArray getScreenOrder() {
        return mScreenOrder;
    }

    public CellLayout getScreenWithId(int screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    public CellLayout getScreenWithId(Integer screenId) {
        // A null id gives null instead of failing on unboxing.
        return screenId == null ? null : mWorkspaceScreens.get(screenId);
    }

    public int getIdForScreen(CellLayout layout) {
        int index = mWorkspaceScreens.indexOfValue(layout);
        // The hotseat, and any layout not in the map, give -1.
        return index != -1 ? mWorkspaceScreens.keyAt(index) : -1;
    }

    public int getPageIndexForScreenId(int screenId) {
        // indexOfChild of null is -1, so an unknown id gives -1.
        return indexOfChild(mWorkspaceScreens.get(screenId));
    }

    public int getScreenIdForPageIndex(int index) {
        // Indices outside mScreenOrder give -1 instead of throwing.
        if (0 <= index && index < mScreenOrder.size()) {
            return mScreenOrder.get(index);
        }
        return -1;
    }

    /** Adds a new empty screen at the end (before the extra empty screens). */
    public CellLayout insertNewWorkspaceScreen(int screenId) {
        return insertNewWorkspaceScreen(screenId, getChildCount());
    }

    public CellLayout insertNewWorkspaceScreen(int screenId, int insertIndex) {
        // Ids are unique keys; a second page with an id that is already present is refused with an
        // exception.
        if (mWorkspaceScreens.containsKey(screenId)) {
            throw new RuntimeException("Screen id " + screenId + " already exists!");
        }
        CellLayout newScreen = createCellLayout();
        newScreen.setScreenId(screenId);
        mWorkspaceScreens.put(screenId, newScreen);
        // Clamped to the size of mScreenOrder so the id list and the children stay at the same
        // index: with ids [1, 2], an index of 5 becomes 2, an append.
        insertIndex = Math.max(0, Math.min(insertIndex, mScreenOrder.size()));
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }

    /** Creates the cell layout of a new page. */
    protected CellLayout createCellLayout() {
        // Every page is an OplusCellLayout, whatever the subclass of the workspace.
        CellLayout page = new OplusCellLayout(getContext());
        // A page has the grid's columns and rows.
        InvariantDeviceProfile idp = LauncherAppState.getIDP(getContext());
        page.setGridSize(idp.getNumColumns(), idp.getNumRows());
        return page;
    }

    public boolean hasExtraEmptyScreens() {
        // A workspace of one page never counts as having an extra page, even when that page has
        // the extra id.
        return mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID) && getChildCount() > 1;
    }

    public void addExtraEmptyScreens() {
        // Adds at most one extra page; a second call while it exists does nothing.
        if (!mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
        }
    }

    /**
     * Turns the extra empty screen into a regular screen with a new id; returns the new ids
     * (empty when there was no extra screen).
     */
    public com.android.launcher3.util.IntSet commitExtraEmptyScreens() {
        com.android.launcher3.util.IntSet result = new com.android.launcher3.util.IntSet();
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl == null) return result;
        // The new id is one more than the largest id in mScreenOrder, counting every entry: ids 0
        // and 3 give 4 unless a larger id is present.
        int newId = 0;
        for (int i = 0; i < mScreenOrder.size(); i++) {
            newId = Math.max(newId, mScreenOrder.get(i) + 1);
        }
        // The page keeps its view position and only its key changes; its new id goes to the end of
        // mScreenOrder, which is where addExtraEmptyScreens put the extra page.
        mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);
        mWorkspaceScreens.put(newId, cl);
        cl.setScreenId(newId);
        mScreenOrder.add(newId);
        result.add(newId);
        // Stored at once, so the new page survives a reload of the model.
        saveScreenOrder();
        return result;
    }

    /** Writes the rows of the screens, in page order (the extra empty screens have none). */
    private void saveScreenOrder() {
        IntArray screens = new IntArray();
        for (int i = 0; i < mScreenOrder.size(); i++) {
            // Every id in EXTRA_EMPTY_SCREEN_IDS is left out, so the placeholder pages never reach
            // the database.
            if (!WorkspaceLayoutManager.EXTRA_EMPTY_SCREEN_IDS.contains(mScreenOrder.get(i))) {
                screens.add(mScreenOrder.get(i));
            }
        }
        LauncherModel.updateWorkspaceScreenOrder(getContext(), screens);
    }

    public void removeExtraEmptyScreen(boolean stripEmptyScreens) {
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl != null) {
            mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
            mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);
            // The map entry, the order entry and the view are all dropped, so the three stay
            // matched.
            removeView(cl);
        }
        if (stripEmptyScreens) {
            stripEmptyScreens();
        }
    }

    /** Removes every page that holds no item (the first page always stays). */
    public void stripEmptyScreens() {
        // Skipped while a page transition runs, because removing pages would shift the page
        // indices under the scroll.
        if (isPageInTransition()) {
            return;
        }
        IntArray removeScreens = new IntArray();
        // Ids are collected first and removed in a second pass, so mScreenOrder does not change
        // during the scan.
        for (int i = 0; i < mScreenOrder.size(); i++) {
            int id = mScreenOrder.get(i);
            CellLayout cl = mWorkspaceScreens.get(id);
            // FIRST_SCREEN_ID stays even when it is empty, so the workspace keeps at least that
            // page.
            if (id != FIRST_SCREEN_ID && cl != null
                    && cl.getShortcutsAndWidgets().getChildCount() == 0) {
                removeScreens.add(id);
            }
        }
        int pageShift = 0;
        for (int i = 0; i < removeScreens.size(); i++) {
            int id = removeScreens.get(i);
            CellLayout cl = mWorkspaceScreens.get(id);
            mWorkspaceScreens.remove(id);
            mScreenOrder.removeValue(id);
            // Each page removed before the current one shifts it left. With current page 3 and
            // pages 1 and 2 removed, the first removal counts, the second page then sits at index
            // 1 and counts too, so the current page becomes 1.
            if (indexOfChild(cl) < mCurrentPage) {
                pageShift++;
            }
            removeView(cl);
        }
        if (pageShift > 0) {
            setCurrentPage(mCurrentPage - pageShift);
        }
        // The order is stored only when a page was actually removed.
        if (!removeScreens.isEmpty()) {
            saveScreenOrder();
        }
    }

    public void removeAllWorkspaceScreens() {
        // The views, the order and the map are all emptied, so no stale id is left behind.
        removeAllViews();
        mScreenOrder.clear();
        mWorkspaceScreens.clear();
    }

    /** All the cell layouts of the workspace, followed by the hotseat. */
    /**
     * A drag left the items it could have grouped with: every folder preview background still
     * shown over a cell shrinks back and stops being drawn.
     */
    public void clearGroupCreatePreviewBg() {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            for (CellLayout.DelegatedCellDrawing drawing : layout.getDelegatedCellDrawings()) {
                // Only preview backgrounds are touched; other delegated drawings stay as they are.
                if (drawing instanceof com.android.launcher3.folder.PreviewBackground) {
                    ((com.android.launcher3.folder.PreviewBackground) drawing).animateToRest();
                }
            }
        }
    }

    public CellLayout[] getWorkspaceAndHotseatCellLayouts() {
        // The pages in child order, then the hotseat last when there is one; every child is cast
        // to CellLayout.
        int screenCount = getChildCount();
        Hotseat hotseat = getHotseat();
        CellLayout[] layouts = new CellLayout[screenCount + (hotseat != null ? 1 : 0)];
        for (int screen = 0; screen < screenCount; screen++) {
            layouts[screen] = (CellLayout) getChildAt(screen);
        }
        if (hotseat != null) {
            layouts[screenCount] = hotseat;
        }
        return layouts;
    }

    public ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
        ArrayList<ShortcutAndWidgetContainer> childrenLayouts = new ArrayList<>();
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            childrenLayouts.add(layout.getShortcutsAndWidgets());
        }
        return childrenLayouts;
    }

    /** The cell layout that holds the view, or null. */
    public CellLayout getParentCellLayoutForView(View v) {
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            // Searches the hotseat as well, after the pages; a view in neither gives null.
            if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
                return layout;
            }
        }
        return null;
    }

    public HashMap<Integer, ArrayList<ItemInfo>> getAllCellLayoutItems() {
        HashMap<Integer, ArrayList<ItemInfo>> result = new HashMap<>();
        // Every id in mScreenOrder gets an entry, an empty list when no page has that id or the
        // page is empty. The hotseat is not included, and views without an ItemInfo tag are
        // skipped.
        for (int i = 0; i < mScreenOrder.size(); i++) {
            int id = mScreenOrder.get(i);
            CellLayout cl = mWorkspaceScreens.get(id);
            ArrayList<ItemInfo> items = new ArrayList<>();
            if (cl != null) {
                ShortcutAndWidgetContainer c = cl.getShortcutsAndWidgets();
                for (int j = 0; j < c.getChildCount(); j++) {
                    Object tag = c.getChildAt(j).getTag();
                    if (tag instanceof ItemInfo) items.add((ItemInfo) tag);
                }
            }
            result.put(id, items);
        }
        return result;
    }

    // ---------------------------------------------------------------- items

    /** Adds the view of an item to its screen (or the hotseat) at the item's cell. */
    public boolean addInScreen(View child, ItemInfo info) {
        // The position and span come from the item; for the hotseat, its screenId is not used.
        return addInScreen(child, info.container, info.screenId, info.cellX, info.cellY,
                info.spanX, info.spanY);
    }

    public boolean addInScreenFromBind(View child, ItemInfo info) {
        return addInScreen(child, info);
    }

    /** Adds the view at the cell of the screen (or the hotseat); false when it does not fit. */
    public boolean addInScreen(View child, int container, int screenId, int x, int y, int spanX,
            int spanY) {
        CellLayout layout;
        // The hotseat container ignores screenId; any other container needs a page with that id.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = getHotseat();
        } else {
            layout = getScreenWithId(screenId);
        }
        // With no page for the id, the view is not added and the caller gets false.
        if (layout == null) {
            return false;
        }
        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        // Existing cell layout params are reused and only their cell and span are rewritten, so
        // their other fields are kept.
        if (!(genericLp instanceof CellLayout.LayoutParams)) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }
        com.android.launcher3.hotseat.HotseatLayoutParamsInject.injectInitCellLayoutParams(
                container, child, lp);
        ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
        // The view id follows the item id, so lookups by id find the view; a view without an item
        // gets a freshly generated id.
        int childId = info != null ? info.id : View.generateViewId();
        // A view can have only one parent, and adding it to a second one throws, so it first
        // leaves its old container.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // A listener set by the caller is kept; otherwise the workspace's long click listener is
        // set, which starts drags.
        if (!child.hasOnLongClickListeners()) {
            child.setOnLongClickListener(com.android.launcher3.touch.ItemLongClickListener.INSTANCE_WORKSPACE);
        }
        return layout.addViewToCellLayout(child, -1, childId, lp, true);
    }

    public void removeWorkspaceItem(View v) {
        CellLayout parentCell = getParentCellLayoutForView(v);
        if (parentCell != null) {
            parentCell.removeView(v);
        }
    }

    @Override
    public void mapOverItems(ItemOperator op) {
        mapOverItems(op, false);
    }

    /** Runs the operator over every item view until it returns true. */
    public void mapOverItems(ItemOperator op, boolean includeInStack) {
        // The pages come first, then the hotseat, and the first true from op stops the whole walk;
        // info is null for views without an ItemInfo tag.
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int i = 0; i < container.getChildCount(); i++) {
                View item = container.getChildAt(i);
                ItemInfo info = item.getTag() instanceof ItemInfo ? (ItemInfo) item.getTag() : null;
                if (op.evaluate(info, item)) {
                    return;
                }
            }
        }
    }

    /** The view of the item (the same info, or the same id), or null. */
    public View getFirstMatch(ItemInfo target) {
        if (target == null) {
            return null;
        }
        View[] result = new View[1];
        mapOverItems((info, v) -> {
            // Matches the same object or any item with the same id; the first match in page order,
            // then the hotseat, wins.
            if (info != null && (info == target || info.id == target.id)) {
                result[0] = v;
                return true;
            }
            return false;
        });
        return result[0];
    }

    /** Measures the widget again at the span of its item (after its options changed). */
    public void measureWidget(ItemInfo info, View widget, Rect padding) {
        // Only a widget already placed in a cell container can be measured again; anything else is
        // left alone.
        if (widget == null || !(widget.getParent() instanceof ShortcutAndWidgetContainer)) {
            return;
        }
        if (padding != null) {
            widget.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) widget.getParent();
        // Measures at the span in the widget's layout params, then asks for a layout to place it.
        container.measureChild(widget);
        container.requestLayout();
    }

    /** Whether the extra empty screen is being removed (its animation runs). */
    public boolean isRemovingExtraEmptyScreen() {
        return mRemovingExtraEmptyScreen;
    }

    public void setRemovingExtraEmptyScreen(boolean removing) {
        mRemovingExtraEmptyScreen = removing;
    }

    /** Whether scrolling past the first page moves the overlay (there is one, on page 0). */
    public boolean shouldScrollOverlay() {
        // The overlay sits left of page 0, so it scrolls only while that page is current.
        return mLauncherOverlay != null && getCurrentPage() == 0;
    }

    /** Ends a running page scroll and puts the pages at the scroll of the target page. */
    public void resetFinalScroll() {
        // A running scroll is finished first, so getNextPage gives its target and no fling moves
        // the pages afterwards.
        if (!isScrollFinished()) {
            forceFinishScroller();
        }
        int page = getNextPage();
        // Out-of-range page indices are skipped.
        if (page >= 0 && page < getPageCount()) {
            scrollTo(getScrollForPage(page), getScrollY());
        }
    }

    /** Same as {@link #onPageEndTransition()}, for callers outside the paged view. */
    public void onPageEndTranstion() {
        onPageEndTransition();
    }

    /** The cell layout of the page after the one of the layout, or null on the last page. */
    private CellLayout getNextCellLayout(CellLayout layout) {
        int index = indexOfChild(layout);
        // Null for a layout that is not a child and for the last page, since getPageAt past the
        // end gives null.
        View next = index < 0 ? null : getPageAt(index + 1);
        return next instanceof CellLayout ? (CellLayout) next : null;
    }

    /** Whether the page after the layout's page has no free cell (true when there is none). */
    public boolean isAfterPageFull(CellLayout layout) {
        CellLayout next = getNextCellLayout(layout);
        // No next page also counts as full, so callers do not try to push items there.
        return next == null || next.findFirstEmptyCell(false) == null;
    }

    /**
     * Moves the views (the last children pushed off the page) to the free cells of the next
     * page, in order; returns whether all of them moved.
     */
    public boolean addLastChildToNextScreen(CellLayout layout, java.util.List<View> children) {
        CellLayout next = getNextCellLayout(layout);
        if (next == null || children == null) {
            return false;
        }
        int screenId = getIdForScreen(next);
        // Iterates over a copy, because moved views are taken out of children inside the loop.
        for (View child : new ArrayList<>(children)) {
            int[] cell = next.findFirstEmptyCell(false);
            // Stops at the first view that finds no free cell or has other layout params; views
            // moved before it stay moved, and the rest stay in children.
            if (cell == null || !(child.getLayoutParams() instanceof CellLayoutLayoutParams)) {
                return false;
            }
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            lp.cellX = cell[0];
            lp.cellY = cell[1];
            ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
            // Each view is placed before the next empty cell is sought, so successive views take
            // successive free cells.
            next.addViewToCellLayout(child, -1, info == null ? View.NO_ID : info.id, lp, true);
            if (info != null && mLauncher != null) {
                // The database row follows the view, keeping the item's container but taking the
                // next page's screen id.
                mLauncher.getModelWriter().moveItemInDatabase(info, info.container, screenId,
                        cell[0], cell[1]);
            }
            // Removing the moved view leaves in children only the views still to be placed.
            children.remove(child);
        }
        return true;
    }

    /** Writes the items whose icon is a fancy (animated) drawable, page by page. */
    public void dumpFancyIconsToPrintWriter(java.io.PrintWriter writer, String prefix) {
        writer.println(prefix + "Workspace fancy icons:");
        for (int i = 0; i < getPageCount(); i++) {
            View page = getPageAt(i);
            if (!(page instanceof CellLayout)) continue;
            ShortcutAndWidgetContainer container = ((CellLayout) page).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child instanceof BubbleTextView
                        && ((BubbleTextView) child).originFancyDrawable != null) {
                    // Writes the page index, not the screen id.
                    writer.println(prefix + "\tpage " + i + ": " + child.getTag());
                }
            }
        }
    }

    /** Runs the operator over the item views of the pages (not the hotseat) until it stops. */
    public void mapOverScreens(ItemOperator op) {
        // Same stop rule as mapOverItems, but the hotseat is not visited.
        for (int i = 0; i < getPageCount(); i++) {
            View page = getPageAt(i);
            if (!(page instanceof CellLayout)) continue;
            ShortcutAndWidgetContainer container = ((CellLayout) page).getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View item = container.getChildAt(j);
                ItemInfo info = item.getTag() instanceof ItemInfo ? (ItemInfo) item.getTag() : null;
                if (op.evaluate(info, item)) {
                    return;
                }
            }
        }
    }

    /** Runs the action on each page that does not show at the moment. */
    public void forEachUnvisiablePage(java.util.function.Consumer<View> callback) {
        com.android.launcher3.util.IntSet visible = getVisiblePageIndices();
        for (int i = 0; i < getPageCount(); i++) {
            View page = getPageAt(i);
            // Visibility is judged by page index, from the set taken once before the loop.
            if (page != null && !visible.contains(i)) {
                callback.accept(page);
            }
        }
    }

    /**
     * Puts the pivot of an item view of the cell layout on the workspace's pivot, so the item
     * scales about the same point as the whole workspace.
     */
    public void setPivotToScaleCenter(View view, CellLayout cellLayout) {
        int[] workspaceLoc = new int[2];
        int[] viewLoc = new int[2];
        getLocationOnScreen(workspaceLoc);
        view.getLocationOnScreen(viewLoc);
        // A zero scale counts as 1, which avoids dividing by zero.
        float scaleX = view.getScaleX() == 0 ? 1 : view.getScaleX();
        float scaleY = view.getScaleY() == 0 ? 1 : view.getScaleY();
        // The pivot is in the view's unscaled frame, hence the division: a workspace at screen x 0
        // with pivot 540 and a view at screen x 240 with scale 1 give pivotX 300.
        view.setPivotX((workspaceLoc[0] + getPivotX() - viewLoc[0]) / scaleX);
        view.setPivotY((workspaceLoc[1] + getPivotY() - viewLoc[1]) / scaleY);
    }

    /**
     * Shows the overlay left of the first page at once: the pages jump to the first one and the
     * overlay is told it is fully scrolled in, without a scroll animation.
     */
    public void scrollToAssistantScreenWithoutScroll() {
        if (getPageCount() > 0) {
            // An immediate snap without animation, so the overlay reveal is not mixed with a page
            // scroll; with no pages the snap is skipped.
            snapToPageImmediately(0);
        }
        if (mLauncherOverlay != null) {
            // A full begin, change to 1 and end sequence, as a finished scroll interaction would
            // give.
            mLauncherOverlay.onScrollInteractionBegin();
            mLauncherOverlay.onScrollChange(1f, isLayoutRtl());
            mLauncherOverlay.onScrollInteractionEnd();
        }
    }

    public View getHomescreenIconByItemId(int id) {
        View[] result = new View[1];
        mapOverItems((info, v) -> {
            // Matches on id only; the first match in page order, then the hotseat, wins.
            if (info != null && info.id == id) {
                result[0] = v;
                return true;
            }
            return false;
        });
        return result[0];
    }

    // ---------------------------------------------------------------- state

    public boolean isSwitchingState() {
        return mIsSwitchingState;
    }

    public boolean isFinishedSwitchingState() {
        return !mIsSwitchingState;
    }

    public void setSwitchingState(boolean switching) {
        mIsSwitchingState = switching;
    }

    public void moveToDefaultScreen() {
        int page = DEFAULT_PAGE;
        // No snap during a page transition, or when the pages already head for the default page.
        if (!isPageInTransition() && getNextPage() != page) {
            snapToPage(page);
        }
    }

    /**
     * Puts the pivot at the workspace's centre, the point it scales around in the toggle bar; it
     * follows the centre from then on (the toggle bar's handler sets it before the first layout).
     */
    public void updatePivot() {
        resetPivot();
    }

    /** Sets the pivot of a view so that it scales with the workspace around the same point. */
    public void setPivotToScaleWithSelf(View sibling) {
        // Moves the workspace's pivot into the sibling's frame through the difference of their
        // tops and lefts, less the sibling's translation: a workspace at top 100 with pivotY 800
        // and a sibling at top 1500 give pivotY -600.
        sibling.setPivotY(getPivotY() + getTop() - sibling.getTop() - sibling.getTranslationY());
        sibling.setPivotX(getPivotX() + getLeft() - sibling.getLeft() - sibling.getTranslationX());
    }

    public void updateAccessibilityFlags(boolean accessible) {
        // NO_HIDE_DESCENDANTS hides the whole page tree from accessibility, not just the workspace
        // view.
        setImportantForAccessibility(accessible ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    // ---------------------------------------------------------------- page transitions

    /** Runs the callback once, when the current page transition ends (at once if none runs). */
    public void addPageTransitionEndCallback(String key, Runnable callback) {
        // With no transition running, the callback runs at once and nothing is kept; otherwise a
        // later call with the same key replaces it.
        if (!isPageInTransition()) {
            callback.run();
            return;
        }
        mPageTransitionEndCallbacks.put(key, callback);
    }

    /** Runs and removes the pending page transition end callback of the key, if any. */
    public boolean runAndRemovePageEndCallbackIfExist(String key) {
        // Removed before it runs, so the callback does not also run at the end of the transition.
        Runnable r = mPageTransitionEndCallbacks.remove(key);
        if (r != null) {
            r.run();
            return true;
        }
        return false;
    }

    /**
     * Runs the callback once the home gesture settled the pages: at once when no page transition
     * runs, otherwise when it ends. A later callback with the same key replaces the earlier one.
     */
    public void addSwipeUpEndPendingCallback(String key, Runnable callback) {
        if (!isPageInTransition()) {
            // Any pending callback of the key is dropped first, so only the newest one runs.
            mSwipeUpEndPendingCallbacks.remove(key);
            callback.run();
            return;
        }
        mSwipeUpEndPendingCallbacks.put(key, callback);
    }

    /** Runs the callback when the page transition that runs now ends (at once if none runs). */
    public void pendSwipeUpCallbackWhenInPageTransition(Runnable callback) {
        // A fixed key, so each call replaces the previous pending callback.
        addSwipeUpEndPendingCallback("pendSwipeUpCallbackWhenInPageTransition", callback);
    }

    /** Whether the page of this cell layout shows at the moment. */
    public boolean isVisible(CellLayout cellLayout) {
        int index = indexOfChild(cellLayout);
        // A layout that is not a child gives index -1 and false.
        return index >= 0 && getVisiblePageIndices().contains(index);
    }

    /** Whether pages are being added or removed with the layout transition. */
    public boolean isPageViewLayoutTransitionRunning() {
        LayoutTransition transition = getLayoutTransition();
        return transition != null && transition.isRunning();
    }

    public boolean isPageInTransitionByScroll() {
        return isPageInTransition() && mIsBeingDragged;
    }

    @Override
    protected void onPageEndTransition() {
        // The superclass runs first, so the paged view has settled before the callbacks run.
        super.onPageEndTransition();
        if (!mPageTransitionEndCallbacks.isEmpty()) {
            // The values are copied and the map cleared before running, so a callback that adds to
            // the map does not disturb the loop; page transition callbacks run before the swipe-up
            // ones.
            ArrayList<Runnable> callbacks = new ArrayList<>(mPageTransitionEndCallbacks.values());
            mPageTransitionEndCallbacks.clear();
            for (Runnable r : callbacks) r.run();
        }
        if (!mSwipeUpEndPendingCallbacks.isEmpty()) {
            ArrayList<Runnable> callbacks = new ArrayList<>(mSwipeUpEndPendingCallbacks.values());
            mSwipeUpEndPendingCallbacks.clear();
            for (Runnable r : callbacks) r.run();
        }
    }

    // ---------------------------------------------------------------- single page align

    /**
     * Moves the single cell items of the shown pages to the top (or bottom) of their column,
     * keeping their order; items spanning several cells stay where they are.
     */
    public void singlePageAlign(boolean alignBottom) {
        // Only the visible pages are aligned; the other pages keep their layout.
        for (int index : getVisiblePageIndices().toArray()) {
            View page = getPageAt(index);
            if (page instanceof CellLayout) {
                alignCellLayout((CellLayout) page, alignBottom);
            }
        }
    }

    private void alignCellLayout(CellLayout layout, boolean alignBottom) {
        int countX = layout.getCountX();
        int countY = layout.getCountY();
        // fixed marks the cells covered by items larger than one cell, or lying outside the
        // columns; the single cell items skip them.
        boolean[][] fixed = new boolean[countX][countY];
        List<List<View>> columns = new ArrayList<>();
        for (int x = 0; x < countX; x++) columns.add(new ArrayList<>());
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) continue;
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
            if (lp.cellHSpan == 1 && lp.cellVSpan == 1 && lp.cellX >= 0 && lp.cellX < countX) {
                columns.get(lp.cellX).add(child);
            } else {
                // The loops are clamped to the grid, so an item that hangs past the edge marks
                // only its cells inside.
                for (int x = Math.max(0, lp.cellX); x < Math.min(countX, lp.cellX + lp.cellHSpan); x++) {
                    for (int y = Math.max(0, lp.cellY);
                            y < Math.min(countY, lp.cellY + lp.cellVSpan); y++) {
                        fixed[x][y] = true;
                    }
                }
            }
        }
        int screenId = getIdForScreen(layout);
        for (int x = 0; x < countX; x++) {
            List<View> column = columns.get(x);
            // Sorting by row keeps the items' top-to-bottom order within the column.
            column.sort((a, b) -> Integer.compare(
                    ((CellLayoutLayoutParams) a.getLayoutParams()).cellY,
                    ((CellLayoutLayoutParams) b.getLayoutParams()).cellY));
            // Reversed for bottom alignment, so the lowest item fills the bottom row first and the
            // order is kept.
            if (alignBottom) Collections.reverse(column);
            int y = alignBottom ? countY - 1 : 0;
            int step = alignBottom ? -1 : 1;
            // Each item takes the next row that is not fixed: a column with a widget at row 0 and
            // items at rows 1 and 3, aligned to the top, puts the items at rows 1 and 2.
            for (View child : column) {
                while (y >= 0 && y < countY && fixed[x][y]) y += step;
                // Out of rows: the remaining items of the column keep their cells.
                if (y < 0 || y >= countY) break;
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                // Items already in place are neither animated nor written again.
                if (lp.cellY != y) {
                    layout.animateChildToPosition(child, x, y, ALIGN_DURATION, 0, true, false);
                    if (child.getTag() instanceof ItemInfo && mLauncher != null) {
                        ItemInfo info = (ItemInfo) child.getTag();
                        mLauncher.getModelWriter().moveItemInDatabase(info, info.container,
                                screenId, x, y);
                    }
                }
                y += step;
            }
        }
        // Occupancy is rebuilt from every child's layout params, so the grid matches the new
        // cells.
        layout.clearOccupiedCells();
        for (int i = 0; i < container.getChildCount(); i++) {
            layout.markCellsAsOccupiedForView(container.getChildAt(i));
        }
    }

    // ---------------------------------------------------------------- stacks

    public ArrayList<kotlin.Pair<Integer, StackGroupView>> getCurrentStackViewList() {
        return mCurrentStackViewList;
    }

    public void initCurrentStackViewList() {
        // Created once; later calls keep the existing list.
        if (mCurrentStackViewList == null) {
            mCurrentStackViewList = new ArrayList<>();
        }
    }

    public ArrayList<StackGroupView> getPreCreateStackViewList() {
        return mPreCreateStackViewList;
    }

    private boolean isSystemDrag() {
        // A global drag is one that came from outside the launcher.
        return mLauncher != null && mLauncher.getDragController() != null
                && mLauncher.getDragController().isGlobalDragging();
    }

    /** A drag from outside the launcher (system drag) of a card. */
    public boolean isSystemCardDrag() {
        if (!isSystemDrag()) {
            return false;
        }
        DragObject dragObject = mLauncher.getDragController().getDragObject();
        return dragObject != null
                && dragObject.dragInfo instanceof com.android.launcher3.card.LauncherCardInfo;
    }

    /** Whether the drop of the drag object comes from outside the workspace (not a page of it). */
    public boolean isDropExternal(DragObject dragObject) {
        // A null drag object counts as external.
        return dragObject == null || !(dragObject.dragSource instanceof Workspace);
    }

    /** Whether the drag started in a stack of this launcher (not a system drag). */
    public boolean isDragFromStackNoSystem(DragObject dragObject) {
        return dragObject != null && dragObject.dragSource instanceof Stack && !isSystemDrag();
    }

    /** Whether the drag started in a widgets sheet of this launcher (not a system drag). */
    public boolean isDragFromWidgetsSheetNoSystem(DragObject dragObject) {
        return dragObject != null && dragObject.dragSource instanceof BaseWidgetSheet
                && !isSystemDrag();
    }

    /**
     * Whether the view under the drag cannot take part in it: there is none, it is the dragged
     * view itself, or it is hidden or detached.
     */
    public boolean isDragOverViewInvalid(DragObject d, View dragOverView, String tag) {
        boolean invalid;
        if (dragOverView == null || d == null) {
            invalid = true;
        } else if (d.originalView == dragOverView
                || (mDragInfo != null && mDragInfo.cell == dragOverView)) {
            // Dropping onto the dragged view itself, or onto the cell view being dragged, would
            // group an item with itself.
            invalid = true;
        } else {
            invalid = dragOverView.getVisibility() != View.VISIBLE
                    || dragOverView.getParent() == null;
        }
        // Logged only when debug logging is enabled for the tag.
        if (invalid && Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, tag + ": drag over view invalid " + dragOverView);
        }
        return invalid;
    }

    /**
     * Draws the widget view into a drawable. With a content rect only that part of the view
     * is kept.
     */
    public Drawable createWidgetDrawable(ItemInfo info, View widgetView, Rect contentRect) {
        // At least 1 by 1, as a bitmap of zero width or height cannot be created.
        int width = Math.max(1, widgetView.getWidth());
        int height = Math.max(1, widgetView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        widgetView.draw(canvas);
        if (contentRect != null && !contentRect.isEmpty()) {
            Rect bounds = new Rect(contentRect);
            // The rect is clipped to the bitmap, and with no overlap the full image is kept: a 200
            // by 100 view with content rect 150,0 to 300,100 keeps the 50 by 100 strip at its
            // right.
            if (bounds.intersect(0, 0, width, height)) {
                bitmap = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(),
                        bounds.height());
            }
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

    // ---------------------------------------------------------------- drag and drop

    public CellInfo getDragInfo() {
        return mDragInfo;
    }

    public CellLayout getDragTargetLayout() {
        return mDragTargetLayout;
    }

    public int getAnimateViewDuration() {
        return ANIMATE_VIEW_DURATION;
    }

    public int[] getDragTargetCell() {
        return mTargetCell;
    }

    /** The group (folder or stack) in the drag target cell, or null. */
    public com.android.launcher3.stack.view.IGroupView getDragOverGroupView() {
        if (mDragTargetLayout == null || mTargetCell == null) {
            return null;
        }
        // The layout's getChildAt takes cell coordinates here, so this is the item in the target
        // cell.
        View view = mDragTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);
        return view instanceof com.android.launcher3.stack.view.IGroupView
                ? (com.android.launcher3.stack.view.IGroupView) view : null;
    }

    public int[] getTempXY() {
        return mTempXY;
    }

    public CellLayout getCurrentDropLayout() {
        // The next page is the one a running scroll is heading to, so a drop during a page scroll
        // targets it.
        return (CellLayout) getChildAt(getNextPage());
    }

    public int getCurrentDropLayoutIndex() {
        return getNextPage();
    }

    public CellLayout getCurrentDragOverlappingLayout() {
        return mDragOverlappingLayout;
    }

    public CellLayout getDropToLayout() {
        return mDropToLayout;
    }

    /** Whether the drop at the drag object's position lands on the hotseat. */
    public boolean shouldUseHotseatAsDropLayout(DragObject dragObject) {
        Hotseat hotseat = getHotseat();
        // With no hotseat or no drag info, the drop stays on the pages.
        if (hotseat == null || dragObject.dragInfo == null) {
            return false;
        }
        Rect r = new Rect();
        // Compares the drag point with the hotseat's visible rect in global coordinates.
        hotseat.getGlobalVisibleRect(r);
        return r.contains(dragObject.x, dragObject.y);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject d) {
        // A new layout is picked on the first onDragOver.
        mDragTargetLayout = null;
    }

    @Override
    public void onDragOver(DragObject d) {
        // The hotseat wins whenever the drag point is over it.
        mDragTargetLayout = shouldUseHotseatAsDropLayout(d) ? getHotseat() : getCurrentDropLayout();
        // Held in the scroll zone at a side edge (d.x is in the workspace's frame, its scroll left
        // out), the drag turns to the neighbouring page there; elsewhere it keeps the page
        int edge = d.x < getDragScrollZone() ? -1 : d.x >= getWidth() - getDragScrollZone() ? 1 : 0;
        // In RTL the pages run right to left, so the sign of the edge flips: with a 60 px zone on
        // a 1080 px wide workspace, x 30 means the page before in LTR and the page after in RTL.
        View neighbour = getChildAt(getNextPage() + (mIsRtl ? -edge : edge));
        // The hotseat never spring-loads, and the first or last page has no neighbour on its outer
        // side, so the alarm is cancelled in those cases.
        if (edge != 0 && mDragTargetLayout != getHotseat() && neighbour instanceof CellLayout) {
            mSpringLoadedDragController.setAlarm((CellLayout) neighbour);
        } else {
            mSpringLoadedDragController.cancel();
        }
        View over = findDropOverView(d, mDragTargetLayout);
        // The same view as last time keeps its feedback, so the feedback is not restarted on every
        // move.
        if (over == mDragOverView) {
            return;
        }
        // The previous view's feedback is taken back before the new view's feedback starts.
        clearDragOverFeedback();
        mDragOverView = over;
        // A view that takes drops itself shows its own feedback; any other grouping view gets a
        // preview background over its cells.
        if (over instanceof IDropToCreatableView
                && ((IDropToCreatableView) over).willAcceptDrop(d.dragInfo)) {
            ((IDropToCreatableView) over).onDragEnter(d.dragInfo);
        } else if (over != null) {
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) over.getLayoutParams();
            mGroupCreateBg = mWorkspaceInjector.manageFolderFeedbackInject(d.dragInfo, over,
                    mDragTargetLayout, DropToCreateUtils.isCreateOrAddStack(d.dragInfo, over, false));
            mGroupCreateBg.animateToAccept(mDragTargetLayout, lp.cellX, lp.cellY, lp.cellHSpan,
                    lp.cellVSpan);
        }
    }

    /**
     * Finds the cell of the layout nearest the drag view's centre (into mTargetCell, the centre
     * mapped into the layout) and returns the item view there when the drop would make a folder
     * or stack with it, or join it; null otherwise.
     */
    private View findDropOverView(DragObject d, CellLayout layout) {
        if (layout == null || d.dragInfo == null) {
            // No layout or no drag info: no target cell is sought, and mTargetCell keeps its old
            // value.
            return null;
        }
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        // The centre is mapped into the layout's own frame, which findNearestArea and the distance
        // test work in.
        mLauncher.getDragLayer().mapCoordInSelfToDescendant(layout, mDragViewVisualCenter);
        int x = (int) mDragViewVisualCenter[0];
        int y = (int) mDragViewVisualCenter[1];
        ItemInfo info = d.dragInfo;
        // The cell under the drag, occupied or not (the hotseat finds its own).
        mTargetCell = layout instanceof Hotseat
                ? layout.findNearestArea(x, y, info.spanX, info.spanY, mTargetCell)
                : layout.findNearestArea(x, y, info.spanX, info.spanY, mTargetCell, false);
        // The item in the target cell, or null for an empty cell.
        View over = layout.getChildAt(mTargetCell[0], mTargetCell[1]);
        float maxDistance = layout instanceof Hotseat
                ? ((Hotseat) layout).getMaxDistanceForFolderCreation(mWorkspaceInjector, info,
                        mTargetCell)
                : mWorkspaceInjector.getMaxDistanceForFolderCreation(info, layout, mTargetCell);
        // Three rejections: an invalid view, a centre farther from the cell's visual centre than
        // the allowed distance, or no grouping rule that fits.
        return isDragOverViewInvalid(d, over, "findDropOverView")
                || layout.getDistanceFromWorkspaceCellVisualCenter(x, y, mTargetCell) > maxDistance
                || !dropToGroup(d, over, layout, false) ? null : over;
    }

    /**
     * Whether the dragged item groups with the item view under it: a new folder over an icon, a
     * new stack, or joining the folder or stack. With drop, it does so (the new folder or stack
     * takes the view's cell) and the dragged view leaves its layout.
     */
    private boolean dropToGroup(DragObject d, View over, CellLayout layout, boolean drop) {
        ItemInfo info = d.dragInfo;
        ItemInfo overInfo = (ItemInfo) over.getTag();
        // The stack rules decide between the stack and folder paths; a new folder wins over a new
        // stack.
        boolean stack = DropToCreateUtils.isCreateOrAddStack(info, over, false);
        boolean createFolder = willCreateUserFolder(info, over, false, layout);
        boolean createStack = !createFolder && stack && !(over instanceof StackGroupView)
                && DropToCreateUtils.willCreateNew(info, over, false);
        boolean add = stack ? over instanceof StackGroupView
                && DropToCreateUtils.willAddToExist(info, over, false)
                : willAddToExistingUserFolder(info, over);
        // Without drop, or with nothing to do, it only reports the decision and nothing changes.
        if (!drop || !(createFolder || createStack || add)) {
            return createFolder || createStack || add;
        }
        int container = layout instanceof Hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // The hotseat is not in the page map, so its screen id is -1.
        int screenId = getIdForScreen(layout);
        IDropToCreatableView group = null;
        if (createFolder) {
            // The icon leaves its cell before the folder is created, so the folder can take that
            // cell.
            layout.removeView(over);
            group = mWorkspaceInjector.createUserFolderIfNecessaryInject(screenId, layout,
                    container, mTargetCell, overInfo, over, info, true);
        } else if (createStack) {
            // The stack is placed at the cell of the item it is built on.
            group = mWorkspaceInjector.createUserStackIfNecessaryInject(screenId, layout,
                    container, new int[] {overInfo.cellX, overInfo.cellY}, overInfo, over, info);
        }
        // The dragged view leaves its layout in every case, so mDragInfo must be set here.
        removeWorkspaceItem(mDragInfo.cell);
        if (group != null) {
            // A new group plays its creation animation; joining an existing group hands the
            // dragged view to it.
            group.performCreateAnimation(overInfo, over, info, mDragInfo.cell, d, null, 1f);
        } else {
            ((IDropToCreatableView) over).onDrop(mDragInfo.cell, d, false, null);
        }
        // Only a new folder animates the drag view into itself; otherwise the drag removes it
        d.deferDragViewCleanupPostAnimation = createFolder;
        return true;
    }

    /** Takes back the group feedback of the item view the drag was over. */
    private void clearDragOverFeedback() {
        // onDragExit goes only to views that got onDragEnter, which are those without a preview
        // background.
        if (mDragOverView instanceof IDropToCreatableView && mGroupCreateBg == null) {
            ((IDropToCreatableView) mDragOverView).onDragExit();
        }
        if (mGroupCreateBg != null) {
            mGroupCreateBg.animateToRest();
        }
        mDragOverView = null;
        mGroupCreateBg = null;
    }

    /** Whether dropping the item on the view makes a new folder with it. */
    public abstract boolean willCreateUserFolder(ItemInfo info, View dropOverView,
            boolean considerTimeout, CellLayout target);

    /** Whether dropping the item on the view adds it to the folder the view shows. */
    public abstract boolean willAddToExistingUserFolder(ItemInfo info, View dropOverView);

    @Override
    public void onDragExit(DragObject d) {
        // The target, the alarm and the feedback are all dropped, so a drag that comes back starts
        // afresh.
        mDragTargetLayout = null;
        mSpringLoadedDragController.cancel();
        clearDragOverFeedback();
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // True whenever the drag has a target or a page exists at the next page index.
        return mDragTargetLayout != null || getCurrentDropLayout() != null;
    }

    /**
     * A drag from this workspace (or of an app out of a folder, or of an item out of an open stack)
     * ends here: the item groups with the item it is dropped on, or moves to the nearest free cell
     * of the page (or hotseat) under it, or back to its own cell (or stack) when there is none.
     */
    @Override
    public void onDrop(DragObject d, DragOptions options) {
        // Picked as in onDragOver: the hotseat when the drop point is over it, otherwise the next
        // page.
        mDropToLayout = shouldUseHotseatAsDropLayout(d) ? getHotseat() : getCurrentDropLayout();
        boolean fromFolder = d.dragSource instanceof com.android.launcher3.folder.Folder
                && d.dragInfo instanceof WorkspaceItemInfo;
        // An item carried out of an open stack: the stack handed its view over as the drag's cell
        boolean fromStack = d.dragSource instanceof Stack && mDragInfo != null;
        // Drops that did not start on these pages go to onDropExternal, except an app out of a
        // folder and an item out of a stack, which move like workspace items.
        if (mDropToLayout != null && d.dragSource != this && !fromFolder && !fromStack) {
            onDropExternal(d);
            return;
        }
        // && binds tighter than ||: the drop ends here when there is no layout, or when a drag
        // that is not from a folder has no cell.
        if (mDropToLayout == null || !fromFolder && mDragInfo == null) {
            return;
        }
        if (fromFolder) {
            // An app dragged out of a folder leaves it; a new icon of it is what drops
            WorkspaceItemInfo item = (WorkspaceItemInfo) d.dragInfo;
            ((com.android.launcher3.folder.Folder) d.dragSource).getInfo().remove(item, false);
            // A fresh view of the item is made for the drop layout and replaces the drag's cell.
            mDragInfo = new CellInfo(mLauncher.createShortcut(mDropToLayout, item), item);
        }
        if (d.dragView != null) {
            // A view dragged as itself (a card or widget) goes back to its cell, which it then
            // leaves, for a new group or its new cell
            d.dragView.detachContentView(true);
        }
        // Grouping is tried first; findDropOverView also fills mTargetCell and
        // mDragViewVisualCenter for the reorder below.
        View over = findDropOverView(d, mDropToLayout);
        if (over != null && dropToGroup(d, over, mDropToLayout, true)) {
            return;
        }
        View cell = mDragInfo.cell;
        ItemInfo info = (ItemInfo) cell.getTag();
        // The view leaves its layout before the reorder, so its old cell counts as free.
        removeWorkspaceItem(cell);
        // The reorder pushes other items aside where it can; a negative result means there was no
        // room.
        mTargetCell = mDropToLayout.performReorder((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], info.spanX, info.spanY, info.spanX, info.spanY,
                cell, mTargetCell, null, CellLayout.MODE_ON_DROP);
        boolean found = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
        if (!found && fromStack) {
            // An item out of a stack goes back into it, or stacks again with the item that took its cell
            ItemInfo stack = ((Stack) d.dragSource).getInfo();
            // The stack's own layout, the hotseat or a page, is looked up from its item.
            CellLayout layout = stack.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    ? getHotseat() : getScreenWithId(stack.screenId);
            dropToGroup(d, layout.getChildAt(stack.cellX, stack.cellY), layout, true);
            return;
        }
        // With no room, the item goes back to the container, screen and cell it came from.
        int container = !found ? mDragInfo.container : mDropToLayout instanceof Hotseat
                ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        // For the hotseat getIdForScreen gives -1, which addInScreen ignores for that container.
        int screenId = found ? getIdForScreen(mDropToLayout) : mDragInfo.screenId;
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            // The extra empty page of the edit mode takes the item: it becomes a page of its own
            screenId = commitExtraEmptyScreens().getArray().get(0);
        }
        int cellX = found ? mTargetCell[0] : mDragInfo.cellX;
        int cellY = found ? mTargetCell[1] : mDragInfo.cellY;
        // The view goes to its cell before the database is written, so the view and the row agree.
        addInScreen(cell, container, screenId, cellX, cellY, info.spanX, info.spanY);
        mLauncher.getModelWriter().moveItemInDatabase(info, container, screenId, cellX, cellY);
        // Without a drag view there is nothing to animate, so the hidden cell view is simply shown
        // again.
        if (d.dragView != null) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell,
                    ANIMATE_VIEW_DURATION, null, this, false);
        } else {
            cell.setVisibility(VISIBLE);
        }
    }

    /**
     * An app or shortcut dragged from elsewhere (all apps) takes the free cell nearest
     * the drop: a new item of the home screen for an app, the item itself moved for a shortcut.
     */
    private void onDropExternal(DragObject d) {
        // Apps get a new workspace item and shortcuts are moved as they are; any other item gives
        // null and drops nothing.
        WorkspaceItemInfo info = d.dragInfo instanceof AppInfo
                ? ((AppInfo) d.dragInfo).makeWorkspaceItem(getContext())
                : d.dragInfo instanceof WorkspaceItemInfo ? (WorkspaceItemInfo) d.dragInfo : null;
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter);
        mLauncher.getDragLayer().mapCoordInSelfToDescendant(mDropToLayout, mDragViewVisualCenter);
        // The cell is sought for a 1 by 1 item, and the view is added as 1 by 1 whatever the
        // item's span.
        mTargetCell = mDropToLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], 1, 1, mTargetCell);
        // With no item, or no cell found, the drop ends without adding anything.
        if (info == null || mTargetCell[0] < 0) {
            return;
        }
        int container = mDropToLayout instanceof Hotseat
                ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                : LauncherSettings.Favorites.CONTAINER_DESKTOP;
        int screenId = getIdForScreen(mDropToLayout);
        View view = mLauncher.createShortcut(mDropToLayout, info);
        addInScreen(view, container, screenId, mTargetCell[0], mTargetCell[1], 1, 1);
        // Adds a new row or moves an existing one, so the same call serves both apps and
        // shortcuts.
        mLauncher.getModelWriter().addOrMoveItemInDatabase(info, container, screenId,
                mTargetCell[0], mTargetCell[1]);
        if (container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            // The page of the drop is kept with the others (the first page may have no row yet)
            saveScreenOrder();
        }
        if (d.dragView != null) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, view,
                    ANIMATE_VIEW_DURATION, null, this, false);
        }
    }

    @Override
    public void prepareAccessibilityDrop() {
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        // We want the workspace to have the whole area of the display (it will find the correct
        // cell layout to drop to in the existing drag/drop logic.
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
        } else {
            // With no drag layer, the hit rect in the parent's frame is used.
            getHitRect(outRect);
        }
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        // Cleared after every drop, successful or not, so the next drag starts without a stale
        // cell.
        mDragInfo = null;
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        // An app dragged out of the drawer goes to the home screen, spring loaded until it ends
        if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            // Spring loaded shows the pages to drop on.
            mLauncher.getStateManager().goToState(LauncherState.SPRING_LOADED);
        }
    }

    @Override
    public void onDragEnd() {
        // Every drag field goes back to rest, whatever the drop did.
        mDragTargetLayout = null;
        mDragOverlappingLayout = null;
        mIsDropOnFolder = false;
        mSpringLoadedDragController.cancel();
        // Spring loaded ends in the normal state, whether onDragStart entered it or something else
        // did.
        if (mLauncher.isInState(LauncherState.SPRING_LOADED)) {
            mLauncher.getStateManager().goToState(LauncherState.NORMAL);
        }
    }

    // ---------------------------------------------------------------- layout

    @Override
    public void setInsets(Rect insets) {
        super.setInsets(insets);
    }

    /** Clears the view references of removed pages when the workspace is cleared. */
    protected void clearDropTargets() {
        // Drops only the map entries whose page is no longer a child; mScreenOrder is left as it
        // is.
        Iterator<CellLayout> it = mWorkspaceScreens.iterator();
        while (it.hasNext()) {
            CellLayout cl = it.next();
            ViewParent parent = cl.getParent();
            if (parent != this) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- batch drag

    /**
     * Starts the shared drag of a batch: the head drag view leads and the other batch views
     * follow it. The offsets are those of the touch point from the registration point.
     */
    public void beginBatchDragShared(com.android.launcher3.iconrender.impl.ISelectable<View> longClickView,
            com.android.launcher.batchdrag.BatchDragView headDragView,
            List<com.android.launcher.batchdrag.BatchDragView> dragViewList, int motionX, int motionY,
            int registrationX, int registrationY, DragOptions options, boolean isAllAppsBatchDrag) {
        // Nothing starts without a selection, a head view, a launcher and an ItemInfo tag.
        if (longClickView == null || headDragView == null || mLauncher == null
                || !(longClickView.getTag() instanceof ItemInfo)) {
            return;
        }
        DragSource source = longClickView.getDragSource();
        // The offset is the touch point minus the registration point: a touch at (500, 800) with
        // registration (460, 740) gives (40, 60). The selection's own drag source is used when it
        // has one.
        mLauncher.getDragController().startBatchDrag(headDragView, dragViewList, new Rect(),
                motionX, motionY, motionX - registrationX, motionY - registrationY,
                source != null ? source : this, (ItemInfo) longClickView.getTag(),
                options == null ? new DragOptions() : options, isAllAppsBatchDrag);
    }

    // ---------------------------------------------------------------- page preview sort

    /**
     * Puts the pages in the order the page preview sorted them to, and stores the new screen
     * order. The page moved from oldPageIndex to newPageIndex stays the current one.
     */
    public void dragPreViewToSortCell(List<CellLayout> targetOrder, List<CellLayout> movedLayouts,
            int oldPageIndex, int newPageIndex) {
        // Only a full order, with one entry per page, is applied.
        if (targetOrder == null || targetOrder.size() != getChildCount()) {
            return;
        }
        for (int i = 0; i < targetOrder.size(); i++) {
            CellLayout cl = targetOrder.get(i);
            // Each page moves to its target index in turn; the positions before it are already
            // right, so the move does not disturb them.
            if (indexOfChild(cl) != i) {
                removeView(cl);
                addView(cl, i);
            }
        }
        // The order is rebuilt from the children, leaving out pages not in the map and the extra
        // empty page.
        mScreenOrder.clear();
        for (int i = 0; i < getChildCount(); i++) {
            int id = getIdForScreen((CellLayout) getChildAt(i));
            if (id != -1 && id != EXTRA_EMPTY_SCREEN_ID) {
                mScreenOrder.add(id);
            }
        }
        // Stored at once, so the sorted order survives a reload of the model.
        LauncherModel.updateWorkspaceScreenOrder(getContext(), mScreenOrder);
        // The current page changes to newPageIndex only when the page actually moved and the index
        // is in range.
        if (oldPageIndex != newPageIndex && newPageIndex >= 0 && newPageIndex < getChildCount()) {
            setCurrentPage(newPageIndex);
        }
    }

    // ---------------------------------------------------------------- effect preview

    private static final int EFFECT_PREVIEW_BACK_DELAY = 600;

    /**
     * Shows the page switch effect: the workspace goes to a neighbour page and comes back. The
     * effect that is drawn is the preview effect stored in the settings before this call.
     */
    public void showEffectPreview(String effectClassName) {
        final int current = getCurrentPage();
        // The next page, or the previous one from the last page: with three pages and current page
        // 2 the target is 1, while a single page gives -1 and no preview.
        int target = current + 1 < getChildCount() ? current + 1 : current - 1;
        if (target < 0) {
            return;
        }
        snapToPage(target);
        // After 600 ms the pages snap back to the page the preview started on.
        postDelayed(() -> snapToPage(current), EFFECT_PREVIEW_BACK_DELAY);
    }

    // ---------------------------------------------------------------- restored widgets

    /**
     * Refreshes the pending views of restored widgets once, when the widget providers change or
     * when run directly.
     */
    public class DeferredWidgetRefresh implements Runnable,
            com.android.launcher3.widget.LauncherAppWidgetHost.ProviderChangedListener {
        /**
         * The items whose pending views are refreshed; they are matched with contains, so by
         * equals.
         */
        private final ArrayList<com.android.launcher3.model.data.LauncherAppWidgetInfo> mInfos;
        private final com.android.launcher3.widget.LauncherAppWidgetHost mHost;
        /**
         * Guards the single refresh, while the listener is removed on every run.
         */
        private boolean mRefreshPending = true;

        public DeferredWidgetRefresh(
                ArrayList<com.android.launcher3.model.data.LauncherAppWidgetInfo> infos,
                com.android.launcher3.widget.LauncherAppWidgetHost host) {
            mInfos = infos;
            mHost = host;
            // Registered at once, so a provider change before run also triggers the refresh.
            mHost.addProviderChangeListener(this);
        }

        @Override
        public void run() {
            // Unregistered first, so a run from either path stops further notifications.
            mHost.removeProviderChangeListener(this);
            if (!mRefreshPending) {
                return;
            }
            mRefreshPending = false;
            // Passes includeInStack as true, and the operator always returns false, so every item
            // is visited.
            mapOverItems((info, view) -> {
                if (view instanceof com.android.launcher3.widget.PendingAppWidgetHostView
                        && mInfos.contains(info)) {
                    ((com.android.launcher3.widget.PendingAppWidgetHostView) view).applyState();
                }
                return false;
            }, true);
        }

        @Override
        public void notifyWidgetProvidersChanged() {
            run();
        }
    }
}
