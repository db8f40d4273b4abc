/*
 * Cross-fades a transient taskbar into the launcher hotseat as icon alignment progresses, and
 * fades the taskbar icon of an app closing to the hotseat. onAnimatorStart builds a
 * PendingAnimation of three 0-to-1 animators (background alpha, hotseat translation, icon alpha)
 * and wraps it in a playback controller that onUpdate scrubs by alignment ratio instead of playing
 * in time. setHotseatAnimatingApp registers matching taskbar icon views with their own
 * AnimatedFloat fades; onUpdate fades them out, while onAppCloseAnimEnd and resetAnimatingApp fade
 * them back in. The started flag gates onUpdate, and onAnimatorEnd or onReset return the hotseat's
 * alpha and translation slots to rest.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusHotseat
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.aligment.ITaskbarIconAlignmentRunner
import com.android.launcher3.util.MultiValueAlpha
import com.android.launcher3.util.OplusMultiValueAlpha
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

import java.lang.ref.WeakReference
import java.util.function.Consumer

/**
 * Constructor arguments are kept as public read-only properties; only the Launcher is wrapped in a
 * WeakReference, so every use goes through launcher.get() and tolerates null.
 */
class TransientTaskbarIconAlignmentRunner(
    launcher: Launcher,
    transientTaskbarBackgroundController: TransientTaskbarBackgroundController?,
    taskbarViewController: OplusTaskbarViewController,
    taskbarStashController: OplusTaskbarStashController,
    taskbarLauncherStateController: OplusTaskbarLauncherStateController?,
    iconAlphaForHome: MultiValueAlpha.AlphaProperty
) : ITaskbarIconAlignmentRunner {

    /**
     * The setter calls onEndValueChange only when the new value differs from the old one; the -1f
     * default means the first assignment of 0f or null does trigger it. onUpdate fades closing-app
     * views only while this is non-null.
     */
    var currentEndValue: Float? = -1f
        set(value) {
            val old = field
            field = value
            if (old != value) {
                onEndValueChange(old, value)
            }
        }

    /**
     * When false, onUpdate still records the ratio and fades closing-app views but leaves the
     * background and icon cross animation where it is. The setter logs five caller frames on a
     * real change when info logging is on.
     */
    var backgroundCrossActive = true
        set(value) {
            if (field != value && LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "change backgroundCrossActive to:$value, caller:${Debug.getCallers(5)}")
            }
            field = value
        }

    val iconAlphaForHome = iconAlphaForHome
    val transientTaskbarBackgroundController = transientTaskbarBackgroundController
    val taskbarViewController = taskbarViewController
    val taskbarStashController = taskbarStashController
    val taskbarLauncherStateController = taskbarLauncherStateController
    val launcher: WeakReference<Launcher> = WeakReference(launcher)

    /**
     * Read only by the end-of-animation log line.
     */
    private var currentAlignmentRatio: Float? = null
    /**
     * Insertion order matters: onAppCloseAnimEnd restores the oldest registered view first.
     */
    private val animatingAppViewList: LinkedHashMap<View, AnimatedFloat> = LinkedHashMap()
    /**
     * Holds views whose fade animator has been started and has not yet ended, so a new
     * registration can cancel the old fade.
     */
    private val runningAnimatingAppViewList: HashMap<View, AnimatedFloat> = HashMap()
    /**
     * Set only after onAnimatorStart's checks pass and cleared in onAnimatorEnd; both isAnimating
     * and onUpdate read it.
     */
    private var started = false
    private var backgroundCrossAnim: PendingAnimation? = null
    private var backgroundCrossAnimPlaybackController: AnimatorPlaybackController? = null

    companion object {
        const val TAG = "TransientTaskbarIconAlignmentRunner"

        //AnimatorPlay的progress为背景交叉动画当前进度，当到大于此值时，Hotseat背景显示，TaskBar隐藏
        private const val CROSS_TASKBAR_BG_BEGIN_HIDING_ALPHA = 0.0f
        /**
         * Background phases by progress: the taskbar background fades from 0 to 0.2 and the
         * hotseat background fades in from 0.2 to 1.0, so at 0.6 the hotseat is at (0.6-0.2)/0.8 =
         * 0.5 and the taskbar at 0.
         */
        private const val CROSS_HOTSEAT_BG_BEGIN_SHOWING_ALPHA = 0.2f
        private const val CROSS_HOTSEAT_BG_FULL_SHOWN_ALPHA = 1.0f
        private const val CROSS_TASKBAR_BG_FULL_HIDDEN_ALPHA = 0.2f

        /**
         * Icon phases overlap: hotseat icons fade in from 0.2 to 0.5 while taskbar icons stay at 1
         * until 0.5 and fade out by 0.65, so between 0.2 and 0.65 both sets are partly visible.
         */
        private const val CROSS_TASKBAR_ICON_BEGIN_HIDING_ALPHA = 0.5f
        private const val CROSS_HOTSEAT_ICON_BEGIN_SHOWING_ALPHA = 0.2f
        private const val CROSS_HOTSEAT_ICON_FULL_SHOWN_ALPHA = 0.5f
        private const val CROSS_TASKBAR_ICON_FULL_HIDDEN_ALPHA = 0.65f

        /**
         * Fractions of the icon alignment animation duration; with 300 ms a fade back in lasts 114
         * ms and a fade out 30 ms.
         */
        private const val CLOSING_APP_ANIMA_DURATION_RATIO_TO_VISIBLE = 0.38f
        private const val CLOSING_APP_ANIMA_DURATION_RATIO_TO_INVISIBLE = 0.1f

        /**
         * Delays chosen in onAppCloseAnimEnd by its source string; any other source uses 0.
         */
        private const val CLOSING_APP_ANIMA_START_DELAY_ANIMATE_TO_HOME_END = 50L
        private const val CLOSING_APP_ANIMA_START_DELAY_WHEN_MOTION_PAUSED = 150L

        /**
         * Lives in the companion, so all runner instances share one counter, used only to tie log
         * lines of one run together.
         */
        private var seqId: Long = 0L
    }

    override fun isAnimating(): Boolean {
        return started
    }

    /**
     * Order matters: closing-app views are faded back and the map cleared before the flag drops,
     * and the controller's end is dispatched before the field is nulled.
     */
    fun onAnimatorEnd() {
        val hotseat = launcher.get()?.hotseat
        LogUtils.i(TAG, "TransientTaskbarIconAlignmentRunner end. seqId:$seqId, hotseat:$hotseat, alignmentRatio:$currentAlignmentRatio")
        resetAnimatingApp()
        started = false
        backgroundCrossAnim = null
        backgroundCrossAnimPlaybackController?.dispatchOnEnd()
        backgroundCrossAnimPlaybackController = null
        // While the state controller has alignment callbacks registered, the hotseat's alpha and
        // translation slots are left as the animation set them.
        if (taskbarLauncherStateController?.iconAlignmentStateCallbackHandler?.hasRegisterCallbacks == true) {
            return
        }
        resetHotseatAnimationState()
    }

    /**
     * Returns without setting started when there is no hotseat or no taskbar, so later onUpdate
     * calls are ignored until a start succeeds.
     */
    fun onAnimatorStart(startValue: Float, endValue: Float?) {
        if (launcher.get()?.hotseat == null) {
            LogUtils.e(TAG, "onAnimatorStart but launcher is null!")
            return
        }
        if(!TaskbarStateUtils.isTaskbarPresent()) {
            LogUtils.e(TAG, "onAnimatorStart is not TaskbarPresent!")
            return
        }
        started = true
        // Incremented only for a start that passes the checks.
        increaseSeqId()

        val currentLauncher = launcher.get()
        val hotseat = currentLauncher?.hotseat
        val curLauncherState = currentLauncher?.stateManager?.state
        // Setting the end value may run onEndValueChange, which can start the icon layer's
        // blockable animation when it is 0f.
        currentEndValue = endValue

        // All three animators are added to one PendingAnimation so a single controller fraction
        // drives them together; the 300 ms is the nominal length that fraction maps onto.
        backgroundCrossAnim = PendingAnimation(300L)
        createBackgroundCrossAnim(backgroundCrossAnim!!, hotseat)
        createHotseatTranslationAnim(backgroundCrossAnim!!, hotseat)
        createIconsCrossAnim(backgroundCrossAnim!!, hotseat)
        val controller = backgroundCrossAnim!!.createPlaybackController()
        controller.dispatchOnStart()
        // Runs onUpdate with the start ratio, which records it and, when endValue is non-null,
        // begins fading registered closing-app views; the new controller is stored in the field
        // only after this call.
        onUpdate(startValue)
        backgroundCrossAnimPlaybackController = controller
        LogUtils.i(TAG, "TransientTaskbarIconAlignmentRunner start. seqId:$seqId, startValue:$startValue, endValue:$endValue, " +
                "curLauncherState:$curLauncherState, hotseat.alpha:${hotseat?.alpha},")
    }

    /**
     * Picks the recents animation record while a recents animation runs, otherwise the app-close
     * record, and keeps it only when mIsIconToHotSeat is set. The blockable icon-layer animation
     * starts only when the new end value is 0f, a matching spring animation exists and multi-open
     * is active.
     */
    private fun onEndValueChange(oldEndValue: Float?, newEndValue: Float?) {
        val appTransitionManager = (launcher.get() as? com.android.launcher.Launcher)?.appTransitionManager
        val recentAnimRecord = appTransitionManager?.let {
            if (RecentsViewAnimUtil.isRecentsAnimationRunning) {
                it.recentAnimRecord
            } else {
                it.appCloseAnimRecord
            }
        }?.takeIf { it.mIsIconToHotSeat }
        //仅在滑动回桌面或远程关闭回桌面、且未反向打开时取得弹簧动画
        val rectFSpringAnim = recentAnimRecord?.animatorSet?.takeIf {
            val animType = it.animType
            animType == CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
                    || animType == CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME
        }?.rectFSpringAnim?.takeIf { !it.isReverseToOpen() }
        val stashedInApp = taskbarStashController.isStashedInApp
        LogUtils.i(TAG, "onEndValueChange:$newEndValue, oldEndVal:$oldEndValue, taskbarStashedInApp:$stashedInApp, " +
                "backgroundCrossActive:$backgroundCrossActive, rectFSpringAnim:$rectFSpringAnim")
        if (newEndValue == 0f && rectFSpringAnim != null && recentAnimRecord != null
            && OplusAnimManager.getAnimController().isMultiOpen()) {
            var holder = recentAnimRecord.iconLayerUpdater?.iconLayerHolder
            val iconLayerHolder = recentAnimRecord.iconLayerHolder
            // Prefers the holder the icon layer updater is driving; if it differs from the
            // record's own holder it is still used and the mismatch is logged.
            if (holder != null && holder != recentAnimRecord.iconLayerHolder) {
                LogUtils.w(TAG, "Different iconLayerHolder! updating one:$holder, but got:$iconLayerHolder")
            } else {
                holder = iconLayerHolder
            }
            LogUtils.i(TAG, "onEndValueChange - startBlockableAnim")
            holder?.startBlockableAnim(launcher.get(), false)
        }
    }

    /**
     * Writes slot 1 of the hotseat background alpha and slot 0 of the taskbar background's alpha,
     * leaving other slots to other owners.
     */
    private fun createBackgroundCrossAnim(pa: PendingAnimation, hotseat: OplusHotseat?) {
        val hotseatBgAlphaUpdater = Consumer<Float> { alpha ->
            hotseat?.backgroundAlpha?.get(1)?.value = alpha
        }
        val taskbarBgAlphaUpdater = Consumer<Float> { alpha ->
            transientTaskbarBackgroundController?.backgroundView?.backgroundAlpha?.get(0)?.value = alpha
        }
        pa.add(ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { a ->
                val progress = backgroundCrossAnimPlaybackController?.progressFraction ?: (a.animatedValue as Float)
                val newAlphaHotseat = if (progress >= CROSS_HOTSEAT_BG_BEGIN_SHOWING_ALPHA) {
                    Utilities.mapBoundToRange(
                        progress,
                        CROSS_HOTSEAT_BG_BEGIN_SHOWING_ALPHA,
                        CROSS_HOTSEAT_BG_FULL_SHOWN_ALPHA,
                        0f,
                        1f,
                        Interpolators.LINEAR
                    )
                } else {
                    0f
                }
                // The taskbar background finishes hiding as the hotseat starts showing: progress
                // 0.1 gives 1 - 0.1/0.2 = 0.5, and anything from 0.2 up gives 0.
                val newAlphaTaskbar =
                    1 - Utilities.mapBoundToRange(
                        progress,
                        CROSS_TASKBAR_BG_BEGIN_HIDING_ALPHA,
                        CROSS_TASKBAR_BG_FULL_HIDDEN_ALPHA,
                        0f,
                        1f,
                        Interpolators.LINEAR
                    )

                hotseatBgAlphaUpdater.accept(newAlphaHotseat)
                taskbarBgAlphaUpdater.accept(newAlphaTaskbar)
            }
        })
    }

    /**
     * Ignores progress entirely; each frame copies the taskbar background's current translationY
     * into hotseat translation slot 1 so the hotseat moves with it.
     */
    private fun createHotseatTranslationAnim(pa: PendingAnimation, hotseat: OplusHotseat?) {
        pa.add(ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { _ ->
                val currentTaskbarBackgroundView = transientTaskbarBackgroundController?.backgroundView ?: return@addUpdateListener
                val taskbarTranslationY = currentTaskbarBackgroundView.backgroundTranslationY
                val hotseatProperty = hotseat?.hotseatTranslationY?.get(1) ?: return@addUpdateListener
                hotseatProperty.value = taskbarTranslationY
            }
        })
    }

    /**
     * Drives hotseat icon alpha slot 1 against the taskbar's iconAlphaForHome property.
     */
    private fun createIconsCrossAnim(pa: PendingAnimation, hotseat: OplusHotseat?) {
        val hotseatAlphaProperty = hotseat?.iconsAlphas?.get(1)
        val taskbarAlphaProperty = iconAlphaForHome
        pa.add(ValueAnimator.ofFloat(0f, 1f).apply {
            // Evaluated once when the animation is built, so hotseat content changes during the
            // run do not switch modes.
            val supportIconCrossAlphaAnimation = supportIconCrossAlphaAnimation(hotseat, taskbarStashController)
            val excludeFolderIconsForDelay: MutableList<Drawable> = mutableListOf()
            taskbarViewController.taskbarView?.children?.forEach {
                if (it is TaskBarFolderIcon) {
                    val mIconsExcludeForDelay = (it.previewBackground)?.bgDrawable ?: return@forEach
                    excludeFolderIconsForDelay.add(mIconsExcludeForDelay)
                }
            }
            addUpdateListener { a ->
                val progress = backgroundCrossAnimPlaybackController?.progressFraction ?: (a.animatedValue as Float)
                val hotseatIconOldAlpha = hotseatAlphaProperty?.value
                val taskbarIconOldAlpha = taskbarAlphaProperty.value
                var newAlphaHotseat: Float
                var newAlphaTaskbar: Float
                // Without cross-fade support the icons swap in one frame at progress 0.2: hotseat
                // 0 to 1 and taskbar 1 to 0.
                if (!supportIconCrossAlphaAnimation) {
                    newAlphaHotseat = if (progress >= CROSS_HOTSEAT_BG_BEGIN_SHOWING_ALPHA) {
                        1f
                    } else {
                        0f
                    }
                    newAlphaTaskbar = 1f - newAlphaHotseat
                } else {
                    // With support, progress 0.35 gives hotseat (0.35-0.2)/0.3 = 0.5 with the
                    // taskbar still at 1, and 0.575 gives hotseat 1 and taskbar 1 - 0.075/0.15 =
                    // 0.5.
                    newAlphaHotseat = if (progress >= CROSS_HOTSEAT_ICON_BEGIN_SHOWING_ALPHA) {
                        Utilities.mapBoundToRange(
                            progress,
                            CROSS_HOTSEAT_ICON_BEGIN_SHOWING_ALPHA,
                            CROSS_HOTSEAT_ICON_FULL_SHOWN_ALPHA,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        )
                    } else {
                        0f
                    }
                    newAlphaTaskbar = 1f
                    if (progress >= CROSS_TASKBAR_ICON_BEGIN_HIDING_ALPHA) {
                        newAlphaTaskbar = 1 - Utilities.mapBoundToRange(
                            progress,
                            CROSS_TASKBAR_ICON_BEGIN_HIDING_ALPHA,
                            CROSS_TASKBAR_ICON_FULL_HIDDEN_ALPHA,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        )
                    }
                }
                // Requests a synced draw of the next frame only on frames where either icon alpha
                // crosses to or away from zero, not on every frame.
                if ((hotseatIconOldAlpha != null && hotseatIconOldAlpha > 0 && newAlphaHotseat == 0f) || (hotseatIconOldAlpha == 0f && newAlphaHotseat > 0) ||
                    (taskbarIconOldAlpha > 0 && newAlphaTaskbar == 0f) || (taskbarIconOldAlpha == 0f && newAlphaTaskbar > 0)) {
                    taskbarLauncherStateController?.requestSyncDrawNexFrame()
                }

                hotseatAlphaProperty?.value = newAlphaHotseat
                taskbarAlphaProperty.value = newAlphaTaskbar
            }
        })
    }

    /**
     * Calls before a successful start, or after the end, are dropped with a warning.
     */
    fun onUpdate(newAlignmentRatio: Float) {
        if (!started) {
            LogUtils.w(TAG, "Update without started, ignored. seqId:$seqId, ratio:$newAlignmentRatio")
            return
        }
        currentAlignmentRatio = newAlignmentRatio
        if (backgroundCrossActive) {
            backgroundCrossAnimPlaybackController?.setPlayFraction(newAlignmentRatio)
        }
        if (currentEndValue != null) {
            // Repeated each update, but updateAnimatingAppView returns early for views already
            // fading to 0, so running fades are not restarted.
            updateAllAnimatingAppViews(toVisible = false)
        }
    }

    /**
     * Unlike resetAnimatingApp, this snaps every registered view to alpha 1 at once, cancelling
     * its fade, and resets the hotseat even when alignment callbacks are registered.
     */
    override fun onReset() {
        super.onReset()
        animatingAppViewList.forEach { (view, anim) ->
            anim.cancelAnimation()
            getClosingAppViewAlphaUpdater(view).accept(1f)
        }
        animatingAppViewList.clear()
        resetHotseatAnimationState()
    }

    /**
     * onAnimatorEnd already fades and clears registered views; onReset then guarantees the hotseat
     * reset that onAnimatorEnd may skip.
     */
    fun onDestroy() {
        onAnimatorEnd()
        onReset()
    }

    /**
     * Starts fades back to 1 for every registered view and empties the map; started animators keep
     * running and stay tracked in runningAnimatingAppViewList until they end.
     */
    override fun resetAnimatingApp() {
        super.resetAnimatingApp()
        LogUtils.i(TAG, "resetAnimatingApp. cur:$animatingAppViewList")
        updateAllAnimatingAppViews(toVisible = true, removeWhenStart = true)
    }

    /**
     * Every taskbar icon whose ItemInfo matches the app on package, item type, component and user
     * is registered, so more than one view can match; views already in the map are skipped. The
     * index is only logged and passed to the parent.
     */
    override fun setHotseatAnimatingApp(indexAtHotseat: Int, itemInfo: ItemInfo) {
        super.setHotseatAnimatingApp(indexAtHotseat, itemInfo)
        LogUtils.i(TAG, "setHotseatClosingApp. index:$indexAtHotseat, item:$itemInfo")
        val taskBarView = taskbarViewController.taskbarView
        taskBarView?.iconViews?.forEach { iconView ->
            if (iconView == null) return@forEach
            //展开容器的ItemInfo取自其第一个子View
            val holder = if (TaskbarUtils.isExpandContainer(iconView)
                && iconView is ViewGroup && (iconView.childCount > 0)) {
                iconView.getChildAt(0)
            } else {
                iconView
            }
            val itemInfoFromView: ItemInfo = holder?.tag as? ItemInfo ?: return@forEach
            val runningAnim = runningAnimatingAppViewList[iconView]
            if (!(itemInfoFromView.targetPackage == itemInfo.targetPackage
                && itemInfoFromView.itemType == itemInfo.itemType
                && itemInfoFromView.targetComponent == itemInfo.targetComponent
                && itemInfoFromView.user == itemInfo.user
                && animatingAppViewList[iconView] == null)
            ) return@forEach

            //如果当前有该应用的淡化动画，则立即取消，用当前值构建一个新的动画
            if (runningAnim != null) {
                runningAnimatingAppViewList.remove(iconView)
                //准备立即取消上一次的动画，更新当前到最新Alpha值
                runningAnim.cancelAnimation()
            }
            // Registered but not started; the fade begins on the next onUpdate or on
            // onAppCloseAnimEnd.
            val newAnim = AnimatedFloat()
            newAnim.value = getClosingAppViewAlpha(iconView)
            newAnim.setUpdateConsumer(getClosingAppViewAlphaUpdater(iconView))
            LogUtils.i(TAG, "New HotseatApp Animator,alpha=${newAnim.value}, pkg:${itemInfoFromView.targetPackage}, " +
                    "runningAnim:$runningAnim")
            animatingAppViewList[iconView] = newAnim
        }
    }

    /**
     * Restores only the oldest registered view per call and does nothing when none is registered.
     * For example, source "motion_pause" fades it back in after 150 ms.
     */
    override fun onAppCloseAnimEnd(source: String) {
        LogUtils.i(TAG, "onAppCloseAnimEnd. source:$source")
        val entry = animatingAppViewList.entries.firstOrNull()?.also { animatingAppViewList.remove(it.key) } ?: return
        val startDelay = when (source) {
            "animate_to_home_end" ->
                CLOSING_APP_ANIMA_START_DELAY_ANIMATE_TO_HOME_END
            "motion_pause" ->
                CLOSING_APP_ANIMA_START_DELAY_WHEN_MOTION_PAUSED
            else -> 0L
        }
        LogUtils.i(TAG, "Reset closing app item: ${entry.key}, startDelay:$startDelay")
        updateAnimatingAppView(true, entry, startDelay)
    }

    /**
     * OplusBubbleTextView uses multi-alpha slot 2 and TaskbarExpandIconContainer slot 1; other
     * multi-alpha views are logged and, like plain views, use View.alpha. The updater below makes
     * the same choice, so reads and writes hit the same slot.
     */
    private fun getClosingAppViewAlpha(view: View): Float {
        var alpha: Float? = null
        if (view is OplusMultiValueAlpha.ISupportMultiAlpha) {
            alpha = if (view is OplusBubbleTextView) {
                view.multiAlpha[2].value
            } else if (view is TaskbarExpandIconContainer) {
                view.multiAlpha[1].value
            } else {
                LogUtils.e(TAG, "Unsupported multi alpha view.$view")
                null
            }
        }
        return alpha ?: view.alpha
    }

    private fun getClosingAppViewAlphaUpdater(view: View): Consumer<Float> {
        var updater: Consumer<Float>? = null
        if (view is OplusMultiValueAlpha.ISupportMultiAlpha) {
            updater = if (view is OplusBubbleTextView) {
                Consumer<Float> { alpha -> view.multiAlpha[2].value = alpha }
            } else if (view is TaskbarExpandIconContainer) {
                Consumer<Float> { alpha -> view.multiAlpha[1].value = alpha }
            } else {
                LogUtils.e(TAG, "Unsupported multi alpha view.$view")
                null
            }
        }
        return updater ?: Consumer<Float> { alpha -> view.alpha = alpha }
    }

    /**
     * removeWhenStart clears the map after the fades are started; the animators keep their own
     * references and continue.
     */
    private fun updateAllAnimatingAppViews(toVisible: Boolean, removeWhenStart: Boolean = false) {
        animatingAppViewList.entries.forEach { entry ->
            updateAnimatingAppView(toVisible, entry, 0L)
        }
        if (removeWhenStart) {
            animatingAppViewList.clear()
        }
    }

    /**
     * Returns early when already animating toward the target, and cancels and returns when either
     * the view's alpha or the AnimatedFloat already equals it.
     */
    private fun updateAnimatingAppView(
        toVisible: Boolean,
        entry: Map.Entry<View, AnimatedFloat>,
        startDelay: Long
    ) {
        val endValue = if (toVisible) 1f else 0f
        if (entry.value.isAnimatingToValue(endValue)) return

        if (getClosingAppViewAlpha(entry.key) == endValue || entry.value.value == endValue) {
            entry.value.cancelAnimation()
            return
        }
        val currentTaskbarTranslationY = taskbarViewController.taskbarView.translationY
        val threshold = taskbarStashController.unstashedHeight - 33
        // A fade out is animated only while the taskbar view sits above this threshold; otherwise
        // its duration is 0 and the icon disappears at once. Fades back in always animate.
        val overTaskbarIconVisibleThreshold = currentTaskbarTranslationY < threshold
        // With the default 300 ms, a fade in lasts 114 ms and a fade out 30 ms.
        val duration = taskbarLauncherStateController?.iconAlignment?.currentAnimation?.duration ?: 300L
        val fadeDuration = (duration * if(toVisible) {
            CLOSING_APP_ANIMA_DURATION_RATIO_TO_VISIBLE
        } else {
            CLOSING_APP_ANIMA_DURATION_RATIO_TO_INVISIBLE
        }).toLong()
        LogUtils.i(
            TAG, "updateAnimatingAppView. toVisible:$toVisible, currentTaskbarTranslationY:$currentTaskbarTranslationY, overTaskbarIconVisibleThreshold" +
                    "$overTaskbarIconVisibleThreshold, fadeDuration:$fadeDuration , view:${entry.key}"
        )
        val objAnim = entry.value.animateToValue(endValue)
        objAnim.duration = if (overTaskbarIconVisibleThreshold || toVisible ) fadeDuration else 0L
        objAnim.startDelay = startDelay
        // Tracked before start; the listener removes it at end, which Animator also reports after
        // a cancel.
        runningAnimatingAppViewList[entry.key] = entry.value
        objAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                runningAnimatingAppViewList.remove(entry.key)
                LogUtils.i(TAG, "ClosingApp anim end.[${getClosingAppViewAlpha(entry.key)}], ${entry.key}")
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtils.i(TAG, "ClosingApp anim start.[${getClosingAppViewAlpha(entry.key)}], ${entry.key}")
            }
        })
        objAnim.start()
    }

    /**
     * Writes slot 1 of each property, the slots the cross animations drive, back to fully visible
     * and untranslated.
     */
    private fun resetHotseatAnimationState() {
        //重置Hotseat的图标透明度、背景透明度和位移
        val hotseat = launcher.get()?.hotseat
        hotseat?.iconsAlphas?.get(1)?.value = 1f
        hotseat?.backgroundAlpha?.get(1)?.value = 1f
        hotseat?.hotseatTranslationY?.get(1)?.value = 0f
    }

    /**
     * Wraps to 0 instead of overflowing.
     */
    private fun increaseSeqId() {
        if (seqId == Long.MAX_VALUE) {
            seqId = 0
        } else {
            seqId++
        }
    }

    /**
     * Level B or B-plus configurations never cross-fade. A null hotseat or item list leaves the
     * index null, so only the stashed-launcher state decides. The themed-icon scan over children
     * runs only when the item scan found nothing (index -1); when the item scan finds an entry,
     * the result also depends only on the stashed state.
     */
    private fun supportIconCrossAlphaAnimation(hotseat: OplusHotseat?, taskbarStashController: OplusTaskbarStashController): Boolean {
        if (LauncherAnimConfig.isLevelBOrBPlus()) {
            return false
        }
        //Hotseat上既没有未安装的项或类型为3的项，也没有主题图标时支持；处于Launcher收起状态时也支持
        var unsupportedIndex: Int? = hotseat?.itemInfoList?.indexOfFirst { item ->
            item.mInstallState?.isInstalled == false || item.itemType == 3
        }
        if (unsupportedIndex != null && unsupportedIndex < 0) {
            unsupportedIndex = hotseat?.children?.indexOfFirst { child ->
                val icon = (child as? BubbleTextView)?.icon
                if (icon is FastBitmapDrawable) {
                    icon.isThemed
                } else false
            }
        }
        val hotseatStatusChangeWithStash = taskbarStashController.isInStashedLauncherState
        return (unsupportedIndex != null && unsupportedIndex < 0) || hotseatStatusChangeWithStash
    }
}
