/*
 * Decides whether the transient taskbar's icon alignment should move only vertically. It holds a
 * map of named checks over the Launcher; some read controller flags, the transient flag or the end
 * value given to the constructor. test runs them until one returns true, logs that check's name
 * and returns true, and otherwise logs and returns false. needOnlyTranslationYAlignment builds a
 * new instance for each query, so endVal is always the value the alignment is heading to.
 */
package com.android.launcher3.taskbar

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.HashMap
import java.util.function.Predicate

/**
 * Named conditions under which the icon alignment only translates vertically; the first hit wins.
 */
internal class TranslationYAlignmentPredicate(
    controller: OplusTaskbarLauncherStateController,
    private val endVal: Float?,
    transientTaskbar: Boolean
) : Predicate<Launcher> {
    /**
     * The named checks are copied into a HashMap, so test visits them in hash order of their
     * names, not in the order listed. The overall answer does not depend on that order, but which
     * name is logged and which later checks run do.
     */
    val testList = HashMap<String, Predicate<Launcher>>(
        mapOf(
            "inBOrBPlusLevel"        to Predicate { launcher: Launcher ->
                LauncherAnimConfig.isLevelBOrBPlus()
            },
            "notBackToNormalState"   to Predicate { launcher: Launcher ->
                launcher.stateManager.restState != LauncherState.NORMAL
            },
            "hasFloatingOpenView"    to Predicate { launcher: Launcher ->
                AbstractFloatingView.getTopOpenViewWithType(
                    launcher,
                    109051647
                ) != null
            },
            "notInValidateState"     to Predicate { launcher: Launcher ->
                !launcher.isInState(LauncherState.NORMAL) &&
                        (!launcher.isInState(LauncherState.BACKGROUND_APP) ||
                                !controller.hasAnyFlag(2))
            },
            "launcherInMinimize"     to Predicate { launcher: Launcher ->
                launcher.isInMinimize()
            },
            "launcherIsStop"         to Predicate { launcher: Launcher ->
                launcher.isStoped
            },
            "overlayShown"           to Predicate { launcher: Launcher ->
                launcher.workspace.isOverlayShown
            },
            "inFlexibleTaskView"     to Predicate { launcher: Launcher ->
                SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
            },
            "differentOrientation"     to Predicate { launcher: Launcher ->
                controller.isDifferentOrientation()
            },
            "notOccludes"            to Predicate { launcher: Launcher ->
                controller.hasAnyFlag(1073741824)
            },
            "keyguardDismissAnimRunning" to Predicate { launcher: Launcher ->
                launcher.workspace.dismissKeyguardAnimSet != null
            },
            "illegalSysUiStates"  to  Predicate { launcher: Launcher ->
                val sharedState = controller.mControllers.sharedState
                // True only when shared state exists and that bit of the sysui flags is set.
                sharedState != null &&
                        (sharedState.sysuiStateFlags and 0x40L) != 0L
            },
            "folderCloseAnimRunning" to Predicate { launcher: Launcher ->
                val anyFolder = AbstractFloatingView.getAnyFolder(launcher)
                // Matches only a folder that is open and still animating closed.
                anyFolder != null && anyFolder.isAnimateClosing()
            },
            "noHomeControlAppLaunch" to  Predicate { launcher: Launcher ->
                controller.hasAnyFlag(67108864) &&
                        endVal == 0f
            },
            "isQuickSearchBox"       to Predicate { launcher: Launcher ->
                val swipingTargetApp = OplusAnimManager.getAnimController().swipingUpActivityPkg
                // Checks the package of the app being swiped up.
                OplusSpecialListHelper.getInstance().isQuickSearchBoxPkgUnchecked(swipingTargetApp)
            },
            "isGoingToTransparentTask" to  Predicate { launcher: Launcher ->
                val nextTaskInfo = OplusAnimManager.getAnimController().runningTaskInfo
                // With no running task info, the result is false. Otherwise it needs a transient
                // taskbar, an end value of 0 and a transparent task.
                nextTaskInfo?.let {
                    transientTaskbar && endVal == 0f && OplusTaskbarStashController.checkTaskIsTransparent(it)
                } ?: false
            },
            "childCountMismatch" to  Predicate { launcher: Launcher ->
                fun isChildCountMismatch(): Boolean {
                    // Hotseat children are compared with taskbar view children. A null on one side
                    // makes them unequal; e.g. 5 against 4 is a mismatch.
                    val hotseatCellLayout = launcher.hotseat?.shortcutsAndWidgets
                    val hotseatChildCount = hotseatCellLayout?.childCount
                    val taskbarViewChildCount = controller.mTaskBarViewController?.taskbarView?.childCount
                    return hotseatChildCount != taskbarViewChildCount
                }

                var childCountMismatch = isChildCountMismatch()
                if (childCountMismatch) {
                    var isHotseatExpandAnimatorRunning = TaskbarUtils.getHotseatExpandAnimatorRunning()
                    LogUtils.w(TAG, "ChildCountMismatch. hotseatExpandAnimatorRunning:$isHotseatExpandAnimatorRunning" +
                            ", expandUpdatingFlag:${ExpandDataManager.expandUpdatingFlag}")
                    // When heading home (end 1), the hotseat expand animation is finished first,
                    // and the animator is then treated as stopped.
                    if (endVal == 1f) {
                        launcher.hotseat?.finishHotseatExpandAnimate()
                        isHotseatExpandAnimatorRunning = false
                    }
                    // A mismatch counts only if it is still there on the second count and no
                    // expand animator is running.
                    childCountMismatch = isChildCountMismatch() && !isHotseatExpandAnimatorRunning
                }
                childCountMismatch
            }
        )
    )

    override fun test(launcher: Launcher): Boolean {
        // Entries are copied to a list first. The loop stops at the first true check, so checks
        // after it, including childCountMismatch and its side effect, may not run.
        for ((key, value) in testList.entries.map { it.key to it.value}) {
            if (value.test(launcher)) {
                LogUtils.i(TAG, "needOnlyTranslationYAlignment [True], hit condition:[$key], endVal:$endVal")
                return true
            }
        }
        LogUtils.i(TAG, "needOnlyTranslationYAlignment [False], endVal:$endVal")
        return false
    }

    companion object {
        private const val TAG = "OplusTaskbarLauncherStateController"
    }
}
