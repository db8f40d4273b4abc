/*
 * Keeps the optional batch-drag, folder and stack transitions of a gesture and forwards alpha and
 * horizontal-scroll changes to them and to the floating icon container. Each transition is
 * installed by its setter and released by its clear method, which calls finish before dropping the
 * reference. The forwarding methods skip any transition that is null. Static helpers measure how
 * far the workspace, an open folder's pages or the app drawer have scrolled, and classify a view
 * by the container value in its ItemInfo tag.
 */
package com.oplus.quickstep.gesture

import android.view.View
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.batchdrag.BatchDragViewTransition
import com.android.launcher.effect.EffectSetting
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Workspace
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderTransition
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.StackTransition
import com.android.launcher3.views.FloatingIconViewContainer
import com.oplus.basecommon.thread.Executors

/**
 * Holds at most one transition of each kind; a setter replaces the stored reference without
 * finishing the previous one.
 */
class TransitionManager(private val mFloatingIconViewContainer: FloatingIconViewContainer) {

    /**
     * Each transition field is null until its setter runs and becomes null again after its clear
     * method.
     */
    private var mBatchTransition: BatchDragViewTransition? = null
    private var mFolderTransition: FolderTransition? = null
    private var mStackTransition: StackTransition? = null

    /**
     * Alpha goes to the folder, then the floating icons, then the stack; the non-null container is
     * notified on every call.
     */
    fun alphaChanged(alpha: Float, alphaScreenId: Int) {
        mFolderTransition?.setFolderAlpha(alpha, alphaScreenId)
        mFloatingIconViewContainer.alphaChanged(alpha, alphaScreenId)
        mStackTransition?.onAlphaChanged(alpha, alphaScreenId)
    }

    /**
     * Does nothing when no batch transition is set; otherwise finish runs before the reference is
     * dropped.
     */
    fun clearBatchTransition() {
        mBatchTransition?.finish()
        mBatchTransition = null
    }

    fun clearFolderTransition() {
        mFolderTransition?.finish()
        mFolderTransition = null
    }

    fun clearStackTransition() {
        mStackTransition?.finish()
        mStackTransition = null
    }

    fun compensateStackScrollXChange(scrollXDelta: Int) {
        mStackTransition?.compensateScrollXChange(scrollXDelta)
    }

    /**
     * The floating icons and the stack follow scrollX only under the normal page effect, while
     * folder and batch transitions are updated under every effect.
     */
    fun doTranslationIfNeeded(scrollX: Int) {
        if (EffectSetting.isCurrentNormalEffect()) {
            mFloatingIconViewContainer.doTranslationIfNeeded()
            mStackTransition?.onTranslationXChanged(scrollX)
        }
        mFolderTransition?.doTransitionIfNeeded(scrollX)
        mBatchTransition?.onTranslationXChanged(scrollX)
    }

    fun hasStackTransition(): Boolean = mStackTransition != null

    fun setBatchTransition(batchDragViewTransition: BatchDragViewTransition) {
        mBatchTransition = batchDragViewTransition
    }

    fun setFolderTransition(folderTransition: FolderTransition) {
        mFolderTransition = folderTransition
    }

    fun setStackTransition(stackTransition: StackTransition) {
        mStackTransition = stackTransition
    }

    companion object {
        @JvmStatic
        fun calculateScrollOffset(
            canUseWorkspaceView: Boolean,
            isHotseatIcon: Boolean,
            workspace: Workspace<*>,
            startScrollX: Int,
            floatingIconViewContainer: FloatingIconViewContainer?,
            windowAlpha: Float,
            folderPage: Int,
            openView: Folder?,
            startWorkSpacePage: Int,
            isPageIndicator: Boolean = false
        ): Int {
            // The offset stays 0 when the workspace view can't be used, for hotseat icons and the
            // page indicator, and under a non-normal effect unless a folder is open.
            val isFolderScroll = openView != null
            var offset = 0
            if (canUseWorkspaceView && !isHotseatIcon && !isPageIndicator &&
                (EffectSetting.isCurrentNormalEffect() || isFolderScroll)
            ) {
                val workSpaceScrollX = if (workspace is OplusWorkspace) {
                    if (workspace.isLayoutRtl()) {
                        // In RTL, while the overlay can scroll from page 0 and the scroller is not
                        // springing, a scroll beyond startScrollX is clamped back to startScrollX,
                        // so it adds no offset.
                        if (workspace.shouldScrollOverlay() && startWorkSpacePage == 0 &&
                            workspace.workSpaceScrollX > startScrollX && !workspace.mScroller.isSpringing()
                        ) startScrollX
                        else workspace.workSpaceScrollX
                    } else {
                        // In LTR the same case is a negative scroll, which is clamped to 0.
                        if (workspace.shouldScrollOverlay() && startWorkSpacePage == 0 &&
                            workspace.workSpaceScrollX < 0 && !workspace.mScroller.isSpringing()
                        ) 0
                        else workspace.workSpaceScrollX
                    }
                } else {
                    workspace.scrollX
                }
                // With startScrollX 1080, a workspace scroll of 0 and no folder, the offset is
                // 1080.
                offset = startScrollX - workSpaceScrollX - folderScrollX(folderPage,
                    openView, workspace.isLayoutRtl())
                // A workspace that has settled on its starting page with no folder open has any
                // nonzero offset discarded. Every other case posts the window alpha to the main
                // executor.
                if (!workspace.isPageInTransition() && workspace.mCurrentPage == startWorkSpacePage
                    && !isFolderScroll && offset != 0
                ) {
                    offset = 0
                } else {
                    floatingIconViewContainer?.let { containerView ->
                        Executors.MAIN_EXECUTOR.execute {
                            containerView.setWindowAlpha(windowAlpha)
                        }
                    }
                }
            }
            return offset
        }

        @JvmStatic
        fun folderScrollX(folderPage: Int, openView: Folder?, layoutRtl: Boolean): Int {
            // Only an OplusFolder on a real page (not -1) with content contributes. In RTL the
            // page index is mirrored: with 3 pages, page 0 gives multi 2, so width 1000 and
            // spacing 40 yield content.scrollX - 2080.
            if (openView is OplusFolder && folderPage != -1) {
                val content = openView.getContent()
                return if (content != null) {
                    val multi = if (layoutRtl) {
                        content.pageCount - folderPage - 1
                    } else {
                        folderPage
                    }
                    content.scrollX - multi * (content.pageSpacing + content.width)
                } else {
                    0
                }
            }
            return 0
        }

        @JvmStatic
        fun getDrawerColorFilterScrollX(launcher: Launcher?): Int {
            var result = 0
            // Yields 0 when the launcher, its apps view or the color filter content view is null.
            launcher?.appsView?.let {
                val contentView = it.getColorFilterContentView()
                if (contentView != null) {
                    result = contentView.scrollX
                }
            }
            return result
        }

        @JvmStatic
        fun getDrawerSearchRecyclerViewScrollY(launcher: Launcher?): Float {
            var result = 0.0f
            // The translate counts only when a search recycler view is active and the apps view
            // and its search layout have the expected Oplus types; every other case yields 0.
            val activeSearchRecyclerView = launcher?.appsView?.activeSearchRecyclerView
            if (activeSearchRecyclerView != null) {
                val colorAppsSearchContainerLayout = (launcher?.appsView as? OplusLauncherAllAppsContainerView)?.getColorAppsSearchContainerLayout() as? LauncherAppsSearchContainerLayout
                if (colorAppsSearchContainerLayout != null) {
                    result = colorAppsSearchContainerLayout.getInsetsCallback()?.getRecyclerViewTranslateY() ?: 0.0f
                }
            }
            return result
        }

        @JvmStatic
        fun isDrawerColorFilterIcon(view: View?, launcher: Launcher?): Boolean {
            var result = false
            // Needs a drawer icon, theme color filter support and an apps view that reports color
            // mode; a null launcher or apps view gives false.
            if (isDrawerIcon(view) && FeatureOption.isSupportColorFilterForTheme()) {
                launcher?.let {
                    result = it.appsView?.hasEnterColorMode() == true
                }
            }
            return result
        }

        // Drawer items live in container -104 or -201
        @JvmStatic
        fun isDrawerIcon(view: View?): Boolean {
            // A null view or a tag that is not ItemInfo gives false.
            var result = false
            if ((view?.tag is ItemInfo) &&
                (((view.tag as ItemInfo).container == -104) ||
                        ((view.tag as ItemInfo).container == -201))
            ) {
                result = true
            }
            return result
        }

        // Hotseat items live in container -101
        @JvmStatic
        fun isHotseatIcon(view: View?): Boolean {
            // A null view fails the is-check, so the cast after && is only reached with an
            // ItemInfo tag.
            return (view?.tag is ItemInfo) &&
                    (view?.tag as ItemInfo).container == -101
        }

        /**
         * Only an OplusWorkspace can report a fling; any other Workspace counts as not flinging.
         */
        @JvmStatic
        fun isWorkSpaceFling(workspace: Workspace<*>): Boolean =
            if (workspace is OplusWorkspace) workspace.isFling() else false
    }
}
