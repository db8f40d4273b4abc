/*
 * Keeps process-wide state for four taskbar onboarding guides and decides when each is shown,
 * dismissed and marked as done: a swipe-up animation, a long-press tooltip, a taskbar-type choice
 * dialog for unfolded fold screens and an upgrade dialog for tablets. init must run first, because
 * it loads the stored need-flags and the animation callback; until then every flag is false, so no
 * guide shows. Callers use checkAndShowGuideIfNeeded and dismissGuide, which handle each GuideType
 * in turn. updateAndRecordPref keeps each in-memory flag and its stored preference in step. The
 * swipe guide loops through showSwipeUpAnimCycle, playSwipeUpGuideAnim, showJsonAnim and
 * onSwipeUpCycleTick on the drag layer's message queue.
 */
package com.android.launcher3.taskbar.guide

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.TaskInfo
import android.content.Context
import android.content.DialogInterface
import android.os.LocaleList
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.taskbar.LauncherTaskbarUIController
import com.android.launcher3.taskbar.OplusTaskbarDragLayer
import com.android.launcher3.taskbar.OplusTaskbarView
import com.android.launcher3.taskbar.OplusTaskbarViewController
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarDragLayer
import com.android.launcher3.taskbar.TaskbarLauncherStateController
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TaskbarView
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.BaseDragLayer
import com.android.quickstep.ITopTaskTrackerExt
import com.android.quickstep.TopTaskTracker
import com.android.systemui.shared.system.QuickStepContract
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import java.util.Locale
import java.util.function.Consumer

object TaskbarGuideHelper {
    private const val DEBUG_GUIDE = false
    private const val DISENABLE_VALUE = 0

    /**
     * Set from the stop check inside the running-task listener in isForceExcludeTaskScene. When
     * true, needStopSwipeUpGuideAnim skips its system-UI flag mask once. It is cleared when that
     * check lets the animation go on or finds no taskbar context.
     */
    private var mNeedIgnoreSysFlags = false
    /**
     * Pending swipe-guide step, run only through runPendingSwipeGuideAnim. A non-null value also
     * tells updateWhenOnConfigurationChanged and dismissGuide that the guide is in progress.
     */
    private var mShowSwipeGuideAnim: Runnable? = null
    /**
     * In-memory copies of the stored need-flags. They are loaded by init and changed only through
     * updateAndRecordPref, and each check returns early while its flag is false.
     */
    private var transientSwipeGuideNeeded = false
    private var tipIconLongPressGuideNeeded = false
    private var tipAllAppsIconLongPressGuideNeeded = false
    private var taskbarRecommendNeeded = false
    private var taskbarUpgradePanelNeeded = false
    /**
     * Set by showSwipeUpAnimCycle when it stops while animators are on, so
     * notifySystemUiShadeChanged may retry once the shade hides. It is cleared whenever a cycle
     * step is posted.
     */
    private var needTryShowSwipeUpAnimAgain = false
    private const val TAG = "TaskbarGuideHelper"

    /**
     * Every guide except the swipe animation; dismissBubbleAndPanelGuides dismisses these in this
     * order.
     */
    private val guideTypesBubbleAndPanels = arrayOf(
        GuideType.ICON_PRESS_TIP,
        GuideType.SELECT_RECOMMEND_PANEL,
        GuideType.UPGRADE_PANEL
    )

    private const val ENABLE_VALUE = 1
    /**
     * Height the taskbar window is set to before the tooltip is posted, unless the window is
     * fullscreen. onTipCloseIconClicked puts back the default height.
     */
    private const val EXTRA_TASKBAR_WINDOW_HIGH_FOR_TOOLTIPS = 800
    /**
     * Stored int that setIsBackupRestore sets to 1 or 0. init treats 1 like an OTA update, and
     * clearing either panel flag resets it to 0.
     */
    private const val IS_BACKUP_RESTORE = "is_backup_restore"
    private const val ROTATE_90 = 90.0f
    /**
     * Number of full cycles, each four taskbar steps plus one json animation, before
     * onSwipeUpCycleTick records the swipe guide as done.
     */
    private const val SWIPE_UP_ANIM_CYCLE_TIMES = 2
    /**
     * showJsonAnim sets repeatCount to this value minus one, so each json animation plays twice.
     */
    private const val SWIPE_UP_ANIM_REPEAT_JSON_TIMES = 2
    private const val SWIPE_UP_ANIM_REPEAT_TB_TIMES = 2

    /**
     * SharedPreferences keys for the guide states.
     */
    private const val TASKBAR_LONG_ALL_APP_TIP = "taskbar_long_press_all_app_tip_key"
    private const val TASKBAR_LONG_ALL_APP_TIP_DISABLE = true
    private const val TASKBAR_LONG_PRESS_TIP = "taskbar_long_press_tip_key"
    /**
     * Need-flags for the two panels. init and setIsBackupRestore recompute them, and each dialog's
     * dismiss listener clears its own.
     */
    private const val TASKBAR_RECOMMEND_SELECTED_PANEL = "taskbar_recommend_selected_panel"
    private const val TASKBAR_UPGRADE_PANEL = "taskbar_upgrade_panel"

    /**
     * SharedPreferences, this used to determine if need show guide, it's record that whether need.
     */
    private const val TRANSIENT_TASKBAR_SWIPE_UP_ANIM = "transient_taskbar_swipe_up_anim_key"
    /**
     * Dialogs currently on screen. Each is set from builder.show() and nulled by its dismiss
     * listener or by dismissGuide; while the recommend dialog is set, the long-press tip is not
     * shown.
     */
    private var mAlertDialogRecommond: AlertDialog? = null
    private var mAlertDialogUpgradePanel: AlertDialog? = null
    /**
     * Tooltip built by showGuideTip. It is stored before its show runnable runs, so dismissGuide
     * can still cancel a posted show through mShowTipRunnable.
     */
    private var mLongPressGuideTip: COUIToolTips? = null
    private var mShowTipRunnable: Runnable? = null
    /**
     * Taskbar swipe steps played in the current cycle, from 0 to 4. Odd values mean the last step
     * passed true to mAnimFunc.
     */
    private var mSwipeGuideAnimTime = 0
    /**
     * Completed cycles, compared with SWIPE_UP_ANIM_CYCLE_TIMES in onSwipeUpCycleTick and reset to
     * 0 each time the guide starts.
     */
    private var mSwipeUpCycleTime = 0
    /**
     * Set when the fold dialog closes with the float option chosen. notifyTaskbarRecreate consumes
     * it to start the swipe guide once.
     */
    private var needShowSwipeUpAnimAfterRecreate = false
    /**
     * Retries left for notifySystemUiShadeChanged. Each retry uses one, and recording the swipe
     * guide as done sets it to 0.
     */
    private var canTrySwipeAnimTimes = 1
    /**
     * Taskbar animation callback supplied by init. The swipe guide passes it the odd-step flag, a
     * completion runnable and a third flag, which is false during cycles and true from
     * updateWhenOnConfigurationChanged. Before init it does nothing.
     */
    private var mAnimFunc: (Boolean, Runnable, Boolean) -> Unit = { _, _, _ -> }
    /**
     * State of the fold dialog's float option. It starts true, follows the checkbox listener, and
     * decides both the confirm action and what the dismiss listener starts next.
     */
    private var mIsFloatTaskbarSelected = true

    /**
     * Kinds of taskbar guide.
     */
    enum class GuideType {
        /**
         * Panel to choose the taskbar type on a fold screen, shown after OTA update or backup restore.
         */
        SELECT_RECOMMEND_PANEL,
        /**
         * Show once after OTA update task bar setting(only for tablet).
         */
        UPGRADE_PANEL,
        /**
         * Tooltip about long pressing the taskbar icons.
         */
        ICON_PRESS_TIP,
        /**
         * Swipe-up animation guide for the transient taskbar.
         */
        SWIPE_UP_GUIDE_ANIM
    }

    /**
     * True when an even number of taskbar steps has played, for example 2 or 4, and false after 1
     * or 3. When it is false, showSwipeUpAnimCycle plays one more step even if a stop is wanted,
     * so the alternating true/false steps always end in pairs.
     */
    private fun canStopSwipeUpGuideAnim(): Boolean = (mSwipeGuideAnimTime and 1) == 0

    /**
     * Called from the confirm button. It passes 1 to setTaskbarTransientState only when the float
     * option is selected; otherwise the stored taskbar setting is left as it is.
     */
    private fun changeTaskbarTypeIfNeeded(context: Context) {
        LogUtils.i(TAG, "changeTaskbarTypeIfNeeded: mIsFloatTaskbarSelected=$mIsFloatTaskbarSelected")
        if (mIsFloatTaskbarSelected) {
            TaskbarSettingsConfig.get(context).setTaskbarTransientState(1)
        }
    }

    /**
     * Shows the dialog that lets the user choose the taskbar type on an unfolded fold screen.
     */
    private fun checkAndShowSelectedPanelIfNeededForFold(taskbarActivityContext: TaskbarActivityContext) {
        // The dialog and its content view both use a window context derived from the taskbar
        // context, with a fixed window type set below.
        val createWindowContext = OplusTaskbarGuideContext(taskbarActivityContext, null)
        val inflate: View =
            createWindowContext.layoutInflater.inflate(R.layout.taskbar_type_recommend_content_layout, null, false)
        val builder = COUIAlertDialogBuilder(createWindowContext)
        // Not cancelable, so back presses and outside taps do not close it; it normally ends
        // through the confirm button or dismissGuide.
        builder.setCancelable(false)
        builder.setWindowType(2038)
        builder.setTitle(R.string.taskbar_show_type_in_app)
        builder.setMessage(R.string.taskbar_show_by_swipe_up)
        val type = inflate as TaskbarTypeRecommendView
        builder.setView(type)
        // Checkbox changes only update mIsFloatTaskbarSelected; nothing is applied until confirm.
        type.setCheckedChangeFloatListener { isChecked -> onFoldSelectedPanelChecked(isChecked) }
        builder.setPositiveButton(
            R.string.taskbar_type_select_confirm,
            DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
                dialogInterface.dismiss()
                // Applies the choice after dismissing. The dismiss listener below records the
                // panel as shown in every case.
                changeTaskbarTypeIfNeeded(taskbarActivityContext)
            })
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
                dialogInterface: DialogInterface ->
            (inflate as TaskbarTypeRecommendView).notifyDismiss()
            LogUtils.i(
                TAG,
                "checkAndShowSelectedPanelIfNeededForFold, dismissListener, mIsFloatTaskbarSelected=$mIsFloatTaskbarSelected"
            )
            // Any dismissal, including one from dismissGuide, marks the panel as no longer needed,
            // which also resets the backup-restore int to 0.
            updateAndRecordPref(
                taskbarActivityContext,
                TASKBAR_RECOMMEND_SELECTED_PANEL,
                false
            )
            mAlertDialogRecommond = null
            // With the float option chosen, the swipe guide is re-armed and deferred to
            // notifyTaskbarRecreate with one shade retry. Otherwise the long-press tip is tried at
            // once.
            if (mIsFloatTaskbarSelected) {
                updateAndRecordPref(
                    builder.context,
                    TRANSIENT_TASKBAR_SWIPE_UP_ANIM,
                    true
                )
                needShowSwipeUpAnimAfterRecreate = true
                canTrySwipeAnimTimes = 1
            } else {
                checkAndShowGuideIfNeeded(
                    taskbarActivityContext,
                    GuideType.ICON_PRESS_TIP,
                    "checkAndShowSelectedPanelIfNeededForFold-PANEL"
                )
            }
        })
        // Stored so that ICON_PRESS_TIP checks return early while this dialog is up.
        mAlertDialogRecommond = builder.show()
    }

    /**
     * Tablet upgrade notice. Unlike the fold dialog it is cancelable, its content view comes from
     * the taskbar context's inflater, and its only button just dismisses it.
     */
    private fun checkAndShowUpdatePanelIfNeededForTablet(taskbarActivityContext: TaskbarActivityContext) {
        val createWindowContext = OplusTaskbarGuideContext(taskbarActivityContext, null)
        val inflate: View =
            taskbarActivityContext.layoutInflater.inflate(R.layout.taskbar_type_updated_content_layout, null, false)
        val builder = COUIAlertDialogBuilder(createWindowContext)
        builder.setCancelable(true)
        builder.setWindowType(2038)
        builder.setTitle(R.string.taskbar_upgrade_to_transient_title_tablet)
        builder.setMessage(R.string.taskbar_upgrade_to_transient_content_tablet)
        builder.setView(inflate)
        builder.setPositiveButton(
            R.string.taskbar_upgrade_to_transient_button_ok,
            DialogInterface.OnClickListener { dialogInterface: DialogInterface, which: Int ->
                dismissUpgradeDialog(dialogInterface, which)
            }
        )
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            LogUtils.i(TAG, "checkAndShowUpdatePanelIfNeededForTablet, dismissListener")
            // Every close path, whether the button or a cancel, records the upgrade panel as shown
            // and resets the backup-restore int.
            updateAndRecordPref(taskbarActivityContext, TASKBAR_UPGRADE_PANEL, false)
            mAlertDialogUpgradePanel = null
        })
        mAlertDialogUpgradePanel = builder.show()
    }

    /**
     * Single-type form that wraps the type in an array and uses the array overload.
     */
    @JvmStatic
    fun checkAndShowGuideIfNeeded(
        taskbarActivityContext: TaskbarActivityContext?,
        guideType: GuideType,
        reason: String
    ) {
        checkAndShowGuideIfNeeded(taskbarActivityContext, reason, arrayOf(guideType))
    }

    /**
     * Runs the single-type check for each entry in order; an empty array does nothing. A null
     * context is passed on, and each single-type check then ignores it.
     */
    @JvmStatic
    fun checkAndShowGuideIfNeeded(
        taskbarActivityContext: TaskbarActivityContext?,
        reason: String,
        guideTypes: Array<GuideType>
    ) {
        if (guideTypes.isEmpty()) {
            return
        }
        guideTypes.forEach { type ->
            checkAndShowGuideIfNeededForSingleType(taskbarActivityContext, type, reason)
        }
    }

    /**
     * Shows one guide when its need-flag is set and the current taskbar state allows it. Nothing
     * happens for a null context or while the fold screen reports folded. A panel on the wrong
     * kind of device, or with three-button navigation, is marked as done without being shown.
     */
    private fun checkAndShowGuideIfNeededForSingleType(
        taskbarActivityContext: TaskbarActivityContext?,
        guideType: GuideType,
        reason: String
    ) {
        val isFoldScreenFoldedFromDisplay = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay()
        LogUtils.i(
            TAG,
            "checkAndShowGuideIfNeeded: guideType=$guideType, isSmallScreen=$isFoldScreenFoldedFromDisplay" +
               ", taskbarActivityContext=$taskbarActivityContext, from=$reason"
        )
        if (taskbarActivityContext != null && !isFoldScreenFoldedFromDisplay) {
            when (guideType) {
                GuideType.SWIPE_UP_GUIDE_ANIM -> {
                    if (!transientSwipeGuideNeeded) {
                        return
                    }
                    // The package falls back from the component to the intent's package, and the
                    // class name falls back from the top activity to the component. Either may be
                    // null, in which case isForceExcludeTaskScene returns false.
                    val topTask =
                        TopTaskTracker.INSTANCE[LauncherApplication.getAppContext()].getCachedTopTask(
                            false
                        ).topTask
                    val pkg: String? = topTask?.baseIntent?.component?.packageName ?: topTask?.baseIntent?.getPackage()
                    val className = topTask?.topActivity?.className ?: topTask?.baseIntent?.component?.className
                    // May also register a one-shot running-task listener that retries this guide
                    // after the top task changes.
                    val isForceExcludeTaskScene =
                        isForceExcludeTaskScene(taskbarActivityContext, pkg, className)
                    val hasManualHandlingFlag: Boolean? =
                        taskbarActivityContext.controllers?.taskbarLauncherStateController?.iconAlignmentStateCallback
                            ?.hasStates(TaskbarLauncherStateController.STATE_HANDLING_STASH_TRANSITION_MANUALLY)
                    val isAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
                    val isTopActTransparent: Boolean? =
                        TopTaskTracker.INSTANCE[LauncherApplication.getAppContext()].getCachedTopTask(false)
                            .topTask?.isTopActivityTransparent
                    val trySwipeAnimTimes = canTrySwipeAnimTimes
                    val isHotseatBinding: Boolean? = TaskbarUtils.getOplusLauncher()?.isHotseatBinding
                    val isWorkspaceLoading: Boolean? = TaskbarUtils.getOplusLauncher()?.isWorkspaceLoading
                    LogUtils.i(
                        TAG,
                        "checkAndShowGuideIfNeeded: GuideType.SWIPE_UP_GUIDE_ANIM, canTrySwipeAnimTimes=" + trySwipeAnimTimes +
                           ", isHotseatBinding=" + isHotseatBinding +
                           ", isWorkspaceLoading=" + isWorkspaceLoading +
                           ", dragLayer != null ? " + (taskbarActivityContext.dragLayer != null) +
                           ", pkg=" + pkg +
                           ", className=" + className +
                           ", isForceExcluded=" + isForceExcludeTaskScene +
                           ", hasManualHandlingFlag=" + hasManualHandlingFlag +
                           ", isTopActivityTransparent=" + isTopActTransparent +
                           ", isAnimatorEnable=" + isAnimatorsEnabled
                    )
                    // All of these must hold: the task is not excluded; a launcher exists with
                    // hotseat binding and workspace loading both false (a missing launcher fails
                    // both); a drag layer exists; there is no manual stash-transition state (null
                    // counts as absent); the top activity is known to be opaque (null fails); and
                    // animators are enabled. Otherwise nothing starts and no retry flag is set
                    // here.
                    if (!isForceExcludeTaskScene && TaskbarUtils.getOplusLauncher()?.isHotseatBinding == false && TaskbarUtils.getOplusLauncher()?.isWorkspaceLoading == false && taskbarActivityContext.dragLayer != null &&
                        hasManualHandlingFlag != true && isTopActTransparent == false && isAnimatorsEnabled
                    ) {
                        // Clears any earlier pending step and json view without touching the
                        // preference, then restarts both counts from zero.
                        dismissGuide(
                            taskbarActivityContext,
                            GuideType.SWIPE_UP_GUIDE_ANIM,
                            false,
                            "checkAndShowGuideIfNeeded"
                        )
                        mSwipeUpCycleTime = 0
                        mSwipeGuideAnimTime = 0
                        showSwipeUpAnimCycle(taskbarActivityContext.dragLayer!!)
                    }
                }
                GuideType.ICON_PRESS_TIP -> {
                    // Returns unless some tip is still needed. When only the all-apps tip is
                    // needed, circle-to-search support is also required.
                    if (!tipIconLongPressGuideNeeded && !tipAllAppsIconLongPressGuideNeeded) {
                        return
                    }
                    if (!FeatureOption.isSupportCircleToSearch() && tipAllAppsIconLongPressGuideNeeded
                        && !tipIconLongPressGuideNeeded
                    ) {
                        return
                    }
                    val uiController =
                        taskbarActivityContext.controllers
                            .uiController as? LauncherTaskbarUIController
                    val isIconAlignmentAnimating: Boolean? =
                        uiController?.taskbarLauncherStateController?.isIconAlignmentAnimating
                    val isInApp: Boolean? = taskbarActivityContext.controllers?.taskbarStashController?.isInApp
                    LogUtils.i(
                        TAG,
                        "checkAndShowGuideIfNeeded: GuideType.ICON_PRESS_TIP, !isTaskbarStashed=" + !taskbarActivityContext.isTaskbarStashed +
                           ", isIconAlignmentAnimating=" + isIconAlignmentAnimating +
                           ", isInApp=" + isInApp +
                           ", mAlertDialogRecommond != null ? " + (mAlertDialogRecommond != null)
                    )
                    // The long-press tip waits while the fold recommend dialog is showing. That
                    // dialog's dismiss listener retries it when the float option was not chosen.
                    if (mAlertDialogRecommond != null) {
                        return
                    }
                    // Shown only when the taskbar is not stashed, icon alignment is not animating
                    // and the taskbar is in app; a null isInApp counts as not in app. A stashed
                    // taskbar skips the tip without logging a reason.
                    if (!taskbarActivityContext.isTaskbarStashed) {
                        if (isIconAlignmentAnimating == true || isInApp != true
                        ) {
                            return
                        }
                        // The old tip and any posted show are dropped first, so calling again
                        // replaces the tip instead of stacking a second one.
                        dismissGuide(
                            taskbarActivityContext,
                            GuideType.ICON_PRESS_TIP,
                            false,
                            "checkAndShowGuideIfNeeded"
                        )
                        // Passing tipIconLongPressGuideNeeded picks the icon tip when it is needed
                        // and the circle-to-search tip otherwise.
                        showGuideTip(taskbarActivityContext, tipIconLongPressGuideNeeded)
                    }
                }
                GuideType.SELECT_RECOMMEND_PANEL -> {
                    if (!taskbarRecommendNeeded) {
                        return
                    } else if (taskbarActivityContext.isThreeButtonNav || AppFeatureUtils.isTablet()) {
                        updateAndRecordPref(taskbarActivityContext, TASKBAR_RECOMMEND_SELECTED_PANEL, false)
                    } else {
                        val isInApp: Boolean? = taskbarActivityContext.controllers?.taskbarStashController?.isInApp
                        LogUtils.i(
                            TAG,
                            "checkAndShowGuideIfNeeded: GuideType.SELECT_RECOMMEND_PANEL, isTransientTaskbarLayout=" + !taskbarActivityContext.isTransientTaskbarLayout +
                               ", !isTaskbarStashed=" + !taskbarActivityContext.isTaskbarStashed +
                               ", isInApp=" + isInApp
                        )
                        // Shown only outside the transient layout, with the taskbar unstashed and
                        // in app.
                        if (!taskbarActivityContext.isTransientTaskbarLayout && !taskbarActivityContext.isTaskbarStashed && isInApp == true) {
                            checkAndShowSelectedPanelIfNeededForFold(taskbarActivityContext)
                        }
                    }
                }
                GuideType.UPGRADE_PANEL -> {
                    if (!taskbarUpgradePanelNeeded) {
                        return
                    } else if (taskbarActivityContext.isThreeButtonNav || AppFeatureUtils.isFoldScreen()) {
                        updateAndRecordPref(taskbarActivityContext, TASKBAR_UPGRADE_PANEL, false)
                    } else {
                        val isInApp: Boolean? = taskbarActivityContext.controllers?.taskbarStashController?.isInApp
                        LogUtils.i(
                            TAG,
                            "checkAndShowGuideIfNeeded: GuideType.UPGRADE_PANEL, isTransientTaskbarLayout=" + taskbarActivityContext.isTransientTaskbarLayout +
                               ", isInApp=" + isInApp
                        )
                        // Unlike the recommend panel, this one needs the transient layout, and
                        // stash state is not checked.
                        if (taskbarActivityContext.isTransientTaskbarLayout && isInApp == true) {
                            checkAndShowUpdatePanelIfNeededForTablet(taskbarActivityContext)
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the tip and both panels in guideTypesBubbleAndPanels order and leaves the swipe
     * guide alone.
     */
    @JvmStatic
    fun dismissBubbleAndPanelGuides(
        taskbarActivityContext: TaskbarActivityContext?,
        needUpdatePref: Boolean,
        reason: String
    ) {
        dismissGuide(taskbarActivityContext, needUpdatePref, reason, guideTypesBubbleAndPanels)
    }

    @JvmStatic
    fun dismissGuide(
        taskbarActivityContext: TaskbarActivityContext?,
        guideType: GuideType,
        needUpdatePref: Boolean,
        reason: String
    ) {
        dismissGuide(taskbarActivityContext, needUpdatePref, reason, arrayOf(guideType))
    }

    /**
     * A null context is logged and ignored; otherwise each type is dismissed in array order.
     * needUpdatePref only asks each type to record itself as done, under that type's own
     * conditions.
     */
    @JvmStatic
    fun dismissGuide(
        taskbarActivityContext: TaskbarActivityContext?,
        needUpdatePref: Boolean,
        reason: String,
        guideTypes: Array<GuideType>
    ) {
        if (taskbarActivityContext == null) {
            LogUtils.w(TAG, "dismissGuide: taskbarActivityContext is null, return, reason=$reason")
            return
        }
        if (guideTypes.isEmpty()) {
            return
        }
        guideTypes.forEach { type ->
            dismissGuideForSingleType(taskbarActivityContext, type, needUpdatePref, reason)
        }
    }

    private fun dismissGuideForSingleType(
        taskbarActivityContext: TaskbarActivityContext,
        guideType: GuideType,
        needUpdatePref: Boolean,
        reason: String
    ) {
        when (guideType) {
            GuideType.SWIPE_UP_GUIDE_ANIM -> {
                // Without a drag layer nothing is removed and the pending step stays in place.
                val dragLayer = taskbarActivityContext.dragLayer
                if (dragLayer != null) {
                    // Removal of the json view is posted, so the view disappears later even though
                    // the code below runs now.
                    removeJsonAnim(dragLayer)

                    LogUtils.d(
                        TAG,
                        "dismissGuide: GuideType.SWIPE_UP_GUIDE_ANIM, mShowSwipeGuideAnim is null ? " + (mShowSwipeGuideAnim == null) + ", reason=" + reason
                    )
                    // The stored preference changes only if a step was pending; a guide that
                    // already finished or never started keeps its stored value.
                    if (mShowSwipeGuideAnim != null) {
                        dragLayer.removeCallbacks(mShowSwipeGuideAnim)
                        // Clearing the field makes any runPendingSwipeGuideAnim call that is
                        // already posted do nothing.
                        mShowSwipeGuideAnim = null
                        if (needUpdatePref) {
                            updateAndRecordPref(
                                taskbarActivityContext,
                                TRANSIENT_TASKBAR_SWIPE_UP_ANIM,
                                false
                            )
                        }
                    }
                }
            }
            GuideType.ICON_PRESS_TIP -> {
                // Requires both a taskbar view and a stored tip; otherwise mShowTipRunnable is
                // left untouched.
                if (taskbarActivityContext.taskbarView != null && mLongPressGuideTip != null) {
                    // Cancels a show that was posted but has not run yet.
                    taskbarActivityContext.taskbarView.removeCallbacks(mShowTipRunnable)
                    val isShowing: Boolean? = mLongPressGuideTip?.isShowing
                    val isSmallScreenMode: Boolean? =
                        taskbarActivityContext.controllers?.taskbarStashController?.isSmallScreenMode
                    LogUtils.d(
                        TAG,
                        "dismissGuide: GuideType.ICON_PRESS_TIP, needUpdatePref=" + needUpdatePref +
                           ", isShowing=" + isShowing +
                           ", isSmallScreenMode=" + isSmallScreenMode +
                           ", reason=" + reason
                    )
                    mLongPressGuideTip?.dismissImmediately()
                    // The tip counts as seen only when an update was asked for, the tip was
                    // actually on screen and the taskbar was not in small-screen mode. A tip
                    // dismissed before its show ran stays needed. The key written follows the same
                    // choice showGuideTip made between the two tips.
                    if (needUpdatePref && isShowing == true && isSmallScreenMode == false) {
                        if (tipIconLongPressGuideNeeded) {
                            updateAndRecordPref(taskbarActivityContext, TASKBAR_LONG_PRESS_TIP, false)
                        } else {
                            updateAndRecordPref(taskbarActivityContext, TASKBAR_LONG_ALL_APP_TIP, false)
                        }
                    }
                    mShowTipRunnable = null
                    mLongPressGuideTip = null
                }
            }
            GuideType.SELECT_RECOMMEND_PANEL -> {
                LogUtils.d(
                    TAG,
                    "dismissGuide: GuideType.SELECT_RECOMMEND_PANEL, mAlertDialogRecommond=" + mAlertDialogRecommond + ", reason=" + reason
                )
                if (taskbarActivityContext.taskbarView != null && mAlertDialogRecommond != null) {
                    // Dismissing also fires the dialog's own dismiss listener, which clears the
                    // panel flag and may start the next guide, so the flag is cleared even when
                    // needUpdatePref is false.
                    mAlertDialogRecommond!!.dismiss()
                    mAlertDialogRecommond = null
                    if (needUpdatePref) {
                        updateAndRecordPref(
                            taskbarActivityContext,
                            TASKBAR_RECOMMEND_SELECTED_PANEL,
                            false
                        )
                    }
                }
            }
            GuideType.UPGRADE_PANEL -> {
                LogUtils.d(
                    TAG,
                    "dismissGuide: GuideType.UPGRADE_PANEL, mAlertDialogRecommond=" + mAlertDialogUpgradePanel + ", reason=" + reason
                )
                if (taskbarActivityContext.taskbarView != null && mAlertDialogUpgradePanel != null) {
                    // The dismiss listener set in checkAndShowUpdatePanelIfNeededForTablet also
                    // records this panel as shown.
                    mAlertDialogUpgradePanel!!.dismiss()
                    mAlertDialogUpgradePanel = null
                    if (needUpdatePref) {
                        updateAndRecordPref(taskbarActivityContext, TASKBAR_UPGRADE_PANEL, false)
                    }
                }
            }
        }
    }

    /**
     * True for every language except Chinese and English, and also when no locale is found. For
     * example, fr gives true and zh gives false. A true result makes the tooltip code enlarge the
     * taskbar window first.
     */
    private fun enableTemporaryUpdateTaskbarWindowHeight(context: Context?): Boolean {
        var language: String? = null
        val locales: LocaleList? = context?.resources?.configuration?.locales
        val locale: Locale? = locales?.get(0)
        if (locale != null) {
            language = locale.language
        }
        return !(language == "zh" || language == "en")
    }

    /**
     * Returns null once the swipe guide is done, so callers can skip listening. Otherwise the
     * consumer passes each threshold result to onDismissUpAnimReached.
     */
    @JvmStatic
    fun getDismissUpAnimListener(context: TaskbarActivityContext): Consumer<Boolean>? {
        return if (!transientSwipeGuideNeeded) null else Consumer { reachThresh -> onDismissUpAnimReached(context, reachThresh) }
    }

    @JvmStatic
    fun init(
        context: TaskbarActivityContext,
        animFunc: (Boolean, Runnable, Boolean) -> Unit
    ) {
        // Every need-flag defaults to true when nothing is stored yet, except the all-apps tip,
        // which init always turns off in memory.
        val oplusSpHelper: OplusSharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        transientSwipeGuideNeeded = oplusSpHelper.getBooleanPref(TRANSIENT_TASKBAR_SWIPE_UP_ANIM, true)
        tipIconLongPressGuideNeeded = oplusSpHelper.getBooleanPref(TASKBAR_LONG_PRESS_TIP, true)
        tipAllAppsIconLongPressGuideNeeded = false
        taskbarRecommendNeeded = oplusSpHelper.getBooleanPref(TASKBAR_RECOMMEND_SELECTED_PANEL, true)
        taskbarUpgradePanelNeeded = oplusSpHelper.getBooleanPref(TASKBAR_UPGRADE_PANEL, true)
        val intPref = oplusSpHelper.getIntPref(IS_BACKUP_RESTORE, 0)
        val isOtaVersionUpdate: Boolean = LauncherModeManager.isOtaVersionUpdate()
        var hasSeenTaskbarEdu: Boolean? = null
        // Null when there is no launcher or no onboarding prefs; only a stored true marks the
        // tooltips as done.
        TaskbarUtils.getOplusLauncher()?.onboardingPrefs?.let {
            hasSeenTaskbarEdu = it.getBoolean("launcher.taskbar_edu_seen")
        }
        LogUtils.i(
            TAG, "init: transientSwipeGuideNeeded=" + transientSwipeGuideNeeded +
               ", tipIconLongPressGuideNeeded=" + tipIconLongPressGuideNeeded +
               ", tipAllAppsIconLongPressGuideNeeded=" + tipAllAppsIconLongPressGuideNeeded +
               ", taskbarRecommendNeeded=" + taskbarRecommendNeeded +
               ", taskbarUpgradeNeeded=" + taskbarUpgradePanelNeeded +
               ", isBackupRestore=" + intPref +
               ", isOtaUpdate=" + isOtaVersionUpdate +
               ", hasSeenTaskbarEdu=" + hasSeenTaskbarEdu
        )
        if (hasSeenTaskbarEdu == true) {
            if (tipIconLongPressGuideNeeded) {
                updateAndRecordPref(context, TASKBAR_LONG_PRESS_TIP, false)
            }
            if (tipAllAppsIconLongPressGuideNeeded) {
                updateAndRecordPref(context, TASKBAR_LONG_ALL_APP_TIP, false)
            }
        }
        // After an OTA update or a backup restore, each panel flag that is still true is
        // recomputed from the device; otherwise both are cleared. For example, a tablet with
        // gesture navigation and the transient layout gets recommend=false (not a fold screen,
        // which also resets the backup-restore int) and upgrade=true.
        if (isOtaVersionUpdate || intPref == 1) {
            LogUtils.i(
                TAG,
                "init: OTA condition, isThreeButtonNav=" + context.isThreeButtonNav +
                   ", isTransientTaskbarLayout=" + context.isTransientTaskbarLayout
            )
            if (taskbarRecommendNeeded) {
                val needRecommendPanel = !context.isThreeButtonNav && !context.isTransientTaskbarLayout && AppFeatureUtils.isFoldScreen()
                updateAndRecordPref(context, TASKBAR_RECOMMEND_SELECTED_PANEL, needRecommendPanel)
            }
            if (taskbarUpgradePanelNeeded) {
                val needUpgradePanel = !context.isThreeButtonNav && context.isTransientTaskbarLayout && AppFeatureUtils.isTablet()
                updateAndRecordPref(context, TASKBAR_UPGRADE_PANEL, needUpgradePanel)
            }
        } else {
            updateAndRecordPref(context, TASKBAR_RECOMMEND_SELECTED_PANEL, false)
            updateAndRecordPref(context, TASKBAR_UPGRADE_PANEL, false)
        }
        // Replaces any callback from an earlier init; guide steps started after this use the new
        // one.
        mAnimFunc = animFunc
    }

    /**
     * True only while a tooltip exists, is showing and is the circle-to-search variant, which is
     * the case where showGuideTip anchors it to the all-apps button.
     */
    @JvmStatic
    fun isAllAppsGuideTipShow(): Boolean {
        val tip = mLongPressGuideTip
        return tip != null && tip.isShowing && tipAllAppsIconLongPressGuideNeeded && !tipIconLongPressGuideNeeded
    }

    /**
     * Whether the current scene is a filter screen scene, if so, there is no need to show the swipe up guide animation.
     */
    private fun isForceExcludeTaskScene(
        taskbarActivityContext: TaskbarActivityContext?,
        pkg: String?,
        className: String?
    ): Boolean {
        // Needs a non-empty package, a non-empty class and a context; if any is missing the method
        // logs and returns false.
        if (pkg != null && pkg.isNotEmpty() && className != null && className.isNotEmpty() && taskbarActivityContext != null) {
            val forceExcludedTask = OplusSpecialListHelper.getInstance().isForceExcludedTask(pkg, className)
            // For an excluded task, a listener is added that removes itself on the first
            // running-task change. Each excluded check adds its own listener.
            if (forceExcludedTask) {
                (TopTaskTracker.INSTANCE[LauncherApplication.getAppContext()].ext)
                    .addOnRunningTaskChangedListener(object : ITopTaskTrackerExt.OnRunningTaskChangedListener {
                        override fun onRunningTaskChanged(
                            latest: TaskInfo,
                            current: TaskInfo?
                        ) {
                            (TopTaskTracker.INSTANCE[LauncherApplication.getAppContext()].ext)
                                .removeOnRunningTaskChangedListener(this)
                            // Stores the stop check's result: if that check said stop, the next
                            // stop check skips the system-UI flag mask once.
                            mNeedIgnoreSysFlags = needStopSwipeUpGuideAnim()
                            val packageName: String = taskbarActivityContext.packageName
                            val pkgLast: String? =
                                (if (latest.baseIntent.component?.packageName != null) latest.baseIntent.component?.packageName
                                else latest.baseIntent.getPackage())
                            val currentPkg: String? =
                                (if (current?.baseIntent?.component?.packageName != null) current.baseIntent.component?.packageName
                                else current?.baseIntent?.getPackage())
                            LogUtils.i(
                                TAG,
                                "isForceExcludeTaskScene: mNeedIgnoreSysFlags=" + mNeedIgnoreSysFlags + ", launcherPkg=" + packageName + ", latestPkg=" + pkgLast + ", currentPkg=" + currentPkg
                            )
                            // Retries the swipe guide unless the new current task belongs to this
                            // context's package; a null current package counts as different.
                            if (!currentPkg.equals(packageName, false)) {
                                checkAndShowGuideIfNeeded(
                                    taskbarActivityContext,
                                    GuideType.SWIPE_UP_GUIDE_ANIM,
                                    "onRunningTaskChanged"
                                )
                            }
                        }
                    })
            }
            return forceExcludedTask
        }
        LogUtils.i(
            TAG,
            "isForceExcludeTaskScene: pkg=" + pkg + ", className=" + className + ", taskbarActivityContext=" + taskbarActivityContext
        )
        return false
    }

    /**
     * Returns false to keep animating. It reads the taskbar context itself instead of taking one
     * as a parameter, so any callback can call it; with no context it returns true.
     */
    private fun needStopSwipeUpGuideAnim(): Boolean {
        val taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext()
        if (taskbarActivityContext != null) {
            val areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
            val taskbarStashController = TaskbarUtils.getTaskbarActivityContext()?.taskbarStashController
            // The animation keeps running only in app, with animators on and none of these system UI state flags set.
            if (taskbarStashController != null && taskbarStashController.isInApp && areAnimatorsEnabled &&
                (mNeedIgnoreSysFlags || (taskbarActivityContext.systemUiStateFlags and 0x10040000002L) == 0L)
            ) {
                // The one-time skip is used up when the check passes.
                mNeedIgnoreSysFlags = false
                return false
            }
            LogUtils.i(
                TAG,
                "showSwipeUpAnimCycle: return true, SysuiStateFlags=" +
                   QuickStepContract.getSystemUiStateString(taskbarActivityContext.systemUiStateFlags) +
                   ", isAnimatorEnabled=" + areAnimatorsEnabled
            )
            // On this path mNeedIgnoreSysFlags keeps its value.
            return true
        }
        mNeedIgnoreSysFlags = false
        return true
    }

    /**
     * Retry path for a swipe guide that stopped while animators were on. When the shade becomes
     * hidden and retries remain, one retry is used and the guide is checked again; for example, a
     * count of 1 allows exactly one retry.
     */
    @JvmStatic
    fun notifySystemUiShadeChanged(
        taskbarActivityContext: TaskbarActivityContext?,
        isShadeVisible: Boolean
    ) {
        if (taskbarActivityContext == null || !needTryShowSwipeUpAnimAgain) {
            LogUtils.i(
                TAG,
                "notifySystemUiShadeChanged: needTryShowSwipeUpAnimAgain=" + needTryShowSwipeUpAnimAgain +
                   ", taskbarActivityContext=" + taskbarActivityContext
            )
            return
        } else if (!isShadeVisible && canTrySwipeAnimTimes > 0) {
            canTrySwipeAnimTimes--
            checkAndShowGuideIfNeeded(
                taskbarActivityContext,
                GuideType.SWIPE_UP_GUIDE_ANIM,
                "notifySystemUiShadeChanged"
            )
        }
    }

    /**
     * Starts the swipe guide deferred by the fold dialog. The flag is cleared first, so only the
     * first recreate after that dialog tries.
     */
    @JvmStatic
    fun notifyTaskbarRecreate(taskbarActivityContext: TaskbarActivityContext?) {
        if (taskbarActivityContext == null) {
            return
        }
        if (needShowSwipeUpAnimAfterRecreate) {
            needShowSwipeUpAnimAfterRecreate = false
            checkAndShowGuideIfNeeded(
                taskbarActivityContext,
                GuideType.SWIPE_UP_GUIDE_ANIM,
                "notifyTaskbarRecreate"
                )
        }
    }

    /**
     * Checkbox callback from the fold dialog; the confirm button and the dismiss listener read the
     * value later.
     */
    private fun onFoldSelectedPanelChecked(isChecked: Boolean) {
        mIsFloatTaskbarSelected = isChecked
        LogUtils.d(TAG, "checkAndShowSelectedPanelIfNeededForFold-checkedListener, isChecked=$isChecked")
    }

    /**
     * Remove all guide.
     */
    @JvmStatic
    fun removeAllGuide(taskbarActivityContext: TaskbarActivityContext?) {
        // Dismisses every guide with needUpdatePref true. Each type still applies its own
        // conditions, so a tip that never showed, for example, stays needed.
        if (taskbarActivityContext == null) {
            return
        }
        dismissBubbleAndPanelGuides(taskbarActivityContext, true, "removeAllGuide")
        dismissGuide(
            taskbarActivityContext,
            true,
            "removeAllGuide", arrayOf(
                GuideType.SWIPE_UP_GUIDE_ANIM
            )
        )
    }

    private fun removeAnimView(taskbarDragLayer: TaskbarDragLayer, view: View) {
        taskbarDragLayer.removeView(view)
    }

    /**
     * Remove task bar view guide view.
     */
    @JvmStatic
    private fun removeJsonAnim(dragLayer: TaskbarDragLayer?) {
        LogUtils.i(TAG, "removeJsonAnim: dragLayer is null ? " + (dragLayer == null))
        if (dragLayer == null) {
            return
        }
        // Walks the children from last added to first and removes only the first animation view
        // found. The removal is posted, so the view stays attached until the queued message runs.
        for (i in dragLayer.childCount - 1 downTo 0) {
            val childAt = dragLayer.getChildAt(i)
            if (childAt is EffectiveAnimationView) {
                LogUtils.i(TAG, "removeSwipeAnim: remove child=$childAt")
                dragLayer.post { removeAnimView(dragLayer, childAt) }
                return
            }
        }
    }

    /**
     * Only dismisses the dialog; its dismiss listener records the panel as shown.
     */
    private fun dismissUpgradeDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    /**
     * Close icon on the tooltip. It dismisses the tip with a preference update, then, for locales
     * that enlarged the window, restores the default window height unless the window is
     * fullscreen.
     */
    private fun onTipCloseIconClicked(taskbarActivityContext: TaskbarActivityContext) {
        val runnable: Runnable
        val dismissTipRunnable = Runnable { dismissIconPressTip(taskbarActivityContext) }
        if (enableTemporaryUpdateTaskbarWindowHeight(taskbarActivityContext)) {
            runnable = dismissTipRunnable
            runnable.run()
            if (!taskbarActivityContext.isTaskbarWindowFullscreen) {
                val num: Int = taskbarActivityContext.defaultTaskbarWindowHeight
                taskbarActivityContext.setTaskbarWindowHeight(false, num)
            }
        } else {
            runnable = dismissTipRunnable
            runnable.run()
        }
    }

    /**
     * Resume user setting pref when ota update.
     */
    @JvmStatic
    fun resetPrefFotTabletOTAIfNeeded(context: Context) {
        // Non-tablets are left alone. On tablets the upgrade panel flag becomes true only when the
        // taskbar setting is enabled and gesture navigation is on; false also resets the
        // backup-restore int.
        if (!AppFeatureUtils.isTablet()) {
            return
        }
        val isTaskbarSettingEnable = TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
        val isGestureMode = DisplayController.getNavigationMode(context) === DisplayController.NavigationMode.NO_BUTTON
        updateAndRecordPref(context, TASKBAR_UPGRADE_PANEL, isTaskbarSettingEnable && isGestureMode)
        LogUtils.i(
            TAG,
            "resetPrefFotTabletOTAIfNeeded: isTaskbarSettingEnable=" + isTaskbarSettingEnable + ", isGestureMode=" + isGestureMode
        )
    }

    private fun dismissIconPressTip(taskbarActivityContext: TaskbarActivityContext) {
        dismissGuide(
            taskbarActivityContext,
            GuideType.ICON_PRESS_TIP,
            true,
            "transientTaskbarSplitGuide#onCloseIconClickListener"
        )
    }

    private fun onDismissUpAnimReached(taskbarActivityContext: TaskbarActivityContext, reachThresh: Boolean) {
        if (transientSwipeGuideNeeded && reachThresh) {
            LogUtils.i(TAG, "reachThresh updateAndRecordPref")
            updateAndRecordPref(taskbarActivityContext, TRANSIENT_TASKBAR_SWIPE_UP_ANIM, false)
        }
    }

    /**
     * If need reset, set value to true.
     */
    @JvmStatic
    fun setIsBackupRestore(context: Context?, enable: Boolean) {
        if (context == null) {
            LogUtils.i(TAG, "setIsBackupRestore, context is null, enable=$enable, return")
            return
        }
        // Clearing a panel flag zeroes the backup-restore int, so the final putIntPref must come
        // after both updates. For example, enable=true on a tablet writes recommend=false (int 0),
        // then upgrade=true, then int 1.
        val oplusSpHelper: OplusSharedPreferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
        updateAndRecordPref(context, TASKBAR_RECOMMEND_SELECTED_PANEL, enable && AppFeatureUtils.isFoldScreen())
        updateAndRecordPref(context, TASKBAR_UPGRADE_PANEL, enable && AppFeatureUtils.isTablet())
        oplusSpHelper.putIntPref(IS_BACKUP_RESTORE, if (enable) 1 else 0)
        LogUtils.i(TAG, "setIsBackupRestore, context=" + context + ", enable=" + enable + ", value=" + if (enable) 1 else 0)
    }

    private fun setTipTransitionAlpha(tips: COUIToolTips, alpha: Float?) {
        tips.contentView?.setTransitionAlpha(alpha!!)
    }

    /**
     * Builds the tooltip and posts its show. It returns without effect when the context or taskbar
     * view is null, the icons are hidden or the taskbar is hiding.
     */
    private fun showGuideTip(
        taskbarActivityContext: TaskbarActivityContext?,
        isIconPressGuide: Boolean
    ) {
        LogUtils.i(
            TAG,
            "showGuideTip: taskbarActivityContext=" + taskbarActivityContext + ", taskbarView=" + taskbarActivityContext?.taskbarView
        )
        if (taskbarActivityContext != null && taskbarActivityContext.taskbarView != null) {
            val taskbarViewController: OplusTaskbarViewController? =
                taskbarActivityContext.taskbarViewController
            if (taskbarViewController != null && !taskbarViewController.areIconsVisible()) {
                LogUtils.w(TAG, "Taskbar view icons not visible, do not show guide.")
                return
            }
            if (TaskbarUtils.isTaskbarHidingFromWatchEvent) {
                LogUtils.w(TAG, "Taskbar hiding, do not show guide.")
                return
            }
            val tip: String = if (isIconPressGuide) {
                taskbarActivityContext.getString(R.string.taskbar_long_press_app_icon_tip)
            } else {
                taskbarActivityContext.getString(R.string.circle_to_search_tip)
            }
            val taskbarView: TaskbarView = taskbarActivityContext.taskbarView
            val tips = COUIToolTips(taskbarView.context)
            tips.setContent(tip)
            // The tip closes on outside touches and accepts touches without taking focus.
            tips.setDismissOnTouchOutside(true)
            tips.setTouchable(true)
            tips.setFocusable(false)
            tips.setOutsideTouchable(false)
            tips.setArrowOverflow(0)
            tips.setOnCloseIconClickListener { onTipCloseIconClicked(taskbarActivityContext) }
            mShowTipRunnable = Runnable { showTipAndLinkAlpha(taskbarActivityContext, isIconPressGuide, tips, taskbarView) }
            // For languages other than zh and en, and when the window is not fullscreen, the
            // window height is requested before the show is posted, so the show runs after that
            // request.
            if (enableTemporaryUpdateTaskbarWindowHeight(taskbarActivityContext)) {
                if (!taskbarActivityContext.isTaskbarWindowFullscreen) {
                    taskbarActivityContext.setTaskbarWindowHeight(false, EXTRA_TASKBAR_WINDOW_HIGH_FOR_TOOLTIPS)
                }
                postShowTipRunnable(taskbarView)
            } else {
                postShowTipRunnable(taskbarView)
            }
            // Stored right away, before the posted show runs, so a dismiss can still cancel it.
            mLongPressGuideTip = tips
        }
    }

    /**
     * Shows the tip and lets its alpha follow the taskbar view until it is dismissed.
     */
    private fun showTipAndLinkAlpha(
        context: TaskbarActivityContext,
        isIconPressGuide: Boolean,
        tips: COUIToolTips,
        taskbarView: TaskbarView
    ) {
        // The icon tip anchors to the taskbar view. The other tip anchors to the all-apps button
        // and is not shown when that button is missing, though the alpha link below is still
        // added.
        val allAppsBtnView: OplusBubbleTextView? = TaskbarUtils.getAllAppsBtnView(context)
        if (isIconPressGuide) {
            tips.showWithDirection(taskbarView, 4)
        } else if (allAppsBtnView != null) {
            tips.showWithDirection(allAppsBtnView, 4)
        }
        // While the tip is shown, its content alpha follows the taskbar view's alpha through this
        // linker; the linker is removed when the tip is dismissed.
        val alphaAlignConsumer = Consumer<Float?> { alpha -> setTipTransitionAlpha(tips, alpha) }
        (taskbarView as? OplusTaskbarView)?.addAlphaLinker(alphaAlignConsumer)
        tips.setOnDismissListener {
            (taskbarView as? OplusTaskbarView)?.removeAlphaLinker(alphaAlignConsumer)
        }
        LogUtils.d(TAG, "showGuideTip: mShowTipRunnable start")
    }

    /**
     * Show double cycle anim then dismiss.
     */
    private fun showSwipeUpAnimCycle(taskbarDragLayer: TaskbarDragLayer) {
        // Decides whether to queue the next step: the guide continues when it is still needed and
        // either no stop is wanted or the step count is odd. Otherwise, with animators on it only
        // arms a shade retry. With animators off it dismisses with a preference update, which
        // takes effect only if a step is still pending.
        val needStopSwipeUpGuideAnim: Boolean = needStopSwipeUpGuideAnim()
        val canStopSwipeUpGuideAnim: Boolean = canStopSwipeUpGuideAnim()
        val areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
        LogUtils.i(
            TAG,
            "showSwipeUpAnimCycle: mSwipeGuideAnimTime=" + mSwipeGuideAnimTime + ", needStopSwipeUpGuideAnim=" + needStopSwipeUpGuideAnim + ", canStopSwipeUpGuideAnim=" + canStopSwipeUpGuideAnim
        )
        if (transientSwipeGuideNeeded && (!needStopSwipeUpGuideAnim || !canStopSwipeUpGuideAnim)) {
            needTryShowSwipeUpAnimAgain = false
            // The step is posted rather than run here, and the posted lambda runs it only while
            // this field is still set.
            mShowSwipeGuideAnim = Runnable { playSwipeUpGuideAnim(taskbarDragLayer) }
            taskbarDragLayer.post { runPendingSwipeGuideAnim() }
            return
        }
        needTryShowSwipeUpAnimAgain = areAnimatorsEnabled
        if (areAnimatorsEnabled) {
            return
        }
        dismissGuide(
            (taskbarDragLayer as? OplusTaskbarDragLayer)?.activity,
            GuideType.SWIPE_UP_GUIDE_ANIM,
            true,
            "showSwipeUpAnimCycle"
        )
    }

    /**
     * Plays the taskbar swipe-up animation a few times, then the json animation.
     */
    private fun playSwipeUpGuideAnim(taskbarDragLayer: TaskbarDragLayer) {
        // Steps 1 to 4 call mAnimFunc with true, false, true, false, and each returns to
        // showSwipeUpAnimCycle when done. Step 5 resets the count to 0 and plays the json
        // animation instead. For example, 0 becomes 1 (true), then 2, 3 and 4 (false), and 5
        // resets to 0 and starts showJsonAnim.
        mSwipeGuideAnimTime++
        if (mSwipeGuideAnimTime <= 4) {
            mAnimFunc((mSwipeGuideAnimTime and 1) == 1, Runnable { showSwipeUpAnimCycle(taskbarDragLayer) }, false)
        } else {
            mSwipeGuideAnimTime = 0
            showJsonAnim(taskbarDragLayer, Runnable { onSwipeUpCycleTick(taskbarDragLayer) })
        }
    }

    /**
     * After show animation, call this to play next cycle and dismiss if all cycle played.
     */
    private fun onSwipeUpCycleTick(taskbarDragLayer: TaskbarDragLayer) {
        // Two cycles in all: after the first json animation the count is 1 and another cycle
        // starts; after the second it is 2 and the guide is recorded as done, if the drag layer
        // has an activity.
        mSwipeUpCycleTime++
        if (mSwipeUpCycleTime < SWIPE_UP_ANIM_CYCLE_TIMES) {
            showSwipeUpAnimCycle(taskbarDragLayer)
        } else {
            val dragLayer: OplusTaskbarDragLayer? = taskbarDragLayer as? OplusTaskbarDragLayer
            dragLayer?.activity?.let { activity ->
                updateAndRecordPref(
                    activity,
                    TRANSIENT_TASKBAR_SWIPE_UP_ANIM,
                    false
                )
            }
        }
    }

    private fun postShowTipRunnable(taskbarView: TaskbarView) {
        taskbarView.post(mShowTipRunnable)
    }

    private fun runPendingSwipeGuideAnim() {
        mShowSwipeGuideAnim?.run()
    }

    private fun showJsonAnim(taskbarDragLayer: TaskbarDragLayer, animEndCallback: Runnable) {
        // Only one animation view exists at a time: any earlier one is queued for removal before
        // the new one is added.
        removeJsonAnim(taskbarDragLayer)
        val effectiveAnimationView = EffectiveAnimationView(taskbarDragLayer.context)
        val layoutParams: BaseDragLayer.LayoutParams
        val animViewHeight: Int
        val animViewWidth: Int
        // Fold screens size the view from fold dimensions and push it to the right edge. For
        // example, a measured width of 2000 and a view width of 300 give a start margin of 1700;
        // the top margin equals the view height.
        if (AppFeatureUtils.isFoldScreen()) {
            animViewHeight = taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_anim_height)
            animViewWidth = taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_anim_width)
            layoutParams = BaseDragLayer.LayoutParams(animViewHeight, animViewWidth)
            layoutParams.topMargin = animViewHeight
            layoutParams.setMarginStart(taskbarDragLayer.measuredWidth - animViewWidth)
            effectiveAnimationView.setAnimation(R.raw.taskbar_slide_gesture_guidance)
            effectiveAnimationView.rotation = ROTATE_90
        } else {
            // Other devices use a square view sized by the json width, with its top placed the
            // visible height above the drag layer's bottom edge. For example, a measured height of
            // 400 and a visible height of 120 give a top margin of 280.
            animViewHeight = taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_json_anim_width)
            animViewWidth = taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_json_anim_width)
            val visibleAnimHeight = taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_json_anim_height_visible)
            val swipeAnimParams = BaseDragLayer.LayoutParams(animViewHeight, animViewWidth)
            swipeAnimParams.topMargin = taskbarDragLayer.measuredHeight - visibleAnimHeight
            swipeAnimParams.setMarginEnd(taskbarDragLayer.resources.getDimensionPixelSize(R.dimen.taskbar_guide_swipe_json_anim_end_margin))
            effectiveAnimationView.setAnimation(R.raw.taskbar_slide_gesture_guidance)
            effectiveAnimationView.rotation = ROTATE_90
            // Gravity.END pairs with the end margin set above.
            swipeAnimParams.gravity = Gravity.END
            layoutParams = swipeAnimParams
        }
        LogUtils.i(
            TAG,
            "showJsonAnim: animViewHeight=" + animViewHeight + ", animViewWidth=" + animViewWidth + ", view=" + taskbarDragLayer
        )
        effectiveAnimationView.repeatCount = SWIPE_UP_ANIM_REPEAT_JSON_TIMES - 1
        layoutParams.ignoreInsets = true
        taskbarDragLayer.addView(effectiveAnimationView, layoutParams)
        effectiveAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                LogUtils.i(TAG, "showJsonAnim: onAnimationCancel")
            }

            // Removes the view, then moves the cycle on through animEndCallback.
            override fun onAnimationEnd(animator: Animator) {
                removeJsonAnim(taskbarDragLayer)
                animEndCallback.run()
                LogUtils.i(TAG, "showJsonAnim: onAnimationEnd")
            }

            // With repeatCount 1 this fires once, between the two plays. If a stop is wanted, the
            // end handling runs right away and the cycle moves on.
            override fun onAnimationRepeat(animator: Animator) {
                val needStopSwipeUpGuideAnim = needStopSwipeUpGuideAnim()
                LogUtils.i(
                    TAG,
                    "showJsonAnim: onAnimationRepeat needStopSwipeUpGuideAnim=$needStopSwipeUpGuideAnim"
                )
                if (needStopSwipeUpGuideAnim) {
                    onAnimationEnd(animator)
                }
            }

            override fun onAnimationStart(animator: Animator) {}
        })
        effectiveAnimationView.playAnimation()
    }

    /**
     * On tablets, when configChanges has bit 128 set, a running swipe guide is ended and recorded
     * as done, and mAnimFunc is called with a no-op runnable and its third flag true. An existing
     * tooltip is then checked again: it is replaced when its conditions still hold and otherwise
     * left as it is.
     */
    @JvmStatic
    fun updateWhenOnConfigurationChanged(
        taskbarActivityContext: TaskbarActivityContext?,
        configChanges: Int
    ) {
        if (mShowSwipeGuideAnim != null && AppFeatureUtils.isTablet() && (configChanges and 128) != 0) {
            dismissGuide(
                taskbarActivityContext,
                GuideType.SWIPE_UP_GUIDE_ANIM,
                true,
                "updateWhenOnConfigurationChanged"
            )
            mAnimFunc(false, Runnable { }, true)
        }
        if (mLongPressGuideTip != null) {
            checkAndShowGuideIfNeeded(
                taskbarActivityContext,
                GuideType.ICON_PRESS_TIP,
                "updateWhenOnConfigurationChanged"
            )
        }
    }

    /**
     * The only place that changes a need-flag: it writes the in-memory flag and the stored boolean
     * together. Clearing the swipe key also zeroes the shade retries, and clearing either panel
     * key resets the backup-restore int to 0. Unknown keys are only logged.
     */
    private fun updateAndRecordPref(context: Context, key: String, value: Boolean) {
        val oplusSpHelper = OplusSharedPreferenceHelper.getInstance(context)
        when (key) {
            TRANSIENT_TASKBAR_SWIPE_UP_ANIM -> {
                transientSwipeGuideNeeded = value
                if (!value) {
                    canTrySwipeAnimTimes = 0
                }
                oplusSpHelper.putBooleanPref(TRANSIENT_TASKBAR_SWIPE_UP_ANIM, value)
                LogUtils.i(TAG, "updateAndRecordPref, TRANSIENT_TASKBAR_SWIPE_UP_ANIM, set to $value")
            }

            TASKBAR_LONG_PRESS_TIP -> {
                tipIconLongPressGuideNeeded = value
                oplusSpHelper.putBooleanPref(TASKBAR_LONG_PRESS_TIP, value)
                LogUtils.i(TAG, "updateAndRecordPref, TASKBAR_LONG_PRESS_TIP, set to $value")
            }

            TASKBAR_LONG_ALL_APP_TIP -> {
                tipAllAppsIconLongPressGuideNeeded = value
                oplusSpHelper.putBooleanPref(TASKBAR_LONG_ALL_APP_TIP, value)
                LogUtils.i(TAG, "updateAndRecordPref, TASKBAR_LONG_ALL_APP_TIP, set to $value")
            }

            TASKBAR_RECOMMEND_SELECTED_PANEL -> {
                taskbarRecommendNeeded = value
                oplusSpHelper.putBooleanPref(TASKBAR_RECOMMEND_SELECTED_PANEL, value)
                if (!taskbarRecommendNeeded) {
                    oplusSpHelper.putIntPref(IS_BACKUP_RESTORE, 0)
                }
                LogUtils.i(
                    TAG,
                    "updateAndRecordPref, TASKBAR_RECOMMEND_SELECTED_PANEL, set to $value"
                )
            }

            TASKBAR_UPGRADE_PANEL -> {
                taskbarUpgradePanelNeeded = value
                oplusSpHelper.putBooleanPref(TASKBAR_UPGRADE_PANEL, value)
                if (!taskbarUpgradePanelNeeded) {
                    oplusSpHelper.putIntPref(IS_BACKUP_RESTORE, 0)
                }
                LogUtils.i(
                    TAG,
                    "updateAndRecordPref, TASKBAR_UPGRADE_PANEL, set to $value"
                )
            }

            else -> {
                LogUtils.w(TAG, "updateAndRecordPref, error key: $key $value")
            }
        }
    }
}
