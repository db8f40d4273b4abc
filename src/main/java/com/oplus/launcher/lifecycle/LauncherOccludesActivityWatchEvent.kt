/*
 * Decides, when an activity leaves while the launcher is on top, whether the window now resuming
 * over the launcher leaves it visible, and if so puts the taskbar into its launcher-resumed state.
 * onActivityExit combines the exit extras, the launcher and proxy activity names, fixed name lists
 * and a package pattern through checkOccludesActivityNameList. It then calls
 * updateTaskbarVisibility(false) and tells OccludesOrHideTaskbarActivityWatchEvent which activity
 * entered. Launcher start, resume and stop reset the shared launchFromRecent flag, start and stop
 * clear the taskbar no-occlude flag, and stop also returns the taskbar to its paused-launcher
 * state. All taskbar work is skipped when the taskbar feature is off.
 */
package com.oplus.launcher.lifecycle

import android.os.Debug
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherState
import com.android.launcher3.taskbar.LauncherTaskbarUIController
import com.android.launcher3.taskbar.TaskbarLauncherStateController
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.app.OplusAppExitInfo
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic
import java.util.regex.Pattern

/**
 * 判断是否遮挡其它窗口
 *
 */
class LauncherOccludesActivityWatchEvent(
    launcherAppSwitchMonitor: LauncherAppSwitchMonitor
) : AbsLauncherWatchEvent(launcherAppSwitchMonitor) {

    /**
     * Compared with the resuming activity name only when that name is in
     * sForceNotOccludesActivities.
     */
    private val mSkipResetStateActivity =
        "com.google.android.apps.search.omnient.host.contextualsearch.GatewayActivity"

    /**
     * Built anew on each read: the launcher, its proxy starter and the quick search activity are
     * the names this event hands to the base class as its config.
     */
    override val configList: MutableList<String> get() {
        return mutableListOf(
            ACTIVITY_LAUNCHER,
            ACTIVITY_PROXY,
            ACTIVITY_QUICK_SEARCH
        )
    }

    override val configType: Int get() {
        return 1
    }

    override fun onLauncherResume() {
        // Each launcher start, resume and stop clears launchFromRecent, so a set value only
        // affects the onActivityExit calls made before the launcher next reaches one of these
        // states.
        launchFromRecent = false
    }

    override fun onLauncherStart() {
        // Starting clears the no-occlude taskbar flag but leaves the taskbar's resumed or paused
        // state as it is.
        updateTaskbarNoOccludeState(false)
        launchFromRecent = false
    }

    override fun onLauncherStop() {
        // Stopping undoes what onActivityExit may have set: the taskbar is told the launcher
        // paused if it was marked resumed, and the no-occlude flag is cleared.
        updateTaskbarVisibility(true)
        updateTaskbarNoOccludeState(false)
        launchFromRecent = false
    }

    override fun onActivityExit(launcher: Launcher, appExitInfo: OplusAppExitInfo) {
        if (!featureEnabled()) return

        // A missing occludesParent extra counts as occluding and a missing
        // isFlexibleActivitySuitable as false, so with no extras the taskbar branch below runs
        // only for force-not-occludes activities.
        val occludesParent = appExitInfo.extension.getBoolean("occludesParent", true)
        val isFlexibleActivitySuitable = appExitInfo.extension.getBoolean("isFlexibleActivitySuitable", false)
        // True when the exit reaches the launcher itself and the proxy starter is not what
        // resumes, or when the proxy starter is the target, and in both cases only if the resuming
        // name differs from the target. Example: target Launcher with Proxy resuming gives false;
        // target Proxy with some app resuming gives true; target Proxy with Proxy resuming gives
        // false.
        val isResume = ((ACTIVITY_LAUNCHER == appExitInfo.targetName // 处于桌面页，且退出的 activity 并不是 ProxyActivityStarter
                && ACTIVITY_PROXY != appExitInfo.resumingActivityName)
                || ACTIVITY_PROXY == appExitInfo.targetName) // 处于桌面页，且退出的 activity 是 ProxyActivityStarter
                && appExitInfo.targetName != appExitInfo.resumingActivityName
        val isOverviewState = launcher.stateManager.state == LauncherState.OVERVIEW
        val forceNotOccludes =
            sForceNotOccludesActivities.contains(appExitInfo.resumingActivityName)
        // 强制不遮挡列表内的 activity 视为不遮挡
        var isSkipResetState = false
        var finalOccludesParent = occludesParent
        if (forceNotOccludes) {
            isSkipResetState = appExitInfo.resumingActivityName == mSkipResetStateActivity
            finalOccludesParent = false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(
                TAG, StringBuilder().append("onActivityExit(), ").append("needUpdate=").append(isResume)
                    .append(", occludes=").append(finalOccludesParent).append(", isFlexibleActivitySuitable=").append(isFlexibleActivitySuitable)
                    .append(", launchFromRecent=").append(launchFromRecent).append(", isInOverview=")
                    .append(isOverviewState).append(", forceNotOccludes=").append(forceNotOccludes)
                    .append(", resumeName:").append(appExitInfo.resumingActivityName).append(", ")
                    .append("isSkipResetState:").append(isSkipResetState).toString()
            )
        }
        // Runs before and apart from the taskbar branch below, so both can act on the same exit.
        if (UiConfig.isTabletLightAnimation() && launchFromRecent
            && TaskbarUtils.isCircleToSearchActivity(
                appExitInfo.resumingActivityName
            )) {
            // 通过最近任务进入搜索，回到桌面自动恢复到图标状态
            launcher.stateManager.moveToRestState(false)
        }

        // 处于桌面页，且退出的 activity 并不是 ProxyActivityStarter
        if (isResume && // 未占据整个屏幕
            !finalOccludesParent && appExitInfo.resumingWindowMode == 1) {
            // "com.google.android.apps.search.omnient.host.activity.OmnientActivity" => 半透明
            // "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity" => 系统权限 异常
            val isNotRealTranslucent: Boolean = checkOccludesActivityNameList(
                appExitInfo.resumingPackageName!!, appExitInfo.resumingActivityName!!, isFlexibleActivitySuitable
            )
            // A true result from the list check means the resuming window leaves the launcher in
            // view, so the taskbar is set to its launcher-resumed state and the other watch event
            // records this activity as entered. Nothing here reverses it; onLauncherStop restores
            // the taskbar. The resuming package and activity names above are unwrapped with !!, so
            // both must be non-null once this branch is reached.
            if (isNotRealTranslucent) {
                updateTaskbarVisibility(false)
                OccludesOrHideTaskbarActivityWatchEvent
                    .notifyNotOccludesOrHideTaskbarWindowStateChanged(
                        launcherAppSwitchMonitor,
                        appExitInfo.resumingActivityName,
                        true
                    )
            }
        }
    }

    /**
     * Moves the taskbar between its launcher-resumed and launcher-paused modes only when it is not
     * already there: show=true pauses only a resumed state and show=false resumes only a paused
     * one, so repeated calls do nothing. Skipped for a transient taskbar and when no UI or state
     * controller exists.
     */
    private fun updateTaskbarVisibility(show: Boolean) {
        if (!featureEnabled()) return
        if (TaskbarUtils.isTransientTaskbar()) return
        val taskbarUIController: LauncherTaskbarUIController? =
            TaskbarUtils.getTaskbarUIController()
        if (taskbarUIController != null) {
            val taskbarLauncherStateController: TaskbarLauncherStateController? =
                taskbarUIController.taskbarLauncherStateController
            if (taskbarLauncherStateController != null) {
                val hasSetResumeFlag: Boolean = taskbarLauncherStateController.isResumed()
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "LauncherOccludesActivityWatchEvent",
                        "updateTaskbarVisibility(), show=" + show + ", hasSetResumeFlag=" + hasSetResumeFlag
                    )
                }
                if (show) {
                    if (hasSetResumeFlag) {
                        taskbarUIController.onLauncherResumedOrPaused(false)
                    }
                } else if (!hasSetResumeFlag) {
                    taskbarUIController.onLauncherResumedOrPaused(true)
                }
            }
        }
    }

    companion object {
        /**
         * Used with matches(), so the whole package name must fit: the first branch accepts just
         * android, the second accepts com followed by one of the listed words and any suffix. A
         * match counts the package as a system one in checkOccludesActivityNameList.
         */
        private val sPkgPattern =
            Pattern.compile("^(android)?|com.(android|coloros|heytap|nearme|oplus|oppo|realme|oneplus)(.*)?")
        private const val TAG = "LauncherOccludesActivityWatchEvent"
        private const val ACTIVITY_LAUNCHER = "com.android.launcher.Launcher"
        private const val ACTIVITY_PROXY = "com.android.launcher3.proxy.ProxyActivityStarter"
        private const val ACTIVITY_QUICK_SEARCH =
            "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity"
        private val sNotRealTranslucentActivities: Array<String>
        private val sExcludeTranslucentActivitiesForTransientTaskbar: Array<String>
        private val sForceNotOccludesActivities: Array<String>
        /**
         * Shared across instances and exposed to Java as a plain static field; read by
         * onActivityExit and cleared on launcher start, resume and stop.
         */
        @JvmField
        var launchFromRecent = false

        /**
         * Returns true only when the package matches sPkgPattern or the activity is
         * force-not-occludes, the window is not flexible-activity suitable, and the activity is on
         * no exclusion list. Example: a matching package with GrantPermissionsActivity is listed,
         * so false; the same package with an unlisted activity and isFlexibleActivitySuitable
         * false gives true.
         */
        @JvmStatic
        fun checkOccludesActivityNameList(resumePkg: String, resumeName: String, isFlexibleActivitySuitable: Boolean): Boolean {
            val notRealTranslucentActivities: Array<String> = sNotRealTranslucentActivities
            var result = false
            var i = 0
            val length = notRealTranslucentActivities.size
            var isPortfolioApp = false
            // Linear scan that stops at the first hit; isPortfolioApp marks the activity as
            // listed, which rules out a true result.
            loop@ while (true) {
                if (i >= length) {
                    break@loop
                }
                val activity = notRealTranslucentActivities[i]
                // 条目可为 "包名/类名" 形式
                val split = activity.split("/")
                // A pkg/class entry needs both parts to match, while a plain entry is compared
                // with the activity name only, whatever the package.
                if (split.size == 2) {
                    val activityPkg = split[0]
                    val activityName = split[1]
                    if (resumePkg == activityPkg && resumeName == activityName) {
                        isPortfolioApp = true
                        break@loop
                    }
                } else if (activity == resumeName) {
                    isPortfolioApp = true
                    break@loop
                }
                ++i
            }
            val isTransientTaskbarPresent = TaskbarStateUtils.isTransientTaskbarPresent()
            // The quick search and dock search activities are excluded as well, but only while a
            // transient taskbar is present.
            if (isTransientTaskbarPresent && !isPortfolioApp) {
                isPortfolioApp = sExcludeTranslucentActivitiesForTransientTaskbar.contains(resumeName)
            }
            val matcher = sPkgPattern.matcher(resumePkg)
            val isSystemOrForceNotOccludes = matcher.matches() || sForceNotOccludesActivities.contains(resumeName)
            if (isSystemOrForceNotOccludes && !isFlexibleActivitySuitable && !isPortfolioApp) {
                result = true
            }
            return result
        }

        @JvmStatic
        fun featureEnabled(): Boolean {
            return FeatureOption.getSIsSupportTaskBar()
        }

        @JvmStatic
        fun updateTaskbarNoOccludeState(enabled: Boolean) {
            if (!featureEnabled()) return
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "updateTaskbarNoOccludeState enable:$enabled,caller:${Debug.getCallers(5)}"
                )
            }
            // 1 shl 30：任务栏不遮挡状态标志位
            TaskbarUtils.getTaskbarLauncherStateController()?.updateStateForFlag(
                1073741824,
                enabled
            )
        }

        /**
         * Fills the three lists once when the class is loaded; every lookup in them is an exact
         * string comparison.
         */
        init {
            sNotRealTranslucentActivities = arrayOf(
                "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity",
                "com.nearme.common.router.RouterActivity",
                "com.realme.link.home.MainActivity",
                "com.realme.link.home.SplashActivity",
                "com.oplus.screenshot.editor.activity.EditorActivity",
                "com.oplus.gallery.widgetpage.ui.picturemanager.RecommendedManagerActivity",
                "com.oplus.gallery.widgetpage.ui.picturemanager.CustomPictureManagerActivity",
                "com.nearme.instant.platform.dispatch.activity.HapDispatcherActivity",
                "com.oplus.aiunit.settings.PrivacyTransparentActivity",
                "com.android.phone.simsettings.OplusSimSettingsImpl",
                "com.android.simsettings.activity.OplusSimSettingsImplActivity",
                "com.oplus.mms.business.recyclerbin.ui.RecentlyDeleteListPublicActivity",
                "com.heytap.cloud.home.ui.CloudSettingsActivity2",
                "com.oplus.wirelesssettings/com.android.settings.SettingsActivity",
                "com.heytap.speechassist.aichathome.chat.ui.AIChatHomeActivity",
                "com.heytap.speechassist.deeplink.DeepLinkActivity",
                "com.heytap.speechassist.garsatia.GarsatiaRouterActivity",
                "com.heytap.speechassist.launcher.SpeechAssistMainActivity"
            )
            sExcludeTranslucentActivitiesForTransientTaskbar = arrayOf(
                "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity",
                "com.heytap.docksearch.home.DockHomeActivity"
            )
            sForceNotOccludesActivities = arrayOf(
                "com.google.android.apps.search.omnient.host.activity.OmnientActivity",
                "com.google.android.apps.search.lens.LensientActivity",
                "com.google.android.apps.search.omnient.host.contextualsearch.GatewayActivity"
            )
        }
    }
}
