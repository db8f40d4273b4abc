/*
 * Provides the default animation-state controller: nearly every open method does nothing or
 * returns a fixed value, so a subclass supplies real state. The base class itself keeps only a
 * list of state-change listeners, which onAnimStateChanged notifies in registration order, and a
 * touch check for large displays. Read-only properties mirror several getters; each reads through
 * the open function, so an override changes both forms, and JvmName gives each getter a distinct
 * JVM name so it does not clash with the function of the same signature.
 */
package com.oplus.quickstep.utils

import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.view.RemoteAnimationTarget
import android.view.View
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimationRunner
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.utils.AnimationController.AnimationState
import java.util.function.Supplier

/**
 * run anim
 */
open class DefaultAnimationController {

    /**
     * Callback for state transitions; both states are nullable here, though onAnimStateChanged
     * passes non-null ones.
     */
    interface OnAnimStateChangeListener {
        fun onAnimStateChanged(
            oldState: AnimationState?,
            newState: AnimationState?,
            runningTask: TaskInfo?,
            existingAnimClient: Boolean,
            isFloatingWindowScene: Boolean,
        )
    }

    /**
     * Plain ArrayList with no locking or duplicate check: a listener added twice is notified
     * twice, and remove drops one occurrence.
     */
    private val animStateChangeListeners = ArrayList<OnAnimStateChangeListener>()

    /**
     * Default is the pair (0, null).
     */
    open fun getLastPreLoadView(): Pair<Int, View?> {
            return Pair(0, null)
        }

    /** The same view for callers that read it as a property. */
    val lastPreLoadView: Pair<Int, View?>
        /**
         * Without the JvmName this getter would compile to getLastPreLoadView() and clash with the
         * open function above.
         */
        @JvmName("lastPreLoadViewValue") get() = getLastPreLoadView()
    /**
     * Stores nothing, so getLastPreLoadView keeps returning (0, null) after a set unless both are
     * overridden.
     */
    open fun setLastPreLoadView(pair: Pair<Int, View?>){}

    open fun setBetweenTransitionEndAndFinish(value: Boolean) {

    }

    open fun setBetweenAppExitTransitionEndAndFinish(value: Boolean) {

    }

    open fun isStartActivityBetweenTransitionEndAndFinish(): Boolean = false

    open fun revertRecentsAnimation(
        anim: CustomRectFSpringAnim,
        existingAnimClient: Boolean
    ) {

    }

    open fun setOnceGestureProcessing(gestureState: OplusGestureState?) {

    }

    open fun isOnceGestureProcessing(): Boolean {
        return false
    }

    /**
     * 重置
     */
    open fun reset(existingAnimClient: Boolean) {

    }
    open fun setOpeningRemoteAnimWidgetId(widgetId: Int) {

    }

    /**
     * Does nothing here; existingAnimClient defaults to false for callers that omit it.
     */
    open fun addRecentsAnim(
        recentAnim: CustomRectFSpringAnim,
        recentsController: RecentsAnimationController,
        targets: Array<RemoteAnimationTargetCompat>,
        existingAnimClient: Boolean = false
    ) {

    }

    open fun isAnimLogicEnd(): Boolean = false

    /**
     * Defaults to true, so without an override any recents animation may be finished.
     */
    open fun canFinishRecentsAnim(curRecentsAnim: CustomRectFSpringAnim?, animationId: Int): Boolean = true

    open fun getRunningTaskInfo(): TaskInfo? {
        return null
    }

    open fun getRecentsAnimBreakParam(): RemoteAnimationTargetCompat.BreakParam? {
            return null
        }

    /** The same parameter for callers that read it as a property. */
    val recentsAnimBreakParam: RemoteAnimationTargetCompat.BreakParam?
        @JvmName("recentsAnimBreakParamValue") get() = getRecentsAnimBreakParam()

    /**
     * Stores nothing, so the break-parameter getter stays null in the base class.
     */
    open fun setRecentsAnimBreakParam(breakParam: RemoteAnimationTargetCompat.BreakParam?) {

    }

    open fun getAppAnimStart(): Boolean = false

    open fun isAppWindowAnimRunning(): Boolean = false

    open fun flexibleAppRecoverOrOpenAnimRunning(): Boolean = false

    open fun setFlexibleAppRecoverOrOpenAnimRunning(isRunning: Boolean) {

    }

    open fun isReverseOpen(): Boolean = false

    open fun appLaunchAnimStartOrEnd(
        isEnd: Boolean,
        appLaunchAnimFactory: LauncherAnimationRunner.RemoteAnimationFactory,
        appTargets: Array<RemoteAnimationTarget>?
    ) {}

    open fun removeTasksInRecents(keepId: Int?, recentsController: RecentsAnimationController) {

    }

    /**
     * Defers to forbidTouch, so overriding forbidTouch alone also changes this result.
     */
    open fun handleTouchEvent(): Boolean {
        return forbidTouch()
    }

    /**
     * True only on a large-display device where a quickstep launcher with a transition manager
     * exists and OplusAnimManager reports the reverse-to-open animation running; every other case
     * yields false.
     */
    open fun forbidTouch(): Boolean {
        val default = false
        /*
         * If (pad && reverse open animating) -> forbid touch
         */
        if (!ScreenUtils.hasLargeDisplayFeatures()) return default

        // The safe cast yields null when no launcher was created or it is not a
        // BaseQuickstepLauncher, which ends in false.
        val mLauncher: BaseQuickstepLauncher? = Launcher.ACTIVITY_TRACKER.createdActivity as? BaseQuickstepLauncher

        val qsTransManager = mLauncher?.appTransitionManager
        // The let body ignores the manager itself; the manager only has to be non-null for the
        // animation state to be consulted.
        return qsTransManager?.let { OplusAnimManager.isReverseToOpenAnimRunning() } ?: default
    }

    open fun setPreStartAnimRunning(isRunning: Boolean) {

    }

    open fun isPreStartAnimRunning(): Boolean = false

    open fun setOverviewToggleRecentsRunning(isRunning: Boolean) {

    }

    open fun isOverviewToggleRecentsRunning(): Boolean = false

    open fun updateRunningTask(taskInfo: TaskInfo?) {

    }

    open fun isOpeningAnim(): Boolean = false

    /**
     * Default is -1.
     */
    open fun getOpeningRemoteAnimWidgetId(): Int = -1

    open fun getLocalTransInfo(): LocalTransInfo? {
        return null
    }

    open fun isCloseWidgetRemoteAnim(): Boolean = false

    open fun setCloseWidgetRemoteAnim(isWidget: Boolean) {

    }

    open fun checkSwipeUpPackage(pkgFromTarget: String?) {

    }

    open fun getSwipingUpActivityPkg(): String? = null

     /**
     * app exit
     */
    open fun setOnAppExit(context: Context?) {
    }

    open fun updateRunningRemoteTarget(appTargets: Array<RemoteAnimationTarget>?) {

    }

    open fun cacheLocalTransInfo(info: LocalTransInfo?) {

    }

    open fun getOpeningProgress(): Float = 0f

    open fun setAppLaunchAnimFinishCallback(callback: Runnable?) {

    }

    open fun appCloseAnimStartOrEnd(
        isEnd: Boolean,
        appLaunchAnimFactory: LauncherAnimationRunner.RemoteAnimationFactory?,
        appTargets: Array<RemoteAnimationTarget>?
    ) {
    }

    open fun setRecentsAnimFinishCallback(callback: Runnable?) {

    }

    /**
     * flexible app swipe to ear
     */
    open fun isFlexibleAppSwipeToEarReverseRunning(): Boolean =false

    open fun isFlexibleAppResidentRemoteReverseRunning(): Boolean =false

    /**
     * Returns false; unlike forbidTouch, it has no device check.
     */
    open fun forbidSwipeUp(): Boolean {
        return false
    }

    open fun isSimulateSlideToRecentsIsRunning(): Boolean {
        return false
    }

    open fun setSimulateSlideToRecentsIsRunning(isRunning: Boolean){

    }

    open fun removeTasksOnRealStart() {

    }

    open fun setAppToOverviewContinuationState(isInAppToOverviewContinuation: Boolean) {

    }

    open fun doAlphaAnimationForExceedLimitPanoramicApp(target: RemoteAnimationTarget, controller : RecentsAnimationController){

    }

    open fun enableSwipeUp() {

    }

    open fun hasRecentsAnim() = false
    /**
     * 当最近任务列表动画正在闭合动画中,且已经根据动画进行程度执行过闭合动画 (closing -> closed)
     */
    open fun isClosingAnimAndAnimClosed():Boolean{
        return false
    }

    open fun isFlexibleAppSwipeToTileReverseOpenning(): Boolean {
        return false
    }

    // Property form for Kotlin callers; the JVM name keeps clear of the function.
    @get:JvmName("swipingUpActivityPkgOf")
    val swipingUpActivityPkg: String?
        get() = getSwipingUpActivityPkg()

    fun addOnAnimStateChangeListener(listener: OnAnimStateChangeListener){
        animStateChangeListeners.add(listener)
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    fun removeOnAnimStateChangeListener(listener: OnAnimStateChangeListener) {
        animStateChangeListeners.remove(listener)
    }

    open fun cleanUpRecentsAnim(): Boolean {
        return true
    }

    open fun allRecentsAnimationEnd(): Boolean{
        return false
    }


    open fun isOpenToFlexibleWindowAnimRunning(): Boolean {
        return false
    }

    open fun isMultiOpen(): Boolean {
        return false
    }

    open fun isMultiClose(): Boolean {
        return false
    }

    /**
     * Fans the transition out to each registered listener in registration order; the two flags
     * default to false when omitted.
     */
    open fun onAnimStateChanged(
        oldState: AnimationState, newState: AnimationState, runningTask: TaskInfo?,
        existingAnimClient: Boolean = false, isFloatingWindowScene: Boolean = false,
    ) {
        animStateChangeListeners.forEach {listener ->
            listener.onAnimStateChanged(oldState, newState, runningTask, existingAnimClient, isFloatingWindowScene)
        }
    }

    open fun forceStopAllRecentAnim() {

    }

    /**
     * Base state is AnimationState.NONE rather than null, so callers of the default see a non-null
     * value.
     */
    open fun getAnimState(): AnimationState? {
        return AnimationState.NONE
    }

    open fun delayStartActivityIfNeed(
        context: Context?,
        intent: Intent?,
        call: Supplier<Boolean?>?,
        runnable: Runnable
    ): Boolean {
        // The base implementation never runs runnable and returns false.
        return false
    }

    /** The same, for callers that have no context to give. */
    fun delayStartActivityIfNeed(intent: Intent?, call: Supplier<Boolean?>?, runnable: Runnable): Boolean {
        // Forwards with a null context to the open four-argument form, so an override of that form
        // covers both.
        return delayStartActivityIfNeed(null, intent, call, runnable)
    }

    open fun getClickedAppView(): View? {
        return null
    }

    /** Set while a multi-app launch was force-finished and its windows have not settled yet. */
    var isMultiLaunchForceFinish: Boolean = false

    // The same values for callers that read them as properties.

    val localTransInfo: LocalTransInfo?
        @JvmName("localTransInfoValue") get() = getLocalTransInfo()

    /**
     * Reads through getAnimState(), so a subclass override is reflected; the base value is NONE.
     */
    val animState: AnimationState?
        @JvmName("animStateValue") get() = getAnimState()

    val openingRemoteAnimWidgetId: Int
        @JvmName("openingRemoteAnimWidgetIdValue") get() = getOpeningRemoteAnimWidgetId()

    val runningTaskInfo: TaskInfo?
        @JvmName("runningTaskInfoValue") get() = getRunningTaskInfo()

    /**
     * The property shares its name with isOpeningAnim(), whose getter would have the same JVM
     * signature, hence the distinct JvmName.
     */
    val isOpeningAnim: Boolean
        @JvmName("isOpeningAnimValue") get() = isOpeningAnim()

    val isAppWindowAnimRunning: Boolean
        @JvmName("isAppWindowAnimRunningValue") get() = isAppWindowAnimRunning()

    val isOnceGestureProcessing: Boolean
        @JvmName("isOnceGestureProcessingValue") get() = isOnceGestureProcessing()
}
