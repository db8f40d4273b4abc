/*
 * A ViewGroup that shows one named section as a cluster made of a section label and an
 * OplusClusterIconLayout. Both children are positioned from geometry kept in the shared
 * ClusterLayoutData object, not from their own measurement. initClusterLayout binds the children
 * and stores the back-to-drawer callback, and updateAppList then hands ClusterLayoutData the items
 * and the section name. Until ClusterLayoutData reports isInit, onMeasure only sets the measured
 * size and onLayout does nothing. Leaving the cluster always goes through backToDrawerLayout,
 * which is triggered by a tap without movement, by the view becoming not visible, or by
 * forceRefresh leaving the item adapter empty.
 */
package com.android.launcher3.allapps.cluster

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.R
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.LetterIndexFastScrollHelper
import com.android.launcher3.views.ActivityContext
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs

class OplusClusterLayout(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    companion object {
        private const val TAG = "OplusClusterLayout"

        /**
         * The icon layout is set to this scale just before showClusterWithAnima passes it to
         * ClusterLayoutScaleAnimator.zoomInView.
         */
        private const val ICON_LAYOUT_START_SCALE = 0.9F
    }

    private var mActivityContext: ActivityContext? = null
    private var mScrollHelper: LetterIndexFastScrollHelper<*>? = null
    /**
     * Set by initClusterLayout. It receives true when leaving because the view stopped being
     * visible, and false in every other case.
     */
    private var mBackToDrawerUi: ((Boolean) -> Unit)? = null

    private var mSectionName: String? = null
    private var mSectionTranslateY: Float = 0f
    private var mTvSection: TextView? = null
    private var mIconLayout: OplusClusterIconLayout? = null

    /**
     * Holds the last size passed to ClusterLayoutData.setLayoutParam. isLayoutSizeChange compares
     * against these values.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    /**
     * Set by backToDrawerLayout and cleared only by updateAppList. While it is set,
     * isStateAvailable returns false.
     */
    private var mIsInBackToDrawer: Boolean = false

    val iconLayout: OplusClusterIconLayout? get() = mIconLayout

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure how far the gesture moved.
     */
    private var mDownX = 0F
    private var mDownY = 0F

    /**
     * Returns 0 when no section has been set or no helper is present; otherwise it returns the
     * helper's middle Y for the current section.
     */
    val sectionMid: Float get() =
        if (mSectionName == null || mScrollHelper == null) 0F else mScrollHelper!!.getSectionMidY(mSectionName!!)

    val activityContext: ActivityContext? get() = mActivityContext

    val sectionName: String? get() = mSectionName

    private fun initIconLayout(activityCtx: ActivityContext, scrollHelper: LetterIndexFastScrollHelper<*>) {
        mIconLayout = findViewById(R.id.icon_layout)
        mIconLayout?.setData(activityCtx, scrollHelper)
    }

    private fun initSectionView() {
        mTvSection = findViewById(R.id.tv_section)
        mTvSection?.setOnClickListener(null)
    }

    /**
     * This check has a side effect: when the size differs it stores the new size, so a second call
     * with the same numbers returns false. For example, 1080x2000 followed by 1080x2000 gives
     * true, then false.
     */
    private fun isLayoutSizeChange(width: Int, height: Int): Boolean {
        if (mWidth == width && mHeight == height) return false

        mWidth = width
        mHeight = height
        return true
    }

    /**
     * Layout is called only when the view's current bounds differ from the target rect.
     */
    private fun isViewLayoutChange(view: View, newRect: Rect): Boolean {

        val rect = Rect(view.left, view.top, view.right, view.bottom)
        return rect != newRect
    }

    private fun layoutSection() {
        val rect = ClusterLayoutData.sectionRect
        LogUtils.d(TAG, "layoutSection() rect=$rect")
        if (rect == null) return

        mTvSection?.apply {

            if (isViewLayoutChange(this, rect)) {
                // measure(0, 0) passes UNSPECIFIED specs, so the label takes its natural size.
                // Only its top-left corner comes from sectionRect.
                measure(0, 0)
                layout(rect.left, rect.top, rect.left + measuredWidth, rect.top + measuredHeight)
            }

        }
    }

    private fun layoutIconView() {
        if (mIconLayout == null) return

        ClusterLayoutData.apply {
            val offsetX = layoutBeyondMargin.toInt()
            val rTop = offsetY.toInt()
            val rBottom = rTop + iconLayoutHeight.toInt()

            val rect = sectionRect
            if (rect == null) return

            val iconWidth = iconLayoutWidth.toInt()
            val rLeft: Int
            val rRight: Int
            // In RTL the icon layout is aligned with the left edge of the section rect, otherwise
            // with its right edge, and keeps iconLayoutWidth. For example, rect.right 1000 with
            // width 300 gives left 700 and right 1000.
            if (isRtl) {
                rLeft = rect.left
                rRight = rLeft + iconWidth
            } else {
                rRight = rect.right
                rLeft = rRight - iconWidth
            }

            // The top is raised by layoutBeyondMargin while the bottom stays at offsetY plus
            // iconLayoutHeight. For example, offsetY 100, height 400 and margin 20 give top 80 and
            // bottom 500.
            val nRect = Rect(rLeft, rTop - offsetX, rRight, rBottom)
            LogUtils.d(TAG, "layoutIconView() nRect=$nRect")

            mIconLayout!!.apply {
                if (isViewLayoutChange(this, nRect)) layout(nRect.left, nRect.top, nRect.right, nRect.bottom)
            }

        }

    }
    fun backToDrawerLayout() = backToDrawerLayout(false)

    fun forceRefresh() {
        LogUtils.d(TAG, "forceRefresh()")

        ClusterLayoutData.apply {
            onItemRemoved()

            // When the removal leaves no items, the cluster leaves with forceBack false, and the
            // icon view is still reloaded afterwards.
            if (itemAdapter.isEmpty()) backToDrawerLayout()
        }

        mIconLayout?.reloadIconView()
    }

    /**
     * Binds the children by id, so the layout must already contain tv_section and icon_layout; a
     * child that is missing stays null and its calls are skipped.
     */
    fun initClusterLayout(activityCtx: ActivityContext, scrollHelper: LetterIndexFastScrollHelper<*>,
                          backToDrawer: (Boolean) -> Unit) {

        mActivityContext = activityCtx
        mScrollHelper = scrollHelper
        mSectionTranslateY = 0F
        mBackToDrawerUi = backToDrawer

        initSectionView()
        initIconLayout(activityCtx, scrollHelper)
    }

    fun isStateAvailable(): Boolean {
        LogUtils.d(TAG, "isStateAvailable() visibility=$visibility mIsInBackToDrawer=$mIsInBackToDrawer")
        return visibility == View.VISIBLE && !mIsInBackToDrawer
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Both measure and layout do nothing before ClusterLayoutData is initialized; onMeasure
        // then only sets the measured dimension.
        if (!ClusterLayoutData.isInit) return
        // The section is laid out first, then the icons. layoutIconView also returns early while
        // sectionRect is null.
        layoutSection()
        layoutIconView()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        ClusterLayoutData.apply {
            if (!isInit) {
                setMeasuredDimension(width, height)
                return
            }

            // setLayoutParam runs only when the measured size changes. Repeated measure passes at
            // the same size leave ClusterLayoutData untouched.
            if (isLayoutSizeChange(width, height)) setLayoutParam(mWidth.toFloat(), mHeight.toFloat())
        }

        setMeasuredDimension(width, height)
    }

    fun onSectionChange(section: String) {

        mSectionName = section
        mTvSection?.text = section
        mTvSection?.contentDescription = section
        mSectionTranslateY = 0f
        ClusterLayoutData.onSectionChange()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        LogUtils.d(TAG, "onVisibilityChanged() visibility=$visibility")
        // Visibility changes are ignored while there is no activity context, that is, before
        // initClusterLayout or setActivityContext, or after releaseRes.
        mActivityContext ?: return

        // Any state other than VISIBLE leaves with forceBack true. profileChange still runs on
        // every handled visibility change.
        if (visibility != View.VISIBLE) backToDrawerLayout(true)

        ClusterLayoutData.profileChange()
    }

    fun releaseRes() {
        LogUtils.d(TAG, "releaseRes()")

        mIconLayout?.releaseIcon()
        ClusterLayoutData.release()
        mActivityContext = null
    }

    fun setActivityContext(activityCtx: ActivityContext) {
        mActivityContext = activityCtx
        mIconLayout?.setActivityContext(activityCtx)
    }

    fun showClusterWithAnima() {
        LogUtils.d(TAG, "showClusterWithAnima()")
        mIconLayout ?: return

        mIconLayout!!.apply {
            scaleX = ICON_LAYOUT_START_SCALE
            scaleY = ICON_LAYOUT_START_SCALE

            // The icons are reloaded while the layout is still at the reduced scale, before the
            // zoom starts.
            reloadIconView()

            // The pivot is set on the edge that layoutIconView anchors to: left in RTL, right
            // otherwise.
            if (ClusterLayoutData.isRtl) pivotX = 0f
            else pivotX = width.toFloat()

            ClusterLayoutScaleAnimator.zoomInView(this)
        }
    }

    fun updateAppList(appList: List<BaseAllAppsAdapter.AdapterItem>, sectionName: String) {
        ClusterLayoutData.init(this, appList, sectionName)
        // This is the only place that clears mIsInBackToDrawer, so a cluster that has left stays
        // unavailable until new data arrives.
        mIsInBackToDrawer = false
    }

    private fun backToDrawerLayout(forceBack: Boolean) {
        LogUtils.d(TAG, "backToDrawerLayout()")

        mIsInBackToDrawer = true
        mBackToDrawerUi?.invoke(forceBack)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action != MotionEvent.ACTION_MOVE) LogUtils.d(TAG, "onTouchEvent action=${event?.action}")

        if (event?.action == MotionEvent.ACTION_DOWN) {
            mDownX = event.rawX
            mDownY = event.rawY
            // Stops the parent from intercepting the rest of this gesture, so ACTION_UP or
            // ACTION_CANCEL reaches this view.
            parent.requestDisallowInterceptTouchEvent(true)
        }

        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            val diffX = abs(event.rawX - mDownX)
            val diffY = abs(event.rawY - mDownY)
            // Movement of at least the touch slop on either axis counts as a move. For example,
            // with a slop of 24 px, 30 px of horizontal travel is a move.
            val hasMove = diffX >= ViewConfiguration.get(context).scaledTouchSlop ||
                        diffY >= ViewConfiguration.get(context).scaledTouchSlop
            val isInContinueEvent = mScrollHelper?.isInContinueEvent() ?: false
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "isInContinueEvent() mIsInContinueEvent=$isInContinueEvent")
            }

            val baseQuick = mActivityContext as? BaseQuickstepLauncher
            val isAppCloseAsyncRunning = baseQuick?.appTransitionManager?.isAppCloseAsyncAnimRunning ?: false
            // Only a still tap leaves the cluster, and only when the scroll helper is not in a
            // continuing event and no async app-close animation is running. CANCEL is treated the
            // same as UP.
            if (!hasMove && !isInContinueEvent && !isAppCloseAsyncRunning) {
                backToDrawerLayout()
            } else LogUtils.d(TAG, "onTouchEvent hasMove diffX=$diffX diffY=$diffY isInContinueEvent=$isInContinueEvent")
         }

        // Consumes every event, including ones with a null MotionEvent.
        return true
    }

}
