/*
 * Shows one-time guidance bubbles for folders and big folders on the launcher: a long-press tip on
 * a folder icon, a tip over a shortcut in a folder popup, and a scroll tip on a big folder whose
 * icons span more than one page. Each bubble can come with a looping animation view added to the
 * drag layer. Whether each tip is still owed is read once from shared preferences in init, and
 * updateAndRecordPref clears it both in memory and in preferences. Scroll tips go through one
 * main-thread Alarm: showFolderScrollGuide picks the visible pages, checkScrollBigFolderTip arms
 * the alarm, onAlarm rechecks launcher state and finds a big folder, and bigFolderScrollTip shows
 * the bubble and auto-scrolls the folder half a page. The current bubble is handed to a lifecycle
 * observer and a state listener, which dismiss it when the launcher stops or changes state.
 */
package com.android.launcher3.folder.big

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Debug
import android.os.Looper
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Alarm
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.popup.PopupBlurView
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.views.BaseDragLayer
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils

import java.lang.ref.WeakReference

object FolderFunctionGuide {
    private const val DEBUG_GUIDE = false
    /**
     * Preference keys for the four tips. The same strings also serve as the tip flags that
     * showJsonAnim and updateAndRecordPref switch on.
     */
    private const val FOLDER_LONG_CLICK_TIP = "folder_long_click_tip_key"
    private const val FOLDER_POP_CLICK_TIP = "folder_pop_click_tip_key"
    private const val BIG_FOLDER_CONVERT_TIP = "big_folder_convert_tip_key"
    private const val BIG_FOLDER_SCROLL_TIP = "big_folder_scroll_tip_key"
    /**
     * A big folder needs more than this many items before getBigFolderIcon offers it for the
     * scroll tip. With 8 items it is skipped; with 9 it is still checked for a second icon page.
     */
    private const val BIG_FOLDER_MAX_CONTENT_FOR_ONE_PAGE = 8
    /**
     * Delay used after an item has been added to a big folder, so the tip waits longer than the
     * usual 200 ms.
     */
    private const val BIG_FOLDER_SCROLL_TIP_DELAY_3S: Long = 3000
    private const val BIG_FOLDER_SCROLL_TIP_DELAY: Long = 200
    /**
     * Rotation of the scroll animation view. In RTL layouts it is turned by 180 degrees so the
     * swipe hint points the other way.
     */
    private const val BIG_FOLDER_SCROLL_TIP_ROTATION = 0.0f
    private const val BIG_FOLDER_SCROLL_TIP_ROTATION_RTL = 180.0f

    /**
     * The single alarm shared by bigFolderCovert and both checkScrollBigFolderTip overloads. Each
     * of them installs its own listener, and every listener sets the listener back to null after
     * it runs once.
     */
    private val alarm = Alarm(true, Looper.getMainLooper())
    /**
     * Volatile so the flag set inside the synchronized init is seen by other threads.
     */
    @Volatile private var hasInitial: Boolean = false
    /**
     * True while the matching tip has not yet been completed. Each flag is loaded in init, where
     * its default is whether big folders are supported, and updateAndRecordPref sets it to false.
     */
    private var tipFolderLongClick: Boolean = false
    private var tipFolderPopClick: Boolean = false
    private var tipBigFolderConvert: Boolean = false
    private var tipBigFolderScroll: Boolean = false
    /**
     * Set when longClickFolderTip shows its bubble. While it is true, no second long-click tip is
     * shown, and checkAndHideScrollFolderTip tears the bubble down.
     */
    private var isCreateFolderTipShow: Boolean = false
    /**
     * Icon and bubble of the scroll tip currently on screen. They are cleared when the tip is
     * closed, finished or hidden.
     */
    private var scrollFolder: FlexibleFolderIcon? = null
    private var scrollFolderTip: COUIToolTips? = null
    /**
     * Icon and bubble of the long-click tip currently on screen.
     */
    private var folder: FlexibleFolderIcon? = null
    private var folderTip: COUIToolTips? = null
    private var popClickTip: COUIToolTips? = null
    /**
     * Set through setLongClickIconFlag. The next bigFolderScrollTip call consumes it and shows
     * nothing.
     */
    private var isLongClickIcon = false
    /**
     * Selects the 3 s delay in checkScrollBigFolderTip. Every onAlarm run clears it, so it affects
     * only one scheduling.
     */
    private var isBigFolderAddItem = false
    /**
     * Set by snapHalfPage once the folder has really been auto-scrolled for the tip. It blocks a
     * second scroll tip and lets onScrollPageEnd and checkAndHideScrollFolderTip know there is a
     * tip to tear down.
     */
    private var isTipAutoScroll = false
    /**
     * Shows the scroll bubble after being posted to the icon. The lifecycle observer and the
     * cleanup paths remove it from the icon's queue.
     */
    private var mShowScrollFolderTipRunnable: Runnable? = null

    private var isDisplayInfoChange = false

    /**
     * 其他提示气泡是否有展示
     */
    var isSomethingShowing: Boolean = false

    /**
     * Exposes the private observer so the launcher can register it for lifecycle callbacks.
     */
    val lifecycleObserver: ILauncherLifecycleObserver
        get() = tipLifecycleObserver

    /**
     * After a folder is converted to a big folder, schedules the scroll tip 3000 ms later, but
     * only when the icon has more than one page. The listener clears itself after firing once.
     */
    fun bigFolderCovert(bigFolder: FlexibleFolderIcon) {
        if (bigFolder.getIconPageNum() > 1) {
            alarm.setOnAlarmListener { _ ->
                bigFolderScrollTip(bigFolder)
                alarm.setOnAlarmListener(null)
            }
            alarm.setAlarm(3000L)
        }
    }

    private fun bigFolderScrollTip(bigFolderIcon: FlexibleFolderIcon?) {
        // A pending long click cancels this attempt and consumes the flag, so only one tip attempt
        // is skipped.
        if (isLongClickIcon) {
            LogUtils.d(
                "BigFolderGuide",
                "bigFolderScrollTip, but isLongClickIcon is true"
            )
            isLongClickIcon = false
            return
        }
        // The tip is shown only while it is still owed, no auto-scroll tip is already active, and
        // an icon was found.
        if (tipBigFolderScroll && !isTipAutoScroll && bigFolderIcon != null) {
            val base = bigFolderIcon.context
            val launcher = Launcher.getLauncher(base)
            // A missing launcher does not stop the tip here; only a launcher outside NORMAL does.
            if (launcher != null && !launcher.isInState(LauncherState.NORMAL)) {
                LogUtils.d(
                    "Folder",
                    "BigFolderGuide",
                    "bigFolderScrollTip, but launcher is other state."
                )
                return
            }
            if (!FolderManager.supportBigFolder()) {
                return
            }

            val workspace = launcher?.workspace
            if (workspace != null && workspace.isPageInTransition) {
                LogUtils.d(
                    "Folder",
                    "BigFolderGuide",
                    "bigFolderScrollTip, but isPageInTransition."
                )
                return
            }
            // Kept so the close handler, onScrollPageEnd and checkAndHideScrollFolderTip can reach
            // the icon later.
            scrollFolder = bigFolderIcon
            val tipWindow = COUIToolTips(base)
            tipWindow.setContent(base.getString(R.string.big_folder_scroll_tip))

            // Touchable so the close icon works; not focusable and not closed by outside touches,
            // so only the close icon, page-end handling or the hide paths remove it.
            tipWindow.setTouchable(true)
            tipWindow.setFocusable(false)
            tipWindow.setOutsideTouchable(false)
            tipWindow.setArrowOverflow(0)

            // The posted runnable holds weak references, so it returns without showing anything if
            // the icon or bubble has already been released.
            val weakBigFolder = WeakReference(bigFolderIcon)
            val weakScrollFolderTip = WeakReference<COUIToolTips>(tipWindow)
            mShowScrollFolderTipRunnable = Runnable {
                val icon = weakBigFolder.get() ?: return@Runnable
                val tips = weakScrollFolderTip.get() ?: return@Runnable
                // 第一行的大文件夹把气泡显示在指示器下方
                if (!AppFeatureUtils.isTablet() && icon.getInfo().getCellY() == 0) {
                    tips.showWithDirection(icon.indicator, 128)
                    printViewDisplayFrameLog(icon.indicator)
                } else {
                    tips.showWithDirection(icon, 4)
                    printViewDisplayFrameLog(icon)
                }
            }
            // Showing is deferred to the icon's message queue rather than done inline. The
            // runnable can be removed again before it runs.
            scrollFolder?.post(mShowScrollFolderTipRunnable)
            // Closing the bubble by hand counts as completing the tip: the animation is removed,
            // the folder snaps back to page 0 and the preference is written.
            tipWindow.setOnCloseIconClickListener {
                val launcher = Launcher.getLauncher(base)
                if (launcher != null) {
                    launcher.dragLayer?.removeAnimGuideView()
                }
                bigFolderIcon.snapReset()
                updateAndRecordPref(BIG_FOLDER_SCROLL_TIP, base)
                scrollFolder = null
                scrollFolderTip = null
                tipWindow.dismiss()
            }
            scrollFolderTip = tipWindow

            // Setting stateListener.tips also adds the listener to the launcher's state manager,
            // so a state transition dismisses this bubble.
            tipLifecycleObserver.tips = tipWindow
            stateListener.tips = scrollFolderTip

            // When the folder reports that a page scroll ended while the auto-scroll tip is
            // active, the tip is treated as done. The bubble and animation are removed, the
            // preference is recorded, and the folder is reset.
            bigFolderIcon.setOnScrollPageEndCallback(object :
                FlexibleFolderIcon.OnScrollPageEndCallback {
                override fun onScrollPageEnd() {
                    LogUtils.d("BigFolderGuide", "onScrollPageEnd")
                    if (isTipAutoScroll) {
                        scrollFolder?.removeCallbacks(mShowScrollFolderTipRunnable)
                        scrollFolderTip?.dismiss()
                        val launcher = Launcher.getLauncher(base)
                        if (launcher != null) {
                            launcher.dragLayer?.removeAnimGuideView()
                        }
                        updateAndRecordPref(BIG_FOLDER_SCROLL_TIP, base)
                        LogUtils.d("BigFolderGuide", "onScrollPageEnd updateAndRecordPref")
                        bigFolderIcon.snapReset()
                        bigFolderIcon.setOnScrollPageEndCallback(null)
                        scrollFolder = null
                        scrollFolderTip = null
                    }
                }
            })
            // The animation is added before the half-page snap. snapHalfPage sets isTipAutoScroll
            // only when the folder's controller reports a valid snap page.
            showJsonAnim(bigFolderIcon, BIG_FOLDER_SCROLL_TIP)
            bigFolderIcon.snapHalfPage()

        } else {
            // Only a non-null flag is logged, so the log does not hold a reference to the icon.
            var isBigFolderIconNotNull: Boolean? = null
            if (bigFolderIcon != null) {
                isBigFolderIconNotNull = true
            }
            LogUtils.d(
                "BigFolderGuide",
                "bigFolderScrollTip, but " + "tipBigFolderScroll=" + tipBigFolderScroll + " isTipAutoScroll=" + isTipAutoScroll + " bigFolder=" + isBigFolderIconNotNull
            )
            return
        }
    }

    /**
     * Builds a looping animation view and places it over the target view in drag-layer
     * coordinates. The size, the position and the animation resource depend on tipFlag. Unknown
     * flags, wrong view types and missing positions end the call without adding anything.
     */
    private fun showJsonAnim(view: View, tipFlag: String) {
        isSomethingShowing = true
        val resources: Resources = view.context.resources
        val launcher = Launcher.getLauncher(view.context)
        if (launcher == null) {
            return
        }
        val dragLayer = launcher.dragLayer
        val smartAnimTipGuide = EffectiveAnimationView(launcher)
        val isRtl = Utilities.isRtl(dragLayer.resources)
        val params: BaseDragLayer.LayoutParams
        when (tipFlag) {
            BIG_FOLDER_CONVERT_TIP -> {
                val flexibleFolderIcon = view as? FlexibleFolderIcon ?: return
                val smartGuideWidth =
                    resources.getDimensionPixelSize(R.dimen.big_folder_tip_anim_view_size)
                params = BaseDragLayer.LayoutParams(smartGuideWidth, smartGuideWidth)
                // The folder background rect in drag-layer coordinates. The animation view is
                // centred on it.
                val position = flexibleFolderIcon.getBgRectInDragLayer(dragLayer)
                if (position == null) {
                    LogUtils.d(
                        "BigFolderGuide",
                        "showJsonAnim, error: BIG_FOLDER_CONVERT_TIP -> position is null"
                    )
                    return
                }
                // The view is centred on the rect. For example, with centerY 500 and size 120 the
                // top margin is 500 - 60 = 440.
                params.topMargin =
                    position.centerY() - (smartGuideWidth / 2)
                // In RTL the start margin is measured from the right edge. With a 1080 px wide
                // drag layer, centerX 300 and size 120, the margin is 1080 - 300 - 60 = 720, which
                // puts the view's centre at x = 300.
                if (isRtl) {
                    params.setMarginStart(
                        dragLayer.width - position.centerX() - (smartGuideWidth / 2)
                    )
                } else {
                    params.setMarginStart(position.centerX() - (smartGuideWidth / 2))
                }
                smartAnimTipGuide.setAnimation(R.raw.big_folder_guide_long_click)
            }
            BIG_FOLDER_SCROLL_TIP -> {
                val flexibleFolderIcon = view as? FlexibleFolderIcon ?: return
                val smartGuideWidth =
                    resources.getDimensionPixelSize(R.dimen.big_folder_tip_anim_view_size)
                val smartGuideHeight =
                    resources.getDimensionPixelSize(R.dimen.big_folder_tip_scroll_view_width)
                // Here the width and height come from two different dimensions, and each axis is
                // centred with its own size.
                params = BaseDragLayer.LayoutParams(smartGuideWidth, smartGuideHeight)
                val position: Rect? =
                    flexibleFolderIcon.getBgRectInDragLayer(dragLayer)
                if (position == null) {
                    LogUtils.d(
                        "BigFolderGuide",
                        "showJsonAnim, error: BIG_FOLDER_SCROLL_TIP -> position is null"
                    )
                    return
                }
                params.topMargin = position.centerY() - (smartGuideHeight / 2)
                if (isRtl) {
                    params.setMarginStart(
                        dragLayer.width - position.centerX() - (smartGuideWidth / 2)
                    )
                } else {
                    params.setMarginStart(position.centerX() - (smartGuideWidth / 2))
                }
                smartAnimTipGuide.setAnimation(R.raw.big_folder_guide_scroll)
                if (isRtl) {
                    smartAnimTipGuide.setRotation(BIG_FOLDER_SCROLL_TIP_ROTATION_RTL)
                } else {
                    smartAnimTipGuide.setRotation(BIG_FOLDER_SCROLL_TIP_ROTATION)
                }
            }
            FOLDER_POP_CLICK_TIP -> {
                val shortcutView = view as? DeepShortcutView ?: return
                val smartGuideSize =
                    resources.getDimensionPixelSize(R.dimen.big_folder_tip_default_view_size)
                params = BaseDragLayer.LayoutParams(smartGuideSize, smartGuideSize)
                val position = Rect()
                // Fills position with the shortcut's bounds in drag-layer coordinates.
                dragLayer.getDescendantRectRelativeToSelf(
                    shortcutView,
                    position
                )
                // The view's right edge is placed the pop-margin-end distance inside the
                // shortcut's right edge. For LTR with right 900, size 96 and margin 24, the start
                // margin is 900 - 96 - 24 = 780. In RTL the same x is converted to a distance from
                // the right edge, giving width - 780.
                if (isRtl) {
                    params.setMarginStart(
                        dragLayer.width - (position.right - smartGuideSize -
                                resources.getDimensionPixelSize(
                                    R.dimen.big_folder_tip_pop_margin_end
                                ))
                    )
                } else {
                    params.setMarginStart(
                        position.right - smartGuideSize -
                                resources.getDimensionPixelSize(
                                    R.dimen.big_folder_tip_pop_margin_end
                                )
                    )
                }
                // The view is aligned with the top of the shortcut rather than centred on it.
                params.topMargin = position.top
                smartAnimTipGuide.setAnimation(R.raw.big_folder_guide_click)
            }
            else -> {
                LogUtils.w(
                    "Folder",
                    "BigFolderGuide",
                    "showJsonAnim, error key: $tipFlag"
                )
                return
            }
        }
        // A repeat count of -1 keeps the animation looping until removeAnimGuideView takes the
        // view out.
        smartAnimTipGuide.setRepeatCount(-1)
        // Tells the drag layer to skip insets, so the margins computed above are used as raw
        // drag-layer coordinates.
        params.ignoreInsets = true
        dragLayer.addView(smartAnimTipGuide, params)
        smartAnimTipGuide.playAnimation()
    }

    /**
     * Stops the controller's scroll animation only when the folder has a valid snap page and has
     * not moved from its start (scrollDistance is 0).
     */
    private fun FlexibleFolderIcon.cancelScrollAnim() {
        val controller: BigFolderTouchController? = this.touchController
        val isChildWidgetsLayoutFullPage = controller?.snapPageValid() == true
        if (isChildWidgetsLayoutFullPage) {
            if (this.scrollDistance == 0f) {
                this.touchController?.cancelScrollAnim()
            }
        }
    }

    /**
     * 寻找当前页中内容超过一页的大文件夹图标，用来显示滑动提示
     */
    private fun OplusCellLayout.getBigFolderIcon(): FlexibleFolderIcon? {
        LogUtils.d("BigFolderGuide", "getBigFolderIcon.")
        if (!FolderManager.supportBigFolder()) {
            LogUtils.d("BigFolderGuide", "supportBigFolder()=false.")
            return null
        }

        val launcher = Launcher.getLauncher(this.context)
        if (launcher != null) {
            val workspace = launcher.workspace
            if (workspace != null && workspace.isPageInTransition) {
                LogUtils.d(
                    "BigFolderGuide",
                    "getBigFolderIcon, but isPageInTransition."
                )
                return null
            }
        }

        // Only a page with no open folder is searched.
        if (!checkFolderIsClosed()) {
            LogUtils.d(
                "BigFolderGuide",
                "getBigFolderIcon, but there is opened or animating folder."
            )
            return null
        }

        val shortcutsAndWidgets = this.shortcutsAndWidgets
        if (shortcutsAndWidgets != null) {
            // Scans the page's children in order and returns the first match.
            for (i in 0 until shortcutsAndWidgets.childCount) {
                val view = shortcutsAndWidgets.getChildAt(i)
                val info = view?.tag as? ItemInfo
                // Only items with itemType 3 that span more than one column are considered.
                if (info != null                // If there are more than 1 spanX, it's big view.
                    && info.itemType == 3
                    && info.getSpanX() > 1
                ) {
                    var folderInfo: FolderInfo? = info as? FolderInfo
                    // A matching item that is not a FolderInfo ends the whole search with null
                    // instead of moving on to the next child.
                    if (folderInfo == null) {
                        return null
                    }

                    // Folders with 8 or fewer items are skipped, but the loop continues.
                    if (folderInfo.contents.size <= BIG_FOLDER_MAX_CONTENT_FOR_ONE_PAGE) {
                        folderInfo = null
                    }

                    if (folderInfo != null) { // folder
                        val flexibleFolderIcon = shortcutsAndWidgets.getChildAt(i) as FlexibleFolderIcon
                        // The icon must really have more than one page of icons; the content count
                        // alone does not decide it.
                        if (flexibleFolderIcon.getIconPageNum() > 1) {
                            return flexibleFolderIcon
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 寻找单页上，存在的文件夹图标组件
     */
    private fun OplusCellLayout.getFirstFolderIcon(): FlexibleFolderIcon? {
        // Returns the first child with itemType 3 and a span of one column. Children that are not
        // ItemInfo are ignored.
        val shortcutsAndWidgets = this.shortcutsAndWidgets
        if (shortcutsAndWidgets != null) {
            // The range stops at childCount - 1, so the last child is never examined.
            for (i in 0 until shortcutsAndWidgets.childCount - 1) {
                val view = shortcutsAndWidgets.getChildAt(i)
                val tag = view?.tag
                var info: ItemInfo? = null
                if (tag is ItemInfo) {
                    info = tag
                }
                if (info != null
                    && info.itemType == 3
                    && info.getSpanX() == 1
                ) {
                    return shortcutsAndWidgets.getChildAt(i) as FlexibleFolderIcon
                }
            }
        }
        return null
    }

    /**
     * True while the recents view is being dragged or springing toward recents. When there is no
     * launcher or overview panel, it returns false.
     */
    private fun isRecentsAniming(cellLayout: View?): Boolean {
        val launcher = com.android.launcher.Launcher.getLauncherOrNull(cellLayout?.context)
        val overviewPanel: OplusRecentsViewImpl<*, *> =
            (launcher?.getOverviewPanel() as LauncherRecentsView?) ?: return false
        return (overviewPanel.recentAnimateDragging || overviewPanel.springAnimToRecent)
    }

    /**
     * 当前文件夹是否完全关闭
     * */
    private fun OplusCellLayout.checkFolderIsClosed(): Boolean {
        // When no launcher can be found, this returns false, so getBigFolderIcon treats the folder
        // as not closed and finds nothing.
        val launcher = Launcher.getLauncher(this.context)
        if (launcher != null) {
            val openFolder = AbstractFloatingView.getOpenFolder(launcher)
            return (openFolder == null)
        }
        return false
    }

    /**
     * All five conditions must hold: no page transition, NORMAL state, launcher resumed, binding
     * finished and the bracket-space animation not running.
     */
    private fun checkShowBigFolderScrollTip(launcher: Launcher, workspace: OplusWorkspace): Boolean {
        // The diagnostic string is built only when debug logging is enabled.
        if (LogUtils.isLoggableDebug()) {
            val stringBuilder = StringBuilder()
            stringBuilder.append("workspace.isPageInTransition = ")
                .append(workspace.isPageInTransition).append(", launcher.isInState(LauncherState.NORMAL) = ")
                .append(launcher.isInState(LauncherState.NORMAL))
                .append(", launcher.hasBeenResumed() = ")
                .append(launcher.hasBeenResumed())
                .append(", launcherFinishBindFlag = ")
                .append(ExpandDataManager.launcherFinishBindFlag)
                .append(",launcher.dragLayer.isBracketSpaceRunning = ")
                .append(launcher.dragLayer.isBracketSpaceRunning)
            LogUtils.d(
                "Folder",
                "BigFolderGuide",
                stringBuilder.toString()
            )
        }
        return (!workspace.isPageInTransition
                && launcher.isInState(LauncherState.NORMAL) && launcher.hasBeenResumed()
                && ExpandDataManager.launcherFinishBindFlag
                && !launcher.dragLayer.isBracketSpaceRunning)
    }

    /**
     * Runs when the alarm fires for a single page and rechecks the state, because the launcher may
     * have changed during the delay.
     */
    private fun onAlarm(cellLayout: View?) {
        val launcher = Launcher.getLauncher(cellLayout?.context)
        if (launcher == null) {
            return
        }
        val workspace = launcher.workspace
        // Clearing these on every firing means that, unless setBigFolderAddItemFlag is called
        // again, the next scheduling uses the short delay.
        isBigFolderAddItem = false
        isDisplayInfoChange = false
        // The tip is shown only if the scheduled page is still the current page, so swiping away
        // during the delay cancels it.
        if (checkShowBigFolderScrollTip(launcher, workspace) &&
            workspace.getChildAt(workspace.currentPage) == cellLayout
        ) {
            // The transition manager exists only on this launcher subclass; for any other launcher
            // nothing is shown.
            val baseLauncher: BaseQuickstepLauncher? = when (launcher) {
                is com.android.launcher.Launcher -> launcher
                else -> null
            }
            // The search and the tip run only after all app transitions have ended. The big folder
            // is looked up at that point, not when the alarm fired.
            baseLauncher?.appTransitionManager?.checkAllTransitionEnded {
                bigFolderScrollTip((cellLayout as? OplusCellLayout)?.getBigFolderIcon())
            }
        }
    }

    /**
     * Two-panel version. It checks the current page and the page after it, and schedules the tip
     * for the first big folder found.
     */
    private fun onAlarm(cellLayoutList: ArrayList<View?>) {
        if (cellLayoutList.size == 0) {
            return
        }
        val cellLayout: View? = cellLayoutList[0]
        val launcher = Launcher.getLauncher(cellLayout?.context)
        if (launcher == null) {
            return
        }
        val workspace = launcher.workspace
        isBigFolderAddItem = false
        isDisplayInfoChange = false
        for (item in cellLayoutList) {
            // A null entry stops the whole search, even if later pages could match.
            if (item == null) {
                return
            }
            // Unlike the single-page version, the folder is looked up right away, and the tip is
            // deferred only until transitions end.
            if (checkShowBigFolderScrollTip(launcher, workspace) &&
                (workspace.getChildAt(workspace.currentPage) == item
                        || workspace.getChildAt(workspace.currentPage + 1) == item)
            ) {
                val oplusCellLayout = (item as? OplusCellLayout) ?: continue
                val bigFolderIcon = oplusCellLayout.getBigFolderIcon()
                if (bigFolderIcon == null) {
                    continue
                }
                val baseLauncher: BaseQuickstepLauncher? = when (launcher) {
                    is com.android.launcher.Launcher -> launcher
                    else -> null
                }
                baseLauncher?.appTransitionManager?.checkAllTransitionEnded {
                    bigFolderScrollTip(bigFolderIcon)
                }
                // Stops after the first folder found, so this firing schedules at most one scroll
                // tip.
                break
            }
        }
    }

    /**
     * In debug logs only, records the window's visible frame and the call stack of whoever
     * anchored a bubble.
     */
    private fun printViewDisplayFrameLog(view: View?) {
        if (LogUtils.isLoggableDebug() && view != null) {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            LogUtils.d(
                "BigFolderGuide",
                "debugLog, getWindowVisibleDisplayFrame," +
                        "rect = $rect," +
                        "caller: ${Debug.getCallers(10)}"
            )
        }
    }


    /**
     * Clears isSomethingShowing and removes only the top-most EffectiveAnimationView, searching
     * from the last child down. The removal is posted, so it runs later on the drag layer's queue,
     * not during this call.
     */
    internal fun OplusDragLayer.removeAnimGuideView() {
        isSomethingShowing = false
        for (i in (this.getChildCount() - 1) downTo 0) {
            val childAt = this.getChildAt(i)
            if (childAt !is EffectiveAnimationView) {
                continue
            }
            this.post {
                this.removeView(childAt)
            }
            break
        }
    }

    /**
     * Marks a tip as done in memory and writes false to its preference, so init will not offer it
     * again on a later start. Unknown keys are only logged.
     */
    internal fun updateAndRecordPref(key: String, base: Context) {
        val sharedPref = OplusSharedPreferenceHelper.getInstance(base)
        when (key) {
            FOLDER_LONG_CLICK_TIP -> {
                tipFolderLongClick = false
                sharedPref.putBooleanPref(FOLDER_LONG_CLICK_TIP, false)
            }

            FOLDER_POP_CLICK_TIP -> {
                tipFolderPopClick = false
                sharedPref.putBooleanPref(FOLDER_POP_CLICK_TIP, false)
            }

            BIG_FOLDER_CONVERT_TIP -> {
                tipBigFolderConvert = false
                sharedPref.putBooleanPref(BIG_FOLDER_CONVERT_TIP, false)
            }

            BIG_FOLDER_SCROLL_TIP -> {
                tipBigFolderScroll = false
                sharedPref.putBooleanPref(BIG_FOLDER_SCROLL_TIP, false)
            }

            else -> {
                LogUtils.w(
                    "Folder",
                    "BigFolderGuide",
                    "updateAndRecordPref, error key: $key"
                )
            }
        }
    }

    /**
     * Cancels any pending scroll-tip alarm and tears down an active scroll tip and an active
     * long-click tip. It does not record the preferences, so both tips stay owed.
     */
    fun checkAndHideScrollFolderTip() {
        LogUtils.d("BigFolderGuide", "checkAndHideScrollFolderTip")
        alarm.apply {
            this.cancelAlarm()
            this.setOnAlarmListener(null)
        }
        if (isTipAutoScroll) {
            isTipAutoScroll = false
            val context = scrollFolder?.context
            if (context != null) {
                val launcher = Launcher.getLauncher(context)
                if (launcher != null) {
                    launcher.dragLayer?.removeAnimGuideView()
                }
            }
            // The posted show-runnable is removed before the bubble is dismissed; otherwise a
            // still-queued runnable could show the bubble again.
            scrollFolder?.removeCallbacks(mShowScrollFolderTipRunnable)
            scrollFolderTip?.dismissImmediately()
            // The scroll animation is cancelled first, then snapReset returns the folder to page 0
            // if it has moved.
            scrollFolder?.cancelScrollAnim()
            scrollFolder?.setOnScrollPageEndCallback(null)
            scrollFolder?.snapReset()
            scrollFolderTip = null
            scrollFolder = null
        }
        if (isCreateFolderTipShow) {
            isCreateFolderTipShow = false
            val context = folder?.context
            if (context != null) {
                val launcher = Launcher.getLauncher(context)
                if (launcher != null) {
                    launcher.dragLayer?.removeAnimGuideView()
                }
            }
            folderTip?.dismissImmediately()
            folderTip = null
            folder = null
        }
    }

    /**
     * Schedules the scroll tip for one page. It is skipped while the tip is no longer owed,
     * recents is animating or the keyguard dismissal is animating.
     */
    fun checkScrollBigFolderTip(cellLayout: View?, isDismissKeyguardAnimating: Boolean) {
        if (tipBigFolderScroll && cellLayout != null && !isRecentsAniming(cellLayout)
            && !isDismissKeyguardAnimating) {
            LogUtils.d(
                "BigFolderGuide",
                "checkScrollBigFolderTip, screenId = " + (cellLayout as? CellLayout)?.screenId
            )
            alarm.apply {
                // Any pending alarm is cancelled before the new listener is installed.
                cancelAlarm()
                setOnAlarmListener {
                    onAlarm(cellLayout)
                    this.setOnAlarmListener(null)
                }
            }
            // If no launcher is found, the listener stays installed but the alarm is not armed.
            val launcher = Launcher.getLauncher(cellLayout.context) ?: return
            if (isBigFolderAddItem) {
                alarm.setAlarm(BIG_FOLDER_SCROLL_TIP_DELAY_3S)
            } else {
                val oplusLauncher = launcher as com.android.launcher.Launcher
                if (!oplusLauncher.floatingIconContainer.isFinished) {
                    LogUtils.d(
                        "BigFolderGuide",
                        "checkScrollBigFolderTip, floatingIcon anim no finished"
                    )
                    // The alarm waits for the app-launch animation plus 300 ms. With a 400 ms
                    // animation, the delay is 700 ms.
                    alarm.setAlarm(
                        (OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDuration() + 300)
                            .toLong()
                    )
                } else {
                    alarm.setAlarm(BIG_FOLDER_SCROLL_TIP_DELAY)
                }
            }
        }
    }

    /**
     * Two-panel variant. Unlike the single-page overload, it does not cancel a pending alarm first
     * and does not check the keyguard animation.
     */
    fun checkScrollBigFolderTip(cellLayoutList: ArrayList<View?>) {
        if (tipBigFolderScroll && cellLayoutList.size != 0 &&
            !isRecentsAniming(cellLayoutList[0])) {
            LogUtils.d(
                "BigFolderGuide",
                "checkScrollBigFolderTip with cell layout list"
            )
            alarm.apply {
                setOnAlarmListener {
                    onAlarm(cellLayoutList)
                    this.setOnAlarmListener(null)
                }
                if (isBigFolderAddItem) {
                    setAlarm(BIG_FOLDER_SCROLL_TIP_DELAY_3S)
                } else {
                    setAlarm(BIG_FOLDER_SCROLL_TIP_DELAY)
                }
            }
        }
    }

    /**
     * Clears the long-click flag so the next scroll-tip attempt is not skipped.
     */
    fun disableLongClickIconFlag() {
        isLongClickIcon = false
    }

    /**
     * Shows the popup-shortcut tip once. The preference is recorded as soon as the tip is shown,
     * so it is not offered again even if the user ignores it.
     */
    fun folderPopClickTip(shortcutView: View?) {
        if (shortcutView == null) {
            return
        }
        if (!tipFolderPopClick) {
            return
        }
        if (!FolderManager.supportBigFolder()) {
            return
        }

        val base = shortcutView.context
        val launcher = Launcher.getLauncher(base)
        if (launcher != null) {
            val workspace = launcher.workspace
            if (workspace != null && workspace.isPageInTransition) {
                LogUtils.d(
                    "Folder",
                    "BigFolderGuide",
                    "folderPopClickTip, but isPageInTransition."
                )
                return
            }
        }

        val tipWindow = COUIToolTips(base)
        tipWindow.setContent(base.getString(R.string.folder_pop_click_tip))
        // Unlike the other bubbles, this one is dismissed by any touch outside it. Dismissal also
        // removes the animation view.
        tipWindow.setDismissOnTouchOutside(true)
        shortcutView.post {
            tipWindow.showWithDirection(shortcutView, 4)
            printViewDisplayFrameLog(shortcutView)
        }
        tipWindow.setOnDismissListener {
            val launcher = Launcher.getLauncher(base)
            if (launcher != null) {
                launcher.dragLayer?.removeAnimGuideView()
            }
            popClickTip = null
        }
        popClickTip = tipWindow

        tipLifecycleObserver.tips = tipWindow
        stateListener.tips = popClickTip

        // The bubble is dismissed when the shortcut view leaves the window, for example when its
        // popup closes.
        shortcutView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {}
                override fun onViewDetachedFromWindow(view: View) {
                    popClickTip?.dismiss()
                }
            }
        )
        showJsonAnim(shortcutView, FOLDER_POP_CLICK_TIP)
        updateAndRecordPref(FOLDER_POP_CLICK_TIP, base)
    }

    /**
     * True once none of the four tips is still owed.
     */
    fun hasShowAllGuide(): Boolean {
        return !(tipFolderLongClick or tipFolderPopClick or tipBigFolderConvert or tipBigFolderScroll)
    }

    /**
     * Dismisses the pop-click bubble immediately and always clears the reference.
     */
    fun hidePopClickTip() {
        popClickTip?.let {
            if (!it.isShowing) {
                popClickTip = null
            }
            popClickTip?.dismissImmediately()
        }
        popClickTip = null
    }

    /**
     * Loads the four tip flags once per init cycle. Each defaults to whether big folders are
     * supported, so without big-folder support all tips start as not owed.
     */
    @Synchronized
    fun init(context: Context) {
        // Later calls do nothing until resetInitState clears the guard.
        if (hasInitial) {
            return
        }
        hasInitial = true
        val sharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        val flag = FolderManager.supportBigFolder()
        tipFolderLongClick = sharedPreferenceHelper.getBooleanPref(FOLDER_LONG_CLICK_TIP, flag)
        tipFolderPopClick = sharedPreferenceHelper.getBooleanPref(FOLDER_POP_CLICK_TIP, flag)
        tipBigFolderConvert = sharedPreferenceHelper.getBooleanPref(BIG_FOLDER_CONVERT_TIP, flag)
        tipBigFolderScroll = sharedPreferenceHelper.getBooleanPref(BIG_FOLDER_SCROLL_TIP, flag)
    }

    /**
     * Shows the long-press tip on a folder icon. Each guard in the when block logs and returns,
     * and the first match wins. An already-shown tip is checked before the icon is checked for
     * null.
     */
    fun longClickFolderTip(folderIcon: FlexibleFolderIcon?) {
        when {
            isCreateFolderTipShow -> {
                LogUtils.i("Folder", "BigFolderGuide",
                    "longClickFolderTip, the folder has been created prompt is " +
                                "displayed, return."
                )
                return
            }
            folderIcon == null -> {
                LogUtils.i(
                    "Folder",
                    "BigFolderGuide",
                    "longClickFolderTip, the folder icon is null, return."
                )
                return
            }
            !FolderManager.supportBigFolder() -> {
                LogUtils.i(
                    "Folder",
                    "BigFolderGuide",
                    "longClickFolderTip, big folder is not supported, return."
                )
                return
            }
            !tipFolderLongClick -> {
                LogUtils.i(
                    "Folder", "BigFolderGuide",
                    "longClickFolderTip, already prompted to press and " +
                                "hold the folder, return."
                )
                return
            }
            !OplusPopupContainerWithArrow.isPopupDismissed() -> {
                LogUtils.i(
                    "Folder", "BigFolderGuide",
                    "longClickFolderTip, long press to pop up the shortcut " +
                                "panel is displayed, return."
                )
                return
            }
        }

        val base = folderIcon.context
        val launcher = Launcher.getLauncher(base)
        if (launcher == null) {
            return
        }
        val workspace = launcher.workspace
        if (workspace != null && workspace.isPageInTransition) {
            LogUtils.i(
                "Folder",
                "BigFolderGuide",
                "longClickFolderTip, but isPageInTransition"
            )
            return
        }
        // The tip may be shown in SPRING_LOADED as well as NORMAL.
        if (!launcher.isInState(LauncherState.SPRING_LOADED)
            && !launcher.isInState(LauncherState.NORMAL)) {
            LogUtils.i(
                "Folder",
                "BigFolderGuide",
                "longClickFolderTip, the state of displaying bubble tips is not " +
                            "supported, return."
            )
            return
        }

        if (Folder.getOpen(launcher) != null) {
            LogUtils.i(
                "Folder",
                "BigFolderGuide",
                "longClickFolderTip, the folder is open, return."
            )
            return
        }
        folder = folderIcon

        val tipWindow = COUIToolTips(base)
        tipWindow.setContent(base.getString(R.string.folder_long_click_tip))
        tipWindow.setTouchable(true)
        tipWindow.setFocusable(false)
        tipWindow.setOutsideTouchable(false)
        // Closing the bubble by hand records the tip as done and drops the references.
        tipWindow.setOnCloseIconClickListener {
            val launcher = Launcher.getLauncher(base)
            if (launcher != null) {
                launcher.dragLayer?.removeAnimGuideView()
            }
            updateAndRecordPref(FOLDER_LONG_CLICK_TIP, base)
            folderTip = null
            folder = null
            tipWindow.dismiss()
        }

        // In NORMAL with a scaled workspace, the scale is set to 1 and then restored right away.
        // The bubble itself is shown later through post.
        if (launcher.isInState(LauncherState.NORMAL) && launcher.workspace.scaleX != 1f) {
            val xScale = launcher.workspace.scaleX
            val yScale = launcher.workspace.scaleY
            launcher.workspace.scaleX = 1f
            launcher.workspace.scaleY = 1f
            folderIcon.post {
                tipWindow.showWithDirection(folderIcon, 4)
                printViewDisplayFrameLog(folderIcon)
            }
            launcher.workspace.scaleX = xScale
            launcher.workspace.scaleY = yScale
        } else {
            // For first-row icons on phones, the bubble is shifted up by the icon height minus the
            // icon size. With height 300 and icon size 150, the offset is -150.
            val offset = if (folderIcon.getInfo().getCellY() == 0
                && !AppFeatureUtils.isTablet()) {
                -(folderIcon.height - folderIcon.folderName.mIconSize)
            } else 0
            folderIcon.post {
                tipWindow.showWithDirection(folderIcon, 4, true, 0, offset)
                printViewDisplayFrameLog(folderIcon)
            }
        }
        // Showing this tip does not record the preference. That happens only on close or through
        // updateAndRecordCreateFolderTipsPref.
        isCreateFolderTipShow = true
        folderTip = tipWindow

        tipLifecycleObserver.tips = tipWindow
        stateListener.tips = folderTip
    }

    /**
     * Drops all references and flags without dismissing bubbles, writing preferences, touching the
     * tip flags or cancelling the alarm.
     */
    fun reset() {
        isTipAutoScroll = false
        isCreateFolderTipShow = false
        isLongClickIcon = false
        isBigFolderAddItem = false
        isDisplayInfoChange = false
        scrollFolder = null
        scrollFolderTip = null
        folder = null
        folderTip = null
        popClickTip = null
    }

    /**
     * Lets the next init call reload the tip flags from preferences.
     */
    fun resetInitState() {
        hasInitial = false
    }

    fun setBigFolderAddItemFlag() {
        isBigFolderAddItem = true
    }

    fun setLongClickIconFlag() {
        isLongClickIcon = true
    }

    /**
     * 目的，寻找当前展示的所有文件夹
     */
    fun showFolderScrollGuide(launcher: Launcher) {
        // Nothing is scheduled in split-screen mode or while a PopupBlurView is on the drag layer.
        if (!launcher.isInSplitScreenMode()) {
            for (i in 0 until launcher.dragLayer.childCount) {
                if (launcher.dragLayer.getChildAt(i) is PopupBlurView) {
                    LogUtils.d(
                        "OplusWorkspace",
                        "onWindowFocusChanged PopupBlurView is added"
                    )
                    return
                }
            }
            val currentPage = launcher.workspace.mCurrentPage
            val childCount = launcher.workspace.pageCount
            // In two-panel mode, both visible pages are passed when a next page exists. With
            // currentPage 2 and 4 pages, 4 <= 4, so the list is used; with currentPage 3, 5 > 4,
            // so only the single page is passed.
            if (DisplayUtils.isTwoPanelEnabled(launcher)) {
                val panelCount = launcher.workspace.getPanelCount()
                LogUtils.d(
                    "OplusWorkspace",
                    "mCurrentPage=$currentPage PageCount=$childCount PanelCount=$panelCount"
                )
                if (currentPage + 2 <= childCount) {
                    LogUtils.d("OplusWorkspace", "checkScrollBigFolderTip list")
                    val cellLayouts = ArrayList<View?>()
                    cellLayouts.add(launcher.workspace.getPageAt(currentPage))
                    cellLayouts.add(launcher.workspace.getPageAt(currentPage + 1))
                    checkScrollBigFolderTip(cellLayouts)
                } else {
                    checkScrollBigFolderTip(
                        launcher.workspace.getPageAt(currentPage),
                        launcher.workspace.isDismissKeyguardAnimating
                    )
                }
            } else {
                checkScrollBigFolderTip(
                    launcher.workspace.getPageAt(currentPage),
                    launcher.workspace.isDismissKeyguardAnimating
                )
            }
        }
    }

    /**
     * Scrolls the folder half a page as a hint. It marks the auto-scroll only when the controller
     * reports a valid snap page.
     */
    fun FlexibleFolderIcon.snapHalfPage() {
        val controller = this.touchController
        if (controller?.snapPageValid() == true) {
            this.touchController?.snapHalfPage()
            isTipAutoScroll = true
        }
    }

    /**
     * Animates back to page 0 only if the folder has moved. isTipAutoScroll is cleared only in
     * that case.
     */
    fun FlexibleFolderIcon.snapReset() {
        val controller: BigFolderTouchController? = this.touchController
        val isChildWidgetsLayoutFullPage = controller?.snapPageValid() == true
        if (isChildWidgetsLayoutFullPage) {
            if (this.scrollDistance != 0f) {
                this.touchController?.snapToPage(0, true)
                isTipAutoScroll = false
            }
        }
    }

    /**
     * When the long-click tip is showing for the folder with this id, the tip is recorded as done
     * and dismissed. isCreateFolderTipShow is left set here.
     */
    fun updateAndRecordCreateFolderTipsPref(id: Int) {
        LogUtils.d("BigFolderGuide",
            "folder.id = ${folder?.id}, input id = $id")
        if (isCreateFolderTipShow && tipFolderLongClick
            && folder?.id == id) {
            folder?.context?.let { context ->
                val launcher = Launcher.getLauncher(context)
                if (launcher != null) {
                    launcher.dragLayer?.removeAnimGuideView()
                }
                updateAndRecordPref(FOLDER_LONG_CLICK_TIP, context)
                folderTip?.dismissImmediately()
                folder = null
                folderTip = null
            }
        }
    }

    /**
     * On stop, dismisses the last registered bubble, unregisters the state listener and drops the
     * pending scroll-show runnable.
     */
    private val tipLifecycleObserver = object : ILauncherLifecycleObserver {
        var tips: COUIToolTips? = null

        override fun onStop(owner: LifecycleOwner) {
            tips?.let {
                it.dismiss()
                Launcher.getLauncher(it.contentView?.context)?.stateManager
                    ?.removeStateListener(stateListener)
                stateListener.tips = null
            }
            tips = null
            // The runnable is removed from the icon before being nulled, so a queued show cannot
            // run after the stop.
            scrollFolder?.removeCallbacks(mShowScrollFolderTipRunnable)
            mShowScrollFolderTipRunnable = null
        }
    }

    /**
     * Dismisses the current bubble when any launcher state transition starts, then unregisters
     * itself.
     */
    private val stateListener = object : StateManager.StateListener<LauncherState> {
        var tips: COUIToolTips? = null
            set(value) {
                // Each non-null assignment adds this listener to the launcher's state manager,
                // found through the bubble's content view context.
                field = value
                value?.contentView?.context?.let { context ->
                    Launcher.getLauncher(context)?.stateManager?.addStateListener(this)
                }
            }

        override fun onStateTransitionStart(toState: LauncherState) {
            tips?.let {
                it.dismiss()
                it.contentView?.context?.let { context ->
                    Launcher.getLauncher(context)?.stateManager?.removeStateListener(this)
                }
            }
            tips = null
        }
    }

}
