/*
 * Adds launcher-specific behavior to a folder's paged view by acting on the FolderPagedView passed
 * to init, whose folder, organizer, view cache, pages and page indicator the other methods read.
 * adjustBubbleTextView prepares one icon view for the folder: it sets haptics, visibility, text
 * color, drag source, and selection and promise states. updatePageViewItemTextSize rescales text
 * on cached icon views. arrangeChildren lays a list of icon views onto pages in list order, can
 * persist changed positions, and then trims leftover pages. init must run before the other
 * methods, since they dereference the host.
 */
package com.android.launcher3.folder;

import android.view.Gravity;
import android.view.View;

import com.android.common.debug.LogUtils;
import com.android.common.util.FontManager;
import com.android.launcher.batchdrag.ISelectableBubbleTextView;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.wallpaper.WallpaperUtil;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.oplusinterface.launcher3.folder.IFolderPagedViewExt;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.states.OplusBaseLauncherState;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderPagedViewExtImpl implements IFolderPagedViewExt {

    public static final String TAG = "FolderPagedViewExtImpl";

    /**
     * Set by init and null until then, so every method that reads the host depends on init having
     * run first.
     */
    private FolderPagedView mHost;

    public FolderPagedViewExtImpl() {
        LogUtils.d(TAG, "oplus interface constrated end ");
    }

    @Override
    public void init(FolderPagedView host) {
        this.mHost = host;
    }

    @Override
    public void adjustBubbleTextView(BubbleTextView v, WorkspaceItemInfo child) {
        v.setHapticFeedbackEnabled(false);

        v.setVisibility(View.VISIBLE);

        WallpaperUtil.updateTextColor(v);

        // Only selectable icon views get the folder as drag source and owner; a plain
        // BubbleTextView skips this step.
        if (v instanceof ISelectableBubbleTextView) {
            ISelectableBubbleTextView fv = (ISelectableBubbleTextView) v;
            fv.setDragSource(mHost.mFolder);
            fv.setFolder(mHost.mFolder);
        }

        // The first argument of applySelectedState is true only when the current state is an
        // OplusBaseLauncherState that reports icon-selection support; any other state passes
        // false, so a reused view never keeps an earlier value.
        Launcher launcher = com.android.launcher.Launcher.getLauncher(mHost.getContext());
        LauncherState launcherState = launcher.getStateManager().getState();
        if (launcherState instanceof OplusBaseLauncherState
                && ((OplusBaseLauncherState) launcherState).supportIconSelected(launcher)) {
            v.mOPlusBtvExtV2.applySelectedState(true, 0, false);
        } else {
            v.mOPlusBtvExtV2.applySelectedState(false, 0, false);
        }

        // Promise state is only switched on here, for items still installing or upgrading; it is
        // never switched off by this method.
        if (child.isNewInstallingOrUpgradingApp()) {
            v.mOPlusBtvExtV2.applyPromiseState(true, false, false);
        }
    }

    @Override
    public void updatePageViewItemTextSize() {
        // With no view cache, or no cached views for the folder icon layout, there is nothing to
        // rescale and the method returns.
        if (mHost.mViewCache == null) {
            return;
        }
        final FontManager fontManager = FontManager.INSTANCE.get(mHost.getContext());
        View[] viewCache = mHost.mViewCache.getCache(R.layout.folder_application);
        if (viewCache == null) {
            return;
        }
        // Only views held in the cache are visited, and only BubbleTextViews among them are
        // updated, using the font manager's current text size scale.
        for (int i = 0; i < viewCache.length; i++) {
            View view = viewCache[i];
            if (view instanceof BubbleTextView) {
                BubbleTextView bubbleTextView = (BubbleTextView) view;
                bubbleTextView.sOPlusBtvExt.updateTextSize(fontManager.mTextSizeScale, false);
            }
        }
    }

    @Override
    public void arrangeChildren(List<View> list, boolean saveChanges) {
        int numItems = list.size();

        // Every existing page is emptied and kept in order so it can be reused before any new page
        // is created.
        ArrayList<CellLayout> pages = new ArrayList<CellLayout>();
        for (int i = 0; i < mHost.getChildCount(); i++) {
            CellLayout layout = (CellLayout) mHost.getChildAt(i);
            layout.removeAllViews();
            pages.add(layout);
        }

        // The organizer gets the folder info before setupContentDimensions and the getPosForRank
        // and getMaxItemsPerPage calls below use it.
        mHost.mOrganizer.setFolderInfo(mHost.mFolder.getInfo());

        mHost.setupContentDimensions(numItems);

        Iterator<CellLayout> pageItr = pages.iterator();
        CellLayout currentPage = null;
        int position = 0;

        // Items fill pages in list order, and a new page starts when position reaches
        // getMaxItemsPerPage. Example: with 9 per page and 20 items, items 0–8 go on the first
        // page, 9–17 on the second and 18–19 on a third. Existing pages are reused first and new
        // ones are created after them.
        for (int i = 0; i < numItems; i++) {
            View v = null;
            if (list.size() > i) {
                v = list.get(i);
            }
            if (currentPage == null || position >= mHost.mOrganizer.getMaxItemsPerPage()) {
                if (pageItr.hasNext()) {
                    currentPage = pageItr.next();
                } else {
                    currentPage = mHost.createAndAddNewPage();
                }
                position = 0;
            }
            if (v != null) {
                // The rank is the list index, so list order alone decides each item's cell.
                int rank = i;
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                final ItemInfo info = (ItemInfo) v.getTag();

                lp.setCellXY(mHost.mOrganizer.getPosForRank(rank));

                boolean requiresDbUpdate = false;
                // Item info is rewritten, and the database written, only when saveChanges is set
                // and the cell or rank differs, so unchanged items cause no write. The write uses
                // the folder's id as container and 0 as screen.
                if (saveChanges) {
                    if (info.cellX != lp.cellX
                            || info.cellY != lp.cellY
                            || info.rank != rank) {
                        info.cellX = lp.cellX;
                        info.cellY = lp.cellY;
                        info.rank = rank;
                        requiresDbUpdate = true;
                    }

                    if (requiresDbUpdate) {
                        mHost.mFolder.getLauncher().getModelWriter().addOrMoveItemInDatabase(
                                info, mHost.mFolder.mInfo.id, 0, info.cellX, info.cellY);
                    }
                }

                // The view is attached to the current page with the layout params just set.
                currentPage.addViewToCellLayout(v, -1, info.getViewId(), lp, true);
                // Create a high-res icon for items shown in the folder preview
                if (mHost.mOrganizer.isItemInPreview(rank) && v instanceof BubbleTextView) {
                    ((BubbleTextView) v).verifyHighRes();
                }
            }
            position++;
        }

        // Remove the unused pages, but keep the single page of a work folder.
        boolean recycledPages = false;
        // Leftover pages are removed one at a time, but removal stops once the folder is a work
        // folder with a single page left, so a work folder keeps one page.
        while (pageItr.hasNext() && !(ProvisionManager.getInstance()
                .isWorkFolder(mHost.getContext(), mHost.mFolder.mInfo.id) && mHost.getChildCount() == 1)) {
            recycledPages = true;
            mHost.removeView(pageItr.next());
        }

        // After any removal the view is reset to the first page instead of keeping an index that
        // may refer to a removed page.
        if (recycledPages) {
            mHost.setCurrentPage(0);
        }

        // Overscroll and the page indicator are enabled only with more than one page, so a
        // one-page or empty folder hides the indicator.
        mHost.setEnableOverscroll(mHost.getPageCount() > 1);
        mHost.mPageIndicator
                .setVisibility(mHost.getPageCount() <= 1 ? View.GONE : View.VISIBLE);

        PullUpOperatorManager.getInstance().onPageBeginTransitionForUpArrow();
        mHost.mFolder.mFolderName.setGravity(Gravity.CENTER);
    }

    /**
     * The dump hooks and systemServicesReady do nothing in this class.
     */
    public void setDumpParam(int tag, long params) {
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    public void systemServicesReady() {

    }

    /**
     * Returns null, so no default implementation is offered.
     */
    @Override
    public IOplusCommonInterface getDefault() {
        return null;
    }

}
