/*
 * Extends the paged workspace with state that the launcher's features read and set from outside:
 * which page pairs with which on a two-panel screen, overlay visibility and translation, the
 * unlock animators, drag and folder flags, and cards hidden per launcher mode. Most members are
 * plain accessors over private fields. The logic lies in the pair lookup, which leans on the
 * parent's panel count, and in the folder transition, which is fed every horizontal scroll from
 * when it is set until it is cleared. Returning two panels makes the parent's page validation,
 * snapping, visible-page sets and indicator all move by pairs.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher.mode.LauncherMode;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.quickstep.util.animation.AnimationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's workspace: the home screen pages with the launcher's own additions (two-panel
 * screen pairs, the unlock animation, the minus-one overlay, hidden cards...).
 */
public class OplusWorkspace extends Workspace<OplusPageIndicator>
        implements com.android.launcher.ILauncherLifecycleObserver {
    /**
     * Set by setFolderTransition(FolderTransition) and fed each scroll change in onScrollChanged;
     * clearFolderTransition finishes it and drops it, so it is only driven between those two
     * calls.
     */
    private com.android.launcher3.folder.FolderTransition mFolderTransition;


    /** An item operator that is also told whether the item is animating. */
    public interface ItemOperatorWithAnimatingParam {
        boolean evaluate(ItemInfo info, View view, boolean isAnimating);
    }

    private AnimationImpl mAnimationImpl;
    /**
     * Animators of the unlock animation; a set counts as animating only while it is non-null and
     * running, and the static clear helpers below only drop the reference without stopping
     * anything.
     */
    private AnimatorSet mDismissKeyguardAnimSet;
    private Animator mDismissKeyguardRenderAnimator;

    /** Cards taken off the workspace in a launcher mode, by launcher mode. */
    public final HashMap<LauncherMode, List<LauncherCardInfo>> hiddenLauncherCardInfos = new HashMap<>();

    /** Keeps a card taken off the workspace in the launcher mode (once). */
    public void addCardInfoToHiddenLauncherCards(LauncherMode mode, LauncherCardInfo info) {
        // A list is made for a mode on its first card; contains relies on the card's equals, so
        // adding the same card twice for one mode keeps one entry, while the same card may still
        // sit under other modes.
        List<LauncherCardInfo> list = hiddenLauncherCardInfos.get(mode);
        if (list == null) {
            list = new ArrayList<>();
            hiddenLauncherCardInfos.put(mode, list);
        }
        if (!list.contains(info)) {
            list.add(info);
        }
    }

    /** The state the workspace is going to, while a state transition runs. */
    public LauncherState mToState;
    public boolean mIsActionDownInFolderOpen;

    /**
     * Plain flags set and read only through the accessors below, except that notifyEndDrag also
     * resets mIsWillToFolder.
     */
    private float mOverlayTranslation;
    private boolean mOverlayShown;
    /**
     * A snapshot of the scroll position, refreshed only by updateWorkSpaceScrollX, so it can lag
     * behind the live getScrollX.
     */
    private int mWorkSpaceScrollX;
    private boolean mIsWillToFolder;
    private boolean mFolderHandleEvent;
    private boolean mInStateIconFallen;

    public OplusWorkspace(Context context) {
        this(context, null);
    }

    public OplusWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimationImpl getAnimationImpl() {
        // Lazy: the first call makes an AnimationImpl bound to this workspace and every later call
        // returns that same one.
        if (mAnimationImpl == null) {
            mAnimationImpl = new AnimationImpl(this);
        }
        return mAnimationImpl;
    }

    // ---------------------------------------------------------------- two-panel screens

    @Override
    public int getPanelCount() {
        // Two panels here change the parent's validateNewPage, getVisiblePageIndices,
        // scrollLeft/scrollRight and marker count to work in pairs of pages.
        return isTwoPanelEnabled() ? 2 : super.getPanelCount();
    }

    /** The other page shown together with the cell layout on a two-panel screen, or null. */
    public CellLayout getScreenPair(CellLayout cellLayout) {
        if (getPanelCount() < 2 || cellLayout == null) {
            return null;
        }
        int index = indexOfChild(cellLayout);
        if (index < 0) return null;
        // Pages pair as (0,1), (2,3) and so on: an even index pairs with the next page and an odd
        // one with the previous, so index 4 pairs with 5 and 5 with 4.
        int pair = index % 2 == 0 ? index + 1 : index - 1;
        View page = getPageAt(pair);
        // The last page of an odd page count has no partner (getChildAt returns null past the
        // end), and a partner that is not a CellLayout also gives null.
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    /** The screen id shown together with the screen id on a two-panel screen, or null. */
    public Integer getScreenPair(int screenId) {
        // When no layout is found for the id the overload gets null and returns null; otherwise
        // the partner layout is mapped back to its screen id.
        CellLayout pair = getScreenPair(getScreenWithId(screenId));
        return pair == null ? null : getIdForScreen(pair);
    }

    public CellLayout getScreenPairOnFolded(CellLayout cellLayout) {
        // Same lookup as getScreenPair: pairing depends only on the panel count, so with one panel
        // this returns null.
        return getScreenPair(cellLayout);
    }

    /** How many empty pages come before the current page. */
    public int getEmptyScreenCountBeforeCurrent() {
        int count = 0;
        // Walks the pages before the current index and counts those whose shortcut and widget
        // container has no children; pages that are not CellLayouts are skipped. With current page
        // 3 and pages 0 and 2 empty, the result is 2.
        for (int i = 0; i < getCurrentPage() && i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page instanceof CellLayout
                    && ((CellLayout) page).getShortcutsAndWidgets().getChildCount() == 0) {
                count++;
            }
        }
        return count;
    }

    public void setCurrentPageDirectly(int page) {
        // Same as the parent's: the page becomes current without scrolling and any pending target
        // is dropped, so getNextPage returns it.
        mCurrentPage = validateNewPage(page);
        mNextPage = INVALID_PAGE;
        updatePageIndicator();
    }

    public int getWorkSpaceScrollX() {
        return mWorkSpaceScrollX;
    }

    public void updateWorkSpaceScrollX() {
        mWorkSpaceScrollX = getScrollX();
    }

    // ---------------------------------------------------------------- overlay (minus one screen)

    public boolean isOverlayShown() {
        return mOverlayShown;
    }

    public void setOverlayShown(boolean shown) {
        mOverlayShown = shown;
    }

    public float getOverlayTranslation() {
        return mOverlayTranslation;
    }

    public void setOverlayTranslation(float translation) {
        mOverlayTranslation = translation;
    }

    public boolean hasOverlay() {
        // The overlay counts as present when the launcher and its overlay manager both exist; both
        // blur checks below reduce to this one test.
        return mLauncher != null && mLauncher.getOverlayManager() != null;
    }

    public boolean isSupportOverlayBlurAvailable() {
        return hasOverlay();
    }

    public boolean isOverlayBlurAvailable() {
        return isSupportOverlayBlurAvailable();
    }

    /**
     * Whether dropping the item on the view makes a new folder: both are apps or shortcuts and
     * the view is not the dragged item itself.
     */
    public boolean willCreateUserFolder(ItemInfo info, View dropOverView, boolean considerTimeout,
            CellLayout target) {
        // A null item or view, or a drop back onto the dragged item's own cell, never makes a
        // folder.
        if (info == null || dropOverView == null
                || (mDragInfo != null && dropOverView == mDragInfo.cell)) {
            return false;
        }
        // Only the item type and the view's tag decide: an app, shortcut or deep shortcut over a
        // view tagged with a WorkspaceItemInfo gives true; any other tag or item type gives false.
        boolean aboveShortcut = dropOverView.getTag()
                instanceof com.android.launcher3.model.data.WorkspaceItemInfo;
        boolean willBecomeShortcut = info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
        return aboveShortcut && willBecomeShortcut;
    }

    /** Whether dropping the item on the view adds it to the folder the view shows. */
    public boolean willAddToExistingUserFolder(ItemInfo info, View dropOverView) {
        if (info == null || !(dropOverView instanceof com.android.launcher3.folder.FolderIcon)) {
            return false;
        }
        // The folder icon decides through willAcceptItem, and a drop onto the cell being dragged
        // is refused even when the folder would accept it.
        return dropOverView != (mDragInfo == null ? null : mDragInfo.cell)
                && ((com.android.launcher3.folder.FolderIcon) dropOverView).willAcceptItem(info);
    }

    public boolean isOverlayBlurDisabled() {
        return !isSupportOverlayBlurAvailable();
    }

    // ---------------------------------------------------------------- unlock animation

    public AnimatorSet getDismissKeyguardAnimSet() {
        return mDismissKeyguardAnimSet;
    }

    public void setDismissKeyguardAnimSet(AnimatorSet set) {
        mDismissKeyguardAnimSet = set;
    }

    public boolean isDismissKeyguardAnimating() {
        // A set that has ended but was not cleared reads as not animating.
        return mDismissKeyguardAnimSet != null && mDismissKeyguardAnimSet.isRunning();
    }

    public static Animator getDismissKeyguardRenderAnimator(OplusWorkspace workspace) {
        return workspace.mDismissKeyguardRenderAnimator;
    }

    public static void setDismissKeyguardRenderAnimator(OplusWorkspace workspace, Animator animator) {
        workspace.mDismissKeyguardRenderAnimator = animator;
    }

    public static void clearDismissKeyguardAnimSet(OplusWorkspace workspace) {
        workspace.mDismissKeyguardAnimSet = null;
    }

    public static void clearDismissKeyguardRenderAnimator(OplusWorkspace workspace) {
        workspace.mDismissKeyguardRenderAnimator = null;
    }

    // ---------------------------------------------------------------- drag state

    public boolean isWillToFolder() {
        return mIsWillToFolder;
    }

    public void setWillToFolder(boolean willToFolder) {
        mIsWillToFolder = willToFolder;
    }

    public boolean isFolderHandleEvent() {
        return mFolderHandleEvent;
    }

    public void setFolderHandleEvent(boolean handle) {
        mFolderHandleEvent = handle;
    }

    public boolean isInstateIconFallen() {
        return mInStateIconFallen;
    }

    public boolean isHandingIconFallenState() {
        return mInStateIconFallen;
    }

    public void setInStateIconFallen(boolean inState) {
        mInStateIconFallen = inState;
    }

    /** Told by the drag controller that a drag ended with the given result. */
    public void notifyEndDrag(int result, DragObject dragObject) {
        // Only the folder-target flag is reset before onDragEnd runs; the result and drag object
        // do not change what happens.
        mIsWillToFolder = false;
        onDragEnd();
    }

    /** No cell was found for a drop on the layout: snaps back to the page the drag came from. */
    public void onNoCellFound(OplusCellLayout layout, boolean isFromOtherScreen, DragObject d) {
        // Only drops that came from another screen snap back, to the page holding the dragged
        // item's screen id; a negative page index leaves the pages where they are.
        if (isFromOtherScreen && mDragInfo != null) {
            int page = getPageIndexForScreenId(mDragInfo.screenId);
            if (page >= 0) snapToPage(page);
        }
    }

    /** Lets the drag hover over every page (or only the visible ones). */
    public void updateVisiblePagesForDrag(boolean dragging, boolean all) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // While dragging, or when all is set, every page is made visible; otherwise only the
            // current page and its panel pair stay visible and the others become INVISIBLE, which
            // keeps them laid out.
            page.setVisibility(dragging || all || getVisiblePageIndices().contains(i)
                    ? VISIBLE : INVISIBLE);
        }
    }

    public void onSyncDragEnter() {
        setIsDragOverlappingOfCurrentPage(true);
    }

    public void onSyncDragExit() {
        setIsDragOverlappingOfCurrentPage(false);
    }

    private void setIsDragOverlappingOfCurrentPage(boolean overlapping) {
        // getNextPage is used so that a page being snapped to already counts as the current one.
        View page = getPageAt(getNextPage());
        if (page instanceof CellLayout) {
            ((CellLayout) page).setIsDragOverlapping(overlapping);
        }
    }

    /** The distance under which a drop over an icon makes a folder. */
    public float getMaxDistanceForFolderCreation(Object injector, ItemInfo dragInfo, int[] recycle,
            boolean ignored) {
        CellLayout layout = getCurrentDropLayout();
        // The threshold is 55% of the smaller cell side of the current drop layout: cells of 200
        // by 240 give 110 pixels, and no drop layout gives 0; the other arguments do not affect
        // the result.
        int cellSize = layout == null ? 0 : Math.min(layout.getCellWidth(), layout.getCellHeight());
        return 0.55f * cellSize;
    }

    // ---------------------------------------------------------------- page visuals

    /** Pages other than the visible ones fade when the state hides them. */
    public void updatePageAlphaValues(boolean fadeOthers) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // With fadeOthers false every page gets alpha 1; with it true the visible pages stay
            // at 1 and every other page drops straight to 0.
            page.setAlpha(!fadeOthers || getVisiblePageIndices().contains(i) ? 1f : 0f);
        }
    }

    public void showPageIndicator() {
        if (mPageIndicator != null) {
            // Both visibility and alpha are restored, since either alone can leave the indicator
            // hidden after a fade.
            mPageIndicator.setVisibility(VISIBLE);
            mPageIndicator.setAlpha(1f);
        }
    }

    /** Re-draws the cells of every page (after a reorder or a theme change). */
    public void invalidateCellIfNeed() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only a redraw of each page is requested; layout is untouched.
            getChildAt(i).invalidate();
        }
    }

    public void updateAssistScreenPoint(boolean show) {
        // The show flag does not change anything here; the indicator is refreshed in either case.
        updatePageIndicator();
    }

    public void clearFolderTransition() {
        // Takes off the hardware layer that setFolderTransition put on, then finishes the pending
        // transition before dropping it, so the state always ends with no layer and no transition.
        setLayerType(LAYER_TYPE_NONE, null);
        if (mFolderTransition != null) {
            mFolderTransition.finish();
            mFolderTransition = null;
        }
    }

    public void setFolderTransition() {
        // Puts the whole workspace on a hardware layer for the folder transition;
        // clearFolderTransition takes it off.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /** A closing folder follows the workspace's scroll until its animation ends. */
    public void setFolderTransition(com.android.launcher3.folder.FolderTransition folderTransition) {
        setFolderTransition();
        mFolderTransition = folderTransition;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFolderTransition != null) {
            // The new left scroll edge is passed on each change so the closing folder can follow
            // the pages.
            mFolderTransition.doTransitionIfNeeded(l);
        }
    }

    public void cancelCurrentPageLongPress() {
        View page = getPageAt(getCurrentPage());
        if (page != null) {
            page.cancelLongPress();
        }
    }

    /** Removes cards whose permission is gone or whose provider is invalid; nothing by default. */
    public void checkInvalidAndNoPermissionCard() {
    }

    /** All the cells of the current page, for the cards statistics. */
    public ArrayList<View> getCurrentPageItems() {
        // The current page's direct shortcut and widget children in container order; an empty list
        // when the current page is not a CellLayout.
        ArrayList<View> views = new ArrayList<>();
        View page = getPageAt(getCurrentPage());
        if (page instanceof CellLayout) {
            ShortcutAndWidgetContainer c = ((CellLayout) page).getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) views.add(c.getChildAt(i));
        }
        return views;
    }

    /**
     * The page a drag targets is off screen: the pages are nudged towards its side (left when it
     * is before the current page) and spring back, as a hint.
     */
    public void showTipAnimationForDragDrop(boolean toLeft) {
        float start = getTranslationX();
        // The nudge is 16 dp in pixels, positive toward the left hint and flipped again in RTL: at
        // density 2.5, toLeft in LTR moves +40 pixels and back, otherwise -40.
        float distance = TIP_NUDGE_DP * getResources().getDisplayMetrics().density
                * (toLeft ? 1 : -1) * (isLayoutRtl() ? -1 : 1);
        // The animator runs from the current translation out and back to it, so the pages end
        // where they started.
        android.animation.ObjectAnimator nudge = android.animation.ObjectAnimator.ofFloat(this,
                View.TRANSLATION_X, start, start + distance, start);
        nudge.setDuration(TIP_NUDGE_DURATION);
        nudge.start();
    }

    /**
     * The nudge distance in dp and the duration of the whole out-and-back movement in
     * milliseconds.
     */
    private static final float TIP_NUDGE_DP = 16f;
    private static final long TIP_NUDGE_DURATION = 400L;

    /** Drops the hardware layers of the pages (after an animation that needed them). */
    public void disableChildrenHwLayers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children that have a layer are changed, so pages already without one are left
            // alone.
            if (child.getLayerType() != View.LAYER_TYPE_NONE) {
                child.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    /**
     * Gives the pages their hardware layers back (after {@link #disableChildrenHwLayers}) while
     * the workspace is switching state or moving between pages, and none otherwise.
     */
    public void updateChildrenLayersEnabled() {
        // Layers are wanted only while the state is switching or the pages move (a finger drag or
        // a running scroller), and even then only for visible pages.
        boolean enable = isSwitchingState() || isPageInTransition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CellLayout) {
                ((CellLayout) child).enableHardwareLayer(enable && child.getVisibility() == VISIBLE);
            }
        }
    }

    /** Whether the pages are still settling after being flung. */
    public boolean isFling() {
        // True only after a release that counted as a fling while the scroller has not finished; a
        // slow release or a finished settle both give false.
        return mLastTouchWasFling && !mScroller.isFinished();
    }
}
