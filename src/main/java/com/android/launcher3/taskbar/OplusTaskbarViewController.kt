/*
 * Extends the taskbar view controller with pinned and transient taskbar behaviour. It builds
 * playback controllers that animate icon alignment and icon translation between the launcher and
 * the taskbar. It gates icon visibility on layout validity through a layout-initializer alpha
 * channel, and it refreshes icons when app-limit state or front tasks change. The
 * create*Controller methods share mOnControllerPreCreateCallback: each one first runs the callback
 * left by the previous controller, which ends that controller, then installs its own callback,
 * which is reset to NO_OP when its animation ends. The alignment runners exist only after
 * initIconAlignmentRunner, and until then their callbacks are skipped through safe calls.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.aligment.ITaskbarIconAlignmentRunner
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController
import com.android.launcher3.taskbar.background.ITransientTaskbarBackground
import com.android.launcher3.taskbar.cui.CuiConversationListenHelper
import com.android.launcher3.taskbar.filemanager.FileManagerStateListenHelper
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.TopTaskTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.anim.AbsLauncherContentAnim
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.task.FrontTaskMonitor
import com.oplus.quickstep.utils.TracePrintUtil
import java.io.PrintWriter

/**
 * Handles some {@link TaskbarView} logic.
 */
class OplusTaskbarViewController(activity: TaskbarActivityContext, taskbarView: TaskbarView) :
    TaskbarViewController(
        activity, taskbarView
    ), DeviceProfile.OnDeviceProfileChangeListener, AppLimitedStartUpManager.AppLimitedStateCallback,
    FrontTaskMonitor.FrontTaskChangeListener,
    View.OnLayoutChangeListener {

    /**
     * Runner for the pinned taskbar's icon alignment. It is built in initIconAlignmentRunner and
     * cleared in onDestroy; while it is null, the alignment animator callbacks in
     * createIconAlignmentController do nothing.
     */
    private var mIconAlignmentRunner: TaskbarIconAlignmentRunner? = null
    /**
     * Runner for the transient taskbar, assigned only in initIconAlignmentRunner; the private
     * setter keeps outside code from replacing it.
     */
    var transientTaskbarIconAlignmentRunner: TransientTaskbarIconAlignmentRunner? = null
        private set
    /**
     * Home alpha channel passed to both runners; its consumer is cleared whenever a new alignment
     * or translation controller is created.
     */
    private var mTaskbarIconAlphaForHome: MultiValueAlpha.AlphaProperty? = null
    /**
     * Alpha channel at index 9 of mTaskbarIconAlpha, which dumpLogs labels LAYOUT_INITIALIZER. A
     * value of 0 keeps icons hidden until a valid layout is seen, and 1 lets them show.
     */
    var layoutInitializerAlpha: MultiValueAlpha.AlphaProperty? = null

    /**
     * True once a validated layout has been observed since the last init or invalidation, so
     * onLayoutChange schedules the delayed alpha restore only on the first valid pass.
     */
    var layoutHasBeenInit = false

    /**
     * Main-looper handler used for the delayed alpha restore; onDestroy drops all of its pending
     * callbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Forwards navbar darkness changes to the taskbar view's divider background; it is registered
     * in init and removed in onDestroy.
     */
    private val mNavbarDarkChangeListener: IObserverListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            (taskbarView as OplusTaskbarView).updateDividerBg(selfChange)
        }
    }

    /**
     * Returns false only for a transient taskbar whose hotseat dependencies are not initialised or
     * whose config says no taskbar is present. Pinned taskbars and a null profile yield true.
     * Example: transient, hotseatDependenciesInit true, isTaskbarPresent false gives !(true &&
     * !(true && false)) = false.
     */
    private fun checkIfLayoutValidated(dp: DeviceProfile?): Boolean {
        return !(dp?.taskbar()?.isTransientTaskbar == true && !(dp.taskbar()
            ?.hotseatDependenciesInit == true && (dp.config()?.isTaskbarPresent == true)))
    }

    /**
     * A transient taskbar shows icons only if the base check passes and it is not stashed; a
     * pinned taskbar uses the base check alone.
     */
    override fun areIconsVisible(): Boolean {
        if (mActivity.isTransientTaskbar) {
            if (!super.areIconsVisible()) {
                return false
            }
            return !mActivity.taskbarStashController.isStashed
        } else {
            return super.areIconsVisible()
        }

    }

    /**
     * Builds a 400 ms controller that moves the home translation from 0 to the stash controller's
     * maximum Y stash translation. On start it may pause a conflicting stash animation and reveals
     * the hotseat for icon alignment, possibly deferred until the state transition settles. The
     * returned controller is ended by the next create call through mOnControllerPreCreateCallback.
     */
    override fun createIconTranslationYController(endValue: Float?): AnimatorPlaybackController {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "createIconTranslationYController. curTransYForHome = " + mTaskbarIconTranslationYForHome.value +
                    ", curTransYForStash = " + mTaskbarIconTranslationYForStash.value + ",callers:" +
                    Debug.getCallers(5)
            )
        }

        // Ends whatever controller the previous create call produced before this one replaces the
        // callback.
        mOnControllerPreCreateCallback.run()
        mTaskbarIconAlphaForHome?.consumer = null

        val animation: PendingAnimation = PendingAnimation(400)
        val taskbarStashController = mControllers.taskbarStashController
        // Captured at creation time and used only in the start log, so it reflects the IME state
        // when the controller was built, not when it starts.
        val mIsImeShowing = taskbarStashController.mIsImeShowing
        animation.addFloat(
            mTaskbarIconTranslationYForHome,
            AnimatedFloat.VALUE,
            0f,
            taskbarStashController.yAxisStashAnimMaxTranslation.toFloat(),
            Interpolators.MOVE_EASE_INTERPOLATOR
        )
        // Set at start when this animation pauses a stash animator, so the end handler knows to
        // finish that stash animation.
        var conflictWithStashAnimator = false
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (conflictWithStashAnimator) {
                    mControllers.taskbarStashController?.finishCurrentStashAnimation()
                }
                // Cleared on end so the next create call does not end this already finished
                // controller again.
                mOnControllerPreCreateCallback = NO_OP
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtils.i(
                    TAG,
                    "Reset translationY of taskbar while transY align anim start, isImeShowing = " +
                        mIsImeShowing
                )
                // All start-time work is limited to the states the launcher state controller
                // reports as hotseat-on-top; otherwise the start handler only logs.
                val taskbarLauncherStateController = TaskbarUtils.getTaskbarLauncherStateController()
                if (taskbarLauncherStateController?.isInHotseatOnTopStates() == true) {
                    val taskbarStashController = mControllers.taskbarStashController
                    // Pause the running stash animation when heading to overview
                    if ((taskbarStashController != null && endValue == 1.0f)
                        && (OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW
                            && taskbarStashController.isAnimating)
                        && taskbarStashController.isStashed
                    ) {
                        // Reached only when endValue is exactly 1.0, the target state is OVERVIEW,
                        // and the stash controller is both animating and stashed.
                        conflictWithStashAnimator = true
                        taskbarStashController.pausePinnedTaskbarStashAnimator()
                    }

                    // Show hotseat, deferred until the running transition to overview finishes
                    // when the workspace content animation is in progress.
                    if ((mLauncher?.getStateManager())?.let { stateManager ->
                            if (mLauncher?.isInState(LauncherState.BACKGROUND_APP) == true
                                && (AbsLauncherContentAnim.isWorkspaceContentAnim())
                                && ((OPlusBaseState.getTargetLauncherState()
                                == LauncherState.OVERVIEW) && stateManager.isInTransition())
                            ) {
                                // Deferred path: the launcher is in BACKGROUND_APP, a workspace
                                // content animation runs, and a transition to OVERVIEW is in
                                // progress. The hotseat is then shown when that transition
                                // completes or is cancelled.
                                stateManager.addStateListener(object : StateManager.StateListener<LauncherState> {
                                    // Removes itself before showing the hotseat, so only the first
                                    // of cancel or complete acts.
                                    private fun doOnFinish() {
                                        stateManager.removeStateListener(this)
                                        mLauncher?.getHotseat()?.setVisibleForTaskbarIconAlign(true)
                                    }

                                    override fun onStateTransitionCancel(toState: LauncherState) {
                                        super.onStateTransitionCancel(toState)
                                        doOnFinish()
                                    }

                                    override fun onStateTransitionComplete(finalState: LauncherState) {
                                        super.onStateTransitionComplete(finalState)
                                        doOnFinish()
                                    }
                                })
                                // Returning true makes the comparison below false, which skips the
                                // immediate show.
                                return@let true
                            }
                            false
                        } == false
                    ) {
                        // Runs only when the let block returned false. If mLauncher or its state
                        // manager is null, let yields null, null == false is false, and the
                        // hotseat visibility is left unchanged.
                        mLauncher?.getHotseat()?.setVisibleForTaskbarIconAlign(true)
                    }
                }
            }
        })

        // The new pre-create callback rewinds this controller to fraction 0 and dispatches its
        // end, so a superseded controller leaves its values at the start.
        val controller = animation.createPlaybackController()
        mOnControllerPreCreateCallback = Runnable {
            controller.setPlayFraction(0f)
            controller.dispatchOnEnd()
        }
        return controller
    }

    /**
     * Transient counterpart: a 400 ms animator from 0 to 1 forwards each progress value to the
     * transient runner. At start it hands over startValue and endValue; at end it notifies the
     * runner and may finish the stash animation. Cancel and repeat are ignored.
     */
    override fun createTransientTaskbarIconAlignmentController(
        startValue: Float,
        endValue: Float?
    ): AnimatorPlaybackController {
        // Runs before logging here, so the previous controller is ended even when info logging is
        // off, as in the other create methods.
        mOnControllerPreCreateCallback.run()

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "createTransientTaskbarIconAlignmentController ,callers:" +
                    Debug.getCallers(5)
            )
        }
        val animation: PendingAnimation = PendingAnimation(400)

        val finalProgress = 1f
        val animator = ValueAnimator.ofFloat(0f, finalProgress)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                transientTaskbarIconAlignmentRunner?.onAnimatorStart(startValue, endValue)
            }

            override fun onAnimationEnd(animation: Animator) {
                mOnControllerPreCreateCallback = NO_OP
                transientTaskbarIconAlignmentRunner?.onAnimatorEnd()
                val taskbarStashController = mControllers?.taskbarStashController
                // Finishes the stash animation only while it is still animating and the taskbar is
                // not in an app.
                taskbarStashController?.takeIf {
                    it.isAnimating && !it.isInApp
                }?.finishCurrentStashAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.addUpdateListener { animation ->
            transientTaskbarIconAlignmentRunner?.onUpdate(
                (animation as ValueAnimator).animatedValue as Float
            )
        }
        animation.add(animator)
        val controller = animation.createPlaybackController()
        // Unlike the other two create methods, this callback dispatches end without rewinding to
        // fraction 0, so the superseded animation keeps its current progress.
        mOnControllerPreCreateCallback = Runnable {
            controller.dispatchOnEnd()
        }
        return controller
    }

    /**
     * Appends this controller's animated values to the base dump. The alpha labels are tied to
     * positions 0 through 9 of mTaskbarIconAlpha, and index 9 is the channel init stores in
     * layoutInitializerAlpha.
     */
    override fun dumpLogs(prefix: String, pw: PrintWriter) {
        super.dumpLogs(prefix, pw)

        val deeperPrefix = "$prefix\t"
        pw.println("${deeperPrefix}Animators:")
        pw.println("$deeperPrefix\tmTaskbarIconScaleForStash:${mTaskbarIconScaleForStash.value}")
        pw.println("$deeperPrefix\tmTaskbarIconTranslationYForHome:${mTaskbarIconTranslationYForHome.value}")
        pw.println("$deeperPrefix\tmTaskbarIconTranslationYForStash:${mTaskbarIconTranslationYForStash.value}")
        pw.println("$deeperPrefix\tmTaskbarIconTranslationYForStashHandle:${mTaskbarIconTranslationYForStashHandle.value}")
        pw.println("$deeperPrefix\tmTaskbarIconTranslationYForEnableChange:${mTaskbarIconTranslationYForEnableChange.value}")
        pw.println("$deeperPrefix\tmTaskbarNavButtonTranslationY:${mTaskbarNavButtonTranslationY.value}")
        pw.println("$deeperPrefix\tmTaskbarNavButtonTranslationYForInAppDisplay:${mTaskbarNavButtonTranslationYForInAppDisplay.value}")
        pw.println("$deeperPrefix\tmTaskbarIconAlpha:")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_HOME: ${mTaskbarIconAlpha.getProperty(0).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_KEYGUARD: ${mTaskbarIconAlpha.getProperty(1).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_STASH: ${mTaskbarIconAlpha.getProperty(2).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_RECENTS_DISABLED: ${mTaskbarIconAlpha.getProperty(3).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_NOTIFICATION_EXPANDED: ${mTaskbarIconAlpha.getProperty(4).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_DIALOG_SHOWING: ${mTaskbarIconAlpha.getProperty(5).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_HIDE_TASKBAR: ${mTaskbarIconAlpha.getProperty(6).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_HIDE_TASKBAR_ZEN_MODE: ${mTaskbarIconAlpha.getProperty(7).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_FLEXIBLE_APP_WINDOW_DRAGGING: ${mTaskbarIconAlpha.getProperty(8).value}")
        pw.println("$deeperPrefix\t\tALPHA_INDEX_LAYOUT_INITIALIZER: ${mTaskbarIconAlpha.getProperty(9).value}")
        pw.println("$deeperPrefix\t\tTASKBAR VIEW PROPERTY: Alpha: ${mTaskbarView.alpha}, " +
            "TransitionY:${mTaskbarView.translationY}, " +
            "Width: ${mTaskbarView.width}, " +
                    "Height:${mTaskbarView.height}")
    }

    /**
     * Returns the pinned runner, which is null before initIconAlignmentRunner and after onDestroy.
     */
    override fun getIconAlignmentRunner(): TaskbarIconAlignmentRunner? {
        return mIconAlignmentRunner
    }

    /**
     * Picks the transient or pinned runner through their shared interface, based on the activity's
     * current taskbar type.
     */
    fun getIconAlignmentRunnerInterface(): ITaskbarIconAlignmentRunner? {
        return if (mActivity != null) {
            if (true == mActivity.isTransientTaskbar()) {
                getTransientIconAlignmentRunner()
            } else getIconAlignmentRunner()
        } else {
            null
        }
    }

    override fun getTransientIconAlignmentRunner(): TransientTaskbarIconAlignmentRunner? {
        return transientTaskbarIconAlignmentRunner
    }

    /**
     * Inits the controller.
     */
    override fun init(controllers: TaskbarControllers?) {
        // Most registrations below are undone in onDestroy, so an added one needs a matching
        // removal there.
        super.init(controllers)

        // register navbar dark change listener
        RegionSamplingUtils.addNavbarDarkChangeListener(mNavbarDarkChangeListener)
        // The instance stored in subscribeIconRunningTaskChangedListener is registered, so
        // onDestroy can remove the same object.
        TopTaskTracker.INSTANCE.get(mActivity).ext
            .addOnRunningTaskChangedListener(subscribeIconRunningTaskChangedListener)

        // The casts below require mTaskbarView to be an OplusTaskbarView that implements each
        // listener interface; otherwise they throw ClassCastException.
        FileManagerStateListenHelper
            .getInstance()
            .registerListener(mTaskbarView as OplusTaskbarView)

        CuiConversationListenHelper.getInstance()
            .registerListener(mTaskbarView as CuiConversationListenHelper.CuiConversationStateListener)

        TaskbarUtils.addAllAppsVisibilityChangeListener(
            mActivity,
            mTaskbarView as OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener
        )

        mActivity.addOnDeviceProfileChangeListener(this)
        mTaskbarView.addOnLayoutChangeListener(this)
        AppLimitedStartUpManager.getInstance(mActivity).addCallback(this)

        // Resolves the layout-initializer channel and resets the init flag, so every init starts
        // from the unvalidated state.
        layoutInitializerAlpha = mTaskbarIconAlpha.getProperty(9)
        layoutHasBeenInit = false
        // A pinned taskbar starts hidden (0) when the controllers were initialised at TIS creation
        // and visible (1) otherwise. A transient taskbar always starts at 0 until
        // onDeviceProfileChanged or onLayoutChange validates the layout.
        if (!mActivity.isTransientTaskbar()) {
            layoutInitializerAlpha?.value =
                if (TaskbarControllers.getIsInitAtTISCreated()) 0F else 1F
        } else {
            layoutInitializerAlpha?.value = 0F
        }

        LogUtils.i(TAG, "TaskbarViewController onInit@$this")
        // Deferred until all controllers finish init, so the dock expand data is assembled against
        // fully set-up controllers.
        controllers?.runAfterInit {
            ExpandDataManager.assembleDockerExpandDataToShow(true, true)
        }
        FrontTaskMonitor.addFrontTaskChangeListener(this)

    }

    /**
     * Stores the launcher and home alpha and builds both runners from the current controllers. The
     * launcher state controller is passed as null when uiController is not a
     * LauncherTaskbarUIController. Until this runs, alignment callbacks do nothing.
     */
    fun initIconAlignmentRunner(
        launcher: Launcher,
        iconAlphaForHome: MultiValueAlpha.AlphaProperty
    ) {
        this.mTaskbarIconAlphaForHome = iconAlphaForHome
        mLauncher = launcher
        val oplusActivity = mActivity
        mIconAlignmentRunner = TaskbarIconAlignmentRunner(
            oplusActivity, launcher,
            iconAlphaForHome
        )
        val backgroundController = mControllers.transientTaskbarBackgroundController
        val taskBarViewController = mControllers.taskbarViewController
        val taskBarStashController = mControllers.taskbarStashController
        val taskbarLauncherStateController =
            (mControllers.uiController as? LauncherTaskbarUIController)?.getTaskbarLauncherStateController()
        transientTaskbarIconAlignmentRunner = TransientTaskbarIconAlignmentRunner(
            launcher,
            backgroundController,
            taskBarViewController,
            taskBarStashController, taskbarLauncherStateController, iconAlphaForHome
        )
    }

    /**
     * Forwards the change to the launcher state controller's icon-alignment handler, but only for
     * a transient taskbar and only when that controller exists.
     */
    override fun onAlignmentRunnerEndValueChange(old: Float, newEndValue: Float) {
        super.onAlignmentRunnerEndValueChange(old, newEndValue)
        if (mActivity.isTransientTaskbar()) {
            if (mControllers.getTaskbarLauncherStateController() != null) {
                val controller: OplusTaskbarLauncherStateController? =
                    mControllers.getTaskbarLauncherStateController()
                val handler: OplusTaskbarLauncherStateController.IconAlignmentStateCallbackHandler? =
                    controller?.iconAlignmentStateCallbackHandler
                handler?.onAlignmentRunnerEndValueChange(old, newEndValue)
            }
        }
    }

    /**
     * Copies mLimitedStart from the updated AppInfo list onto matching taskbar items. App icons
     * apply the limited state directly, and folders update each matching child and redraw their
     * preview if any matched. The operator returns false so mapOverItems continues over every
     * item, and the walk always runs on the main thread.
     */
    override fun onAppsLimitedStateChange(updateAppInfos: ArrayList<AppInfo>?) {
        LogUtils.toFile(TAG, "onAppsLimitedStateChange")
        val op =
            LauncherBindableItemsContainer.ItemOperator { item: ItemInfo?, view: View? ->
                    if (item !is WorkspaceItemInfo || view !is BubbleTextView) {
                        if (item is FolderInfo && view is FlexibleFolderIcon) {
                            val taskBarFolderIcon = view
                            val folder = taskBarFolderIcon.getFolder()
                            if (folder is OplusFolder) {
                                val contents = folder.mInfo.contents
                                var haveLimitedItem = false
                                // The !! operators require non-null folder contents and a non-null
                                // update list once a folder is reached; a null throws
                                // NullPointerException.
                                for (j in contents!!.indices) {
                                    val subItem = contents[j]
                                    val ai = TaskbarUtils.findTargetAppInfo(
                                        updateAppInfos!!, subItem
                                    )
                                    if (ai != null) {
                                        subItem.mLimitedStart = ai.mLimitedStart
                                        // Marks the folder for a preview refresh on any match,
                                        // even when the copied value is unchanged.
                                        haveLimitedItem = true
                                    }
                                }
                                if (haveLimitedItem) {
                                    taskBarFolderIcon.updatePreview()
                                }
                            }
                        }
                    } else {
                        // An app-icon item reached here requires a non-null update list for the
                        // same reason.
                        val ai = TaskbarUtils.findTargetAppInfo(updateAppInfos!!, item)
                        if (ai != null) {
                            item.mLimitedStart = ai.mLimitedStart
                            // The view must be an OplusBubbleTextView here; a plain BubbleTextView
                            // would make this cast throw.
                            val bubbleTextView = view as OplusBubbleTextView
                            // The item is known to be a WorkspaceItemInfo here; null is passed
                            // when it is not also an ItemInfoWithIcon.
                            bubbleTextView.applyLimitedState(if ((item !is ItemInfoWithIcon)) null else item)
                        }
                    }
                    false
                }
        // Callbacks may arrive off the main thread, so the item walk is posted to the main
        // executor; on the main thread it runs immediately.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.handler.post { mapOverItems(op) }
        } else {
            mapOverItems(op)
        }
    }

    /**
     * Routes the cleanup to the runner for the current taskbar type; nothing happens if that
     * runner is null.
     */
    fun onCleanUpRecentsAnimation() {
        getIconAlignmentRunnerInterface()?.onCleanUpRecentsAnimation()
    }

    /**
     * The view always gets the change when it is an OplusTaskbarView. Spacing is recomputed only
     * on tablets, and only when CONFIG_ORIENTATION is among the changed bits.
     */
    override fun onConfigurationChanged(configChanges: Int) {
        if (mTaskbarView is OplusTaskbarView) {
            (mTaskbarView as OplusTaskbarView).onConfigurationChanged(configChanges)
        }

        if (AppFeatureUtils.isTablet()) {
            // Update the spacing on tablets when the orientation changes.
            if (configChanges and ActivityInfo.CONFIG_ORIENTATION != 0) {
                (mTaskbarView as OplusTaskbarView).updateTaskbarSpacing()
            }
        }
    }

    /**
     * Tears down in this order: the running-task listener, the pinned runner's blur background and
     * reference, the transient runner, any icon alignment animation, then the listeners and
     * callbacks registered in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(TAG, "TaskbarViewController onDestroy@$this")
        TopTaskTracker.INSTANCE.get(mActivity).ext
            .removeOnRunningTaskChangedListener(subscribeIconRunningTaskChangedListener)
        // The blur background is recycled while the reference is still held, before it is cleared.
        if (mIconAlignmentRunner != null) {
            mIconAlignmentRunner!!.recycleBlurBackground()
        }
        mIconAlignmentRunner = null
        transientTaskbarIconAlignmentRunner?.onDestroy()
        // Finishes an icon alignment animation that may still be running, so it does not continue
        // after this controller is gone.
        mControllers.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
        FileManagerStateListenHelper
            .getInstance()
            .unRegisterListener(mTaskbarView as OplusTaskbarView)

        CuiConversationListenHelper.getInstance()
            .unRegisterListener(mTaskbarView as CuiConversationListenHelper.CuiConversationStateListener)

        TaskbarUtils.removeAllAppsVisibilityChangeListener(
            mActivity,
            mTaskbarView as OplusTaskbarAllAppsController.OnTaskbarAllAppsVisibilityChangeListener
        )

        RegionSamplingUtils.removeNavbarDarkChangeListener(mNavbarDarkChangeListener)
        mActivity.removeOnDeviceProfileChangeListener(this)
        SplitScreenUtils.dismissAllShowingTopToolTips()
        mLauncher = null
        AppLimitedStartUpManager.getInstance(mActivity).removeCallBack(this)
        layoutHasBeenInit = false
        mIconAlignmentRunner = null
        // A null token removes every pending callback and message, including the delayed
        // layout-initializer alpha restore posted by onLayoutChange.
        mainHandler.let {
            it.removeCallbacksAndEqualMessages(null)
        }
        FrontTaskMonitor.removeFrontTaskChangeListener(this)
    }

    /**
     * Sets the layout-initializer alpha immediately from checkIfLayoutValidated, with no delay
     * unlike onLayoutChange, and keeps layoutHasBeenInit in step. The view's taskbar params are
     * then updated for every profile.
     */
    override fun onDeviceProfileChanged(dp: DeviceProfile?) {
        if (!checkIfLayoutValidated(dp)) {
            layoutInitializerAlpha?.setValue(0F)
            layoutHasBeenInit = false
        } else {
            layoutInitializerAlpha?.setValue(1F)
            layoutHasBeenInit = true
        }
        (getTaskbarView() as? OplusTaskbarView)?.updateTaskbarParams(dp)
    }

    /**
     * Toggles the shadow on each icon whose item matches any of the front packages and clears it
     * on the rest. Folder icons and other non-BubbleTextView views are skipped. The walk runs on
     * the main thread, as in onAppsLimitedStateChange.
     */
    override fun onFrontTaskChange(frontPackages: ArrayList<String>) {
        LogUtils.i(TAG, "onFrontTaskChange : ${frontPackages}")
        val op =
            LauncherBindableItemsContainer.ItemOperator { itemInfo: ItemInfo?, view: View? ->
                    if(itemInfo != null && view is BubbleTextView) {
                        val needShowShadow = IconUtils.anyMatchInExpandDataList(itemInfo, frontPackages)
                        view.mOPlusBtvExtV2.setShadowVisible(needShowShadow, true)
                    }
                    false
                }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.handler.post { mapOverItems(op) }
        } else {
            mapOverItems(op)
        }
    }

    /**
     * Divider darkness sampling runs only while the taskbar is unstashed, and any top tooltips
     * from split screen are dismissed on every stash change.
     */
    fun onIsStashedChanged(isStashed: Boolean) {
        (getTaskbarView() as? OplusTaskbarView)?.updateDividerDarknessSamplingState(!isStashed)
        SplitScreenUtils.dismissAllShowingTopToolTips()
    }

    /**
     * Hides icons whenever the layout is invalid. On the first valid layout after init or an
     * invalidation, a pinned taskbar schedules its alpha restore after 500 ms. The transient
     * background view is refreshed on every layout.
     */
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        LogUtils.d(
            TAG,
            "TaskbarView onLayoutChange New: ($left, $top, $right, $bottom), " +
                "Old: ($oldLeft, $oldTop, $oldRight, $oldBottom)"
        )
        if (!checkIfLayoutValidated(mActivity.getDeviceProfile())) {
            LogUtils.w(TAG, "Invalidated taskbar view layout!")
            // Resetting the flag lets the next valid layout schedule the restore again; for
            // example, invalid, then valid, then valid schedules it once.
            layoutInitializerAlpha?.setValue(0F)
            layoutHasBeenInit = false
        } else if (!layoutHasBeenInit) {
            LogUtils.e(TAG, "Layout init success!")
            layoutHasBeenInit = true
            // Comparing with false also skips the restore when the profile or its taskbar param is
            // null; a transient taskbar's alpha is set through onDeviceProfileChanged instead.
            if (mActivity.getDeviceProfile()?.taskbar()?.isTransientTaskbar == false) {
                mainHandler.postDelayed({
                    layoutInitializerAlpha?.setValue(1F)
                }, PINNED_TASKBAR_LAYOUT_INITIALIZER_ALPHA_RESTORE_DELAY)
            }
        }

        // The background view is refreshed only when both the background controller and its view
        // exist.
        val backgroundController = mControllers.transientTaskbarBackgroundController
        if (backgroundController != null) {
            val backgroundView: ITransientTaskbarBackground? =
                backgroundController.backgroundView
            if (backgroundView != null) {
                val dp = mActivity.getDeviceProfile()
                val taskBarParam: TaskBarParam = dp.taskbar()
                backgroundView.updateBackgroundView(taskBarParam, mActivity)
            }
        }
    }

    /**
     * When a pinned taskbar becomes stashed, this closes taskbar folders whose state is 2, or 1
     * while isOpen() is true. App icons, transient taskbars and unstash changes leave folders as
     * they are.
     */
    fun onTaskbarStashChange(visible: Boolean, stashed: Boolean) {
        mapOverItems { item: ItemInfo?, view: View? ->
            if (item is WorkspaceItemInfo && view is BubbleTextView)
                // App icons are skipped right away; each branch returns false, so mapOverItems
                // visits every item.
                return@mapOverItems false
            else if (item is FolderInfo && view is TaskBarFolderIcon) {
                val folderbarIcon = view
                val f: Folder? = folderbarIcon.getFolder()
                if (!DisplayController.isTransientTaskbar(mActivity) && stashed && f != null && (f.getState() == 2 ||
                        f.getState() == 1 && f.isOpen())
                ) {
                    LogUtils.i(
                        TAG,
                        "onTaskbarStashChange close folder visible: $visible, stashed: $stashed"
                    )
                    // The folder is closed with false passed to handleClose.
                    f.handleClose(false)
                }
            }
            false
        }
    }

    /**
     * Builds a 400 ms controller for pinned icon alignment. An animator from 0 to 1 drives
     * mIconAlignmentRunner's onUpdate, and a trace section wraps start and end. At start the
     * runner receives a callback that resets translations; at end it receives the final animated
     * value.
     */
    override fun createIconAlignmentController(
        launcherDp: DeviceProfile,
        endValue: Float?
    ): AnimatorPlaybackController {

        LogUtils.i(
            TAG,
            "createIconAlignmentController. curTransYForHome = ${mTaskbarIconTranslationYForHome.value}, curTransYForStash = ${mTaskbarIconTranslationYForStash.value}"
        )
        mOnControllerPreCreateCallback.run()
        // Clears the home alpha's consumer before the new controller takes over, as
        // createIconTranslationYController does.
        if (mTaskbarIconAlphaForHome != null) {
            mTaskbarIconAlphaForHome!!.consumer = null
        }

        val animation: PendingAnimation = PendingAnimation(400)

        val finalProgress = 1f
        val animator = ValueAnimator.ofFloat(0f, finalProgress)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_ICON_ALIGNMENT_ANIMATION)
                mIconAlignmentRunner?.onIconAlignmentAnimationStart({

                    LogUtils.i(TAG, "Reset translationY of taskbar while align anim start")
                    // For a pinned taskbar, both the home and stash translations are zeroed so
                    // alignment starts from an unshifted taskbar; a transient taskbar keeps its
                    // translations and only refreshes them.
                    if (!DisplayController.isTransientTaskbar(mActivity)) {
                        mTaskbarIconTranslationYForHome.value = 0f
                        if (mTaskbarIconTranslationYForStash.value != 0f) {
                            LogUtils.i(
                                TAG,
                                "mTaskbarIconTranslationYForStash value error, reset it to 0f"
                            )
                            mTaskbarIconTranslationYForStash.value = 0f
                        }
                    }
                    updateTranslationY()
                }, endValue)
            }

            override fun onAnimationEnd(animation: Animator) {

                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_ICON_ALIGNMENT_ANIMATION)

                // Reports the value at end, for example 1f after a full forward run, together with
                // endValue.
                mIconAlignmentRunner?.onIconAlignmentAnimationEnd(
                    (animation as ValueAnimator).getAnimatedValue() as Float,
                    null, endValue
                )
                mOnControllerPreCreateCallback = NO_OP
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.addUpdateListener { animation ->
            val progress = (animation as ValueAnimator).getAnimatedValue() as Float
            mIconAlignmentRunner?.onUpdate(progress)
        }
        animation.add(animator)
        val controller = animation.createPlaybackController()
        // A superseded controller is rewound to fraction 0 and ended, which triggers the end
        // handler above and returns the callback to NO_OP.
        mOnControllerPreCreateCallback = Runnable {
            controller.setPlayFraction(0f)
            controller.dispatchOnEnd()
        }

        return controller
    }

    /**
     * When opening, the enable-change property first jumps to stashTransY, so the returned
     * animator starts from the stashed offset. Closing keeps the current value; the animator
     * itself comes from TaskbarUtils.
     */
    fun createIconTransYAnimForEnableChange(
        open: Boolean,
        stashTransY: Float,
        unStashTransY: Float
    ): Animator {
        if (open) {
            mTaskbarIconTranslationYForEnableChange.updateValue(stashTransY)
        }
        return TaskbarUtils.createTaskbarTransYAnimForEnableChange(
            open,
            stashTransY,
            unStashTransY,
            mTaskbarIconTranslationYForEnableChange
        )
    }

    companion object {
        private const val TAG = "OplusTaskbarViewController"

        // Delay before the layout initializer alpha of the pinned taskbar is restored.
        private const val PINNED_TASKBAR_LAYOUT_INITIALIZER_ALPHA_RESTORE_DELAY:Long = 500
    }

    /**
     * One shared instance, so init and onDestroy add and remove the same listener object. On an
     * overlay-close signal it closes the file manager.
     */
    val subscribeIconRunningTaskChangedListener: TaskbarSubscribeIconRunningTaskChangedListener =
        object : TaskbarSubscribeIconRunningTaskChangedListener() {
            override fun onShouldCloseOverlayWindow() {
                FileManagerUtils.getInstance().closeFileManager()
            }
        }
}
