package com.oplus.quickstep.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewDebug
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.android.common.util.DisplayDensityLogger
import com.android.launcher3.PagedView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.OverScroller
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusOverScroll
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

abstract class StackPagedViewEx constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : ViewGroup(context, attrs, defStyle), IRecentsViewDelegate {

    companion object {
        private const val TAG = "StackPagedViewEx"
    }

    // Layout params
    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransX = 0f
    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransY = 0f
    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransZ = 0f

    @JvmField
    protected var mFirstLayout: Boolean = true

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1

    @JvmField
    var mPageSpacing = 45
    @JvmField
    var mOrientationHandler: PagedOrientationHandler = PagedOrientationHandler.PORTRAIT

    private val mOnPageScrollsInitializedCallbacks: ArrayList<Runnable> = ArrayList()

    @JvmField
    protected var mAllowOverScroll = true
    private var mActivePointerId = -1

    private val mPageSize = Point()
    @JvmField
    val mInsets = Rect()
    private val mTmpIntPair = IntArray(2)
    private val mPreviousPageScrollsResult = PagedView.PageScrollsResult()

    private var mCurrentSpringScroll = 0f
    @JvmField
    var mFreeScroll = false
    private var mIsGridLayout = false

    open fun getOverScrollAmount(amount: Float, max: Int): Int {
        return OplusOverScroll.dampedScroll(
            amount, max, mFreeScroll, OplusOverScroll.getRecentsOverScrollDampFactor()
        )
    }

    fun setCurrentPageForce(targetPage: Int, force: Boolean) {
        // This does nothing unless force is true.
        if (!force) return
        DisplayDensityLogger.log(targetPage, "setCurrentPageForce: force to ", TAG)
        setCurrentPage(targetPage, -1)
    }

    interface ComputePageScrollsLogic {
        fun shouldIncludeView(view: View): Boolean
    }

    @JvmOverloads
    fun snapToPage(whichPage: Int, duration: Int, immediate: Boolean = false): Boolean {
        // The page is validated before its scroll is looked up. The delta is the target scroll
        // minus the current primary translation.
        val validPage = validateNewPage(whichPage)
        return snapToPage(
            validPage,
            getScrollForPage(validPage) - mOrientationHandler.getPrimaryTrans(this).toInt(),
            duration,
            immediate
        )
    }

    /**
     * Calculate [TaskView] layout offsets
     * @param outOffsets calculated result, push the result to array
     * @param layoutChildren true update TaskView layout offset
     * @param includeViewLogic which child view to be layout
     * @return true if layout sub elements changed
     */
    open fun getPageOffsets(
        outOffsets: Array<StackChildLayoutParams>,
        layoutChildren: Boolean,
        includeViewLogic: ComputePageScrollsLogic
    ): Boolean {
        var result = false
        val childCount = childCount
        var offsetSizePrimary = 0
        var index = 0
        val size = Point()
        var piPos: Point? = null
        val isRtl = mIsRtl
        val extraTransForPanoramaLayout = getExtraTransForPanoramaLayout()
        if (LogUtils.isLoggableVerbose() && extraTransForPanoramaLayout != 0) {
            LogUtils.v(TAG, "getPageOffsets: extraTransForPanoramaLayout: $extraTransForPanoramaLayout")
        }
        for (i in 0 until childCount) {
            val view = getChildAt(i)!!
            if (!includeViewLogic.shouldIncludeView(view)) continue

            // The anchor position and size are worked out from the first included child only.
            // Later children reuse them, unless adaptive task width is on, in which case every
            // child measures its own size and anchor.
            if (piPos == null || PanoramaUtil.supportTaskAdaptiveWidth()) {
                mPageSize.set(view.measuredWidth, view.measuredHeight)
                size.set(view.measuredWidth, view.measuredHeight)
                piPos = mOrientationHandler.getPageLayoutAnchorPos(this, mInsets, isRtl, size)
                // The panorama offset follows layout direction. It shifts the anchor left in RTL
                // and right in LTR by the same amount.
                piPos.x += (if (isRtl) -1 else 1) * extraTransForPanoramaLayout
            }
            val taskPos = getPageStartOffset(piPos)

            val layoutOffsets = mOrientationHandler.getChildLayoutOffsets(
                index, size, mPageSpacing, isRtl, mIsGridLayout, taskPos, mCurrentPage, view,
                TaskStackLayoutAlgorithm.mIsTransToStackLayout, offsetSizePrimary
            )

            // Primary sizes add up in layout order, so each child's offset depends on all the
            // included children before it. A child skipped by includeViewLogic adds nothing.
            offsetSizePrimary += mOrientationHandler.getPrimaryValue(size.x, size.y)
            // Once a change has been found, the check is skipped. The new offsets are still
            // written for every included child.
            if (!result && (outOffsets[i].mLayoutOffsetX != layoutOffsets.x.toFloat() ||
                        outOffsets[i].mLayoutOffsetY != layoutOffsets.y.toFloat())
            ) {
                result = true
            }
            outOffsets[i].mLayoutOffsetX = layoutOffsets.x.toFloat()
            outOffsets[i].mLayoutOffsetY = layoutOffsets.y.toFloat()

            if (layoutChildren) {
                val x = piPos.x
                val y = piPos.y
                // align the layout bound with piPos
                view.layout(x, y, x + size.x, y + size.y)

                // Layout offsets are left alone while a tile-to-stack or stack-to-tile transition
                // is running, so the animation keeps control of them.
                if (view is OplusTaskViewImpl && !getInterruptSpringCtrl().isTileOrStackTransitionAnimRunning()) {
                    if (CommonSettingsValueProxy.isStackLayout()) {
                        val originLayoutOffsetX = view.getLayoutOffsetX()
                        val originLayoutOffsetY = view.getLayoutOffsetY()
                        if (mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
                            view.setLayoutOffsetX(
                                layoutOffsets.x + computeRealTransX(
                                    view,
                                    i,
                                    outOffsets
                                )
                            )
                            view.setLayoutOffsetY(layoutOffsets.y + mTransY)
                            view.completeAlignmentTransIfNeed(
                                view.getLayoutOffsetX(), originLayoutOffsetX, true, false
                            )
                        } else {
                            view.setLayoutOffsetX(layoutOffsets.x + mTransX)
                            view.setLayoutOffsetY(
                                layoutOffsets.y + computeRealTransY(
                                    view,
                                    i,
                                    outOffsets
                                ).toFloat()
                            )
                            view.completeAlignmentTransIfNeed(
                                view.getLayoutOffsetY(), originLayoutOffsetY, false, true
                            )
                        }
                        // Children earlier in the list get a higher Z, so they draw above later
                        // ones. With 5 children, child 0 gets 500 and child 4 gets 100.
                        mTransZ = (childCount - i) * 100f
                        view.setLayoutOffsetZ(mTransZ)
                    } else {
                        view.setLayoutOffsetX(layoutOffsets.x + mTransX)
                        view.setLayoutOffsetY(layoutOffsets.y + mTransY)
                    }
                }
            }
            index++
        }
        mPreviousPageScrollsResult.update(result, isOrientationChanged(), mOrientationHandler)
        return result
    }

    fun getPageScrolls(
        outPageScrolls: IntArray,
        layoutChildren: Boolean,
        scrollLogic: ComputePageScrollsLogic,
        isGridLayout: Boolean
    ): Boolean {
        // outPageScrolls must have exactly one slot per child. If the sizes differ, nothing is
        // written and the method reports no change.
        if (outPageScrolls.size != childCount) {
            LogUtils.e(TAG, "getPageScrolls size not matched with child count!")
            return false
        }
        var result: Boolean
        val childCount = outPageScrolls.size
        // Fresh params start each call, so the change flag compares against defaults and not the
        // previous layout. Skipped children keep default offsets, and those become their page
        // scroll values.
        val pageLayoutOffsets = Array(childCount) { StackChildLayoutParams() }
        result = getPageOffsets(pageLayoutOffsets, layoutChildren, scrollLogic)

        for (i in outPageScrolls.indices) {
            outPageScrolls[i] = getPrimaryOffset(pageLayoutOffsets[i]).toInt()
        }
        return result
    }

    open fun snapToPage(whichPage: Int, delta: Int, duration: Int, immediate: Boolean): Boolean {
        // Before the first layout there are no valid page scrolls, so the page is set directly
        // with no animation and no movement is reported.
        if (mFirstLayout) {
            setCurrentPage(whichPage)
            return false
        }
        var mWhichPage = validateNewPage(whichPage)
        mNextPage = mWhichPage
        // While the recents animation runs, it is told the target page so an interruption can land
        // on the same page.
        if (isRecentsAnimRunning()) {
            setMInterruptAnimNextPage(mNextPage)
        }

        // For task dismiss, set the page immediately.
        if (this is OplusRecentsViewImpl && immediate && this.snapImmediatelyByTaskDismiss) {
            val prePage = mCurrentPage
            mCurrentPage = mWhichPage
            mCurrentScrollOverPage = mWhichPage
            mNextPage = -1
            notifyPageSwitchListener(prePage)
        }

        awakenScrollBars(duration)
        var logDuration = if (immediate) 0 else duration
        // A non-immediate snap with zero duration uses the distance as its duration. For example,
        // a delta of -320 px runs for 320 ms.
        if (!immediate && duration == 0) {
            logDuration = Math.abs(delta)
        }

        // Only a snap with a real duration starts a page transition. A zero-length one skips it.
        if (logDuration != 0) {
            pageBeginTransition()
        }

        // Any running scroll is stopped first, so the new startScroll begins from the current
        // position and does not fight an older animation.
        if (!mScroller.isFinished()) {
            abortScrollerAnimation(false)
        }

        if (AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()) {
            AppSwipeToRecentContinuationHelper.setContinuationScrollTargetPage(mNextPage)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "snapToPage whichPage: ${mWhichPage}, " +
                        "delta: ${delta}, " +
                        "primaryScroll: ${mOrientationHandler.getPrimaryTrans(this)}, " +
                        "duration: $logDuration, " +
                        "immediate: $immediate, " +
                        "callers: ${Debug.getCallers(10)}"
            )
        }
        // The generation counter is wrapped back to zero before it reaches Int.MAX_VALUE, so
        // incrementAndGet never overflows into negative values. Each snap gets a new number, so
        // work tagged with an older generation can tell that a newer snap has replaced it.
        if (snapPageGeneration.get() == Int.MAX_VALUE) {
            snapPageGeneration.set(0)
        }
        snapPageGeneration.incrementAndGet()

        mScroller.startScroll(
            (mOrientationHandler.getPrimaryTrans(this)).toInt(), 0, delta, 0, logDuration
        )
        // An immediate snap runs computeScroll right away with a duration of zero, so the position
        // is applied and the transition ends in this call.
        if (immediate) {
            computeScroll()
            pageEndTransition()
        }
        invalidate()

        // The return value reports whether any movement was asked for, not whether the page
        // changed.
        return Math.abs(delta) > 0
    }

    private val snapPageGeneration = AtomicInteger(0)

    private val touchScrollProperty = object : FloatPropertyCompat<StackPagedViewEx>("TouchScroll") {
        override fun getValue(view: StackPagedViewEx): Float = mCurrentSpringScroll
        override fun setValue(view: StackPagedViewEx, value: Float) {
            // The spring reports absolute values, but setPrimary takes a relative shift. Only the
            // change since the last frame is applied. For example, going from 40 to 55 moves the
            // container by 15, and mCurrentSpringScroll then stores 55 for the next frame.
            val delta = value - mCurrentSpringScroll
            mCurrentSpringScroll = value
            view.mOrientationHandler.setPrimary(view, PagedOrientationHandler.STACK_CONTAINER_TRANS_BY, delta)
        }
    }
    private val mMoveSpringAnim: SpringAnimation by lazy {
        SpringAnimation(this, touchScrollProperty).apply {
            val springForceConfig = SpringForce()
            springForceConfig.b(1500.0F)
            springForceConfig.a(1.0F)
            x = springForceConfig
            h(0.1F)
        }
    }

    private var requestLayoutRunnableList = CopyOnWriteArrayList<Runnable>()

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mIsRtl: Boolean
    @JvmField
    var mScroller: OverScroller
    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    protected var mCurrentPage: Int
    private var mCurrentScrollOverPage: Int
    private var mTouchSlop: Int
    private var mPageSlop: Int
    private val mMaximumVelocity: Int
    private var isInitialized = false

    init {
        OplusStackRecentsConfig.initialize(context)
        // The styled attributes are obtained and then recycled straight away, with no values read
        // from them.
        val array = context.obtainStyledAttributes(attrs, R.styleable.PagedView, defStyle, 0)
        array.recycle()
        setHapticFeedbackEnabled(false)
        mIsRtl = Utilities.isRtl(resources)
        mScroller = OverScroller(context, Interpolators.SCROLL)
        mCurrentPage = 0
        mCurrentScrollOverPage = 0
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mPageSlop = configuration.scaledPagingTouchSlop
        // The maximum fling velocity is fixed here and does not come from ViewConfiguration.
        mMaximumVelocity = 15000
        updateVelocityValues()
        setDefaultFocusHighlightEnabled(false)
        setWillNotDraw(false)
        isInitialized = true
    }
}
