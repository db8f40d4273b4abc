/*
 * Extends the folder page view with page building, reuse of already selected item views, touch
 * handling and exposure reporting. createAndAddNewPage picks a grid organizer for the current mode
 * and folder type, inflates a CellLayout page, sizes and pads it, and wires up click-to-close and
 * long-press handlers. createNewView reuses a view the user already selected during batch drag
 * instead of building a new one, and unbindItems first pulls those selected views out of the
 * pages. On a page change, notifyPageSwitchListener arms one-second alarms on a flexible folder
 * icon; their listeners report app and badge exposure for the items on the current page.
 * setupContentDimensions and findNearestArea share mAllocatedContentSize, mGridCountX and
 * mGridCountY to map between item counts, grid size and drop positions.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.common.config.ScreenInfo;
import com.android.common.util.RenderNodeHelper;
import com.android.common.util.ScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.download.DownloadProgressPreviewDrawable;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.download.ReportController;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.ToggleBarUtils;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Alarm;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.OplusDragView;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.folder.hiddenfolder.AppHiddenSimpleFolderGridOrganizer;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.statistics.BadgeStatisticsRecorder;
import com.android.statistics.FolderStatisticsManager;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OplusFolderPagedView extends FolderPagedView {
    private static final String TAG = "OplusFolderPagedView";

    /**
     * Offset of this view within the drag layer, refreshed in handleMotionEvent and used to shift
     * events into this view's coordinates; it keeps its last value when the launcher cannot be
     * reached.
     */
    private final Rect mLoc = new Rect();

    public OplusFolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Launcher launcher = Launcher.getLauncher(getContext());
        int folderPageSpacing =
                getContext().getResources().getDimensionPixelSize(R.dimen.folder_page_spacing);
        // The spacing is read again in createAndAddNewPage and onFoldStateChange, so each page
        // build picks up the current resource value.
        setPageSpacing(folderPageSpacing);
    }

    /**
     * Listener for the badge alarm: looks up the items on the folder's current page through
     * ReportController and records them as badge exposures. The alarm argument is not read.
     */
    private void reportBadgeExposureInternal(Alarm alarm) {
        LogUtils.d(TAG, "notifyPageSwitchListener: folder badge exposed ");
        ArrayList<WorkspaceItemInfo> pageItems = ReportController.Companion.getSInstance()
                .findCurrentPageItems((OplusFolder) mFolder);
        BadgeStatisticsRecorder.INSTANCE.get()
                .recordBadgeExposeList(pageItems);
    }

    /**
     * Static entry points let a caller that holds only the view and an alarm reach the private
     * reporting and close paths.
     */
    public static void reportBadgeExposure(OplusFolderPagedView view, Alarm alarm) {
        view.reportBadgeExposureInternal(alarm);
    }

    public static void reportAppsExposure(OplusFolderPagedView view, Alarm alarm) {
        view.reportAppsExposureInternal(alarm);
    }

    public static void closeFolder(OplusFolderPagedView view) {
        view.closeFolderInternal();
    }

    /**
     * Listener for the report alarm, which notifyPageSwitchListener arms only for recommend
     * folders: it reports the current page index with that page's items, then records local-app
     * exposure under the folder's recommend id.
     */
    private void reportAppsExposureInternal(Alarm alarm) {
        LogUtils.d(TAG, "notifyPageSwitchListener: folder exposed ");

        ArrayList<WorkspaceItemInfo> pageItems = ReportController.Companion.getSInstance()
                .findCurrentPageItems((OplusFolder) mFolder);
        ReportController.Companion.getSInstance().reportAppsExposed(getCurrentPage(), pageItems);

        FolderStatisticsManager.getInstance().statLocalAppsExposureInRecommendFolder(pageItems,
                mFolder.mInfo.mRecommendId);
    }

    private void closeFolderInternal() {
        mFolder.close(true);
    }

    /**
     * Creates a new folder page and adds it to this view.
     */
    @Override
    public CellLayout createAndAddNewPage() {
        OplusInvariantDeviceProfile profile = LauncherAppState.getIDP(getContext());
        final FolderIcon folderIcon;
        // In simple mode, a folder that DeepProtectedAppsManager identifies as the app-hidden
        // folder gets its own organizer, and every other folder gets the standard one. In both
        // cases the icon's preview verifier is pointed at the same profile so the preview matches.
        // mOrganizer is replaced on every page creation, so the latest call sets the layout rules.
        if (LauncherModeManager.getInstance().isInSimpleMode()
                && DeepProtectedAppsManager.getInstance(mFolder.getLauncher())
                        .isAppHiddenFolderInfo(mFolder.mInfo)) {
            mOrganizer = new AppHiddenSimpleFolderGridOrganizer(profile);
            folderIcon = mFolder.mFolderIcon;
            if (folderIcon != null) {
                folderIcon.mPreviewVerifier.updateFolderGridOrganizer(profile);
            }
        } else {
            mOrganizer = new FolderGridOrganizer(profile);
            folderIcon = mFolder.mFolderIcon;
            if (folderIcon != null) {
                folderIcon.mPreviewVerifier.updateFolderGridOrganizer(profile);
            }
        }

        // Cell sizes and grid counts for the page come from the current device profile, not from
        // the organizer.
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(getContext());
        DeviceProfile grid = idp.getDeviceProfile(getContext());

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "createAndAddNewPage, folderCellWidthPx-HeightPx = "
                    + grid.folder().getFolderCellWidthPx() + "-"
                    + grid.folder().getFolderCellHeightPx());
        }
        CellLayout layout = (CellLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.folder_page, this, false);
        // Lets icons on the page take focus before the page itself does.
        layout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        int folderPageSpacing =
                getContext().getResources().getDimensionPixelSize(R.dimen.folder_page_spacing);
        setPageSpacing(folderPageSpacing);
        layout.setCellDimensions(grid.folder().getFolderCellWidthPx(),
                grid.folder().getFolderCellHeightPx());
        // With splitting off, a multi-touch gesture is delivered to a single icon rather than
        // being split across several.
        layout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        layout.setInvertIfRtl(true);
        // Children may draw beyond their cell bounds.
        layout.setClipChildren(false);
        layout.setGridSize(idp.numFolderColumns, idp.numFolderRows);

        // Simple mode replaces the horizontal padding, sets the top to zero and keeps the bottom.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            layout.setPadding(
                    mContext.getResources().getDimensionPixelSize(
                            R.dimen.folder_pageview_padding_left_simple), 0,
                    mContext.getResources().getDimensionPixelSize(
                            R.dimen.folder_pageview_padding_right_simple),
                    layout.getPaddingBottom());
        }

        // Protected-apps folders get no page click or long-click handlers.
        boolean isProtectedAppsFolder = DeepProtectedAppsManager
                .getInstance(mContext).isProtectAppsFolder(mFolder);
        if (!isProtectedAppsFolder) {
            // A tap on empty page space closes the folder unless a long press was just handled.
            // Reorder animations are finished first, and the close is posted so that it runs after
            // the current event dispatch.
            layout.setOnClickListener(v -> {
                Folder mFolder = OplusFolderPagedView.this.mFolder;
                if (!((OplusFolder)mFolder).mIsLongPressEventOccur) {
                    mFolder.endReorderAnimationsImmediately();
                    mFolder.post(() -> closeFolderInternal());
                }
            });
            // A long press on empty page space is refused in split-screen mode or while the
            // floating icon animation is still running. Otherwise it goes to ToggleBarUtils, whose
            // result decides whether the long click was consumed.
            layout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mFolder.getLauncher() instanceof com.android.launcher.Launcher) {
                        if (((com.android.launcher.Launcher) mFolder.getLauncher())
                                .isInSplitScreenMode()) {
                            LogUtils.d(TAG, "onLongClick, is minimized.");
                            return false;
                        } else if (!((com.android.launcher.Launcher) mFolder.getLauncher())
                                .getFloatingIconContainer().isFinished()) {
                            LogUtils.d(TAG, "onLongClick, floating animate is not finish," +
                                    " not responding long press");
                            return false;
                        }
                    }
                    return ToggleBarUtils
                            .handleToToggleBarForFolder(mFolder.getLauncher(),
                                    OplusFolderPagedView.this.mFolder);
                }
            });
        }

        // On large displays outside multi-window, the side padding becomes the page margin. The
        // top also uses the margin only when this view has no top padding and the folder is not an
        // app-hidden folder. The bottom padding shrinks by the navigation bar height. For example,
        // margin 24 with zero view padding on a normal folder gives 24, 24, 24, bottom minus
        // navbar.
        if (ScreenUtils.isLargeDisplayDevice() && !grid.config().isMultiWindowMode()) {
            int left = getResources().getDimensionPixelOffset(R.dimen.folder_page_margin);
            int top = layout.getPaddingTop();
            layout.setPadding(left,
                    (getPaddingTop() != 0 || (mFolder instanceof AppHiddenFolder)) ? top
                            : left,
                    left, layout.getPaddingBottom() - ScreenInfo
                            .getNavigationBarHeight(mContext, true));
        } else if (ScreenUtils.isFoldScreenFolded() && grid.config().isMultiWindowMode() &&
                !grid.config().isLandscape()) {
            // Folded, multi-window and portrait: only the bottom padding is replaced, with a
            // dedicated dimension.
            layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(),
                    layout.getPaddingRight(), getResources().getDimensionPixelOffset(
                            R.dimen.folder_pageview_padding_bottom_multiWindow_foldscreen));
        }

        // An index of -1 appends the page after the existing ones.
        addView(layout, -1, generateDefaultLayoutParams());
        return layout;
    }

    @Override
    public View createNewView(ItemInfo itemInfo) {
        // Only WorkspaceItemInfo items get a view; any other item returns null.
        if (itemInfo instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo item = (WorkspaceItemInfo) itemInfo;
            // Outside large displays, a view the user already selected in batch drag is reused. A
            // bubble text view that already belongs to a folder is taken as is; a shortcut
            // container is detached and its fallback bubble text view is used instead. The reused
            // view is made visible and removed from its old parent so it can be added to a page
            // here.
            if (!ScreenUtils.isLargeDisplayDevice()) {
                ISelectable<View> selectable = findSelectedViewByItemInfo(item);
                OplusBubbleTextView oplusBubbleTextView = null;
                if (selectable instanceof OplusBubbleTextView
                        && ((OplusBubbleTextView) selectable).getFolder() != null) {
                    oplusBubbleTextView = (OplusBubbleTextView) selectable;
                } else if (selectable instanceof ShortcutContainer) {
                    ShortcutContainer shortcutContainer = (ShortcutContainer) selectable;
                    ViewParent parent = shortcutContainer.getParent();
                    if (parent instanceof ViewGroup) {
                        // detach the container from its parent
                        ((ViewGroup) parent).removeView(shortcutContainer);
                    }
                    oplusBubbleTextView = (OplusBubbleTextView) ((ShortcutContainer) selectable)
                            .getFallBackBubbleTextView();
                }
                if (null != oplusBubbleTextView) {
                    oplusBubbleTextView.setVisibility(View.VISIBLE);
                    ViewParent parent = oplusBubbleTextView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(oplusBubbleTextView);
                    }
                    return oplusBubbleTextView;
                }
            }

            // For an item installing from the app store inside a flexible folder icon, a download
            // progress drawable sized to the folder child icon is cached once per item before the
            // normal view is built.
            if (item.mInstallState.isFromOplusAppStore()) {
                if (mFolder != null && mFolder.mFolderIcon != null && mFolder.mInfo != null) {
                    if (mFolder.mFolderIcon instanceof FlexibleFolderIcon) {
                        DeviceProfile grid = InvariantDeviceProfile.INSTANCE.get(getContext())
                            .getDeviceProfile(getContext());
                        if (!FolderDownloadDrawableCache.isExist(item)) {
                            DownloadProgressPreviewDrawable diff = new DownloadProgressPreviewDrawable(getContext(), item,
                                        grid.folder().getFolderChildIconSizePx(),
                                mFolder.mFolderIcon.mPreviewItemManager, false);
                            FolderDownloadDrawableCache.addDownloadDrawable(item,
                                    diff);
                        }
                    }
                }
            }

            return super.createNewView(item);
        }
        return null;
    }

    /**
     * Matches the item against the current batch-drag selection and returns null when there is no
     * selection. Shortcut containers match on their application item, and other views match on an
     * ItemInfo tag. Views tagged with a non-ItemInfo object are skipped, and a null tag never
     * matches because isSameItem rejects null.
     */
    private ISelectable<View> findSelectedViewByItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            LogUtils.i(TAG, "getSelectedViewByItemInfo: itemInfo is null");
            return null;
        }
        List<ISelectable<View>> selectedList = getSelectedViewList();
        if (selectedList == null) {
            LogUtils.i(TAG, "getSelectedViewByItemInfo: selected list is empty");
            return null;
        }
        for (ISelectable<View> iSelectable : selectedList) {
            if (iSelectable instanceof ShortcutContainer) {
                ShortcutContainer container = (ShortcutContainer) iSelectable;
                if (isSameItem(container.getShortcutContainerInfo().getApplicationItem(), itemInfo)) {
                    return iSelectable;
                }
            } else {
                ItemInfo iSelectableTag = null;
                Object tag = iSelectable.getTag();
                if (tag instanceof ItemInfo) {
                    iSelectableTag = (ItemInfo) tag;
                } else if (tag != null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "findSelectedViewByItemInfo: tag is not ItemInfo type, tag="
                                + tag.getClass().getName());
                    }
                    continue;
                }
                if (isSameItem(iSelectableTag, itemInfo)) {
                    return iSelectable;
                }
            }
        }
        return null;
    }

    /**
     * Items match if they are the same object, or if they share an id other than -1. So two
     * distinct unsaved items that both have id -1 never match.
     */
    private boolean isSameItem(ItemInfo item1, ItemInfo item2) {
        if (item1 == null || item2 == null) {
            return false;
        }
        if (item1 == item2) {
            return true;
        }
        return item1.id == item2.id && item1.id != -1;
    }

    /**
     * A selection exists only in the toggle bar, page preview and overview states. In any other
     * state, or without a launcher, this returns null, and callers treat that as no selection.
     */
    private List<ISelectable<View>> getSelectedViewList() {
        com.android.launcher.Launcher launcher = CommonUtils.getLauncher();
        if (launcher != null && (launcher.isInState(LauncherState.TOGGLE_BAR) ||
                launcher.isInState(LauncherState.PAGE_PREVIEW) ||
                launcher.isInState(LauncherState.OVERVIEW))) {
            return launcher.getBatchDragViewManager().getSelectedViewList();
        }
        return null;
    }

    /**
     * Determine if a scroll can start, given the supplied touch-down event.
     *
     * @param ev The touch-down event
     */
    @Override
    public void determineScrollingStart(MotionEvent ev, float p, boolean crossDistYEqualsOX) {
        // No scroll can begin while the arrow popup is still showing.
        if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
            LogUtils.d(TAG, "OplusPopupContainerWithArrow is showing,don't handle scroll");
            return;
        }
        super.determineScrollingStart(ev, p, crossDistYEqualsOX);
    }

    /**
     * When count reaches a full page, the grid is the maximum size. With fewer items, the grid
     * keeps every column and uses just enough rows. For example, xMax 3, yMax 4, 12 per page and
     * count 7 give rows = 7/3 + 1 = 3, so 3x3; a count of 0 gives zero rows. oldX and oldY are not
     * read.
     */
    private int[] calculateGridSizeColor(int count, int oldX, int oldY, int xMax, int yMax,
                                           int itemsPerPage) {
        int countX = xMax;
        int countY = yMax;

        int nCols;
        int nRows;
        if (count >= itemsPerPage) {
            nCols = countX;
            nRows = countY;
        } else {
            nCols = countX;
            nRows = count / nCols + (count % nCols > 0 ? 1 : 0);
        }
        return new int[] {nCols, nRows};
    }

    @Override
    public boolean applyOverScroll() {
        return false;
    }

    /**
     * Maps a pixel position to an item index on the page being scrolled to. Padding is removed to
     * make the point page-relative, the nearest single cell is found, and the column is mirrored
     * in RTL. The index is page * itemsPerPage + row * mGridCountX + column, capped at the last
     * allocated slot. For example, page 1, 12 per page, row 2, column 1 and 3 columns give 12 + 6
     * + 1 = 19.
     */
    @Override
    public int findNearestArea(int pixelX, int pixelY) {
        int itemsPerPage = itemsPerPage();
        int page = getNextPage();
        CellLayout layout = getPageAt(page);
        if (layout == null) {
            // default to the last position
            return mAllocatedContentSize - 1;
        }
        pixelX -= getPaddingLeft();
        pixelY -= getPaddingTop();
        // sTmpArray is scratch storage that layout.findNearestArea fills in place with column then
        // row.
        int[] nearest = sTmpArray;
        layout.findNearestArea(pixelX, pixelY, 1, 1, nearest);
        if (mFolder.isLayoutRtl()) {
            // Mirrors the column for RTL; with 3 columns, column 0 becomes 2.
            nearest[0] = layout.getCountX() - nearest[0] - 1;
        }
        return Math.min(mAllocatedContentSize - 1,
                page * itemsPerPage + nearest[1] * mGridCountX + nearest[0]);
    }

    /* check if is a folder recommend pageView*/
    @Override
    public boolean isRecommendFolderPageView(View child) {
        // Counts as a recommend page view only when the base check passes and the folder supports
        // footer recommendations.
        return super.isRecommendFolderPageView(child) &&
                mFolder instanceof OplusFolder && ((OplusFolder)mFolder).supportFooterRecommend();
    }

    @Override
    public int getFooterUpLiftHeight() {
        return getContext().getResources().getDimensionPixelOffset(
                R.dimen.folder_recommend_uplift_height);
    }

    @Override
    public boolean isFolderOverScroll() {
        return true;
    }

    @Override
    public void notifyPageSwitchListener(int prevPage) {
        super.notifyPageSwitchListener(prevPage);

        LogUtils.d(TAG,
                "notifyPageSwitchListener: CurrentPage = " + getCurrentPage() + ", prevPage = "
                        + prevPage);

        // Exposure reports are debounced. On a real page change any pending alarm is cancelled and
        // re-armed for 1000 ms, so only a page that stays in view for a second is reported. App
        // exposure is also limited to folders with a positive recommend id when content
        // recommendation is supported.
        if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
            if (mFolder.mInfo.mRecommendId > 0 &&
                    mFolder.mFolderIcon instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon flexFolderIcon =
                        (FlexibleFolderIcon) mFolder.mFolderIcon;
                if (prevPage != getCurrentPage()) {
                    if (flexFolderIcon.getMReportAlarm().alarmPending()) {
                        flexFolderIcon.getMReportAlarm().cancelAlarm();
                    }
                    flexFolderIcon.getMReportAlarm()
                            .setOnAlarmListener(alarm -> reportAppsExposureInternal(alarm));
                    flexFolderIcon.getMReportAlarm().setAlarm(1000);
                }
            }
        }

        if (mFolder.mFolderIcon instanceof FlexibleFolderIcon) {
            FlexibleFolderIcon flexFolderIcon =
                    (FlexibleFolderIcon) mFolder.mFolderIcon;

            if (prevPage != getCurrentPage()) {
                if (flexFolderIcon.getMBadgeAlarm().alarmPending()) {
                    flexFolderIcon.getMBadgeAlarm().cancelAlarm();
                }
                flexFolderIcon.getMBadgeAlarm()
                        .setOnAlarmListener(alarm -> reportBadgeExposureInternal(alarm));
                flexFolderIcon.getMBadgeAlarm().setAlarm(1000);
            }
        }

        // Clears drag outlines left on the page being left.
        if (getPageAt(prevPage) != null) {
            getPageAt(prevPage).clearDragOutlines();
        }

        if (prevPage != getCurrentPage()) {
            // Refresh the dot badge states of the current page when a badge sync is pending.
            if (mFolder != null && mFolder.mIsOpen) {
                // Applies only while the folder is open and has item info.
                boolean supportWorkspaceBadge = mFolder.mInfo != null;
                if (supportWorkspaceBadge
                        && WorkspaceHelper.isPendingOpenFolderChildBadgeUiSync()) {
                    WorkspaceHelper.refreshOpenFolderChildDotStatesCurrentPage(mFolder);
                }
            }
        }
    }

    public FolderGridOrganizer getOrganizer(){
        return mOrganizer;
    }

    @Override
    public boolean handleMotionEvent(MotionEvent ev) {
        // The base handler gets a copy of the event shifted by this view's offset in the drag
        // layer, which turns drag-layer-relative coordinates into this view's own. The copy is
        // recycled after use and the original event is left unchanged.
        if (mFolder != null) {
            Launcher launcher = ((MultipleSizeGroup) mFolder).mLauncherDelegate.getLauncher();
            if (launcher != null) {
                launcher.getDragLayer().getViewRectRelativeToSelf(this, mLoc);
            }
        }
        MotionEvent offsetEv = MotionEvent.obtain(ev);
        offsetEv.offsetLocation(-mLoc.left, -mLoc.top);
        boolean ret = super.handleMotionEvent(offsetEv);
        offsetEv.recycle();
        return ret;
    }

    public int getMaxItemsInFolder(){
        // Capacity is one page's item count times the mode's page limit; for example, 12 per page
        // and 3 pages give 36.
        return itemsPerPage()* LauncherModeManager.getInstance().getMaxFolderPages();
    }

    public void onFoldStateChange(){
        boolean isLargeScreenDevice =
                UiConfig.isXueying() || UiConfig.isPetrel() || UiConfig.isSwanGoose();
        // Acts only on the devices UiConfig checks here, and only while a fold state change is in
        // progress. It then recomputes the grid for the current icon count, reapplies spacing and
        // appends a new page built with the new dimensions.
        if (!isLargeScreenDevice || !ScreenUtils.isChangingFoldState()) {
            return;
        }
        setupContentDimensions(mFolder.getIconsInReadingOrder().size());
        int folderPageSpacing =
                getContext().getResources().getDimensionPixelSize(R.dimen.folder_page_spacing);
        setPageSpacing(folderPageSpacing);
        createAndAddNewPage();
        invalidate();
    }

    @Override
    public void unbindItems() {
        // Selected views are pulled out of the pages first so the base unbind does not act on
        // them.
        removeSelectedViewFromChildren();
        super.unbindItems();
    }

    /**
     * Walks pages and their children from the end so that removals do not shift indices still to
     * be visited. Only BubbleTextView children in the current selection are removed.
     */
    private void removeSelectedViewFromChildren() {
        List<ISelectable<View>> selectedList = getSelectedViewList();
        if (selectedList == null) {
            LogUtils.i(TAG, "removeSelectedViewFromChildren: selected list is empty");
            return;
        }

        for (int i = getChildCount() - 1; i >= 0; i--) {
            CellLayout layout = (CellLayout) getChildAt(i);
            ViewGroup shortcutsAndWidgets = layout.getShortcutsAndWidgets();
            for (int j = shortcutsAndWidgets.getChildCount() - 1;  j >= 0; j--) {
                View child = shortcutsAndWidgets.getChildAt(j);
                if (child instanceof BubbleTextView && selectedList.contains(child)) {
                    layout.removeView(child);
                }
            }
        }
    }

    @Override
    public void onPageBeginTransition() {
        super.onPageBeginTransition();
        Launcher launcher = ((MultipleSizeGroup) mFolder).mLauncherDelegate.getLauncher();

        // When the layout is locked, a leftover desktop drag view is removed as a page transition
        // starts. In spring-loaded state, the drag layer's animated view is cleared and the
        // folder's current drag view is shown again. The drag controller is then told the
        // transition began.
        if (launcher != null && LauncherSettingsUtils.isLayoutLocked(launcher)) {
            OplusDragView dragView = launcher.findViewById(R.id.desktop_drag_view);
            if (dragView != null) {
                dragView.remove();
            }
        }

        if (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED)) {
            launcher.getDragLayer().clearAnimatedView();
            if (mFolder.getCurrentDragView() != null) {
                mFolder.getCurrentDragView().setVisibility(View.VISIBLE);
            }
        }

        final DragController dragController = mFolder.mDragController;
        if (dragController != null) {
            dragController.onPageBeginTransition();
        }
    }

    @Override
    public void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
        // Lowers render node priority while scrolling. In landscape, open floating views that
        // match the given type flags are closed with animation.
        RenderNodeHelper.INSTANCE.setRunningRenderNodeLowPriority();

        if (((MultipleSizeGroup) mFolder).mLauncherDelegate.getLauncher().getDeviceProfile()
                .config().isLandscape()) {
            AbstractFloatingView.closeOpenViews(
                    ((MultipleSizeGroup) mFolder).mLauncherDelegate.getLauncher(),
                    true,
                    2);
        }
    }

    @Override
    public void onScrollOverPageChanged() {
        super.onScrollOverPageChanged();
    }

    @Override
    public void setupContentDimensions(int count) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setupContentDimensions: mOrganizer.mMaxCountX ="
                    + mOrganizer.mMaxCountX + ", count = " + count);
        }

        // Stores count as the allocated content size and derives mGridCountX and mGridCountY from
        // the organizer's maximum grid. Columns always stay at the maximum and only the rows
        // shrink. findNearestArea relies on these values.
        mAllocatedContentSize = count;
        int itemsPerPage = itemsPerPage();
        int oldCountX = mGridCountX;
        int oldCountY = mGridCountY;

        int[] result = calculateGridSizeColor(count, oldCountX, oldCountY, mOrganizer.mMaxCountX,
                mOrganizer.mMaxCountY, itemsPerPage);

        mGridCountX = result[0];
        mGridCountY = result[1];
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            LogUtils.d(TAG, "onTouchEvent, ev == null, return false");
            return false;
        }
        // A null event is rejected. On a finger lift while no page drag is in progress, the folder
        // is closed before the base handler runs, so a tap that did not start scrolling closes it.
        if (mFolder instanceof OplusFolder && ev.getAction() == MotionEvent.ACTION_UP) {
            if (!mIsBeingDragged) {
                ((OplusFolder)mFolder).close();
            }
        }
        return super.onTouchEvent(ev);
    }
}
