/*
 * Provides a card view that hosts its real content in an inner FrameLayout and clips both itself
 * and that layout to a rounded rectangle built from an eight-value radius array. Card lifecycle,
 * load results and touches go through an optional USCardContainerView. Single-argument addView
 * calls, and removal of views that are not direct children, are redirected to the inner layout.
 * The outer draw and the inner onDraw share one Path and one radius array, so setRadiusArr changes
 * both clips on the next draw. When the container is null, pauses and long presses fall back to
 * base card behavior, resumes are skipped, and taps go unconsumed.
 */
package com.android.launcher3.card.uscard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.android.common.debug.LogUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.utils.IUSCardLoadResult
import java.lang.ref.WeakReference

/**
 * Real card view
 */
class USCardView : CommonCardView {

    companion object {
        private const val TAG = "LauncherCardView-USCardView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mLongClicked = false

    /**
     * Corner radii in the x,y pair order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. They stay all zeros, giving square corners, until setRadiusArr
     * runs.
     */
    private val mRadiusArr = FloatArray(8)
    /**
     * Shared by draw here and by the inner layout's onDraw; each resets it before rebuilding, so
     * neither sees the other's leftover contour.
     */
    private val mPath = Path()
    private val mClipRect = RectF()

    /**
     * Holds the card's real child views; it is declared before init, so it already exists when
     * init attaches it.
     */
    val content: FrameLayout = object : FrameLayout(context) {

        private val clipRect = RectF()

        init {
            // Needed so that onDraw is called
            setWillNotDraw(false)
            clipToOutline = true
        }

        // Rebuilds the rounded clip from this layout's own width and height on each draw, using
        // the outer card's radius array.
        override fun onDraw(canvas: Canvas) {
            mPath.reset()
            clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
            mPath.addRoundRect(clipRect, mRadiusArr, Path.Direction.CW)
            canvas.clipPath(mPath)
            super.onDraw(canvas)
        }

        override fun toString(): String {
            return StringBuffer().append(super.toString())
                .append(", alpha = $alpha").toString()
        }
    }

    var container: USCardContainerView? = null

    /**
     * Receives every touch in dispatchTouchEvent before normal dispatch, including events the card
     * then rejects.
     */
    private val mGestureDetector = GestureDetectorCompat(context, GestureListener(this))
    /**
     * Captured once at construction; the tap listener reads it through get(), and a cleared
     * reference leaves taps unconsumed.
     */
    private val launcherWeakRef = WeakReference(mLauncher)

    init {
        // This two-argument call is not the overridden one-argument addView, so content becomes a
        // direct child of the card itself.
        addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        mRadius = resources.getDimensionPixelSize(R.dimen.USCard_item_radius)
    }

    // Cancel paddings for new card style
    override fun calculatePaddingRect(
        launcher: com.android.launcher3.Launcher?, layout: CellLayout?,
        index: Int, paddingRect: Rect
    ): Rect {
        paddingRect.set(0, 0, 0, 0)
        return paddingRect
    }

    // Delegated addView to content view
    override fun addView(child: View?) {
        content.addView(child)
    }

    override fun removeView(view: View?) {
        // Direct children such as content are removed from the card; any other view is removed
        // from content.
        if (indexOfChild(view) >= 0) {
            super.removeView(view)
        } else {
            content.removeView(view)
        }
    }

    override fun isTitleCard(): Boolean {
        return false
    }

    override fun pauseCard() {
        // Base pausing is skipped while the load checker reports a loading state; a missing
        // container or checker counts as not loading.
        if (container?.cardLoadChecker?.isLoadingState() != true) {
            super.pauseCard()
        }
        // The event is reported whenever the card is on a visible page, even when base pausing was
        // skipped.
        if (isShowingInVisiblePage()) {
            container?.mStatisticsRecorder?.reportEvent(this, 2)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        handleOnPauseForShot()
    }

    override fun resumeCard(isScroll: Boolean, isCardSwitch: Boolean) {
        // A null container means no resume at all, since only an explicit true passes.
        if (container?.shouldRefreshCard() == true) {
            super.resumeCard(isScroll, isCardSwitch)
        }
    }

    override fun handleGetViewCallback(view: View?, code: Int): Boolean {
        // A non-normal engine returning an error code ends here with a report, a fail tip and
        // false, before code 2007 or the success path is checked; a null engine skips this branch.
        if (engine?.isNormalCardEngine == false && engine?.isErrorCode(code) == true) {
            LogUtils.usDebug(TAG, "${logCardInfo()}handleGetViewCallback, handle error code = $code")
            container?.mStatisticsRecorder?.reportEvent(this, 4)
            container?.cardLoadFailTip()
            return false
        }
        if (code == 2007) {
            LogUtils.usDebug(TAG, "${logCardInfo()}handleGetViewCallback, " +
                    "handle error code INTERRUPT_BY_ENTRANCE")
            val callback: IUSCardLoadResult? = container?.cardLoadChecker?.getIUsCardLoadResult()
            callback?.onError(this, code)
            return false
        }

        // Success reaches the load result callback before the base class handles the view, and the
        // base result is returned.
        val callback: IUSCardLoadResult? = container?.cardLoadChecker?.getIUsCardLoadResult()
        callback?.onSuccess(this)
        return super.handleGetViewCallback(view, code)
    }

    override fun playSmartCardAnimator(newView: View) {
        // The first child of content is treated as the outgoing view; empty content gives null.
        val oldView = if (content.childCount > 0) content.getChildAt(0) else null
        playSmartCardAnimator(oldView, newView)
    }

    override fun getSmartViewAnimDuration(): Long {
        return 300L
    }

    override fun removeDefaultCardViewIfNeed() {
        // Remove default card views from the content
        if (content.childCount > 0) {
            content.children.filterIsInstance<DefaultCardView>().forEach {
                content.removeView(it)
            }
        }
        super.removeDefaultCardViewIfNeed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            mGestureDetector.onTouchEvent(ev)
        }
        // Ignore touches on a transparent, non-clickable card
        if (ev?.actionMasked == MotionEvent.ACTION_DOWN) {
            // Reset on each new gesture so a long-press flag from an earlier gesture does not
            // carry over.
            mLongClicked = false

            if ( !isClickable && alpha == 0f ) return false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun drawShadowIfNecessary(canvas: Canvas?) {
        // No shadow is drawn for this card
    }

    override fun getClipRoundRect(outRect: Rect, isLocalCoord: Boolean) {
        // Starts from content's drawing rect and insets it by the card's own padding, ignoring
        // isLocalCoord. For example, a 200x100 rect at zero scroll with 8 px padding on each side
        // yields (8, 8, 192, 92).
        content.getDrawingRect(outRect)
        outRect.top += paddingTop
        outRect.left += paddingLeft
        outRect.right -= paddingRight
        outRect.bottom -= paddingBottom
        LogUtils.internal("LauncherCardView-USCardView", "getDrawingRect: outRect = $outRect")
    }

    override fun draw(canvas: Canvas) {
        // Clips the whole card, children included, to the rounded path before the base draw.
        mPath.reset()
        mClipRect.set(0F, 0F, width.toFloat(), height.toFloat())
        mPath.addRoundRect(mClipRect, mRadiusArr, Path.Direction.CW)
        canvas.clipPath(mPath)
        super.draw(canvas)
    }

    override fun toString(): String {
        return StringBuffer().append(super.toString())
            .append("alpha = $alpha").toString()
    }

    /** Gives the card's own views the alpha the container animates it with. */
    fun setChildAlpha(alpha: Float) {
        // Only direct children of the card are changed, which normally means content.
        for (i in 0 until childCount) {
            getChildAt(i).alpha = alpha
        }
    }

    fun getUSCardContent(): View? {
        return content
    }

    fun getViewContent() : ViewGroup? {
        return content
    }

    /**
     * Each radius fills both x and y of its corner, so setRadiusArr(12f, 12f, 0f, 0f) yields [12,
     * 12, 12, 12, 0, 0, 0, 0] and rounds only the top.
     */
    override fun setRadiusArr(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
        mRadiusArr[0] = topLeft
        mRadiusArr[1] = topLeft
        mRadiusArr[2] = topRight
        mRadiusArr[3] = topRight
        mRadiusArr[4] = bottomRight
        mRadiusArr[5] = bottomRight
        mRadiusArr[6] = bottomLeft
        mRadiusArr[7] = bottomLeft
    }

    override fun getRadiusArr(): FloatArray {
        // Returns the live array, so a caller writing into it changes the next clip.
        return mRadiusArr
    }

    class GestureListener(val usCardView: USCardView) :
        GestureDetector.SimpleOnGestureListener() {
        /**
         * Consumes the tap and reports event 1 only when a container is attached and the launcher
         * is in NORMAL state; otherwise it returns false.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val usCardContainer = usCardView.container
            if (usCardContainer != null) {
                val launcher = usCardView.launcherWeakRef?.get()
                if (launcher?.isInState(LauncherState.NORMAL) == true) {
                    LogUtils.d("LauncherCardView-USCardView", "USCard clicked in normal state.")
                    usCardContainer.mStatisticsRecorder.reportEvent(
                        usCardView,
                        1
                    )
                    return true
                }
            }

            return false
        }
    }

    override fun onLongClick(view: View?): Boolean {
        LogUtils.d(TAG, "onLongClick")
        // With a container the press is always consumed, even when trySetLongPressedView refuses
        // the card; without one, the base handler decides.
        return container?.let {
            // Hand the long press to the container and consume it
            mLongClicked = true
            if (it.trySetLongPressedView(this)) {
                it.performLongClick()
            }
            true
        } ?: super.onLongClick(view)
    }

    fun resetPressAnimStateForLongClick() {
        mLongClickEffectHandler.playRestoreAnim()
    }

    fun updateCardByMetis(newData: String) {
        LogUtils.usDebug(TAG, "${logCardInfo()}updateCardByMetis")
        // Does nothing when the wrapper holds no card model.
        cardModelWrapper.cardModel?.let {
            it.sendMessage(newData)
        }
    }
}
