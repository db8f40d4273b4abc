/*
 * Shows a folder's items as pages of cell layouts that the user scrolls through. bindItems makes
 * one icon view per workspace item, records it in mBubbleTextViewCache under its item, and hands
 * the list to the extension object, which places it on the pages. addViewForRank, realTimeReorder
 * and removeItem edit that same reading-order list and lay it out again. setupContentDimensions
 * must run with the item count before the grid is read, because mGridCountX and mGridCountY stay 0
 * until then, and getItemsInReadingOrder and findNearestArea depend on them. The organizer's page
 * capacity turns ranks into pages.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.oplus.basecommon.util.ViewCache;
import com.android.launcher3.views.ActivityContext;
import com.oplus.ext.core.ExtLoader;
import com.oplus.quickstep.utils.OplusOverScroll;

import util.UxSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pages of an open folder: each page is a cell layout holding the folder's items in rank
 * order, laid out by the folder's grid organizer.
 */
public class FolderPagedView extends PagedView<OplusPageIndicator> implements View.OnLongClickListener,
        com.android.launcher3.dragndrop.DragScroller {

    /**
     * Passed to the shared overscroll helper as its damping factor for drags past a page edge.
     */
    private static final float OVERSCROLL_DAMPING = 8f;
    /** Scratch cell coordinates for the nearest-area lookups. */
    protected static final int[] sTmpArray = new int[2];

    /**
     * Set by setFolder; long presses on item views are forwarded to it, and they go unhandled
     * while it is null.
     */
    public Folder mFolder;
    public FolderGridOrganizer mOrganizer;
    /**
     * Grid columns and rows, copied from the organizer by setupContentDimensions; they are 0 until
     * it runs, and new pages then fall back to the organizer's own counts.
     */
    public int mGridCountX;
    public int mGridCountY;
    /**
     * The item count last given to setupContentDimensions; findNearestArea never returns a rank
     * past this count minus one.
     */
    protected int mAllocatedContentSize;
    public final ViewCache mViewCache;
    /** The item views made for the folder's items, by item. */
    public final HashMap<ItemInfo, View> mBubbleTextViewCache = new HashMap<>();
    /**
     * Created in the constructor with this view as its base; arrangeChildren hands the whole
     * layout to it, and createNewView lets it wire up each icon.
     */
    public IFolderPagedViewExt sOPlusFolderPagedViewExtV2;
    /** Set when the item views must be made again (e.g. the icon theme changed); a rebind clears it. */
    public boolean mRefreshBubbleTextViewCache;

    protected final ActivityContext mActivityContext;
    /** The damped overscroll added up over the steps of the current drag. */
    protected int mLastAmount;
    /** The raw overscroll amount of the latest step. */
    protected int mTempAmount;

    /**
     * True between bindItems and unbindItems, so a second bind first drops the views of the first.
     */
    private boolean mViewsBound = false;
    /** Whether the background of the folder's linear (single-row) pages is centred. */
    private boolean mCenterLinearBgView;

    /** Centres the background of the linear pages, as the hidden folder shows them. */
    public void shouldCenterLinearBgView() {
        mCenterLinearBgView = true;
    }

    /** The path the pages are clipped to while drawn; null draws them unclipped. */
    private Path mClipPath;

    /**
     * Invalidates so that the next dispatchDraw applies the new path at once.
     */
    public void setClipPath(Path clipPath) {
        mClipPath = clipPath;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mClipPath == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The save count lets restoreToCount undo just this clip, so it does not spill into
        // whatever the parent draws after the pages.
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivityContext = ActivityContext.lookupContext(context);
        // The organizer starts from the device's grid; setupContentDimensions later sets it to the
        // folder's item count.
        mOrganizer = new FolderGridOrganizer(InvariantDeviceProfile.INSTANCE.get(context));
        mViewCache = new ViewCache();
        sOPlusFolderPagedViewExtV2 = ExtLoader.type(IFolderPagedViewExt.class).base(this).create();
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
        // The indicator is looked up inside the folder's view, so the folder's layout must already
        // hold it.
        mPageIndicator = folder.findViewById(R.id.folder_page_indicator);
    }

    /** Makes the views of {@code items} and lays them out in rank order. */
    public void bindItems(List<ItemInfo> items) {
        // Without this, the old item views would stay on the pages and in the cache while the new
        // ones are added.
        if (mViewsBound) {
            unbindItems();
        }
        ArrayList<View> icons = new ArrayList<>();
        for (ItemInfo item : items) {
            View v = createNewView(item);
            // Items that are not workspace items get no view, so they are left out of the layout
            // and the reading order.
            if (v != null) {
                icons.add(v);
            }
        }
        arrangeChildren(icons);
        // The views were just made from current item data, so a pending request to remake them has
        // been met.
        mRefreshBubbleTextViewCache = false;
        mViewsBound = true;
    }

    /** Removes the pages and forgets the item views. */
    public void unbindItems() {
        // Only the item views go; the cell layouts stay as children, ready for the next
        // arrangeChildren to refill.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                ((CellLayout) page).removeAllViews();
            }
        }
        mBubbleTextViewCache.clear();
        mViewsBound = false;
    }

    public boolean areViewsBound() {
        return mViewsBound;
    }

    /** A new item view for {@code item}: an icon with its label. */
    public View createNewView(ItemInfo item) {
        // Any other kind of item yields null, which callers here treat as "no view".
        if (!(item instanceof WorkspaceItemInfo)) {
            return null;
        }
        WorkspaceItemInfo info = (WorkspaceItemInfo) item;
        // Inflated without a parent, so the layout params are set by hand below from the item's
        // cell and span.
        BubbleTextView textView = (BubbleTextView) LayoutInflater.from(getContext())
                .inflate(R.layout.folder_application, null, false);
        textView.applyFromWorkspaceItem(info, false, false);
        textView.setLayoutParams(new CellLayoutLayoutParams(info.getCellX(), info.getCellY(),
                info.getSpanX(), info.getSpanY()));
        // A click starts the item's app, a long press goes to the folder
        sOPlusFolderPagedViewExtV2.resetBubbleTextView(textView, info, mFolder, null);
        // Keyed by the item itself, so updateFolderPageViewCache and removeItem can find the view
        // again from its item.
        mBubbleTextViewCache.put(info, textView);
        return textView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, letting the long press fall through, when no folder has been set.
        return mFolder != null && mFolder.onLongClick(v);
    }

    /** Makes the view of {@code item} and puts it at {@code rank}. */
    public View createAndAddViewForRank(WorkspaceItemInfo item, int rank) {
        // When the item gets no view, nothing is added and null is returned.
        View icon = createNewView(item);
        if (icon != null) {
            addViewForRank(icon, item, rank);
        }
        return icon;
    }

    /** Puts {@code view} at {@code rank}, shifting the items after it. */
    public void addViewForRank(View view, WorkspaceItemInfo item, int rank) {
        ArrayList<View> views = getItemsInReadingOrder();
        // The view is taken out first, so a view already on the pages is not listed twice.
        views.remove(view);
        // The index is clamped to the list: with 5 other views, rank 7 goes to index 5 (the end)
        // and rank -2 goes to index 0.
        views.add(Math.max(0, Math.min(rank, views.size())), view);
        item.rank = rank;
        arrangeChildren(views);
    }

    /** Takes {@code view} out of its page; null (an item without a view here) is ignored. */
    public void removeItem(View view) {
        if (view == null) {
            return;
        }
        // The view's page is not tracked, so every page is asked to drop it; pages that do not
        // hold it are unchanged.
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                ((CellLayout) page).removeView(view);
            }
        }
        // The cache entry is removed only when the view's tag is an ItemInfo, since the cache is
        // keyed by item.
        Object tag = view.getTag();
        if (tag instanceof ItemInfo) {
            mBubbleTextViewCache.remove(tag);
        }
    }

    /** Lays {@code list} out on the pages in its order. */
    public void arrangeChildren(List<View> list) {
        // Placement is left entirely to the extension object; this method adds no logic of its
        // own.
        sOPlusFolderPagedViewExtV2.arrangeChildren(list, true);
    }

    /** Adds an empty page with the folder's grid. */
    public CellLayout createAndAddNewPage() {
        // Runs before the grid size is read, so a subclass can change the column count first; in
        // this class it does nothing.
        resetFolderNumColumns();
        CellLayout page = (CellLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.folder_page, this, false);
        UxSettings<Integer, Integer> cellSize = getDesiredFoldCellSize();
        page.setCellDimensions(cellSize.first, cellSize.second);
        // Before setupContentDimensions has run, both counts are 0, so the organizer's counts are
        // used instead.
        page.setGridSize(mGridCountX > 0 ? mGridCountX : mOrganizer.getCountX(),
                mGridCountY > 0 ? mGridCountY : mOrganizer.getCountY());
        // Index -1 appends the page after the existing ones.
        addView(page, -1, generateDefaultLayoutParams());
        return page;
    }

    /** The size (width, height) of the cells on a page: the device profile's folder cells. */
    public UxSettings<Integer, Integer> getDesiredFoldCellSize() {
        return new UxSettings<>(mActivityContext.getDeviceProfile().folder().getFolderCellWidthPx(),
                mActivityContext.getDeviceProfile().folder().getFolderCellHeightPx());
    }

    /** Before a page is added: the base keeps the organizer it was built with. */
    public void resetFolderNumColumns() {
    }

    /** The damped overscroll for {@code amount} dragged past the edge of a page {@code size} wide. */
    public int getOverScrollAmount(int amount, int size) {
        // The raw drag distance and the page size go to the shared helper together with
        // OVERSCROLL_DAMPING, and it returns the damped offset.
        return OplusOverScroll.INSTANCE.getOverScrollAmount(amount, size, OVERSCROLL_DAMPING);
    }

    /** A drag step past the edge: scrolls to {@code boundedScroll} plus the damped overscroll. */
    public void amountUpdateAndScroll(int amount, int size, int boundedScroll) {
        // Only the horizontal scroll moves; the vertical scroll stays as it is.
        scrollTo(boundedScroll + getOverScrollAmount(amount, size), getScrollY());
    }

    /** Sizes the grid for {@code count} items. */
    public void setupContentDimensions(int count) {
        // Kept so that findNearestArea can cap ranks at the last item.
        mAllocatedContentSize = count;
        mOrganizer.setContentSize(count);
        mGridCountX = mOrganizer.getCountX();
        mGridCountY = mOrganizer.getCountY();
        // Existing pages take the new grid at once, so their cells match the cells new pages will
        // get.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                ((CellLayout) page).setGridSize(mGridCountX, mGridCountY);
            }
        }
    }

    /** The item views, page by page, in reading order. */
    public ArrayList<View> getItemsInReadingOrder() {
        ArrayList<View> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (!(page instanceof CellLayout)) {
                continue;
            }
            CellLayout layout = (CellLayout) page;
            // Rows are the outer loop and columns the inner one, so items read left to right, top
            // to bottom, page after page; while the grid is still 0 by 0, nothing is read and the
            // list is empty.
            for (int y = 0; y < mGridCountY; y++) {
                for (int x = 0; x < mGridCountX; x++) {
                    View v = layout.getChildAt(x, y);
                    if (v != null) {
                        result.add(v);
                    }
                }
            }
        }
        return result;
    }

    /** The last item view, or null. */
    public View getLastItem() {
        ArrayList<View> items = getItemsInReadingOrder();
        // Null for a folder with no item views on its pages.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** Items a page holds. */
    public int itemsPerPage() {
        return mOrganizer.getMaxItemsPerPage();
    }

    /** The folder's pages are all cell layouts. */
    @Override
    public CellLayout getPageAt(int index) {
        View page = getChildAt(index);
        // Null for a child that is not a cell layout.
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    public CellLayout getCurrentCellLayout() {
        // Reads the page at getNextPage, so during a scroll this is the page being moved to.
        View page = getPageAt(getNextPage());
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    public boolean isBubbleTextViewInFirstPage(View view) {
        View first = getPageAt(0);
        // An item view sits in its page's shortcuts-and-widgets container, so the page is its
        // grandparent; a view that is not attached counts as not on the first page.
        return first instanceof CellLayout && view != null && view.getParent() != null
                && view.getParent().getParent() == first;
    }

    /** True when {@code rank} is on the page now shown. */
    public boolean rankOnCurrentPage(int rank) {
        // At least 1, so an organizer that reports no capacity cannot cause a division by zero;
        // with 9 items per page, rank 10 gives 10 / 9 = page 1.
        int perPage = Math.max(1, mOrganizer.getMaxItemsPerPage());
        return rank / perPage == getNextPage();
    }

    /** The rank of the cell nearest to the point, on the page now shown. */
    public int findNearestArea(int pixelX, int pixelY) {
        CellLayout page = getCurrentCellLayout();
        // With no page, or with the grid still unset, the result is rank 0.
        if (page == null || mGridCountX <= 0) {
            return 0;
        }
        int[] cell = new int[2];
        // The 1 by 1 span finds the single cell nearest the point; cell[0] is its column and
        // cell[1] its row.
        page.findNearestArea(pixelX, pixelY, 1, 1, cell);
        int perPage = Math.max(1, mOrganizer.getMaxItemsPerPage());
        // Ranks run page by page, then row by row: on page 1 with 9 per page, 3 columns and cell
        // (2, 1), the rank is 9 + 3 + 2 = 14.
        int rank = getNextPage() * perPage + cell[1] * mGridCountX + cell[0];
        // Capped at the last item: with 12 items, rank 14 becomes 11; an empty folder gives max(0,
        // -1) = 0.
        return Math.min(rank, Math.max(0, mAllocatedContentSize - 1));
    }

    /** Moves the item at {@code empty}'s place so that {@code target} becomes free. */
    public void realTimeReorder(int empty, int target) {
        ArrayList<View> views = getItemsInReadingOrder();
        // If either index falls outside the current views, the call does nothing.
        if (empty < 0 || empty >= views.size() || target < 0 || target >= views.size()) {
            return;
        }
        // After the removal the list is one shorter, so target indexes the shortened list: with
        // views A B C D, empty 0 and target 2 give B C A D.
        View moved = views.remove(empty);
        views.add(target, moved);
        arrangeChildren(views);
    }

    /** The views of {@code infos} are made again, so new badges and titles show. */
    public void updateFolderPageViewCache(java.util.Collection<? extends ItemInfo> infos) {
        for (ItemInfo info : infos) {
            // Items with no cached view, or whose view is not an icon, are skipped; no new views
            // are made here.
            View v = mBubbleTextViewCache.get(info);
            if (v instanceof BubbleTextView && info instanceof WorkspaceItemInfo) {
                ((BubbleTextView) v).applyFromWorkspaceItem((WorkspaceItemInfo) info, false, false);
            }
        }
    }

    /** Gives every page the size the folder measured for its content (less this view's padding). */
    public void setFixedSize(int width, int height) {
        // Padding is subtracted because the pages fill only this view's content area;
        // getDesiredWidth and getDesiredHeight add it back.
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CellLayout page = getPageAt(i);
            if (page != null) {
                page.setFixedSize(width, height);
            }
        }
        // The pages' new sizes take effect only at the next layout pass.
        requestLayout();
    }

    /** The width of the first page's grid, with this view's padding. */
    public int getDesiredWidth() {
        CellLayout page = getPageAt(0);
        // The first page stands for all, since every page gets the same grid; with no page, the
        // width is 0.
        return page == null ? 0 : page.getDesiredWidth() + getPaddingLeft() + getPaddingRight();
    }

    public int getDesiredHeight() {
        CellLayout page = getPageAt(0);
        // Works like the width, using top and bottom padding; with no page, the height is 0.
        return page == null ? 0 : page.getDesiredHeight() + getPaddingTop() + getPaddingBottom();
    }

    /** True for the page view of the folder's recommendations. */
    public boolean isRecommendFolderPageView(View child) {
        return false;
    }

    /** How far the footer lifts the content up; none by default. */
    public int getFooterUpLiftHeight() {
        return 0;
    }

    /**
     * This class reports no overscroll and applies none.
     */
    public boolean isFolderOverScroll() {
        return false;
    }

    public boolean applyOverScroll() {
        return false;
    }

    /** Handles a touch of the pages; true when it was used. */
    public boolean handleMotionEvent(MotionEvent ev) {
        // This class consumes no touch, so the caller's normal handling always runs.
        return false;
    }

    /** Settles a page change still in flight, so the page reads as its final value. */
    public void completePendingPageChanges() {
        // Only a scroll that is still running is forced to its end; a finished one is left alone.
        if (!isScrollFinished()) {
            forceFinishScroller();
        }
    }

    /** Moves accessibility focus to the first item of the current page, if there is one. */
    public void setFocusOnFirstChild() {
        CellLayout page = getCurrentCellLayout();
        if (page == null) {
            return;
        }
        // Only the cell at column 0, row 0 is tried; when it is empty, nothing gets focus.
        View first = page.getChildAt(0, 0);
        if (first != null) {
            first.requestFocus();
        }
    }

    /** Loads full-resolution icons for the items on the given page and the ones beside it. */
    public void verifyVisibleHighResIcons(int page) {
        // The range is clamped to existing pages: page 0 checks pages 0 and 1, and on the last
        // page nothing past the end is read.
        for (int p = Math.max(0, page - 1); p <= Math.min(getPageCount() - 1, page + 1); p++) {
            View pageView = getPageAt(p);
            if (!(pageView instanceof CellLayout)) {
                continue;
            }
            // Icons live in the page's shortcuts-and-widgets container, not as direct children of
            // the cell layout.
            ViewGroup items = ((CellLayout) pageView).getShortcutsAndWidgets();
            for (int i = items.getChildCount() - 1; i >= 0; i--) {
                View child = items.getChildAt(i);
                if (child instanceof BubbleTextView) {
                    ((BubbleTextView) child).verifyHighRes();
                }
            }
        }
    }
}
