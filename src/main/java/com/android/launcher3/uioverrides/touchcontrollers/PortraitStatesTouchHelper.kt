/*
 * Decides, for one MotionEvent, whether any of several launcher conditions holds: a state switch,
 * an opening animation of an app, folder or stack, icon locating, a page scroll under a
 * non-default effect, or a touch on a fast scroller or scrollable widget. injectCanInterceptTouch
 * reads the workspace, drag layer, animation controller, folder and stack flags directly and asks
 * three private hit-test helpers about the touch point. It then ORs everything into one result and
 * logs the individual flags when that result is true.
 */
package com.android.launcher3.uioverrides.touchcontrollers

import android.view.MotionEvent

import com.android.launcher.effect.EffectSetting
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.folder.FolderExtImplV2
import com.android.launcher3.stack.view.Stack
import com.oplus.basecommon.TouchLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

import browser.BrowserFeatureFlags

object PortraitStatesTouchHelper {

    const val TAG = "PortraitStatesTouchHelper"

    /**
     * Every flag is computed before the OR, even when an earlier one is already true, so the log
     * line can report all of them.
     */
    fun injectCanInterceptTouch(launcher: Launcher, ev: MotionEvent): Boolean {
        val portraitStackInit = EffectSetting.isCurrentDefaultEffect(launcher)
        val isPageInTransition = launcher.workspace.isPageInTransitionByScroll
        val isSwitchingState = launcher.workspace.isSwitchingState
        val isTouchScrollWidget: Boolean = isTouchFastScroller(launcher, ev)
        val isTouchScrollWidgetInDrawerMode: Boolean =
            isTouchScrollWidgetInDrawerMode(launcher, ev)
        val isTouchScrollWidgetInSupportBrowser: Boolean = isTouchScrollWidgetInSupportBrowser(launcher, ev)
        // A null drag layer counts as false, and the folder check below does the same for a
        // missing folder or extension.
        val isLocateIcon = launcher.dragLayer?.isLocationIcon ?: false
        val isOpenAnimatingForbid: Boolean = OplusAnimManager.getAnimController().isOpeningAnim
        val isFolderOpening =
            FolderExtImplV2.getCurrentFolder(launcher)?.sOPlusFolderExtV2?.isAnimating ?: false
        // stack state 1: the stack is opening
        val folder = Stack.getCurrentStack(launcher)
        // A null stack never equals 1, so having no current stack gives false.
        val isStackOpening = folder?.state == 1;
        // Page transition counts only when the default effect is off: with the default effect and
        // a page mid-scroll, that term is false and the result depends on the other flags.
        val res = isTouchScrollWidgetInDrawerMode || isSwitchingState
                || isTouchScrollWidget || isOpenAnimatingForbid || isFolderOpening
                || isStackOpening || isLocateIcon || ( !portraitStackInit && isPageInTransition )
                || isTouchScrollWidgetInSupportBrowser
        // The message is built only for a true result with info logging enabled, so ordinary
        // touches skip the string work.
        if (res && LogUtils.isLoggableInfo()) {
            TouchLogger.INSTANCE.debug(
                ev.action,
                "TouchIntercept::PortraitStatesTouchHelper", "isSwitchingState = $isSwitchingState" +
                        ", isTouchScroller = $isTouchScrollWidget" +
                        ", isTouchScrollWidget = $isTouchScrollWidgetInDrawerMode" +
                        ",isOpenAnimatingForbid = $isOpenAnimatingForbid" +
                        ", isFolderOpening = $isFolderOpening" +
                        ", isStackOpening = $isStackOpening" +
                        ", isLocateIcon = $isLocateIcon" +
                        ", isDefaultSetting = $portraitStackInit" +
                        ", isPageInTransitionByScroll = $isPageInTransition" +
                        ", isTouchScrollWidgetBrowser = $isTouchScrollWidgetInSupportBrowser"
            )
        }
        return res
    }

    private fun isTouchFastScroller(launcher: Launcher, ev: MotionEvent): Boolean {
        var isHitInFastScroller = false
        // Outside ALL_APPS the fast scroller is not hit-tested and the result stays false.
        if (launcher.isInState(LauncherState.ALL_APPS)) {
            isHitInFastScroller = ((launcher.appsView) as OplusLauncherAllAppsContainerView)
                .scrollHelper.isHitInParent(ev)
        }
        return isHitInFastScroller
    }

    private fun isTouchScrollWidgetInDrawerMode(launcher: Launcher, ev: MotionEvent): Boolean {
        // Hit-tests widgets and group cards at the event's x and y only in drawer mode and outside
        // ALL_APPS; every other case returns false.
        return if(LauncherModeManager.getInstance().isInDrawerMode
                && !launcher.isInState(LauncherState.ALL_APPS)) {
            WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(launcher, ev.x, ev.y)
        }else{
            false
        }
    }

    /**
     * 是否需要拦截支持的浏览器内卡片的滑动事件
     */
    private fun isTouchScrollWidgetInSupportBrowser(launcher: Launcher, ev: MotionEvent): Boolean {
        // Uses the same widget and group card hit test as the drawer-mode check, gated instead on
        // the browser feature flag and standard mode.
        return if (BrowserFeatureFlags.isSupportBrowser
            && LauncherModeManager.getInstance().isStandardMode
            && !launcher.isInState(LauncherState.ALL_APPS)
        ) {
            WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(launcher, ev.x, ev.y)
        } else {
            false
        }
    }
}
