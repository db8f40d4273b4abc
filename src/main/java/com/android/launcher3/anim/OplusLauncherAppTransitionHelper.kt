package com.android.launcher3.anim

import android.graphics.Rect
import android.graphics.RectF
import android.view.VelocityTracker
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.SellOpenAppCountManager
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

open class OplusLauncherAppTransitionHelper(launcher: BaseQuickstepLauncher, deviceProfile: DeviceProfile) :
    OplusBaseAppTransitionHelper(launcher, deviceProfile) {

    companion object {
        private const val TAG = "OplusLauncherAppTransitionHelper"
        private const val END_TIME_OUT: Long = 100

        // default value of factor
        const val FACTOR: Float = 0.5f
        const val FACTOR_CUSTOM: Float = 1.0f
        const val FACTOR_DOCK : Float = 0.45f
        const val START_SCALE_FROM_RESIDENT_REMOTE: Float = 0.6f
        const val TRANSLCENT_CLASSNAME =
            "com.coloros.childrenspace.view.ChildrenShortCutActivity"

        private const val TO_RECENTS_START_VELOCITY_MAX = 4.0f
        private const val TO_RECENTS_START_VELOCITY_SCROLL_THRESHOLD_FACTOR = 0.55f

        @JvmStatic
        fun hasParent(view: View?) : Boolean {
            // A big-folder item counts as attached through its parent folder icon, not its view
            // parent; null views report false.
            return view?.let {
                if (it is BigFolderItemIcon) {
                    it.parentFolderIcon != null
                } else {
                    it.parent != null
                }
            } ?: false
        }
    }

    private var mAppTransitionAnim: CustomRectFSpringAnim? = null

    private var isUpdateRate120Success: Boolean = false

    private val tempRect1: Rect = Rect()
    private val tempRect2: Rect = Rect()
    private val tempRect3: Rect = Rect()

    @Volatile
    private var pendingTileReverseToAnim: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = null

    /**
     * 根据当前滚动位置与二屏位置的距离，为进入最近任务的动画补充起始速度。
     */
    private fun amendStartVelocityForToRecentsAnim(
        rectAnim: CustomRectFSpringAnim?,
        recentsView: OplusRecentsViewImpl<*, *>?,
        runningTaskView: TaskView?
    ) {
        if (!AppFeatureUtils.isSupportRecentOptimization()) return

        if (rectAnim == null || recentsView == null || runningTaskView == null) return

        val isClickVerticalBottomTask = runningTaskView.taskViewIndex == 0

        // The scroll of page 1 is the reference distance; with one child, or if page 1 sits at
        // scroll 0, there is nothing to map against, so no velocity is added.
        val curAppCardScroll = if (recentsView.childCount > 1) recentsView.getScrollForPage(1).toFloat() else 0f //首次二屏的位置
        if (curAppCardScroll == 0f) return

        val curTaskCardToAppCardScroll: Float = curAppCardScroll - recentsView.currentScroll

        val thresholdScroll = curAppCardScroll * TO_RECENTS_START_VELOCITY_SCROLL_THRESHOLD_FACTOR //二屏位置的0.55作为滑动阈值
        // Only a tap on the task at index 0 gets extra velocity, and only when the remaining
        // distance to page 1 is at least 55% of it; otherwise velocity stays 0.
        val velocityX: Float =  if (isClickVerticalBottomTask && recentsView.childCount > 1
            && curTaskCardToAppCardScroll >= thresholdScroll && curAppCardScroll >= thresholdScroll
        ) {
            // Maps the remaining distance linearly from [threshold, page-1 scroll] onto [0, 4].
            // For example, page-1 scroll 1000 gives threshold 550; a remaining distance of 775
            // yields a start x-velocity of 2.
            Utilities.mapToRange(
                curTaskCardToAppCardScroll.coerceIn(thresholdScroll, curAppCardScroll),
                thresholdScroll, //toFullStartValue
                curAppCardScroll, //toFullEndValue
                0f,
                TO_RECENTS_START_VELOCITY_MAX,
                Interpolators.LINEAR
            )
        } else {
            0f
        }

        // A zero result leaves the animation's existing velocity untouched rather than overwriting
        // it with zeros.
        if (velocityX == 0f) return
        rectAnim.setVelocity(velocityX, 0f, 0f, 0f, 0f)
    }

    /**
     * 堆叠布局下，通过alpha值和alignThumbnailViewOnFrame方法调整截图与应用窗口的显示。
     */
    internal fun checkIntersectionForStackTaskStart(
        transformParams: RectTransformHelper.TransformParams,
        isStackLayout: Boolean,
        recentsView: RecentsView<*, *>,
        runningTaskView: TaskView?,
        isMaximumTranslationZ: Boolean,
        curDisplayWindowRectF: RectF?
    ) {
        if (runningTaskView == null) return
        if (!isStackLayout) return
        // Tasks in an adjacent-page animation keep their current alpha state.
        if (runningTaskView is OplusTaskViewImpl && runningTaskView.isInAdjacentPageAnimation) {
            return
        }

        val isDragToTopRecent: Boolean = recentsView.isInAppToRecentsDraggingState
        // While dragging app-to-recents or chaining into another open record, the alignment check
        // is skipped and the visibility chosen earlier is kept, so the thumbnail and window never
        // flip mid-chain.
        if (isDragToTopRecent || mAppOpenAnimRecord?.nextConnectRecord != null) {
            // The thumbnail layer and the window alpha are always set opposite, so exactly one of
            // them is visible.
            if (mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden == true) {
                runningTaskView.multiAlpha[1].value = 1f
                transformParams.setAlpha(0f)
            } else {
                runningTaskView.multiAlpha[1].value = 0f
                transformParams.setAlpha(1f)
                runningTaskView.resetAlignmentParams()
            }
            return
        }

        val isAlign: Boolean = alignThumbnailViewOnFrame(
            recentsView, runningTaskView, isMaximumTranslationZ,
            curDisplayWindowRectF, isStackLayout, true
        )
        if (isAlign) {
            runningTaskView.multiAlpha[1].value = 1f
            transformParams.setAlpha(0f)

            // The app target counts as hidden only when the record belongs to a task view; this
            // flag drives the branch above on later frames.
            mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden = mAppOpenAnimRecord?.mIsTaskView == true
        } else {
            runningTaskView.multiAlpha[1].value = 0f
            // Without alignment the thumbnail layer is hidden but the window alpha is left as is.
            mAppOpenAnimRecord?.mIsTaskViewAppTargetHidden = false
        }
    }

    private fun countStartApp(v: View?) {
        val itemInfo: ItemInfo? = v?.tag as? ItemInfo
        itemInfo?.let {
            SellOpenAppCountManager.startClickCount(it)
        }
    }

    private fun getFloatingIconViewWrapper(
        findClickedView: Boolean,
        v: View?,
        appTargetsNotTranslucent: Boolean,
        startRect: RectF,
        isOpening: Boolean,
        iconInSurface: Boolean = false,
    ): FloatingIconView? {
        LogUtils.i(TAG, "getFloatingIconViewWrapper, isOpening: $isOpening, iconInSurface: $iconInSurface")
        val targetClassName: String? = (v?.tag as? ItemInfo)?.getTargetComponent()?.className
        // For this translucent target the icon animation is built as if the app targets were
        // translucent, whatever the caller passed.
        if (TRANSLCENT_CLASSNAME == targetClassName) {
            //对于透明页面不创建icon动画。
            LogUtils.i(TAG, "getFloatingIconViewWrapper, transparent pages do not create icon animations")
            return getFloatingIconView(
                findClickedView,
                v,
                false,
                startRect,
                isOpening,
                iconInSurface
            )
        } else {
            return getFloatingIconView(
                findClickedView,
                v,
                appTargetsNotTranslucent,
                startRect,
                isOpening,
                iconInSurface
            )
        }
    }

    private fun interceptUpdateToRecentAnim(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        }

        // Only relevant for quick switch in button navigation mode: a finish request, or a running
        // swipe-to-home spring on the recents record, blocks the recents update.
        if (swipeUpHandler.isInterceptByQuickSwitchInButtonNavMode()) {
            if (swipeUpHandler.interceptToRecentAnimByFinish) {
                return true
            }

            val animRecord = mLauncher.appTransitionManager?.recentAnimRecord
            if (animRecord != null && animRecord.animatorSet.animType == CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
                && animRecord.isRectFSpringAnimRunning) {
                return true
            }
        }
        return false
    }

    /** 跨度大于1的特定类型项目，限制弹簧动画的比例变化。 */
    private fun limitSpringAnimRadio(appIconView: View, rectFSpringAnim: CustomRectFSpringAnim) {
        val itemInfo: ItemInfo? = appIconView.tag as? ItemInfo
        // Only items spanning more than one cell and of item type 5, 99 or 100 get the ratio
        // limit; the flag is never cleared here.
        if (itemInfo != null &&
            (itemInfo.spanX > 1 || itemInfo.spanY > 1)
            && (itemInfo.itemType == 5 ||
            itemInfo.itemType == 99 ||
            itemInfo.itemType == 100)
        ) {
            rectFSpringAnim.setMLimitRadioFlag(true)
        }
    }

    /**
     * 手势速度为0时，使用backAnimationController提供的速度作为兜底，并按缩放比例限制各方向的速度。
     */
    private fun swipeToBackCalculateVelocity(rectFSpringAnim: CustomRectFSpringAnim, velocity: VelocityTracker) {
        var xVelocity = velocity.xVelocity
        var yVelocity = velocity.yVelocity
        // If either axis reads zero, both axes are replaced by the back-animation controller's
        // velocity, when it has one.
        if (xVelocity == 0f || yVelocity == 0f) {
            val velocityValue = mLauncher.appTransitionManager.backAnimationController.wrapperVelocity
            if (velocityValue != null) {
                xVelocity = velocityValue.x
                yVelocity = velocityValue.y
            }
        }

        val param = AnimParamProvider.swipeToBackVelocityParam
        // Velocity caps scale with the window's size relative to the screen height, so a smaller
        // window gets a cap interpolated between the two configured values.
        val scale = rectFSpringAnim.getScaleInScreen(mDeviceProfile.config().heightPx)
        val maxXVelocity = VelocityUtils.getVelocityWithScale(param.maxXVelocity[0], param.maxXVelocity[1], scale)
        val correctXVelocity = VelocityUtils.limitVelocity(xVelocity, maxXVelocity)

        val maxYVelocity = VelocityUtils.getVelocityWithScale(param.maxYVelocity[0], param.maxYVelocity[1], scale)
        val correctYVelocity = VelocityUtils.limitVelocity(yVelocity, maxYVelocity)

        // Width velocity follows the vertical velocity, weighted by (1 - scale), so a window that
        // has shrunk more changes width faster.
        val widthVelocityStrategy = VelocityUtils.getVelocityWithScale(
            param.widthVelocityStrategy[0], param.widthVelocityStrategy[1], (1 - scale))
        val xWidthVelocity = correctYVelocity * widthVelocityStrategy
        val widthVelocity = VelocityUtils.limitVelocity(xWidthVelocity, param.maxWidthVelocity)
        val radioVelocity = rectFSpringAnim.mapRatioVelocity(widthVelocity, param.maxRadioVelocity)

        LogUtils.i(TAG, "swipeToBackCalculateVelocity scale" +
            "\uFF1A$scale xVelocityParams:$xVelocity maxXVelocity:$maxXVelocity " +
            "yVelocityParams:$yVelocity maxYVelocity:$maxYVelocity widthVelocityStrategy:$widthVelocityStrategy")
        // The fourth component is always zero here; only x, y, width and ratio velocities are
        // driven.
        rectFSpringAnim.setVelocity(
            correctXVelocity, correctYVelocity, widthVelocity, 0f, radioVelocity
        )
    }
}
