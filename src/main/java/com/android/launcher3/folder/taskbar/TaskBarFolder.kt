/*
 * Shows a folder's contents as a floating panel for the taskbar: a title row at the top, a paged
 * grid of items below it, and a page indicator pinned to the bottom. fromXml inflates the panel
 * without a parent, and animateOpen later attaches it to the drag layer, binds the items and runs
 * the open animation. Drawing clips the children to a rounded rectangle and then strokes a border
 * just inside its edge. The text, indicator and background colours follow the system dark mode;
 * they are set on each open and again by onDarkModeChanged while the folder is open. Opens and
 * closes record a timestamp so that isFastOpenClose can detect two of them within 100 ms.
 */
package com.android.launcher3.folder.taskbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.android.common.util.ScreenUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.LauncherDelegate
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import kotlin.math.abs
import kotlin.math.min

class TaskBarFolder(context: Context, attrs: AttributeSet?) : Folder(context, attrs) {

    private var mIndicator: OplusPageIndicator? = null
    /**
     * Dark-mode state that was last applied to the title, indicator, background and item labels;
     * onDarkModeChanged compares against it so the colours are only repainted when the theme has
     * really changed.
     */
    private var mIsElementDark: Boolean = ThemeUtils.isDarkMode(context)

    private val mRadius: Float = resources.getDimensionPixelSize(R.dimen.task_bar_folder_radius).toFloat()
    /**
     * The path and rect are reused on every draw so that dispatchDraw allocates nothing.
     */
    private var mPath = Path()
    private var mClipRect = RectF()
    private val mIndicatorPaddingHorizon = resources.getDimensionPixelSize(R.dimen.task_bar_indicator_padding_horizontal)
    private val mIndicatorPaddingVertical = resources.getDimensionPixelSize(R.dimen.task_bar_indicator_padding_vertical)

    private val mPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.oplus_taskbar_allapps_panel_stroke_width)
    }
    /**
     * Starts at -1 so that the first isFastOpenClose call sees a large gap, returns false and
     * stores the time.
     */
    private var mLastOpenCloseTime: Long = -1

    companion object {
        private const val TAG = "TaskBarFolder"
        /** Divisor applied to the stroke width to inset the stroke path.  */
        private const val STROKE_INSET_FACTOR = 3.0f
        private const val FAST_OPEN_CLOSE_THRESHOLD: Long = 100 // in milliseconds

        /**
         * The inflated view has no parent and is not yet in the drag layer; animateOpen adds it
         * there when it first opens.
         */
        fun fromXml(context: Context, launcherContext: ActivityContext): TaskBarFolder {
            val folder = LayoutInflater.from(context).inflate(
                R.layout.task_bar_folder,
                null
            ) as TaskBarFolder
            folder.mLauncherDelegate = LauncherDelegate.from(launcherContext)
            return folder
        }
    }

    /**
     * Height starts as the available height minus the top and bottom insets and the footer; large
     * displays add the nav bar height back. For example, 2000 available with insets 100 and 50 and
     * a 60 footer gives 1790, and the content's desired height is used instead when it is smaller.
     * Without a device profile the height is 0, so the floor of 5 applies.
     */
    override fun getContentAreaHeight(): Int {
        val bottomHeight = mFooterHeight
        val dp = mActivityContext?.deviceProfile
        val screenHeightPx = if (dp != null) {
            val insets = dp.config().insets
            val availableHeightPx = dp.config().availableHeightPx
            if (ScreenUtils.isLargeDisplayDevice()) {
                dp.config().navBarHeight + availableHeightPx - insets.top - insets.bottom - bottomHeight
            } else {
                availableHeightPx - insets.top - insets.bottom - bottomHeight
            }
        } else {
            0
        }
        val contentDesiredHeight = mContent.desiredHeight
        val height = if (screenHeightPx > contentDesiredHeight) contentDesiredHeight else screenHeightPx
        return if (height < 5) 5 else height
    }

    /**
     * Left empty so the title stays read-only; onFinishInflate also removes its focus and
     * long-press.
     */
    override fun startEditingFolderName() {
        return
    }

    /**
     * Path.addRoundRect reads (x, y) radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, so bottom-right is written before bottom-left.
     */
    private fun setClipRadiusArr(leftTop: Float, rightTop: Float, leftBottom: Float, rightBottom: Float) {
        mRadiusArr[0] = leftTop
        mRadiusArr[1] = leftTop
        mRadiusArr[2] = rightTop
        mRadiusArr[3] = rightTop
        mRadiusArr[4] = rightBottom
        mRadiusArr[5] = rightBottom
        mRadiusArr[6] = leftBottom
        mRadiusArr[7] = leftBottom
    }

    private var mRadiusArr = FloatArray(8)

    /**
     * Children are drawn inside the rounded clip first, and the border is stroked afterwards so it
     * is not covered by them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        mPath.reset()
        mClipRect.set(0f, 0f, this.width.toFloat(), this.height.toFloat())
        mPath.addRoundRect(mClipRect, mRadiusArr, Path.Direction.CW)
        canvas.clipPath(mPath)
        super.dispatchDraw(canvas)

        // Draw stroke around the background
        mPath.reset()
        // The double negation ends up shrinking the rect by a third of the stroke width on each
        // side; a 3 px stroke gives a 1 px inset, so the stroke stays within the clipped area.
        var insert = mPaint.strokeWidth / STROKE_INSET_FACTOR
        insert = -insert
        mClipRect.inset(-insert, -insert)
        mPath.addRoundRect(mClipRect, mRadiusArr, Path.Direction.CW)
        canvas.drawPath(mPath, mPaint)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "ACTION_DOWN on TaskbarFolder.ev=$ev")
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The footer that holds the title sits at the top with no margin, and the content is pushed
     * below it by the footer height; onLayout places both again by y.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val footerParams = mFooter.layoutParams as LinearLayout.LayoutParams
        footerParams.topMargin = 0
        mFooter.layoutParams = footerParams
        val contentParams = mContent.layoutParams as LinearLayout.LayoutParams
        contentParams.topMargin = mFooterHeight
        mContent.layoutParams = contentParams

        mIndicator = findViewById(R.id.folder_page_indicator)
        mIndicator?.let { indicator ->
            indicator.updateContent()
            indicator.setTouchInteractive(false)
            val paddingHorizontal = mIndicatorPaddingHorizon
            val paddingVertical = mIndicatorPaddingVertical
            indicator.setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
            )
        }

        mFolderName.apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                this@TaskBarFolder.context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_title_size)
                    .toFloat()
            )
            setFocusable(View.NOT_FOCUSABLE)
            isLongClickable = false
        }
        // The footer height and radii are set here, before any layout or draw, and dispatchDraw
        // and onLayout rely on them.
        mFooterHeight = resources.getDimensionPixelSize(R.dimen.task_bar_folder_label_height)
        setClipRadiusArr(mRadius, mRadius, mRadius, mRadius)
        mPaint.color = resources.getColor(R.color.taskbar_all_apps_panel_stroke_color,context.theme)
    }

    /**
     * The title row is placed at y = 0 and the grid directly below it. The indicator sits at the
     * bottom: a 600 px panel with a 12 px margin and a 20 px indicator puts it at y = 568.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        mFooter.y = 0F
        mContent.y = mFooterHeight.toFloat()

        val indicatorBottomMargin =
            context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_indicator_bottom_margin)
                .toFloat()
        mIndicator?.let { indicator ->
            val indicatorY = measuredHeight - indicatorBottomMargin - indicator.measuredHeight
            indicator.y = indicatorY
        }
    }

    /**
     * The indicator is measured here so that its measuredHeight is valid when onLayout places it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mIndicator?.let { indicator ->
            measureChild(indicator, widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Other floating views are closed first without animation, excluding this one, and any other
     * open folder is closed at once, so only this panel is left showing.
     */
    override fun animateOpen(items: MutableList<ItemInfo>, pageNo: Int) {
        AbstractFloatingView.closeViewsExcept(
            getLauncher(), /* animate= */false,
            67108864,this
        )
        LogUtils.d(TAG, "taskbar folder animate Open")
        // The result is not used here; the call only stamps the open time when the last open or
        // close was more than 100 ms ago.
        isFastOpenClose(true)

        // The label text is only set when it differs from the folder title, which avoids a
        // needless relayout.
        if (!TextUtils.equals(mFolderIcon.folderName.text, mInfo.title)) {
            mFolderIcon.folderName.text = mInfo.title
        }
        getOpen(mActivityContext)?.let {
                openFolder -> if (openFolder != this) {
            openFolder.close(false)
        }
        }
        mContent.bindItems(items)
        centerAboutIcon()
        mItemsInvalidated = true
        updateTextViewFocus()
        // The colours are reapplied on each open, because onDarkModeChanged skips a closed folder.
        updateElementsColor(ThemeUtils.isDarkMode(context))
        mIsOpen = true

        val parent = parent
        val dragLayer = mActivityContext?.getDragLayer<BaseDragLayer<*>>()
        // The folder is only added to the drag layer and registered as a drop target when it has
        // no parent, which keeps a reopen from adding it twice.
        if (parent == null) {
            dragLayer?.addView(this)
            mDragController?.addDropTarget(this)
        } else {
            LogUtils.d(TAG, "Opening folder ($this) which already has a parent: $parent")
        }

        mContent.completePendingPageChanges()
        mContent.setCurrentPage(pageNo)
        // The grid starts hidden when the animation is built.
        mContent.visibility = View.INVISIBLE

        mDeleteFolderOnDropCompleted = false
        cancelRunningAnimations()
        val isOpening = true
        val anim: AnimatorSet = TaskBarFolderAnimationManager(this, isOpening).animator
        anim.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                mFolderIcon.setIconVisible(true)
            }

            // The folder only reaches STATE_OPEN, and only announces itself and focuses its first
            // item, after the animation has finished.
            override fun onAnimationEnd(animation: Animator) {
                setState(STATE_OPEN)
                announceAccessibilityChanges()
                AccessibilityManagerCompat.sendFolderOpenedEventToTest(context)
                mContent.setFocusOnFirstChild()
            }
        })

        mFolderName.translationX = 0f
        // For folders with more than one page and without option 2, that option is written through
        // the model writer once the animation ends. It is skipped if a drag was already in
        // progress when the folder opened, which is captured before the animation starts.
        if (mContent.pageCount > 1 && !mInfo.hasOption(2)) {
            val updateAnimationFlag = !mDragInProgress
            anim.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    if (updateAnimationFlag) {
                        mInfo.setOption(2, true, mLauncherDelegate?.modelWriter)
                    }
                }
            })
        }
        startAnimation(anim)

        // Make sure the folder picks up the last drag move even if the finger doesn't move.
        if (ValueAnimator.areAnimatorsEnabled()) {
            // Jumps ahead by one frame, but never past the animation's total length; at 60 Hz that
            // is about 16 ms, while a 10 ms animation is set to 10.
            anim.setCurrentPlayTime(min(RefreshRateTracker.getSingleFrameMs(context).toLong(), anim.totalDuration))
        }
        if (mDragController != null && mDragController.isDragging) {
            mDragController?.forceTouchMove()
        }
        // Verify high res immediately after open animation
        mContent.verifyVisibleHighResIcons(mContent.nextPage)
        mFolderName.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    /**
     * Always reports the back key as handled, so this override itself never closes the folder.
     */
    override fun onBackKey(): Boolean {
        return true
    }

    /*
     * Returns true if the last open or close happened within FAST_OPEN_CLOSE_THRESHOLD;
     * otherwise optionally records the current time as the last open or close.
     */
    fun isFastOpenClose(mayNeedUpdateLast: Boolean): Boolean {
        val currentTime = System.currentTimeMillis()
        val res: Boolean
        // For example, with the last stamp at 1000 a call at 1050 returns true and leaves the
        // stamp alone, while a call at 1150 returns false and stores 1150 when asked to. Because
        // of abs, a clock moved back by no more than 100 ms also counts as fast.
        res = if (abs(currentTime - mLastOpenCloseTime) > FAST_OPEN_CLOSE_THRESHOLD) {
            if (mayNeedUpdateLast) {
                mLastOpenCloseTime = System.currentTimeMillis()
            }
            false
        } else {
            true
        }
        return res
    }

    /**
     * Never intercepts touches at the controller level, so touches go on to the children.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun closeComplete(wasAnimated: Boolean) {
        super.closeComplete(wasAnimated)
        // After a close without animation, the icon's opening background is turned off here when
        // its preview background is a TaskBarFolderIconBackground.
        if (!wasAnimated) {
            (getFolderIcon().previewBackground as? TaskBarFolderIconBackground)
                ?.needDrawOpeningBg = false
        }
    }

    /**
     * Left empty, so removing items does not change this folder through this path.
     */
    override fun onRemove(items: List<ItemInfo?>?) {
        return
    }

    fun onDarkModeChanged() {
        val isDark = ThemeUtils.isDarkMode(context)
        val lastIsElementDark = mIsElementDark
        val isOpen = isOpen()
        val info: FolderInfo = getFolderIcon()?.tag as FolderInfo
        LogUtils.d(TAG,"onDarkModeChanged isDark: $isDark" +
                " mIsElementDark: $lastIsElementDark isOpen: $isOpen" +
                " info: $info ")

        // Nothing changes while the folder is closed; the next animateOpen picks up the current
        // mode.
        if (isOpen()) {
            if (isDark != mIsElementDark) {
                updateElementsColor(isDark)
            }
        }
    }

    /**
     * mIsElementDark is updated first, so later onDarkModeChanged calls compare against the mode
     * applied here. Only item views that are OplusBubbleTextView get their label colour updated.
     */
    private fun updateElementsColor(isDark: Boolean) {
        val folderInfo = (getFolderIcon()?.tag as? FolderInfo)
        LogUtils.d(TAG, "updateElementsColor isDark: $isDark, info: $folderInfo")
        mIsElementDark = isDark
        mFolderName?.let { title ->
            TaskbarUtils.updateFolderTextViewColor(isDark, title)
        }
        updateIndicatorColor(isDark)
        updateFolderBgColor(isDark)
        getIconsInReadingOrder().mapNotNull { it as? OplusBubbleTextView }
            .forEach { textView ->
                TaskbarUtils.updateFolderTextViewColor(isDark, textView)
            }
        invalidate()
    }

    private fun updateFolderBgColor(isDark: Boolean) {
        val bgColor = if (!isDark) {
            resources.getColor(R.color.taskbar_folder_container_background_color_light, null)
        } else {
            resources.getColor(R.color.taskbar_folder_container_background_color_dark, null)
        }
        mBackground.setColor(bgColor)
    }

    private fun updateIndicatorColor(isDark: Boolean) {
        // The indicator takes the opposite flag, true for light mode.
        mIndicator?.initIndicatorPaint(!isDark)
    }

    override fun handleClose(animate: Boolean) {
        // The close time is stamped before the base close runs, using the same 100 ms rule as on
        // open.
        isFastOpenClose(true)
        super.handleClose(animate)
    }
}
