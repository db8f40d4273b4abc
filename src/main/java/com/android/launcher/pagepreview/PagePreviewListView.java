/*
 * Acts as the drop target for a list of page preview items: it resolves the drag point to one
 * PagePreviewItemView and forwards enter, exit, accept and drop calls to it. Each hit test moves
 * the drag point into screen space by adding the list's global visible offset, then matches it
 * against the children's global visible rects; in two-panel layouts the children are containers
 * that hold paired items. During onDragOver the hit test also runs edge tracking. A delayed
 * runnable marks that the drag has stayed near the left or right edge, after which
 * tryUpdateEdgePages snaps the workspace one page past the first or last visible preview.
 * mDragTargetPage, mPreviewItemRect and mLastPreViewPageIndex carry state between these calls.
 */
package com.android.launcher.pagepreview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.android.common.util.IndexLogUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.Launcher;
import com.android.launcher.batchdrag.BatchIconReloadAnimationHelper;
import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher.togglebar.views.TwoPanelPagepreviewItemContainer;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DropTarget;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.view.Stack;
import com.oplus.basecommon.log.LogUtils;

public class PagePreviewListView extends ToggleBarRecyclerView implements DropTarget {
    private static final boolean DEBUG_ENABLE = false;
    /**
     * How long the drag must stay inside an edge zone before the posted runnable sets the matching
     * stay flag.
     */
    private static final long EDGE_STAY_DELAY_MS = 100;
    private static final String TAG = "PagePreviewListView";
    /**
     * Page currently under the drag, and the page that receives onDrop. onDragEnter, onDragOver
     * and acceptDrop set it; exit or a rejected accept clears it.
     */
    private PagePreviewItemView mDragTargetPage;
    /**
     * Only the delayed edge runnables set this, and resetEdgeStates clears it once the drag leaves
     * both edge zones.
     */
    private boolean mEdgeStayLeft;
    private boolean mEdgeStayRight;
    /**
     * Created lazily on the first drop, passed to the target item's onDrop, and released when the
     * view detaches.
     */
    private BatchIconReloadAnimationHelper mIconReloadAnimationHelper;
    private Runnable mLeftEdgeRunnable;
    private final Launcher mLauncher;
    /**
     * Child index of the last target page, clamped to 0. tryUpdateEdgePages uses it to judge
     * whether the drag is over the first or the last child.
     */
    private int mLastPreViewPageIndex = 0;
    /**
     * Reused by both hit tests. Afterwards it holds the rect of the last child examined, and the
     * next tryUpdateEdgePages call reads it before the new hit test runs.
     */
    private final Rect mPreviewItemRect = new Rect();
    private Runnable mRightEdgeRunnable;
    private final int mScrollZoneWidth;
    /**
     * True from the moment the drag enters either edge zone until it leaves both, so each entry
     * posts at most one runnable.
     */
    private boolean mTempOnTheEdge;
    private final float WIDTH_RATIO = 1.33f;
    private final int mSnapPagePaddingWidth;
    private OplusWorkspace mWorkspace;

    public PagePreviewListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PagePreviewListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
        this.mWorkspace = this.mLauncher.getWorkspace();
        this.mScrollZoneWidth = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
        // Edge zone for the delayed stay flags, wider than the scroll zone. A 60 px scroll zone
        // gives (int) 79.8 = 79 px.
        this.mSnapPagePaddingWidth = (int) (this.mScrollZoneWidth * WIDTH_RATIO);
        setHasFixedSize(true);
    }

    /**
     * Removes pending edge runnables so a stay flag cannot be set after the drag has already left
     * the edge.
     */
    private void cancelEdgeRunnable() {
        if (this.mLeftEdgeRunnable != null) {
            removeCallbacks(this.mLeftEdgeRunnable);
            this.mLeftEdgeRunnable = null;
        }
        if (this.mRightEdgeRunnable != null) {
            removeCallbacks(this.mRightEdgeRunnable);
            this.mRightEdgeRunnable = null;
        }
    }

    private PagePreviewItemView getTargetPagePreviewItemView(DropTarget.DragObject dragObject, boolean updateEdges) {
        Rect rect = new Rect();
        // Offsetting by the list's global visible top-left puts the point in the same space as the
        // children's global visible rects used by the hit tests.
        getGlobalVisibleRect(rect);
        int x = dragObject.x + rect.left;
        int y = dragObject.y + rect.top;
        Launcher launcher = this.mLauncher;
        boolean isTwoPanel = launcher != null && androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(launcher);
        // Edge handling runs before the hit test, so tryUpdateEdgePages still sees
        // mPreviewItemRect from the previous call.
        if (updateEdges) {
            checkAndUpdateEdgeStatus(x);
            tryUpdateEdgePages(x, isTwoPanel);
        }
        if (isTwoPanel) {
            return getTargetPagePreviewItemViewForTwoPanel(rect, x, y);
        }
        return getTargetPagePreviewItemView(rect, x, y);
    }

    private void setEdgeStayLeftFlag() {
        this.mEdgeStayLeft = true;
    }

    private void setEdgeStayRightFlag() {
        this.mEdgeStayRight = true;
    }

    private void resetEdgeStates() {
        cancelEdgeRunnable();
        this.mTempOnTheEdge = false;
        this.mEdgeStayLeft = false;
        this.mEdgeStayRight = false;
    }

    private void tryUpdateEdgePages(int x, boolean isTwoPanel) {
        int screenIndex;
        boolean shouldSnap = false;
        // The workspace is fetched again if it was null at construction. No new snap is issued
        // while a page transition is still running.
        if (this.mWorkspace == null) {
            this.mWorkspace = this.mLauncher.getWorkspace();
        }
        OplusWorkspace oplusWorkspace = this.mWorkspace;
        if (oplusWorkspace == null || oplusWorkspace.isPageInTransition()) {
            return;
        }
        // A left snap needs the stay-left flag and x inside the narrower scroll zone. It is
        // blocked when the last target was not the first child and the last examined rect starts
        // at or past the snap padding. The target is one page before the first child's screen
        // index: index 3 gives page 2, while index 0 gives no snap.
        if (!this.mEdgeStayLeft || x >= this.mScrollZoneWidth || (this.mLastPreViewPageIndex > 0 && this.mPreviewItemRect.left >= this.mSnapPagePaddingWidth)) {
            screenIndex = 0;
        } else {
            // In two-panel layouts the first child is a container, and its first item supplies the
            // screen index.
            if (isTwoPanel && (getChildAt(0) instanceof TwoPanelPagepreviewItemContainer)) {
                screenIndex = ((PagePreviewItemView) ((TwoPanelPagepreviewItemContainer) getChildAt(0)).getChildAt(0)).getScreenIndex();
            } else {
                screenIndex = ((PagePreviewItemView) getChildAt(0)).getScreenIndex();
            }
            if (screenIndex > 0) {
                screenIndex--;
                shouldSnap = true;
            }
        }
        // Because && binds tighter than ||, a right snap needs the stay-right flag plus one of two
        // things: x inside the right scroll zone with the last target at or past the last child,
        // or the last examined rect reaching into the right snap padding. This branch overwrites
        // any index chosen by the left branch.
        if (this.mEdgeStayRight && (x > getWidth() - this.mScrollZoneWidth && this.mLastPreViewPageIndex >= getChildCount() - 1 || this.mPreviewItemRect.right > getWidth() - this.mSnapPagePaddingWidth)) {
            if (!isTwoPanel || !(getChildAt(getChildCount() - 1) instanceof TwoPanelPagepreviewItemContainer)) {
                screenIndex = ((PagePreviewItemView) getChildAt(getChildCount() - 1)).getScreenIndex();
            } else {
                TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer = (TwoPanelPagepreviewItemContainer) getChildAt(getChildCount() - 1);
                // The container's last visible child gives the page index; a single-page pair
                // keeps its right item invisible.
                View lastItem = twoPanelPagepreviewItemContainer.getChildAt(twoPanelPagepreviewItemContainer.getChildCount() - 1);
                if (lastItem.getVisibility() != VISIBLE) {
                    lastItem = twoPanelPagepreviewItemContainer.getChildAt(0);
                }
                screenIndex = ((PagePreviewItemView) lastItem).getScreenIndex();
            }
            // Aims one page past the last preview: last index 4 with 6 pages gives page 5. On the
            // final page this branch sets no snap.
            if (screenIndex < this.mWorkspace.getPageCount() - 1) {
                screenIndex++;
                shouldSnap = true;
            }
        }
        if (shouldSnap) {
            if (LogUtils.isLoggableInfo()) {
                IndexLogUtils.logInfo(screenIndex, "tryUpdateEdgePages,to preview index=", TAG);
            }
            // After snapping, the device vibrates and the preview root is told to update its items
            // and end the page transition through the manager.
            this.mWorkspace.snapToPage(screenIndex);
            VibrationUtils.vibrate(this.mLauncher, 1, 50L);
            if (this.mLauncher.getPagePreviewManager() != null) {
                this.mLauncher.getPagePreviewManager().updatePagePreviewItems();
                this.mLauncher.getPagePreviewManager().onPageEndTransition();
            }
        }
    }

    @Override // com.android.launcher3.DropTarget
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        ItemInfo itemInfo = dragObject.dragInfo;
        if (this.mWorkspace != null && this.mWorkspace.isSwitchingState()) {
            LogUtils.i("Drag", TAG, "acceptDrop. Workspace isSwitchingState, can't accept!");
            return false;
        }
        this.mDragTargetPage = getTargetPagePreviewItemView(dragObject, false);
        if (this.mDragTargetPage == null) {
            LogUtils.i("Drag", TAG, "acceptDrop. mDragTargetPage is null.");
            return false;
        }
        if ((dragObject.dragSource instanceof PopupContainerWithArrow) && this.mLauncher != null) {
            OplusLauncherModel model = this.mLauncher.getModel();
            if (model != null && model.isShortcutExist(itemInfo)) {
                LogUtils.d("Drag", TAG, "acceptDrop -- the drag is attempt to pin a shortcut but the shortcut has already pinned!");
                Toast.makeText(this.mLauncher, this.mLauncher.getResources().getString(R.string.shortcut_already_exist), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        boolean accepted = this.mDragTargetPage.acceptDrop(dragObject);
        if (accepted) {
            updateLastPreViewPageIndex();
        } else {
            this.mDragTargetPage = null;
        }
        return accepted;
    }

    /**
     * Takes the screen-space x. The first time the drag enters either edge zone, a runnable is
     * posted to set that side's stay flag after 100 ms, and later calls inside a zone do nothing.
     * Any call outside both zones resets all edge state. With 79 px padding and width 1000, x=50
     * arms the left flag, x=950 arms the right flag, and x=500 resets both.
     */
    public void checkAndUpdateEdgeStatus(int x) {
        int width = getWidth();
        if (x < this.mSnapPagePaddingWidth) {
            if (!this.mTempOnTheEdge) {
                this.mTempOnTheEdge = true;
                // Marks the left edge as held once the drag stays there past the delay
                Runnable leftEdgeRunnable = this::setEdgeStayLeftFlag;
                this.mLeftEdgeRunnable = leftEdgeRunnable;
                postDelayed(leftEdgeRunnable, EDGE_STAY_DELAY_MS);
                return;
            }
            return;
        }
        if (x > width - this.mSnapPagePaddingWidth) {
            if (!this.mTempOnTheEdge) {
                this.mTempOnTheEdge = true;
                // Marks the right edge as held once the drag stays there past the delay
                Runnable rightEdgeRunnable = this::setEdgeStayRightFlag;
                this.mRightEdgeRunnable = rightEdgeRunnable;
                postDelayed(rightEdgeRunnable, EDGE_STAY_DELAY_MS);
                return;
            }
            return;
        }
        resetEdgeStates();
    }

    @Override // com.android.launcher3.DropTarget
    public void getHitRectRelativeToDragLayer(Rect rect) {
        // Maps this view's bounds into drag-layer coordinates.
        this.mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, rect);
    }

    /**
     * Returns the first visible direct child whose global visible rect contains the point, or
     * null. When rect is given, each child's bottom is stretched to the list's bottom, so a point
     * below an item but still inside the list counts as over that item.
     */
    public PagePreviewItemView getTargetPagePreviewItemView(Rect rect, int x, int y) {
        int childCount = getChildCount();
        for (int i3 = 0; i3 < childCount; i3++) {
            this.mPreviewItemRect.setEmpty();
            View childAt = getChildAt(i3);
            if (childAt.getVisibility() == View.VISIBLE) {
                childAt.getGlobalVisibleRect(this.mPreviewItemRect);
                if (rect != null) {
                    this.mPreviewItemRect.bottom = rect.bottom;
                }
                if (this.mPreviewItemRect.contains(x, y)) {
                    return (PagePreviewItemView) childAt;
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search over the items inside each two-panel container. It skips children that
     * are not containers and views that are invisible or not items, and the outer loop stops at
     * the first hit.
     */
    public PagePreviewItemView getTargetPagePreviewItemViewForTwoPanel(Rect rect, int x, int y) {
        int childCount = getChildCount();
        PagePreviewItemView pagePreviewItemView = null;
        for (int i3 = 0; i3 < childCount; i3++) {
            View childAt = getChildAt(i3);
            if (childAt instanceof TwoPanelPagepreviewItemContainer) {
                TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer = (TwoPanelPagepreviewItemContainer) childAt;
                int i4 = 0;
                while (true) {
                    if (i4 >= twoPanelPagepreviewItemContainer.getChildCount()) {
                        break;
                    }
                    this.mPreviewItemRect.setEmpty();
                    View containerChild = twoPanelPagepreviewItemContainer.getChildAt(i4);
                    if (containerChild.getVisibility() != View.VISIBLE || !(containerChild instanceof PagePreviewItemView)) {
                        i4++;
                    } else {
                        PagePreviewItemView itemView = (PagePreviewItemView) containerChild;
                        containerChild.getGlobalVisibleRect(this.mPreviewItemRect);
                        if (rect != null) {
                            this.mPreviewItemRect.bottom = rect.bottom;
                        }
                        if (this.mPreviewItemRect.contains(x, y)) {
                            pagePreviewItemView = itemView;
                            break;
                        }
                        i4++;
                    }
                }
            }
            if (pagePreviewItemView != null) {
                break;
            }
        }
        return pagePreviewItemView;
    }

    @Override // com.android.launcher3.DropTarget
    public boolean isDropEnabled() {
        // Drops are refused while a folder or stack is open or while the list is not visible.
        return Folder.getOpen(this.mLauncher) == null && Stack.getOpen(this.mLauncher) == null && getVisibility() == View.VISIBLE;
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the icon reload helper, which exists only once a drop has happened.
        if (this.mIconReloadAnimationHelper != null) {
            this.mIconReloadAnimationHelper.onDestroy();
        }
    }

    @Override // com.android.launcher3.DropTarget
    public void onDragEnter(DropTarget.DragObject dragObject) {
        // Entering skips edge tracking. If another page was the target, that page is exited before
        // the new one is entered. animScaleIn(true) here pairs with animScaleIn(false) in
        // onDragExit.
        PagePreviewItemView targetPagePreviewItemView = getTargetPagePreviewItemView(dragObject, false);
        if (this.mDragTargetPage != null && this.mDragTargetPage != targetPagePreviewItemView) {
            this.mDragTargetPage.onDragExit();
        }
        this.mDragTargetPage = targetPagePreviewItemView;
        if (this.mDragTargetPage != null) {
            updateLastPreViewPageIndex();
            this.mDragTargetPage.onDragEnter(dragObject);
        }
        this.mLauncher.getDragController().animScaleIn(true);
    }

    @Override // com.android.launcher3.DropTarget
    public void onDragExit(DropTarget.DragObject dragObject) {
        if (this.mDragTargetPage != null) {
            this.mDragTargetPage.onDragExit();
            this.mDragTargetPage = null;
        }
        this.mLauncher.getDragController().animScaleIn(false);
    }

    @Override // com.android.launcher3.DropTarget
    public void onDragOver(DropTarget.DragObject dragObject) {
        ItemInfo itemInfo = dragObject.dragInfo;
        // Negative spans abort the drag with an exception.
        if (itemInfo.getSpanX() < 0 || itemInfo.getSpanY() < 0) {
            throw new RuntimeException("Improper spans found");
        }
        // Unlike enter and accept, this hit test also drives edge tracking and may snap the
        // workspace.
        PagePreviewItemView targetPagePreviewItemView = getTargetPagePreviewItemView(dragObject, true);
        if (targetPagePreviewItemView != this.mDragTargetPage) {
            // Leaving a page exits both its cell layout and the page itself.
            if (this.mDragTargetPage != null) {
                if (this.mDragTargetPage.getCellLayout() != null) {
                    this.mDragTargetPage.getCellLayout().onDragExit(dragObject);
                }
                this.mDragTargetPage.onDragExit();
            }
            this.mDragTargetPage = targetPagePreviewItemView;
            if (this.mDragTargetPage != null) {
                // While an edge snap is still in transition, the new target is recorded but not
                // entered, and the index is not updated.
                if ((this.mEdgeStayLeft || this.mEdgeStayRight) && this.mLauncher != null && this.mLauncher.getWorkspace() != null && this.mLauncher.getWorkspace().isPageInTransition()) {
                    return;
                }
                updateLastPreViewPageIndex();
                this.mDragTargetPage.onDragEnter(dragObject);
            }
        }
    }

    @Override // com.android.launcher3.DropTarget
    public void onDrop(DropTarget.DragObject dragObject, DragOptions dragOptions) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Drag", TAG, " onDrop dragObject = " + dragObject);
        }
        if (dragObject == null) {
            LogUtils.w(TAG, "onDrop -- dragObject is null!");
            return;
        }
        if (this.mDragTargetPage == null) {
            LogUtils.i("Drag", TAG, "onDrop -- mDragTargetPage is null!");
            return;
        }
        // The index is refreshed before delegating, and the shared icon reload helper is created
        // on first use.
        updateLastPreViewPageIndex();
        if (this.mIconReloadAnimationHelper == null) {
            this.mIconReloadAnimationHelper = new BatchIconReloadAnimationHelper();
        }
        this.mDragTargetPage.onDrop(dragObject, dragOptions, this.mIconReloadAnimationHelper);
    }

    @Override // com.android.launcher3.DropTarget
    public void prepareAccessibilityDrop() {
    }

    /**
     * indexOfChild returns -1 for a null target or a view that is not a direct child, such as an
     * item inside a two-panel container, so those cases record 0.
     */
    public void updateLastPreViewPageIndex() {
        this.mLastPreViewPageIndex = Math.max(indexOfChild(this.mDragTargetPage), 0);
    }
}
