/*
 * Binds to a host FolderPagedView and adjusts how its icon views are laid out and shown.
 * createExtWith must run first because every other method reads mHostView without a null check.
 * arrangeChildren clears the pages and places each view on a page and cell by its rank. It saves
 * changed positions, drops pages left over at the end, and sets overscroll and the page indicator.
 * resetBubbleTextView prepares a reused icon view for a folder item, calling adjustBubbleTextView
 * for its selection and promise state. updatePageViewItemTextSize pushes the current font scale to
 * the cached views.
 */
package com.android.launcher3.folder;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.android.common.util.FontManager;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.Launcher;
import com.android.launcher.batchdrag.ISelectableBubbleTextView;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder;
import com.android.launcher3.keyboard.ViewGroupFocusHelper;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.uparrow.UpArrowHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.ext.core.IExtCreator;
import com.oplus.fancyicon.fancydrawable.FancyDrawable;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;
import com.oplus.icons.OplusFastBitmapDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FolderPagedViewExtImpV2 implements IFolderPagedViewExt, IExtCreator<IFolderPagedViewExt> {
    public static final String TAG = "FolderPagedViewExtImpV2";
    /**
     * Set only by createExtWith; the folder, launcher, organizer and page indicator are all
     * reached through it.
     */
    private FolderPagedView mHostView;

    @Override
    public void adjustBubbleTextView(BubbleTextView bubbleTextView, WorkspaceItemInfo item) {
        if (null != bubbleTextView) {
            bubbleTextView.setHapticFeedbackEnabled(false);
            bubbleTextView.setVisibility(View.VISIBLE);
        }
        WallpaperUtil.updateTextColor(bubbleTextView);
        if (bubbleTextView instanceof ISelectableBubbleTextView) {
            ((ISelectableBubbleTextView) bubbleTextView).setDragSource(mHostView.mFolder);
            ((ISelectableBubbleTextView) bubbleTextView).setFolder(mHostView.mFolder);
        }
        final Launcher mLauncher = (Launcher) mHostView.mFolder.mLauncherDelegate.getLauncher();
        OPlusBaseState state = mLauncher.getStateManager().getState();
        if (bubbleTextView != null) {
            // Every folder icon gets a selected state, on or off, matching whether the current
            // launcher state supports icon selection.
            if (state != null && state.supportIconSelected(mLauncher)) {
                bubbleTextView.mOPlusBtvExtV2.applySelectedState(true, 0, false);
            } else {
                bubbleTextView.mOPlusBtvExtV2.applySelectedState(false, 0, false);
            }

            // Items that are still installing or upgrading, or that are archived, also get the
            // promise state; other items keep theirs.
            if (item != null && (item.isNewInstallingOrUpgradingApp() || item.getIsArchived())) {
                bubbleTextView.mOPlusBtvExtV2.applyPromiseState(true, false, false);
            }
        }
    }

    @Override
    public void arrangeChildren(List<View> list, boolean saveToDb) {
        // A null list counts as zero items.
        int itemCount = list != null ? list.size() : 0;
        if (itemCount == 0 && mHostView.mFolder instanceof AppHiddenFolder) {
            itemCount = 1; // a hidden folder always lays out at least one slot
        }

        ArrayList<View> allCellLayouts = new ArrayList<>();

        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        int pageCount = mHostView.getChildCount();
        // The replacement page is added to allCellLayouts at the place of the page it replaced, so
        // pages are filled in list order. That order can differ from child order. For example,
        // with three pages where page 0 is wrong, the new page is filled first although it sits
        // last among the children.
        for (int i = 0; i < pageCount; i++) {
            CellLayout currClCellLayout = (CellLayout) mHostView.getChildAt(i);
            if (null != app) {
                InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
                if (currClCellLayout.getCountX() != idp.numFolderColumns ||
                        currClCellLayout.getCountY() != idp.numFolderRows) {
                    // Replace a page whose grid size no longer matches the device profile.
                    mHostView.removeView(mHostView.getChildAt(i));
                    currClCellLayout = mHostView.createAndAddNewPage();
                    // The following pages shifted down and the new page was appended after them.
                    i--;
                    pageCount--;
                }
            }
            // Pages are emptied here and refilled below.
            currClCellLayout.removeAllViews();
            allCellLayouts.add(currClCellLayout);
        }
        mHostView.mOrganizer.setFolderInfo(mHostView.mFolder.getInfo());
        mHostView.setupContentDimensions(itemCount);
        // Iterate through the items and everything else and place them on pages
        int itemsOnPage = 0;
        Iterator<View> currCellLayoutIter = allCellLayouts.iterator();
        CellLayout currentCellLayout = null;
        // Used below to choose which ranks load high-resolution icons.
        int maxClickableItemsInPreview = mHostView.mFolder.mFolderIcon.getFolderInfo().getMaxClickableItemsInPreview();

        // For an empty hidden folder itemCount is 1 and child stays null. The loop still picks or
        // creates a page, logs the invalid view and counts the slot, so one page always remains.
        for (int rank = 0; rank < itemCount; rank++) {
            View child = null;
            if (list != null && list.size() > rank){
                child = list.get(rank);
            }
            // Moves to the next page when the current one is full. For example, with 9 items per
            // page, rank 9 starts the second page. A new page is created once the existing ones
            // run out.
            if (currentCellLayout == null || itemsOnPage >= mHostView.mOrganizer.getMaxItemsPerPage()) {
                if (currCellLayoutIter.hasNext()) {
                    currentCellLayout = (CellLayout) currCellLayoutIter.next();
                } else {
                    currentCellLayout = mHostView.createAndAddNewPage();
                }
                itemsOnPage = 0;
            }
            if (child != null && child.getLayoutParams() instanceof CellLayoutLayoutParams) {
                // Layout the widget/shortcut icon
                CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
                Object tag = child.getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) tag;
                    lp.setCellXY(mHostView.mOrganizer.getPosForRank(rank));
                    // The database is written only when asked and when the cell or rank actually
                    // changed. The item's container is the folder id and the screen is 0.
                    if (saveToDb && (item.getCellX() != lp.cellX || item.getCellY() != lp.cellY ||
                            item.rank != rank)) {
                        item.setCellXY(lp.cellX, lp.cellY);
                        item.rank = rank;
                        item.mIsIgnoreCheckOccupied = true;
                        ModelWriter writer = mHostView.mFolder.getLauncher().getModelWriter();
                        if (writer != null) {
                            writer.addOrMoveItemInDatabase(item, mHostView.mFolder.mInfo.id,
                                    0, item.getCellX(), item.getCellY());
                        } else {
                            LogUtils.w(TAG, "arrangeChildren, modelWriter is null");
                        }
                    }
                    currentCellLayout.addViewToCellLayout(
                            child, -1, item.getViewId(), lp, true);
                }
                // Only views at ranks the organizer counts as being in the preview load
                // high-resolution icons.
                if (mHostView.mOrganizer.isItemInPreview(rank, maxClickableItemsInPreview) && child instanceof BubbleTextView) {
                    ((BubbleTextView) child).verifyHighRes();
                }
            } else {
                LogUtils.w(TAG, "arrangeChildren, invalid view: " + child);
            }

            // Counted even for invalid views, so later ranks keep their slots.
            itemsOnPage++;
        }
        boolean isRemove = false;
        // Remove any empty cell layouts
        while (currCellLayoutIter.hasNext()) {
            // A work folder is never reduced below one page. The loop stops when only one page is
            // left.
            if (ProvisionManager.getInstance().isWorkFolder(mHostView.getContext(), mHostView.mFolder.mInfo.id)
                    && mHostView.getChildCount() == 1) {
                break;
            }
            mHostView.removeView(currCellLayoutIter.next());
            isRemove = true;
        }
        if (isRemove) {
            // pages were removed, so go back to the first page
            mHostView.setCurrentPage(0);
        }
        // set overscroll disable when pagecount <= 1;
        mHostView.setEnableOverscroll(mHostView.getPageCount() > 1);

        boolean isMultiplePage = true;
        // The page indicator is updated only when the folder runs in a Launcher; it shows only
        // when there is more than one page.
        if (mHostView.mFolder.mActivityContext instanceof Launcher) {
            isMultiplePage = mHostView.getPageCount() > 1;
            mHostView.mPageIndicator.setVisibility(isMultiplePage ? View.VISIBLE : View.GONE);
        }
        UpArrowHelper.INSTANCE.onPageBeginTransitionForUpArrow();
        mHostView.mFolder.mFolderName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void updatePageViewItemTextSize() {
        FontManager fontManager = FontManager.INSTANCE.get(mHostView.getContext());
        HashMap<ItemInfo, View> bubbleTextViews = mHostView.mBubbleTextViewCache;
        // With no cached views there is nothing to rescale.
        if (bubbleTextViews == null || bubbleTextViews.size() == 0) {
            LogUtils.i(TAG, "updatePageViewItemTextSize,bubbleTextViews is null or size is 0");
            return;
        }
        for (View view : bubbleTextViews.values()) {
            if (view instanceof BubbleTextView) {
                ((BubbleTextView) view).mOPlusBtvExtV2.updateTextSize(fontManager.mTextSizeScale, false);
            }
        }
    }

    @Override
    public IFolderPagedViewExt createExtWith(Object obj) {
        // Throws ClassCastException if obj is not a FolderPagedView. It returns this same
        // instance, now bound to the host.
        mHostView = (FolderPagedView) obj;
        return this;
    }

    @Override
    public void resetBubbleTextView(BubbleTextView bubbleTextView, WorkspaceItemInfo shortcutInfo, Folder folder, ViewGroupFocusHelper viewFocusOrderHandler) {
        // A null view is ignored.
        if (bubbleTextView == null) return;
        boolean isOplusBtv = bubbleTextView instanceof OplusBubbleTextView;
        if (isOplusBtv) {
            ((OplusBubbleTextView) bubbleTextView).resetForFolderItem();
        }
        // Stays true unless the view's tag is an ItemInfo, in which case DownloadAppsManager
        // decides.
        boolean needDownloadAnimation = true;
        Object object = bubbleTextView.getTag();
        if (shortcutInfo != null && shortcutInfo.hasPromiseIconUi()) {
            if (object instanceof ItemInfo)
                needDownloadAnimation = DownloadAppsManager.checkNeedDownloadAnimation((ItemInfo) object, shortcutInfo);
            Drawable oldIcon = bubbleTextView.getIcon();
            if (oldIcon instanceof OplusFastBitmapDrawable) {
                OplusFastBitmapDrawable newIcon = (OplusFastBitmapDrawable) oldIcon;
                // Recommended items lose the badge on their existing bitmap icon before the
                // promise state is applied.
                if ((object instanceof ItemInfoWithIcon) && FolderRecommendUtils.isRecommendItemInfo((ItemInfoWithIcon) object)) {
                    newIcon.setBadge(null);
                }
            }
            bubbleTextView.mOPlusBtvExtV2.applyPromiseState(false, needDownloadAnimation, false);
        }
        if (shortcutInfo != null && isOplusBtv) {
            // The limited-start state is reapplied only when the item's flag and the icon's
            // drawable type disagree.
            if (shortcutInfo.mLimitedStart != (bubbleTextView.getIcon() instanceof AppLimitedStartUpManager.LimitedDrawable)) {
                ((OplusBubbleTextView) bubbleTextView).applyLimitedState(shortcutInfo);
            }
        }

        // For items not from the app store and not archived, the loading state is cleared. The
        // content description is set from the download progress.
        if (shortcutInfo != null && !shortcutInfo.mInstallState.isFromOplusAppStore() && !shortcutInfo.getIsArchived()) {
            bubbleTextView.applyLoadingState(false);
            bubbleTextView.setDownloadStateContentDescription(shortcutInfo, shortcutInfo.getProgressLevel());
        }

        bubbleTextView.applyDotState(shortcutInfo, false);
        bubbleTextView.mOPlusBtvExtV2.applyFromWorkspaceItemExitPoint(shortcutInfo, false);
        bubbleTextView.setOnClickListener(ItemClickHandler.INSTANCE);
        bubbleTextView.setOnLongClickListener(folder);
        bubbleTextView.setOnFocusChangeListener(viewFocusOrderHandler);

        // Applies haptics off, visibility, text color, drag source and the selected or promise
        // state shared with new views.
        adjustBubbleTextView(bubbleTextView, shortcutInfo);
        bubbleTextView.setIconVisible(true);

        Drawable oldIcon = bubbleTextView.getIcon();
        // A fancy icon's root alpha is put back to fully opaque, 255, when its controller and root
        // exist.
        if (oldIcon instanceof IconFancyDrawable) {
            FancyDrawable fancyDrawable = (IconFancyDrawable) oldIcon;
            if (null!= fancyDrawable.getController() &&null != fancyDrawable.getController().getRoot()) {
                fancyDrawable.getController().getRoot().setRootAlpha(255);
            }
        }

        // Existing cell layout params are reset to the item's cell with a 1x1 span. A view with
        // other params is only logged.
        if (null != shortcutInfo && bubbleTextView.getLayoutParams() instanceof CellLayoutLayoutParams) {
            CellLayoutLayoutParams lp = (CellLayoutLayoutParams) bubbleTextView.getLayoutParams();
            if (lp == null) {
                lp = new CellLayoutLayoutParams(shortcutInfo.getCellX(), shortcutInfo.getCellY(), shortcutInfo.getSpanX(), shortcutInfo.getSpanY());
                if (LogUtilsConfig.DEBUG_CELLLAYOUT_LAYOUT_PARAMS) {
                    lp.setDebugTitle(String.valueOf(shortcutInfo.title));
                }
                bubbleTextView.setLayoutParams(lp);
            } else {
                lp.setCellAndSpan(shortcutInfo.getCellX(), shortcutInfo.getCellY(), 1, 1);
            }
        } else {
            LogUtils.e(TAG, "resetBubbleTextView: LayoutParams is not CellLayoutLayoutParams!!!");
        }
    }
}
