/*
 * Shows the overflow menu for a recents task as a rounded, shadowed popup list anchored to that
 * task's thumbnail. showForTask inflates it, and populateAndShowForTask attaches it, builds the
 * list rows and their shortcut actions, positions it beside the task and posts the open animation.
 * onMeasure sizes the list between a minimum and maximum width and clips it to the room left
 * beside and below the snapshot. Item clicks, outside touches, lost window focus, scrolling,
 * rotation and left or right arrow keys all close it, and closeComplete detaches it after the
 * fade-out. On tablets without accessibility, up and down keys move a highlight tracked in
 * mCurFocusViewIndex, where -1 means no row is selected.
 */
package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Outline
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.view.get
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.ThemeUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.list.COUIForegroundListView
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.uiutil.ShadowUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusOutline
import com.oplus.graphics.OplusOutlineAdapter
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.shortcuts.getPopupListWindowItems
import com.oplus.quickstep.utils.OplusTaskUtils
import compat.ColorStateListHelper

open class OplusTaskMenuViewImpl(context: Context, attrs: AttributeSet?) : TaskMenuView(context, attrs) {

    companion object {
        /**
         * Open and close animation lengths in milliseconds, used as the AnimatorSet duration in
         * animateOpenOrClosed.
         */
        const val ANIM_OPEN_DURATION: Long = 400L
        const val ANIM_CLOSE_DURATION: Long = 350L
        const val ANIM_PIVOT_OFFSET_SCALE: Float = 0.04f

        /**
         * Number of caller frames passed to Debug.getCallers when handleClose logs who closed the
         * menu.
         */
        private const val CALLER_DEPTH = 3
        private const val TAG = "OplusTaskMenuView"
        private const val ONLY_ONE = 0
        private const val FIRST = 1
        private const val LAST = 2
        private const val NORMAL = 3

        /**
         * Returns true only when a menu was inflated and shown for the container's task view, and
         * false when the task is not eligible or inflation did not yield this class.
         */
        fun showForTask(container: TaskIdAttributeContainer): Boolean {
            val activity: BaseDraggingActivity = BaseActivity.fromContext(container.taskView.context)
            // On phones without the grid config, only the task on the current page may open a
            // menu; tablets and grid layouts allow any task.
            val recentsView = activity.getOverviewPanel<RecentsView<*, *>>() as OplusRecentsViewImpl<*, *>?
            if (recentsView?.currentPageTaskView != container.taskView && !AppFeatureUtils.isTablet() && !OplusGridRecentsConfig.isEnable()) {
                LogUtils.i("", TAG, "showTaskMenu faild, recentsView=$recentsView")
                return false
            }

            // The layout is inflated without attaching, because populateAndShowForTask adds the
            // view to its parent itself.
            val layoutId = R.layout.oplus_task_menu
            var taskOverflowMenu: OplusTaskMenuViewImpl? = null
            // Launcher hosts the menu in its recents container, and other activities use the drag
            // layer; closeComplete and populateAndShowForTask follow the same split.
            if (activity is Launcher) {
                taskOverflowMenu = activity.layoutInflater
                    .inflate(layoutId, activity.recentContainer, false) as? OplusTaskMenuViewImpl
            } else {
                taskOverflowMenu = activity.layoutInflater
                    .inflate(layoutId, activity.dragLayer, false) as? OplusTaskMenuViewImpl
            }
            // The task size is recorded before populating, so it is set by the time measuring and
            // positioning run.
            if (taskOverflowMenu != null) {
                taskOverflowMenu.updateTaskSize(container.taskView.width, container.taskView.height)
                return taskOverflowMenu.populateAndShowForTask(container)
            }
            return false
        }
    }

    /**
     * Option padding, read once from resources when the view is created.
     */
    private var mOptionIncrement: Int = 0
    private var mListView: ListView? = null
    private var mPopupListItem: ArrayList<PopupListItem>? = null
    private val mTaskSize = Point()
    /**
     * Actions filled in alongside mPopupListItem; a row's position is also its index in this list
     * for clicks and the Enter key.
     */
    private var shortcuts: ArrayList<SystemShortcut<*>>? = null

    /**
     * A value of -1 means no row has the keyboard highlight; every close path resets it to -1.
     */
    private var mCurFocusViewIndex: Int = 0 // virtual current focus view index

    private var expandWidth: Boolean = false

    /**
     * Clipping to the outline makes the rounded corners also cut off child drawing, including the
     * list background.
     */
    init {
        clipToOutline = true
        // Set round rect outline
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                if (outline == null) {
                    return
                }
                // Both branches draw the same smooth rounded rect over the whole view using the
                // coui_round_corner_m radius; only the outline helper differs.
                if (SmoothRoundedManager.useSmoothCornerV2()) {
                    OplusOutlineAdapter(outline, 1).apply {
                        setSmoothRoundRect(
                            android.graphics.Rect(0, 0, view.width, view.height),
                            resources.getDimensionPixelSize(R.dimen.coui_round_corner_m).toFloat()
                        )
                    }
                } else {
                    OplusOutline(outline).apply {
                        setSmoothRoundRect(
                            0, 0, view.width, view.height, resources.getDimensionPixelSize(R.dimen.coui_round_corner_m).toFloat(), 1.1f
                        )
                    }
                }
            }
        }

        mOptionIncrement = resources.getDimension(R.dimen.color_menu_option_padding).toInt()

        // Starts with no row highlighted, so the first up or down key picks the first row.
        mCurFocusViewIndex = -1
    }

    /**
     * Create the content menus view.
     */
    private fun createContentView(context: Context): ViewGroup {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without attaching; addMenuOptions adds the returned content to this view.
        val content: ViewGroup = layoutInflater.inflate(R.layout.oplus_task_menu_option, this, false) as FrameLayout

        // window background
        mListView = content.findViewById(R.id.coui_popup_list_view)
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(R.attr.couiPopupWindowBackground))
        var background: Drawable? = null
        // In light mode the theme's popup background attribute is used; in dark mode, or when the
        // theme gives none, the fixed coui popup drawable is used instead.
        if (!ThemeUtils.isDarkMode(context)) {
            background = typedArray.getDrawable(0)
        }
        if (background == null) {
            background = context.resources.getDrawable(R.drawable.coui_popup_window_background)
        }
        mListView?.background = background
        // The typed array is recycled only after its drawable has been read.
        typedArray.recycle()

        // radius
        val radius = context.resources.getDimensionPixelOffset(R.dimen.coui_round_corner_m)
        (mListView as COUIForegroundListView).setRadius(radius.toFloat())

        return content
    }

    /**
     * Add options to the Task Context Menu.
     */
    override fun addMenuOptions(taskContainer: TaskIdAttributeContainer) {
        // A fresh shortcut list is made on every call and passed to getPopupListWindowItems to
        // fill, so the actions stay aligned with the returned items.
        shortcuts = ArrayList()
        mPopupListItem = getPopupListWindowItems(mTaskView, taskContainer, shortcuts!!)

        val context = mContext
        // The content is inflated and added here, so mListView is only set after this call;
        // onMeasure dereferences it and therefore relies on addMenuOptions having run first.
        addView(createContentView(context))

        mListView?.apply {
            val mAdapter = OplusTaskMenuAdapter(mContext, mPopupListItem)
            // Row text uses a color state list, so the text color follows each row's state.
            val textColor = ColorStateListHelper.get(R.drawable.oplus_task_menu_text_color_selector, context)
            mAdapter.setItemTextColor(textColor)
            adapter = mAdapter
        }

        // Touch clicks go through mItemClickListener, which runs the matching shortcut and then
        // closes the menu.
        mListView?.setOnItemClickListener(mItemClickListener)
    }

    /**
     * Open the Task Context Menu.
     */
    override fun animateOpen() {
        // If Launcher has already left the overview state, the menu is marked open and then closed
        // at once without animation rather than shown over another state.
        val activity = mActivity
        if (activity is Launcher) {
            if (!activity.isInState(LauncherState.OVERVIEW)) {
                this.mIsOpen = true
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "animateOpen state is not OVERVIEW")
                }
                handleClose(false)
                return
            }
        }
        animateOpenOrClosed(false)
        this.mIsOpen = true
        // On tablets without accessibility the key-down flag is cleared, so the first key-up after
        // opening counts as a key press even without its down event.
        if (AppFeatureUtils.isTablet()) {
            if (!AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                mKeyDownEventForTablet = false
            }
        }
    }

    /**
     * Fades and scales the menu; opening grows it from 0.9 to full size while fading in, and
     * closing only fades alpha from 1 to 0 (the scale animators are built but not played).
     */
    override fun animateOpenOrClosed(closing: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateOpenOrClosed closing = $closing")
        }
        // The recents view is told about the menu state first, before any animation runs.
        showMenuAndSetOtherAccessibility(closing)
        // End any running animation
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning) {
            mOpenCloseAnimator.end()
        }
        // A new AnimatorSet replaces the old one each time, so mOpenCloseAnimator always refers to
        // the latest open or close.
        mOpenCloseAnimator = AnimatorSet()
        val scaleAnimX = ObjectAnimator.ofFloat(
            this, SCALE_X, *if (closing) floatArrayOf(1f, 0.9f) else floatArrayOf(0.9f, 1f)
        )
        val scaleAnimY = ObjectAnimator.ofFloat(
            this, SCALE_Y, *if (closing) floatArrayOf(1f, 0.9f) else floatArrayOf(0.9f, 1f)
        )
        val alphaAnim = ObjectAnimator.ofFloat(
            this, ALPHA, *if (closing) floatArrayOf(1f, 0f) else floatArrayOf(0f, 1f)
        )
        alphaAnim.interpolator = COUIMoveEaseInterpolator()
        scaleAnimX.interpolator = Interpolators.FLOAT_OPEN_CLOSE
        scaleAnimY.interpolator = Interpolators.FLOAT_OPEN_CLOSE
        with(mOpenCloseAnimator) {
            play(alphaAnim)
            if (!closing) {
                play(scaleAnimX)
                play(scaleAnimY)
            }
            // AnimationSuccessListener separates a successful finish from a cancelled one, so
            // closeComplete is only scheduled when the fade-out actually completes.
            addListener(object : AnimationSuccessListener() {
                override fun onAnimationStart(animation: Animator) {
                    // The view is made visible as soon as the animation starts, for opening as
                    // well as closing.
                    visibility = View.VISIBLE
                }

                override fun onAnimationSuccess(animation: Animator?) {
                    if (closing) {
                        // closeComplete is posted to the main looper instead of being called
                        // inside the animator callback; the message is asynchronous, so a sync
                        // barrier on the queue does not hold it back.
                        val handler = object : Handler(Looper.getMainLooper()) {
                            override fun handleMessage(msg: Message) {
                                closeComplete()
                            }
                        }
                        handler.sendMessage(Message.obtain().apply {
                            target = handler
                            isAsynchronous = true
                        })
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "OpenCloseAnimator running end.")
                    }
                }
            })
            // For example, an open runs for 400 ms and a close for 350 ms.
            duration = if (closing) ANIM_CLOSE_DURATION else ANIM_OPEN_DURATION
            start()
        }
    }

    /**
     * Close the menu after completing the animation
     */
    override fun closeComplete() {
        // Removing from recentContainer mirrors populateAndShowForTask, which adds the view there
        // when the activity is a Launcher.
        val activity = mActivity
        if (activity is Launcher) {
            activity.recentContainer.removeView(this)
        }
        super.closeComplete()
        // The shared click time in OplusTaskUtils is reset once the menu is fully gone.
        OplusTaskUtils.resetClickTime()
    }

    /**
     * Public no-animation close: it clears the keyboard highlight and closes only when the menu is
     * open, so repeated calls do nothing.
     */
    fun closeSafely() {
        mCurFocusViewIndex = -1
        if (mIsOpen) {
            closeSafely(false, false)
        }
    }

    /**
     * Close the menu when a touch lands outside of it.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only events from the first pointer are checked; if that touch lands outside this view,
        // the menu closes animated and the event is consumed.
        if (ev.actionIndex == 0 && !mActivity.dragLayer.isEventOverView(this, ev)) {
            close(true)
            return true
        }
        return false
    }

    /**
     * True after a key-down has been handled, so the matching key-up is not handled a second time.
     */
    private var mKeyDownEventForTablet: Boolean = false

    /**
     * Keyboard navigation applies only on tablets with accessibility off; every other key event
     * goes straight to the superclass.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (AppFeatureUtils.isTablet()) {
            if (!AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
                // an up event without a preceding down event is handled like a key press
                var upEvent = false
                // A key-up clears the flag, and it counts as a press only if no key-down came
                // before it.
                if (event.action == KeyEvent.ACTION_UP) {
                    upEvent = !mKeyDownEventForTablet
                    mKeyDownEventForTablet = false
                }
                // A handled event sets the flag, so the key-up that follows this key-down is
                // skipped.
                if (event.action == KeyEvent.ACTION_DOWN || upEvent) {
                    mKeyDownEventForTablet = true
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // Post-decrement keeps the old index. From -1 it would become -2 and
                            // is reset to 0, so the first press highlights the first row. From 0
                            // it wraps to the last row (count - 1), and from any other index it
                            // moves up by one.
                            val preFocusViewIndex = mCurFocusViewIndex--
                            if (preFocusViewIndex == -1) {
                                mCurFocusViewIndex = 0
                            }
                            if (preFocusViewIndex == 0) {
                                mCurFocusViewIndex = mListView!!.count - 1
                            }
                            setItemBgOnSelect(mCurFocusViewIndex, preFocusViewIndex)
                            return true
                        }

                        // The modulo wraps down-presses: with 3 rows, index 2 goes to 0, and from
                        // -1 the first press lands on 0.
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            val preFocusViewIndex = mCurFocusViewIndex
                            mCurFocusViewIndex = (mCurFocusViewIndex + 1) % mListView!!.count
                            setItemBgOnSelect(mCurFocusViewIndex, preFocusViewIndex)
                            return true
                        }

                        // Enter runs the highlighted row's shortcut with that row's view and
                        // clears the highlight; with no highlight (-1) it only consumes the key.
                        KeyEvent.KEYCODE_ENTER -> {
                            if (mCurFocusViewIndex >= 0) {
                                shortcuts?.get(mCurFocusViewIndex)?.onClick(
                                    mListView!![mCurFocusViewIndex]
                                )
                                mCurFocusViewIndex = -1
                            }
                            return true
                        }

                        // Left or right closes the menu without animation and still passes the key
                        // on, so it can move focus elsewhere.
                        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT -> {
                            closeSafely()
                            return super.dispatchKeyEvent(event)
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Failures from the superclass close are caught and logged as a warning instead of being
     * thrown; the debug log records the callers that asked to close.
     */
    override fun handleClose(animate: Boolean) {
        runCatching {
            super.handleClose(animate)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "handleClose(), animate=$animate, caller=" + Debug.getCallers(
                        CALLER_DEPTH
                    )
                )
            }
        }.onFailure {
            LogUtils.w(TAG, "handleClose() remove fail catch NullpointException" + it.message, it)
        }
    }

    /**
     * Every touch routed to this controller is reported as handled.
     */
    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    /**
     * Losing window focus while open closes the menu with animation.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Close the menu, if the window focus was lost
        if (!hasWindowFocus && isOpen) {
            LogUtils.d("", TAG, "onWindowFocusChanged(), close.")
            close(true)
        }
    }

    /**
     * ListView area click event.
     */
    private val mItemClickListener = AdapterView.OnItemClickListener { parent, view, position, _ ->
        if (!mPopupListItem!!.isEmpty() && mPopupListItem!!.size > position) {
            LogUtils.d(TAG, "on item click: view = $view")
            // Only a position inside the item list runs the shortcut at the same index with the
            // clicked row view, and then the menu closes without animation.
            shortcuts?.get(position).let { listener -> listener?.onClick(view) }
            closeSafely()
        }
    }

    /**
     * On rotation, a running open or close animation is ended first, and an open menu is then
     * removed without animation, since its position no longer matches the rotated layout.
     */
    override fun onRotationChanged() {
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning) {
            mOpenCloseAnimator.end()
        }
        if (mIsOpen) {
            handleClose(false)
        }
    }

    /**
     * Anchors the menu to the task view: it finds the task's rect in drag-layer coordinates,
     * copies the task's scale, picks a starting x, and hands off to setPosition.
     */
    override fun orientAroundTaskView(taskContainer: TaskIdAttributeContainer) {
        // Measuring with zero (unspecified) specs sets measuredWidth, which the x computation
        // below needs; onMeasure builds its own specs anyway.
        measure(0, 0)
        val taskView = taskContainer.taskView
        // sTempRect is filled here and then read again by setPosition for the grouped-task width
        // and height and for the RTL grid x.
        mActivity.dragLayer.getDescendantRectRelativeToSelf(taskView, sTempRect)
        val insets = mActivity.dragLayer.insets
        scaleX = taskView.scaleX
        scaleY = taskView.scaleY
        // With the grid config the menu starts at the task's left edge; otherwise its right edge
        // lines up with the task's right edge. For example, left 100, width 600, menu 200 and no
        // inset give x = 500.
        val x: Float =
            if (OplusGridRecentsConfig.isEnable()) (sTempRect.left - insets.left).toFloat() else (sTempRect.left + sTempRect.width() - measuredWidth - insets.left).toFloat()
        setPosition(
            x,
            (sTempRect.top - insets.top).toFloat(),
            mActivity.getOverviewPanel<RecentsView<*, *>>().overScrollShift
        )
    }

    /**
     * The orientation handler turns the anchor point into the final x and y, taking into account
     * the thumbnail, rotation, top margin and RTL; a per-orientation offset is added last.
     */
    override fun setPosition(originalX: Float, originalY: Float, overscrollShift: Int) {

        val orientationHandler = mTaskView.pagedOrientationHandler
        rotation = orientationHandler.getDegreesRotated()
        val isRTL = Utilities.isRtl(resources)

        // Menu top margin
        val oplusTaskView = mTaskView as? OplusTaskViewImpl
        // Task views of other types get a top margin of 0.
        val mMenuTopMarginPx: Int =
            oplusTaskView?.getThumbnailTopMargin() ?: 0

        // Only grouped tasks on an expanded foldable pass the gap between the anchor rect width
        // and the thumbnail width; otherwise the difference is 0.
        val anchorWidthDiff = if (mTaskView is OplusGroupedTaskView && ScreenUtils.isFoldScreenExpanded()) {
            sTempRect.width() - mTaskView.thumbnail.width
        } else {
            0
        }

        // Grouped tasks use the full anchor rect height, and single tasks use the thumbnail's
        // measured height.
        val height = if (mTaskView is OplusGroupedTaskView) {
            sTempRect.height()
        } else {
            mTaskView.thumbnail.measuredHeight
        }

        val x = orientationHandler.getOplusTaskMenuX(
            originalX,
            mTaskView.thumbnail,
            this,
            orientationHandler.getRotation(),
            mMenuTopMarginPx,
            isRTL,
            anchorWidthDiff,
            resources
        )

        val y = orientationHandler.getOplusTaskMenuY(
            originalY,
            mTaskView.thumbnail,
            this,
            orientationHandler.getRotation(),
            mMenuTopMarginPx,
            isRTL,
            height,
            resources
        )

        // In RTL with the grid config, x is recomputed from the rect's left edge plus the menu
        // width plus half the leftover thumbnail width, minus the parent's width. For example,
        // left 100, menu 200, thumbnail 600 and parent 1000 give 100+200+200-1000 = -500.
        val finalX = if (isRTL && OplusGridRecentsConfig.isEnable()) {
            val right = sTempRect.left + measuredWidth + (mTaskView.thumbnail.measuredWidth - measuredWidth) / 2
            (right - (parent as View).width).toFloat()
        } else {
            x
        }
        val finalY = y
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "setPosition: isRtl = $isRTL" +
                        ", x=$originalX, y=$originalY" +
                        ", finalX=$finalX, finalY=$finalY"
            )
        }
        // The orientation handler's x and y offsets for this task view are added after all the
        // other adjustments.
        setX(finalX + orientationHandler.getOplusTaskMenuXOffset(mTaskView))
        setY(finalY + orientationHandler.getOplusTaskMenuYOffset(mTaskView))
    }

    /**
     * Always reports success; the options must be added before orienting, because
     * orientAroundTaskView measures the list that addMenuOptions creates.
     */
    override fun populateAndLayoutMenu(): Boolean {
        val taskContainer = mTaskContainer
        addMenuOptions(taskContainer)
        orientAroundTaskView(taskContainer)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // The pivot is set near the top corner on the side where the menu sits. With width 500 and
        // factor 0.04, LTR gives pivotX 500-20 = 480 and RTL gives 20. pivotY is also width ×
        // factor, which is 20.
        val pivotX = if (Utilities.isRtl(resources)) {
            measuredWidth * pivotFactor
        } else {
            measuredWidth.toFloat() - measuredWidth.toFloat() * pivotFactor
        }
        setPivotX(pivotX)
        setPivotY(measuredWidth.toFloat() * pivotFactor)
    }

    /**
     * Scrolling recents closes the menu with animation.
     */
    override fun onScrollChanged() {
        closeSafely(true, true)
    }

    /**
     * Called by showForTask with the task view's width and height before the menu is populated.
     */
    fun updateTaskSize(width: Int, height: Int) {
        mTaskSize[width] = height
    }

    /**
     * Populate the menu and add to the overlay and the given position.
     *
     * @param taskContainer the view to which this menu should be anchored.
     * @return true if the menu was shown, false otherwise
     */
    override fun populateAndShowForTask(taskContainer: TaskIdAttributeContainer): Boolean {
        // if we are already open return early
        if (isAttachedToWindow()) return false

        ShadowUtils.e(this, 3, 0, 0, 0)

        // Any existing parent is removed first, so the addView below never gets a view that
        // already has a parent.
        parent?.run {
            if (this is ViewGroup) {
                this.removeView(this@OplusTaskMenuViewImpl)
            }
        }
        // The host container must match the one closeComplete removes from in the Launcher case.
        val activity = mActivity
        if (activity is Launcher) {
            activity.recentContainer.addView(this)
        } else {
            mActivity.dragLayer.addView(this)
        }
        // The task view and container are stored before populating, because addMenuOptions,
        // setPosition and onMeasure all read mTaskView.
        mTaskView = taskContainer.taskView
        mTaskContainer = taskContainer
        if (!populateAndLayoutMenu()) {
            return false
        }
        // The open animation is posted so it runs after the view has been attached and laid out.
        post { animateOpen() }

        (mActivity.getOverviewPanel<View>() as RecentsView<*, *>).addOnScrollChangedListener(this)
        // The scroll listener registered just above lets onScrollChanged close the menu when
        // recents scrolls.
        return true
    }

    /**
     * Passes the menu's closing flag to the recents view, but only when it is the extended recents
     * view type; otherwise nothing happens.
     */
    fun showMenuAndSetOtherAccessibility(closing: Boolean) {
        if (mTaskView.getRecentsView() is OplusRecentsViewImpl<*, *>) {
            (mTaskView.getRecentsView() as OplusRecentsViewImpl<*, *>).showMenuAndSetOtherAccessibility(
                closing
            )
        }
    }

    /**
     * Minimum and maximum list widths come from resources; the methods are open so subclasses can
     * supply other bounds.
     */
    open fun getMiniMumWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.oplus_overview_grid_menu_option_width)
    }

    open fun getMaxWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.oplus_overview_grid_menu_option_width_max)
    }

    /**
     * Measures each adapter row at most maxWidth wide, sums their heights, clamps the list width
     * to [minimum, max], then limits width and height to the room left next to the task snapshot
     * on screen.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minimumWidth = getMiniMumWidth()
        val maxWidth = getMaxWidth()
        val maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            maxWidth, View.MeasureSpec.AT_MOST
        )
        var maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var maxOptionWidth = 0
        var totalHeight = 0 // the height of ListView
        // The count comes from the adapter, so every option is measured, not only the rows on
        // screen.
        val childCount = mListView!!.count
        for (i in 0 until childCount) {
            // Each row is created fresh with a null convert view only to measure it; these views
            // are not added to the list.
            val item = mListView!!.adapter.getView(i, null, this)
            // Once a row has a fixed height, that exact spec stays in use for later rows and for
            // the final super.onMeasure call.
            if (item.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    item.layoutParams.height, View.MeasureSpec.EXACTLY
                )
            }
            item.measure(maxWidthMeasureSpec, maxHeightMeasureSpec)
            totalHeight += item.measuredHeight
            if (item.measuredWidth > maxOptionWidth) {
                maxOptionWidth = item.measuredWidth
            }
        }
        val layoutParams = mListView!!.layoutParams
        // For example, with min 200 and max 300, a widest row of 350 gives 300, a widest row of
        // 150 gives 200, and 250 stays 250.
        layoutParams.width =
            if (maxOptionWidth > minimumWidth) {
                if (maxOptionWidth < maxWidth) maxOptionWidth else maxWidth
            } else minimumWidth
        // The width bound is applied only when the snapshot is not at the screen edge on the
        // menu's side: in LTR its left x must be above 0, and in RTL its right edge must be inside
        // the screen width.
        val needCheckWidthBound = if (isLayoutRtl()) {
            mTaskView.mSnapshotView.width + mTaskView.mSnapshotView.locationOnScreen[0] < mActivity.deviceProfile.config().widthPx
        } else {
            mTaskView.mSnapshotView.locationOnScreen[0] > 0
        }
        // In LTR the room is the snapshot's right edge on screen, and in RTL it is the screen
        // width minus the snapshot's x; the end margin is subtracted in both cases.
        var widthBound =
            if (isLayoutRtl()) mActivity.deviceProfile.config().widthPx - mTaskView.mSnapshotView.locationOnScreen[0] else mTaskView.mSnapshotView.width + mTaskView.mSnapshotView.locationOnScreen[0]
        widthBound -= resources.getDimensionPixelSize(
            R.dimen.oplus_overview_grid_menu_option_margin_end
        )
        if (needCheckWidthBound) {
            if (layoutParams.width > widthBound) {
                layoutParams.width = widthBound
            }
        }

        // At 90 or 270 degrees the vertical room is taken from the snapshot's x plus its width;
        // otherwise it is the screen height minus the snapshot's top y. The bottom margin is
        // subtracted afterwards.
        var heightBound = if (mTaskView.pagedOrientationHandler
                .getRotation() == Surface.ROTATION_90 || mTaskView.pagedOrientationHandler
                .getRotation() == Surface.ROTATION_270
        ) {
            mTaskView.mSnapshotView.width + mTaskView.mSnapshotView
                .locationOnScreen[0]
        } else {
            mActivity.deviceProfile.config().heightPx - mTaskView.mSnapshotView
                .locationOnScreen[1]
        }
        heightBound =
            heightBound - resources.getDimensionPixelSize(R.dimen.oplus_overview_grid_menu_option_margin_bottom)
        // The list is no taller than the space left, and it shrinks to the content when the rows
        // need less.
        layoutParams.height =
            if (totalHeight > heightBound) heightBound else totalHeight
        // The superclass is measured with the at-most max width and the last row height spec, not
        // with the specs the parent passed in.
        super.onMeasure(maxWidthMeasureSpec, maxHeightMeasureSpec)
    }

    /**
     * Used by onLayout to place the scale pivot 4% of the width in from the corner.
     */
    override fun getPivotFactor(): Float {
        return ANIM_PIVOT_OFFSET_SCALE
    }

    /**
     * Gives the newly selected row's sub_container the hover color and resets the previous row to
     * transparent; rows are looked up as children of the list at those indexes.
     */
    private fun setItemBgOnSelect(currentIndex: Int, preIndex: Int) {
        val currentView = mListView!![currentIndex].findViewById<LinearLayout>(
            R.id.sub_container
        )
        currentView?.let {
            it.setBackgroundColor(mContext.getColor(R.color.recent_task_menu_item_hover_bg))
        }
        // nothing was selected before
        if (preIndex < 0) {
            // The current row is highlighted even when there is no previous row to reset.
            return
        }
        val preView = mListView!![preIndex].findViewById<LinearLayout>(
            R.id.sub_container
        ) ?: return
        preView.let {
            it.setBackgroundColor(mContext.getColor(R.color.coui_transparence))
        }
    }

    /**
     * Clears the keyboard highlight and closes only when the menu is open; onScrollChanged passes
     * true for both flags.
     */
    private fun closeSafely(animate: Boolean, alwaysAnimate: Boolean) {
        mCurFocusViewIndex = -1
        if (mIsOpen) {
            // The floating view's close here takes only the animate flag; alwaysAnimate asks for
            // an animated close too, so either one animates.
            close(animate || alwaysAnimate)
        }
    }
}
