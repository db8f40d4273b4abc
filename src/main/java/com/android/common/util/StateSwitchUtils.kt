/*
 * Applies or removes the selected-state visual on icons, folder icons, widgets, cards, stacks and
 * shortcut containers, both in the workspace and in an open folder. applyStateChange is the main
 * entry. It returns at once while a shared disable flag is set. Otherwise it updates an open
 * folder first, then walks the workspace pages, animating only visible ones and updating the rest
 * instantly. Each page's children pass through applySwitchStateForContainer to
 * applySwitchStateForView, which picks the handling by concrete view type. The disable flag and
 * its reason are module state written by setDisableChangeState.
 */
package com.android.common.util

import android.os.Debug
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher.layout.WrapCardViewContainer
import com.android.launcher.togglebar.ToggleBarManager
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils

object StateSwitchUtils {

    private const val TAG = "StateSwitchUtils"
    /**
     * While true, applyStateChange returns without touching any view; the reason is kept only for
     * its log line.
     */
    private var mDisableChangeState = false
    private var mDisableReason: String? = null

    @JvmStatic
    fun applyStateChangeForFolder(isFadeIn: Boolean, animatorDelay: Int, forceNoAnimate: Boolean, folder: FolderPagedView) {
        // Only the folder's current page may animate, and only when forceNoAnimate is false; every
        // other page is updated without animation. No pages or a negative current page means
        // nothing is done.
        val pageCount = folder.childCount
        if (pageCount == 0) {
            return
        }
        val currentPageIndex = folder.currentPage
        if (currentPageIndex < 0) {
            return
        }
        applySwitchStateForContainer((folder.getChildAt(currentPageIndex) as CellLayout).shortcutsAndWidgets, isFadeIn, animatorDelay, !forceNoAnimate)
        for (index in 0 until pageCount) {
            if (index != currentPageIndex) {
                applySwitchStateForContainer((folder.getChildAt(index) as CellLayout).shortcutsAndWidgets, isFadeIn, animatorDelay, false)
            }
        }
    }

    @JvmStatic
    fun applyStateChangeWithCertainView(view: View?, isFadeIn: Boolean, animatorDelay: Int, forceNoAnimate: Boolean, launcher: Launcher) {
        if (view != null) {
            applySwitchStateForView(view, isFadeIn, animatorDelay, !forceNoAnimate)
        }
        applyStateChange(isFadeIn, animatorDelay, forceNoAnimate, launcher)
    }

    @JvmStatic
    fun applySwitchStateForContainer(container: ShortcutAndWidgetContainer?, isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        if (container == null) {
            LogUtils.i(TAG, "applySwitchStateForChild container is null")
            return
        }
        val childCount = container.childCount
        for (index in 0 until childCount) {
            applySwitchStateForView(container.getChildAt(index), isFadeIn, animatorDelay, animate)
        }
    }

    @JvmStatic
    fun applySwitchStateForView(view: View?, isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        var isPendingState: Boolean? = null
        if (view is BubbleTextView) {
            var mLauncher: Launcher? = null
            val context = view.context
            if (context != null) {
                mLauncher = if (context is Launcher) context else null
                if (mLauncher != null) {
                    val toggleBarManager: ToggleBarManager? = mLauncher.toggleBarManager
                    if (toggleBarManager != null) {
                        isPendingState = toggleBarManager.isPendingState("layout")
                        if (isPendingState == true && isFadeIn) {
                            LogUtils.i(TAG, "applySwitchStateForView no show selected return")
                            return
                        }
                    }
                }
            }
            view.mOPlusBtvExtV2.applySelectedState(isFadeIn, animatorDelay, animate)
        } else if (view is FlexibleFolderIcon) {
            // Big folder icons are left unchanged; only regular ones forward the state to their
            // child icons.
            if (!view.isBigFolderIcon()) {
                view.applyChildSelectedState(isFadeIn, animatorDelay, animate)
            }
        } else if (view is WrapCardViewContainer) {
            // Card wrappers recurse into their target view, so the wrapped view's own type decides
            // the handling.
            applySwitchStateForView(view.targetView, isFadeIn, animatorDelay, animate)
        } else if (view is LauncherAppWidgetHostView) {
            view.applySwitchState(isFadeIn, animatorDelay, animate)
        } else if (view is LauncherCardView) {
            view.applySwitchState(isFadeIn, animatorDelay, animate)
        } else if (view is StackGroupView) {
            view.applySwitchState(isFadeIn, animatorDelay, animate)
        } else if (view is ShortcutContainer) {
            view.applySelectedState(isFadeIn, animatorDelay, animate)
        }
    }

    @JvmStatic
    fun setDisableChangeState(disabled: Boolean, reason: String?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setDisableChangeState to: " + disabled + ", reason: " + reason + ", caller: " + Debug.getCallers(3))
        }
        mDisableChangeState = disabled
        // The reason is dropped when re-enabling, so a later disable without a reason logs as
        // unknown.
        mDisableReason = if (disabled) reason else null
    }

    @JvmStatic
    fun shouldShowSelectedIcon(): Boolean {
        val mLauncher = CommonUtils.getLauncher()
        // True only when a launcher exists, has been resumed and its current state allows selected
        // icons.
        return mLauncher != null && mLauncher.hasBeenResumed() && (mLauncher.stateManager.state as LauncherState).supportIconSelected(mLauncher)
    }

    @JvmStatic
    fun applyStateChange(isFadeIn: Boolean, animatorDelay: Int, forceNoAnimate: Boolean, launcher: Launcher) {
        var forceNoAnimate = forceNoAnimate
        if (mDisableChangeState) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "State change disabled. Reason: " + (mDisableReason ?: "unknown"))
            }
            return
        }
        val mOpenFolder = AbstractFloatingView.getOpenFolder(launcher)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "applyStateChange, isFadeIn = " + isFadeIn + ", forceNoAnimate = " + forceNoAnimate
                    + ", hasFolder = " + (mOpenFolder != null), Debug.getCallers(10))
        }
        // With a folder open, only the folder may animate; forceNoAnimate is then set so workspace
        // pages update instantly beneath it.
        if (mOpenFolder != null) {
            applyStateChangeForFolder(isFadeIn, animatorDelay, forceNoAnimate, mOpenFolder.content)
            forceNoAnimate = true
        }

        val mWorkspace = launcher.workspace
        val cellLayoutArray: OplusWorkspace = mWorkspace
        val count = cellLayoutArray.getChildCount()
        // An empty workspace or a negative current page leaves nothing to update.
        if (count == 0) {
            return
        }
        if (cellLayoutArray.getCurrentPage() < 0) {
            return
        }
        val stateManager = launcher.stateManager
        val visiblePages = mWorkspace.visiblePageIndices
        val state = stateManager?.state
        val mCurrentStableState = stateManager?.currentStableState
        val mLastStableState = stateManager?.lastState
        val toggleBarManager = launcher.toggleBarManager
        val toggleBarStateInfo = toggleBarManager?.topState
        val mIsToggleBarLayoutState = toggleBarStateInfo is ToggleBarLayoutState
        // flag1 holds in toggle bar layout mode when settled in overview after the toggle bar
        // state; then no page is updated at all.
        val flag1 = mIsToggleBarLayoutState &&
                state == LauncherState.OVERVIEW &&
                mCurrentStableState == LauncherState.OVERVIEW &&
                mLastStableState == LauncherState.TOGGLE_BAR

        // flag2 holds in toggle bar layout mode when settled in either toggle bar or overview;
        // then only visible pages are updated.
        val flag2 = mIsToggleBarLayoutState && ((state == LauncherState.TOGGLE_BAR && mCurrentStableState == LauncherState.TOGGLE_BAR) ||
                (state == LauncherState.OVERVIEW && mCurrentStableState == LauncherState.OVERVIEW))
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                    "applyStateChange : no need update all celllayout = " + flag1
                            + ", no need update other celllayout = " + flag2
                            + ", mState = " + state
                            + ", mCurrentStableState = " + mCurrentStableState
                            + ", mLastStableState = " + mLastStableState
                            + ", isToggleBarLayoutState = " + mIsToggleBarLayoutState)
        }
        if (!flag1) {
            // E.g. five pages with pages 1 and 2 visible: pages 1 and 2 animate unless
            // forceNoAnimate, and pages 0, 3 and 4 update without animation unless flag2 holds.
            // Children that are not CellLayouts give null and are skipped.
            for (index in visiblePages!!) {
                applySwitchStateForContainer((cellLayoutArray.getChildAt(index) as? CellLayout)?.shortcutsAndWidgets, isFadeIn, animatorDelay, !forceNoAnimate)
            }
            if (!flag2) {
                for (i in 0 until count) {
                    if (!visiblePages.contains(i)) {
                        applySwitchStateForContainer((cellLayoutArray.getChildAt(i) as? CellLayout)?.shortcutsAndWidgets, isFadeIn, animatorDelay, false)
                    }
                }
            }
        }
    }
}
