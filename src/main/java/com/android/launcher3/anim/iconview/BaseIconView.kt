/*
 * Wraps the view the user clicked so that launch and close animations can hide, reset and show it.
 * createIconView picks a subclass from the kind of clicked view, testing the kinds in a fixed
 * order, and stores the view in it. By default hiding and resetting toggle View visibility,
 * showIcon simply calls resetIcon, and release drops the held view. blockAnimIsRunning lets
 * subclasses ask whether the block animator of the current recents or app-close transition is
 * running.
 */
package com.android.launcher3.anim.iconview

import android.view.View
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.quickstep.utils.RecentsViewAnimUtil

open class BaseIconView : IIconView {

    open var lastClickedView: View? = null

    /**
     * These JVM accessor names keep the property's generated getter from clashing with the
     * explicit getIconView function below.
     */
    @get:JvmName("iconViewValue") @set:JvmName("iconViewValue")
    var iconView: View?
        get() = lastClickedView
        set(value) {
            lastClickedView = value
        }

    /** The getter form that the icon view manager calls. */
    fun getIconView(): View? = iconView

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        lastClickedView?.visibility = View.INVISIBLE
    }

    fun release() {
        lastClickedView = null
    }

    override fun resetIcon(launcher: Launcher) {
        lastClickedView?.visibility = View.VISIBLE
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        resetIcon(launcher)
    }

    open fun blockAnimIsRunning(launcher3: Launcher): Boolean {
        // Uses the given launcher when it is the subclass, otherwise the activity from the
        // tracker, which may be null.
        val launcherProxy = if (launcher3 is com.android.launcher.Launcher) {
            launcher3
        } else {
            Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
        }
        // Record of the running recents animation, otherwise of the app close animation
        val iconLayerUpdater = if (RecentsViewAnimUtil.isRecentsAnimationRunning()) {
            launcherProxy?.appTransitionManager?.recentAnimRecord
        } else {
            launcherProxy?.appTransitionManager?.appCloseAnimRecord
        }
        // A record whose holder exists but does not support async views reports no block
        // animation, without asking the updater.
        if (iconLayerUpdater != null && iconLayerUpdater.iconLayerHolder?.isViewSupportAsync == false) {
            return false
        }
        // A null launcher, record or updater at any step gives false.
        return iconLayerUpdater?.iconLayerUpdater?.blockAnimatorIsRunning() ?: false
    }

    companion object {
        @JvmStatic
        fun createIconView(clickedView: View?): BaseIconView? {
            // Order matters: a stack item is matched before its concrete view type, and the group
            // child card test runs only when the view is not a LauncherCardView.
            val baseIconView = when {
                clickedView == null -> null
                StackUtils.Views.isStackItem(clickedView) -> StackItemIconView()
                clickedView is OplusBubbleTextView -> BtxIconView()
                clickedView is CustomLauncherAppWidgetHostView -> AppWidgetIconView()
                clickedView is FolderIcon -> FolderIconView()
                clickedView is GridRecyclerView -> GridRecyclerIconView()
                clickedView is LauncherCardView -> LauncherCardIconView()
                GroupCardUtil.isGroupChildCard(clickedView) -> GroupCardIconView()
                clickedView is OplusPageIndicator -> PageIndicatorIconView()
                else -> BaseIconView()
            }
            // A null clicked view returns null and stores nothing, while any other view is stored,
            // even in the BaseIconView fallback.
            baseIconView?.iconView = clickedView
            return baseIconView
        }
    }
}
