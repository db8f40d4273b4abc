/*
 * Builds and maintains the header bar drawn above one task in recents: the app icon, a title that
 * can join two task names, a lock icon, window shortcut buttons (two scale buttons, a floating
 * window button and a split button) and a menu button with a hint dot. Callers fill it through
 * setIcon, which hides every shortcut button and then lets setShortCutIcon show the ones that
 * apply, and through setTitle. setShortCutIcon reads and fills per-package maps in the companion
 * object that every header shares. Measuring gives the title only the width left by the non-text
 * children measured before it, and onLayout then places the title, lock icon and buttons by hand
 * next to the icon and the menu button, mirrored for RTL. Title and lock-icon alpha run either on
 * springs through properties scaled by 1000, or, for the lock icon, on scale-and-fade animator
 * sets. onFinishInflate must run before any other member, because it binds every lateinit child
 * view.
 */
package com.oplus.quickstep.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Trace
import android.text.TextUtils
import android.util.AttributeSet
import android.util.FloatProperty
import android.util.Property
import android.util.TypedValue
import android.view.Display.DEFAULT_DISPLAY
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.view.isVisible

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.quickstep.OplusKeyButtonRipple
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusIconView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.TaskView
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.android.systemui.navigationbar.buttons.KeyButtonRipple
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioShortcutPolicy
import com.oplus.quickstep.multiwindow.splitscreen.SplitScreenShortcutPolity
import com.oplus.quickstep.shortcuts.OplusCompatibleShortcut
import com.oplus.quickstep.shortcuts.OplusFloatingWindowShortcut
import com.oplus.quickstep.shortcuts.OplusTaskShortcutsFactory
import com.oplus.quickstep.utils.OplusRTLFormatUtils
import com.oplus.quickstep.utils.OplusTaskUtils

import java.util.HashMap

/**
 * Header bar view of a task in recents.
 */
class OplusTaskHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    defStyleRes: Int = 0
    ): FrameLayout(context, attrs, defStyleAttrs, defStyleRes) {

    /**
     * Showing app icon
     */
    lateinit var taskIcon: OplusIconView

    /**
     * Showing the name of app
     */
    lateinit var titleTv: TextView
    /**
     * Becomes true once a full measure pass gives the title a width above zero. While true and no
     * task is bound, onMeasure keeps its last size. A configuration change, detaching and
     * setRotation reset it, so the next pass measures everything again.
     */
    private var titleTvFirstMeasured = false
    /**
     * Reused by the two-task setTitle to build the joined title. It is cleared at the start of
     * each call.
     */
    private val tmpBuilder = StringBuilder()
    /**
     * Running sum of the measured width plus horizontal margins of each non-TextView child
     * measured so far in the current pass. onMeasure resets it, and measureChildWithMargins
     * subtracts it from the width a TextView child may use.
     */
    private var totalWidthWithoutText = 0
    /**
     * Font scale at the moment the title size was last applied. When it differs from the current
     * configuration, mTextSizeSp is applied to the title again.
     */
    private var mLastFontScale = 1f
    /**
     * Title text size in sp, read from the inflated title in onFinishInflate. Re-applying it in sp
     * makes the platform convert it with the current font scale.
     */
    private var mTextSizeSp = 1f
    /**
     * True when the last setTitle call received no task at all. With titleTvFirstMeasured it lets
     * onMeasure skip measuring the children.
     */
    private var taskIsNull = true

    /**
     * Lock icon shown after the title
     */
    lateinit var lockIcon: OplusIconView
    /**
     * Running show and hide animator sets of the lock icon. Each end listener clears its field, so
     * a non-null value means that animation was started and has not ended or been cancelled.
     */
    private var lockIconShowAnim: Animator? = null
    private var lockIconHideAnim: Animator? = null
    /**
     * Created lazily by setLockIconAlphaWithSpring and cleared by its end listener. A direct
     * setLockIconAlpha call cancels it.
     */
    private var lockIconAlphaSpringAnim: SpringAnimation? = null
    /**
     * Horizontal gap between the title and the lock icon, applied in onLayout on the side away
     * from the app icon.
     */
    private var lockIconMargin = 0

    /**
     * Space between icon and title
     */
    private var textMargin: Int = 0

    /**
     * Button to scale a compatible-mode app to small
     */
    lateinit var scaleToSmallBtn: ImageButton

    /**
     * Button to scale a compatible-mode app to big
     */
    lateinit var scaleToBigBtn: ImageButton

    /**
     * Button to start split screen with this task
     */
    lateinit var splitWindowBtn: ImageButton

    /**
     * Button to open this task in a floating window
     */
    lateinit var miniWindowBtn: ImageButton

    /**
     * Button showing the task menu
     */
    lateinit var menuBtn: ImageButton

    /**
     * Showing the hint point of shortcut menu button
     */
    lateinit var hintPoint: View
    /**
     * Fade-out of the hint dot. It is non-null only while that fade has not ended or been
     * cancelled.
     */
    private var hintPointHideAnim: Animator? = null

    var mToolTips: COUIToolTips? = null




    /**
     * Setting the alpha directly cancels a running title spring first. Otherwise the spring's next
     * frame would overwrite the value that was just set.
     */
    var titleAlpha: Float
        get() = titleTv.alpha
        set(alpha) {
            titleAlphaSpringAnim?.cancel()
            setTitleAlphaInternal(alpha)
        }

    /**
     * Writes the alpha without cancelling the spring. This is the path SPRING_TITLE_ALPHA uses
     * while the spring drives the value.
     */
    private fun setTitleAlphaInternal(alpha: Float) {
        titleTv.alpha = alpha
    }

    val lockIconAlpha: Float
        get() = lockIcon.alpha

    /**
     * Direct lock-icon alpha. Any running alpha spring is cancelled so it cannot overwrite this
     * value. The LOCK_ICON_ALPHA property used by the show and hide animators also comes through
     * here.
     */
    fun setLockIconAlpha(alpha: Float) {
        lockIconAlphaSpringAnim?.cancel()
        setLockIconAlphaInternal(alpha)
    }

    /**
     * Spring-only write path, used by SPRING_LOCK_ICON_ALPHA, that leaves the running spring
     * alone.
     */
    private fun setLockIconAlphaInternal(alpha: Float) {
        lockIcon.alpha = alpha
    }

    /**
     * Animates the lock-icon alpha on a spring that works in units scaled by 1000. For example,
     * finalAlpha 0.6 becomes a target of 600, and each frame SPRING_LOCK_ICON_ALPHA divides by
     * 1000 again. The spring is created once, with a damping ratio of 1 (the critically damped
     * case). Calls made while it still exists only move its target. The end listener drops it, so
     * the next call builds a fresh one that starts from the current alpha.
     */
    fun setLockIconAlphaWithSpring(finalAlpha: Float) {
        val finalAlphaAmplifiedUp = finalAlpha * LOCK_ICON_ALPHA_AMPLIFICATION_FACTOR
        if (lockIconAlphaSpringAnim == null) {
            lockIconAlphaSpringAnim = SpringAnimation(this, SPRING_LOCK_ICON_ALPHA)
            lockIconAlphaSpringAnim?.spring = SpringForce(finalAlphaAmplifiedUp).apply {
                dampingRatio = 1f
                stiffness = LOCK_ICON_ALPHA_SPRING_STIFFNESS
            }
            lockIconAlphaSpringAnim?.addEndListener { _, _, _, _ ->
                lockIconAlphaSpringAnim = null
            }
        }
        lockIconAlphaSpringAnim?.animateToFinalPosition(finalAlphaAmplifiedUp)
    }

    /**
     * Spring-driven title alpha, built the same way as the lock-icon spring: the target is scaled
     * by 1000, and the spring is built once and then retargeted. The title gets a hardware layer
     * for the whole run, and the end listener removes that layer again.
     */
    fun setTitleAlphaWithSpring(finalAlpha: Float) {
        val finalAlphaAmplifiedUp = finalAlpha * TITLE_ALPHA_AMPLIFICATION_FACTOR
        if (titleAlphaSpringAnim == null) {
            titleAlphaSpringAnim = SpringAnimation(this, SPRING_TITLE_ALPHA)
            titleAlphaSpringAnim?.spring = SpringForce(finalAlphaAmplifiedUp).apply {
                dampingRatio = 1f
                stiffness = TITLE_ALPHA_SPRING_STIFFNESS
            }
            titleAlphaSpringAnim?.addEndListener { _, _, _, _ ->
                titleAlphaSpringAnim = null
                // Drop the hardware layer used while the spring runs.
                titleTv.setLayerType(View.LAYER_TYPE_NONE, null)
            }
        }

        // The layer is set on every call, including retargeting calls, so it stays in place until
        // the spring's end listener removes it.
        titleTv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        titleAlphaSpringAnim?.animateToFinalPosition(finalAlphaAmplifiedUp)
    }

    private var titleAlphaSpringAnim: SpringAnimation? = null

    /**
     * Reads both gaps once, as pixel sizes, from dimension resources. onLayout uses them on every
     * pass.
     */
    init {
        lockIconMargin = context.resources.getDimensionPixelSize(R.dimen.generic_dp_value_4)
        textMargin =
            context.resources.getDimensionPixelSize(R.dimen.color_task_header_title_view_margin_start)
    }

    /**
     * Binds every child view by ID; requireViewById throws if an ID is missing from the inflated
     * layout. All lateinit fields are set here, so no other member may be used before inflation
     * finishes. The method also gives the menu button an oval ripple and records the starting font
     * scale and the title text size in sp.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()

        taskIcon = requireViewById(R.id.oplus_task_header_app_icon)
        titleTv = requireViewById(R.id.oplus_task_header_title_view)
        lockIcon = requireViewById(R.id.oplus_task_header_lock_icon)
        // Initial lock drawable. updateLockIconVisibility replaces it with a copy that carries the
        // current layout direction.
        lockIcon.setDrawable(context?.getDrawable(R.drawable.oplus_lock_icon))
        splitWindowBtn = requireViewById(R.id.oplus_task_header_split_button)
        miniWindowBtn = requireViewById(R.id.oplus_task_header_float_button)
        scaleToBigBtn = requireViewById(R.id.oplus_task_header_to_big_button)
        scaleToSmallBtn = requireViewById(R.id.oplus_task_header_to_small_button)
        menuBtn = requireViewById(R.id.oplus_task_header_menu_button)
        menuBtn.background = OplusKeyButtonRipple(context, menuBtn, R.dimen.color_task_header_menu_icon_size).apply {
            setType(KeyButtonRipple.Type.OVAL)
        }

        hintPoint = requireViewById(R.id.oplus_task_header_menu_hint_point)

        // When grid tasks share one size, the app icon is given the grid-specific square dimension
        // for both width and height.
        if (OplusGridRecentsConfig.isSameSizeEnable()) {
            OplusTaskHeaderIconLayout.setViewWidthAndHeight(
                taskIcon, resources, R.dimen.oplus_overview_grid_task_header_icon_size,
                R.dimen.oplus_overview_grid_task_header_icon_size
            )
        }
        mLastFontScale = resources.configuration.fontScale
        val scaledDensity = resources.displayMetrics.scaledDensity
        // A scaledDensity of exactly 0 is replaced by 1 before the conversion, so the result stays
        // a finite number.
        mTextSizeSp = Utilities.pxToSp(titleTv.textSize, if (scaledDensity.compareTo(0f) == 0) 1f else scaledDensity)
    }

    /**
     * Measures the header, reusing its last size when the title has been measured before and no
     * task is bound. In every other case the FrameLayout measure runs, and it calls
     * measureChildWithMargins for each child in child order.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusTaskHeaderView#onMeasure")
        // Used only for the verbose log below.
        val measureMatchParentChildren =
            MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY ||
                    MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        // Must be zero before any child is measured, because measureChildWithMargins adds to it
        // for each child.
        totalWidthWithoutText = 0

        // Keep the last size once the title has been measured and no task is bound.
        if (measuredHeight > 0 && measuredWidth > 0 && titleTvFirstMeasured && taskIsNull) {
            // Short path: the header keeps its size and the children keep the measurements from
            // the previous pass.
            setMeasuredDimension(measuredWidth, measuredHeight)
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight)
            // The FrameLayout pass calls measureChildWithMargins per child, in index order, so
            // totalWidthWithoutText only holds the children that come before the title.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Latch: once true, it stays true until onConfigurationChanged, onDetachedFromWindow
            // or setRotation resets it.
            titleTvFirstMeasured = titleTvFirstMeasured || titleTv.measuredWidth > 0
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "", TAG,
                ("onMeasure: title = " + titleTv.text + "\n" +
                        "measureMatchParentChildren = " + measureMatchParentChildren + "\n" +
                        "taskIcon = " + taskIcon.measuredWidth + ", " + taskIcon.measuredHeight + "\n" +
                        "lockIcon = " + lockIcon.measuredWidth + ", " + lockIcon.measuredHeight + "\n" +
                        "titleTv = " + titleTv.measuredWidth + ", " + titleTv.measuredHeight + "\n" +
                        "menuBtn = " + menuBtn.measuredWidth + ", " + menuBtn.measuredHeight)
            )
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Same as the standard margin-aware child measure, except that any TextView child gets a
     * parent width reduced by the non-text width gathered so far. For example, a 600 px wide spec
     * after a 48 px icon with 12 px of margins leaves 540 px, before padding and the title's own
     * margins are taken off.
     */
    public override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        var parentWidthMeasureSpecTmp = parentWidthMeasureSpec
        if (child is TextView) {
            val widthSize = MeasureSpec.getSize(parentWidthMeasureSpec)
            val widthMode = MeasureSpec.getMode(parentWidthMeasureSpec)

            // The measure mode is kept; only the size shrinks.
            val revisedWidthSize = widthSize - totalWidthWithoutText
            parentWidthMeasureSpecTmp = MeasureSpec.makeMeasureSpec(revisedWidthSize, widthMode)
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    "", TAG, "measureChildWithMargins: " +
                            "widthSize = " + widthSize +
                            ", widthMode = " + widthMode +
                            ", totalWidth = " + totalWidthWithoutText
                )
            }
        }


        // Padding, margins and the used width are taken off the way
        // ViewGroup.measureChildWithMargins does it.
        val lp = child.getLayoutParams() as MarginLayoutParams
        val childWidthMeasureSpec = getChildMeasureSpec(
            parentWidthMeasureSpecTmp,
            paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width
        )
        val childHeightMeasureSpec = getChildMeasureSpec(
            parentHeightMeasureSpec,
            paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, lp.height
        )
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        // The width is added after measuring, so a child only narrows the text children measured
        // after it.
        if (child !is TextView) {
            val sw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
            totalWidthWithoutText += sw

            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    "", TAG, "measureChildWithMargins: sw = " + sw +
                            ", totalWidthWithoutText = " + totalWidthWithoutText
                );
            }

        }
    }

    /**
     * Lets the FrameLayout place each child by its gravity first, then moves the title, lock icon,
     * shortcut buttons and hint dot horizontally. The top and bottom values that FrameLayout set
     * are kept.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "", TAG, "onLayout: rtl = " + isLayoutRtl() + "\n" +
                        "tv = " + titleTv.left + ", " + titleTv.top + ", " + titleTv.right + ", " + titleTv.bottom + "\n" +
                        "lock = " + lockIcon.left + ", " + lockIcon.top + ", " + lockIcon.right + ", " + lockIcon.bottom + "\n" +
                        "taskIcon = " + taskIcon.left + ", " + taskIcon.top + ", " + taskIcon.right + ", " + taskIcon.bottom + "\n" +
                        "menu = " + menuBtn.left + ", " + menuBtn.top + ", " + menuBtn.right + ", " + menuBtn.bottom
            )
        }
        // Gap between the menu button's edge and its vector drawable on each side. For example, a
        // 48 px button with a 24 px drawable gives 12. If the drawable is not a VectorDrawable,
        // the fallback is the button's own size, so the gap is 0.
        val menuPaddingH = (menuBtn.measuredWidth - ((menuBtn.drawable as? VectorDrawable)?.intrinsicWidth ?: menuBtn.measuredWidth)) / 2
        val menuPaddingV = (menuBtn.measuredHeight - ((menuBtn.drawable as? VectorDrawable)?.intrinsicHeight ?: menuBtn.measuredHeight)) / 2

        // LTR: the title and lock icon run rightwards from the app icon, and the shortcut buttons
        // run leftwards from the menu button.
        if (!isLayoutRtl()) {
            // Layout titleTv
            val titleTvStartOffset = taskIcon.right + textMargin
            // The title starts textMargin past the icon's right edge and keeps its measured width.
            titleTv.layout(
                titleTvStartOffset,
                titleTv.top,
                titleTvStartOffset + titleTv.measuredWidth,
                titleTv.bottom
            )

            // Layout lockIcon
            val lockIconOffset = titleTv.right + lockIconMargin
            // The lock icon follows the title's new right edge, so it must be placed after the
            // title.
            lockIcon.layout(
                lockIconOffset,
                lockIcon.top,
                lockIconOffset + lockIcon.measuredWidth,
                lockIcon.bottom
            )

            //layout for oplus button
            var endOffset = menuBtn.left
            // Both scale buttons share one slot that ends at the menu's left edge, and the slot
            // grows by the width of each visible one. For example, with menu left 500 and a
            // visible 40 px scale button, endOffset is 460. A 40 px mini button then spans 420 to
            // 460, and the split button 380 to 420.
            if (scaleToSmallBtn.isVisible) {
                endOffset -= scaleToSmallBtn.measuredWidth
            }
            if (scaleToBigBtn.isVisible) {
                endOffset -= scaleToBigBtn.measuredWidth
            }
            var endOffset2 = endOffset - miniWindowBtn.measuredWidth
            var endOffset3 = endOffset2 - splitWindowBtn.measuredWidth

            // Both scale buttons get the same frame. When neither is visible, the frame has zero
            // width.
            scaleToSmallBtn.layout(endOffset, scaleToSmallBtn.top, menuBtn.left, scaleToSmallBtn.bottom)
            scaleToBigBtn.layout(endOffset, scaleToBigBtn.top, menuBtn.left, scaleToBigBtn.bottom)
            // When the mini button is hidden, the split button takes the mini button's slot. In
            // the example above that is 420 to 460.
            miniWindowBtn.layout(endOffset2, miniWindowBtn.top, endOffset, miniWindowBtn.bottom)
            // The split button takes the mini window button's place when that one is not shown.
            if (!miniWindowBtn.isVisible) {
                endOffset3 = endOffset - splitWindowBtn.measuredWidth
                endOffset2 = endOffset
            }
            splitWindowBtn.layout(endOffset3, splitWindowBtn.top, endOffset2, splitWindowBtn.bottom)

            // Set hint point coordinate
            val hintPoint = if (this.hintPoint.isVisible) {
                this.hintPoint
            } else {
                null
            }

            // The hint dot sits at the top-right corner of the menu drawable, not of the button's
            // bounds, and is moved down by a fixed dimension offset.
            hintPoint?.let {
                it.layout(
                    menuBtn.right - menuPaddingH - it.measuredWidth,
                    menuBtn.top + menuPaddingV + resources.getDimensionPixelSize(R.dimen.task_header_menu_hint_point_offset),
                    menuBtn.right - menuPaddingH,
                    menuBtn.top + menuPaddingV + it.measuredHeight + resources.getDimensionPixelSize(R.dimen.task_header_menu_hint_point_offset)
                )
            }
        } else {
            // Layout titleTv
            val titleTvEndOffset = taskIcon.left - textMargin
            // RTL mirror: the title ends textMargin before the icon's left edge.
            titleTv.layout(
                titleTvEndOffset - titleTv.measuredWidth,
                titleTv.top,
                titleTvEndOffset,
                titleTv.bottom
            )

            // Layout lockIcon
            val lockIconOffset = titleTv.left - lockIconMargin
            // The lock icon ends lockIconMargin before the title's new left edge.
            lockIcon.layout(
                lockIconOffset - lockIcon.measuredWidth,
                lockIcon.top,
                lockIconOffset,
                lockIcon.bottom
            )

            //layout for oplus button
            var startOffset = menuBtn.right
            // RTL buttons grow rightwards from the menu's right edge. Here the split button always
            // sits after the mini button's slot, whether or not the mini button is visible.
            if (scaleToSmallBtn.isVisible) {
                startOffset += scaleToSmallBtn.measuredWidth
            }
            if (scaleToBigBtn.isVisible) {
                startOffset += scaleToBigBtn.measuredWidth
            }
            val startOffset2 = startOffset + miniWindowBtn.measuredWidth
            val startOffset3 = startOffset2 + splitWindowBtn.measuredWidth

            scaleToSmallBtn.layout(menuBtn.right, scaleToSmallBtn.top, startOffset, scaleToSmallBtn.bottom)
            scaleToBigBtn.layout(menuBtn.right, scaleToBigBtn.top, startOffset, scaleToBigBtn.bottom)
            miniWindowBtn.layout(startOffset, miniWindowBtn.top, startOffset2, miniWindowBtn.bottom)
            splitWindowBtn.layout(startOffset2, splitWindowBtn.top, startOffset3, splitWindowBtn.bottom)

            // Set hint point coordinate
            val hintPoint = if (this.hintPoint.isVisible) {
                this.hintPoint
            } else {
                null
            }
            // In RTL the hint dot sits at the top-left corner of the menu drawable, with the same
            // vertical offset as in LTR.
            hintPoint?.let {
                it.layout(
                    menuBtn.left + menuPaddingH,
                    menuBtn.top + menuPaddingV + resources.getDimensionPixelSize(R.dimen.task_header_menu_hint_point_offset),
                    menuBtn.left + menuPaddingH + it.measuredWidth,
                    menuBtn.top + menuPaddingV + it.measuredHeight + resources.getDimensionPixelSize(R.dimen.task_header_menu_hint_point_offset)
                )
            }
        }
    }

    /**
     * Resets the measure latch so the next pass measures all children again. When the font scale
     * changed, it also re-applies the stored sp size so the title takes the new scale.
     */
    public override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        titleTvFirstMeasured = false

        if (newConfig != null) {
            val newFs = newConfig!!.fontScale
            val isChanged =
                if (newFs == mLastFontScale) null else newFs
            if (isChanged != null) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                mLastFontScale = newFs
            }
        }
    }

    /**
     * Resets the latch so a header reattached with new content measures its children fully.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        titleTvFirstMeasured = false
    }

    override fun toString(): String {
        return super.toString() + "+{titleTv.text=" + titleTv.text + "}"
    }

    /**
     * Update the window shortcut buttons of this view for the specified [task]
     */
    fun setShortCutIcon(task: Task?, view: TaskView) {
        // Leaves the buttons unchanged when either task is null, when the screen lacks
        // large-display features, when a package name is empty, or when the view is a grouped task
        // view. setIcon has already hidden the buttons in these cases. All four buttons are hidden
        // when the launcher is in split screen, when the task is in bracket windowing mode, or
        // when the task has no key or sits on a display other than the default.
        if (task == null || view.task == null) {
            return
        }
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            return
        }
        // Uses the top activity's package when there is one, otherwise the base package. A null
        // result becomes the empty string and ends the method at the check below.
        val className = task.topActivity
        val taskPackageName: String = if (className == null) {
            task.getPackageName()
        } else {
            className.packageName
        } ?: ""
        val basePkg = task.getPackageName() ?: ""
        if (taskPackageName.isEmpty() || basePkg.isEmpty() || view is OplusGroupedTaskView) {
            return
        }
        // The view's context must resolve to a BaseDraggingActivity. The cast is a plain `as`, so
        // any other type throws here.
        val baseDraggingActivity = BaseActivity.fromContext(view.getContext()) as BaseDraggingActivity
        val isMiniWindowPkg = miniWindowName == taskPackageName
        val key = task.key
        // The task counts as a mini window only when the shared miniWindowName equals its top or
        // base package and its windowing mode is 100.
        val inMiniWindow = ((isMiniWindowPkg || miniWindowName == basePkg)
                && key != null && key.windowingMode == 100)
        val launcher = baseDraggingActivity as? Launcher
        val inSplitScreen = launcher?.isInSplitScreenMode() ?: false
        val taskDisplayId = if (key != null) key.displayId else -1
        // A missing key counts as another screen. A display ID of -1 counts as the default screen.
        // For example, displayId 2 gives true and displayId 0 gives false.
        val inOtherScreen = key == null || (taskDisplayId != DEFAULT_DISPLAY && taskDisplayId != -1)
        val isBracket = key != null && key.windowingMode == WINDOWING_MODE_BRACKET
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "setShortCutIcon(), task=" + task + ", inMini=" + inMiniWindow
                        + ", miniName=" + miniWindowName
                        + ", inSplit=" + inSplitScreen
                        + ", pkg=" + taskPackageName
                        + ", basePkg=" + basePkg + ", bracket=" + isBracket
            )
        }
        if (inSplitScreen || isBracket || inOtherScreen) {
            hideWindowIcon(scaleToBigBtn)
            hideWindowIcon(scaleToSmallBtn)
            hideWindowIcon(miniWindowBtn)
            hideWindowIcon(splitWindowBtn)
            return
        }
        // Only the first container is used for all shortcuts, so the list must not be empty.
        val idKey = view.taskIdAttributeContainers
        val container = idKey[0]
        // The base package, not the top-activity package, keys all three shared maps.
        showCompatibleModeIcon(
            view, basePkg, inMiniWindow,
            baseDraggingActivity, container
        )
        showFloatWindowIcon(view, basePkg, baseDraggingActivity, container)
        showSplitWindowIcon(
            view, task, basePkg, inMiniWindow,
            baseDraggingActivity, container
        )
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG,
                "taskPackageName: $taskPackageName, parallelVersionMode=$parallelVersionMode" +
                        ", canSplitMap=$canSplitMap, canMiniMap=$canMiniMap, miniWindowName=$miniWindowName" +
                        ", compatibleModeMap=$compatibleModeMap"
            )
        }
    }


    /**
     * Shows at most one scale button, and only with grid recents enabled, a visible menu button, a
     * package listed in compatibleModeMap, a task that is not a mini window, and no true entry in
     * parallelVersionMode. It never hides a button, because setIcon has already hidden both.
     */
    private fun showCompatibleModeIcon(
        taskView: TaskView, taskPackageName: String, isMiniWindow: Boolean, activity: BaseDraggingActivity,
        idKey: TaskIdAttributeContainer,
    ) {
        if (OplusGridRecentsConfig.isEnable()) {
            // A package counts as a double-version app only when it is mapped and its mapped value
            // is true. A false entry does not block the scale button.
            val isDoubleVersionApp =
                (parallelVersionMode as Map<*, *>).containsKey(taskPackageName) && (parallelVersionMode as Map<*, *>).get(taskPackageName) as Boolean
            if ((compatibleModeMap as Map<*, *>).containsKey(taskPackageName) && !isMiniWindow && !isDoubleVersionApp) {
                if (menuBtn.visibility == View.VISIBLE) {
                    LogUtils.d(
                        TAG,
                        "taskPackageName: $taskPackageName  ${compatibleModeMap[taskPackageName]}"
                    )
                    // A result of false shows the scale-to-small button and true shows
                    // scale-to-big. Any other result, such as null, shows neither. Each button
                    // also needs a non-null shortcut from the factory before it appears.
                    OplusCompatibleShortcut.showScaleChangeBtn(compatibleModeMap.getValue(taskPackageName)).let {
                        if (it == false) {
                            //showSmallBtn
                            showWindowIcon(
                                scaleToSmallBtn,
                                OplusTaskShortcutsFactory.SCALE_TO_SMALL.getShortcut(
                                    activity, idKey
                                )
                            )
                        } else if (it == true) {
                            //showBigBtn
                            showWindowIcon(
                                scaleToBigBtn, OplusTaskShortcutsFactory.SCALE_TO_BIG.getShortcut(
                                    activity, idKey
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only on non-tablet devices with grid recents disabled. The first time a package is
     * seen, the factory shortcut decides the outcome, and that result is cached in the shared
     * canMiniMap. Later headers for the same package reuse the cached answer and build a
     * floating-window shortcut directly.
     */
    private fun showFloatWindowIcon(
        taskView: TaskView, taskPackageName: String, activity: BaseDraggingActivity,
        idKey: TaskIdAttributeContainer,
    ) {
        if (!AppFeatureUtils.isTablet() && !OplusGridRecentsConfig.isEnable()) {
            if ((canMiniMap as Map<*, *>).containsKey(taskPackageName)) {
                if ((canMiniMap as Map<*, *>).get(taskPackageName) as Boolean) {
                    showWindowIcon(miniWindowBtn, OplusFloatingWindowShortcut(activity, idKey))
                } else {
                    hideWindowIcon(miniWindowBtn)
                }
            } else {
                val miniWindowShortcut =
                    OplusTaskShortcutsFactory.FLOAT_WINDOW.getShortcut(activity, idKey)
                if (miniWindowShortcut != null) {
                    // The cache is shared by every header, so this answer holds for the package
                    // until something else changes the entry.
                    canMiniMap[taskPackageName] = true
                    showWindowIcon(miniWindowBtn, miniWindowShortcut)
                } else {
                    canMiniMap[taskPackageName] = false
                    hideWindowIcon(miniWindowBtn)
                }
            }
        }
    }

    /**
     * Needs resizing allowed in settings and a task that is dockable or supported by the
     * alternative split policy, and it does nothing with grid recents enabled. A mini-window
     * task's cached split answer is removed both before and after the check, so mini-window tasks
     * neither read nor leave an entry.
     */
    private fun showSplitWindowIcon(
        taskView: TaskView, task: Task?, taskPackageName: String, isMiniWindow: Boolean,
        activity: BaseDraggingActivity,
        idKey: TaskIdAttributeContainer,
    ) {
        if (allowResizeableInSetting && (task == null || task.isDockable || PocketStudioLocal.isTaskSupport(
                task
            ))
        ) {
            if (!OplusGridRecentsConfig.isEnable()) {
                if (isMiniWindow) {
                    if (canSplitMap.containsKey(taskPackageName)) {
                        canSplitMap.remove(taskPackageName)
                    }
                }
                if ((canSplitMap as Map<*, *>).containsKey(taskPackageName)) {
                    // The cached true answer picks the device-state policy when the device
                    // supports it, and the standard split policy otherwise.
                    if ((canSplitMap as Map<*, *>).get(taskPackageName) as Boolean && !isMiniWindow) {
                        if (PocketStudioLocal.isDeviceStateSupport()) showWindowIcon(
                            splitWindowBtn,
                            PocketStudioShortcutPolicy().get(activity, idKey)
                        ) else showWindowIcon(
                            splitWindowBtn,
                            SplitScreenShortcutPolity().get(activity, idKey)
                        )
                    } else {
                        hideWindowIcon(splitWindowBtn)
                    }
                } else {
                    val split = OplusTaskShortcutsFactory.MULTI_WINDOW.getShortcut(activity, idKey)
                    // The task is non-null here because setShortCutIcon returns early on null. The
                    // result is stored on the task itself and needs both a passing
                    // isCanSplitWindow check and a non-null split shortcut.
                    task!!.canSplitWindow = isCanSplitWindow(activity, taskView, task)
                        && split != null
                    if (task.canSplitWindow && !isMiniWindow) {
                        if (split == null) {
                            return
                        }
                        // A true answer is cached only after a usable shortcut exists, and a false
                        // answer is cached otherwise.
                        canSplitMap[taskPackageName] = true
                        showWindowIcon(splitWindowBtn, split)
                    } else {
                        canSplitMap[taskPackageName] = false
                        hideWindowIcon(splitWindowBtn)
                    }
                }
                if (isMiniWindow) {
                    if (canSplitMap.containsKey(taskPackageName)) {
                        canSplitMap.remove(taskPackageName)
                    }
                }
            }
        }
    }

    /**
     * A null listener leaves the view as it is, which after setIcon means hidden.
     */
    private fun showWindowIcon(view: View, listener: OnClickListener?) {
        if (listener == null) {
            return
        }
        showWindowIcon(view)
        view.setOnClickListener(listener)
    }

    private fun showWindowIcon(view: View) {
        view.visibility = VISIBLE
        // Copies the menu button's current alpha so a newly shown button matches the header's
        // fade.
        view.alpha = menuBtn.alpha
    }

    /**
     * Outside the tablet split-button case, GONE makes onLayout's isVisible checks skip the
     * button, and its slot collapses.
     */
    private fun hideWindowIcon(view: View) {
        if (AppFeatureUtils.isTablet() && view == splitWindowBtn) {
            // On tablets the split button keeps its space in the layout
            view.visibility = INVISIBLE
        } else {
            view.visibility = GONE
        }
    }

    /**
     * Shortens the title with an end ellipsis, based on its measured width, so it must run after a
     * measure pass. It repeats, feeding each result back in, while the measured text is still
     * wider than the view. MAX_ELLIPSIZE_TIMES caps this at three passes. Empty text returns at
     * once.
     */
    fun fixEllipsizeForTV() {
        var s: CharSequence? = titleTv.text
        if (TextUtils.isEmpty(s)) {
            return
        }
        var ellipsizeStr: CharSequence? = null
        var times = 0
        do {
            times++
            ellipsizeStr = TextUtils.ellipsize(s, titleTv.paint, (titleTv.measuredWidth - titleTv.paddingLeft - titleTv.paddingRight).toFloat(), TextUtils.TruncateAt.END)
            val width = titleTv.paint.measureText(ellipsizeStr.toString())
            if ((width > titleTv.measuredWidth)
                && (times < MAX_ELLIPSIZE_TIMES)) {
                s = ellipsizeStr
            } else {
                break
            }
        } while (true)
        // The text is written back only when the loop produced something different, which avoids a
        // needless relayout.
        if (s != null && s != titleTv.text) {
            titleTv.text = s
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", TAG, "titleTv.text=" + titleTv.text + ", ellipsizePreStr=" + s + ", ellipsizeStr=" + ellipsizeStr)
        }
    }

    /**
     * A dockable task is accepted when the standard split screen reports itself available for its
     * key. A task the alternative policy supports is then judged by that policy, using the first
     * container. Everything else is rejected.
     */
    private fun isCanSplitWindow(
        activity: BaseDraggingActivity,
        view: TaskView,
        task: Task
    ): Boolean {
        if (task.isDockable) {
            val isDock: Boolean = SplitScreenShortcutPolity.isSplitScreenAvailable(
                activity, task.key
            )
            if (isDock) {
                return true
            }
        }
        if (PocketStudioLocal.isTaskSupport(task)) {
            val container = view.getTaskIdAttributeContainers()[0]
            return PocketStudioShortcutPolicy.support(activity, container)
        }
        return false
    }

    /**
     * True while either lock-icon animator set is running. Both fields clear themselves on end and
     * on cancel.
     */
    fun isLockIconShowOrHideAnimRunning(): Boolean {
        return (lockIconShowAnim?.isRunning == true) || (lockIconHideAnim?.isRunning == true)
    }

    /**
     * Shows or hides the lock icon. A panorama-layout parent forces GONE. Without animation, or
     * when both animators are running, it snaps to the end state. Otherwise it animates only when
     * no running animation already heads toward expectShow; for example, expectShow true with only
     * the show animation running does nothing. The drawable is reloaded on every call so its
     * layout direction matches the current RTL setting.
     */
    fun updateLockIconVisibility(
        expectShow: Boolean,
        isHasAnimation: Boolean,
        taskView: TaskView,
    ) {
        if (taskView.parent is OplusPanoramaLayout) {
            lockIcon.setVisibility(GONE)
            return
        }
        val lockIconDrawable = getContext()
            ?.getDrawable(R.drawable.oplus_lock_icon)
        // Set current rtl property to the drawable.
        lockIconDrawable?.setLayoutDirection(
            if (Utilities.isRtl(getResources()))
                LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
        )
        lockIcon.setDrawable(lockIconDrawable)
        val isShowAnimRunning = lockIconShowAnim?.isRunning == true
        val isHideAnimRunning = lockIconHideAnim?.isRunning == true
        // Snapping cancels both animators. Each cancel runs its end listener, which sets the
        // visibility and clears the field, and the line below then sets the final visibility
        // itself.
        if ((isShowAnimRunning && isHideAnimRunning) || (!isHasAnimation)) {
            lockIconShowAnim?.cancel()
            lockIconShowAnim = null
            lockIconHideAnim?.cancel()
            lockIconHideAnim = null
            lockIcon.setScaleX(if (expectShow) 1f else INIT_END_SCALE_X_Y_VALUE)
            lockIcon.setScaleY(if (expectShow) 1f else INIT_END_SCALE_X_Y_VALUE)
            // In stack layout the alpha is not touched here; only scale and visibility snap.
            if (!CommonSettingsValueProxy.isStackLayout()) {
                setLockIconAlpha(if (expectShow) 1f else 0f)
            }
            lockIcon.visibility = if (expectShow) VISIBLE else INVISIBLE
        } else if ((isShowAnimRunning != expectShow) || (isHideAnimRunning == expectShow)) {
            var needHideAnim = false
            // In stack layout a header whose task is not the centred page skips animation. The
            // centred page is the current page when the scroller has finished, and otherwise the
            // page nearest the screen centre.
            if (CommonSettingsValueProxy.isStackLayout()) {
                val recentsView = taskView.recentsView
                var currPageCentered: Int? = null
                if (recentsView != null) {
                    val scroller = recentsView.mScroller
                    currPageCentered =
                        if ((scroller != null && scroller.isFinished())) {
                            recentsView.currentPage
                        } else {
                            recentsView.pageNearestToCenterOfScreen
                        }
                }
                if ((taskView.recentsView != null) && (currPageCentered != taskView.recentsView.indexOfChild(
                        taskView
                    ))
                ) {
                    needHideAnim = true
                }
            }
            // In this path a running animator is not cancelled; only the visibility flips. With
            // nothing running, scale and visibility jump to the end state.
            if (needHideAnim) {
                if (isShowAnimRunning) {
                    lockIcon.setVisibility(INVISIBLE)
                } else if (isHideAnimRunning) {
                    lockIcon.setVisibility(VISIBLE)
                } else { // jump to the end state without animation
                    lockIcon.setVisibility(if (expectShow) VISIBLE else INVISIBLE)
                    lockIcon.setScaleX(if (expectShow) 1f else INIT_END_SCALE_X_Y_VALUE)
                    lockIcon.setScaleY(if (expectShow) 1f else INIT_END_SCALE_X_Y_VALUE)
                }
            } else {
                // The running animation is cancelled before the new one is stored. Its end
                // listener clears the field, so storing the new one first would let the cancel
                // wipe it. The reverse animation starts from the current scale and alpha, so the
                // icon does not jump.
                if (isShowAnimRunning) { // need hide, cancel show
                    lockIconShowAnim!!.cancel()
                    lockIconShowAnim = null
                    val hideAnim = createLockIconHideAnim(lockIcon.getScaleX(), lockIcon.getScaleY(), lockIconAlpha)
                    hideAnim.start()
                    lockIconHideAnim = hideAnim
                } else if (isHideAnimRunning) { // need show, cancel hide
                    lockIconHideAnim!!.cancel()
                    lockIconHideAnim = null
                    val showAnim = createLockIconShowAnim(lockIcon.getScaleX(), lockIcon.getScaleY(), lockIconAlpha)
                    showAnim.start()
                    lockIconShowAnim = showAnim
                } else {
                    // With nothing running, an icon whose visibility already matches is left
                    // alone. A show animation starts from scale 0.8 and alpha 0.
                    val isCurrentVisible: Boolean = lockIcon.getVisibility() == VISIBLE
                    if (isCurrentVisible == expectShow) {
                        return
                    }
                    if (expectShow) {
                        val showAnim = createLockIconShowAnim(INIT_END_SCALE_X_Y_VALUE, INIT_END_SCALE_X_Y_VALUE, 0f)
                        showAnim.start()
                        lockIconShowAnim = showAnim
                    } else {
                        val hideAnim = createLockIconHideAnim(lockIcon.getScaleX(), lockIcon.getScaleY(), lockIconAlpha)
                        hideAnim.start()
                        lockIconHideAnim = hideAnim
                    }
                }
            }
        }
    }

    /**
     * The start listener makes the icon visible so it can grow in, and the end listener keeps it
     * visible and clears the stored animator. The end listener also runs on cancel, because cancel
     * dispatches onAnimationEnd as well.
     */
    private fun createLockIconShowAnim(
        fromScaleX: Float,
        fromScaleY: Float,
        fromAlpha: Float,
    ): Animator {
        val lockIconShowAnim =
            createLockIconShowHideAnim(true, fromScaleX, fromScaleY, fromAlpha)
        lockIconShowAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                lockIcon.visibility = VISIBLE
                this@OplusTaskHeaderView.lockIconShowAnim = null
            }

            override fun onAnimationCancel(animation: Animator) {}
        })
        lockIconShowAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                lockIcon.setVisibility(VISIBLE)
            }
        })
        return lockIconShowAnim
    }

    /**
     * The icon stays visible while it shrinks and fades. The end listener, which also runs on
     * cancel, makes it INVISIBLE and clears the stored animator.
     */
    private fun createLockIconHideAnim(
        fromScaleX: Float,
        fromScaleY: Float,
        fromAlpha: Float,
    ): Animator {
        val lockIconHideAnim =
            createLockIconShowHideAnim(false, fromScaleX, fromScaleY, fromAlpha)
        lockIconHideAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                lockIcon.setVisibility(INVISIBLE)
                this@OplusTaskHeaderView.lockIconHideAnim = null
            }

            override fun onAnimationCancel(animation: Animator) {}
        })
        lockIconHideAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                lockIcon.setVisibility(VISIBLE)
            }
        })
        return lockIconHideAnim
    }

    /**
     * Plays scale X, scale Y and alpha together for 333 ms. Show targets are scale 1 and alpha 1;
     * hide targets are scale 0.8 and alpha 0. The alpha animator goes through LOCK_ICON_ALPHA and
     * so through setLockIconAlpha, which cancels any alpha spring on every frame it sets.
     */
    private fun createLockIconShowHideAnim(
        isShow: Boolean,
        fromScaleX: Float,
        fromScaleY: Float,
        fromAlpha: Float,
    ): Animator {
        val set = AnimatorSet()
        set.setDuration(LOCK_ICON_SHOW_HIDE_ANIM_DURATION.toLong())
        set.setInterpolator(COUIMoveEaseInterpolator())
        set.playTogether(
            ObjectAnimator.ofFloat(
                lockIcon,
                SCALE_X,
                fromScaleX,
                if (isShow) 1f else INIT_END_SCALE_X_Y_VALUE
            ),
            ObjectAnimator.ofFloat(
                lockIcon,
                SCALE_Y,
                fromScaleY,
                if (isShow) 1f else INIT_END_SCALE_X_Y_VALUE
            ),
            ObjectAnimator.ofFloat(this, LOCK_ICON_ALPHA, fromAlpha, if (isShow) 1f else 0f)
        )
        set.startDelay = 0
        return set
    }

    /**
     * Restores only the header's own alpha. Title and lock-icon alpha are left as they are.
     */
    fun reset() {
        alpha = 1f
    }

    /**
     * The icon is replaced only for a non-null task. setShortCutIcon runs in every case and
     * returns early on null.
     */
    fun setIcon(task: Task?, taskView: TaskView) {
        if (task != null) {
            setIcon(task.icon)
        }
        setShortCutIcon(task, taskView)
    }

    /**
     * Hides all four shortcut buttons before changing the icon, so setShortCutIcon only has to
     * show the buttons that apply.
     */
    fun setIcon(icon: Drawable?, bgColor: Int? = null) {
        hideWindowIcon(miniWindowBtn)
        hideWindowIcon(splitWindowBtn)
        hideWindowIcon(scaleToSmallBtn)
        hideWindowIcon(scaleToBigBtn)
        taskIcon.setDrawable(icon)
        taskIcon.backgroundColor = bgColor
    }

    /**
     * Joins two task titles as "first | second". Each part, and the bar, is passed through the RTL
     * isolation helper so mixed text directions do not reorder them. taskIsNull is updated even
     * when the title stays the same.
     */
    fun setTitle(task: Task?, secondTask: Task?) {
        taskIsNull = task == null && secondTask == null
        tmpBuilder.clear()
        // A null task, or a null title from the replacement helper, adds an empty isolated part,
        // so one present task gives a title with no separator.
        var title_1 = if (task != null) OplusTaskUtils.replaceTitleIfNeeded(task, mContext) ?: "" else ""
        tmpBuilder.append(OplusRTLFormatUtils.isolateSentence(title_1))
        var title2 = secondTask?.let { OplusTaskUtils.replaceTitleIfNeeded(it, mContext) } ?: ""
        // Separate the two titles when both are present.
        if (title_1.isNotEmpty() && title2.isNotEmpty()) {
            tmpBuilder.append(" " + OplusRTLFormatUtils.isolateSentence("|") + " ")
        }
        tmpBuilder.append(OplusRTLFormatUtils.isolateSentence(title2))
        // Compares the characters, so an unchanged title skips both the size update and setText.
        if (TextUtils.equals(titleTv.text, tmpBuilder)) {
            return
        }
        // A font-scale change since the last size update is applied before the new text, so the
        // relayout check measures with the right size.
        if (mLastFontScale != resources.configuration.fontScale) {
            mLastFontScale = resources.configuration.fontScale
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
        }
        val title = tmpBuilder.toString()
        setTitleWithLayoutCheck(title)
    }

    /**
     * Single-task title. A task with embedded content uses its raw title; any other task goes
     * through the replacement helper, and no task gives an empty title.
     */
    fun setTitle(task: Task?) {
        taskIsNull = task == null
        val title = if (task != null && task.hasEmbedded) {
            task.title
        } else if (task != null) {
            OplusTaskUtils.replaceTitleIfNeeded(task, mContext) ?: ""
        } else {
            ""
        }
        if (TextUtils.equals(titleTv.text, title)) {
            return
        }
        if (mLastFontScale != resources.configuration.fontScale) {
            mLastFontScale = resources.configuration.fontScale
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
        }
        setTitleWithLayoutCheck(title)
    }

    /**
     * Sets the title and requests a relayout only when all four hold: the new text is not empty,
     * its length changed, the width check passes, and the painted width of the new text differs
     * from the current view width. For example, changing "Mail" to "Calendar" on a 200 px title
     * whose new text paints at 150 px requests a relayout.
     */
    private fun setTitleWithLayoutCheck(newTitle: String) {
        val emptyTitle = TextUtils.isEmpty(newTitle)
        val oldTitleLength = titleTv.getText().length
        val isLengthChanged = oldTitleLength != newTitle.length
        // && binds tighter than ||, so this is true for any non-zero width, or for zero width when
        // no text Layout exists yet.
        val hasInvalidateValue = (titleTv.width != 0 || titleTv.getWidth() == 0 && titleTv.layout == null)
        val isMeasuredWidthChanged = titleTv.paint.measureText(newTitle) != titleTv.width.toFloat()
        var needRelayout = !emptyTitle && isLengthChanged && hasInvalidateValue && isMeasuredWidthChanged
        titleTv.setText(newTitle)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "setTitleWithLayoutCheck(), newTitle:$newTitle,last width:${titleTv.width} titleTv.text:${titleTv.text} needRelayout:$needRelayout")
        }
        if (needRelayout) {
            titleTv.requestLayout()
        }
    }

    /**
     * Resets the measure latch so the next pass measures again.
     */
    override fun setRotation(rotation: Float) {
        titleTvFirstMeasured = false
        super.setRotation(rotation)
    }

    /**
     * Bottom edge of the menu drawable inside the button. For example, with a 48 px button, a 24
     * px vector drawable and a bottom of 100, it returns 100 - 12 = 88. A non-vector drawable
     * gives the button's own bottom.
     */
    fun getMenuBtnImageBottom(): Int {
        val bottomPaddingV =
            (menuBtn.getMeasuredHeight() - ((menuBtn.getDrawable() as? VectorDrawable)?.intrinsicHeight ?: menuBtn.measuredHeight)) / 2
        return menuBtn.getBottom() - bottomPaddingV
    }

    /**
     * Sets only the menu button's alpha. Shortcut buttons copy it when showWindowIcon shows them.
     */
    fun setShortCutAlpha(alpha: Float) {
        menuBtn.alpha = alpha
    }

    /** The visibility alpha of the header, the one [HEADER_ALPHA] animates. */
    fun setVisibilityAlpha(alpha: Float) = setShortCutAlpha(alpha)

    /**
     * Fading out a visible dot takes 333 ms, and the dot becomes GONE at the end. A second hide
     * call while the fade runs is ignored. Any other call cancels the fade, whose end listener
     * then marks the dot GONE, and snaps alpha and visibility to the requested state.
     */
    fun updateHintPointVisibility(isShow: Boolean, isHasAnimation: Boolean) {
        if (!isShow && isHasAnimation) {
            if (hintPointHideAnim?.isRunning == true) {
                return
            }
            if (hintPoint.isVisible) {
                hintPoint.visibility = View.VISIBLE
                val hideAnim = ObjectAnimator.ofFloat(hintPoint, ALPHA, hintPoint.alpha, 0.0f)
                hideAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        hintPoint.visibility = View.GONE
                        hintPointHideAnim = null
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                })
                hideAnim.duration = HINT_POINT_HIDE_ANIM_DURATION
                hideAnim.startDelay = 0
                hideAnim.start()
                hintPointHideAnim = hideAnim
            }
        } else {
            hintPointHideAnim?.cancel()
            hintPointHideAnim = null
            hintPoint.alpha = if (isShow) 1f else 0f
            hintPoint.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * Constants and animation properties, plus per-package state shared by every header instance.
     */
    companion object {

        private const val TAG = "OplusTaskHeaderView"
        /**
         * Springs run in units of alpha times 1000: alpha 1 is 1000 and alpha 0.25 is 250.
         */
        private const val TITLE_ALPHA_AMPLIFICATION_FACTOR = 1000f
        private const val LOCK_ICON_ALPHA_AMPLIFICATION_FACTOR = 1000f
        /**
         * Lock-icon show and hide duration, in milliseconds.
         */
        private const val LOCK_ICON_SHOW_HIDE_ANIM_DURATION = 333L
        private const val LOCK_ICON_ALPHA_SPRING_STIFFNESS = 1000f

        /**
         * Scale of the lock icon when hidden, and its starting scale for a show animation from
         * rest.
         */
        private const val INIT_END_SCALE_X_Y_VALUE = 0.8f
        private const val HINT_POINT_HIDE_ANIM_DURATION = 333L
        private const val TITLE_ALPHA_SPRING_STIFFNESS = 1000f
        /**
         * Upper bound on ellipsize passes in fixEllipsizeForTV.
         */
        private const val MAX_ELLIPSIZE_TIMES = 3

        /**
         * Animators using this read the header's own alpha as their start value, and each value
         * they set is written to the menu button through setShortCutAlpha.
         */
        @JvmField
        val HEADER_ALPHA: FloatProperty<OplusTaskHeaderView> = object : FloatProperty<OplusTaskHeaderView>("visibilityAlpha") {
            override fun get(view: OplusTaskHeaderView): Float {
                return view.getAlpha()
            }

            override fun setValue(view: OplusTaskHeaderView, visibilityAlpha: Float) {
                view.setShortCutAlpha(visibilityAlpha)
            }
        }

        /**
         * Converts between the title alpha and spring units. Writes go through the internal setter
         * so the spring does not cancel itself.
         */
        private val SPRING_TITLE_ALPHA: FloatProperty<OplusTaskHeaderView> = object : FloatProperty<OplusTaskHeaderView>("springTitleAlpha") {
            override fun get(headerView: OplusTaskHeaderView?): Float {
                return (headerView?.titleAlpha ?: 0f) * TITLE_ALPHA_AMPLIFICATION_FACTOR
            }

            override fun setValue(headerView: OplusTaskHeaderView?, value: Float) {
                headerView?.setTitleAlphaInternal(value / TITLE_ALPHA_AMPLIFICATION_FACTOR)
            }
        }

        /**
         * Same conversion for the lock icon. It also uses the internal setter so the spring keeps
         * running.
         */
        private val SPRING_LOCK_ICON_ALPHA: FloatProperty<OplusTaskHeaderView> = object : FloatProperty<OplusTaskHeaderView>("springLockIconAlpha") {
            override fun get(headerView: OplusTaskHeaderView?): Float {
                return (headerView?.lockIconAlpha ?: 0f) * LOCK_ICON_ALPHA_AMPLIFICATION_FACTOR
            }

            override fun setValue(headerView: OplusTaskHeaderView?, value: Float) {
                headerView?.setLockIconAlphaInternal(value / LOCK_ICON_ALPHA_AMPLIFICATION_FACTOR)
            }
        }

        /**
         * Unscaled lock-icon alpha for the show and hide animator sets. Writes cancel any running
         * lock-icon alpha spring.
         */
        private val LOCK_ICON_ALPHA: Property<OplusTaskHeaderView, Float> = object : FloatProperty<OplusTaskHeaderView>("lockIconAlpha") {
            override fun get(headerView: OplusTaskHeaderView?): Float {
                return headerView?.lockIconAlpha ?: 0f
            }

            override fun setValue(headerView: OplusTaskHeaderView?, value: Float) {
                headerView?.setLockIconAlpha(value)
            }
        }

        var miniWindowTaskId = -1
        /**
         * Package name compared with the task's packages in setShortCutIcon. It starts as the
         * "Default" constant.
         */
        var miniWindowName: String = MINI_WINDOW_DEFAULT_PKG
        /**
         * When false, showSplitWindowIcon does nothing.
         */
        var allowResizeableInSetting = true
        /**
         * Package name to mode value, passed to the scale-button decision.
         */
        var compatibleModeMap =
            HashMap<String, Int>(128)
        /**
         * Package name to flag. A true value blocks the scale buttons for that package.
         */
        var parallelVersionMode = HashMap<String, Boolean>(128)
        /**
         * Caches of whether a package can use the floating-window and split shortcuts, filled by
         * the first header that checks the package. Each starts with a capacity of 128 entries.
         */
        var canMiniMap = HashMap<String, Boolean>(128)
        var canSplitMap = HashMap<String, Boolean>(128)

        // pkgName of mini window
        const val MINI_WINDOW_DEFAULT_PKG: String = "Default"
        /**
         * Windowing mode that makes setShortCutIcon hide all shortcut buttons.
         */
        const val WINDOWING_MODE_BRACKET: Int = 115
    }
}
