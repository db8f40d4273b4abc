package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.launcher3.celllayout.CellInfo;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSparseArrayMap;
import com.android.launcher3.util.LauncherBindableItemsContainer;

import java.util.ArrayList;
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
        LauncherBindableItemsContainer, WorkspaceLayoutManager {

    public static final int DEFAULT_PAGE = 0;
    public static final int EXTRA_EMPTY_SCREEN_ID = WorkspaceLayoutManager.EXTRA_EMPTY_SCREEN_ID;

    protected Launcher mLauncher;
    /** The cell layouts by screen id. */
    protected final IntSparseArrayMap<CellLayout> mWorkspaceScreens = new IntSparseArrayMap<>();
    /** The screen ids in page order. */
    protected final IntArray mScreenOrder = new IntArray();

    /** The cell info of the item being dragged (null when the drag did not start here). */
    public CellInfo mDragInfo;
    protected CellLayout mDragTargetLayout = null;
    protected CellLayout mDropToLayout = null;
    protected CellLayout mDragOverlappingLayout = null;
    protected int[] mTargetCell = new int[2];
    protected final int[] mTempXY = new int[2];
    public final float[] mTempFXY = new float[2];
    public float[] mDragViewVisualCenter = new float[2];

    protected boolean mIsSwitchingState = false;
    private final Map<String, Runnable> mPageTransitionEndCallbacks = new LinkedHashMap<>();

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
    }

    public Launcher getLauncher() {
        return mLauncher;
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
        return screenId == null ? null : mWorkspaceScreens.get(screenId);
    }

    public int getIdForScreen(CellLayout layout) {
        int index = mWorkspaceScreens.indexOfValue(layout);
        return index != -1 ? mWorkspaceScreens.keyAt(index) : -1;
    }

    public int getPageIndexForScreenId(int screenId) {
        return indexOfChild(mWorkspaceScreens.get(screenId));
    }

    public int getScreenIdForPageIndex(int index) {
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
        if (mWorkspaceScreens.containsKey(screenId)) {
            throw new RuntimeException("Screen id " + screenId + " already exists!");
        }
        CellLayout newScreen = createCellLayout();
        newScreen.setScreenId(screenId);
        mWorkspaceScreens.put(screenId, newScreen);
        insertIndex = Math.max(0, Math.min(insertIndex, mScreenOrder.size()));
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }

    /** Creates the cell layout of a new page. */
    protected CellLayout createCellLayout() {
        return new OplusCellLayout(getContext());
    }

    public boolean hasExtraEmptyScreens() {
        return mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID) && getChildCount() > 1;
    }

    public void addExtraEmptyScreens() {
        if (!mWorkspaceScreens.containsKey(EXTRA_EMPTY_SCREEN_ID)) {
            insertNewWorkspaceScreen(EXTRA_EMPTY_SCREEN_ID);
        }
    }

    /** Turns the extra empty screen into a regular screen with a new id; returns that id. */
    public int commitExtraEmptyScreens() {
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl == null) return -1;
        int newId = 0;
        for (int i = 0; i < mScreenOrder.size(); i++) {
            newId = Math.max(newId, mScreenOrder.get(i) + 1);
        }
        mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
        mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);
        mWorkspaceScreens.put(newId, cl);
        cl.setScreenId(newId);
        mScreenOrder.add(newId);
        return newId;
    }

    public void removeExtraEmptyScreen(boolean stripEmptyScreens) {
        CellLayout cl = mWorkspaceScreens.get(EXTRA_EMPTY_SCREEN_ID);
        if (cl != null) {
            mWorkspaceScreens.remove(EXTRA_EMPTY_SCREEN_ID);
            mScreenOrder.removeValue(EXTRA_EMPTY_SCREEN_ID);
            removeView(cl);
        }
        if (stripEmptyScreens) {
            stripEmptyScreens();
        }
    }

    /** Removes every page that holds no item (the first page always stays). */
    public void stripEmptyScreens() {
        if (isPageInTransition()) {
            return;
        }
        IntArray removeScreens = new IntArray();
        for (int i = 0; i < mScreenOrder.size(); i++) {
            int id = mScreenOrder.get(i);
            CellLayout cl = mWorkspaceScreens.get(id);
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
            if (indexOfChild(cl) < mCurrentPage) {
                pageShift++;
            }
            removeView(cl);
        }
        if (pageShift > 0) {
            setCurrentPage(mCurrentPage - pageShift);
        }
    }

    public void removeAllWorkspaceScreens() {
        removeAllViews();
        mScreenOrder.clear();
        mWorkspaceScreens.clear();
    }

    /** All the cell layouts of the workspace, followed by the hotseat. */
    public CellLayout[] getWorkspaceAndHotseatCellLayouts() {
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
            if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
                return layout;
            }
        }
        return null;
    }

    public HashMap<Integer, ArrayList<ItemInfo>> getAllCellLayoutItems() {
        HashMap<Integer, ArrayList<ItemInfo>> result = new HashMap<>();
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
    public void addInScreen(View child, ItemInfo info) {
        int x = info.cellX;
        int y = info.cellY;
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && getHotseat() != null) {
            addInScreen(child, info.container, info.screenId, x, y, info.spanX, info.spanY);
            return;
        }
        addInScreen(child, info.container, info.screenId, x, y, info.spanX, info.spanY);
    }

    public void addInScreenFromBind(View child, ItemInfo info) {
        addInScreen(child, info);
    }

    public void addInScreen(View child, int container, int screenId, int x, int y, int spanX,
            int spanY) {
        CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = getHotseat();
        } else {
            layout = getScreenWithId(screenId);
        }
        if (layout == null) {
            return;
        }
        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        if (!(genericLp instanceof CellLayout.LayoutParams)) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }
        ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
        int childId = info != null ? info.id : View.generateViewId();
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        layout.addViewToCellLayout(child, -1, childId, lp, true);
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

    public View getHomescreenIconByItemId(int id) {
        View[] result = new View[1];
        mapOverItems((info, v) -> {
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
        if (!isPageInTransition() && getNextPage() != page) {
            snapToPage(page);
        }
    }

    /** Sets the pivot of a view so that it scales with the workspace around the same point. */
    public void setPivotToScaleWithSelf(View sibling) {
        sibling.setPivotY(getPivotY() + getTop() - sibling.getTop() - sibling.getTranslationY());
        sibling.setPivotX(getPivotX() + getLeft() - sibling.getLeft() - sibling.getTranslationX());
    }

    public void updateAccessibilityFlags(boolean accessible) {
        setImportantForAccessibility(accessible ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    // ---------------------------------------------------------------- page transitions

    /** Runs the callback once, when the current page transition ends (at once if none runs). */
    public void addPageTransitionEndCallback(String key, Runnable callback) {
        if (!isPageInTransition()) {
            callback.run();
            return;
        }
        mPageTransitionEndCallbacks.put(key, callback);
    }

    /** Runs and removes the pending page transition end callback of the key, if any. */
    public boolean runAndRemovePageEndCallbackIfExist(String key) {
        Runnable r = mPageTransitionEndCallbacks.remove(key);
        if (r != null) {
            r.run();
            return true;
        }
        return false;
    }

    public boolean isPageInTransitionByScroll() {
        return isPageInTransition() && mIsBeingDragged;
    }

    @Override
    protected void onPageEndTransition() {
        super.onPageEndTransition();
        if (!mPageTransitionEndCallbacks.isEmpty()) {
            ArrayList<Runnable> callbacks = new ArrayList<>(mPageTransitionEndCallbacks.values());
            mPageTransitionEndCallbacks.clear();
            for (Runnable r : callbacks) r.run();
        }
    }

    // ---------------------------------------------------------------- drag and drop

    public CellInfo getDragInfo() {
        return mDragInfo;
    }

    public CellLayout getDragTargetLayout() {
        return mDragTargetLayout;
    }

    public int[] getDragTargetCell() {
        return mTargetCell;
    }

    public int[] getTempXY() {
        return mTempXY;
    }

    public CellLayout getCurrentDropLayout() {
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
        if (hotseat == null || dragObject.dragInfo == null) {
            return false;
        }
        Rect r = new Rect();
        hotseat.getGlobalVisibleRect(r);
        return r.contains(dragObject.x, dragObject.y);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject d) {
        mDragTargetLayout = null;
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        mDragTargetLayout = null;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return mDragTargetLayout != null || getCurrentDropLayout() != null;
    }

    @Override
    public void onDrop(DragObject d, DragOptions options) {
        mDropToLayout = mDragTargetLayout;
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
            getHitRect(outRect);
        }
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        mDragInfo = null;
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
    }

    @Override
    public void onDragEnd() {
        mDragTargetLayout = null;
        mDragOverlappingLayout = null;
    }

    // ---------------------------------------------------------------- layout

    @Override
    public void setInsets(Rect insets) {
        super.setInsets(insets);
    }

    /** Clears the view references of removed pages when the workspace is cleared. */
    protected void clearDropTargets() {
        Iterator<CellLayout> it = mWorkspaceScreens.iterator();
        while (it.hasNext()) {
            CellLayout cl = it.next();
            ViewParent parent = cl.getParent();
            if (parent != this) {
                it.remove();
            }
        }
    }
}
