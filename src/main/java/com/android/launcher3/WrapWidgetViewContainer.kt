/*
 * Hosts one launcher widget in several pre-inflated sizes so a resize gesture can switch between
 * them without waiting for inflation. preInflateSomeCustomView fills allViewList, a map from
 * (spanX, spanY) to host view, by calling createAndBindWidget for every span in the range held by
 * the four min/max fields. applyItemInfoToIconParams then picks the view for the item's current
 * span as nextView and targetView, attaches it and pads it. Spring alpha animations fade that view
 * in and the other children out, and removeInvisibleChildView detaches the hidden ones. mIsRemove
 * is set when the resize frame or container closes; it stops further inflation and makes cleanup
 * wait for running resize animations.
 */
package com.android.launcher3

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.SpringForces
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusAppWidgetUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.WrapMultiSizeViewContainer
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.ViewScreenshotDrawable
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.launcher3.widget.measure.AlignMeasureHelper
import com.android.launcher3.widget.util.WidgetSizes
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Serves as the variable-size host for one widget item; itemInfo, targetView, mIsFinishSwitch,
 * mResizeAnimManager, mStrokeManager and mBgParamsRect are not declared here and come from the
 * inherited types.
 */
class WrapWidgetViewContainer(val launcher: Launcher) : WrapMultiSizeViewContainer(
    launcher
), IVariableSizeHostView {
    /**
     * Clipping is turned off so children scaled up in updateItemIconLayout are not cut at this
     * container's edges.
     */
    init {
        clipToPadding = false
        clipChildren = false
    }

    /**
     * Each key holds one host view, and a second view for the same span replaces the first.
     * removeContainer clears the map.
     */
    private val allViewList = ConcurrentHashMap<Pair<Int, Int>, CustomLauncherAppWidgetHostView>()

    /**
     * Inclusive span range covered by pre-inflation, read back by getSpanRange. All four start at
     * 0 and preInflateSomeCustomView only widens the range, so with positive spans the minimums
     * stay 0 unless setSpanRange sets them first.
     */
    private var mMinHSpan: Int = 0
    private var mMinVSpan: Int = 0
    private var mMaxHSpan: Int = 0
    private var mMaxVSpan: Int = 0
    /**
     * Last alpha spring started by alphaAnimWhenInflateFinish; doPreviewPositionChangeAnim checks
     * it before building new alpha animations.
     */
    private var mAlphaSpringAnim: COUISpringAnimation? = null
    /**
     * View for the item's current span, chosen by applyItemInfoToIconParams; the alpha animations
     * drive it to 1 and every other child to 0.
     */
    private var nextView: View? = null
    /**
     * Most recently inflated extra view; its update counter gates the next inflation and refresh
     * through condition().
     */
    private var mLastView: CustomLauncherAppWidgetHostView? = null
    /**
     * Closing flag: once it is set, createAndBindWidget inflates only the current view's span,
     * refreshes are skipped, and removals wait for running resize animations.
     */
    private var mIsRemove = false

    /**
     * Starts from the launcher's default widget padding; with item info, WidgetUtils adjusts it
     * for the container item's span, the view's tag and the provider. For align-with-icon widgets
     * on a non-tablet, the horizontal sides are replaced by the icon-align value while top and
     * bottom keep the default. For example, default (8,8,8,8) with align 20 gives (20,8,20,8).
     */
    private fun calculatePadding(view: CustomLauncherAppWidgetHostView): Rect {
        val providerInfo = view.appWidgetInfo
        val padding = Rect()
        val defaultPadding = Rect()
        CustomLauncherAppWidgetHostView.getDefaultPaddingForWidget(launcher, null, defaultPadding)
        val resultPadding: Rect
        if (itemInfo == null) {
            resultPadding = Rect(defaultPadding)
        } else {
            val spanX = itemInfo.spanX
            val spanY = itemInfo.spanY
            resultPadding = WidgetUtils.initActuallyPadding(defaultPadding, spanX, spanY, view.tag as? LauncherAppWidgetInfo, providerInfo.provider, true)
        }

        if (view.isNeedBlurBgAndAlignWidget() && launcher is com.android.launcher.Launcher && !AppFeatureUtils.isTablet()) {
            val alignPadding = OplusAppWidgetUtils.getPaddingHorForAlignWithIcon(launcher as com.android.launcher.Launcher)
            resultPadding.set(alignPadding, defaultPadding.top, alignPadding, defaultPadding.bottom)
        }
        return resultPadding
    }

    override fun getViewType(): Int {
        return 1
    }

    override fun disableResizeFrame(): Boolean = AppFeatureUtils.isResizeWidgetDisable()

    /**
     * Unchecked cast, so this throws if targetView is not a CustomLauncherAppWidgetHostView.
     */
    fun curWidgetView(): CustomLauncherAppWidgetHostView {
        return targetView as CustomLauncherAppWidgetHostView
    }

    fun curItemInfo(): LauncherAppWidgetInfo {
        return (itemInfo as LauncherAppWidgetInfo)
    }

    private fun inflateCurrentView() {
        val info = curItemInfo().obtain()
        targetView = launcher.inflateAppWidget(info)
    }

    /**
     * Children are drawn first, then the resize frame for the current item is drawn over them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawResizeFrame(canvas, launcher, curItemInfo(), this)
    }

    /**
     * Inflates the widget views for every span inside the span range, starting around the current span.
     */
    fun preInflateSomeCustomView(spanX: Int, spanY: Int, isLongClick: Boolean) {
        // Widens the range to include the requested span. rangeArray marks which cells already
        // have a view, indexed from the minimums. The current view is stored for the requested
        // span; then the neighbours are inflated first (wider, taller, narrower, shorter, then the
        // two diagonals), and the loop fills every remaining cell. Example: with range 1..4 by
        // 1..3 and span 2x2, the array is 4x3; after the current cell and six neighbours, the loop
        // inflates the other five.
        mMaxHSpan = maxOf(mMaxHSpan, spanX)
        mMinHSpan = minOf(mMinHSpan, spanX)
        mMaxVSpan = maxOf(mMaxVSpan, spanY)
        mMinVSpan = minOf(mMinVSpan, spanY)
        val rangeArray = Array(mMaxHSpan - mMinHSpan + 1) { BooleanArray(mMaxVSpan - mMinVSpan + 1) }
        // Always true after the widening above; the current view is reused for the requested span
        // instead of being inflated again.
        if (spanX <= mMaxHSpan && spanY <= mMaxVSpan && spanX >= mMinHSpan && spanY >= mMinVSpan) {
            rangeArray[spanX - mMinHSpan][spanY - mMinVSpan] = true
            allViewList[Pair<Int, Int>(spanX, spanY)] = curWidgetView()
        }
        if (spanX < mMaxHSpan) {
            createAndBindWidget(spanX + 1, spanY, rangeArray)
        }
        if (spanY < mMaxVSpan) {
            createAndBindWidget(spanX, spanY + 1, rangeArray)
        }
        if (spanX > mMinHSpan) {
            createAndBindWidget(spanX - 1, spanY, rangeArray)
        }
        if (spanY > mMinVSpan) {
            createAndBindWidget(spanX, spanY - 1, rangeArray)
        }
        if (spanX < mMaxHSpan && spanY < mMaxVSpan) {
            createAndBindWidget(spanX + 1, spanY + 1, rangeArray)
        }
        if (spanX > mMinHSpan && spanY > mMinVSpan) {
            createAndBindWidget(spanX - 1, spanY - 1, rangeArray)
        }
        // Only cells still false are inflated. createAndBindWidget marks each cell after its
        // inflation attempt, whether or not a host view came back, so no cell is tried twice.
        for (i in mMinHSpan..mMaxHSpan) {
            for (j in mMinVSpan..mMaxVSpan) {
                if (!rangeArray[i - mMinHSpan][j - mMinVSpan]) {
                    createAndBindWidget(i, j, rangeArray)
                }
            }
        }

        // The current view is rebound to the widget host only off the long-click path, with the
        // isExp option on, and while the container is not closing.
        if (!isLongClick && FeatureOption.isExp && !mIsRemove) {
            refreshCurrentView()
        }

        // Once a switch has finished, or while closing, the pass ends after logging; the fade
        // below runs only for a pass that has not finished switching.
        if (mIsFinishSwitch || mIsRemove) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "preInflateSomeCustomView allViewList SpanXAndSpanY :${allViewList.keys}")
            }
            return
        }

        // When the requested span differs from the item's span, the fade to the matching view is
        // posted to the main executor, where view changes are made.
        if (spanX != curItemInfo().spanX || spanY != curItemInfo().spanY) {
            Executors.MAIN_EXECUTOR.execute {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, " alphaAnimWhenInflateFinish after preInflateSomeCustomView if not mIsFinishSwitch, appWidgetId=${curItemInfo().appWidgetId}, SpanXAndSpanY=${curItemInfo().spanX}X${curItemInfo().spanY}")
                }
                alphaAnimWhenInflateFinish()
            }
        }
    }


    /**
     * Blocks the calling thread through runBlocking until waitUntilConditionMet returns, for at
     * most about 200 ms. It then inflates a view for the given span from the item info returned by
     * obtain(), with its spans set to the requested ones. While closing, every span other than the
     * current view's is skipped and its cell is left unmarked.
     */
    fun createAndBindWidget(spanX: Int, spanY: Int, inflateArray: Array<BooleanArray>) = runBlocking {
        if (mIsRemove && curWidgetView().itemInfo != null &&
            (spanX != curWidgetView().itemInfo.spanX || spanY != curWidgetView().itemInfo.spanY)
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "container remove the left is not need inflate：spanX:$spanX spanY:$spanY")
            }
            return@runBlocking
        }
        // Before a switch has finished, if the last extra view already has the item's current
        // span, the fade to it is started at once on the main executor.
        if (!mIsFinishSwitch) {
            val isSpanXAndSpanYSame = mLastView?.itemInfo?.spanX == curItemInfo().spanX && mLastView?.itemInfo?.spanY == curItemInfo().spanY
            if (isSpanXAndSpanYSame) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "mLastView?.itemInfo?.spanX:" + mLastView?.itemInfo?.spanX + "mLastView?.itemInfo?.spanY:" + mLastView?.itemInfo?.spanY)
                }
                Executors.MAIN_EXECUTOR.execute { alphaAnimWhenInflateFinish() }
            }
        }

        // Waits until the previous extra view's counter reaches the target, or until the timeout
        // passes. The result is ignored, so inflation goes ahead either way.
        waitUntilConditionMet(condition = { condition() })
        val copy = this@WrapWidgetViewContainer.curItemInfo().obtain()
        copy.setSpanXY(spanX, spanY)
        // The previous view's counter is set back to 0 once it has reached the target, before
        // mLastView moves on to the new view.
        mLastView?.let {
            if (it.mIsAppUpdateWhenLongPressNum == APP_UPDATE_WHEN_LONG_PRESS_NUM) {
                it.mIsAppUpdateWhenLongPressNum = 0
            }
        }
        // A null or non-host result leaves the map and mLastView unchanged, but the cell is still
        // marked as done below.
        val widgetView = launcher.inflateAppWidget(copy) as? CustomLauncherAppWidgetHostView
        if (widgetView != null) {
            allViewList[Pair(spanX, spanY)] = widgetView
            mLastView = widgetView
        }
        inflateArray[spanX - mMinHSpan][spanY - mMinVSpan] = true
    }

    /**
     * Polls condition every interval ms until it holds or timeout ms pass, then checks once more
     * and returns that result. With the defaults of 200 and 20 ms, that is about ten checks; delay
     * suspends rather than sleeps, but both callers run it inside runBlocking.
     */
    suspend fun waitUntilConditionMet(condition: () -> Boolean, timeout: Long = MAX_WAITING_TIME, interval: Long = MAX_WAITING_INTERVAL_TIME): Boolean {
        val endTime = System.currentTimeMillis() + timeout
        while (System.currentTimeMillis() < endTime && !condition()) {
            delay(interval)
        }
        return condition()
    }

    /**
     * True when no extra view has been inflated yet, or when the last one's counter equals
     * APP_UPDATE_WHEN_LONG_PRESS_NUM (2).
     */
    fun condition(): Boolean {
        return mLastView == null || mLastView?.mIsAppUpdateWhenLongPressNum == APP_UPDATE_WHEN_LONG_PRESS_NUM
    }

    /**
     * After REFRESH_CURRENT_VIEW_DELAY (100 ms) on the utils executor, waits for the same
     * condition. It then flags the current view to ignore updates with null remote views,
     * registers it as the host listener for the widget id, and updates the size ranges reported
     * for its span.
     */
    private fun refreshCurrentView() {
        OplusExecutors.UTILS_EXECUTOR.postDelayed({
            runBlocking {
                waitUntilConditionMet(condition = { condition() })
                curWidgetView().mIsShouldIgnoreUpdeteNullRemoteView = true
                launcher.appWidgetHost.setListener(curItemInfo().appWidgetId, curWidgetView())
                if (curWidgetView().itemInfo != null) {
                    LogUtils.d(TAG, "refreshCurrentView, curItemInfo().appWidgetId:${curItemInfo().appWidgetId} ${"spanX:${curWidgetView().itemInfo.spanX}"} ${"spanY:${curWidgetView().itemInfo.spanY}"}")
                    WidgetSizes.updateWidgetSizeRanges(curWidgetView(), launcher, curWidgetView().itemInfo.spanX, curWidgetView().itemInfo.spanY)
                }
            }
        }, REFRESH_CURRENT_VIEW_DELAY)
    }

    /**
     * Corner radius of the target host view, or 0 when the target is not one.
     */
    override fun getItemRadius(): Float {
        val launcherWidgetView = targetView as? CustomLauncherAppWidgetHostView
        return launcherWidgetView?.cornerRadius ?: 0f
    }

    /**
     * Inner rect of the widget at the item's current span: span times cell size, inset by the
     * padding of the view mapped to that span, or of the current view when none is mapped.
     * Example: 3x2 cells of 100x120 with padding 8 gives (8, 8, 292, 232). Without a cell layout,
     * it falls back to the target's calcWidgetRect, or to an empty rect.
     */
    override fun getItemIconBounds(): Rect {
        val cl = launcher.workspace?.getScreenWithId(itemInfo.screenId)
        if (cl != null) {
            val right = curItemInfo().spanX * cl.cellWidth -
                    (allViewList[Pair(curItemInfo().spanX, curItemInfo().spanY)] ?: curWidgetView()).paddingRight
            val bottom = curItemInfo().spanY * cl.cellHeight -
                    (allViewList[Pair(curItemInfo().spanX, curItemInfo().spanY)] ?: curWidgetView()).paddingBottom
            val left = (allViewList[Pair(curItemInfo().spanX, curItemInfo().spanY)] ?: curWidgetView()).paddingLeft
            val top = (allViewList[Pair(curItemInfo().spanX, curItemInfo().spanY)] ?: curWidgetView()).paddingTop
            return Rect(left, top, right, bottom)
        }
        val launcherWidgetView = targetView as? CustomLauncherAppWidgetHostView
        return launcherWidgetView?.calcWidgetRect() ?: Rect()
    }

    /**
     * Builds alpha springs that show nextView and hide every other child, and puts them into the
     * shared set. Nothing happens without a set, before a switch has finished, or while nextView
     * has no children; in that last case isViewReady also clears mIsFinishSwitch.
     */
    override fun doPreviewPositionChangeAnim(toSpanX: Int, toSpanY: Int,
                                             velocityX: Float, velocityY: Float,
                                             isDoBlockAnim: Boolean,
                                             springAnimationSet: ResizeSpringAnimationSet?) {

        var alpha = 0f
        if (springAnimationSet == null) return
        if (!mIsFinishSwitch) return
        if (nextView != null && !isViewReady(nextView!!)) {
            LogUtils.e(TAG, "doPreviewPositionChangeAnim: widget view is not ready")
            return
        }
        if (mAlphaSpringAnim != null && mAlphaSpringAnim!!.j){
            mAlphaSpringAnim!!.u()
        }
        for (i in 0..childCount) {
            // With block animation, an animation already in the set under this child's key is
            // reused and retargeted. Otherwise a new spring starting from the child's current
            // alpha is created and added, with start value 1 for nextView and 0 for the others. A
            // 4x2 child uses key "WIDGET 42".
            if (isDoBlockAnim) {
                val child = getChildAt(i)
                if (child != null) {
                    val wwtcHostView = child as CustomLauncherAppWidgetHostView
                    val key = "WIDGET ${wwtcHostView.itemInfo!!.spanX}${wwtcHostView.itemInfo!!.spanY}"
                    var anim: COUISpringAnimation? = null
                    var startVal = 1
                    if (child == nextView) {
                        alpha = 1f
                    } else {
                        alpha = 0.0f
                        startVal = 0
                    }
                    if (springAnimationSet.animations.containsKey(key)) {
                        anim = springAnimationSet.animations[key]
                        springAnimationSet.restartAnimToFinalPosition(anim, alpha)
                        removeInvisibleChildView(alpha, wwtcHostView, anim)
                        if (((wwtcHostView.itemInfo!!.spanX != curItemInfo().spanX) && (wwtcHostView.itemInfo!!.spanY != curItemInfo().spanY)) || (anim != null
                                        && anim!!.q())
                        ) {
                            anim?.u()
                        }

                    } else {
                        anim = COUISpringAnimation(child, COUIDynamicAnimation.z)
                        val spring = SpringForces.withBounceAndResponse(0f, 0.2f)
                        spring.i = alpha
                        anim!!.A = spring
                        anim.d = wwtcHostView.alpha
                        anim.e = true
                        removeInvisibleChildView(alpha, wwtcHostView, anim)
                        springAnimationSet.addAnimToFinalPosition(anim, key, startVal.toFloat())
                        if (((wwtcHostView.itemInfo!!.spanX != curItemInfo().spanX) && (wwtcHostView.itemInfo!!.spanY != curItemInfo().spanY)) || anim.q()) {
                            anim.u()
                        }
                    }
                }
            } else {
                // Without block animation, every child gets a fresh spring with response 0.35
                // instead of 0.2, added under its key without a start value.
                val child = getChildAt(i)
                if (child != null) {
                    val wwtcHostView = child as CustomLauncherAppWidgetHostView
                    val key = "WIDGET ${wwtcHostView.itemInfo!!.spanX}${wwtcHostView.itemInfo!!.spanY}"
                    alpha = if (child == nextView) 1f else 0f

                    val spring = SpringForces.withBounceAndResponse(0f, 0.35f)
                    spring.i = alpha
                    val anim = COUISpringAnimation(child, COUIDynamicAnimation.z)
                    anim.A = spring
                    anim.d = wwtcHostView.alpha
                    anim.e = true
                    removeInvisibleChildView(alpha, wwtcHostView, anim)
                    springAnimationSet.addAnimationWithTag(anim, key)
                }
            }
        }
    }


    /**
     * Acts only for a fade to 0 with an animation present. The lambda handed to the animation
     * removes the view when it differs from the item's span in both width and height. For example,
     * with the item at 4x2, a 2x2 child stays attached because its height matches, while a 2x1
     * child is removed. While closing with a resize or reverse animation running, the removal is
     * deferred to the manager's anim-end runnable and checked again there.
     */
    fun removeInvisibleChildView(finalAlpha: Float, view: CustomLauncherAppWidgetHostView, anim: COUISpringAnimation?) {
        if (finalAlpha == 0f && anim != null) {
            anim.a { _, _, _, _ ->
                if (mIsRemove) {
                    if (mResizeAnimManager != null && (mResizeAnimManager!!.isResizeAnimRunning || mResizeAnimManager!!.isReverseAnimRunning)) {
                        mResizeAnimManager?.postDelayAnimEndRunnable {
                            if ((view.itemInfo.spanX != curItemInfo().spanX) && (view.itemInfo.spanY != curItemInfo().spanY)) {
                                if (LogUtils.isLoggableInfo()) {
                                    LogUtils.i(TAG, "mResizeAnimManager?.postDelayAnimEndRunnable removeView "
                                            + "view.itemInfo.spanX:" + view.itemInfo.spanX + "view.itemInfo.spanY:" + view.itemInfo.spanY)
                                }
                                removeView(view)
                            }
                        }
                        return@a
                    }
                }
                if ((view.itemInfo!!.spanX != curItemInfo().spanX) && (view.itemInfo!!.spanY != curItemInfo().spanY)) removeView(view)
            }
        }
    }

    /**
     * Delegates to the target host view; bounds are left untouched when the target is not one.
     */
    override fun getWorkspaceVisualDragBounds(bounds: Rect) {
        val launcherWidgetView = targetView as? CustomLauncherAppWidgetHostView
        launcherWidgetView?.getWorkspaceVisualDragBounds(bounds)
    }

    override fun getResizeFrameStrokeManager(): ResizeFrameStrokeManager = mStrokeManager

    /**
     * Reduces each increment to its sign, so the span moves by at most one cell per axis per call:
     * (3, -2) gives [1, -1] and (0, 5) gives [0, 1]. The current spans are not used.
     */
    override fun spanAddOn(hSpanInc: Int, vSpanInc: Int, curSpanX: Int, curSpanY: Int): IntArray {
        val horizontal = if (hSpanInc > 0) 1 else if (hSpanInc < 0) -1 else 0
        val vertical = if (vSpanInc > 0) 1 else if (vSpanInc < 0) -1 else 0
        return intArrayOf(horizontal, vertical)
    }

    /**
     * The Rect is a plain holder here: left and right are the horizontal min and max, top and
     * bottom the vertical ones.
     */
    override fun getSpanRange(): Rect {
        return Rect(mMinHSpan, mMinVSpan, mMaxHSpan, mMaxVSpan)
    }

    /**
     * Must run before preInflateSomeCustomView if the range should start above 0, since that
     * method only widens the range.
     */
    fun setSpanRange(spanRect: Rect) {
        mMinHSpan = spanRect.left
        mMaxHSpan = spanRect.right
        mMinVSpan = spanRect.top
        mMaxVSpan = spanRect.bottom
    }

    override fun drawHandleInView(): Boolean {
        return false
    }

    /**
     * After the base layout update, scales each child so its content area matches mBgParamsRect.
     * For a 2x2 child with 100-pixel cells and padding 8, the content is 184 wide, so a 276-wide
     * rect gives scaleX 1.5. The pivot sits at the content's top-left corner, or at its top-right
     * in RTL.
     */
    override fun updateItemIconLayout(value: Float, params: ItemResizeFrameAnimUtils.LayoutParamType?) {
        super.updateItemIconLayout(value, params)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null) {
                val wwtcHostView = child as CustomLauncherAppWidgetHostView
                val originXAndOriginY: IntArray = calculateChildViewParam(wwtcHostView)
                val scaleX = (mBgParamsRect.width() * 1.0f / originXAndOriginY[0])
                val scaleY = (mBgParamsRect.height() * 1.0f / originXAndOriginY[1])
                if (Utilities.isRtl(resources)) {
                    // set the pivot point for scaling to the original rightRect;
                    wwtcHostView.pivotX = (originXAndOriginY[0] + wwtcHostView.paddingLeft).toFloat()
                } else {
                    wwtcHostView.pivotX = wwtcHostView.paddingLeft.toFloat()
                }
                wwtcHostView.pivotY = wwtcHostView.paddingTop.toFloat()
                wwtcHostView.scaleX = scaleX
                wwtcHostView.scaleY = scaleY
            }
        }
    }

    /**
     * Unscaled content size of a child: its own span times the cell size, minus its padding.
     * Without a cell layout, it falls back to the resize frame bounds.
     */
    private fun calculateChildViewParam(wwtcHostView: CustomLauncherAppWidgetHostView): IntArray {
        val cellLayout = launcher.workspace?.getScreenWithId(itemInfo.screenId)
        if (cellLayout != null) {
            val originWidth = cellLayout.cellWidth * wwtcHostView.itemInfo.spanX -
                    wwtcHostView.paddingLeft -
                    wwtcHostView.paddingRight
            val originHeight = cellLayout.cellHeight * wwtcHostView.itemInfo.spanY -
                    wwtcHostView.paddingTop -
                    wwtcHostView.paddingBottom
            return intArrayOf(originWidth, originHeight)
        } else {
            return intArrayOf(resizeFrameBounds.width(), resizeFrameBounds.height())
        }
    }


    /**
     * Sets the closing flag before the interface's default implementation runs, so inflation and
     * removal callbacks already see it.
     */
    override fun handleCloseResizeFrame() {
        mIsRemove = true
        super<IVariableSizeHostView>.handleCloseResizeFrame()
    }

    /**
     * While dragging or animating, every pre-inflated view's name label is hidden at once.
     * Afterwards, the current view is rebound unless the container is closing, and its label fades
     * back in.
     */
    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        mIsDraggingOrAnim = isDragging || hasAnimation
        super.onDragStateChange(isDragging, hasAnimation)
        if (mIsDraggingOrAnim) {
            allViewList.values.toList().forEach { widgetView ->
                widgetView.widgetName?.animate()?.cancel()
                widgetView.widgetName?.alpha = 0f
            }
        } else {
            if (!mIsRemove) {
                refreshCurrentView()
            }
            curWidgetViewNameAnim()
        }
    }

    /**
     * The closing flag is set and the map cleared before the base removal runs, so pending
     * callbacks see both.
     */
    override fun removeContainer() {
        mIsRemove = true
        allViewList.clear()
        super.removeContainer()
    }

    /**
     * When a resize or reverse animation is running, the rebind, the restore to full alpha and the
     * name fade wait for its end runnable; otherwise they run at once.
     */
    override fun removeResizeFrame() {
        mIsRemove = true
        if (mResizeAnimManager != null && (mResizeAnimManager!!.isReverseAnimRunning || mResizeAnimManager!!.isResizeAnimRunning)) {
            mResizeAnimManager!!.postDelayAnimEndRunnable {
                refreshCurrentView()
                curWidgetView().alpha = 1f
                curWidgetViewNameAnim()
            }
        } else {
            refreshCurrentView()
            curWidgetView().alpha = 1f
            curWidgetViewNameAnim()
        }
    }

    override fun setResizeAnimManager(resizeAnimManager: ResizeFrameAnimManager?) {
        mResizeAnimManager = resizeAnimManager
    }

    /**
     * Re-runs the span switch, then for each child starts a spring from its current alpha to 1 for
     * nextView or to 0 for the rest, passing each to removeInvisibleChildView. mAlphaSpringAnim
     * ends up holding the last child's animation.
     */
    fun alphaAnimWhenInflateFinish() {
        applyItemInfoToIconParams()
        if (nextView != null && !isViewReady(nextView!!)) {
            LogUtils.e(TAG, "alphaAnimWhenInflateFinish: widget view is not ready")
            return
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != null) {
                val alpha = if (child == nextView) 1f else 0f

                val spring = SpringForces.withBounceAndResponse(0f, 0.35f)
                spring.i = alpha
                val anim = COUISpringAnimation(child, COUIDynamicAnimation.z)
                mAlphaSpringAnim = anim
                anim.A = spring
                anim.m(child.alpha)

                removeInvisibleChildView(alpha, child as CustomLauncherAppWidgetHostView, anim)
                anim.v()
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getChildAt(i) is null")
                }
            }
        }
    }
    /**
     * A view group with no children is treated as not yet inflated, while any other view counts as
     * ready. Clearing mIsFinishSwitch here keeps doPreviewPositionChangeAnim off until the next
     * full switch.
     */
    private fun isViewReady(view: View): Boolean {
        if (view is ViewGroup) {
            if (view.getChildCount() == 0) {
                mIsFinishSwitch = false
                return false
            }
        }
        return true
    }

    /**
     * Skipped while the wordless desktop is open; otherwise fades the name label to full alpha
     * over 120 ms.
     */
    fun curWidgetViewNameAnim() {
        if (!WordlessDesktopHelper.isOpened) {
            curWidgetView().widgetName?.animate()
                    ?.setDuration(120.toLong())
                    ?.setStartDelay(0)
                    ?.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2)
                    ?.alpha(1.0f)
                    ?.start()
        }
    }

    /**
     * After the base re-adds the target, rebinds it. If the drag view's first child shows a
     * screenshot drawable, that screenshot is replaced with one of the current target.
     */
    override fun addTargetViewAfterRemoveContainer() {
        super.addTargetViewAfterRemoveContainer()
        refreshCurrentView()
        val container = launcher.findViewById<DragView<*>>(R.id.desktop_drag_view)
        val resizeViewChild = container?.getChildAt(0)
        if (resizeViewChild != null && resizeViewChild.background is ViewScreenshotDrawable) {
            container?.getChildAt(0)?.background = ViewScreenshotDrawable(targetView)
        }
    }


    /**
     * Takes the view mapped to the item's current span (at most one key can match), makes it
     * nextView and targetView, and detaches it from any previous parent. With a cell layout, it is
     * added at index 0, behind the other children, sized span times cell: a 2x2 item with 150x160
     * cells gives 300x320. It is then padded by calculatePadding, plus align padding if the item
     * aligns. It starts at alpha 0, and mIsFinishSwitch becomes true only on this full path.
     */
    override fun applyItemInfoToIconParams() {
        super.applyItemInfoToIconParams()
        val matchingViews = allViewList.filterKeys { key ->
            key.first == curItemInfo().spanX && key.second == curItemInfo().spanY
        }
        val spanXAndSpanYList = matchingViews.keys.toList()
        if (spanXAndSpanYList.isNotEmpty()) {
            nextView = allViewList[spanXAndSpanYList[0]]
            targetView = nextView
            curItemInfo().setSpanXY(spanXAndSpanYList[0].first, spanXAndSpanYList[0].second)
        } else {
            LogUtils.e(TAG, "applyItemInfoToIconParams: no match widget view")
            mIsFinishSwitch = false
            return
        }

        if (nextView != null && !isViewReady(nextView!!)){
            LogUtils.e(TAG, "applyItemInfoToIconParams: widget view is not ready")
            return
        }

        val parent = nextView?.parent
        (parent as? ViewGroup)?.removeView(nextView)
        nextView?.alpha = 0f
        val cl = launcher.workspace?.getScreenWithId(itemInfo.screenId)

        if (cl != null) {
            val w = curItemInfo().spanX * cl.cellWidth
            val h = curItemInfo().spanY * cl.cellHeight
            val lp = FrameLayout.LayoutParams(w, h)
            addView(nextView, 0, lp)
            val padding = calculatePadding(nextView as CustomLauncherAppWidgetHostView)
            nextView?.setPadding(padding.left, padding.top, padding.right, padding.bottom)
            nextView?.let {
                if (WidgetAlignUtils.isAlignSpan(itemInfo as LauncherAppWidgetInfo)) {
                    val alignHelper = AlignMeasureHelper.getInstance(nextView as CustomLauncherAppWidgetHostView)
                    alignHelper.setPadding(alignHelper.getAlignPadding(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)))
                }
            }
        }

        LogUtils.d(TAG, "applyItemInfoToIconParams: current widget=${curItemInfo().appWidgetId}")
        mIsFinishSwitch = true
        resetMultiSizeAlpha(true)
    }

    /**
     * Brings nextView to the front as the target, then leaves only the view mapped to the current
     * span visible.
     */
    override fun updateItemIconPreview() {
        nextView?.let {
            targetView = it
            it.bringToFront()
        }
        resetMultiSizeAlpha(false)
        requestLayout()
    }

    /**
     * With isBegin, the current view and the view mapped to its span go to alpha 1 and the others
     * keep their alpha. Otherwise only the mapped view stays at 1 and every other child goes to 0.
     * The end pass does nothing if the last switch did not finish.
     */
    private fun resetMultiSizeAlpha(isBegin: Boolean) {
        if (!isBegin && !mIsFinishSwitch) {
            LogUtils.e(TAG, "inflate view failed, no need to reset view's alpha ")
            return
        }
        val curExtraView = allViewList[Pair(curWidgetView().itemInfo.spanX, curWidgetView().itemInfo.spanY)]
        for (i in 0..childCount) {
            val child = getChildAt(i)
            if (child != null) {
                val needReset = (isBegin && (child == curWidgetView() || child == curExtraView)
                        || !isBegin && child == curExtraView)
                child.alpha = if (needReset) {
                    1f
                } else {
                    if (isBegin) child.alpha else 0f
                }
            }
        }
    }

    companion object {
        private const val TAG = "WrapWidgetViewContainer"
        private const val MAX_WAITING_TIME = 200L // 超过200毫秒强制结束
        private const val MAX_WAITING_INTERVAL_TIME = 20L // 20ms轮询间隔
        /**
         * Value that the last inflated view's mIsAppUpdateWhenLongPressNum must reach before
         * condition() lets inflation or refresh continue.
         */
        private const val APP_UPDATE_WHEN_LONG_PRESS_NUM = 2
        /**
         * Delay in ms before refreshCurrentView's work runs on the utils executor.
         */
        private const val REFRESH_CURRENT_VIEW_DELAY = 100L
    }

}
