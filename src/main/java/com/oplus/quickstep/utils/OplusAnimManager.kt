/*
 * Holds one instance of each launcher animation helper and routes interruption, merge,
 * reverse-to-open and transition-id calls to it. For each helper, a factory picks the full
 * implementation when its feature gate holds and the Default fallback otherwise. The helpers are
 * built when the object is first initialised and can be rebuilt later by the recreate methods.
 * supportParallelAnim combines zoom-window, split-combination, blacklist, cluster-shortcut and
 * recents-animation checks into one yes-or-no answer. The leash maps and task maps are read from
 * LeashManager and written through it, not stored here.
 */
package com.oplus.quickstep.utils

import android.os.IBinder
import android.util.ArrayMap
import android.util.SparseArray
import android.view.SurfaceControl
import android.view.View
import android.window.TransitionInfo
import com.android.common.config.AnimDebugLogger
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.config.LogMessageBuilder
import com.android.common.rus.ParallelAnimShortcutRusManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.SplitScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.quickstep.TaskAnimationManager
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.system.LeashManager
import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

object OplusAnimManager {
    private const val TAG = "OplusAnimManager"
    const val ANIM_TAG = "MultiAppLaunchInterrupt"
    const val WINDOW_ANIM_TAG = "LauncherRemoteAnim"
    const val SUPPORT_PARALLEL_ANIM = true
    private const val SUPPORT_INTERRUPT = true
    private const val SUPPORT_REMOTE_TO_RECENTS = true
    /**
     * Each observable delegate has an empty callback, so these fields behave as plain vars. Their
     * first values come from the create* factories, which read the feature gates once, when this
     * object is initialised.
     */
    private var mAppOpenAnimMergeHelper: DefaultAppOpenAnimMergeHelper by Delegates.observable(createAppOpenAnimMergeHelper()) { _, _, _ -> }
    private var mRemoteToRecentsHelper: DefaultRemoteToRecentsTransitionHelper by Delegates.observable(createRemoteToRecentsHelper()) { _, _, _ -> }
    private var mMultiAppAnimMergeHelper: DefaultMultiAppAnimMergeHelper by Delegates.observable(createMultiAppAnimMergeHelper()) { _, _, _ -> }
    private var mAnimationController: DefaultAnimationController by Delegates.observable(createAnimationController()) { _, _, _ -> }
    private var mAnimationSeqHelper: DefaultAnimationSeqHelper by Delegates.observable(createAnimationSeqHelper()) { _, _, _ -> }
    private var mInterceptKeyEventHelper : DefalutInterceptKeyEventHelper by Delegates.observable(createInterceptKeyEventHelper()) { _, _, _ -> }
    private var mMultiOpenPreStartHelper: DefaultMultiOpenPreStartHelper by Delegates.observable(createMultiOpenPreStartHelper()) { _, _, _ -> }

    /**
     * Each factory below returns the full implementation only while its gate is true and otherwise
     * returns the Default base type, so callers never get null.
     */
    private fun createAnimationController(): DefaultAnimationController {
        return if (supportInterruption()) AnimationController() else DefaultAnimationController()
    }

    private fun createAnimationSeqHelper(): DefaultAnimationSeqHelper {
        return if (supportInterruption()) AnimationSeqHelper() else DefaultAnimationSeqHelper()
    }

    private fun createInterceptKeyEventHelper(): DefalutInterceptKeyEventHelper {
        return if (supportInterruption()) InterceptKeyEventHelper() else DefalutInterceptKeyEventHelper()
    }

    private fun createAppOpenAnimMergeHelper(): DefaultAppOpenAnimMergeHelper {
        return if (supportInterruption()) AppOpenAnimMergeHelper() else DefaultAppOpenAnimMergeHelper()
    }

    private fun createMultiAppAnimMergeHelper(): DefaultMultiAppAnimMergeHelper {
        return if (supportInterruption()) MultiAppAnimMergeHelper() else DefaultMultiAppAnimMergeHelper()
    }

    private fun createMultiOpenPreStartHelper(): DefaultMultiOpenPreStartHelper {
        // The pre-start helper also needs pre-start 2 support on top of the interruption gate.
        return if (supportInterruption() && AppFeatureUtils.isSupportPreStart2()) MultiOpenPreStartHelper() else DefaultMultiOpenPreStartHelper()
    }

    private fun createRemoteToRecentsHelper(): DefaultRemoteToRecentsTransitionHelper {
        // This factory uses the navigation-mode gate, not supportInterruption, so this helper can
        // be full while the others are defaults, or the other way round.
        return if (supportInterruptionNaviMode()) RemoteToRecentsTransitionHelper() else DefaultRemoteToRecentsTransitionHelper()
    }

    fun registerHomeKeyEventInterceptIfNeed(register: Boolean) {
        DebugLog2.logFlag("registerHomeKeyEventInterceptIfNeed, enable: ", TAG, register)
        mRemoteToRecentsHelper.registerHomeKeyEventInterceptIfNeed(register)
    }

    @JvmStatic
    fun getAnimController(): DefaultAnimationController {
        return mAnimationController
    }

    fun getAnimationSeqHelper(): DefaultAnimationSeqHelper {
        return mAnimationSeqHelper
    }

    fun getInterceptKeyHelper(): DefalutInterceptKeyEventHelper {
        return mInterceptKeyEventHelper
    }

    fun getAppOpenAnimMergeHelper(): DefaultAppOpenAnimMergeHelper {
        return mAppOpenAnimMergeHelper
    }

    fun getMultiAppAnimMergeHelper(): DefaultMultiAppAnimMergeHelper {
        return mMultiAppAnimMergeHelper
    }

    fun getMultiOpenPreStartHelper(): DefaultMultiOpenPreStartHelper {
        return mMultiOpenPreStartHelper
    }

    /**
     * Does nothing when interruption is unsupported. Otherwise it resets the controller with
     * false, then clears recents state in the open-merge helper, then resets the multi-app helper.
     */
    fun reset() {
        if (!supportInterruption()) return
        mAnimationController.reset(false)
        mAppOpenAnimMergeHelper.cleanUpRecentsAnim()
        mMultiAppAnimMergeHelper.reset()
    }

    fun cleanUpRecentsAnimation() {
        if (!supportInterruption()) return
        LogUtils.i(TAG, "cleanUpRecentsAnimation")
        // The multi-app helper's task-appeared target is cleared only when the controller reports
        // that it cleaned up a recents animation. The open-merge cleanup below runs in either
        // case.
        if (mAnimationController.cleanUpRecentsAnim()) {
            mMultiAppAnimMergeHelper.setOnTaskAppearedTarget(null)
        }
        mAppOpenAnimMergeHelper.cleanUpRecentsAnim()
    }

    fun isGoingToOverviewWithRecentsAnim(): Boolean {
        // Needs multi-tap menu support, and then either a simulated slide to recents or an
        // overview toggle running in the controller.
        return AppFeatureUtils.isSupportMultiTapMenu() && (mAnimationController.isSimulateSlideToRecentsIsRunning() || mAnimationController.isOverviewToggleRecentsRunning())
    }

    @JvmStatic
    fun supportNewTaskAnim(pkg: String?): Boolean {
        return ParallelAnimShortcutRusManager.get().containsNewTaskApp(pkg)
    }

    @JvmStatic
    fun supportSamePkgParallelAnim(pkg: String?): Boolean {
        return ParallelAnimShortcutRusManager.get().containsApp(pkg)
    }

    fun supportMultiOpenParallelAnim(itemInfo: ItemInfo?): Boolean {
        val workspaceItemInfo = itemInfo as? WorkspaceItemInfo
        // Returns false only for a WorkspaceItemInfo with itemType 1 whose target package is in
        // the disallow list. A null item, any other ItemInfo type or any other itemType gives
        // true.
        return !(workspaceItemInfo != null && workspaceItemInfo.itemType == 1 && ParallelAnimShortcutRusManager.DISALLOW_MULTI_OPEN_PARALLEL_ANIM_PACKAGES.contains(workspaceItemInfo.targetPackage))
    }

    fun isHomeKeyIntercept() : Boolean {
        return mRemoteToRecentsHelper.isHomeKeyEventIntercept()
    }

    fun supportInterceptKeyEvent(): Boolean {
        return AppFeatureUtils.isSupportInterceptKeyEvent()
    }

    @JvmStatic
    fun parallelAnimBlackListContains(pkg: String?, shortcutId: String?): Boolean {
        return ParallelAnimShortcutRusManager.get().blackListContains(pkg, shortcutId)
    }

    /**
     * Returns false at once when the launcher has parallel open disabled. Otherwise every
     * condition in the supportParallel expression below must hold.
     */
    fun supportParallelAnim(itemInfo: ItemInfo?, view: View?): Boolean {
        if (isNotSupportParallelAnimScene()) {
            LogUtils.i(TAG, "supportParallelAnim: current is in notSupportParallelAnimScene")
            return false
        }
        // Looks for the item's target package among the packages currently shown in zoom windows.
        val zoomWindowPkgList = TaskbarUtils.getZoomWindowPkgList()
        // 目标应用是否处于浮窗中
        var inZoomWindow = false
        // Entered only when the list is non-null and non-empty; a null or empty list skips the
        // scan.
        if (zoomWindowPkgList != null && !zoomWindowPkgList.isEmpty()) {
            val iterator = zoomWindowPkgList.iterator()
            while (true) {
                if (iterator.hasNext()) {
                    val zoomWindowPkgInfo = iterator.next()
                    val targetPackage = itemInfo?.targetPackage
                    val pkgName = zoomWindowPkgInfo.pkgName
                    // A null target package or a null pkgName never matches, so an item without a
                    // package is never treated as being in a zoom window.
                    if (targetPackage != null && pkgName != null && targetPackage.contentEquals(pkgName)) {
                        inZoomWindow = true
                        break
                    }
                } else {
                    break
                }
            }
        }
        val workspaceItemInfo = itemInfo as? WorkspaceItemInfo
        // This is null when the item is not a WorkspaceItemInfo. The later `!= true` check treats
        // null the same as false.
        val isCombination = workspaceItemInfo?.let { SplitScreenUtils.isCombination(it) }
        val isGoingToOverviewWithRecentsAnim = isGoingToOverviewWithRecentsAnim()
        // This runs for every item that passes the first check, even when an earlier condition
        // will already make the result false.
        val checkClusterShortcutParallelState = checkClusterShortcutParallelState(itemInfo?.targetPackage, view)
        var inBlackList = false
        // The blacklist is checked only for workspace items of itemType 1, by package and deep
        // shortcut id. Other items are never blacklisted.
        if (workspaceItemInfo != null && workspaceItemInfo.itemType == 1) {
            inBlackList = parallelAnimBlackListContains(workspaceItemInfo.targetPackage, workspaceItemInfo.deepShortcutId)
        }
        // For example, with interruption supported, no zoom window, no combination, cluster state
        // true, spring-rect animation off, a recents animation running and no blacklist hit, the
        // result is false. Turning spring-rect animation on makes it true.
        val supportParallel = supportInterruption() && !inZoomWindow && isCombination != true && checkClusterShortcutParallelState && (AppFeatureUtils.enableRecentsViewSpringRectAnim() || !isGoingToOverviewWithRecentsAnim) && !inBlackList
        AnimDebugLogger.appendAndLog(LogMessageBuilder.build("supportParallelAnim: ", supportParallel, ". isGoingToOverviewWithRecentsAnim:", isGoingToOverviewWithRecentsAnim, " blacklist:"), inBlackList, ", clusterShortcutSupportParallel", checkClusterShortcutParallelState, TAG)
        return supportParallel
    }

    private fun checkClusterShortcutParallelState(pkgName: String?, view: View?): Boolean {
        // When adaptive animation is off and the package is on the same-package parallel list, the
        // container lookup is skipped and the check passes.
        if (!LauncherAnimConfig.isAdaptiveAnimation() && supportSamePkgParallelAnim(pkgName)) {
            return true
        }
        val notInContainer = !ShortcutContainer.isClusterShortcutViewInContainer(view)
        DebugLogUtils.logFlag("checkClusterShortcutParallelState: ", TAG, notInContainer)
        return notInContainer
    }

    fun supportInterruption(): Boolean {
        // Needs shell transitions and blockable animation support, and either light-animation
        // transitions off or adaptive animation on.
        return (!LauncherAnimConfig.isAppTransitionByLightAnim() || LauncherAnimConfig.isAdaptiveAnimation()) && TaskAnimationManager.ENABLE_SHELL_TRANSITIONS && AppFeatureUtils.isSupportBlockableAnimation()
    }

    fun supportInterruptionNaviMode(): Boolean {
        return AppFeatureUtils.isSupportBlockableAnimationInNaviMode() && AppFeatureUtils.isAdaptiveSmoothAnim() && !LauncherAnimConfig.isDisableIconAnim()
    }

    fun supportPredictBackBlockableAnim(): Boolean {
        return AppFeatureUtils.isSupportPredictBackBlockableAnimation() && AppFeatureUtils.isAdaptiveSmoothAnim() && !LauncherAnimConfig.isDisableIconAnim()
    }

    fun supportBreenoTransitionAnim(): Boolean {
        return FeatureOption.getSIsSupportBreenoEntry() && AppFeatureUtils.isBreenoEntryEnable() && !LauncherAnimConfig.isDisableIconAnim()
    }

    private fun isNotSupportParallelAnimScene(): Boolean {
        // The created activity is cast to Launcher. When no launcher has been created yet, the
        // scene is treated as supported.
        val baseQuickstepLauncher: BaseQuickstepLauncher? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (baseQuickstepLauncher == null || !baseQuickstepLauncher.appTransitionManager.isParallelOpenDisabled()) {
            return false
        }
        LogUtils.d(TAG, "NotSupportParallelAnimScene")
        return true
    }

    fun setMultiOpenTransitionId(id: Int) {
        mRemoteToRecentsHelper.setMultiOpenTransitionId(id)
    }

    fun getMultiOpenTransitionId(): Int {
        return mRemoteToRecentsHelper.getMultiOpenTransitionId()
    }

    /**
     * Passes every argument straight to the remote-to-recents helper. Its Boolean result comes
     * from that helper unchanged.
     */
    fun continueNextRemoteAnimDirectly(token: IBinder, info: TransitionInfo, t: SurfaceControl.Transaction?, mergeT: SurfaceControl.Transaction?, canReverseToOpen: Boolean, reverseRunnable: Runnable?, multiOpenRunnable: Runnable?, finishRunnable: Runnable?): Boolean {
        return mRemoteToRecentsHelper.continueNextRemoteAnimDirectly(token, info, t, mergeT, canReverseToOpen, reverseRunnable, multiOpenRunnable, finishRunnable)
    }

    fun recreateRemoteToRecentsHelper() {
        LogUtils.i(TAG, "recreateRemoteToRecentsHelper")
        // Rebuilding lets this helper follow a change in the navigation-mode gate. The old
        // instance is dropped without any cleanup call here.
        mRemoteToRecentsHelper = createRemoteToRecentsHelper()
    }

    /**
     * Rebuilds five helpers from the current gates. The key-event intercept helper and the
     * multi-open pre-start helper keep the instances created at initialisation.
     */
    fun recreateAnimHelper() {
        LogUtils.i(TAG, "recreateAnimHelper")
        mAppOpenAnimMergeHelper = createAppOpenAnimMergeHelper()
        mMultiAppAnimMergeHelper = createMultiAppAnimMergeHelper()
        mAnimationController = createAnimationController()
        mAnimationSeqHelper = createAnimationSeqHelper()
        mRemoteToRecentsHelper = createRemoteToRecentsHelper()
    }

    @JvmStatic
    fun getAppLeashMap(): ArrayMap<SurfaceControl, SurfaceControl> = appLeashMap

    /**
     * The property getter is renamed so its JVM name does not clash with getAppLeashMap above. The
     * same applies to taskIdLeashMap.
     */
    @get:JvmName("appLeashMapProp")
    val appLeashMap: ArrayMap<SurfaceControl, SurfaceControl>
        get() = LeashManager.getTransitionLeashMap()

    fun resetAppLeashMap() {
        LeashManager.resetTransitionLeashMap()
    }

    /**
     * The caller passes in the map to add to, together with the task id and leash, and
     * LeashManager records the entry.
     */
    fun addAppLeashMap(taskId: Int, leash: SurfaceControl, leashMap: ArrayMap<SurfaceControl, SurfaceControl>) {
        LeashManager.addTransitionLeashMap(taskId, leash, leashMap)
    }

    @JvmStatic
    fun getTaskIdLeashMap(): SparseArray<SurfaceControl> = taskIdLeashMap

    @get:JvmName("taskIdLeashMapProp")
    val taskIdLeashMap: SparseArray<SurfaceControl>
        get() = LeashManager.getTransitionTaskMap()

    /**
     * Stores the callback under the given id in the remote-to-recents helper. It can be fetched or
     * run later through getOrExecReverseToOpenRemoteRunnable.
     */
    fun addReverseToOpenRunnable(reverseToOpenRemoteCallback: Runnable?, id: Int) {
        mRemoteToRecentsHelper.addReverseToOpenRunnable(reverseToOpenRemoteCallback, id)
    }

    /**
     * With runImmediately set, the helper is asked to run the stored callback. Otherwise it is
     * handed back, and the result may be null.
     */
    fun getOrExecReverseToOpenRemoteRunnable(runImmediately: Boolean): Runnable? {
        return mRemoteToRecentsHelper.getOrExecReverseToOpenRemoteRunnable(runImmediately)
    }

    fun isReverseToOpenAnimRunning(): Boolean {
        return mRemoteToRecentsHelper.isReverseToOpenAnimRunning()
    }

    fun setReverseToOpenAnimRunning(running: Boolean) {
        mRemoteToRecentsHelper.setReverseToOpenAnimRunning(running)
    }

    fun getReverseToOpenBreakParam(): RemoteAnimationTargetCompat.BreakParam? {
        return mRemoteToRecentsHelper.getReverseToOpenBreakParam()
    }

    fun setReverseToOpenBreakParam(param: RemoteAnimationTargetCompat.BreakParam?) {
        mRemoteToRecentsHelper.setReverseToOpenBreakParam(param)
    }

    fun getReverseToOpenTransitionId(): Int {
        return mRemoteToRecentsHelper.getReverseToOpenTransitionId()
    }

    fun setReverseToOpenTransitionId(id: Int) {
        mRemoteToRecentsHelper.setReverseToOpenTransitionId(id)
    }

    fun matchAnimationId(animationId1: Int, animationId2: Int): Boolean {
        // A value of -1 on either side is logged as an error and counts as a match. So (-1, 5)
        // gives true, (4, 4) gives true and (3, 5) gives false.
        return if (animationId1 == -1 || animationId2 == -1) {
            LogUtils.e(TAG, "Error animation id")
            true
        } else {
            animationId1 == animationId2
        }
    }

    // 最近任务合并了打开动画时，推迟执行结束回调
    fun finishOpenRemoteTransitionIfNeeded(finishRemoteCallback: Runnable?): Boolean {
        // When interruption is unsupported, this returns true at once and the callback is not run
        // here.
        if (!supportInterruption()) return true

        val recentsMergeOpenRemote = mAppOpenAnimMergeHelper.isRecentsMergeOpenRemote()
        DebugLogUtils.logFlag("finishOpenRemoteTransitionIfNeeded: ", TAG, !recentsMergeOpenRemote)
        // The callback is handed to the controller to run when the app launch animation finishes,
        // and false tells the caller that finishing was deferred.
        if (recentsMergeOpenRemote) {
            mAnimationController.setAppLaunchAnimFinishCallback(finishRemoteCallback)
            return false
        }
        // A null callback is skipped, and true is still returned to mean finishing was not
        // deferred.
        finishRemoteCallback?.run()
        return true
    }

}
