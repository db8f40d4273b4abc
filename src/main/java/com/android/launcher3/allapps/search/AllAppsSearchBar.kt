/*
 * Provides the search bar for the all-apps page on top of COUISearchBar, adding touch hit-testing,
 * back-key handling, padding selection and stroke alpha. The wrapped background-bounds listener
 * copies each reported rectangle into mBackgroundRect, and isEventInSearchView tests touches
 * against that pill-shaped area, using the plain view bounds until a rectangle arrives. While the
 * keyboard is showing, the back key is routed to the enclosing LauncherAppsSearchContainerLayout.
 * onFinishInflate applies the padding once, setAlpha forwards a clamped stroke alpha,
 * setVisibility notifies its listener, and detaching clears both listeners.
 */
package com.android.launcher3.allapps.search

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.views.TextureStrokeController
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.SearchUiManager
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.views.HighlightStrokeSearchBgView
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.searchview.COUISearchBar
import com.garberex.appcompat.uiutil.UIUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog
import com.support.toolbar.R as ToolbarR

/**
 * @Description all apps page search bar
 */
class AllAppsSearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.couiSearchBarStyle,
    defStyleRes: Int = 0,
) : COUISearchBar(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Alpha values below this are passed to the highlight stroke as 0.
         */
        private const val STROKE_ALPHA_MIN = 0.3f
        private const val TAG = "AllAppsSearchBar"
    }

    /**
     * Called on every setVisibility call and cleared in onDetachedFromWindow.
     */
    private var onVisibilityChangedListener: OnVisibilityChangedListener? = null
    /**
     * Holds the last background bounds reported through the wrapped listener. It stays empty until
     * the first report, which makes isEventInSearchView fall back to the plain view bounds.
     */
    private var mBackgroundRect = Rect()

    /**
     * 判断触点是否在View内
     * @param view 目标 View
     * @param x 触点 x 坐标
     * @param y 触点 y 坐标
     * @return 如果触点在 View 范围内返回 true，否则返回 false
     */
    private fun isInsideView(view: View?, x: Float, y: Float): Boolean {
        // Compares against the view's left, top, right and bottom, with inclusive edges; only GONE
        // is rejected, so an INVISIBLE view still counts as a hit.
        if (view == null) return false
        if (view.visibility == View.GONE) return false
        return x >= view.left && x <= view.right && y >= view.top && y <= view.bottom
    }

    /**
     * 判断触点是否在圆形区域内
     */
    private fun isPointInCircle(x: Float, y: Float, cx: Float, cy: Float, r: Float): Boolean {
        // Compares squared distances, so no square root is needed; a point exactly on the circle
        // counts as inside. Example: with centre (10,10) and r=5, the point (13,14) gives 9+16=25
        // <= 25, which is a hit.
        val dx = x - cx
        val dy = y - cy
        return dx * dx + dy * dy <= r * r
    }

    /**
     * 判断触点是否在圆角矩形区域内
     */
    private fun isPointInRoundedRect(pointX: Float, y: Float, rect: Rect): Boolean {
        var x = pointX
        // A radius of half the height makes the ends fully round; a 40-pixel-high rect gets radius
        // 20.
        val cornerRadius = (rect.bottom - rect.top) / 2f
        // The shift applies only with the colour-filter feature in RTL layout. Example: screen
        // width 1080 and bar width 1000 reduce x by 80.
        if (FeatureOption.isSupportColorFilter() && Utilities.isRtl(context.resources)) {
            //edittext是从右端开始的，比searchBar边框小了宽度差，需要减掉差值。
            x -= TaskbarUtils.getScreenWidth(context) - this.width
        }
        // 检查点是否在矩形范围内
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) {
            // Points outside the bounding box are rejected before any corner test.
            return false
        }
        // 检查点是否在圆角区域内
        val leftTopCornerX = rect.left + cornerRadius
        val leftTopCornerY = rect.top + cornerRadius
        val rightTopCornerX = rect.right - cornerRadius
        val rightTopCornerY = rect.top + cornerRadius
        val leftBottomCornerX = rect.left + cornerRadius
        val leftBottomCornerY = rect.bottom - cornerRadius
        val rightBottomCornerX = rect.right - cornerRadius
        val rightBottomCornerY = rect.bottom - cornerRadius
        // Only a point inside one of the four corner squares is checked against that corner's
        // circle; every other point in the box is a hit. Example: for rect (0,0,200,40) with
        // radius 20, point (3,3) gives 289+289=578 > 400, which misses, while (100,3) falls to
        // else and hits.
        return when {
            x < leftTopCornerX && y < leftTopCornerY -> isPointInCircle(
                x,
                y,
                leftTopCornerX,
                leftTopCornerY,
                cornerRadius
            )

            x > rightTopCornerX && y < rightTopCornerY -> isPointInCircle(
                x,
                y,
                rightTopCornerX,
                rightTopCornerY,
                cornerRadius
            )

            x < leftBottomCornerX && y > leftBottomCornerY -> isPointInCircle(
                x,
                y,
                leftBottomCornerX,
                leftBottomCornerY,
                cornerRadius
            )

            x > rightBottomCornerX && y > rightBottomCornerY -> isPointInCircle(
                x,
                y,
                rightBottomCornerX,
                rightBottomCornerY,
                cornerRadius
            )

            else -> true
        }
    }

    /**
     * Back is intercepted here, before the IME sees it, and only while the IME inset is visible;
     * every other key goes straight to the parent.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            val rootWindowInsets = rootWindowInsets
            if (rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsets.Type.ime())) {
                // Any exception during the launcher lookup falls back to the parent's handling. A
                // missing app state or launcher returns false without calling the parent.
                return runCatching {
                    LogUtils.d(TAG, "dispatchKeyEventPreIme,event:$event")
                    val appState: LauncherAppState? = LauncherAppState.getInstanceNoCreate()
                    if (appState == null) return@runCatching false
                    val launcher: Launcher? = appState.model.launcher
                    if (launcher == null) return@runCatching false
                    val searchUiManager: SearchUiManager = launcher.appsView.searchUiManager
                    val searchLayout: LauncherAppsSearchContainerLayout? =
                        searchUiManager as? LauncherAppsSearchContainerLayout
                    val isFloatingKeyboard = searchLayout?.isFloatingKeyboard()
                    // With a floating keyboard the parent handles back as usual. Otherwise both
                    // DOWN and UP are consumed, but onSearchRecyclerViewClick runs only on UP, so
                    // it fires once per press.
                    if (isFloatingKeyboard == true) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "dispatchKeyEventPreIme 1 back key is FloatingKeyboard")
                        }
                        super.dispatchKeyEventPreIme(event)
                    } else {
                        if (event.action == KeyEvent.ACTION_UP) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(
                                    TAG,
                                    "dispatchKeyEventPreIme 2 back key isFloatingKeyboard():" + isFloatingKeyboard,
                                )
                            }
                            searchLayout?.onSearchRecyclerViewClick()
                        }
                        true
                    }
                }.getOrElse {
                    super.dispatchKeyEventPreIme(event)
                }
            }
        }
        // Reached for keys other than back, or when the IME is hidden.
        return super.dispatchKeyEventPreIme(event)
    }

    /**
     * The checks run in order: the colour-filter feature wins first, then medium is tested before
     * large. Both size tests use the measured width, so the result depends on a measure pass
     * having run.
     */
    fun getPaddingForGlobalSearch(): Int =
        when {
            FeatureOption.isSupportColorFilter() -> {
                paddingStart
            }

            COUIResponsiveUtils.isMediumScreen(context, this.getMeasuredWidth(), UIUtil.i(context)) -> {
                context.resources.getDimensionPixelOffset(ToolbarR.dimen.coui_search_bar_responsive_horizontal_padding_medium)
            }

            COUIResponsiveUtils.isLargeScreen(context, this.getMeasuredWidth(), UIUtil.i(context)) -> {
                context.resources.getDimensionPixelOffset(ToolbarR.dimen.coui_search_bar_responsive_horizontal_padding_expanded)
            }

            else -> {
                context.resources.getDimensionPixelOffset(ToolbarR.dimen.coui_search_bar_responsive_horizontal_padding_compat)
            }
        }

    /**
     * 搜索条区域触点判断，适配圆角背景。
     * @param ev 触点事件
     * @return 如果触点在搜索条区域内返回 true，否则返回 false
     */
    fun isEventInSearchView(ev: MotionEvent): Boolean {
        // The rect is empty until the wrapped listener has reported bounds.
        if (mBackgroundRect.isEmpty) {
            return isInsideView(this, ev.x, ev.y)
        }
        // Unlike the fallback, this path requires VISIBLE, so an INVISIBLE bar never matches.
        return this.visibility == View.VISIBLE && isPointInRoundedRect(ev.x, ev.y, mBackgroundRect)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this, the listeners must be set again on reattach, or mBackgroundRect stops
        // updating.
        onVisibilityChangedListener = null
        setOnSearchBarBackgroundBoundsChangedListener(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Padding is applied once after inflation; callers use resetResponsivePadding to recompute
        // it later.
        resetResponsivePadding()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val rootWindowInsets = rootWindowInsets
        // 键盘未弹出且搜索状态为1时，触点落在输入框内则由整个searchbar拦截touch事件。
        return if ((rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsets.Type.ime()))
            || !isInsideView(this.searchEditText, ev.x, ev.y) || this.searchState != 1
        ) {
            // The parent decides whenever the IME is visible, the touch misses the edit text, or
            // searchState is not 1.
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    fun resetResponsivePadding() {
        // With the colour-filter feature the margin dimen is chosen by tablet, then expanded fold,
        // then normal, and written as start and end padding with top and bottom unchanged. Without
        // it, the parent's responsive padding is used.
        if (FeatureOption.isSupportColorFilter()) {
            setUseResponsivePadding(false)
            if (AppFeatureUtils.isTablet()) {
                marginHorizontal =
                    resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_large_screen).toInt()
            } else {
                if (ScreenUtils.isFoldScreenExpanded()) {
                    marginHorizontal =
                        resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_middle_screen).toInt()
                } else {
                    marginHorizontal =
                        resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_normal_screen).toInt()
                }
            }
            setPaddingRelative(
                marginHorizontal,
                this.paddingTop,
                marginHorizontal,
                this.paddingBottom
            )
        } else {
            setUseResponsivePadding(true)
        }
    }

    /**
     * Keeps the last horizontal padding set by resetResponsivePadding; it stays 0 when the
     * colour-filter feature is off.
     */
    private var marginHorizontal = 0

    override fun setAlpha(alpha: Float) {
        // Read before super.setAlpha so that the log can compare the old and new values.
        val oldAlpha = this.getAlpha()
        super.setAlpha(alpha)
        // 透明度小于0.3时看作0
        if (LauncherAnimConfig.isLevelA && TextureStrokeController.isTextureStrokeOpen() && this.visibility == View.VISIBLE) {
            // Example: 0.2 becomes 0 and 0.5 stays 0.5.
            val fixAlpha = if (alpha < STROKE_ALPHA_MIN) 0f else alpha
            var searchBgViewAnimate: HighlightStrokeSearchBgView? = null
            // If there is no created Launcher, or its search view is not a
            // LauncherAppsSearchContainerLayout, the stroke is left unchanged.
            var launcher: Launcher? = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as? Launcher
            launcher?.appsView?.searchView?.let {
                val searchLayout: LauncherAppsSearchContainerLayout? =
                    it as? LauncherAppsSearchContainerLayout
                searchBgViewAnimate = searchLayout?.mSearchBgViewAnimate
            }
            searchBgViewAnimate?.setStrokeAlpha(fixAlpha)
        }
        // The caller stack is logged only when info logging is on and shouldPrintAlphaLog accepts
        // this change.
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            LogUtils.d(
                TAG,
                "setAlpha: oldAlpha=$oldAlpha, newAlpha=$alpha, caller:" + Debug.getCallers(5)
            )
        }
    }

    override fun setOnSearchBarBackgroundBoundsChangedListener(
        listener: COUISearchBar.OnSearchBarBackgroundBoundsChangedListener?,
    ) {
        // Null is passed straight to the parent, so no wrapper is installed and mBackgroundRect
        // stops updating.
        if (listener == null) {
            super.setOnSearchBarBackgroundBoundsChangedListener(null)
            return
        }
        // The wrapper stores the bounds before forwarding them, so hit tests already see the new
        // rect when the caller's listener runs.
        super.setOnSearchBarBackgroundBoundsChangedListener(object :
            COUISearchBar.OnSearchBarBackgroundBoundsChangedListener {
            override fun onBackgroundBoundsChanged(left: Int, top: Int, right: Int, bottom: Int) {
                mBackgroundRect.set(left, top, right, bottom)
                listener.onBackgroundBoundsChanged(left, top, right, bottom)
            }
        })
    }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener) {
        onVisibilityChangedListener = listener
    }

    override fun setVisibility(visibility: Int) {
        // The listener runs on every call, even when the visibility is unchanged; only the log is
        // limited to real changes.
        val oldVisibility = this.getVisibility()
        super.setVisibility(visibility)
        onVisibilityChangedListener?.onVisibilityChanged(visibility)
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            LogUtils.d(
                TAG,
                "setVisibility: oldVisibility=$oldVisibility, newVisibility=$visibility, caller:" + Debug.getCallers(5)
            )
        }
    }

    /**
     * Receives the visibility value passed to setVisibility.
     */
    interface OnVisibilityChangedListener {
        fun onVisibilityChanged(visibility: Int)
    }
}
