/*
 * Decides whether a closing app window may animate into a status-bar capsule or be pinned to it,
 * and builds the closing animation toward the capsule rectangle. Capsule state arrives as Bundles
 * through onCapsuleChange, which rewrites the concurrent queues (auto-capsule packages, pinned
 * tasks, forbidden packages, blocked packages and components) and the card flag; isSupportCapsule
 * and isTaskSupportPin only read them. When isSupportCapsule passes for a Launcher context it
 * recomputes sTargetCapsulePos through setTargetRectF, and getClosingWindowAnimators reads that
 * shared rectangle as its end bounds, so it uses whatever was computed last. Pin and unpin
 * requests go out as content-provider calls, and the closing animator reports start, normal end
 * and interrupted end to system UI. WarpEffectAnimController separately rotates, skews, warps and
 * blurs a capsule window surface during a gesture.
 */
package com.android.launcher3.capsule

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.OplusActivityTaskManager
import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemProperties
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.view.OplusScreenDragUtil
import android.view.Surface
import android.view.SurfaceControl

import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.debug.DebugLogPUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.OSpringInterpolator
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.LauncherBackParams
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.FloatWindowStateHelper
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.animation.BezierWarpParamsHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.graphics.OplusBlurManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.taskviewremoteanim.common.AppTransitionValueAnimator
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.quickstep.utils.TracePrintUtil

import java.lang.reflect.Method
import java.util.Arrays
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.pow

/**
 * A Kotlin object, so every field below is process-wide and is set up once on first access;
 * property initializers and the two init blocks run in the order they are declared.
 */
@SuppressLint("NewApi")
object OplusBackToCapsuleManager {

    private const val TAG = "OplusBackToCapsuleManager"
    /**
     * Passed unchanged to pauseInRecentsAnim in notifyShowStatusBar.
     */
    private const val BACK_CAPSULE_FLAG = -1000
    private const val CAPSULE_SUPPORT = true
    private const val URI_CAPSULE = "content://com.oplus.card.server.systemui.provider/"
    /**
     * The only resultCode that callCapsuleApi treats as success; a reply without the key reads as
     * 0 and a failed or thrown call as -999, and both count as failure.
     */
    private const val RESULT_CODE_SUCCESS = -1
    private const val METHOD_CAPSULE_PIN = "oplus_pin_task"
    private const val METHOD_CAPSULE_UNPIN = "oplus_cancel_pin"
    /**
     * Duration in milliseconds of the closing animator; it is also the boost length that
     * onAnimationStart passes on.
     */
    private const val DURATION_CLOSING: Long = 500
    /**
     * Bundle key whose int value equals CARD_STATE_DISPLAY when a card is showing; onCapsuleChange
     * reads it only when the key is present.
     */
    private const val CARD_STATE = "cardState"

    /**
     * Bundle keys read by onCapsuleChange; the first three carry strings that
     * parseCapsuleFromString turns into Capsule entries, and the two blocked lists are stored
     * verbatim.
     */
    private const val KEY_TASK_LIST = "pkgTaskList"
    private const val KEY_PACKAGE_NAME = "packagename"
    private const val KEY_FORBIDDEN_PIN_PACKAGE = "liveAlertPkgList"
    private const val KEY_BLACK_PKGS = "pinBlackPkgs"
    private const val KEY_BLACK_COMPONENTS = "pinBlackComponents"

    /**
     * Keys of the Bundle that pinToCapsule and unpinCapsule send to the capsule provider.
     */
    private const val PARAM_CAPSULE_PACKAGE_NAME = "packageName"
    private const val PARAM_CAPSULE_USER_ID = "userId"
    private const val PARAM_CAPSULE_TASK_ID = "taskId"
    private const val PARAM_CAPSULE_BASE_INTENT = "baseIntent"
    private const val PARAM_CAPSULE_UID = "uid"
    private const val PARAM_CAPSULE_PID = "pid"
    private const val PARAM_CAPSULE_ENTRANCE = "from"
    private const val PARAM_CAPSULE_ORIENTATION = "orientation"
    private const val PARAM_CAPSULE_RESULT = "resultCode"

    /**
     * Values sent under the "state" key by notifyBackToCapsuleAnimatorState; the closing animator
     * emits START when it begins, END only on success and INTERRUPTED_END on cancel.
     */
    private const val ANIMATOR_STATE_INTERRUPTED_END = -1
    private const val ANIMATOR_STATE_END = 0
    private const val ANIMATOR_STATE_START = 1
    private const val CARD_STATE_DISPLAY = 1

    /**
     * Entrance codes that callers pass as entranceType; they are forwarded under the "from" key of
     * the pin or unpin Bundle.
     */
    const val PIN_FROM_GESTURE = 11
    const val PIN_FROM_MENU = 12
    const val UNPIN_FROM_MENU = 21
    const val UNPIN_FROM_TASK_SLIDE_UP = 22

    @JvmField
    var mIsRunningCapsuleAnim = false
    private val INTERPOLATOR_APP_CLOSING_OSPRING = OSpringInterpolator(130.0, 1.0, 0.0, 1.0f)
    /**
     * End rectangle of the closing animation, mutated in place by setTargetRectF;
     * getSTargetCapsulePos returns this same instance, so holders see later updates.
     */
    private val sTargetCapsulePos = RectF()
    /**
     * Capsule size in pixels, reloaded from dimensions on every setTargetRectF call.
     */
    private var rectHeight: Int = 0
    private var rectWidth: Int = 0
    /**
     * Set by onCapsuleChange; while true, isSupportCapsule returns false before any other check.
     */
    private var sCardState = false
    /**
     * Screen-hole rectangles parsed from system properties by the first init block; they stay
     * empty when a property is missing or does not split into four parts, and setTargetRectF then
     * falls back as described there.
     */
    private var positionRect = RectF()
    private var positionSecondaryRect = RectF()

    /**
     * Packages that go to the capsule automatically, matched by package name and user id; their
     * taskId is -1.
     */
    private val sCapsulePkgs = ConcurrentLinkedQueue<Capsule>()
    /**
     * Pinned tasks rebuilt from KEY_TASK_LIST; each entry has the current user's id, and lookups
     * match on taskId.
     */
    private val pinCapsuleList = ConcurrentLinkedQueue<Capsule>()
    /**
     * Packages refused for pinning, matched by package and user in isPackagePinForbidden.
     */
    private val forbiddenPinList = ConcurrentLinkedQueue<Capsule>()
    /**
     * Blocked package names and short component strings consulted by isTaskSupportPin; each update
     * replaces the whole queue.
     */
    private val blackPkgList = ConcurrentLinkedQueue<String>()
    private val blackComponentList = ConcurrentLinkedQueue<String>()
    /**
     * Declared above the first init block because that block registers it; moving it below would
     * make init see an uninitialized field.
     */
    private val bannerForbiddenObserver = CapsuleBannerNotificationForbiddenObserver()

    init {
        // The property must split on ':' or ',' into exactly four values read as left, top, right,
        // bottom; for example "10,20:30,40" gives RectF(10, 20, 30, 40), and any other count
        // leaves an empty rect.
        val screenHolePos = SystemProperties.get("ro.oplus.display.screenhole.positon")?.split(":", ",")
        positionRect = if (screenHolePos?.size == 4) {
            RectF(
                screenHolePos[0].toFloat(),
                screenHolePos[1].toFloat(),
                screenHolePos[2].toFloat(),
                screenHolePos[3].toFloat(),
            )
        } else {
            RectF()
        }

        // Same four-value format for the second screen hole, which setTargetRectF uses on a folded
        // fold device or when the first rect is empty.
        val screenholePosSecondary =
            SystemProperties.get("ro.oplus.display.secondary.screenhole.position")?.split(":", ",")
        positionSecondaryRect = if (screenholePosSecondary?.size == 4) {
            RectF(
                screenholePosSecondary[0].toFloat(),
                screenholePosSecondary[1].toFloat(),
                screenholePosSecondary[2].toFloat(),
                screenholePosSecondary[3].toFloat(),
            )
        } else {
            RectF()
        }
        LogUtils.i(TAG, "positionRect: $positionRect, positionSecondaryRect: $positionSecondaryRect")

        val context = LauncherApplication.getAppContext()
        // Registers once for the current user when the object is first touched;
        // isPackageBannerNotificationForbidden reads its list afterwards.
        bannerForbiddenObserver.register(context, UserHandle.myUserId(), false)
    }

    /**
     * Progress value at which the closing value animator starts.
     */
    const val CLOSE_WINDOW_START_CLIP = 0.0f
    /**
     * Progress after which the closing window's crop starts shrinking; below it explodeScale stays
     * 0.
     */
    const val CLOSE_WINDOW_REAL_START_CLIP = 0.8f
    const val CLOSE_WINDOW_STOP_CLIP = 1.0f
    const val MIN_VISIBLE_CHANGE_SCALE: Float = 0.007f
    const val MIN_VISIBLE_CHANGE_Y: Float = 0.1f
    const val MIN_VISIBLE_CHANGE_X: Float = 0.3f
    /**
     * The closing window stays opaque until this progress and then fades linearly to 0 at progress
     * 1.
     */
    const val WINDOW_ALPHA_PROGRESS = 0.98f

    /**
     * 判断任务是否可以pin
     */
    fun isTaskSupportPin(task: Task): Boolean {
        // An empty or null package name fails at once, which is why the non-null assertion below
        // cannot throw.
        val packageName = task.packageName
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        return isTaskSupportPin(
            packageName!!, task.key?.baseIntent, FloatWindowStateHelper.getKeyInfo(task)
        )
    }

    /**
     * 判断任务是否可以pin
     */
    fun isTaskSupportPin(task: TaskInfo): Boolean {
        // Takes the package from the base intent's component and falls back to the base activity;
        // if both are missing the task cannot be pinned.
        val packageName = task.baseIntent.component?.packageName ?: task.baseActivity?.packageName
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        return isTaskSupportPin(
            packageName!!, task.baseIntent, FloatWindowStateHelper.getKeyInfo(task)
        )
    }
    /**
     * Runs the checks in a fixed order and returns false at the first hit: null base intent,
     * exclude-from-recents flag, embedded task, floating window, then the two blocked lists; only
     * a task passing all of them returns true.
     */
    private fun isTaskSupportPin(
        packageName: String, baseIntent: Intent?, keyInfo: FloatWindowStateHelper.KeyInfo
    ): Boolean {
        if (baseIntent == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isTaskSupportPin, baseIntent is null, return false")
            }
            return false
        }
        // True only when the exclude-from-recents bit is set in the intent flags, whatever other
        // bits are present.
        val boolean =
            ((baseIntent.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        if (boolean) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isTaskSupportPin, exclude from recent, baseIntent=$baseIntent, return false")
            }
            return false
        }
        if (PocketStudioLocal.hasEmbeddedTask(baseIntent)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isTaskSupportPin, split task, baseIntent=$baseIntent, return false")
            }
            return false
        }
        if (FloatWindowStateHelper.isInFloatState(keyInfo)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isTaskSupportPin, is float task, keyInfo=$keyInfo, return false")
            }
            return false
        }
        val blackPkgIdx: Boolean = blackPkgList.contains(packageName)
        // Components are compared as their short flattened string, package plus class; a null
        // component never matches, since ConcurrentLinkedQueue.contains returns false for null.
        val blackComponentIdx: Boolean = blackComponentList.contains(baseIntent.component?.flattenToShortString())

        val result = !blackPkgIdx  && !blackComponentIdx
        if (!result && LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isTaskSupportPin, is in black list, keyInfo=$keyInfo, baseIntent=$baseIntent, return false")
        }
        return result
    }

    /**
     * Everything pinToCapsule writes into the pin request Bundle apart from the entrance and
     * orientation values.
     */
    data class PinCapsuleParam(
        val packageName: String,
        val userId: Int,
        val taskId: Int,
        val baseIntent: Intent,
        val uid: Int,
        val pid: Int
    ) {
        override fun toString(): String {
            return "PinCapsuleParam(packageName='$packageName', userId=$userId, taskId=$taskId, baseIntent=$baseIntent, uid=$uid, pid=$pid)"
        }
    }

    /**
     * Calls the capsule provider and returns true only when the reply Bundle carries resultCode
     * equal to RESULT_CODE_SUCCESS; an exception is logged and leaves a null reply, which maps to
     * -999 and false.
     */
    private fun callCapsuleApi(apiMethod: String, extra: Bundle) : Boolean{
        var resultBundle : Bundle? = null
        try {
            val contentResolver = LauncherApplication.getAppContext().contentResolver
            resultBundle = contentResolver.call(Uri.parse(URI_CAPSULE), apiMethod, null, extra)
        } catch (e: Exception) {
            LogUtils.e(TAG, "callCapsuleApi $apiMethod failed", e)
        }
        val result = resultBundle?.getInt(PARAM_CAPSULE_RESULT, 0) ?: -999
        if (result != RESULT_CODE_SUCCESS) {
            LogUtils.e(TAG, "callCapsuleApi $apiMethod failed, result err. $result")
            return false
        }
        return true
    }

    /**
     * Finds the closing app among the targets and asks isSupportCapsule about it, substituting
     * taskId -1 and the current user when no closing app is found; a true result also recomputes
     * sTargetCapsulePos, since the launcher is passed as the context.
     */
    @JvmStatic
    fun checkAppTargetsSupportCapsuleAnim(targets: Array<RemoteAnimationTargetCompat>, mLauncher: Launcher) : Boolean {
        val closingApplicationInfo = TaskViewCommonUtils.findClosingAppInfo(targets)
        return isSupportCapsule(closingApplicationInfo?.pkgName, closingApplicationInfo?.taskId ?: -1,
            closingApplicationInfo?.userId ?: UserHandle.myUserId(), DisplayController.INSTANCE.get(mLauncher).info.rotation, mLauncher)
    }

    /**
     * Returns the first target in closing mode, or null when none is closing.
     */
    private fun findClosingRemoteAnimationTarget(
        appTargets: Array<RemoteAnimationTargetCompat>
    ): RemoteAnimationTargetCompat? {
        for (appTarget in appTargets) {
            if (RemoteAnimationTargetCompat.MODE_CLOSING == appTarget.mode) {
                return appTarget
            }
        }
        return null
    }

    /**
     * Defaults to a full-screen rect from the device profile; with a target it starts from
     * screenSpaceBounds and then either copies localBounds or, when that is null, moves the rect
     * to the target position keeping its size.
     */
    private fun getClosingSourceWinBounds(
        target: RemoteAnimationTargetCompat?, mLauncher: Launcher
    ): RectF {
        val deviceProfile = mLauncher.deviceProfile
        var rectF = RectF(
            0f, 0f,
            deviceProfile.config().widthPx.toFloat(),
            deviceProfile.config().heightPx.toFloat()
        )
        if (target != null) {
            rectF = RectF(target.screenSpaceBounds)
            target.localBounds?.let {
                // RectF.set returns Unit, which is non-null, so the position branch after the
                // elvis runs only when localBounds is null.
                rectF.set(it)
            } ?: target.position?.let {
                rectF.offsetTo(it.x.toFloat(), it.y.toFloat())
            }
        }
        return rectF
    }

    /**
     * Builds the closing animator that shrinks the closing window from its start bounds into
     * sTargetCapsulePos; per frame it writes matrix, crop, corner radius and alpha for every
     * target into one surface transaction, and its listeners keep mIsRunningCapsuleAnim and the
     * system UI notifications in step with the animation.
     */
    @JvmStatic
    fun getClosingWindowAnimators(
        targets: Array<RemoteAnimationTargetCompat>,
        launcher: Launcher,
        isFromLauncherBackRunner: Boolean,
        launcherBackParams: LauncherBackParams
    ): Animator {
        val deviceProfile = launcher.deviceProfile
        val closingTargetCompat = findClosingRemoteAnimationTarget(targets)
        val startBounds = getClosingSourceWinBounds(closingTargetCompat, launcher)
        // A copy so the start rect can be overridden or reshaped while startBounds keeps the real
        // window bounds used for scale, translation and crop.
        val possibleStartRect = RectF(startBounds)
        // The back-gesture start rect replaces the window bounds only when it is non-null and
        // non-empty; an empty one is logged and ignored.
        if (isFromLauncherBackRunner) {
            val backStartRect = launcherBackParams.possibleStartRect
            if (backStartRect != null) {
                if (backStartRect.isEmpty) {
                    LogUtils.i(TAG, "getClosingWindowAnimators, from launcherBack but empty startRect!")
                } else {
                    possibleStartRect.set(backStartRect)
                }
            }
        }
        val height = possibleStartRect.height()
        val width = possibleStartRect.width()
        // 非大屏下起始区域为横向时，交换right与bottom
        if (!ScreenUtils.isLargeDisplayDeviceInLarge() && height < width) {
            val exchange = possibleStartRect.right
            possibleStartRect.right = possibleStartRect.bottom
            possibleStartRect.bottom = exchange
        }
        LogUtils.iOnD(
            TAG,
            "getClosingWindowAnimators: startBounds = " + possibleStartRect.toShortString() + ", targetBounds = " + sTargetCapsulePos.toShortString() + ", isFromLauncherBack: " + isFromLauncherBackRunner
        )
        // Syncs the depth controller with the current state unless the launcher is in drawer mode;
        // an overview-type state is jumped to NORMAL without animation so the window closes onto
        // the home screen.
        val depthController = launcher.depthController
        if (depthController != null) {
            val currentState = launcher.stateManager.state as LauncherState
            LogUtils.dOnD(TAG, "getClosingWindowAnimators, state:$currentState")
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                depthController.setState(currentState)
            }
            if (currentState.overviewUi) {
                LogUtils.d(
                    TAG,
                    "the state isn't NORMAL, so we must change state to NORMAL"
                )
                launcher.stateManager.goToState(LauncherState.NORMAL, false)
                depthController.setState(LauncherState.NORMAL)
            }
        }
        // Interpolates a rect from possibleStartRect to the shared capsule rect; the animator
        // itself gets the spring interpolator and the fixed duration below.
        val valueAnimator = AppTransitionValueAnimator(
            CLOSE_WINDOW_START_CLIP, possibleStartRect, sTargetCapsulePos
        )
        val animator = valueAnimator.animator
        animator.interpolator = INTERPOLATOR_APP_CLOSING_OSPRING
        animator.duration = DURATION_CLOSING
        // These objects are allocated once here and reused on every frame by the update listener,
        // so each frame overwrites their values.
        val surfaceApplier: SurfaceTransactionApplier = SurfaceTransactionApplier(launcher.dragLayer)
        val cropRect = Rect()
        val matrix = Matrix()
        val tmpPos = Point()
        val transPoint = PointF()
        val currentWindowRect = RectF()
        val recentsView = launcher.getOverviewPanel<RecentsView<*, *>>()
        // The simulator is only used here for the window-to-home rotation matrix and its
        // orientation handler; it is laid out with the same rotation on both sides.
        val taskViewSimulator = TaskViewSimulator(launcher, recentsView.sizeStrategy)
        taskViewSimulator.setDp(launcher.deviceProfile)
        if (closingTargetCompat != null) {
            taskViewSimulator.setPreview(closingTargetCompat)
        }
        val rotation = DisplayController.INSTANCE.get(launcher).info.rotation
        taskViewSimulator.setLayoutRotation(rotation, rotation)
        val homeMatrix = Matrix()
        taskViewSimulator.applyWindowToHomeRotation(homeMatrix)
        // On large-display devices the handler follows the shape of the window bounds, landscape
        // when wider than tall; otherwise it comes from the simulator.
        val orientationHandler = if (ScreenUtils.hasLargeDisplayFeatures()) {
            if (startBounds.width() > startBounds.height()) {
                PagedOrientationHandler.LANDSCAPE
            } else {
                PagedOrientationHandler.PORTRAIT
            }
        } else {
            taskViewSimulator.orientationState.getOrientationHandler()
        }
        val windowRadius = RoundCornerLoader.INSTANCE.get(launcher).screenRoundCornerRadiusPx.toFloat()

        // The condition groups as (multi-window on a non-large device) or drag-offset state, which
        // start square; otherwise a back-gesture radius is used unless it is -1, and the screen
        // corner radius is the fallback.
        val closeStartRadius = if (deviceProfile.config().isMultiWindowMode && !ScreenUtils.isLargeDisplayDevice() || OplusScreenDragUtil.isOffsetState()) {
            // 多窗口或屏幕拖拽偏移状态下起始圆角为0
            0f
        } else if (isFromLauncherBackRunner && launcherBackParams.possibleStartCornerRadius != -1f) {
            launcherBackParams.possibleStartCornerRadius
        } else {
            windowRadius
        }
        // The end radius is derived by the orientation handler from the window bounds, the capsule
        // height and half the screen corner radius.
        val iconRadius = windowRadius / 2f
        val iconSize = sTargetCapsulePos.width()
        LogUtils.dOnD(TAG, "getClosingWindowAnimators: iconRadius：$iconRadius iconSize: $iconSize")
        val closeEndRadius = orientationHandler.calculateWindowRadiusToHome(
            startBounds, sTargetCapsulePos.height(), iconRadius
        )
        // This handler, chosen from the display rotation and the layout rotation, drives every
        // per-frame scale, crop and translation call below.
        val adjustRotation = TaskViewCommonUtils.getPagedOrientationHandler(launcher.display.rotation, rotation, taskViewSimulator.orientationState.orientationHandler)

        // Delta is how far the window's long side differs from the length that keeps the capsule's
        // aspect ratio; for a 200x60 capsule (ratio 0.3) and a 1080x2400 portrait window it is
        // |2400 - 1080 * 0.3| = 2076, and landscape swaps width and height.
        val delta = if (adjustRotation == PagedOrientationHandler.PORTRAIT) {
            val rateWH = sTargetCapsulePos.height() / sTargetCapsulePos.width()
            abs(startBounds.height() - startBounds.width() * rateWH)
        } else {
            val rateWH = sTargetCapsulePos.height() / sTargetCapsulePos.width()
            abs(startBounds.width() - startBounds.height() * rateWH)
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                " , targetBounds: $sTargetCapsulePos, iconSize: $iconSize, winRadius: ${windowRadius}, iconRadius: $iconRadius, progressWindowRadius: $closeEndRadius, window: $startBounds, rotation: $rotation, delta = $delta"
            )
        }

        // Each frame maps the animated rect into home rotation, builds a new transaction for all
        // targets, and schedules it on the drag layer's applier.
        valueAnimator.addTransitionUpdateListener { currentRect, _, progress ->
            val transaction = SurfaceTransaction()
            homeMatrix.mapRect(currentWindowRect, currentRect)
            for (targetCompat in targets) {
                val currentSurface = transaction.forSurface(targetCompat.leash)
                val pos = targetCompat.position
                var cornerRadius = 0f
                var windowAlpha = 1f
                // Position gives the surface offset, but localBounds, when present, overrides it
                // with its top-left corner.
                if (pos != null) {
                    tmpPos.set(pos.x, pos.y)
                }
                val localBounds = targetCompat.localBounds
                if (localBounds != null) {
                    tmpPos.set(localBounds.left, localBounds.top)
                }
                if (RemoteAnimationTargetCompat.MODE_CLOSING == targetCompat.mode) {
                    val scale: Float = adjustRotation.calculateScale(currentWindowRect, startBounds)
                    // From the back runner the horizontal offset keeps its sign; otherwise the
                    // absolute value is used, so it cannot go negative.
                    transPoint.x = if (isFromLauncherBackRunner) {
                        (currentWindowRect.left - startBounds.left + tmpPos.x)
                    } else {
                        abs(currentWindowRect.left - startBounds.left + tmpPos.x)
                    }
                    transPoint.y = currentWindowRect.top - startBounds.top + tmpPos.y
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(TAG, "getClosingWindowAnimators: transPoint: $transPoint, currentWindowRect = ${currentWindowRect.toShortString()}")
                    }
                    // Mapping 0..1 onto 0..1 linearly leaves progress unchanged, so this only
                    // clamps it to 0..1 in case the spring overshoots.
                    val mappedProgress = Utilities.boundToRange(
                        Utilities.mapToRange(progress, 0f, 1f, 0f, 1f, Interpolators.LINEAR),
                        0f,
                        1f
                    )
                    // The radius follows progress to the power 1.5; with a start radius of 40 and
                    // an end of 10, progress 0.25 gives 40 + 0.125 * (10 - 40) = 36.25.
                    cornerRadius = (mappedProgress.toDouble().pow(1.5) * (closeEndRadius - closeStartRadius) + closeStartRadius).toFloat()
                    // Zero before CLOSE_WINDOW_REAL_START_CLIP, then linear to 1 at the end;
                    // progress 0.9 gives (0.9 - 0.8) / 0.2 = 0.5.
                    val explodeScale = if (progress < CLOSE_WINDOW_REAL_START_CLIP) {
                        0f
                    } else {
                        Utilities.boundToRange(
                            Utilities.mapToRange(
                                    progress,
                                    CLOSE_WINDOW_REAL_START_CLIP,
                                    1f,
                                    0f,
                                    1f,
                                    Interpolators.LINEAR
                            ),
                            0f,
                            1f
                        )
                    }

                    // The handler writes the crop for this frame into cropRect from explodeScale,
                    // delta and the window size.
                    adjustRotation.updateCapsuleWindowCrop(
                        cropRect, explodeScale, delta, startBounds.width(), startBounds.height(), 4.0
                    )
                    // The handler adjusts transPoint so the scaled window lines up with the
                    // capsule rect.
                    adjustRotation.calculateCapsuleWindowTranslationX(
                        transPoint,
                        currentWindowRect,
                        startBounds,
                        scale,
                        sTargetCapsulePos
                    )

                    // Progress 0.99 maps to (1 - 0.99) / 0.02 = 0.5 alpha; below
                    // WINDOW_ALPHA_PROGRESS the window stays fully opaque.
                    windowAlpha = if (progress >= WINDOW_ALPHA_PROGRESS) {
                        val interpolatedAlpha = Utilities.mapToRange(
                            progress,
                            WINDOW_ALPHA_PROGRESS,
                            1f,
                            1f,
                            0f,
                            Interpolators.LINEAR
                        )
                        Utilities.boundToRange(interpolatedAlpha, 0f, 1f)
                    } else {
                        1f
                    }

                    // Scale is applied first and the translation afterwards, so transPoint is in
                    // screen pixels and not scaled.
                    matrix.setScale(scale, scale)
                    matrix.postTranslate(transPoint.x, transPoint.y)
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(
                            TAG,
                            "getClosingWindowAnimators, progress: $progress, windowAlpha: $windowAlpha, cornerRadius: $cornerRadius, transPoint: $transPoint, mCropRect: $cropRect"
                        )
                    }
                } else {
                    // Targets that are not closing stay in place with their local bounds as crop,
                    // full alpha and no corner radius.
                    matrix.setTranslate(tmpPos.x.toFloat(), tmpPos.y.toFloat())
                    cropRect.set(targetCompat.localBounds)
                }
                // Every target's values go into the same transaction, so all surfaces change
                // together when it is applied.
                currentSurface.setMatrix(matrix)
                    .setAlpha(windowAlpha)
                    .setCornerRadius(cornerRadius)
                    .setWindowCrop(cropRect)
            }
            surfaceApplier.scheduleApply(transaction)
        }
        // Cancel reports an interrupted end and clears the running flag; a normal finish clears
        // the flag and ends the trace, and the start hook sets the flag, notifies system UI, opens
        // the boost for the animation duration and restores the task layers.
        valueAnimator.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                notifyInterruptedEnd()
                mIsRunningCapsuleAnim = false
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsRunningCapsuleAnim = false
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_normal", " end")
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.MENU_BACK_TO_CAPSULE)
            }

            override fun onAnimationStart(animation: Animator) {
                mIsRunningCapsuleAnim = true
                notifyAnimatorStart()
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.MENU_BACK_TO_CAPSULE)
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_normal", " begin")
                LauncherBooster.sf.open(animation.duration.toInt())
                surfaceApplier.scheduleApply(LauncherRemoteAnimUtil.createParamForTaskLayerRestore(1, targets, true))
            }
        })
        // AnimationSuccessListener calls onAnimationSuccess only when the animation ended without
        // being cancelled, so the normal-end notice never follows an interrupted one.
        valueAnimator.addAnimatorListener(object : AnimationSuccessListener() {
            override fun onAnimationSuccess(animation: Animator) {
                notifyAnimatorNormalEnd()
            }
        })
        return animator
    }

    /**
     * Read fresh from the system on each access, not cached.
     */
    private val densityDpi: Int
        private get() = DisplayDensityUtils.getSystemDpi()

    /**
     * Returns true only when no card is shown, the package auto-enters the capsule or the task is
     * pinned, the screen is at rotation 0 or the device has large-display features, the global
     * setting does not name this package, and the context is a Launcher; on success it also
     * recomputes sTargetCapsulePos with fromRapid false.
     */
    @JvmStatic
    fun isSupportCapsule(
        packageName: String?, taskId: Int, userId: Int, rotation: Int, context: Context?
    ): Boolean {
        if (sCardState) {
            LogUtils.i(TAG, "isSupportCapsule there is a card, sCardState = $sCardState")
            return false
        }
        // A null package skips the auto list and passes only if taskId is in the pinned list.
        if (packageName == null || !isTaskAutoInCapsule(packageName, userId)) {
            val find = pinCapsuleList.find {
                it.taskId == taskId
            }
            if (find == null) {
                LogUtils.i(
                    TAG,
                    "isSupportCapsule sCapsulePkgs doesn't contain $packageName, userId=$userId, taskId=$taskId"
                )
                return false
            }
        }
        if (rotation != Surface.ROTATION_0 && !ScreenUtils.hasLargeDisplayFeatures()) {
            LogUtils.i(
                TAG,
                "isSupportCapsule: screen isn't Portrait (rotation = $rotation) and device is small screen now"
            )
            return false
        }
        var closeAnim = false
        if (context != null) {
            // The setting holds one package string and is compared by equality, so only an exact
            // match disables the animation.
            val isForbiddenApp = Settings.Global.getString(context.contentResolver, "oplus_no_fluid_capsule_animation")
            LogUtils.i(TAG, "isSupportCapsule oplus_no_fluid_capsule_animation $isForbiddenApp")
            closeAnim = isForbiddenApp == packageName
        }
        if (closeAnim) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "isSupportCapsule: oplus_no_fluid_capsule_animation have $packageName, userId=$userId, taskId=$taskId"
                )
            }
            return false
        }
        if (context is Launcher) {
            setTargetRectF(context, false)
            return true
        }
        return false
    }

    /**
     * Matches both package name and user id, so the same package under another user does not
     * auto-enter the capsule.
     */
    private fun isTaskAutoInCapsule(pkgName: String, userId: Int): Boolean {
        val find = sCapsulePkgs.find {
            it.packageName == pkgName && it.userId == userId
        }
        if (find != null) {
            return true
        }
        return false
    }

    /**
     * Runs on a background executor; only RemoteException and NoSuchMethodException are caught and
     * logged there.
     */
    fun notifyShowStatusBar() {
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            try {
                OplusActivityTaskManager.getInstance().pauseInRecentsAnim(BACK_CAPSULE_FLAG)
                LogUtils.i(TAG, "notifyShowStatusBar")
            } catch (e: RemoteException) {
                LogUtils.e(TAG, e.message.toString())
            } catch (e: NoSuchMethodException) {
                LogUtils.e(TAG, e.message.toString())
            }
        }
    }

    /**
     * Sends the state under key "state" to system UI, raising the async UX hint around the call
     * and setting it back to 0 afterwards.
     */
    private fun notifyBackToCapsuleAnimatorState(state: Int) {
        val bundle = Bundle().apply { putInt("state", state) }
        LauncherBooster.cpu.setAsyncUx(1)
        SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).notifyAppTransition(bundle)
        LauncherBooster.cpu.setAsyncUx(0)
    }

    /**
     * A missing key leaves the list unchanged; a null or empty list clears it; otherwise the list
     * is replaced by the new entries.
     */
    private fun onCapsuleBlackComponentChanged(bundle: Bundle) {
        if (!bundle.containsKey(KEY_BLACK_COMPONENTS)) {
            return
        }
        val list = bundle.getParcelableArrayList<String>(KEY_BLACK_COMPONENTS, String::class.java)
        if (!list.isNullOrEmpty()) {
            blackComponentList.clear()
            list.forEach {
                blackComponentList.add(it)
            }
        } else {
            blackComponentList.clear()
        }
    }

    /**
     * Same rules as the component list: absent key keeps, null or empty clears, anything else
     * replaces.
     */
    private fun onCapsuleBlackPkgsChanged(bundle: Bundle) {
        if (!bundle.containsKey(KEY_BLACK_PKGS)) {
            return
        }
        val list = bundle.getParcelableArrayList<String>(KEY_BLACK_PKGS, String::class.java)
        if (!list.isNullOrEmpty()) {
            blackPkgList.clear()
            list.forEach {
                blackPkgList.add(it)
            }
        } else {
            blackPkgList.clear()
        }
    }

    /**
     * 收到胶囊状态更新,解析卡片状态及胶囊相关列表.
     */
    @JvmStatic
    fun onCapsuleChange(bundle: Bundle?) {
        // A null bundle is logged and changes nothing.
        if (bundle == null) {
            LogUtils.w(TAG, "onCapsuleChange: bundle is null, return")
            return
        }
        // Updates run in order: card state, auto packages, pinned tasks, blocked packages, blocked
        // components, forbidden packages; an exception is logged and leaves the steps already done
        // in place.
        runCatching {
            if (bundle.containsKey(CARD_STATE)) {
                // Any value other than CARD_STATE_DISPLAY, including a missing int, clears the
                // card flag.
                sCardState = bundle.getInt(CARD_STATE, 0) == CARD_STATE_DISPLAY
            }
            val newCapsuleList = mutableListOf<String>()
            // The auto list is rebuilt only when the key is present; a present key with a null
            // list clears it, and entries are read as package#userId or a bare package.
            if (bundle.containsKey(KEY_PACKAGE_NAME)) {
                bundle.getParcelableArrayList<String>(KEY_PACKAGE_NAME, String::class.java)?.let {
                    newCapsuleList.addAll(it)
                }

                sCapsulePkgs.apply {
                    clear()
                    newCapsuleList.forEach { capsulePkgTaskPair ->
                        parseCapsuleFromString(capsulePkgTaskPair, false)?.let {
                            add(it)
                        }
                    }
                }
            }

            if (bundle.containsKey(KEY_TASK_LIST)) {
                onCapsulePinChanged(bundle)
            }

            if (bundle.containsKey(KEY_BLACK_PKGS)) {
                onCapsuleBlackPkgsChanged(bundle)
            }

            if (bundle.containsKey(KEY_BLACK_COMPONENTS)) {
                onCapsuleBlackComponentChanged(bundle)
            }

            // Checks its own key, so a bundle without the forbidden list leaves it untouched.
            onPinForbiddenListChanged(bundle)

            if (LogUtils.isLoggableInfo()) {
                val sb = bundle.keySet()
                LogUtils.i(
                    TAG,
                    "onCapsuleChange: keySet= $sb, " +
                        "tmpPkgs = $sCapsulePkgs, " +
                        "cardState = $sCardState, " +
                        "pinPkgs = $pinCapsuleList, " +
                        "forbiddenList = $forbiddenPinList, " +
                        "blackPkgs = $blackPkgList, " +
                        "blackComponents = $blackComponentList"
                )
            }
        }.onFailure {
            LogUtils.w(TAG, "onCapsuleChange error. ${it.message}")
        }
    }

    /**
     * taskId is -1 for package-level entries; userId is the current user for pinned entries.
     */
    data class Capsule(val taskId: Int, val packageName: String, val userId: Int)

    /**
     * Entries are parsed as package#taskId; entries that do not parse are skipped, and a null or
     * empty list unpins everything.
     */
    private fun onCapsulePinChanged(bundle: Bundle) {
        if (!bundle.containsKey(KEY_TASK_LIST)) {
            return
        }
        val list = bundle.getParcelableArrayList<String>(KEY_TASK_LIST, String::class.java)
        if (!list.isNullOrEmpty()) {
            pinCapsuleList.clear()
            list.forEach {
                parseCapsuleFromString(it, true)?.let { capsule ->
                    pinCapsuleList.add(capsule)
                }
            }
        } else {
            pinCapsuleList.clear()
        }
    }

    /**
     * Entries are parsed like the auto list; null or empty clears the forbidden list.
     */
    private fun onPinForbiddenListChanged(bundle: Bundle) {
        if (!bundle.containsKey(KEY_FORBIDDEN_PIN_PACKAGE)) {
            return
        }
        val list =
            bundle.getParcelableArrayList<String>(KEY_FORBIDDEN_PIN_PACKAGE, String::class.java)
        if (!list.isNullOrEmpty()) {
            forbiddenPinList.clear()
            list.forEach {
                parseCapsuleFromString(it, false)?.let { capsule ->
                    forbiddenPinList.add(capsule)
                }
            }
        } else {
            forbiddenPinList.clear()
        }
    }

    /**
     * Needs '#' at index 2 or later with text after it. Pin mode: "com.a#12" gives Capsule(12,
     * "com.a", current user), while a non-numeric suffix gives null. Other mode: "com.a#10" gives
     * userId 10, "com.a#x" gives the current user, and an unparsable string such as "a#5" or
     * "com.a" becomes the package name itself.
     */
    private fun parseCapsuleFromString(
        taskInStr: String, isPinPkgStr: Boolean
    ): Capsule? { // pkgname#taskId 或 pkgname#userId
        val sep = taskInStr.indexOf("#")
        var capsule: Capsule? = null
        if (sep > 1 && (taskInStr.length != sep + 1)) {
            val pkgName = taskInStr.substring(0, sep)
            val taskId = taskInStr.substring(sep + 1).toIntOrNull()
            if (isPinPkgStr) {
                taskId?.let {
                    capsule = Capsule(it, pkgName, UserHandle.myUserId())
                }
            } else {
                capsule = Capsule(-1, pkgName, taskId ?: UserHandle.myUserId())
            }
        }
        if (!isPinPkgStr && capsule == null) {
            capsule = Capsule(-1, taskInStr, UserHandle.myUserId())
        }
        return capsule
    }


    /**
     * Computes sTargetCapsulePos in screen pixels: the capsule size comes from dimensions at
     * system dpi, the top edge from the status bar or the screen hole, and the horizontal
     * placement from rotation and fromRapid.
     */
    private fun setTargetRectF(context: Launcher, fromRapid: Boolean) {
        rectHeight = ResourceUtils.getDimensionPx(context, R.dimen.window_height_capsule, densityDpi)
        rectWidth = ResourceUtils.getDimensionPx(context, R.dimen.window_width_capsule, densityDpi)
        val statusBarHeight = ScreenInfo.getStatusBarHeight(context)
        // Default vertical center is half the status bar height; a usable screen hole replaces it
        // below.
        var screenhole_center = statusBarHeight.toFloat() / 2 // rom 小孔屏位置坐标
        val rotation = DisplayController.INSTANCE.get(context).info.rotation
        // True for rotation 90 or 270 on a phone-like screen, meaning not a tablet and not an
        // unfolded fold.
        val gravityShow = ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && !ScreenUtils.isTablet()
                && !ScreenUtils.isFoldScreenExpanded())
        var baseScreenholePosition = false
        val ignoreHole: Boolean
        // Tablets and any display rotation other than 0 ignore the hole, and the capsule is
        // centered on the status bar midline.
        if (ScreenUtils.isTablet() || context.display.rotation != Surface.ROTATION_0) {
            ignoreHole = true
        } else {
            val physicalPixelDisplayRatio =
                DisplayController.INSTANCE.get(context).info.physicalPixelDisplayRatio
            val positionBottom: Float
            // The secondary rect is used on a folded fold device, when the ratio is -1, or when
            // the primary rect is empty; a ratio of -1 or an empty secondary rect means no hole is
            // used.
            if ((AppFeatureUtils.isFoldScreen() && !ScreenUtils.isFoldScreenExpanded()) || physicalPixelDisplayRatio == -1.0f || positionRect.isEmpty) {
                if (physicalPixelDisplayRatio == -1.0f || positionSecondaryRect.isEmpty) {
                    ignoreHole = true
                    positionBottom = 0f
                } else {
                    screenhole_center =
                        (positionSecondaryRect.top + positionSecondaryRect.bottom) / 2.0f * physicalPixelDisplayRatio
                    positionBottom = positionSecondaryRect.bottom * physicalPixelDisplayRatio
                    ignoreHole = false
                }
            } else {
                // Hole coordinates are scaled by physicalPixelDisplayRatio to match display
                // pixels.
                screenhole_center = (positionRect.top + positionRect.bottom) / 2.0f * physicalPixelDisplayRatio
                positionBottom = positionRect.bottom * physicalPixelDisplayRatio
                ignoreHole = false
            }
            // True when the hole ends above the bottom of the status bar.
            baseScreenholePosition = positionBottom < statusBarHeight.toFloat()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "setTargetRectF: physicalPixelDisplaySizeRatio=$physicalPixelDisplayRatio"
                )
            }
        }
        // With a hole that reaches the status bar bottom (and not a rapid landscape call), the top
        // is status bar height minus half the minimum capsule height, e.g. 100 - 60 / 2 = 70;
        // otherwise it is hole center minus half the capsule height, e.g. 50 - 72 / 2 = 14.
        val capsuleTop: Float =
            if (!ignoreHole && !baseScreenholePosition && (!fromRapid || !gravityShow)) {
                statusBarHeight.toFloat() - ResourceUtils.getDimensionPx(
                    context, R.dimen.systemui_capsule_height_min, densityDpi
                ) / 2.0f
            } else {
                screenhole_center - rectHeight / 2.0f
            }
        // For rapid calls in landscape the capsule lies along a side edge with width and height
        // swapped: rotation 90 puts it capsuleTop from the right edge, rotation 270 capsuleTop
        // from the left, both centered vertically.
        if (fromRapid && gravityShow) {
            if (rotation == Surface.ROTATION_90) {
                val deviceConfig = context.deviceProfile.config()
                val screenHeight = (deviceConfig.heightPx - rectWidth) / 2.0f
                sTargetCapsulePos.set(deviceConfig.widthPx - capsuleTop - rectHeight, screenHeight, deviceConfig.widthPx - capsuleTop, rectWidth + screenHeight)
            } else {
                val heightPx = context.deviceProfile.config().heightPx
                val screenHeight = (heightPx - rectWidth) / 2.0f
                sTargetCapsulePos.set(capsuleTop, screenHeight, rectHeight + capsuleTop, rectWidth + screenHeight)
            }
        } else {
            // Otherwise it is centered horizontally; a 1080 px wide screen and a 300 px capsule
            // give left 390 and right 690.
            val widthPx = context.deviceProfile.config().widthPx
            val screenHeight = (widthPx - rectWidth) / 2.0f
            sTargetCapsulePos.set(screenHeight, capsuleTop, rectWidth + screenHeight, rectHeight + capsuleTop)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                ("setTargetRectF: sTargetCapsulePos=" + sTargetCapsulePos) + ", density=" + densityDpi + ", status=" + statusBarHeight + " rotation=" + context.display.rotation + ", sreenholeCenter=" + screenhole_center + ", gravityShow=" + ignoreHole + ", baseSreenholePosition=" + baseScreenholePosition + ", position=" + positionRect + ", positionSecondary=" + positionSecondaryRect
            )
        }
    }

    fun notifyAnimatorNormalEnd() {
        notifyBackToCapsuleAnimatorState(ANIMATOR_STATE_END)
    }

    fun notifyInterruptedEnd() {
        notifyBackToCapsuleAnimatorState(ANIMATOR_STATE_INTERRUPTED_END)
    }

    fun notifyAnimatorStart() {
        notifyBackToCapsuleAnimatorState(ANIMATOR_STATE_START)
    }

    /**
     * Public entry that lets callers recompute the target with fromRapid, which isSupportCapsule
     * always passes as false.
     */
    fun updateTargetBound(context: Launcher, fromRapid: Boolean) {
        setTargetRectF(context, fromRapid)
    }

    /**
     * Returns the live shared instance, not a copy.
     */
    fun getSTargetCapsulePos(): RectF {
        return sTargetCapsulePos
    }

    /**
     * Sends package, user, task, base intent, uid, pid, entrance and orientation (1 for landscape,
     * 0 otherwise) and returns whether the provider reported success.
     */
    fun pinToCapsule(param: PinCapsuleParam, entranceType: Int, isLandscape: Boolean): Boolean {
        LogUtils.w(TAG, "pinToCapsule ${param.packageName}isLandscape $isLandscape")
        val bundle = Bundle().apply {
            putString(PARAM_CAPSULE_PACKAGE_NAME, param.packageName)
            putInt(PARAM_CAPSULE_USER_ID, param.userId)
            putInt(PARAM_CAPSULE_TASK_ID, param.taskId)
            putParcelable(PARAM_CAPSULE_BASE_INTENT, param.baseIntent)
            putInt(PARAM_CAPSULE_UID, param.uid)
            putInt(PARAM_CAPSULE_PID, param.pid)
            putInt(PARAM_CAPSULE_ENTRANCE, entranceType)
            putInt(PARAM_CAPSULE_ORIENTATION, if (isLandscape) 1 else 0)
        }
        return callCapsuleApi(METHOD_CAPSULE_PIN, bundle)
    }

    /**
     * Unpin identifies the task by id only, plus entrance and orientation.
     */
    fun unpinCapsule(taskId: Int, entranceType: Int, isLandscape: Boolean): Boolean {
        LogUtils.w(TAG, "unpinCapsule $taskId isLandscape $isLandscape")
        val bundle = Bundle().apply {
            putInt(PARAM_CAPSULE_TASK_ID, taskId)
            putInt(PARAM_CAPSULE_ENTRANCE, entranceType)
            putInt(PARAM_CAPSULE_ORIENTATION, if (isLandscape) 1 else 0)
        }
        return callCapsuleApi(METHOD_CAPSULE_UNPIN, bundle)
    }

    /**
     * 判断当前是否还有任务在胶囊
     */
    fun isPinCapsuleEmpty(): Boolean {
        // Reflects the last KEY_TASK_LIST received by onCapsuleChange.
        return pinCapsuleList.isEmpty()
    }

    /**
     * Matches on task id only.
     */
    fun isTaskPinInCapsule(taskId: Int): Boolean {
        return pinCapsuleList.find { it.taskId == taskId } != null
    }

    /**
     * 判断指定应用是否被禁止进入胶囊.
     */
    fun isPackagePinForbidden(packageName: String, userId: Int): Boolean {
        // Matches both package name and user id.
        val find = forbiddenPinList.find {
            it.packageName == packageName && it.userId == userId }

        return find != null
    }

    /**
     * 判断指定应用是否被禁止通知进入胶囊.
     */
    fun isPackageBannerNotificationForbidden(packageName: String): Boolean {
        // Reads the package list held by the observer registered at init.
        return packageName in bannerForbiddenObserver.getForbiddenList()
    }

    /**
     * Accessors for the reflected method; the field sits above the init block below, so its null
     * initializer runs first and init can then overwrite it.
     */
    fun getSetWarpEffectMethod(): Method? = setWarpEffectMethod
    fun setSetWarpEffectMethod(method: Method?) {setWarpEffectMethod = method}
    private var setWarpEffectMethod: Method? = null
    init {
        runCatching {
            // Looks up the setWarpEffect(SurfaceControl, boolean, float[]) method of
            // SurfaceControl.Transaction by reflection; on failure it logs and the field stays
            // null.
            setWarpEffectMethod = Class.forName("android.view.SurfaceControl\$Transaction")
                .getDeclaredMethod("setWarpEffect", SurfaceControl::class.java, Boolean::class.javaPrimitiveType, FloatArray::class.java)
            setWarpEffectMethod?.isAccessible = true
            true
        }.onFailure { LogUtils.w(TAG, "Failed get setWarpEffectMethod: ${it.message}") }
    }

    /**
     * 胶囊窗口的变形及模糊动画
     */
    class WarpEffectAnimController(private var targetRotation: Float, private var sign: Int) {
        /**
         * Constants for the blur and warp animation, plus the helper that computes the end
         * rotation and side for a new controller.
         */
        companion object {
            private const val TAG = "WarpEffectAnimController"
            /**
             * Upper end of the blur radius mapping in updateBlurSurfaceRadius.
             */
            private const val BLUR_RADIUS = 160f
            /**
             * Progress window in which blur radius updates are logged.
             */
            private const val BLUR_PROGRESS_RANGE_LOW = 0.4f
            private const val BLUR_PROGRESS_RANGE_HEIGHT = 0.5f

            private const val WARP_AMOUNT = 3.5f
            private const val SKEW_INTENSITY = -1f
            /**
             * Degrees used to turn the current rotation into a 0..1-sized ratio.
             */
            private const val ROTATION_90 = 90f
            /**
             * Skew reaches full strength at this warp progress.
             */
            private const val SKEW_INTENSITY_END_PROGRESS = 0.7f
            /**
             * Velocity bounds in pixels per millisecond: above MAX the velocity is clamped, at or
             * below MIN it adds no extra distance.
             */
            private const val MAX_VELOCITY_X = 20f
            private const val MIN_VELOCITY_X = 8f
            private const val SURFACE_ORDER_MAX_Z = 100
            /**
             * Largest end rotation in degrees, reached when the scaled horizontal distance covers
             * half the window width.
             */
            private const val TARGET_ROTATION_MAX = 25f

            /**
             * Returns the end rotation and a side sign. Example: start center 300 px right of
             * target, velocity 14 px/ms, window center 540: sign 1, extraX (14000 - 8000) / 12000
             * * 300 = 150, ratio min(450 / 540, 1) = 0.833, rotation -25 * 0.833 = -20.8.
             */
            fun calculateEndRotationAndSign(
                startRect: RectF, targetRect: RectF, velocityPxPerMs: PointF
            ): Pair<Float, Int> {
                val deltaX: Float = startRect.centerX() - targetRect.centerX()
                val length: Int = ScreenInfo.getWindowBounds().centerX()
                // Sign is 1 when the start is right of the target and -1 otherwise, including when
                // the centers are equal.
                val sign: Int = if (deltaX > 0f) 1 else -1
                val targetEndRotation = sign * -1 * TARGET_ROTATION_MAX
                val limitVelocity =
                    if (Math.abs(velocityPxPerMs.x) < MAX_VELOCITY_X) velocityPxPerMs.x else Math.copySign(
                        MAX_VELOCITY_X, velocityPxPerMs.x
                    )
                // 根据速度额外增加的位移量extraX
                val extraX = if (Math.abs(limitVelocity) <= MIN_VELOCITY_X) {
                    0.0f
                } else {
                    Utilities.mapToRange(
                        limitVelocity * 1000,
                        MIN_VELOCITY_X * 1000,
                        MAX_VELOCITY_X * 1000,
                        0f,
                        Math.abs(deltaX),
                        Interpolators.LINEAR
                    )
                }
                // ratio 解释：旋转比例，从1到0，1表示以最大角度旋转，0表示不旋转
                val closingRatioX: Float = Math.min((Math.abs(deltaX) + extraX) / length, 1.0F)
                val targetEndRotationRatio = targetEndRotation * closingRatioX
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "calculateEndRotationAndSign: velocity=$limitVelocity, extraX=$extraX, deltaX=$deltaX, startRect=$startRect, targetRect=$targetRect, targetEndRotationRatio=$closingRatioX, targetEndRotation=$targetEndRotationRatio sing=$sign"
                    )
                }
                return Pair(targetEndRotationRatio, sign)
            }
        }

        /**
         * Built on first use from the offset table below, so the first warp update pays the setup
         * cost.
         */
        private val bezierWarpParamsHelper by lazy { initWindowWrapEffectParam() }

        // capsule warp effect
        private val warpParamsOffsetArray = arrayOf(
            floatArrayOf(0.5f, 0f),
            floatArrayOf(-0.5f, 0f),

            floatArrayOf(0f, 0f),
            floatArrayOf(0f, 0f),

            floatArrayOf(0f, 0f),
            floatArrayOf(0f, 0f),

            floatArrayOf(-1f, 0f),
            floatArrayOf(-0.5f, 0f),

            floatArrayOf(0f, 0f),
            floatArrayOf(0f, 0f),

            floatArrayOf(-0.5f, 0f),
            floatArrayOf(-1f, 0f),
        )
        /**
         * At most one blur surface is held; initBlurSurfaceForCapsule replaces it and
         * releaseBlurSurfaceForCapsule clears it.
         */
        private var blurSurfaceControl: SurfaceControl? = null

        /**
         * Builds a new helper on each call; the lazy property above calls it only once per
         * controller.
         */
        fun initWindowWrapEffectParam(): BezierWarpParamsHelper {
            return BezierWarpParamsHelper().build(warpParamsOffsetArray)
        }

        /**
         * Creates a hidden container layer under parentSurface, then shows it and places it
         * relative to the app leash at z 100 in one applied transaction.
         */
        fun initBlurSurfaceForCapsule(
            parentSurface: SurfaceControl, appLeash: SurfaceControl
        ) {
            // clear previous blur surface.
            blurSurfaceControl?.release()
            blurSurfaceControl =
                SurfaceControl.Builder().setName("blur_leash_for_capsule").setContainerLayer()
                    .setHidden(true).setParent(parentSurface).build()
            val transaction = SurfaceControl.Transaction()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "initBlurSurfaceForCapsule: blurSurfaceControl setRelativeLayer, target=${appLeash}" + " blurSurfaceControl=${appLeash}"
                )
            }
            transaction.show(blurSurfaceControl!!)
                .setRelativeLayer(blurSurfaceControl!!, appLeash, SURFACE_ORDER_MAX_Z).apply()
        }

        /**
         * Removes the surface from the hierarchy, releases it and clears the field; with no
         * surface it only logs.
         */
        fun releaseBlurSurfaceForCapsule() {
            LogUtils.i(TAG, "releaseBlurSurfaceForCapsule")
            blurSurfaceControl?.let {
                SurfaceControl.Transaction().remove(it).apply()
                it.release()
                blurSurfaceControl = null
            }
        }

        /**
         * Maps progress 0..1 to a blur radius of 0..160 through the WARPPARAM interpolator; the
         * radius is set and the transaction applied only when a blur surface exists.
         */
        fun updateBlurSurfaceRadius(transaction: SurfaceControl.Transaction, progress: Float) {
            val blurRadius = Utilities.mapToRange(
                progress,
                0f,
                1f,
                0F,
                BLUR_RADIUS,
                Interpolators.WARPPARAM
            ).toInt()
            if (LogUtils.isLoggableInfo()) {
                if (progress <= BLUR_PROGRESS_RANGE_HEIGHT && progress >= BLUR_PROGRESS_RANGE_LOW) {
                    LogUtils.i(
                        TAG,
                        "updateBlurSurfaceRadius: blurSurfaceControl, blurRadius=${blurRadius} progress=$progress blurSurfaceControl=${blurSurfaceControl}"
                    )
                }
            }
            blurSurfaceControl?.let {
                OplusBlurManager.setBackgroundBlurRadius(transaction, it, blurRadius)
                transaction.apply()
            }
        }

        /**
         * update warp effect
         */
        fun updateWindowWrapEffect(
            startWarpEffectProgress: Float,
            progress: Float,
            currentRect: RectF,
            appLeash: SurfaceControl,
            matrix: Matrix,
            transaction: SurfaceControl.Transaction
        ) {
            // Rescales progress so warping starts at startWarpEffectProgress; with a start of 0.6,
            // progress 0.8 gives 0.5, and anything below the start clamps to 0.
            val privateProgress = Utilities.boundToRange(
                Utilities.mapToRange(
                    progress,
                    startWarpEffectProgress,
                    1f,
                    0f,
                    1f,
                    Interpolators.LINEAR
                ), 0f, 1f
            )
            // Skew ramps linearly to full by 0.7 of the warp progress; 0.5 gives 0.714.
            val skewProgress = if (privateProgress < SKEW_INTENSITY_END_PROGRESS) {
                privateProgress / SKEW_INTENSITY_END_PROGRESS
            } else {
                1f
            }
            // Rotation grows linearly from 0 to targetRotation; with -20 degrees, progress 0.5
            // gives -10 and ratio -0.111, so skewX is -1 * -0.111 * 0.714 = 0.079.
            val rotation = Utilities.mapRange(privateProgress, 0f, targetRotation)
            val ratio = rotation / ROTATION_90
            val skewX = SKEW_INTENSITY * ratio * skewProgress
            // Post-operations apply after whatever the caller already put in matrix; rotation is
            // about the current rect's center, and skew is applied after it.
            matrix.postRotate(rotation, currentRect.centerX(), currentRect.centerY())
            matrix.postSkew(skewX, 0f)
            // Warp strength follows both rotation and progress; the example above gives 0.111 *
            // 3.5 * 0.5 = 0.194, and sign picks the side passed to the helper.
            val warpAmount = abs(ratio) * WARP_AMOUNT * privateProgress
            val array = bezierWarpParamsHelper.generateWarpedRectangle(warpAmount, sign)
            // The warp values are copied into a new FloatArray before they go to the transaction.
            val tempWarpParams = FloatArray(array.size).apply {
                for (i in this.indices) {
                    this[i] = array[i]
                }
            }
            // Sets the warp on the caller's transaction without applying it; the caller decides
            // when the frame is applied.
            com.oplus.wrapper.view.SurfaceControl.Transaction(transaction).setWarpEffect(appLeash, true, tempWarpParams)

            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "updateWindowWrapEffect onUpdate: " + "warpParams=${Arrays.toString(array)} warpAmount=$warpAmount , currentRect=${currentRect}" + " skewProgress=${skewProgress} rotation=$rotation ratio=${ratio} currentSkewX=${skewX}"
                )
            }
        }
    }
}
