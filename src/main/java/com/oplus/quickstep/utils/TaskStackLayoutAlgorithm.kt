/*
 * Computes where each recents task card sits in the stacked layout and how it moves.
 * getCurTaskViewLoc sorts a card into center, left or right: running continuation, tile-to-stack
 * and focus-to-next-page animations are checked first, then the page nearest the screen center,
 * then the card's layout offset against its child start. getStackTransformationFlag turns that
 * location into a next/prev flag, and other methods derive stack translations, static scales and
 * pull-down offsets from layout offsets and the orientation handler. One private flag is shared by
 * several accessors, and spring stiffness values are derived from response times as (2π /
 * response)².
 */
package com.oplus.quickstep.utils

import android.animation.ValueAnimator
import android.os.Debug
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.views.StackPagedViewEx
import kotlin.math.pow

/**
 *  最近任务列表层叠布局的计算工具
 */
object TaskStackLayoutAlgorithm {

    private const val TAG = "TaskStackLayoutAlgorithm"

    /**
     * Backing field read and written by isTransToStackLayout, mIsTransToStackLayout,
     * getIsTransToStackLayout and setIsTransToStackLayout; it starts as true.
     */
    private var transToStackLayout = true

    /**
     * Backing field for mIsTransToStackLayoutEnd only; writes to it are not logged.
     */
    private var transToStackLayoutEnd = true

    /** The page positions whose view holders are free for reuse. */
    val viewHolderPool = ViewHolderPool()
    //是否开始或结束从flexible等场景向最近任务列表转场动画
    @JvmStatic
    fun getIsTransToStackLayout(): Boolean = isTransToStackLayout

    @JvmStatic
    fun setIsTransToStackLayout(value: Boolean) {
        // Goes through the property setter rather than the field, so the logging of previous and
        // new values applies here too.
        isTransToStackLayout = value
    }

    @JvmStatic
    public var isTransToStackLayout: Boolean
        @JvmName("isTransToStackLayoutValue")
        get() = transToStackLayout
        @JvmName("setTransToStackLayoutValue")
        set(new) {
            // The caller stack (ten frames from Debug.getCallers) is only built when info logging
            // is enabled.
            if (LogUtils.isLoggableInfo()) {
                val pre = transToStackLayout
                LogUtils.i(
                    TAG,
                    "setIsTransToStackLayout: pre=$pre, new=$new, calls:" + Debug.getCallers(10)
                )
            }
            transToStackLayout = new
        }

    /**
     * Read-only alias of the same backing field as isTransToStackLayout.
     */
    val mIsTransToStackLayout: Boolean
        get() = transToStackLayout

    var mIsTransToStackLayoutEnd:Boolean
        get() = transToStackLayoutEnd
        set(new) {
            transToStackLayoutEnd = new
        }

    // 层叠变换方向标记
    const val FLAG_TRANSFORMATION_NEXT = 1

    /**
     * getStackTransformationFlag returns one of these two flags, or 0 when the card has no
     * neighbour to transform toward.
     */
    const val FLAG_TRANSFORMATION_PREV = 2

    /**
     * Converts a spring response time into stiffness as (factor / response)², which the stiffness
     * values below use.
     */
    const val SPRING_ANIM_RESPONSE_TO_STIFFNESS_FACTOR = 2 * Math.PI
    /**
     * Each deeper left card is scaled by another 0.96: 0.96, 0.96² = 0.9216, 0.96³ = 0.884736,
     * 0.96⁴ ≈ 0.8493466.
     */
    const val TASK_VIEW_LEFT1_CARD_SCALE = 0.96F
    const val TASK_VIEW_LEFT2_CARD_SCALE = 0.9216F
    const val TASK_VIEW_LEFT3_CARD_SCALE = 0.884736F
    const val TASK_VIEW_LEFT4_CARD_SCALE = 0.8493466F

    /**
     * Caps the previous card's pull-down translation at one third of the card width.
     */
    const val MAX_DISTANCE_OFFSET_ANIMATING_TO_RIGHT = 0.33333334F

    /**
     * In landscape, getStaticScale treats a card as nearest the center only within two thirds of
     * its child start.
     */
    const val CENTER_NEAREST_OFFSET_RATIO = 0.6666667F
    const val STACK_LAYOUT_TRANSLATION_Z_STEP = 100F

    const val CLICK_LAUNCH_TASK_LEFT_CARD_SLOPE = 0.6
    const val CLICK_LAUNCH_TASK_RIGHT_CARD_SLOPE = 0.2

    //sliding the task view scale down
    const val TASK_VIEW_REDUCTION_FACTOR = 0.96f

    // sliding the task view scale up
    const val TASK_VIEW_MAGNIFICATION_FACTOR = 1.02f
    const val DRAG_TASK_VIEW_MAGNIFICATION_FACTOR = 1.025f

    const val PULL_DOWN_ANIM_RESPONSE = 0.1
    const val DRAG_ANIM_RESPONSE = 0.33f
    const val DRAG_ANIM_DAMPING_RATIO = 0.85f
    const val DRAG_ANIM_DISMISS_DAMPING_RATIO = 0.99f
    const val PULL_DOWN_ANIM_CURVE_RATIO = 0.65f

    const val PRESSED_ANIM_RESPONSE = 0.2f
    const val PRESSED_ANIM_BOUNCE = -0.2f

    private const val DRAG_ANIM_BOUNCE = 0.15f

    /**
     * Response times turned into dismiss stiffness below, one for portrait and one for landscape.
     */
    private const val DRAG_ANIM_DISMISS_RESPONSE = 0.4f
    private const val DRAG_ANIM_DISMISS_RESPONSE_LANDSCAPE = 0.3f

    const val ALL_DISMISS_TASK_TRANS_RESPONSE = 0.4f
    const val ALL_DISMISS_TASK_TRANS_RESPONSE_LANDSCAPE = 0.3f

    /**
     * Adjacent dismiss damping is 1 - bounce: 0.7 in portrait and 0.55 in landscape.
     */
    const val DRAG_ADJACENT_ANIM_DISMISS_BOUNCE = 0.3f
    private const val DRAG_ADJACENT_ANIM_DISMISS_BOUNCE_LANDSCAPE = 0.45f

    //竖屏相对宽度,四个卡片的平移量分层设置
    const val LEFT0_CARD_OFFSET = 0.35f
    /**
     * Portrait offsets are fractions of the card's primary size; getOffsetByDistance uses LEFT2
     * for distance 0, LEFT1 for 1 and LEFT0 for 2 and beyond.
     */
    const val LEFT1_CARD_OFFSET = 0.30843f
    const val LEFT2_CARD_OFFSET = 0.24436f
    const val LEFT0_CARD_INDEX= 4;

    const val SNAPSHOT_SHADOW_HEIGHT_FACTOR = 0.9f

    /**
     * Used by getOffsetByDistance for negative distances, picked by orientation.
     */
    const val FIRST_ON_SCREEN_OFFSET_FACTOR_PORTRAIT = 0.85188f
    const val FIRST_ON_SCREEN_OFFSET_FACTOR_LANDSCAPE = 0.8677f

    //横屏相对高度,四个卡片的平移量分层设置
    const val LAND_SCAPE_LEFT0_CARD_OFFSET = 0.43247f
    /**
     * Landscape offsets, also fractions of primary size: distance 0 uses LEFT3, 1 uses LEFT2, 2
     * uses LEFT1 and 3 or more uses LEFT0.
     */
    const val LAND_SCAPE_LEFT1_CARD_OFFSET = 0.414775f
    const val LAND_SCAPE_LEFT2_CARD_OFFSET = 0.336819f
    const val LAND_SCAPE_LEFT3_CARD_OFFSET = 0.198572f


    //横屏：四层往左偏移时，与当前卡片中心的比
    val mLandscapeChildLayoutOffsets = Array(5) { 0f }

    // 飞出最近任务界面其余任务
    const val INVISIBLE_TRANS_X = 2.28f
    const val INVISIBLE_TRANS_Y = 2.37f


    //第1、2、3、4张直接消失时的动画实参
    @JvmStatic
    val mIsFirst = booleanArrayOf(true, true, true, true)
    @JvmStatic
    val mFromMin = floatArrayOf(0f, 0f, 0f, 0f)
    @JvmStatic
    val mScaleFromMin = floatArrayOf(0f, 0f, 0f, 0f)


    /**
     * (2π / 0.33)² ≈ 19.04² ≈ 362.5, the stiffness of the drag and reset springs.
     */
    val DRAG_ANIM_STIFFNESS =
        (SPRING_ANIM_RESPONSE_TO_STIFFNESS_FACTOR / DRAG_ANIM_RESPONSE).pow(2.0)
    @JvmStatic
    var firstFinalScrollAfterQuickSwitch = 0f


    /**
     * Portrait dismiss stiffness (2π / 0.4)² ≈ 246.7; the landscape value below is (2π / 0.3)² ≈
     * 438.6.
     */
    val DRAG_ANIM_DISMISS_STIFFNESS = (
            SPRING_ANIM_RESPONSE_TO_STIFFNESS_FACTOR / DRAG_ANIM_DISMISS_RESPONSE
            ).pow(2.0)

    private val DRAG_ANIM_DISMISS_STIFFNESS_LANDSCAPE = (
            SPRING_ANIM_RESPONSE_TO_STIFFNESS_FACTOR / DRAG_ANIM_DISMISS_RESPONSE_LANDSCAPE
            ).pow(2.0)

    /**
     * A card with no recents view counts as CENTER; otherwise the first matching check below
     * decides, so the animation checks override the scroll-based ones.
     */
    private fun getCurTaskViewLoc(
        taskView: TaskView,
        taskIndex: Int,
        taskCount: Int
    ): TaskViewLoc {
        val rv: RecentsView<*, *> = taskView.getRecentsView() ?: return TaskViewLoc.CENTER
        val isLastTask = (taskIndex + 1 == taskCount)
        if (AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()) {
            val targetPage = AppSwipeToRecentContinuationHelper.continuationScrollTargetPage
            // Example with target page 3: index 3 is CENTER, index 4 is CENTER unless it is the
            // last task, index 2 and lower are RIGHT, index 5 and higher are LEFT.
            return if (targetPage <= taskIndex && taskIndex <= targetPage + 1 && (!isLastTask || targetPage == taskIndex)) {
                TaskViewLoc.CENTER
            } else if (taskIndex < targetPage) {
                TaskViewLoc.RIGHT
            } else {
                TaskViewLoc.LEFT
            }
        }
        val spring = rv.interruptSpringCtrl
            .tileToStackSpringAnim
        // Same rule as above, keyed on the interrupt animation's next page, applied only while the
        // tile-to-stack spring runs and isTransByDuringTileToStackAnim is false.
        if (spring != null && spring.isRunning() && !rv.isTransByDuringTileToStackAnim) {
            val targetPage: Int = rv.mInterruptAnimNextPage
            return if (targetPage <= taskIndex && taskIndex <= targetPage + 1 && (!isLastTask || targetPage == taskIndex)) {
                TaskViewLoc.CENTER
            } else if (taskIndex < targetPage) {
                TaskViewLoc.RIGHT
            } else {
                TaskViewLoc.LEFT
            }
        }
        val continuationFocusToNextPageAnimTarget =
            VirtualBtnToRecentContinuationHelper.getContinuationFocusToNextPageAnimTarget()
        if (VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning() && continuationFocusToNextPageAnimTarget != null) {
            // 焦点切换到下一任务卡片动画运行时，按动画目标页判断位置
            val isNextPage = continuationFocusToNextPageAnimTarget == taskIndex
            // Same center/right/left rule as the other animation branches, using the focus
            // animation's target page.
            return if (continuationFocusToNextPageAnimTarget <= taskIndex && taskIndex <= continuationFocusToNextPageAnimTarget + 1 && (!isLastTask || isNextPage)) {
                TaskViewLoc.CENTER
            } else if (taskIndex < continuationFocusToNextPageAnimTarget) {
                TaskViewLoc.RIGHT
            } else {
                TaskViewLoc.LEFT
            }
        }
        // RecentsView PageScrolls未初始化时，当前页视为CENTER
        if (!rv.pageScrollsInitialized() && rv.currentPage == taskIndex) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getCurTaskViewLoc: page scroll not initialized, currentPage is $taskIndex"
                )
            }
            return TaskViewLoc.CENTER
        }

        // 离屏幕中心最近的页为CENTER
        if (rv.pageNearestToCenterOfScreen == taskIndex) {
            return TaskViewLoc.CENTER
        }
        // Fallback: the location comes from how far the card's layout offset sits from its child
        // start along the primary axis.
        val orientationHandler = rv.mOrientationHandler
        val childStart = orientationHandler.getChildStart(taskView)
        var layoutOffset = orientationHandler.getPrimaryValue(
            taskView.layoutOffsetX, taskView.layoutOffsetY
        ).toInt()
        // Offsets are compared in the LTR sign convention, so in RTL the layout offset is negated
        // first.
        if (rv.isRtl()) {
            layoutOffset = -layoutOffset
        }
        // Example with childStart 100: offset 150 is RIGHT, offset -50 is CENTER unless it is the
        // last task, and offsets 0, -100 or lower are LEFT.
        return if (layoutOffset > childStart) {
            TaskViewLoc.RIGHT
        } else if (layoutOffset < 0 && layoutOffset > childStart * -1 && !isLastTask) {
            TaskViewLoc.CENTER
        } else {
            TaskViewLoc.LEFT
        }
    }

    /**
     * 阻尼曲线：位移越大，结果越趋近于最大值
     *
     * @param maxDistance 阻尼可表达的最大取值。值越大越滞后，不应为0
     * @param curveRatio   阻尼变化的曲率
     * @param displacement 阻尼距离
     * @return 加入阻尼距离后的目标距离
     */
    @JvmStatic
    fun getDampingCurveResult(maxDistance: Float, curveRatio: Float, displacement: Float): Float {
        // The curve is computed on the magnitude and the sign is put back afterwards, so the curve
        // is symmetric about zero.
        val abs = if (displacement >= 0) displacement else -displacement
        // Example with maxDistance 100, curveRatio 0.65 and displacement 100: 100 × (1 - 1 / 1.65)
        // ≈ 39.4. Larger displacements approach but never reach 100. maxDistance must be nonzero
        // because it is a divisor.
        val result = maxDistance * (1 - 1f / (abs * curveRatio / maxDistance + 1))

        // 添加符号
        return if (displacement >= 0) result else -result
    }

    /**
     * 横屏小任务栈竖直方向的偏移量
     */
    private fun getLandscapeYOffset(
        distanceToCenter: Int,
        recentsViewHeight: Int,
        taskViewHeight: Int,
        isRTL: Boolean
    ): Float {
        // In LTR the offset is negative, in RTL positive.
        val multiplier = if (isRTL) 1f else -1f
        // Integer division truncates. Example: heights 1000 and 600 give halfSpace 200; distance 1
        // gives 100 + 600 × 0.04 / 2 = 112, which is -112 in LTR.
        val halfSpace = (recentsViewHeight - taskViewHeight) / 2
        return multiplier *
            when (distanceToCenter) {
                0 -> {
                0f
               }
                    1 -> {
                     val offset = halfSpace * 0.5f
                     val scaleOffset = (taskViewHeight * (1f - TASK_VIEW_REDUCTION_FACTOR)) / 2
                     offset + scaleOffset
                   }

                     2 -> {
                         val offset = halfSpace * 0.8333f

                         val scaleOffset = (taskViewHeight *
                                (1 - TASK_VIEW_LEFT2_CARD_SCALE)) / 2
                         offset + scaleOffset
                     }
                  else -> {
                      // Distances of 3 or more, and negative ones, use the full half space plus
                      // the shrink of a third-level scaled card.
                      val offset = halfSpace
                      val scaleOffset = taskViewHeight * (1 - 0.88473594f) / 2
                      offset + scaleOffset
                  }
          }
    }


    //计算任务栈层级平移量
    //primarySize >0
    fun getOffsetByDistance(
        distanceToCenter: Int,
        primarySize: Int,
        orientationHandler: PagedOrientationHandler,
        isRtl: Boolean
    ): Float {
        val landscape = orientationHandler == PagedOrientationHandler.LANDSCAPE
        val seascape = orientationHandler == PagedOrientationHandler.SEASCAPE
        val isLandscapeOrSea = landscape || seascape
        // In LTR the stack offsets point toward negative values.
        val multiplier = if (isRtl) 1 else -1
        return when (distanceToCenter) {
            0 -> {
                 // Example, portrait LTR with primarySize 1000: distance 0 gives 1000 × -0.24436 =
                 // -244.36.
                 primarySize *
                         orientationHandler.getPrimaryValue(multiplier * LEFT2_CARD_OFFSET,
                             multiplier * -LAND_SCAPE_LEFT3_CARD_OFFSET)
             }
            1 -> {
                 primarySize *
                         orientationHandler.getPrimaryValue(multiplier * LEFT1_CARD_OFFSET,
                             multiplier * -LAND_SCAPE_LEFT2_CARD_OFFSET)
            }
            2 -> {
                primarySize *
                        orientationHandler.getPrimaryValue(
                            multiplier * LEFT0_CARD_OFFSET,
                            multiplier * -LAND_SCAPE_LEFT1_CARD_OFFSET
                        )
            }
            3 ->{
                // Landscape and seascape read LAND_SCAPE_LEFT0 directly here; other orientations
                // take it through getPrimaryValue.
                if (isLandscapeOrSea) {
                    multiplier * (primarySize * -LAND_SCAPE_LEFT0_CARD_OFFSET)
                } else {
                    primarySize *
                            orientationHandler.getPrimaryValue(
                                multiplier * LEFT0_CARD_OFFSET,
                                multiplier * -LAND_SCAPE_LEFT0_CARD_OFFSET
                            )
                }
            }
            in Int.MIN_VALUE..-1 ->{
                (primarySize
                        * orientationHandler.getPrimaryValue(
                    FIRST_ON_SCREEN_OFFSET_FACTOR_PORTRAIT,
                    FIRST_ON_SCREEN_OFFSET_FACTOR_LANDSCAPE
                )
                        * multiplier
                        - primarySize
                        * (distanceToCenter + 1)
                        * multiplier)
            }
            else ->{primarySize *
                    orientationHandler.getPrimaryValue(
                        multiplier * LEFT0_CARD_OFFSET,
                        multiplier * -LAND_SCAPE_LEFT0_CARD_OFFSET
                    )
            }
        }
    }

    /**
     * 下拉时上一任务卡片的平移量
     *
     * @param displacement 移动后的位置
     */
    fun getPreTaskViewTransValOnPullDown(
        rv: OplusRecentsViewImpl<*, *>,
        displacement: Float,
        currentTaskView: TaskView,
        nextTaskView: TaskView
    ): Float {
        // nextTaskView is not read. Displacement from 0 to the card's distance to the screen
        // bottom maps linearly, clamped, onto 0 to width / 3. Example: width 900, distance 1200,
        // displacement 600 gives 150, which is -150 in LTR.
        val taskViewWidth = currentTaskView.getWidth()
        val multiplier = if (rv.isRtl()) 1 else -1
        return Utilities.mapBoundToRange(
            displacement, 0f,
            rv.mOrientationHandler.getViewTopToScreenBottom(currentTaskView).toFloat(),
            0f, taskViewWidth * MAX_DISTANCE_OFFSET_ANIMATING_TO_RIGHT,
            Interpolators.LINEAR
        ) * multiplier
    }

    /**
     * 二层下拉是直接跟随下拉变换的
     *
     * @param displacement 移动后的位置
     */
    fun getNextTaskViewTransValOnPullDown(
        rv: OplusRecentsViewImpl<*, *>,
        displacement: Float,
        currentTaskView: TaskView,
        nextTaskView: TaskView
    ): Float {
        val orientationHandler = rv.mOrientationHandler
        val layoutOffset = orientationHandler.getPrimaryValue(
            nextTaskView.layoutOffsetX.toInt(), nextTaskView.layoutOffsetY.toInt()
        )
        val taskViewWidth = nextTaskView.getWidth()
        // Half of the width lost to the current scale; for example, width 1000 at scale 0.96 gives
        // 20. The primary-axis value becomes paddingOffset.
        val horizontalShift = taskViewWidth * (1 - nextTaskView.getScaleX()) / 2
        val taskViewHeight = nextTaskView.getHeight()
        val verticalShift = taskViewHeight * (1 - nextTaskView.getScaleY()) / 2
        val paddingOffset = orientationHandler.getPrimaryValue(horizontalShift, verticalShift)

        //应该做成一个方法
        val primarySize = orientationHandler.getPrimarySize(nextTaskView)
        val currentPageOffset = orientationHandler.getChildStart(nextTaskView)
        // The count of more-visible pages serves as the stack distance for cards further back.
        val traValue =
            getOffsetByDistance(rv.getMoreVisiblePageCount(), primarySize, orientationHandler, rv.isRtl())

        val multiplier = if (rv.isRtl()) 1 else -1
        var pageIndex: Int
        // While scrolling, the nearest-to-center page is the reference; otherwise the current page
        // is.
        pageIndex = if (rv.isScrolling()) {
            rv.pageNearestToCenterOfScreen
        } else {
            rv.currentPage
        }
        var targetDisplacement: Float
        // A next card at most one page past the reference moves by its own signed layout offset
        // plus child start plus scale padding; deeper cards use the stack offset plus their layout
        // offset.
        targetDisplacement = if (rv.indexOfChild(nextTaskView) - pageIndex <= 1) {
            (layoutOffset * multiplier
                    + currentPageOffset
                    + paddingOffset)
        } else {
            (traValue
                    + layoutOffset)* multiplier
        }
        // The target is reached in proportion to displacement, clamped at the card's distance to
        // the screen bottom, then signed by RTL and the secondary translation direction.
        return multiplier * orientationHandler.getSecondaryTranslationDirectionFactor() * Utilities.mapBoundToRange(
            displacement, 0f,
            orientationHandler.getViewTopToScreenBottom(currentTaskView).toFloat(),
            0f, targetDisplacement, Interpolators.LINEAR
        )
    }

    /**
     * 用于下拉时的图层翻转动画
     * 计算下一任务卡片Y轴平移到目标位置
     */
    fun getNextPullDownTransForLandscape(
        rv: OplusRecentsViewImpl<*, *>,
        currentTaskView: TaskView,
        nextTaskView: TaskView?,
        index: Int,
        displacement: Float
    ): Float {
        val currentPage = rv.currentPage
        val targetValue: Float
        // The target Y is the next card's layout offset when one exists; otherwise it is the
        // negated landscape stack offset for distance index - currentPage + 1.
        targetValue = if (nextTaskView != null) {
            nextTaskView.layoutOffsetY
        } else {
            -getLandscapeYOffset(
                index - currentPage + 1, rv.getMeasuredHeight(),
                currentTaskView.getMeasuredHeight(), rv.isRtl()
            )
        }
        // Displacement is negated before mapping, and the mapping clamps to 0 through the distance
        // to the screen bottom, so only a negative displacement moves the card toward its target.
        return Utilities.mapBoundToRange(
            -displacement, 0f,
            rv.mOrientationHandler.getViewTopToScreenBottom(currentTaskView).toFloat(),
            0f, targetValue - currentTaskView.layoutOffsetY, Interpolators.LINEAR
        )
    }

    /**
     * 重置时使用的弹簧参数
     *
     * @param flag 用于辨识spring buider的Tag
     */
    fun getSpringResetProperty(flag: Int): SpringProperty {
        // With animators disabled system-wide, an untuned default SpringProperty is returned.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return SpringProperty()
        }
        // Reset spring: stiffness about 362.5 with damping ratio 0.85.
        return SpringProperty(flag).setStiffness(DRAG_ANIM_STIFFNESS.toFloat())
            .setDampingRatio(DRAG_ANIM_DAMPING_RATIO)
    }

    fun getTaskDismissSpringProperty(
        flag: Int,
        handler: PagedOrientationHandler
    ): SpringProperty {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return SpringProperty()
        }
        // Portrait uses the 0.4 s response (≈246.7) and landscape the 0.3 s one (≈438.6).
        val stiffness = handler.getPrimaryValue(
            DRAG_ANIM_DISMISS_STIFFNESS.toFloat(), DRAG_ANIM_DISMISS_STIFFNESS_LANDSCAPE.toFloat()
        )
        // The start stiffness and damping match the drag spring and the final ones are the dismiss
        // values with damping 0.99, with setUseDiffSpringForce(true).
        return SpringProperty(flag).setStartStiffness(DRAG_ANIM_STIFFNESS.toFloat())
            .setStartDampingRatio(DRAG_ANIM_DAMPING_RATIO).setStiffness(stiffness.toFloat())
            .setDampingRatio(DRAG_ANIM_DISMISS_DAMPING_RATIO).setUseDiffSpringForce(true)
    }

    fun getAdjacentTaskDismissSpringProperty(
        flag: Int,
        handler: PagedOrientationHandler
    ): SpringProperty {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return SpringProperty()
        }
        // Unlike the dismiss spring, stiffness stays at the portrait dismiss value in both
        // orientations; only the bounce, and so the damping, depends on orientation.
        val bounce = handler.getPrimaryValue(
            DRAG_ADJACENT_ANIM_DISMISS_BOUNCE, DRAG_ADJACENT_ANIM_DISMISS_BOUNCE_LANDSCAPE
        )
        return SpringProperty(flag).setStartStiffness(DRAG_ANIM_STIFFNESS.toFloat())
            .setStartDampingRatio(DRAG_ANIM_DAMPING_RATIO).setStiffness(DRAG_ANIM_DISMISS_STIFFNESS.toFloat())
            .setDampingRatio(1 - bounce).setUseDiffSpringForce(true)
    }

    /**
     * Returns 0 when the card has no neighbour in the direction it would transform toward.
     * Examples: last of 5 at CENTER gives PREV, a single task gives 0, a middle CENTER card gives
     * NEXT.
     */
    fun getStackTransformationFlag(taskView: TaskView, index: Int, count: Int): Int {
        val location = getCurTaskViewLoc(
            taskView, index, count
        )
        var defaultFlag = FLAG_TRANSFORMATION_NEXT
        val isFirstTask = index == 0
        val isLastTask = count == index + 1
        val task: Task? = taskView.getTask()
        // Logged on every call, without the loggable check used elsewhere.
        LogUtils.i(
            TAG, "getStackTransformationFlag; taskView:" + task?.getPackageName()
                    + "; index:" + index + "; count:" + count
                    + "; location:" + location
        )
        if (location == TaskViewLoc.RIGHT && isFirstTask) {
            return 0
        } else if (location == TaskViewLoc.LEFT && isLastTask) {
            return 0
        }
        when (location) {
            TaskViewLoc.LEFT ->
                defaultFlag = FLAG_TRANSFORMATION_NEXT
            TaskViewLoc.CENTER -> {
                if (isLastTask && !isFirstTask) {
                    defaultFlag = FLAG_TRANSFORMATION_PREV
                } else if (isLastTask) {
                    defaultFlag = 0
                }
            }
            TaskViewLoc.RIGHT ->
                if (isFirstTask) {
                    return 0
                } else {
                    defaultFlag = FLAG_TRANSFORMATION_PREV
                }
        }
        return defaultFlag
    }

    /**
     * 获得任务卡片的缩放值
     */
    fun getStaticScale(view: TaskView): Float {
        // Returns 1 when the view has no recents view and when its layout offset is 0.
        val rv: StackPagedViewEx =  view.getRecentsView() ?: return 1f
        val orientationHandler = rv.mOrientationHandler
        val isPortrait = orientationHandler == PagedOrientationHandler.PORTRAIT
        val childStart = orientationHandler.getChildStart(view)
        var layoutOffset: Int = orientationHandler.getPrimaryValue(
            view.layoutOffsetX, view.layoutOffsetY
        ).toInt()
        if (Utilities.isRtl(view.getResources())) {
            layoutOffset = -layoutOffset
        }
        val leftCardScaleFactor = if (isPortrait) TASK_VIEW_LEFT2_CARD_SCALE else 0.88473594f
        var scaleFactor = 1f
        if (layoutOffset != 0) {
            // Portrait example with childStart 100: offset 50 gives 1.02, -50 gives 0.96 and -100
            // gives 0.9216. Landscape: -50 gives 0.96, -80 falls outside the two-thirds band and
            // gives 0.9216, and -100 gives 0.88473594.
            scaleFactor = if (layoutOffset > 0) {
                TASK_VIEW_MAGNIFICATION_FACTOR
            } else if (layoutOffset <= childStart * -1) {
                leftCardScaleFactor
            } else if (layoutOffset < 0
                && layoutOffset > -childStart * (if (isPortrait) 1f else CENTER_NEAREST_OFFSET_RATIO)
            ) {
                TASK_VIEW_REDUCTION_FACTOR
            } else {
                TASK_VIEW_LEFT2_CARD_SCALE
            }
        }
        return scaleFactor
    }
    /**
     * 用于判断当前任务卡片的位置，当前位于中间、左侧还是右侧
     */
    enum class TaskViewLoc(val value: Int) {
        /**
         * The numeric values are carried with each location; getStackTransformationFlag compares
         * the constants themselves.
         */
        CENTER(0),
        LEFT(1),
        RIGHT(2)
    }
}
