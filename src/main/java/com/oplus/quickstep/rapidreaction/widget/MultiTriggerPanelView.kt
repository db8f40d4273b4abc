/*
 * Draws the hint panel shown during a swipe-up gesture. It holds a normal and a selected hint for
 * each entrance type it creates (split window, floating window, capsule), plus one hint shown when
 * the current app supports none of them. The constructor inflates these views and registers them
 * with a MultiTriggerAnimController, which owns the trigger params, the background rectangles and
 * every animation; this class feeds it rotation, support state and selection changes. A gesture
 * normally runs updateAppSupportState, then initAnimation, then repeated updateProgress calls,
 * then notifyWindowAnimationStateChange on release, and finally reset or resetIfNeed. Each
 * progress value is mapped to a selected axis code whose y part picks the select, unselect or exit
 * animation, and results go back through the recentsAnimator callback, while tablets and unfolded
 * foldables also send floating-window dodge bounds through FlexibleWindowReflectManager.
 */
package com.oplus.quickstep.rapidreaction.widget

import androidx.core.view.isVisible
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.TaskInfo
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.states.RotationHelper
import com.android.launcher3.util.DisplayController
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.isKeyAlphaValue
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.MultiTriggerAnimController
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.max

/**
 * Description  : 多提示面板展示，用于显示分屏、浮窗、胶囊入口提示
 */
class MultiTriggerPanelView : OplusBaseTriggerPanelView, OplusFoldStateHelper.OnFoldStateChangeCallback {

    /**
     * Holds two inflated copies of the same hint layout for one entrance, the normal one and the
     * selected one, with their icon and title views and the string resources each copy shows by
     * default. updateIcon sets the same drawable on both copies, and both are registered with the
     * controller, which animates them.
     */
    data class EntranceViewInfo (
        val entranceType: TriggerPanelParams.SelectionOptions,
        val normalView : View,
        val iconInNormalView: RapidIconView,
        val textViewInNormal : TextView,               // 正常态下的绘制
        val selectedView : View,
        val iconInSelectedView: RapidIconView,
        val textViewInSelected : TextView,
        val normalTextResId: Int,
        val selectedTextResId: Int,
    )

    /**
     * These three strings are read once at construction and are only used by the select animation
     * callback to announce the chosen entrance for accessibility.
     */
    private val strFloatingWindowSelected : String = context.getString(R.string.oplus_rapid_reach_switch_float_window)
    private val strSplitingWindowSelected : String = context.getString(R.string.oplus_rapid_reach_switch_split_window)
    private val strCapsuleWindowSelected : String = context.resources.getString(R.string.oplus_rapid_reach_switch_capsule)

    /**
     * Holds one entry per entrance that the trigger params contain, in SelectionOptions.entries
     * order, and NONE never gets an entry. Index 0 is the reference for the text size measured at
     * construction and for the hint height used in onLayout, so an empty list falls back to a text
     * size of 1 and a height of 0.
     */
    private val entranceViewInfoList : ArrayList<EntranceViewInfo> = ArrayList()

    // 被选中的动画区间
    private var mCurrentSelectedAxisCode = 0
    /**
     * Holds the code from before the latest calculateSelectedArea call. It is passed to the
     * controller together with the current code so that row animations know which row they are
     * leaving, and notifyDodgeResetSwipeUpRelease reads it on release.
     */
    private var mLastSelectedAxisCode = 0
    /**
     * Holds the rotation the panel is laid out in, which can differ from the display rotation: it
     * is always ROTATION_0 on an unfolded foldable and a rotation delta on tablets. It picks the
     * layout branch in both layout helpers, the split icon orientation and the calculateSelectArea
     * input.
     */
    private var currentRotation = 0
    /**
     * Holds the last display rotation seen by onRotationChange. refreshRotationIfNeed compares it
     * with currentRotation on folded foldables to detect that the two are out of step.
     */
    private var displayRotation = 0
    private var currentAppRotation = 0
    private var currentProgress = 0f
    /**
     * Holds the raw gesture progress from the latest updateProgress call, which
     * calculateSelectedArea passes to calculateSelectArea.
     */
    private var currentRecentsProgress = 0f
    private var currentProgressShow = 0f // 面板从0~1 的动画动画过程
    private var centerPointHorizontalOffset = 0
    /**
     * Set by initAnimation and called with two flags, a task action code and 383. It starts as a
     * no-op lambda, so select or unselect callbacks that fire before initAnimation do nothing.
     */
    private var recentsAnimator: (Boolean, Boolean, Int, Long) -> Unit = { _, _, _, _ -> }
    /**
     * Stays true until a selected row first reports a supported entrance state. While it is true,
     * entering the selected row waits 100 ms through selectAnimRunnable, and an unsupported
     * selection only triggers the single recents call guarded by isFirstRemoveOtherTaskView.
     */
    private var isFirstSelect: Boolean = true
    private var isFirstRemoveOtherTaskView = true
    /**
     * reset sets this and initAnimation clears it, so resetIfNeed runs reset at most once between
     * two gestures.
     */
    private var alreadyReset = false
    /**
     * Starts at half the display width and height. onRotationChange recomputes it whenever the
     * panel rotation changes.
     */
    private var centerAxixOfScreen = Point(context.display.width / 2, context.display.height / 2)
    /**
     * onConfigurationChanged sets this when the font scale changes. updateViewVisibility consumes
     * it to request one relayout of the unsupported hint.
     */
    private var refreshFontScale = false
    /**
     * notifyWindowAnimationStateChange sets this on finger release, cancel or fold change. Once it
     * is true, updateProgress stops moving the show animator and stops the select logic, and
     * instead creates the exit animation once while the panel is showing.
     */
    private var isWindowAnimationStarted = false
    /**
     * Becomes true when selectAnimRunnable has run. After that, further updates in the selected
     * row call the select check directly, and leaving the row below it creates the unselect
     * animation.
     */
    private var isSelectAnimationStarted: Boolean = false
    /**
     * Ensures that updateProgress creates the release exit animation only once per gesture. It
     * also stops the dodge notice that updateProgress sends on progress changes.
     */
    private var hasCreateExitAnim: Boolean = false
    /**
     * Records whether the last dodge notice carried real floating-window bounds. When it is false,
     * notifyTriggerPanelShown sends an empty rectangle.
     */
    private var isNotifyDodge = false
    /**
     * Holds the animator built by the controller. It is never started here: initAnimation fires
     * its start listeners by hand and updateProgress drives it through setCurrentFraction. Its end
     * listener sets this field back to null.
     */
    private var showPanelAnimator: ValueAnimator? = null
    private var mLastFontScale: Float = 1f
    /**
     * Holds the title size in sp measured at construction. onConfigurationChanged reapplies it in
     * sp units, so the pixel size is recomputed for the new font scale.
     */
    private var mTextSizeSp: Float = 1f
    /**
     * STATUS_HIDE_PANEL makes updateProgress return at once and makes updateViewVisibility hide
     * the whole panel. Only updateAppSupportState changes this value.
     */
    private var mPanelStatus = STATUS_SHOW_PANEL
    /**
     * Starts true so that the first onLayout runs the full pass for the unsupported hint and the
     * background. updateViewVisibility and rotation changes set it again, and the full pass clears
     * it.
     */
    private var mHasUpdatedVisibility = true
    /**
     * Holds the bounds seen by the last full onLayout pass; a width or height change forces that
     * pass again.
     */
    private var mLastRect = Rect(0, 0, 0, 0)
    /**
     * The panel type is fixed at construction: with pin capsule support it includes the capsule
     * entrance, otherwise only split and floating window. The constructor loop asks the
     * controller's params which entrances exist.
     */
    private val mMultiTriggerPanelController = MultiTriggerAnimController(context,
        if (AppFeatureUtils.isSupportPinCapsule()) TriggerPanelParams.PanelType.SPLIT_CAPSULE_FLOAT_TYPE
        else TriggerPanelParams.PanelType.SPLIT_FLOAT_TYPE, 0, 0)

    /**
     * On first entry into the selected row, updateProgress posts this with a 100 ms delay. If the
     * row is left before then, or the finger is released, the else branch of updateProgress
     * removes it. Once it runs it sets isSelectAnimationStarted, so later updates in the row call
     * the select check directly.
     */
    private val selectAnimRunnable = Runnable {
        checkAndCreateSelectAnimationIfNeed()
        isSelectAnimationStarted = true
    }

    // 上次通知flex的dodge bounds
    private var dodgeFloatBounds: Rect = Rect()
    /**
     * Task id sent with every dodge notice; setTaskIdForDodge sets it.
     */
    private var runningTaskId: Int = 0
    /**
     * Weakly held so the panel does not keep the handler reachable. onRotationChange reads its
     * active rotation and gesture state, and reset notifies it on dismissal.
     */
    private var swipeUpHandlerRef: WeakReference<OplusBaseSwipeUpHandler<*, *, *>>? = null
    /**
     * Holds the highest row y code reached in the current gesture. It is raised at the end of
     * every updateProgress and reset to 16 by initAnimation and reset. notifyDodgeFloatWindowView
     * sends its notice only while this is still at most 16 and the current row is above 16.
     */
    private var lastReachedTopRow = 16

    /**
     * Shown instead of the entrance hints when the app supports no entrance; its title text
     * depends on the panel type.
     */
    private var hintUnsupportAnyEntranceView: View
    private var titleUnsupportAnyEntranceView: TextView
    /**
     * Draws the background rectangles for the entrances; the controller receives it with every
     * view registration and configuration update.
     */
    private var hintDoubleRectBackgroundView: MultiRectangleBackgroundView

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * 构造View视图
     */
    init {
        // The also block runs a rotation update before anything is inflated. It sets
        // currentRotation from the display rotation, with app rotation 0, and its updateIcon call
        // walks the still empty entrance list.
        val layoutInflater = LayoutInflater.from(context)
                .also { onRotationChangeIfNeed(DisplayController.INSTANCE.get(context).info.rotation, currentAppRotation) }
        // 构造不满足全部入口界面
        hintUnsupportAnyEntranceView = layoutInflater.inflate(R.layout.rapid_unsupported_panel, null)
        titleUnsupportAnyEntranceView = hintUnsupportAnyEntranceView.requireViewById(R.id.rapid_title)
        hintDoubleRectBackgroundView = MultiRectangleBackgroundView(context)
        // Passing -1 for both dimensions means MATCH_PARENT, so the background covers the whole
        // panel.
        addView(hintDoubleRectBackgroundView, ViewGroup.LayoutParams(-1, -1))

        // Entrances missing from the trigger params get no views. NONE is skipped even when it is
        // listed, because getEntranceTypeInfo returns null for it.
        for (entrance in TriggerPanelParams.SelectionOptions.entries) {
            if (mMultiTriggerPanelController.mTriggerParams.containsEntrance(entrance)) {
                val entranceTypeInfo = getEntranceTypeInfo(entrance, layoutInflater) ?: continue
                entranceViewInfoList.add(entranceTypeInfo)
                // Both copies of each entrance are registered with the controller, one with the
                // normal type and one with the selected type.
                mMultiTriggerPanelController.addViewToPanel(entranceTypeInfo.entranceType,
                    MultiTriggerAnimController.ContentViewAnimHelper.ViewTypeInfo.TYPE_FOR_NORMAL,
                    entranceTypeInfo.normalView, this, hintDoubleRectBackgroundView)
                mMultiTriggerPanelController.addViewToPanel(entranceTypeInfo.entranceType,
                    MultiTriggerAnimController.ContentViewAnimHelper.ViewTypeInfo.TYPE_FOR_SELECTED,
                    entranceTypeInfo.selectedView, this, hintDoubleRectBackgroundView)
            }
        }

        // 构造不满足全部入口后面板界面
        mMultiTriggerPanelController.addViewToPanel(TriggerPanelParams.SelectionOptions.NONE,
            MultiTriggerAnimController.ContentViewAnimHelper.ViewTypeInfo.TYPE_UNSUPPORT_ANY,
            hintUnsupportAnyEntranceView, this, hintDoubleRectBackgroundView)

        // init viewContent and Display
        initViewContent()
        // Baseline for the change check in onConfigurationChanged.
        mLastFontScale = resources.configuration.fontScale
        // The scaled density is the divisor in the px-to-sp conversion below, so a value of 0 is
        // replaced by 1.
        var sp = resources.displayMetrics.scaledDensity
        if (sp == 0f) sp = 1f // 避免做分母为0
        if (entranceViewInfoList.isNotEmpty()) {
            // The first entrance's normal title is the size reference for every title, including
            // the unsupported one.
            mTextSizeSp = sp.let { Utilities.pxToSp(entranceViewInfoList[0].textViewInNormal.textSize, it) }
        }
    }

    /**
     * 设置显示内容
     */
    private fun initViewContent() {
        LogUtils.printContextLocal(context, "近期任务浮窗")
        val resources = context.applicationContext.resources
        entranceViewInfoList.forEach {
            // Default texts come from the application context's resources. updateAppSupportState
            // later overwrites the normal text, and the selected text for the capsule entrance.
            it.textViewInNormal.text = resources.getText(it.normalTextResId)
            it.textViewInSelected.text = resources.getText(it.selectedTextResId)
            it.textViewInSelected.contentDescription = context.getString(it.selectedTextResId)
        }

        // The unsupported title depends on whether the panel type includes the capsule. Any other
        // panel type leaves the title unset.
        when (mMultiTriggerPanelController.getParamType()) {
            TriggerPanelParams.PanelType.SPLIT_FLOAT_TYPE -> {
                titleUnsupportAnyEntranceView.text = context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_or_float_window)
                titleUnsupportAnyEntranceView.contentDescription = context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_or_float_window)
            }
            TriggerPanelParams.PanelType.SPLIT_CAPSULE_FLOAT_TYPE -> {
                titleUnsupportAnyEntranceView.text = context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_capsule_float)
                titleUnsupportAnyEntranceView.contentDescription = context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_capsule_float)
            }
            else -> {} // do nothing
        }

        // The panel starts with every hint invisible and the panel alpha at 0. The first visible
        // frame comes from initAnimation and the show animator.
        resetViewVisibility()
        resetViewAlpha()
        resetViewTranslation()
        updateIcon()
        alpha = 0f
    }

    /**
     * Prepares the panel for a new gesture. It clears the per-gesture flags, rebuilds visibility,
     * alpha, translation and scale, and refreshes the controller configuration. It then replaces
     * the show animator and calls each of its listeners' onAnimationStart by hand, which sets
     * currentProgressShow and the panel alpha to 0. Because the animator never actually runs,
     * updateProgress alone moves it.
     */
    override fun initAnimation(recentsAnim: (Boolean, Boolean, Int, Long) -> Unit, panelOptionsType: Int, singleOptionsType: OnePuttUtils.SingleOptionsType) {
        if (LogUtils.isLoggableInfo()) LogUtils.i("", TAG, "initAnimation()")

        recentsAnimator = recentsAnim
        isWindowAnimationStarted = false
        isFirstSelect = true
        hasVibrated = false
        hasCreateExitAnim = false
        lastReachedTopRow = 16
        isFirstRemoveOtherTaskView = true

        // This uses the status and support flags set by a preceding updateAppSupportState, so the
        // correct hint set becomes visible.
        updateViewVisibility()
        resetViewAlpha()
        resetViewTranslation()
        resetViewScale()
        mMultiTriggerPanelController.updateConfiguration(hintDoubleRectBackgroundView)

        // Fires the old animator's end listener first, which sets alpha to 1 and nulls
        // showPanelAnimator, and only then stores the new one. In the reverse order, that listener
        // would clear the newly created animator.
        cancelShowPanelAnimation()
        showPanelAnimator = createShowPanelAnimator()
        // Only listeners are called here, not start(), so the animator's values stay under manual
        // setCurrentFraction control.
        showPanelAnimator?.listeners?.forEach {
            showPanelAnimator?.let { animator ->
                it.onAnimationStart(animator)
            }
        }
        // The panel is now VISIBLE but still at alpha 0, because the start callback above set
        // that.
        isVisible = true
        alreadyReset = false
    }

    /**
     * 更新中心点的水平偏移
     */
    override fun updateHorizontalOffset(offset: Int) {
        // calculateSelectedArea passes this offset to calculateSelectArea.
        centerPointHorizontalOffset = offset
    }

    /**
     * 手指抬起或取消时，通知窗口动画开始
     */
    override fun updateHorizontalOffset(event: MotionEvent) {
        // Only UP and CANCEL matter. They mark the window animation as started, so the next
        // updateProgress creates the exit animation if the panel is showing.
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                notifyWindowAnimationStateChange(true)
            }
        }
    }

    /**
     * 展示进度更新
     */
    override fun updateProgress(progress: Float) {
        // While the panel is hidden, nothing is updated, including the selection,
        // currentProgressShow and lastReachedTopRow.
        if (mPanelStatus == STATUS_HIDE_PANEL) {
            return
        }
        currentRecentsProgress = progress
        // The selection is recomputed first so that the decode below uses the code for this
        // progress.
        calculateSelectedArea()
        // Maps progress from [mStartShowP, mStartTriggerP] to [0, 1]. For example, start 0.2,
        // trigger 0.6 and progress 0.4 give (0.4 - 0.2) / 0.4 = 0.5. Progress below the start is
        // raised to the start by max and gives 0, and progress past the trigger is clamped to 1.
        val progressShow : Float = Utilities.boundToRange(
            Utilities.getProgress(max(progress, mMultiTriggerPanelController.mTriggerParams.mStartShowP),
            mMultiTriggerPanelController.mTriggerParams.mStartShowP, mMultiTriggerPanelController.mTriggerParams.mStartTriggerP),
            0f, 1f)
        // Read before currentProgressShow is updated, so it reflects the fraction from the
        // previous call.
        val panelShow = isPanelShow()
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.d(
                "",
                TAG,
                "updateProgress: progress=$progress, progressShow=$progressShow, " +
                        "isWindowAnimationStarted=$isWindowAnimationStarted, isFirstSelect=$isFirstSelect, " +
                        "hasCallbacks=${handler?.hasCallbacks(selectAnimRunnable)}, " +
                        "isSelectAnimationStarted=$isSelectAnimationStarted, hasCreateExitAnim=$hasCreateExitAnim"
            )
        }

        // 选中行的y编码为48
        val currentDecodePoint = TriggerPanelParams.decodeToAxisXY(mCurrentSelectedAxisCode)
        // In the selected row before release, the first entry posts the delayed runnable, but only
        // if a handler exists and it is not already pending; later updates rerun the check once
        // the runnable has run. Dropping below the row after a select animation creates the
        // unselect animation. Every other case, including release, creates the exit animation once
        // if the panel is showing and cancels a pending select.
        if (currentDecodePoint.y == 48 && !isWindowAnimationStarted) {
            // handler is null while the view is detached, so no delayed select is posted then.
            if (isFirstSelect && handler != null && handler?.hasCallbacks(selectAnimRunnable) == false) {
                handler?.postDelayed(selectAnimRunnable, 100)
            } else if (isSelectAnimationStarted) {
                checkAndCreateSelectAnimationIfNeed()
            }
        } else if (currentDecodePoint.y < 48 && isSelectAnimationStarted && !isWindowAnimationStarted) {
            isSelectAnimationStarted = false
            createUnselecetedAnimation()
        } else {
            if (isWindowAnimationStarted && !hasCreateExitAnim && panelShow) {
                createExitAnimation()
                // On tablets and unfolded foldables, release also takes back a floating-window
                // dodge sent during the selection.
                if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                    notifyDodgeResetSwipeUpRelease()
                }
                hasCreateExitAnim = true
            }
            // Cancels a pending delayed select, for example when the finger leaves the row within
            // 100 ms or is released.
            handler?.removeCallbacks(selectAnimRunnable)
        }
        // The show fraction is frozen after release. Before release, the animator is moved only
        // when the fraction actually changed.
        if (currentProgressShow != progressShow && !isWindowAnimationStarted) {
            if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                // 全景折叠时不在进度变化时通知
                if (!hasCreateExitAnim && !PanoramaUtil.supportPanoramicFold()) {
                    // Sends the once-per-gesture dodge notice when the row first climbs above 16.
                    notifyDodgeFloatWindowView(currentDecodePoint)
                }
            }
            showPanelAnimator?.setCurrentFraction(progressShow)
        }
        // 更新状态
        currentProgressShow = progressShow
        // This is updated after the dodge check, so that check still sees the previous maximum and
        // fires on the first update whose row passes 16.
        lastReachedTopRow = max(lastReachedTopRow, currentDecodePoint.y)
    }

    /**
     * Inflates the same layout twice, once for the normal copy and once for the selected copy, and
     * picks the string pair for the entrance. It returns null only for NONE. requireViewById
     * throws when an id is missing, so the non-null assertions below always hold on return.
     */
    private fun getEntranceTypeInfo(entranceType: TriggerPanelParams.SelectionOptions, layoutInflater: LayoutInflater): EntranceViewInfo? {
        val normalView = layoutInflater.inflate(R.layout.rapid_hint_panel_v15, null)
        val iconInNormalView: RapidIconView? = normalView?.requireViewById(R.id.rapid_icon)
        val textInNormalView: TextView? = normalView?.requireViewById(R.id.rapid_title)

        val selectedView = layoutInflater.inflate(R.layout.rapid_hint_panel_v15, null)
        val iconInSelectedView: RapidIconView? = selectedView?.requireViewById(R.id.rapid_icon)
        val textInSelectedView : TextView?  = selectedView?.requireViewById(R.id.rapid_title)

        // Both ids start at 0, and every branch that does not return sets both of them.
        var normalTextResId :Int = 0
        var selectedTextResId : Int = 0

        when(entranceType) {
            TriggerPanelParams.SelectionOptions.SPLIT_WINDOW -> {
                normalTextResId = R.string.oplus_rapid_reach_split_window
                selectedTextResId = R.string.oplus_rapid_reach_switch_split_window
            }
            TriggerPanelParams.SelectionOptions.FLOATING_WINDOW -> {
                normalTextResId = R.string.oplus_rapid_reach_float_window
                selectedTextResId = R.string.oplus_rapid_reach_switch_float_window
            }
            TriggerPanelParams.SelectionOptions.CAPSULE -> {
                normalTextResId = R.string.oplus_rapid_reach_capsule
                selectedTextResId = R.string.oplus_rapid_reach_switch_capsule
            }
            TriggerPanelParams.SelectionOptions.NONE -> {
                return null
            }
        }
        val entranceViewInfo = EntranceViewInfo(entranceType, normalView, iconInNormalView!!, textInNormalView!!, selectedView,
            iconInSelectedView!!, textInSelectedView!!, normalTextResId, selectedTextResId)
        return entranceViewInfo
    }

    // 根据面板状态及应用支持情况刷新各view的可见性
    private fun updateViewVisibility() {
        // Forces the next onLayout to run its full pass, because hint visibility may have changed
        // what must be laid out.
        mHasUpdatedVisibility = true
        // A hidden status hides the whole panel and leaves the child visibilities as they were.
        if (mPanelStatus == STATUS_HIDE_PANEL) {
            visibility = INVISIBLE
        } else {
            visibility = VISIBLE

            // When the app supports no entrance, the background and all entrance copies are hidden
            // and only the unsupported hint shows.
            if (mMultiTriggerPanelController.isAppNoSupportEntranceType()) {
                hintDoubleRectBackgroundView.visibility = INVISIBLE
                entranceViewInfoList.forEach {
                    it.normalView.visibility = INVISIBLE
                    it.selectedView.visibility = INVISIBLE
                }

                hintUnsupportAnyEntranceView.visibility = VISIBLE

                // font scale变化时，重新刷新layout
                if (refreshFontScale) {
                    // One relayout after a font scale change, so the unsupported hint is measured
                    // with the new text size.
                    hintUnsupportAnyEntranceView.requestLayout()
                    refreshFontScale = false
                }
            } else {
                hintDoubleRectBackgroundView.visibility = VISIBLE
                entranceViewInfoList.forEach {
                    it.normalView.visibility = VISIBLE
                    it.selectedView.visibility = VISIBLE
                }
                hintUnsupportAnyEntranceView.visibility = INVISIBLE
            }
        }

    }

    /**
     * For each entrance, picks the enabled or the disabled drawable from the app's support state;
     * the split entrance also picks an orientation. The checks run in order: a tablet whose app
     * rotation is 1 or 3, then a foldable that is not folded, then a currentRotation of 1 or 3,
     * all of which give landscape. For example, a phone at currentRotation 0 with split
     * unsupported gets rapid_unenable_split_port.
     */
    private fun updateIcon() {
        LogUtils.d("", TAG, "initIcon(), currentRotation=$currentRotation, isTable=${AppFeatureUtils.isTablet()}, " +
                "isFoldAndExpand=${OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()}")

        entranceViewInfoList.forEach {
            // 当前应用是否支持该入口
            val curSupportState = mMultiTriggerPanelController.isAppSupportEntranceType(it.entranceType)
            val iconDrawable : Drawable? =
                when (it.entranceType) {
                    TriggerPanelParams.SelectionOptions.SPLIT_WINDOW -> {
                        context.getDrawable(when {
                            AppFeatureUtils.isTablet() && (currentAppRotation == 1 || currentAppRotation == 3) ->
                                if (curSupportState) R.drawable.rapid_reaction_split_icon_landscape
                                else R.drawable.rapid_unenable_split_land
                            AppFeatureUtils.isFoldScreen() && !FoldStateMonitor.getInstance(context).isFold ->
                                if (curSupportState) R.drawable.rapid_reaction_split_icon_landscape
                                else R.drawable.rapid_unenable_split_land
                            currentRotation == 1 || currentRotation == 3 ->
                                if (curSupportState) R.drawable.rapid_reaction_split_icon_landscape
                                else R.drawable.rapid_unenable_split_land
                            else -> if (curSupportState) R.drawable.rapid_reaction_split_icon_portrait
                            else R.drawable.rapid_unenable_split_port
                        })
                    }
                    TriggerPanelParams.SelectionOptions.FLOATING_WINDOW -> {
                        context.getDrawable(
                            if (curSupportState) R.drawable.rapid_reaction_float_window_v15
                            else R.drawable.rapid_unenable_float
                        )
                    }
                    TriggerPanelParams.SelectionOptions.CAPSULE -> {
                        context.getDrawable(
                            if (curSupportState) R.drawable.rapid_reaction_capsule_b16
                            else R.drawable.rapid_unenable_capsule
                        )
                    }
                    else -> {
                        null
                    }
                }
            // getDrawable can return null, in which case the previous icon stays. The same
            // drawable instance is set on both copies.
            if (iconDrawable != null) {
                it.iconInNormalView.setIconDrawable(iconDrawable)
                it.iconInSelectedView.setIconDrawable(iconDrawable)
            }
        }
    }


    // 折叠屏展开状态切换时，需要刷新icon及配置，重新layout
    override fun onFoldStateChange(isFold: Boolean) {
        // A fold change refreshes icons and the controller layout, then is treated like a release:
        // it marks the window animation as started and creates the exit animation at once.
        // Progress then no longer drives the panel until the next initAnimation.
        LogUtils.i("", TAG, "onFoldStateChange: isFold=$isFold")
        updateIcon()
        mMultiTriggerPanelController.updateConfiguration(hintDoubleRectBackgroundView)

        notifyWindowAnimationStateChange(true)
        createExitAnimation()
    }

    /**
     * Every pass places each entrance's two copies inside its normal background rect. The
     * unsupported hint, the controller's background height and the background view are laid out
     * only when visibility or rotation changed, or when the size changed. bgHeight ends up as the
     * tallest measured normal copy.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var bgHeight = 0f
        val params = mMultiTriggerPanelController.mTriggerParams
        entranceViewInfoList.forEach {
            // Entrances whose axis code has no background rect info are not laid out and do not
            // count toward bgHeight.
            val bgInfo = params.getBgRectInfo(params.getEntranceAxisCode(it.entranceType))
            var bgNormalRect: RectF? = null
            bgInfo?.let { rectInfo ->
                bgNormalRect = rectInfo.bgNormalRect
            }
            if (bgNormalRect != null) {
                layoutEntranceContentHintView(it.normalView, it.selectedView,
                    bgNormalRect!!, params.mIconViewMarginTop, params.mTVMarginTop)
                bgHeight = max(bgHeight, it.normalView.measuredHeight.toFloat())
            }
        }
        if (mHasUpdatedVisibility || mLastRect.width() != right - left ||
            mLastRect.height() != bottom - top) {
            mLastRect.set(left, top, right, bottom)
            val params = mMultiTriggerPanelController.mTriggerParams
            // 调整TileView布局
            val normalHintHeight = if (entranceViewInfoList.isEmpty()) 0
            else (entranceViewInfoList[0].textViewInNormal.lineHeight +
                    entranceViewInfoList[0].iconInNormalView.height)
            val unsupportBgHeight = normalHintHeight + params.mIconViewMarginTop +
                    params.mTVMarginTop + params.mTVMarginBottom
            layoutUnsupportSplitOrFloatHintView(hintUnsupportAnyEntranceView, unsupportBgHeight,
                params.mBgNormalMarginTop)
            // The controller receives the tallest normal copy's height, which it can use for the
            // normal background.
            mMultiTriggerPanelController.updateBgHeightInNormalIfNeed(bgHeight)
            hintDoubleRectBackgroundView.layout(left, top, right, bottom)
            mHasUpdatedVisibility = false
            if (LogUtils.isLoggableDebug()) {
                val sb = StringBuilder()
                entranceViewInfoList.forEach {
                    sb.append(it.normalView.measuredHeight)
                }
                LogUtils.d("", TAG, "onLayout: $left, $top, $right, $bottom, " +
                        "mLastRect=$mLastRect, view.measureHeights=$sb, bgHeight=$bgHeight")
            }
        }
    }

    /**
     * Centers both copies of one entrance on its background rect. At 0 and 180 they are centered
     * horizontally with the top at bgRect.top plus iconMarginTop; for example, bg left 100, bg
     * width 300 and hint width 200 give left 150 and right 350. At 90 and 270 the views are
     * rotated about their centre, so the unrotated box is offset to make the rotated image land in
     * the rect. Any other rotation value lays out nothing.
     */
    private fun layoutEntranceContentHintView(hintNormalView: View,
                                              hintSelectedView: View,
                                              bgRect: RectF,
                                              iconMarginTop: Float,
                                              titleMarginTop: Float) {
        val hintNormalWidth = hintNormalView.measuredWidth
        val hintNormalHeight = hintNormalView.measuredHeight
        val hintSelectWidth = hintSelectedView.measuredWidth
        val hintSelectHeight = hintSelectedView.measuredHeight

        var hintNormalLeft = 0
        var hintNormalTop = 0f
        var hintNormalRight = 0
        var hintNormalBottom = 0f
        var hintSelectLeft = 0
        var hintSelectTop = 0
        var hintSelectRight = 0
        var hintSelectBottom = 0

        when(currentRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                hintNormalLeft = (bgRect.left + (bgRect.width() - hintNormalWidth) / 2f).toInt()
                hintNormalRight = hintNormalLeft + hintNormalWidth
                hintNormalTop = bgRect.top + iconMarginTop
                hintNormalBottom = hintNormalTop + hintNormalHeight

                hintSelectLeft = (bgRect.left + (bgRect.width() - hintSelectWidth) / 2f).toInt()
                hintSelectRight = hintSelectLeft + hintSelectWidth
                // The selected copy shares the normal copy's top, so the two copies overlap and
                // the controller can cross-fade between them.
                hintSelectTop = hintNormalTop.toInt()
                hintSelectBottom = (hintNormalTop + hintSelectHeight).toInt()
            }
            // 90°时在背景高度内垂直居中
            Surface.ROTATION_90 -> {
                // After a 90 degree turn, the visual width is the view height. For example, bg
                // right 1000, margin 20, width 200 and height 100 give left 830, so the centre x
                // is 930 and the visual right edge of 980 sits 20 from the bg right.
                hintNormalLeft = (bgRect.right - iconMarginTop - (hintNormalWidth + hintNormalHeight) / 2).toInt()
                hintNormalRight = hintNormalLeft + hintNormalWidth
                val normalTop = (bgRect.top + (bgRect.height() - hintNormalHeight) / 2f).toInt()

                hintSelectLeft = (bgRect.right - iconMarginTop - (hintSelectWidth + hintSelectHeight) / 2).toInt()
                hintSelectRight = hintSelectLeft + hintSelectWidth
                hintSelectTop = (bgRect.top + (bgRect.height() - hintSelectHeight) / 2f).toInt()
                hintSelectBottom = hintSelectTop + hintSelectHeight

                hintNormalView.rotation = 90f
                hintSelectedView.rotation = 90f

                hintNormalView.layout(hintNormalLeft, normalTop, hintNormalRight, normalTop + hintNormalHeight)
                hintSelectedView.layout(hintSelectLeft, hintSelectTop, hintSelectRight, hintSelectBottom)
                return
            }
            // 270°时在背景高度内垂直居中
            Surface.ROTATION_270 -> {
                // The mirror of the 90 degree case: the centre x is bgRect.left plus margin plus
                // height/2, so the visual left edge sits iconMarginTop from the bg left.
                hintNormalLeft = (bgRect.left + iconMarginTop + (hintNormalHeight - hintNormalWidth) / 2).toInt()
                hintNormalRight = hintNormalLeft + hintNormalWidth
                // Equal to bgRect.top plus half of the bg height minus the hint height, which
                // centers the view vertically just as in the 90 degree branch.
                val normalTop = (bgRect.bottom - (bgRect.height() + hintNormalHeight) / 2f).toInt()

                hintSelectLeft = (bgRect.left + iconMarginTop + (hintSelectHeight - hintSelectWidth) / 2).toInt()
                hintSelectRight = hintSelectLeft + hintSelectWidth
                hintSelectTop = (bgRect.bottom - (bgRect.height() + hintSelectHeight) / 2f).toInt()
                hintSelectBottom = hintSelectTop + hintSelectHeight

                hintNormalView.rotation = 270f
                hintSelectedView.rotation = 270f

                hintNormalView.layout(hintNormalLeft, normalTop, hintNormalRight, normalTop + hintNormalHeight)
                hintSelectedView.layout(hintSelectLeft, hintSelectTop, hintSelectRight, hintSelectBottom)
                return
            }
            else -> return
        }

        hintNormalView.layout(hintNormalLeft, hintNormalTop.toInt(), hintNormalRight, hintNormalBottom.toInt())
        hintSelectedView.layout(hintSelectLeft, hintSelectTop, hintSelectRight, hintSelectBottom)
        // Rotation is reset to 0 here because an earlier layout at 90 or 270 may have left the
        // views rotated.
        hintNormalView.rotation = 0f
        hintSelectedView.rotation = 0f

        if (LogUtils.isLoggableDebug() && mHasUpdatedVisibility) {
            LogUtils.d("", TAG, "layoutEntranceContentHintView: hintWidth=$hintNormalWidth, hintLeft=$hintNormalLeft, hintRight=$hintNormalRight, " +
                    "hintH=$hintNormalHeight, top=$hintNormalTop, hintSelectWidth=$hintSelectWidth, hintSelectLeft=$hintSelectLeft, " +
                    "hintSelectRight=$hintSelectRight, hintTH=$hintSelectHeight")
        }

    }

    /**
     * Positions the unsupported hint relative to the whole panel inside a band that starts at
     * bgNormalMarginTop and is bgHeight tall. At 0 and 180 it is centered horizontally and
     * centered inside the band; for example, margin 50, band 166 and hint height 100 give top 50 +
     * 33 = 83. At 90 and 270 it is rotated, centered vertically in the panel, and its visual
     * centre lands at the middle of the band measured from the right or left edge. Integer
     * division truncates each half.
     */
    private fun layoutUnsupportSplitOrFloatHintView(unsupportView: View, bgHeight: Float, bgNormalMarginTop: Float) {
        val width = measuredWidth
        val height = measuredHeight
        val hintWidth = unsupportView.measuredWidth
        val hintHeight = unsupportView.measuredHeight

        var left = 0
        var top = 0
        var right = 0
        var bottom = 0
        when(currentRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                left = (width - hintWidth) / 2
                right = left + hintWidth

                // 在背景高度内垂直居中
                top = bgNormalMarginTop.toInt() + (bgHeight.toInt() - hintHeight) / 2
                bottom = top + hintHeight

                unsupportView.layout(left, top, right, bottom)
                unsupportView.rotation = 0f
            }

            // from 90 to 180
            Surface.ROTATION_90 -> {
                // This reduces to a centre x of width minus margin minus bgHeight/2, with the
                // rotated view's visual height along the x axis.
                left = width - bgNormalMarginTop.toInt() - hintHeight / 2 - hintWidth / 2 - (bgHeight.toInt() - hintHeight) / 2
                right = left + hintWidth
                top = (height / 2 - hintHeight / 2)
                bottom = (top + hintHeight)

                unsupportView.layout(left, top, right, bottom)
                unsupportView.rotation = 90f
                return
            }

            // from 270 to 0
            Surface.ROTATION_270 -> {
                // This reduces to a centre x of margin plus bgHeight/2, measured from the left
                // edge.
                left = bgNormalMarginTop.toInt() + hintHeight / 2 - hintWidth / 2 + (bgHeight.toInt() - hintHeight) / 2
                right = left + hintWidth
                top = (height / 2 - hintHeight / 2)
                bottom = (top + hintHeight)

                unsupportView.layout(left, top, right, bottom)
                unsupportView.rotation = 270f
                return
            }
            else -> return
        }

        if (LogUtils.isLoggableDebug() && mHasUpdatedVisibility) {
            LogUtils.d("", TAG, "layoutUnsupportSplitOrFloatHintView: width=$width, height=$height, hintWidth=$hintWidth, " +
                    "hintLeft=$left, hintRight=$right, hintH=$hintHeight, top=$top, bgNormalMarginTop=$bgNormalMarginTop, " +
                    "bgHeight=$bgHeight, hintHeight=$hintHeight")
        }
    }

    override fun notifyWindowAnimationStateChange(isStart: Boolean) {
        LogUtils.i("", TAG, "notifyWindowAnimationStart: isStart = $isStart")
        // The flag is read by updateProgress and notifyTriggerPanelShown. Only initAnimation
        // passes through false here indirectly, by resetting the field.
        isWindowAnimationStarted = isStart
    }

    override fun setVisibility(newVisibility: Int) {
        // Logs real visibility changes with the three nearest callers; the value is applied in
        // every case.
        if (LogUtils.isLoggableInfo() && newVisibility != getVisibility()) {
            LogUtils.i("", TAG, "setVisibility: pre=${getVisibility()}, new=$newVisibility, " +
                    "caller=${Debug.getCallers(3)}")
        }
        super.setVisibility(newVisibility)
    }

    override fun setAlpha(newAlpha: Float) {
        // Logs only changes to values that isKeyAlphaValue accepts, so the per-frame alpha updates
        // of an animation do not flood the log.
        if (LogUtils.isLoggableInfo() && newAlpha != getAlpha() && isKeyAlphaValue(newAlpha)) {
            LogUtils.i("", TAG, "setAlpha: pre=${getAlpha()}, new=$newAlpha, " +
                    "caller=${Debug.getCallers(3)}")
        }
        super.setAlpha(newAlpha)
    }

    /**
     * 到达阈值区间动画
     */
    private fun createExitAnimation() {
        LogUtils.d("", TAG, "createExitAnimation()")
        mMultiTriggerPanelController.createExitAnimation()
    }

    /**
     * 选择区域的判断逻辑
     */
    private fun calculateSelectedArea() : Int {
        // Stores the previous code before computing the new one. calculateSelectArea also receives
        // that previous code, the rotation, the horizontal offset and the measured panel size.
        mLastSelectedAxisCode = mCurrentSelectedAxisCode
        mCurrentSelectedAxisCode = mMultiTriggerPanelController.mTriggerParams.calculateSelectArea(
            currentRecentsProgress, centerPointHorizontalOffset, currentRotation, mLastSelectedAxisCode,
            measuredWidth, measuredHeight)
        return mCurrentSelectedAxisCode
    }

    /**
     * 清除当前状态，恢复初始状态
     */
    override fun reset() {
        // Returns the panel to its idle state: hint views reset, panel invisible at alpha 0,
        // per-gesture flags and any pending delayed select cleared. It marks alreadyReset so
        // resetIfNeed skips a second run, and tells the swipe-up handler, if still reachable, that
        // the panel was dismissed. mPanelStatus and isWindowAnimationStarted are left as they
        // were.
        LogUtils.d("", TAG, "reset()")
        resetViewTranslation()
        resetViewVisibility()
        resetViewAlpha()
        mMultiTriggerPanelController.reset(hintDoubleRectBackgroundView)
        visibility = INVISIBLE
        alpha = 0f

        isFirstSelect = true
        hasVibrated = false
        hasCreateExitAnim = false
        isFirstRemoveOtherTaskView = true
        handler?.removeCallbacks(selectAnimRunnable)
        isSelectAnimationStarted = false
        alreadyReset = true
        isNotifyDodge = false
        lastReachedTopRow = 16
        swipeUpHandlerRef?.get()?.let {
            it.onTriggerPanelDismissedForCardFirst()
        }
    }

    override fun resetIfNeed() {
        LogUtils.i("", TAG, "resetIfNeed: alreadyReset = $alreadyReset")
        // reset runs at most once between initAnimation calls.
        if (alreadyReset) return
        reset()
    }

    override fun refreshRotationIfNeed() {
        // Only on a folded foldable whose display and panel rotations differ. The rotation is
        // re-read from DisplayController and run through the normal update.
        if (ScreenUtils.isFoldScreenFolded() && displayRotation != currentRotation) {
            val rotation = DisplayController.INSTANCE.get(context).info.rotation
            LogUtils.d("", TAG, "refreshRotationIfNeed: displayRotation = $displayRotation , " +
                    "currentRotation = $currentRotation, rotation = $rotation")
            onRotationChangeIfNeed(rotation, currentAppRotation)
        }
    }

    /**
     * 恢复显示状态
     */
    private fun resetViewVisibility() {
        // Hides the entrance copies and the unsupported hint but leaves the background view and
        // the panel itself alone.
        LogUtils.d("", TAG, "resetViewVisibility()")
        entranceViewInfoList.forEach {
            it.normalView.visibility = INVISIBLE
            it.selectedView.visibility = INVISIBLE
        }
        hintUnsupportAnyEntranceView.visibility = INVISIBLE
    }

    private fun resetViewAlpha() {
        LogUtils.d("", TAG, "resetViewAlpha()")
        entranceViewInfoList.forEach {
            // The selected title starts transparent and the normal title opaque, so the
            // controller's select animation starts from the normal look.
            it.textViewInSelected.alpha = 0f
            it.textViewInNormal.alpha = 1f
            it.normalView.alpha = 1f
        }
        titleUnsupportAnyEntranceView.alpha = 1f
    }

    private fun resetViewTranslation() {
        LogUtils.d("", TAG, "resetViewTranslation()")
        entranceViewInfoList.forEach {
            it.normalView.translationX = 0f
            it.normalView.translationY = 0f
            it.selectedView.translationX = 0f
            it.selectedView.translationY = 0f
        }
    }

    private fun resetViewScale() {
        LogUtils.d("", TAG, "resetViewTranslation()")
        entranceViewInfoList.forEach {
            it.normalView.scaleX = 1f
            it.normalView.scaleY = 1f
            it.selectedView.scaleX = 1f
            it.selectedView.scaleY = 1f
        }
    }

    /**
     * 应用方向变化时，强制更新方向
     */
    override fun updateRotationIfAppRotationChange(rotation: Int, displayRotation: Int) {
        // The arguments are swapped on purpose: this method's rotation parameter is the app
        // rotation and becomes onRotationChange's appRotation.
        onRotationChange(displayRotation, rotation)
        LogUtils.d("", TAG, "updateRotationIfAppRotationChange: force update rotation to $rotation, displayRotation=$displayRotation," +
                " currentRotation: $currentRotation")
    }

    override fun getCurrentProgress(): Float {
        return currentProgress
    }

    /**
     * 字体缩放比例变化时，重新设置字号
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration is ignored. Only a font scale change re-applies the stored sp size
        // to all titles and flags the unsupported hint for relayout.
        newConfig?.fontScale?.run {
            if (this != mLastFontScale) {
                LogUtils.d("", TAG, "onConfigurationChanged: mLastFontScale=$mLastFontScale, new=$this")
                refreshFontScale = true
                // 字体缩放比例变化时，重新设置字号大小
                entranceViewInfoList.forEach {
                    it.textViewInNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                    it.textViewInSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                }
                titleUnsupportAnyEntranceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                mLastFontScale = this
            }
        }
    }

    /**
     * 当前是否展示
     */
    override fun isPanelShow(): Boolean {
        // True as soon as the show fraction is above 0, which means progress has passed
        // mStartShowP in an earlier update.
        return currentProgressShow != 0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d("", TAG, "onAttachedToWindow()")
        // Display and fold listeners are registered only while the view is attached and are
        // removed on detach.
        DisplayController.INSTANCE.get(context).addChangeListener(this)
        OplusFoldStateHelper.getInstance().addCallBack(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d("", TAG, "onDetachedFromWindow()")
        DisplayController.INSTANCE.get(context).removeChangeListener(this)
        OplusFoldStateHelper.getInstance().removeCallback(this)
    }

    /**
     * 显示方向变化时，更新面板方向
     */
    override fun onDisplayInfoChanged(context: Context?, info: DisplayController.Info, flags: Int) {
        // Only rotation changes are handled; other display info flags are ignored.
        if ((flags and DisplayController.CHANGE_ROTATION) != 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "onDisplayInfoChanged: old rotation is $currentRotation" +
                        ", and new rotation: ${info.rotation}")
            }
            onRotationChangeIfNeed(info.rotation, currentAppRotation)
        }
    }

    /**
     * 根据显示方向及应用方向更新面板方向
     */
    private fun onRotationChange(rotation: Int, appRotation: Int) {
        // Derives the panel rotation. An unfolded foldable always uses ROTATION_0 and a tablet
        // uses the delta between display and app rotation. A phone uses the touch helper's active
        // rotation while a gesture is still running and that rotation differs; otherwise it uses
        // the display rotation. Dependent state is rebuilt only when the panel or app rotation
        // actually changed.
        val swipeUpHandler = swipeUpHandlerRef?.get()
        val activeRotation = swipeUpHandler?.getRotationTouchHelper()?.currentActiveRotation ?: rotation

        val viewRotation =
            if (ScreenUtils.isFoldScreenExpanded()) {
                Surface.ROTATION_0
            } else if (ScreenUtils.isTablet()) {
                RotationHelper.deltaRotation(rotation, appRotation)
            } else if (rotation != activeRotation
                && swipeUpHandler != null && swipeUpHandler.isGestureNotFinish()) {
                activeRotation
            } else {
                rotation
            }

        LogUtils.d(
            "", TAG, "onRotationChange: rotation=$rotation, currentRotation=$currentRotation, viewRotation=$appRotation, " +
                "newRotation=$viewRotation, displayRotation=$displayRotation, currentAppRotation=$currentAppRotation, " +
                "activeRotation=$activeRotation, isGestureNotFinish=${swipeUpHandler?.isGestureNotFinish()} $this")

        // The display rotation is stored even when the panel rotation stays the same.
        if (rotation != displayRotation) {
            displayRotation = rotation
        }

        // 避免displayRotation方向没变，应用层方向变化，和当前 currentRotation 不一致的case
        if (currentRotation != viewRotation || currentAppRotation != appRotation) {
            currentAppRotation = appRotation
            currentRotation = viewRotation
            updateIcon()
            if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                // On large screens the y value is the full display height rather than half of it.
                centerAxixOfScreen.set(context.display.width / 2, context.display.height)// 大屏幕
            } else if (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180) {
                centerAxixOfScreen.set(context.display.width / 2, context.display.height / 2)
            } else {
                // At 90 and 270 on phones, the display's width and height are swapped for the
                // centre.
                centerAxixOfScreen.set(context.display.height / 2, context.display.width / 2)
            }
            mMultiTriggerPanelController.updateRotation(currentRotation, currentAppRotation)
            // Forces a full onLayout pass so the unsupported hint and background follow the new
            // rotation.
            mHasUpdatedVisibility = true
            requestLayout()
        }
    }

    private fun onRotationChangeIfNeed(rotation: Int, appRotation: Int) {
        onRotationChange(rotation, appRotation)
    }

    private fun notifyDodgeFloatWindowView(curXY: Point) {
        // Fires once per gesture, on the first update whose row is above 16. Because isNotifyDodge
        // is cleared first, the notice carries an empty rectangle, and since it runs before
        // release it is always sent.
        if (lastReachedTopRow <= 16 && curXY.y > 16) {
            isNotifyDodge = false
            notifyTriggerPanelShown()
        }
    }


    private fun notifyDodgeOtherWindowView() {
        // 全景折叠时不在选项变化时通知
        if (PanoramaUtil.supportPanoramicFold()) {
            return
        }

        // The controller pairs the entrance at the current code with its state; only the entrance
        // is used here.
        val selectOption: TriggerPanelParams.SelectionOptions = mMultiTriggerPanelController.getEntranceAndState(
            mCurrentSelectedAxisCode).first
        val isSelectedFloatingWindow = selectOption == TriggerPanelParams.SelectionOptions.FLOATING_WINDOW

        // 下一状态与当前dodge状态不一致时，发送下一状态的dodge
        if (!isSelectedFloatingWindow && isNotifyDodge || isSelectedFloatingWindow && !isNotifyDodge) {
            isNotifyDodge = isSelectedFloatingWindow
            notifyTriggerPanelShown()
        }
    }

    // 手势上滑结束时，恢复未被选中态的dodge
    private fun notifyDodgeResetSwipeUpRelease() {
        // 全景折叠时不在选项变化时通知
        if (PanoramaUtil.supportPanoramicFold()) {
            return
        }
        // On release, a real dodge is taken back when the last selected entrance's state was false
        // or no select animation had started. Nothing is sent if no real dodge is active.
        if (!mMultiTriggerPanelController.getEntranceAndState(mLastSelectedAxisCode).second || !isSelectAnimationStarted) {
            if (isNotifyDodge) {
                isNotifyDodge = false
                notifyTriggerPanelShown()
            }
        }
    }

    // 统一使用此接口通知flex
    // 当场景不支持dodge时，通知一个空矩形
    private fun notifyTriggerPanelShown() {
        // Real bounds are sent only while dodging and when the app supports at least one entrance;
        // otherwise an empty rectangle is sent.
        val dodgeBounds = if (isNotifyDodge && !mMultiTriggerPanelController.isAppNoSupportEntranceType()) {
            getDodgeBounds()
        } else Rect()
        // Before release every notice is sent. After release, a notice equal to the last bounds
        // sent is skipped.
        if (dodgeBounds != dodgeFloatBounds || !isWindowAnimationStarted) {
            dodgeFloatBounds = dodgeBounds
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "dodgeBounds: $dodgeBounds, runningTaskId: $runningTaskId")
            FlexibleWindowReflectManager.floatWindowViewDodge(dodgeBounds, runningTaskId)
        }
    }

    /**
     * Converts the floating window's expanded background rect to integers with toInt, which
     * truncates toward zero, so 10.7 becomes 10. An empty rectangle is returned when the
     * controller has no rect for that entrance.
     */
    private fun getDodgeBounds() : Rect {
        val floatBgExpandRect : RectF? = mMultiTriggerPanelController.getBgRectInfo(TriggerPanelParams.SelectionOptions.FLOATING_WINDOW)?.bgExpandRect
        if (floatBgExpandRect == null) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "getDodgeBounds: floatBgExpandRect is null, return")
            return Rect()
        }
        return Rect(
            floatBgExpandRect?.left!!.toInt(),
            floatBgExpandRect?.top!!.toInt(),
            floatBgExpandRect?.right!!.toInt(),
            floatBgExpandRect?.bottom!!.toInt()
        )
    }

    /**
     * 处于选中行时，创建选中动画
     */
    private fun checkAndCreateSelectAnimationIfNeed() {
        // Keeps bits 4 to 7 of the code. For example, 0x32 becomes 0x30, which is 48, and passes,
        // while 0x21 becomes 0x20, which is 32, and returns.
        val selectedAreaStatus: Int = mCurrentSelectedAxisCode and 0xf0
        if (selectedAreaStatus != 48) return

        val selectedEntrancePair = mMultiTriggerPanelController.getEntranceAndState(mCurrentSelectedAxisCode)
        // On the first selection with a false state, the recents callback runs once with action 0
        // and nothing animates. isFirstSelect stays true, so a later supported entrance still
        // counts as the first one. After the first selection, an actual entrance with a false
        // state is skipped, while NONE still animates.
        if (isFirstSelect) {
            if (selectedEntrancePair.second) {
                LogUtils.i("", TAG, "checkAndCreateSelectAnimationIfNeed(), first select and can start select anim")
                isFirstSelect = false
            } else {
                if (isFirstRemoveOtherTaskView) {
                    recentsAnimator.invoke(false, true, 0, 383L)
                    isFirstRemoveOtherTaskView = false
                }
                return
            }
        } else {
            if (selectedEntrancePair.first != TriggerPanelParams.SelectionOptions.NONE && !selectedEntrancePair.second) return
        }
        // The controller calls back with the selected entrance, which maps to task action 1 for
        // floating window, 3 for split, 4 for capsule and 0 otherwise. The callback announces the
        // entrance for accessibility and passes the action to recentsAnimator with the first flag
        // false.
        mMultiTriggerPanelController.createTriggerRowAnimator(mCurrentSelectedAxisCode, mLastSelectedAxisCode) { selectionOptions ->
            val taskAction = when (selectionOptions) {
                TriggerPanelParams.SelectionOptions.FLOATING_WINDOW -> 1
                TriggerPanelParams.SelectionOptions.SPLIT_WINDOW -> 3
                TriggerPanelParams.SelectionOptions.CAPSULE -> 4
                else -> 0
            }

            when (taskAction) {
                3 -> {
                    hintDoubleRectBackgroundView.announceForAccessibility(strSplitingWindowSelected)
                }
                1 -> {
                    hintDoubleRectBackgroundView.announceForAccessibility(strFloatingWindowSelected)
                }
                4 -> {
                    hintDoubleRectBackgroundView.announceForAccessibility(strCapsuleWindowSelected)
                }
            }
            recentsAnimator.invoke(false, true, taskAction, 383L)
        }
        // On tablets and unfolded foldables, each selection also updates the floating-window
        // dodge.
        if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
            notifyDodgeOtherWindowView()
        }
        // hasVibrated is only set once the selection has a true state and stays set until
        // initAnimation or reset.
        if (!hasVibrated) {
            if (mMultiTriggerPanelController.getEntranceAndState(mCurrentSelectedAxisCode).second) {
                hasVibrated = true
            }
        }
    }

    /**
     * The controller's callback rearms isFirstSelect and isFirstRemoveOtherTaskView, so
     * re-entering the row goes through the 100 ms first-select path again. It then reports the
     * entrance's task action to recentsAnimator with the first flag true.
     */
    private fun createUnselecetedAnimation() {
        LogUtils.d("", TAG, "createUnselecetedAnimation()")
        mMultiTriggerPanelController.createExitTriggerRowAnim(mCurrentSelectedAxisCode, mLastSelectedAxisCode) { selectionOptions ->
            val taskAction: Int
            isFirstSelect = true
            isFirstRemoveOtherTaskView = true
            when(selectionOptions) {
                TriggerPanelParams.SelectionOptions.FLOATING_WINDOW -> taskAction = 1
                TriggerPanelParams.SelectionOptions.SPLIT_WINDOW -> taskAction = 3
                TriggerPanelParams.SelectionOptions.CAPSULE -> taskAction = 4
                else -> taskAction = 0
            }
            if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                notifyDodgeOtherWindowView()
            }
            recentsAnimator.invoke(true, true, taskAction, 383L)
        }
    }

    /**
     * The added listener works as set-up and tear-down hooks. initAnimation calls onAnimationStart
     * to zero the show fraction and panel alpha, and onAnimationEnd, whether called by hand or
     * reached normally, makes the panel opaque and drops the reference.
     */
    private fun createShowPanelAnimator(): ValueAnimator {
        LogUtils.d("", TAG, "createShowPanelAnimator: currentRotation = $currentRotation" +
                ", showPanelAnimator==null? ${showPanelAnimator == null}")
        return mMultiTriggerPanelController.createShowPanelAnimator(this, hintDoubleRectBackgroundView)
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        currentProgressShow = 0f
                        alpha = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        alpha = 1f
                        showPanelAnimator = null
                    }
                })
        }
    }

    /**
     * 直接结束面板显示动画
     */
    private fun cancelShowPanelAnimation() {
        LogUtils.d("", TAG, "cancelShowPanelAnimation()")
        // Copied to a local because the end listener nulls the field during the loop.
        val animator = showPanelAnimator
        // Neither cancel() nor end() is called on the animator; only its listeners' onAnimationEnd
        // run, with the panel alpha set to 1.
        animator?.listeners?.forEach {
            it.onAnimationEnd(animator)
        }
    }

    override fun setSwipeUpHandler(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {
        // A null argument is ignored, so any earlier handler reference is kept.
        swipeUpHandler ?: return
        swipeUpHandlerRef = WeakReference(swipeUpHandler)
    }

    fun setTaskIdForDodge(taskId: Int) {
        // Only the id is stored; it is sent with the next dodge notice, not immediately.
        if (taskId == runningTaskId) return
        runningTaskId = taskId
    }

    override fun setInsets(insets: Rect?) {}

    override fun updateAppSupportState(recentsView: RecentsView<*, *>?, supportRapid: Boolean, taskInfo: TaskInfo?, pkgName: String?,
                                       topComponent: ComponentName?, userId: Int, swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {

        // Without a task, every entrance state is set to false, including NONE. The panel is
        // hidden only while panorama windows are dragged into the tile layout; otherwise
        // mPanelStatus keeps its previous value.
        if (taskInfo == null) {
            for (entrance in TriggerPanelParams.SelectionOptions.entries) {
                mMultiTriggerPanelController.setAppSupportEntranceType(entrance, false)
            }
            if (recentsView is OplusRecentsViewImpl<*, *>
                && PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(
                    recentsView, swipeUpHandler)
            ) {
                mPanelStatus = STATUS_HIDE_PANEL
            }
            updateViewVisibility()
            LogUtils.w(TAG, "updateAppSupportRapidType: taskInfo == null, set all state to false")
            return
        }

        // The panel shows only if none of these hold: a special package or component, a hidden
        // package with no task views in recents, a component on the no-stub-task list, a
        // lightweight OS, or a three-finger gesture.
        if (!RapidReactionUtils.isSpecialApkNotShowTriggerPanel(pkgName, topComponent, userId)
            // 隐藏应用且多任务中无任务时，不显示提示面板
            && (pkgName == null ||
                    !(OplusPrivacyManager.getInstance().isHiddenPkg(pkgName, userId) &&
                    (recentsView != null && recentsView.taskViewCount == 0)))
            // 特殊组件不显示提示面板
            && !OplusSpecialListHelper.getInstance().isNotAddStubTaskViewComponent(topComponent)
            // 当前版本为轻量版，不显示提示面板
            && !AppFeatureUtils.isLightWeightOS()
            // 三指手势时，不显示提示面板
            && OplusBaseTouchInteractionService.getInstance()?.mGestureState?.isThreeFingerGesture != true) {
            mPanelStatus = STATUS_SHOW_PANEL
            val log = StringBuilder()
            if (LogUtils.isLoggableInfo()) {
                log.append("updateAppSupportRapidType: ")
                val sb = StringBuilder()
                sb.append("supportRapid=${supportRapid}, pkgName=${pkgName}, ")
                sb.append("topComponent=${topComponent}, taskId=${taskInfo.taskId}, userId=$userId")
                log.append(sb)
            }
            // Each entrance's support is recomputed from supportRapid and the task's own
            // abilities, and its normal title is reset.
            entranceViewInfoList.forEach {
                val entranceType = it.entranceType
                var text = ""
                // 从任务栈及设备的能力共同决定当前app是否支持分屏、胶囊、浮窗
                val preState = mMultiTriggerPanelController.isAppSupportEntranceType(entranceType)
                var support: Boolean = false
                when (entranceType) {
                    TriggerPanelParams.SelectionOptions.FLOATING_WINDOW -> {
                        // The floating window also needs zoom-window support for the task and must
                        // not be the settings homepage on a panoramic tablet.
                        support = if (supportRapid) {
                            (RapidReactionUtils.isZoomWindowSupported(taskInfo, context.packageName, taskInfo.userId)
                                    && !isSettingsHomepageDisallowFloatWindow(pkgName, topComponent))
                        } else {
                            false
                        }
                        text = context.resources.getString(R.string.oplus_rapid_reach_float_window)
                    }
                    TriggerPanelParams.SelectionOptions.SPLIT_WINDOW -> {
                        support = supportRapid && RapidReactionUtils.isSplitWindowSupported(taskInfo)
                                && !CustomizeRestrictionManager.isDisabledSplitScreen()
                        text = context.resources.getString(R.string.oplus_rapid_reach_split_window)
                    }
                    TriggerPanelParams.SelectionOptions.CAPSULE -> {
                        support = supportRapid && CapsuleManager.isTaskSupportPin(taskInfo)
                        text = context.resources.getString(R.string.oplus_rapid_reach_capsule)
                        // The selected capsule text switches to the replace string when the
                        // capsule already holds something and this task is not pinned in it.
                        it.textViewInSelected.text = if (CapsuleManager.isPinCapsuleEmpty() || CapsuleManager.isTaskPinInCapsule(taskInfo.taskId)) {
                            context.resources
                                .getString(R.string.oplus_rapid_reach_switch_capsule)
                        } else {
                            context.resources
                                .getString(R.string.oplus_rapid_reach_switch_capsule_replace_pre)
                        }
                    }
                    TriggerPanelParams.SelectionOptions.NONE -> {
                        support = preState
                    }
                }
                if (LogUtils.isLoggableInfo()) log.append(", [entranceType=$entranceType, preSupport=$preState, curSupport=$support]")
                // The normal title doubles as its content description.
                it.textViewInNormal.text = text
                it.textViewInNormal.contentDescription = text
                mMultiTriggerPanelController.setAppSupportEntranceType(it.entranceType, support)
            }

            if (LogUtils.isLoggableInfo()) LogUtils.i("RapidReaction", TAG, "updateAppSupportRapidType, $log")

            // Icons and the controller layout are refreshed only after every entrance state is
            // set, because updateIcon reads those states.
            updateIcon()
            mMultiTriggerPanelController.updateConfiguration(hintDoubleRectBackgroundView)
            updateViewVisibility()
        } else {
            // An ineligible app hides the panel and clears the three entrance states, while NONE
            // keeps its state.
            mPanelStatus = STATUS_HIDE_PANEL
            mMultiTriggerPanelController.setAppSupportEntranceType(TriggerPanelParams.SelectionOptions.SPLIT_WINDOW, false)
            mMultiTriggerPanelController.setAppSupportEntranceType(TriggerPanelParams.SelectionOptions.FLOATING_WINDOW, false)
            mMultiTriggerPanelController.setAppSupportEntranceType(TriggerPanelParams.SelectionOptions.CAPSULE, false)
            updateViewVisibility()

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RapidReaction", TAG, "updateAppSupportState: pkgName=$pkgName, " +
                        "topComponent=$topComponent, taskId=${taskInfo.taskId}, userId=$userId")
            }
        }
    }

    companion object {
        private const val TAG = "MultiTriggerPanelView"

        // 是否使用onTouchEvent的x/y
        const val USE_POINTER_EVENT_OFFSET = false
        /**
         * Compared with the top component's class name by isSettingsHomepageDisallowFloatWindow.
         */
        private const val CLASS_OPLUS_SETTINGS_HOMEPAGE = "com.oplus.settings.feature.homepage.OplusSettingsHomepageActivity"
        private const val PACKAGE_SETTINGS = "com.android.settings"

        // 面板状态
        const val STATUS_HIDE_PANEL = 0
        const val STATUS_SHOW_PANEL = 1

        /**
         * Returns true only on a tablet with panoramic support whose package is the settings
         * package and whose top class is the homepage class; every other case returns false.
         */
        private fun isSettingsHomepageDisallowFloatWindow(packageName: String?, topComponent: ComponentName?) : Boolean {
            if (AppFeatureUtils.isTablet() && PACKAGE_SETTINGS == packageName && PanoramaUtil.supportPanoramic()) {
                return topComponent?.className == CLASS_OPLUS_SETTINGS_HOMEPAGE
            }
            return false
        }
    }
}
