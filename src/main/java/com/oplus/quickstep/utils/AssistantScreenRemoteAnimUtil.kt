/*
 * Runs the remote-animation side of closing an app window back into a card on the assistant
 * screen, and keeps the shared state those animations need. The parse functions take bundles from
 * callers and store three things: a LaunchViewInfo (handed to RemoteAnimationUtil), the assistant
 * screen width and a window-state token. HomeAnimation builds one of two animators, a
 * ValueAnimator path or a CustomRectFSpringAnim path. Each one shrinks the closing window toward a
 * target rect while it moves and scales a card icon surface taken from the remote targets. While
 * an animation runs, its animator and card leash are kept in singleton fields, so parseEndAnima,
 * assistantRemoteAnimaRunning and endAssistantRemoteAnima can see it, end it or hide it. A cached
 * metadata version from the assistant package chooses between the spring and one-pixel variants,
 * and a start timestamp marks a short window in which the open animation counts as running.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.OplusScreenDragUtil
import android.view.Surface
import android.view.SurfaceControl
import android.view.View

import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.LauncherAnimWindowRectUtils
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.heytap.assist.AssistantScreenState
import com.oplus.animation.LaunchViewInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.taskviewremoteanim.common.AppTransitionValueAnimator
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.systemui.shared.system.RemoteAnimationUtil

import kotlin.math.abs

/**
 * A singleton, so every field is shared across all callers in the process. Each animator field
 * holds one reference, so a second animation that starts replaces the tracked animator and card
 * leash of the first.
 */
object AssistantScreenRemoteAnimUtil {
    private const val TAG = "AssistantScreenRemoteAnimUtil"
    /**
     * Bundle keys read by parseData and parseDataWindowState. A value stored under a key but of
     * the wrong type is ignored rather than treated as an error.
     */
    private const val EXTRAS_LAUNCH_VIEW_INFO = "launchViewInfo_set"
    private const val EXTRAS_ASSISTANT_SCREEN_WIDTH = "assistant_screen_width_set"
    private const val EXTRAS_WINDOW_STATE_TOKEN = "window_state_token"
    const val METHOD_END_RECENT_ANIMA = "endRecentAnim"
    const val METHOD_SET_LAUNCH_VIEW_INFO = "setLaunchViewInfoForWindow"
    const val METHOD_SET_WINDOW_STATE_TOKEN = "setWindowStateToken"
    const val METHOD_CLEAR_LAUNCH_VIEW_INFO = "clearLaunchViewInfoForWindow"
    const val ON_GESTURE_SWIPE_UP_NON_GESTURE = "swipe_up_non_gesture"
    const val ON_GESTURE_SWIPE_UP_TARGET_HOME = "swipe_up_to_home"
    const val ON_GESTURE_SWIPE_UP_TARGET_RECENTS = "swipe_up_to_recents"
    /**
     * Put under "endTarget" in the extras that both closing animations pass to
     * onRecentsAnimationFinished.
     */
    private const val TARGET_ASSISTANT_SCREEN = 5
    /**
     * Length of the window after updateStartTimeMillis during which isAssistantOpenAnimRunning
     * reports true.
     */
    private const val ASSISTANT_SCREEN_ANIMATION_TIME_MILLIS = 200
    /**
     * Possible values of the card_launch_animation_type metadata. supportAssistantSpringAnima
     * compares against the first and supportAssistantOnePix against the second.
     */
    const val ASSISTANT_SCREEN_SPRING_ANIMA = 1
    const val ASSISTANT_SCREEN_ONE_PIX = 2
    private const val ASSISTANT_SCREEN_META_DATA = "card_launch_animation_type"
    /**
     * Cached metadata value. -1 means it has not been read yet or the last lookup failed, and
     * getAssistantScreenSupport reuses any value of 0 or more without looking it up again.
     */
    private var mAssistantScreenVersion = -1
    /**
     * Set only by parseData, and only when the bundle carries an Int. Multiplied by
     * (assistScrollProgress - 1) to get the horizontal offset both closing animations add to
     * window and card positions.
     */
    var asstScreenWidth = 0
    /**
     * Scratch buffer for Transaction.setMatrix, reused on every call instead of being allocated
     * each time.
     */
    private val mTmpValues = FloatArray(9)
    /**
     * Stored by parseDataWindowState. A bundle without an IBinder under the token key leaves the
     * previous token in place.
     */
    var mStateToken: IBinder? = null
    /**
     * Set in the ValueAnimator path's onAnimationStart and cleared in its onAnimationEnd.
     * assistantRemoteAnimaRunning and endAssistantRemoteAnima read it.
     */
    private var mValueAnimator: ValueAnimator? = null
    /**
     * The spring path's counterpart of mValueAnimator, with the same set-on-start and clear-on-end
     * lifecycle.
     */
    private var mRectFSpringAnim: CustomRectFSpringAnim? = null
    /**
     * The icon surface currently being animated. setIconInvisiable hides it when a swipe to
     * recents interrupts, or when endAssistantRemoteAnima is called.
     */
    private var mCardLeash: SurfaceControl? = null
    /**
     * Writes a display-rotation matrix for the given rotation and display size into transaction t.
     * Nothing reaches the screen until the caller applies t, and a null leash adds nothing.
     */
    private fun transformIconLeashToPortrait(
        iconLeash: SurfaceControl?,
        t: SurfaceControl.Transaction,
        rotation: Int,
        w: Float,
        h: Float
    ) {
        LogUtils.i(TAG, "createAnimLeash: rotation=$rotation, w=$w, h=$h")
        if (iconLeash != null) {
            val matrix = Matrix()
            RecentsOrientedState.postDisplayRotation(rotation, w, h, matrix)
            t.setMatrix(iconLeash, matrix, mTmpValues)
        }
    }

    /**
     * Returns a new container layer only for 90 and 270 degree rotations. It is created as a child
     * of the app leash, visible and on the top layer. For ROTATION_0, ROTATION_180 or a null
     * surface it returns null, and getIconLeash then reparents the icon straight onto the task
     * leash.
     */
    private fun createAnimLeash(
        iconSurface: SurfaceControl?,
        appLeash: SurfaceControl?,
        t: SurfaceControl.Transaction,
        rotation: Int
    ): SurfaceControl? {
        if (iconSurface == null || appLeash == null || rotation == Surface.ROTATION_0 ||
            rotation == Surface.ROTATION_180
        ) {
            return null
        }
        LogUtils.i(TAG, "createAnimLeash: rotation=$rotation")
        val builder = SurfaceControl.Builder()
        val iconLeashAnim = builder.setName("$iconSurface" + "_anim-leash")
            .setContainerLayer()
            .setHidden(false)
            .setParent(appLeash)
            .build()
        // Reparenting, showing and layering the leash through t as well, besides setting them on
        // the builder, keeps its placement inside the same transaction the caller applies with the
        // icon reparent.
        t.reparent(iconLeashAnim, appLeash)
        t.setVisibility(iconLeashAnim, true)
        t.setLayer(iconLeashAnim, Int.MAX_VALUE)
        return iconLeashAnim
    }

    /**
     * get the data of LaunchViewInfo
     */
    @JvmStatic
    fun parseData(data: Bundle?): Bundle? {
        // Records the assistant screen width first, so a width in the bundle is kept even when the
        // LaunchViewInfo is missing or rejected. A valid info is marked as the next card launch
        // and stored in RemoteAnimationUtil. The return value is null on every path, so results
        // reach other code only through that shared state.
        Log.d(TAG, "resolveData()")
        if (data == null) {
            Log.d(TAG, "resolveData: bundle is null")
            return null
        }

        val info = data[EXTRAS_LAUNCH_VIEW_INFO]
        val width = data[EXTRAS_ASSISTANT_SCREEN_WIDTH]
        val newWidth = width as? Int
        // Example: a bundle holding 540 sets asstScreenWidth to 540. A missing or non-Int value
        // keeps the previous width.
        asstScreenWidth = newWidth ?: asstScreenWidth
        if (info !is LaunchViewInfo) {
            Log.d(TAG, "resolveData: info isn't LaunchViewInfo")
            return null
        }
        if (isLaunchViewInfoInvalid(info)) {
            Log.d(TAG, "resolveData: info isn't valid")
            return null
        }

        // The closing animations' end handlers check isNextCardLauncherViewInfo, and clear the
        // stored info only when this flag is not set.
        RemoteAnimationUtil.setNextCardLauncherViewInfo(true)
        RemoteAnimationUtil.setLaunchViewInfo(info)
        return null
    }

    /**
     * 检查 LaunchViewInfo 有效性
     */
    @JvmStatic
    private fun isLaunchViewInfoInvalid(viewInfo: LaunchViewInfo): Boolean {
        // Treats the info as invalid when the launch package is null or empty, or when the view
        // surface is null or no longer valid. Either case makes parseData drop it.
        val launchPackage = viewInfo.mLaunchPackage
        if (launchPackage == null || launchPackage.isEmpty()) {
            return true
        }

        val viewSurface = viewInfo.mViewSurface
        return if (viewSurface == null || !viewSurface.isValid) {
            true
        } else false
    }

    /**
     * get the data of WindowStateToken
     */
    @JvmStatic
    fun parseDataWindowState(data: Bundle?): Bundle? {
        // A null bundle or a non-IBinder value leaves mStateToken unchanged. Only an IBinder under
        // the token key replaces it.
        if (data == null) {
            Log.d(TAG, "parseDataWindowState: bundle is null")
            return null
        }

        val info = data[EXTRAS_WINDOW_STATE_TOKEN]
        Log.d(TAG, "parseDataWindowState stateToken:$info")

        if (info is IBinder) {
            mStateToken = info
        }
        return null
    }

    /**
     * clear the data of LaunchViewInfo
     */
    @JvmStatic
    fun clearLaunchViewInfo(): Bundle? {
        // Clears the shared LaunchViewInfo in RemoteAnimationUtil and returns null.
        Log.d(TAG, "clearLaunchViewInfo()")
        RemoteAnimationUtil.clearLaunchViewInfo()
        return null
    }

    /**
     * end the animation
     */
    @JvmStatic
    fun parseEndAnima(data: Bundle?, launcher: com.android.launcher3.Launcher?): Bundle? {
        // Makes sure onShellRecentsTransitionFinished is eventually called, as long as the overlay
        // manager is a LauncherCallbacksImp. If the assistant is not visible, or no recents or
        // assistant animation is running, it is called at once with an empty bundle. Otherwise the
        // app transition is ended on the main thread, and the callback gets "isRecent" from the
        // transition's result. A launcher that is not the Launcher subclass gets no callback.
        Log.d(TAG, "parseEndAnima launcher:$launcher")

        if (launcher !is Launcher) {
            return null
        }

        if (!launcher.isAssistantScreenVisible) {
            Log.w(TAG, "parseEndAnima assistant is close")
            (launcher.overlayManager as? LauncherCallbacksImp)?.onShellRecentsTransitionFinished(Bundle())
            return null
        }

        // Both shell recents animations and this object's own tracked animators count as running.
        // If either is active, the transition has to be ended before the finish callback is sent.
        if (!LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher) &&
            !assistantRemoteAnimaRunning()
        ) {
            Log.w(TAG, "parseEndAnima no recents animation running!")
            (launcher.overlayManager as? LauncherCallbacksImp)?.onShellRecentsTransitionFinished(Bundle())
        } else {
            // endAppTransition runs on the main executor rather than the caller's thread, so the
            // finish callback also fires from there, after the transition reports whether it ended
            // in recents.
            Executors.MAIN_EXECUTOR.post {
                launcher.appTransitionManager.endAppTransition(false) { isRecent ->
                    Log.d(TAG, "parseEndAnima onTransitionFinish, isRecent $isRecent")
                    val extra = Bundle()
                    extra.putBoolean("isRecent", isRecent!!)
                    (launcher.overlayManager as? LauncherCallbacksImp)?.onShellRecentsTransitionFinished(extra)
                }
            }
        }

        return null
    }

    /**
     * True while either tracked animator reports running. When both fields are null it returns
     * false.
     */
    fun assistantRemoteAnimaRunning(): Boolean {
        val valueAnimatorRunning = mValueAnimator?.isRunning == true
        return valueAnimatorRunning ||
            mRectFSpringAnim?.isRunning() == true
    }

    /** Hides the card leash when a swipe-to-recents drag or overview animation is in progress. */
    internal fun checkJumpIconAnima(launcher: com.android.launcher3.Launcher): Boolean {
        // Looks at the active touch controller first and falls back to the proxy controller. Only
        // a SwipeToRecentTouchController can match. When it is dragging or animating to overview,
        // the card leash is hidden and true is returned. The closing animations store the inverse
        // in iconAnimFlag, so their update listeners stop moving the card.
        val touchController =
            (launcher.getDragLayer().activeController as? SwipeToRecentTouchController)
                ?: (
                    launcher.getDragLayer().proxyTouchController
                        as? SwipeToRecentTouchController
                    )
        if (touchController?.isDragingStateOrAnimationgToOverview() == true) {
            setIconInvisiable()
            LogUtils.i(TAG, "getMenuClosingWindowAnimators，is draging, icon is invisiable")
            return true
        }
        return false
    }

    /**
     * Hides the tracked card leash in its own transaction and applies it at once. It clears
     * mCardLeash whether or not the leash was valid, so a second call does nothing.
     */
    private fun setIconInvisiable() {
        val viewLeash: SurfaceControl? = mCardLeash
        if (viewLeash != null) {
            if (viewLeash.isValid) {
                val iconInvisibleApply = SurfaceControl.Transaction()
                iconInvisibleApply.setVisibility(viewLeash, false)
                iconInvisibleApply.apply()
            } else {
                LogUtils.e(TAG, "setIconInvisiable, icon is inValid")
            }
        }
        mCardLeash = null
    }

    /**
     * Volatile so a write from one thread is seen by readers on other threads. 0 means reset.
     */
    @Volatile
    private var startTimeMillis: Long = 0

    @JvmStatic
    fun updateStartTimeMillis() {
        // Records the current uptime as the start of the assistant open animation. The previous
        // value is read only for the log.
        val pre = startTimeMillis
        startTimeMillis = SystemClock.uptimeMillis()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateStartTimeMillis: pre=$pre, new=${startTimeMillis}")
        }
    }

    @JvmStatic
    fun resetStartTimeMillis() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "resetStartTimeMillis: pre=$startTimeMillis")
        }
        startTimeMillis = 0
    }

    @JvmStatic
    fun getStartTimeMillis(): Long {
        return startTimeMillis
    }

    /**
     * Reports whether less than ASSISTANT_SCREEN_ANIMATION_TIME_MILLIS has passed since
     * updateStartTimeMillis. It always returns false when the swipe-up interception feature is
     * off.
     */
    @JvmStatic
    fun isAssistantOpenAnimRunning(): Boolean {
        if (!FeatureOption.getSIsSupportInterceptSwipeUpGesture()) return false
        // Example: started at uptime 10000, queried at 10150 gives 150 < 200, so true; queried at
        // 10200 gives false. After a reset to 0, the difference is the whole uptime, which is
        // normally far beyond 200.
        return SystemClock.uptimeMillis() - startTimeMillis < ASSISTANT_SCREEN_ANIMATION_TIME_MILLIS
    }

    /**
     * Reads card_launch_animation_type from the assistant package's application metadata and
     * caches it. A null context returns the cached value, even -1, without a lookup. update = true
     * forces a fresh read. Metadata that is missing or lacks the key gives 0, which is cached, so
     * no retry follows.
     */
    fun getAssistantScreenSupport(context: Context?, update: Boolean = false): Int {
        if (context == null) return mAssistantScreenVersion
        if (!update && mAssistantScreenVersion >= 0) {
            return mAssistantScreenVersion
        }
        // Reset before the lookup, so a NameNotFoundException or NotFoundException leaves -1. A -1
        // is below the cache threshold, so the next call tries again.
        mAssistantScreenVersion = -1
        try {
            val pkgName = BrandComponentUtils.getString(BrandComponentUtils.PKG_ASSISTANT_SCREEN)
            val appContext = context.applicationContext
                .createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY)
            pkgName?.let {
                val info =
                    appContext.packageManager.getApplicationInfo(
                        it,
                        PackageManager.GET_META_DATA
                    )
                mAssistantScreenVersion =
                    info.metaData?.getInt(ASSISTANT_SCREEN_META_DATA, 0) ?: 0
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.w(TAG, "updateAssistantScreenSupport NameNotFoundException$e")
        } catch (e: Resources.NotFoundException) {
            LogUtils.w(TAG, "updateAssistantScreenSupport NotFoundException$e")
        } finally {
            LogUtils.i(TAG, "updateAssistantScreenSupport, mAssistantScreenVersion:$mAssistantScreenVersion")
        }
        return mAssistantScreenVersion
    }

    @JvmStatic
    fun supportAssistantSpringAnima(context: Context): Boolean {
        // Needs the cached metadata to equal the spring value (1), and is false for builds where
        // FeatureOption.isExp is set.
        val support = getAssistantScreenSupport(context, false) == ASSISTANT_SCREEN_SPRING_ANIMA && !FeatureOption.isExp
        return support
    }

    /**
     * Same check as supportAssistantSpringAnima, but against the one-pixel value (2).
     */
    fun supportAssistantOnePix(context: Context): Boolean {
        val support = getAssistantScreenSupport(context, false) == ASSISTANT_SCREEN_ONE_PIX && !FeatureOption.isExp
        return support
    }

    /**
     * Builds the two closing animations that shrink an app window back into an assistant screen
     * card. They share the scroll progress below.
     */
    object HomeAnimation {
        /**
         * Progress breakpoints for the ValueAnimator path. Up to 0.55, crop and corner radius move
         * from start to end at full alpha. From 0.55 to 0.9 the window fades out linearly. From
         * 0.9 on, the window alpha is 0.
         */
        private const val CLOSE_WINDOW_START_CLIP = 0.0f
        private const val CLOSE_WINDOW_STOP_CLIP = 0.55f
        private const val CLOSE_ICON_ALPHA_THRESHOLD = 0.9f
        /**
         * Used as the card width when no icon leash exists. It sets the divisor for the card's
         * scale and corner-radius ratios.
         */
        private const val ASSISTANT_SCREEN_CARD_DEFAULT_WIDTH = 478f
        /**
         * 1.0 gives no offset. Both animations add (assistScrollProgress - 1) * asstScreenWidth to
         * x on each frame. Example: 0.8 with a width of 1000 moves surfaces by -200.
         */
        @JvmField
        var assistScrollProgress = 1.0f
        private val ANIMATION_DURATION_MS = intArrayOf(
            360,
            500,
            600
        )

        /**
         * True if any edge is NaN. The spring listener uses this to give up on a frame and skip to
         * the end.
         */
        private fun isInvalidRectF(rectF: RectF): Boolean {
            return (
                java.lang.Float.isNaN(rectF.left) ||
                    java.lang.Float.isNaN(rectF.top) ||
                    java.lang.Float.isNaN(rectF.right) ||
                    java.lang.Float.isNaN(rectF.bottom)
                )
        }

        @JvmStatic
        fun removeViewLeash(viewLeash: SurfaceControl?) {
            // Does nothing for a null or invalid leash. Otherwise it detaches the leash from its
            // parent, hides it and removes it in a single transaction, so it does not stay on
            // screen without a parent.
            LogUtils.d("", TAG, "remove viewLeash by self")
            if (viewLeash?.isValid != true) return
            val transaction = SurfaceControl.Transaction()
            transaction.reparent(viewLeash, null)
            transaction.hide(viewLeash)
            transaction.remove(viewLeash)
            transaction.apply()
        }

        /**
         * Builds the ValueAnimator closing path. The start rect is the closing window's bounds,
         * mapped into home space. The target is the card rect from the remote targets, or a
         * default window target when that is empty. On each frame the current rect is mapped back
         * into window space, which drives the window's matrix, crop, alpha and corner radius,
         * while the card icon surface follows a square rect. The start and end listeners fade the
         * assistant content and notify the overlay manager. They also track the animator and leash
         * in the singleton fields and hand the leash to the assistant window at the end.
         */
        @JvmStatic
        fun getMenuClosingWindowAnimators(
            launcher: com.android.launcher3.Launcher,
            appTargets: Array<RemoteAnimationTargetCompat>
        ): ValueAnimator {
            val closingPkg = TaskViewCommonUtils.findClosingAppPackage(appTargets)
            val openingLeash = TaskViewCommonUtils.getOpeningAppsLeash(appTargets)
            val openingTaskLeash = getOpeningAppsTaskLeash(appTargets)
            // An empty rect from the targets means no card position was reported, so the default
            // window target rect from the device profile is used instead.
            var targetRect = RemoteAnimationUtil.getTargetRectByTargets(appTargets)
            if (targetRect.isEmpty) {
                targetRect = LauncherAnimWindowRectUtils.getOplusWindowTargetRect(launcher.deviceProfile)
            }
            // Bounds of the targets whose mode is 1. The same mode value picks which targets the
            // update listener scales and crops.
            val windowBounds = TaskViewCommonUtils.getWindowBounds(appTargets, 1)
            val startRectF = RectF(windowBounds)
            val applier = SurfaceTransactionApplier(launcher.dragLayer)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    "getClosingWindowAnimators: closingPkg = " + closingPkg +
                        ", startBounds = " + startRectF.toShortString() +
                        ", targetBounds = " + targetRect.toShortString()
                )
            }

            val cropRect = Rect()
            val cardRectF = RectF()
            val cardCropRect = Rect()

            val tmpMatrix = Matrix()
            val cardMatrix = Matrix()

            val tmpPos = PointF()

            val mCurrentRect = RectF()

            val mWindowToHomeRotationMatrix = Matrix()
            val tempHomeToWindowPositionMap = Matrix()
            // Two rotations are read. displayRotation lays out the simulator, and together with
            // the display's own rotation it picks the orientation handler used for crop, scale and
            // translation.
            val displayRotation = DisplayController.INSTANCE[launcher].getInfo().rotation
            val controllerRotation = launcher.display.rotation
            val closingAppTarget = TaskViewCommonUtils.getClosingAppTarget(appTargets)
            val recentsView = launcher.getOverviewPanel<View>() as RecentsView<*, *>
            val taskViewSimulator: TaskViewSimulator = TaskViewSimulator(launcher, recentsView.sizeStrategy)
            taskViewSimulator.setDp(launcher.deviceProfile)
            if (closingAppTarget != null) {
                taskViewSimulator.setPreview(closingAppTarget)
            }
            // The simulator is laid out at the display rotation and then fills
            // tempHomeToWindowPositionMap. The inverse of that map moves the start rect into home
            // space, and the map itself moves each animated rect back into window space.
            taskViewSimulator.setLayoutRotation(displayRotation, displayRotation)
            taskViewSimulator.applyWindowToHomeRotation(tempHomeToWindowPositionMap)
            val orientationHandler = taskViewSimulator.orientationState.orientationHandler
            val handler = TaskViewCommonUtils.getPagedOrientationHandler(
                controllerRotation,
                displayRotation,
                orientationHandler
            )
            val dp = launcher.deviceProfile

            // Fetched before the animator starts. getIconLeash leaves the icon visible but at
            // alpha 0, so nothing shows until the first frame sets the card alpha.
            val iconLeash = getIconLeash(
                appTargets, openingLeash, openingTaskLeash,
                handler.rotation, dp
            )
            // The start rect goes through the simulator's matrix and then the window-to-home
            // rotation, so it is in the same space as targetRect for the interpolation.
            taskViewSimulator.currentMatrix.mapRect(startRectF)
            tempHomeToWindowPositionMap.invert(mWindowToHomeRotationMatrix)
            mWindowToHomeRotationMatrix.mapRect(startRectF)
            val currentWindowWidth = startRectF.width()
            val currentWindowHeight = startRectF.height()

            // delta is the height difference between the start window and the target rect scaled
            // to the window's width. Example: a 1080x2400 window and a 400x400 target give a ratio
            // of 2.7, a scaled height of 1080 and a delta of 1320. It is passed to every crop
            // update.
            val widthRatio = currentWindowWidth / targetRect.width()
            val delta = abs(currentWindowHeight - targetRect.height() * widthRatio)

            // Index 0 holds the card width, either the icon leash width or 478, and index 1 holds
            // the icon corner radius. Both are used for the card's scale and radius on each frame.
            val iconInfo = floatArrayOf(0f, 0f, 0f)
            iconInfo[0] = iconLeash?.width?.toFloat() ?: ASSISTANT_SCREEN_CARD_DEFAULT_WIDTH
            val cornerRadiusHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_CLOSING)
            iconInfo[1] = cornerRadiusHelper.getIconRadius(launcher, iconLeash != null)
            iconInfo[2] = launcher.resources?.getDimensionPixelSize(R.dimen.assistant_screen_card_padding)!!.toFloat()

            // Gives the corner-radius helper the orientation, window bounds and card size. Its
            // startRadius and endRadius are then read in the per-frame radius blend.
            cornerRadiusHelper.setRadiusByOrientation(
                false,
                handler,
                windowBounds,
                iconInfo[0],
                iconInfo[1]
            )
            cornerRadiusHelper.setWindowRadiusByScene(true, launcher)

            val animator = AppTransitionValueAnimator(
                0f,
                startRectF, targetRect
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    "getClosingWindowAnimators-final: " +
                        "startBounds = " + startRectF.toShortString() +
                        ", targetBounds = " + targetRect.toShortString() +
                        ", asstScreenWidth=$asstScreenWidth" +
                        ", orientationHandler = " + handler
                )
            }
            // Task layers are restored and applied at once, outside the applier, so the targets
            // are stacked correctly before the first scheduled frame.
            val initTransaction = SurfaceTransaction()
            LauncherRemoteAnimUtil.restoreTaskLayer(initTransaction, 1, appTargets, true)
            initTransaction.setVsyncId()
            initTransaction.transaction.apply()
            // Captured by the update listener and cleared in onAnimationStart if a swipe to
            // recents is already under way. After that, the card surface is no longer moved.
            var iconAnimFlag = true
            // Runs on each animation frame with the interpolated rect in home space and a progress
            // from 0 to 1.
            animator.addTransitionUpdateListener { currentRect, _, progress ->
                AssistantScreenState.setContentAlpha(
                    Utilities.mapToRange(progress, 0f, 1f, 0f, 1f, Interpolators.ASSISTANT_SCREEN_BACK)
                )
                // Only the first weight, the window's, is used. The card radius below uses the
                // same weight.
                val radiusWeight =
                    cornerRadiusHelper.getRadiusWeightByWidth(
                        currentRect.width(),
                        targetRect.width().toInt(),
                        startRectF.width().toInt(),
                        false,
                        progress
                    )[0]
                val surfaceTransaction = SurfaceTransaction()
                // Maps the home-space rect back into window coordinates. Scale and translation are
                // computed from that.
                tempHomeToWindowPositionMap.mapRect(mCurrentRect, currentRect)
                val assistScrollOffset = (assistScrollProgress - 1f) * asstScreenWidth
                var windowAlpha = 0f
                val count = appTargets.size
                for (i in count - 1 downTo 0) {
                    val app = appTargets[i]
                    val builder = surfaceTransaction.forSurface(app.leash)
                    val sourceBounds = app.localBounds
                    if (sourceBounds != null) {
                        // Default position from local bounds or the target's position. Targets
                        // with mode 1 replace it with the animated rect's offset from the window
                        // bounds.
                        tmpPos[sourceBounds.left.toFloat()] = sourceBounds.top.toFloat()
                    } else {
                        tmpPos[app.position.x.toFloat()] = app.position.y.toFloat()
                    }
                    // The target's own size with its origin at 0,0. Only targets whose mode is not
                    // 1 use it as their crop.
                    val appCropRect = Rect(app.screenSpaceBounds)
                    appCropRect.offsetTo(0, 0)
                    if (app.mode == 1) {
                        // Scale of the animated rect against the original window bounds. It is
                        // applied uniformly before the translation.
                        val scale = handler.calculateScale(mCurrentRect, windowBounds)
                        tmpPos.x = (
                            mCurrentRect.left -
                                windowBounds.left + assistScrollOffset
                            )
                        tmpPos.y = mCurrentRect.top - windowBounds.top
                        val cornerRadius: Float
                        // Example: at progress 0.3, middle = 0.3 / 0.55 ≈ 0.545, so crop and
                        // radius are partway and alpha is 1. At 0.7, alpha = 1 - (0.7 - 0.55) /
                        // 0.35 ≈ 0.571 at the end radius and full crop. At 0.95, alpha is 0.
                        if (progress > CLOSE_WINDOW_STOP_CLIP) {
                            windowAlpha =
                                if (progress >= CLOSE_ICON_ALPHA_THRESHOLD) {
                                    0f
                                } else {
                                    Utilities.boundToRange(
                                        Utilities.mapToRange(
                                            progress,
                                            CLOSE_WINDOW_STOP_CLIP,
                                            CLOSE_ICON_ALPHA_THRESHOLD,
                                            1f,
                                            0f,
                                            Interpolators.LINEAR
                                        ),
                                        0f,
                                        1f
                                    )
                                }
                            cornerRadius = cornerRadiusHelper.endRadius
                            handler.updateAssistantScreenWindowCrop(
                                cropRect,
                                windowBounds, 1.0f, delta
                            )
                            handler.calculateTaskViewWindowTranslationX(
                                tmpPos,
                                mCurrentRect,
                                windowBounds,
                                scale
                            )
                        } else {
                            val middle = Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    CLOSE_WINDOW_START_CLIP,
                                    CLOSE_WINDOW_STOP_CLIP,
                                    0f,
                                    1f,
                                    Interpolators.LINEAR
                                ),
                                0f,
                                1f
                            )
                            cornerRadius = Utilities.mapRange(
                                middle, cornerRadiusHelper.startRadius, cornerRadiusHelper.endRadius
                            )
                            handler.updateAssistantScreenWindowCrop(
                                cropRect,
                                windowBounds, middle, delta
                            )
                            handler.calculateTaskViewWindowTranslationX(
                                tmpPos,
                                mCurrentRect,
                                windowBounds,
                                scale
                            )
                            windowAlpha = 1f
                        }
                        // Scale first, then translate, so the translation is in screen pixels and
                        // not scaled again.
                        tmpMatrix.setScale(scale, scale)
                        tmpMatrix.postTranslate(tmpPos.x, tmpPos.y)
                        if (LogUtils.isLoggableVerbose()) {
                            LogUtils.v(
                                "",
                                TAG,
                                "onAnimationUpdate: " +
                                    "progress = " + progress +
                                    ", windowAlpha = " + windowAlpha +
                                    ", tmpPos_x = " + tmpPos.x +
                                    ", tmpPos_y = " + tmpPos.y +
                                    ", assisScroll=" + assistScrollProgress +
                                    ", cornerRadius = " + cornerRadius +
                                    ", currentRect = " + currentRect +
                                    ", mCropRect = " + cropRect +
                                    ", cardRect = " + cardRectF +
                                    ", delta = " + delta +
                                    ", scale = " + scale
                            )
                        }
                        builder
                            .setMatrix(tmpMatrix)
                            .setWindowCrop(cropRect)
                            .setAlpha(windowAlpha)
                            .setCornerRadius(
                                cornerRadius,
                                radiusWeight,
                                cornerRadiusHelper.windowVersion
                            )
                    } else {
                        // Targets whose mode is not 1 keep their own position, full crop and full
                        // alpha for the whole animation.
                        tmpMatrix.setTranslate(
                            tmpPos.x,
                            tmpPos.y
                        )
                        builder.setMatrix(tmpMatrix)
                            .setWindowCrop(appCropRect)
                            .setAlpha(1f)
                    }
                }
                // The card is shown only while the window is not fully opaque
                val cardAlpha = if (1f - windowAlpha > 0) 1f else 0f

                // Example: a current rect 239 wide with a card 478 wide gives a card image scale
                // of 0.5.
                val cardImageScale = currentRect.width() / iconInfo[0]
                // 裁减标准：窗口状态 -> 卡片状态，动效过程中为正方形
                // 最高Y坐标不变，高度要正方形
                val draggingTopIndent = Math.abs(
                    (1 - progress) * (startRectF.height() - startRectF.width()) / 2
                )
                cardRectF.set(
                    currentRect.left,
                    currentRect.top + draggingTopIndent,
                    currentRect.right,
                    currentRect.top + draggingTopIndent + currentRect.width()
                )
                // 卡片高度强制为正方形，这里调整圆角底部裁切
                val fixHeight = currentRect.width().coerceAtMost(currentRect.height())
                // In landscape and seascape the square card is aligned to the bottom of the
                // animated rect; otherwise it is aligned to the top. Example: a 300x500 rect gives
                // fixHeight 300, so in portrait the card spans from top to top + 300.
                if (handler == PagedOrientationHandler.LANDSCAPE) {
                    cardRectF.set(
                        currentRect.left,
                        currentRect.bottom - fixHeight,
                        currentRect.right,
                        currentRect.bottom
                    )
                } else if (handler == PagedOrientationHandler.SEASCAPE) {
                    cardRectF.set(
                        currentRect.left,
                        currentRect.bottom - fixHeight,
                        currentRect.right,
                        currentRect.bottom
                    )
                } else {
                    cardRectF.set(
                        currentRect.left,
                        currentRect.top,
                        currentRect.right,
                        currentRect.top + fixHeight
                    )
                }
                // Moves the card surface only while iconAnimFlag holds. It is scaled, shifted by
                // the assistant scroll offset, cropped to its own size and faded with cardAlpha.
                if (iconAnimFlag) {
                    iconLeash?.let {
                        cardMatrix.setScale(cardImageScale, cardImageScale)
                        cardMatrix.postTranslate(cardRectF.left + assistScrollOffset, cardRectF.top)
                        cardCropRect.set(0, 0, it.width, it.height)
                        // The corner radius scales with the card's width. Example: a card 239
                        // wide, an icon 478 wide and an icon radius of 40 give 20.
                        val cornerRadius = cardRectF.width() / iconInfo[0] * iconInfo[1]
                        surfaceTransaction
                            .forSurface(it).setAlpha(cardAlpha)
                            .setWindowCrop(cardCropRect).setMatrix(cardMatrix)
                            .setCornerRadius(
                                cornerRadius,
                                radiusWeight,
                                cornerRadiusHelper.windowVersion
                            )
                    }
                }
                // Each frame's transaction goes through the applier tied to the drag layer instead
                // of being applied directly.
                applier.scheduleApply(surfaceTransaction)
            }

            animator.addAnimatorListener(object : AnimatorListenerAdapter() {
                // Sets the assistant content alpha to 0, or, on older versions, tells the overlay
                // through onViewAlphaChanged. It then announces the start, saves the card leash
                // with the overlay, and records the animator and leash in the singleton fields.
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.d("", TAG, "getMenuClosingWindowAnimators-onAnimationStart()")
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.LIGHT_MENU_BACK_TO_ASSISTANT)
                    val listener = launcher.overlayManager as? LauncherCallbacksImp
                    if (AssistantScreenState.isContentAlphaSupported()) {
                        AssistantScreenState.setContentAlpha(0f)
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() >= 1 && listener != null) {
                        listener.onViewAlphaChanged(0f)
                    }
                    listener?.onRecentsAnimationStart()
                    val extra = Bundle()
                    extra.putObject("viewLeash", iconLeash)
                    listener?.onRecentsAnimationSurfaceSave(extra)
                    mValueAnimator = animator.animator
                    // mCardLeash must be set before checkJumpIconAnima, because setIconInvisiable
                    // reads it to hide the card.
                    mCardLeash = iconLeash
                    iconAnimFlag = !checkJumpIconAnima(launcher)
                }

                // Moves the card under the assistant window surface first, then restores the
                // content alpha and reports the finish with the leash and endTarget. The tracked
                // fields are cleared last, so assistantRemoteAnimaRunning and
                // endAssistantRemoteAnima no longer see this animation.
                override fun onAnimationEnd(animation: Animator) {
                    reparentAssistantScreen(iconLeash)
                    LogUtils.d("", TAG, "getMenuClosingWindowAnimators-onAnimationEnd()")
                    val extra = Bundle()
                    extra.putObject("viewLeash", iconLeash)
                    extra.putInt("endTarget", TARGET_ASSISTANT_SCREEN)
                    val overlayManager = launcher.overlayManager
                    if (AssistantScreenState.isContentAlphaSupported()) {
                        AssistantScreenState.restoreContentAlpha()
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() >= 1) {
                        (overlayManager as? LauncherCallbacksImp)?.onViewAlphaChanged(1f)
                    }
                    val listener = overlayManager as? LauncherCallbacksImp
                    val isCapturedByShell = listener?.onRecentsAnimationFinished(extra)
                    // The result is null when the overlay manager is not a LauncherCallbacksImp.
                    // Only an explicit false removes the leash here. On true, the leash is left in
                    // place.
                    if (isCapturedByShell == false) {
                        removeViewLeash(iconLeash)
                    }
                    // A LaunchViewInfo already marked for the next card launch is kept. Otherwise
                    // the stored info is cleared after the animation.
                    if (!RemoteAnimationUtil.isNextCardLauncherViewInfo()) {
                        RemoteAnimationUtil.clearLaunchViewInfo()
                    }
                    mValueAnimator = null
                    mCardLeash = null
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LIGHT_MENU_BACK_TO_ASSISTANT)
                }
            })
            return animator.animator
        }

        /**
         * The spring version of the closing animation. It springs from the mapped window bounds to
         * the card rect, with optional break-scene first-frame data from result.
         * RectTransformHelper and IconLayerUpdater turn each frame's rect into window and icon
         * surface parameters. Its start and end handling matches the ValueAnimator path, but it
         * tracks mRectFSpringAnim and removes its own listener at the end.
         */
        @JvmStatic
        fun getMenuClosingWindowSpringAnimators(
            launcher: com.android.launcher3.Launcher,
            appTargets: Array<RemoteAnimationTargetCompat>,
            result: LauncherAnimationRunner.AnimationResult?,
            possibleStartCornerRadius: Float,
            windowRectF: RectF,
            possibleStartRect: RectF?
        ): CustomRectFSpringAnim {
            // possibleStartRect, when given, replaces windowRectF as the rect passed to
            // RectTransformHelper and as the base of startScale. The spring itself starts from
            // startBounds.
            val startRectF = RectF(possibleStartRect ?: windowRectF)
            val closingPkg = TaskViewCommonUtils.findClosingAppPackage(appTargets)
            val openingLeash = TaskViewCommonUtils.getOpeningAppsLeash(appTargets)
            val openingTaskLeash = getOpeningAppsTaskLeash(appTargets)
            var targetRect = RemoteAnimationUtil.getTargetRectByTargets(appTargets)
            if (targetRect.isEmpty) {
                targetRect = LauncherAnimWindowRectUtils.getOplusWindowTargetRect(launcher.deviceProfile)
            }
            val windowBounds = TaskViewCommonUtils.getWindowBounds(
                appTargets,
                1
            )
            val startBounds = RectF(windowBounds)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getClosingWindowAnimators: closingPkg = " + closingPkg +
                        ", startBounds = " + startBounds.toShortString() +
                        ", targetBounds = " + targetRect.toShortString()
                )
            }

            // transform
            val mWindowToHomeRotationMatrix = Matrix()
            val tempHomeToWindowPositionMap = Matrix()
            val displayRotation = DisplayController.INSTANCE[launcher].info.rotation
            val controllerRotation = launcher.display.rotation
            val closingAppTarget = TaskViewCommonUtils.getClosingAppTarget(appTargets)
            val recentsView = launcher.getOverviewPanel<View>() as RecentsView<*, *>
            val taskViewSimulator: TaskViewSimulator = TaskViewSimulator(launcher, recentsView.sizeStrategy)
            taskViewSimulator.setDp(launcher.deviceProfile)
            if (closingAppTarget != null) {
                taskViewSimulator.setPreview(closingAppTarget)
            }

            taskViewSimulator.setLayoutRotation(displayRotation, displayRotation)
            taskViewSimulator.applyWindowToHomeRotation(tempHomeToWindowPositionMap)
            // isTranslucent can be null when there is no closing target. The checks below compare
            // against false, so a null skips the content-alpha changes.
            val taskRemoteAnimationCompat = closingAppTarget
            val isTransientSurface = taskRemoteAnimationCompat?.isTranslucent

            taskViewSimulator.currentMatrix.mapRect(startBounds)
            tempHomeToWindowPositionMap.invert(mWindowToHomeRotationMatrix)
            mWindowToHomeRotationMatrix.mapRect(startBounds)

            // handler
            val orientationHandler = taskViewSimulator.orientationState.orientationHandler
            val handler = TaskViewCommonUtils.getPagedOrientationHandler(
                controllerRotation,
                displayRotation,
                orientationHandler
            )
            // A second home-to-window map from the same simulator. It maps every spring frame into
            // window space and is also passed to the first-frame setup.
            val homeToWindowPositionMap = Matrix()
            val windowToHomePositionMap = Matrix()
            taskViewSimulator.applyWindowToHomeRotation(homeToWindowPositionMap)
            homeToWindowPositionMap.invert(windowToHomePositionMap)

            var dp = launcher.deviceProfile

            val iconLeash = getIconLeash(
                appTargets, openingLeash, openingTaskLeash,
                handler.rotation, dp
            )
            val springAnim = CustomRectFSpringAnim(
                startBounds,
                targetRect, PointF(1.0f, 0.0f), true
            )

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getClosingWindowAnimators-final: " +
                        "startBounds = " + startBounds.toShortString() +
                        ", targetBounds = " + targetRect.toShortString() +
                        ", asstScreenWidth=$asstScreenWidth" +
                        ", orientationHandler = " + handler
                )
            }
            dp = launcher.deviceProfile

            val cornerRadiusHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_SPRING_CLOSING)

            cornerRadiusHelper.setWindowRadiusByScene(true, launcher)
            // 适配：大窗到大窗的过渡动画的圆角要根据传进来的圆角变化
            val iconStartCornerRadius: Float
            // && binds tighter than ||, so the radius is 0 either in multi-window mode on a device
            // that is not large-display, or whenever the screen-drag offset state is active.
            val cropRadius = if ((
                        dp.config().isMultiWindowMode &&
                            !ScreenUtils.isLargeDisplayDevice() ||
                            OplusScreenDragUtil.isOffsetState()
                        )
            ) {
                0.0f
            } else {
                cornerRadiusHelper.startRadius
            }
            // -1 is the sentinel for no radius passed in. In that case the spring starts from
            // cropRadius.
            if (possibleStartCornerRadius != -1.0f) {
                iconStartCornerRadius = possibleStartCornerRadius
            } else {
                iconStartCornerRadius = cropRadius
            }

            // With no icon leash, the launcher's icon size stands in for the card width in the
            // radius setup.
            val iconWidth = iconLeash?.getWidth()?.toFloat()
                ?: dp.icon().iconSizePx.toFloat()
            val iconCornerRadius = cornerRadiusHelper.getIconRadius(launcher, iconLeash != null)
            val currentDisplayRotation = DisplayController.INSTANCE[launcher]
                .getInfo().rotation
            val animType = CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME_ASSISTANT
            val rectTransformHelper = RectTransformHelper(
                startRectF, windowBounds,
                animType
            )
            val transformParams = RectTransformHelper.TransformParams()

            // The transform parameters take their original size from the card target rect before
            // the crop strategies are chosen.
            transformParams.originWidth = targetRect.width()
            transformParams.originHeight = targetRect.height()

            rectTransformHelper.getWindowCropStrategy(
                transformParams,
                targetRect, currentDisplayRotation, false
            )
            rectTransformHelper.initIconCropStrategy(transformParams)
            val currentOrientationHandler = rectTransformHelper.calculateOrientationHandler(
                transformParams,
                true, true, currentDisplayRotation
            )
            cornerRadiusHelper.setRadiusByOrientation(
                false, currentOrientationHandler, windowBounds,
                iconWidth, iconCornerRadius
            )
            springAnim.setStartRadius(iconStartCornerRadius)
            // Tracking comes from the screen height and the target rect. Together with the zero
            // start velocity, it shapes how the spring moves toward the card.
            springAnim.setTracking(
                RectTransformHelper.getTracking(dp.config().heightPx, targetRect)
            )
            springAnim.setVelocity(0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
            springAnim.setEndRadius(cornerRadiusHelper.endRadius)
            springAnim.mLimitRadioFlag = true
            // Gets the first frame ready from result's break parameters when there are any. result
            // may be null, in which case null is passed.
            springAnim.initFirstFrameForBreakScene(
                result?.breakParam, rectTransformHelper, homeToWindowPositionMap,
                transformParams
            )
            OplusLauncherRadiusWeightHelper()
            val transactionHelper = CreateTransactionHelper()
            val fixedWindowRectF = RectF()

            // The workspace scroll and page are captured once, so calculateScrollOffset can
            // measure on each frame how far the workspace moved since the start.
            val workspaceStartScrollX = launcher.workspace.scrollX
            val startWorkSpacePage = launcher.workspace.mCurrentPage
            // Example: a possibleStartRect 540 wide over a windowRectF 1080 wide gives 0.5.
            // Without a start rect the scale can reach 1.0.
            val startScale = if (possibleStartRect != null) {
                possibleStartRect.width() / windowRectF.width()
            } else {
                1.0f
            }
            val updater = IconLayerUpdater(animType, null, null, false, false)
            var iconAnimFlag = true
            // Read once, when the animation is built, and passed to every icon surface update.
            val supportAssistantOnePix = supportAssistantOnePix(launcher)
            springAnim.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
                override fun onUpdate(
                    curRectF: RectF,
                    progress: Float,
                    radio: Float,
                    radius: Float,
                    alpha: Float,
                    blur: Float
                ) {
                    // A NaN progress or rect edge skips the spring to its end. The end listener
                    // then does the cleanup, and this frame is not applied.
                    if (progress.isNaN() || isInvalidRectF(curRectF)) {
                        LogUtils.w(
                            TAG,
                            "onUpdate: invalid currentRect = $curRectF progress = $progress"
                        )
                        springAnim.skipToEnd()
                        return
                    }
                    transformParams.setProgress(progress)
                    homeToWindowPositionMap.mapRect(fixedWindowRectF, curRectF)

                    val surfaceTransaction = transactionHelper.createSurfaceTransaction()
                    // The content alpha follows progress only when the closing target is known to
                    // be opaque.
                    if (AssistantScreenState.isContentAlphaSupported() && isTransientSurface == false) {
                        AssistantScreenState.updateContentAlpha(
                            Utilities.mapToRange(
                                progress,
                                0f,
                                1f,
                                0f,
                                1f,
                                Interpolators.ASSISTANT_SCREEN_BACK
                            ),
                            false
                        )
                    }
                    val windowAlpha = RectTransformHelper.calculateWindowAlpha(
                        transformParams, false
                    )
                    val workScrollOffset = TransitionManager.calculateScrollOffset(
                        false, false, launcher.workspace, workspaceStartScrollX,
                        (launcher as Launcher).floatingIconContainer, windowAlpha, 0, null, startWorkSpacePage
                    )

                    val scaleProgress = rectTransformHelper.calculateWindowScale(
                        transformParams, fixedWindowRectF, true
                    )
                    // Maps the helper's scale progress linearly into 0..startScale. Example: 0.5
                    // with startScale 1.0 gives 0.5.
                    val scale = Utilities.mapToRange(
                        scaleProgress,
                        0f,
                        1f,
                        0f,
                        startScale,
                        Interpolators.LINEAR
                    )
                    val assistScrollOffset = (assistScrollProgress - 1f) * asstScreenWidth
                    // The assistant offset is truncated with toInt, toward zero, before it is
                    // added. Example: -200.7 becomes -200. The same offset is added to X below.
                    transformParams.setWorkspaceScrollOffset(workScrollOffset + assistScrollOffset.toInt())

                    transformParams.setAlpha(windowAlpha)
                    transformParams.setScale(scale)
                    transformParams.setRadius(radius)
                    transformParams.setBaseAppRadius(radius)

                    transformParams.setX(fixedWindowRectF.left + workScrollOffset + assistScrollOffset.toInt())
                    transformParams.setY(fixedWindowRectF.top)
                    transformParams.setRadio(radio)

                    // Index 0 is the window radius weight and index 1 is the icon radius weight.
                    // Both come from the current width between the start and target widths.
                    val widths = cornerRadiusHelper.getRadiusWeightByWidth(
                        curRectF.width(),
                        targetRect.width().toInt(), startBounds.width().toInt(), false,
                        progress
                    )
                    transformParams.setWindowRadiusWeight(widths[0])
                    transformParams.setIconRadiusWeight(widths[1])

                    // The icon surface follows the spring only until checkJumpIconAnima reports a
                    // swipe to recents.
                    if (iconAnimFlag) {
                        updater.updateClientIconSurface(
                            curRectF, transformParams,
                            surfaceTransaction, false, iconLeash, supportAssistantOnePix
                        )
                    }
                    // Applies the window surface parameters to the targets with mode 1, in the
                    // same transaction as the icon update.
                    rectTransformHelper.applySurfaceParams(
                        transformParams, appTargets, 1,
                        surfaceTransaction, result?.breakParam,
                        fixedWindowRectF
                    )
                }
            })

            springAnim.addAnimatorListener(object : NullableAnimatorListener {
                // Same start handling as the ValueAnimator path, except the content alpha is
                // changed only for a closing target known to be opaque. It tracks the spring, not
                // a ValueAnimator.
                override fun onAnimationStart(animation: Animator?) {
                    LogUtils.i(TAG, "getMenuClosingWindowAnimators-onAnimationStart(),spring")
                    val listener = launcher.overlayManager as? LauncherCallbacksImp
                    if (AssistantScreenState.isContentAlphaSupported() && isTransientSurface == false) {
                        AssistantScreenState.setContentAlpha(0f)
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() >= 1 &&
                        isTransientSurface == false && listener != null
                    ) {
                        listener.onViewAlphaChanged(0f)
                    }
                    listener?.onRecentsAnimationStart()
                    val extra = Bundle()
                    extra.putObject("viewLeash", iconLeash)
                    listener?.onRecentsAnimationSurfaceSave(extra)
                    mRectFSpringAnim = springAnim
                    mCardLeash = iconLeash
                    iconAnimFlag = !checkJumpIconAnima(launcher)
                }

                // Hands the card to the assistant window, restores the alpha, reports the finish
                // and clears the tracked state. It then removes this listener, so the spring does
                // not call it again.
                override fun onAnimationEnd(animation: Animator?) {
                    reparentAssistantScreen(iconLeash)
                    LogUtils.i(TAG, "getMenuClosingWindowAnimators-onAnimationEnd(),spring")
                    val extra = Bundle()
                    extra.putObject("viewLeash", iconLeash)
                    extra.putInt("endTarget", TARGET_ASSISTANT_SCREEN)
                    val overlayManager = launcher.overlayManager
                    if (AssistantScreenState.isContentAlphaSupported()) {
                        AssistantScreenState.restoreContentAlpha()
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() >= 1) {
                        (overlayManager as? LauncherCallbacksImp)?.onViewAlphaChanged(1f)
                    }
                    val listener = overlayManager as? LauncherCallbacksImp
                    val isCapturedByShell = listener?.onRecentsAnimationFinished(extra)
                    if (isCapturedByShell == false) {
                        removeViewLeash(iconLeash)
                    }
                    if (!RemoteAnimationUtil.isNextCardLauncherViewInfo()) {
                        RemoteAnimationUtil.clearLaunchViewInfo()
                    }

                    mRectFSpringAnim = null
                    mCardLeash = null
                    springAnim.removeAnimatorListener(this)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    LogUtils.i(TAG, "getMenuClosingWindowAnimators-onAnimationRepeat(),spring")
                }
            })
            return springAnim
        }
    }

    /**
     * Gets the icon leash for the card from the remote targets. A missing or invalid leash returns
     * null. When both opening leashes are valid, the icon is reparented onto the opening task
     * leash. For 90 and 270 degree rotations it goes instead under a new leash rotated to portrait
     * on the opening app leash. In every case the icon is made visible, put on the top layer and
     * set to alpha 0, so the closing animation fades it in itself.
     */
    fun getIconLeash(
        appTargets: Array<RemoteAnimationTargetCompat>,
        openingLeash: SurfaceControl?,
        openingTaskLeash: SurfaceControl?,
        rotation: Int,
        dp: DeviceProfile
    ): SurfaceControl? {
        val iconLeash = RemoteAnimationUtil.getIconLeash(appTargets)
        if (iconLeash == null) {
            return null
        } else if (!iconLeash.isValid) {
            LogUtils.e(TAG, "getIconLeash, icon is inValid")
            return null
        }

        val iconInvisibleApply = SurfaceControl.Transaction()
        // The reparenting and the apply are done while holding
        // RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK, together with the validity checks
        // above them.
        synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
            if (openingLeash != null && openingLeash.isValid && openingTaskLeash != null &&
                openingTaskLeash.isValid
            ) {
                // createAnimLeash returns null for 0 and 180 degree rotations. Then the icon goes
                // straight under the task leash with no extra matrix.
                val viewLeash = createAnimLeash(iconLeash, openingLeash, iconInvisibleApply, rotation)
                if (viewLeash != null) {
                    transformIconLeashToPortrait(
                        viewLeash,
                        iconInvisibleApply,
                        rotation,
                        dp.config().widthPx.toFloat(),
                        dp.config().heightPx.toFloat()
                    )
                    iconInvisibleApply.reparent(iconLeash, viewLeash)
                } else {
                    iconInvisibleApply.reparent(iconLeash, openingTaskLeash)
                }
            }

            iconInvisibleApply.setVisibility(iconLeash, true)
            iconInvisibleApply.setLayer(iconLeash, Int.MAX_VALUE)
            iconInvisibleApply.setAlpha(iconLeash, 0.0f)
            iconInvisibleApply.apply()
        }
        return iconLeash
    }

    /**
     * Returns the task leash of the first target in opening mode. It returns null when no target
     * is opening.
     */
    @JvmStatic
    fun getOpeningAppsTaskLeash(appTargets: Array<RemoteAnimationTargetCompat>): SurfaceControl? {
        var result: RemoteAnimationTargetCompat? = null
        for (app in appTargets) {
            if (app.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                result = app
                break
            }
        }
        return result?.taskLeash
    }

    /**
     * Makes the card a child of the assistant window surface, on its top layer, so it stays with
     * that window after the animation. Visibility and alpha are left unchanged. If either surface
     * is null or invalid, it logs and changes nothing.
     */
    fun reparentAssistantScreen(iconLeash: SurfaceControl?) {
        val assistantScreenScWindowState: SurfaceControl? = AssistantScreenState.getWindowSurface()
        if (assistantScreenScWindowState == null || !assistantScreenScWindowState.isValid ||
            iconLeash == null || !iconLeash.isValid
        ) {
            LogUtils.e(
                TAG, "reparentAssistantScreen, " +
                    "assistantScreenScWindowState?.isValid:" + assistantScreenScWindowState?.isValid +
                    " iconLeash?.isValid:" + iconLeash?.isValid
            )
            return
        }
        LogUtils.i(TAG, "reparentAssistantScreen, not set visiable and alpha")
        val transaction = SurfaceControl.Transaction()
        transaction.reparent(
            iconLeash,
            assistantScreenScWindowState
        ).setLayer(iconLeash, Int.MAX_VALUE).apply()
    }

    /**
     * Copies the fields to locals first, because ending the animators can run their end listeners,
     * which null those fields. It ends the ValueAnimator, skips the spring to its end, and then
     * hides whatever card leash is still tracked.
     */
    fun endAssistantRemoteAnima() {
        val valueAnimator = mValueAnimator
        val rectFSpringAnim = mRectFSpringAnim
        val cardLeash = mCardLeash
        LogUtils.i(
            TAG,
            "hideIconSurface mValueAnimator:$valueAnimator mRectFSpringAnim:$rectFSpringAnim mCardLeash:$cardLeash"
        )
        if (valueAnimator != null) {
            valueAnimator.end()
        }
        if (rectFSpringAnim != null) {
            rectFSpringAnim.skipToEnd()
        }
        setIconInvisiable()
    }
}
