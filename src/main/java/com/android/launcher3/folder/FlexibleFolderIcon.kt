/*
 * Implements a workspace and hotseat folder icon that is either a 1x1 icon or a big folder with
 * extended grids. A big folder shows pages of app previews that the user can scroll, resize
 * through a frame and drop items into. The companion's fromXml inflates the view, and
 * initFolderIconView then wires the folder info, dot renderer, preview background, layout rule,
 * preview item manager, folder, touch controller and drop manager, in that order. At run time,
 * BigFolderTouchController receives touches and clicks. onScrollPageStart, updateScrollDistance
 * and onScrollPageEnd keep the side-page params, the page indicator and the folder name in step.
 * Launcher state, drag and app-limit callbacks switch the resize frame, the dots and the drop
 * animations. The folder badge is a dot info summed from the folder's contents and drawn in
 * drawDot, while each preview item has its own dot alpha and scale animations.
 */
package com.android.launcher3.folder

import com.android.launcher3.folder.resizeanimaton.IResizeSpringAnimListener
import android.graphics.PorterDuffColorFilter
import com.android.launcher3.folder.big.ItemDotAnimationStartListener
import com.android.launcher3.folder.big.ItemDotAnimationEndListener
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherSettings
import com.android.launcher3.Alarm
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.IconPressAnimManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.launcher3.dot.DotInfo
import com.android.launcher3.dot.hasClearableDotInfo
import com.android.launcher3.dragndrop.FolderAdaptiveIcon
import com.android.launcher3.folder.big.BigFolderGridOrganizer
import com.android.launcher3.folder.big.BigFolderPreviewItemManager
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.statistics.BadgeStatisticsRecorder
import com.android.statistics.FolderStatisticsManager
import kotlin.jvm.JvmStatic
import android.animation.Animator
import com.android.common.config.AnimationConstant
import com.android.common.config.ConfigLogUtils
import com.android.common.util.WidgetUtils
import com.android.common.util.LogFormatter2
import com.android.launcher.SpringForceFactory
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.stack.view.IDropToCreatableView
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import java.util.ArrayList
import kotlin.math.ceil
import kotlin.math.max
import android.animation.AnimatorListenerAdapter
import android.graphics.RectF
import android.graphics.Shader
import android.os.Debug
import android.util.SparseArray
import android.view.ViewGroup.MarginLayoutParams
import android.widget.EditText
import com.android.common.util.CacheUtils
import com.android.common.util.ConfigUtils
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dragndrop.DragController.DragListener
import com.android.launcher3.dragndrop.OplusDragController
import com.android.launcher3.folder.FolderIconHolder.IFolderListener
import com.android.launcher3.folder.OplusFolder.InflateCallback
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.folder.resizeanimaton.PreviewSpringAnimType
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationHelper
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.Executors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher3.DeviceProfile
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher.download.DownloadProgressPreviewDrawable
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.icontype.FolderIconTypes
import com.android.launcher3.folder.resizeanimaton.ResizeStateByMenu
import com.oplus.basecommon.thread.OplusExecutors
import android.view.KeyEvent
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.ReportController
import com.android.launcher.pagepreview.SpringAnimationSet
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.Hotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.launcher3.widget.PendingAddShortcutInfo
import com.android.systemui.shared.system.ActivityManagerWrapper
import android.animation.ObjectAnimator
import com.android.common.util.FolderNameHelper
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.PageIndicatorUpdateListener
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.folder.big.BigFolderUtil
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.viewcontainer.ShortcutContainer
import android.util.TypedValue
import android.widget.FrameLayout
import com.android.launcher3.views.ActivityContext
import android.os.Looper
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils
import com.android.launcher3.CheckLongPressHelper
import com.android.launcher3.dot.OplusFolderDotInfo
import com.android.launcher3.folder.icontype.BaseFolderIconType
import java.util.function.Predicate
import kotlin.math.abs
import kotlin.math.floor
import rounding.AlphaRounder
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.android.common.util.ScreenUtils
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.OplusBubbleTextView
import java.util.function.Consumer

/**
 * The icon takes many listener and host roles at once: launcher state changes, folder holder
 * events, drags, app start limits, folder inflation, dot alpha and dot info, wordless desktop
 * text, focus and hover painting, and the resize-frame host contract used by the frame animators.
 */
open class FlexibleFolderIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FolderIcon(context, attrs),
    IHorizontalIcon,
    StateManager.StateListener<LauncherState>,
    FolderIconHolder.IFolderListener,
    IMultipleSizeGroupView,
    DragController.DragListener,
    AppLimitedStartUpManager.AppLimitedStateCallback,
    OplusFolder.InflateCallback,
    INotifyDotAlphaUpdater,
    INotifyDotInfoProvider,
    WordlessDesktopNotifiable,
    IGainFocusOrHoverPainter,
    IVariableSizeHostView {
    // State the icon's methods read and write.
    var mBgParams: ConvertBgParams? = null

    /** The background while it converts to another size (null while it has its own bounds). */
    var bgParams: ConvertBgParams?
        get() = mBgParams
        set(value) {
            mBgParams = value
            // Redraws at once so the next dispatchDraw uses the new background geometry, rather
            // than waiting for some other change to trigger a frame.
            invalidate()
        }
    /**
     * Set by onScrollPageStart and cleared by onScrollPageEnd. While it is true, drag snapping
     * picks a later page, snapToFirstPage does nothing, originalPage is not captured on drag start
     * and drag-state changes leave the name and indicator alone.
     */
    var mIsScrolling = false

    /** Whether the preview pages scroll now. */
    val isScrolling: Boolean
        get() = mIsScrolling

    /** Whether the icon converts to its other size now. */
    val isResizeAnimating: Boolean
        get() = mInConvertAnim

    /** The preview background's bounds in the icon (unscaled). */
    fun getPreviewBounds(outRect: Rect) {
        // Reports the bounds of the preview background drawable itself, not the padded group
        // bounds that getGroupViewBounds returns.
        mBackground.getBounds(outRect)
    }
    /**
     * Read by dispatchDraw, which skips the focus frame and the per-frame preview param update
     * while it is set, and by inIconFallenOrConverting, which then routes drawing through
     * mBgParams.
     */
    var mInConvertAnim = false

    /** Whether the icon converts between its sizes (1x1 and big) now. */
    var inConvertAnim: Boolean
        get() = mInConvertAnim
        set(value) {
            // Only stores the flag; nothing redraws here, so callers that change it mid-frame must
            // invalidate themselves.
            mInConvertAnim = value
        }
    /**
     * The long-press handler sets these from the grid size settings, halving them when the page
     * uses an extended grid layout. onLayoutScaleUndo then caps them by the active grid layout's
     * columns and rows.
     */
    var mCurrentSpanX = 1
    var mCurrentSpanY = 1
    /**
     * Either editing flag makes the long-press handler return false, so no drag or resize starts
     * while the name is being edited.
     */
    var mIsEditingName = false
    var mIsEditingNoName = false
    /**
     * The long-press handler compares this with DragController.ANIMATION_END_DISAPPEAR; while they
     * are equal, a long press does nothing and returns false.
     */
    var mBgAnimType = 0
    /**
     * Both this flag and mFirstTouch are cleared by the long-press handler at the moment it enters
     * spring-loaded mode.
     */
    var mIsNeedCompareXAndY = false
    var mFirstTouch = true
    var mItemIconAlpha = 1
    var mDisableVirtualFrame = false
    /**
     * onLayoutScaleUndo stores the shift it applied to the parent's top margin here, so that
     * onLayoutScaleChanged can add it back before resetting it to 0.
     */
    var mPreviewOffsetY = 0
    /**
     * The resize frame shown in toggle bar state. createStrokeManager makes it. It is set to null
     * when the layout gets locked, when the state changes to one where the item cannot resize, and
     * by stateTransitionStartLambda.
     */
    var mStrokeManager: ResizeFrameStrokeManager? = null
    /**
     * Passed straight to ResizeSpringAnimationHelper as the listener of the preview position
     * spring built in doPreviewSpringAnim.
     */
    var mIResizeSpringAnimListener: IResizeSpringAnimListener? = null
    /**
     * The paged content of the attached folder. It is null while no folder is set, and
     * getPreviewPageOffsetX and setFolder force-unwrap it.
     */
    val mContent: FolderPagedView?
        get() = mFolder?.mContent

    /** Makes the resize frame of the icon, shown while the icon is resized. */
    fun createStrokeManager() {
        // Without a launcher no frame can be built, so the call is a no-op.
        val launcher = mLauncher ?: return
        // An existing frame is kept, so repeated transitions into the toggle bar reuse one frame
        // instead of building another.
        if (mStrokeManager == null) {
            mStrokeManager = ResizeFrameStrokeManager(launcher, this)
        }
    }

    /**
     * Set in onDragStart and cleared in onDragEnd. onDragEnd compares its original view with this
     * icon to decide whether to restore the resize frame in toggle bar state.
     */
    var mDragObject: DropTarget.DragObject? = null

    /**
     * Geometry of a running size conversion. inFallenIconsRectArea returns -1 at once while it is
     * null and uses its preview padding to shift the item rects.
     */
    var mConvertParams: ConvertParams? = null

    var mHoverConvertParams: ConvertParams? = null

    /**
     * Created by initTouchAndClickListener and swappable through setTouchController. It receives
     * touches, key presses, long presses, clicks and page snaps, and most callers treat null as
     * nothing to do.
     */
    var touchController: BigFolderTouchController? = null
        private set

    /**
     * Read once from the FolderIcon_layoutHorizontal style attribute in init. onMeasure then pads
     * a non-hotseat icon vertically to centre the folder icon size.
     */
    private val mLayoutHorizontal: Boolean
    /**
     * This icon's own press feedback manager, used when the icon is its own container.
     * doPressFeedbackAnim creates it lazily and setIconPressAnimManager may replace it.
     */
    private var mFolderIconPressAnimManager: IconPressAnimManager? = null

    /**
     * While it is true, inIconFallenOrConverting reports true for small folders whatever mBgParams
     * holds, and for big folders when mBgParams is set.
     */
    var isIconFalling = false
        private set
    /**
     * A fallen click blocks the long-press start and stops dispatchDraw from refreshing preview
     * params each frame.
     */
    var isFallenClick = false
        private set
    /**
     * 图表处于Hover状态
     */
    private var isHoverClick = false

    /**
     * The hover flag. In the converting draw path it enables the dot, and it makes
     * inIconFallenOrConverting true when mBgParams is set. The long-press handler clears it before
     * entering spring-loaded mode.
     */
    private var mIconHovering: Boolean = false

    /**
     * True from onDragEnter until onDragEnd or onDragExit. exposureForNameAndIndicator will not
     * bring up the indicator while it holds.
     */
    private var mInDragging: Boolean = false

    // 是否正在拖拽或执行动画
    private var isDraggingOrAnim = false

    /**
     * The indicator found in initFolderIconView. The indicator getter returns a multi-size group's
     * extra indicator instead when such a group currently shows this icon.
     */
    private var mIndicator: COUIPageIndicator2? = null

    /**
     * Springs started by the finger-clear preview badge methods. Each one removes itself through
     * its completion lambda, and cancelFingerClearPreviewDotSpringAnims cancels any that remain.
     */
    private val mFingerClearPreviewDotSpringAnims = ArrayList<COUISpringAnimation>()
    /**
     * applyChildSelectedState posts one of these two runnables. Both are removed before each post
     * and again on detach, so at most the latest one runs.
     */
    private val mHideDotRunnable: Runnable = Runnable { setForceHideDot(true) }
    private val mShowDotRunnable: Runnable = Runnable { setForceHideDot(false) }
    /**
     * The aggregate preview dot animator that playItemDotAnimation replaces on each call.
     * showParamsDotImmediately and cancelItemDotAnimtion cancel it while it runs.
     */
    var dotAnim: ValueAnimator = ValueAnimator()
        private set

    /**
     * Whether the per-item preview dots are held hidden. forceHideParamsDot acts only on a change,
     * and clearing it replays playItemDotAnimation.
     */
    var forceHideParamsDot: Boolean? = false
        private set

    /**
     * Whether the folder's own badge is forced hidden. While it is set, drawBadgeNumber and
     * drawDotInner skip drawing unless mDotScaleAnim still exists, so a running hide animation can
     * finish.
     */
    private var mForceHideDot: Boolean = false

    var mShouldDrawGreenPoint: Boolean = false

    /**
     * The latest single-item dot animator. playSingleItemDotAnimation replaces it, so
     * showParamsDotImmediately can only cancel the most recent one.
     */
    private var currentSingeDotAnim: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)

    /**
     * Turns on drawNumber's circle with the count of selected items, which is only drawn in page
     * preview state.
     */
    var isShowNumber = false

    /**
     * Focus and hover flags set through the painter interface. The hover flag moves the folder
     * badge into the hover area and makes the focus rect follow mBgParams.
     */
    private var mDrawFocusFlag: Boolean = false

    private var mDrawHoverFlag: Boolean = false

    /**
     * Created by initFolderDropManager. Every drop entry point in this class does nothing while it
     * is null.
     */
    private var mFolderDropManager: FolderDropManager? = null

    /**
     * The running fade of the folder dot's alpha. It is cancelled before a new fade starts and set
     * to null when the fade ends.
     */
    private var mFingerClearBadgeAlphaAnim: ValueAnimator? = null

    /**
     * Built in initFolderIconView. getLongClickEffectHandler prefers the group's handler when a
     * group currently shows this icon.
     */
    private var mLongClickEffectHandler: LongClickEffectHandler? = null

    /**
     * Raw screen coordinates of ACTION_DOWN, compared at ACTION_UP with hoverTapSlop to decide
     * whether a small folder gets a click.
     */
    private var downX = 0f
    private var downY = 0f

    /**
     * True while the page indicator stands in for the folder name. Several paths keep the name
     * hidden, or skip restoring it, while the flag is set.
     */
    var indicatorShowing: Boolean = false

    /**
     * The setter gets a JVM name of its own so that it does not clash with the explicit
     * setConvertUseAdjustResponse method below.
     */
    @set:JvmName("setConvertUseAdjustResponseValue") var isConvertUseAdjustResponse = false

    @Volatile
    private var mFolderIconDrawable: Drawable? = null

    /**
     * Folder translation values kept for other classes. Nothing in this class reads them.
     */
    var mFolderTransX: Float = 0f

    var mFolderTransY: Float = 0f

    /**
     * Supplied through setGlobalLayoutListener, and removed from the view tree observer and
     * cleared on detach.
     */
    var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Set by onAppsLimitedStateChange when a changed app is on the current page. onScrollPageStart
     * consumes it by reloading both side pages once.
     */
    private var mIsLimitAppChanged: Boolean = false

    /**
     * Set from the resource layout direction in init(type) and used to left-align the dot draw
     * params in right-to-left layouts.
     */
    private var mIsRTL = false

    /**
     * The launcher, set in initFolderIconView and in init(). Many methods return early, or do
     * nothing, while it is null.
     */
    var mLauncher: Launcher? = null

    /**
     * Compared with ResizeStateByMenu.TO_SMALL.state by isResizeByMenuAnimToSmall.
     */
    var mResizeState: Int = 0

    private var onScrollPageEndCallback: OnScrollPageEndCallback? = null

    /**
     * The preview page saved when a drag starts, unless a scroll is running, so snapToOriginalPage
     * can return to it. onItemSizeChanged moves it back one page when the current page is dropped.
     */
    var originalPage: Int = 0

    /**
     * The setter gets its own JVM name so that it does not clash with the explicit
     * setHoverFolderScale method.
     */
    @set:JvmName("setHoverFolderScaleValue") var hoverFolderScale: Float = 1.0f

    /**
     * -1 means no index has been recorded. Only the explicit setter changes it.
     */
    private var mHoverLastFolderDownIndex: Int = -1

    var mFallenLastFolderDownIndex: Int = -1

    var mFallenClickIconScale: Float = 1f

    /**
     * Side pages whose preview params updateScrollDistance last loaded. -1 means none, and
     * onItemSizeChanged resets both so the next scroll reloads them.
     */
    var leftPage: Int = -1

    var rightPage: Int = -1

    // 上报延迟任务
    var mReportAlarm: Alarm = Alarm()

    // badge延迟任务
    var mBadgeAlarm: Alarm = Alarm()

    // 延时加载文件夹内图标的任务
    var mDelayLoadFolderIconDrawableAlarm: Alarm = Alarm()

    // Reports the apps of the preview page shown once the folder has stayed in sight; only 2x2
    // folders show a page of apps.
    var mReportAlarmListener: OnAlarmListener = OnAlarmListener {
        if (mInfo.hasGrid2x2()) {
            // Reads the page when the alarm fires, not when it was set, so a page shown only
            // briefly during a scroll is never reported.
            mPreviewItemManager?.let {
                ReportController.sInstance.reportAppsExposed(it.mPreviewPage, it.getPreviewItemOnPage(it.mPreviewPage))
            }
        }
    }

    /**
     * Records badge exposure for the current page once the alarm fires. badgeAlarmListenerLambda
     * skips folders without a 2x2 grid.
     */
    var mBadgeAlarmListener: OnAlarmListener = OnAlarmListener { badgeAlarmListenerLambda(this, it) }

    // Hides the page indicator and brings the folder name back once scrolling has ended
    private val scrollEndActionRunnable = Runnable {
        // Cleared first so that exposure and drag code running after this sees the name as the
        // visible element again.
        indicatorShowing = false
        val nameView: View? = this.folderName
        val indicatorView: View? = this.indicator
        // Folders without a 2x2 grid have no pages, so the indicator is hidden and the name
        // restored at once, with no fade.
        if (!mInfo.hasGrid2x2()) {
            if (indicatorView != null) {
                indicatorView.alpha = 0f
            }
            // A running drag or animation keeps the name hidden; onDragStateChange fades it back
            // in once both have ended.
            if (!isDraggingOrAnim && nameView != null) {
                nameView.alpha = 1f
            }
            LogUtils.i(TAG, "scrollEndActionRunnable: !mInfo.isBigFolderIcon")
            return@Runnable
        }
        // A new scroll may have started during the post delay. In that case the indicator stays
        // visible and the name stays hidden.
        if (!mIsScrolling) {
            val animator = indicatorView?.animate()
            if (animator != null) {
                animator.setDuration(300L)
                animator.setStartDelay(0L)
                animator.setInterpolator(SCROLL_INDICATOR_SHOW_PATH)
                animator.alpha(0f)
                animator.start()
            }
            // With folder names switched off, only the indicator fades out and the name stays
            // hidden.
            if (FolderManager.folderNameSwitchOff()) {
                return@Runnable
            }
            if (!isDraggingOrAnim) {
                // The name fades in over SCROLL_SHOW_CONTENT_DURATION after 67 ms, overlapping the
                // indicator's 300 ms fade-out.
                playFolderNameAnimation(true, SCROLL_INDICATOR_SHOW_PATH, SCROLL_SHOW_CONTENT_DURATION, 67L)
            }
        }
    }

    /**
     * Armed for 800 ms by onDragEnter when a simple item enters a small folder. It flashes the
     * background, then continues the running drag into the folder.
     */
    private var mOpenListener: OnAlarmListener = OnAlarmListener { openFolderOnAlarm() }
    /**
     * The click gate. isSupportClick() also reports false in multi-select and instant app detail
     * states, whatever this field holds.
     */
    private var isSupportClick = true

    /**
     * Captured once at construction. onMeasure pads hotseat icons so that an icon of this size
     * sits centred in the measured area.
     */
    var mHotseatIconSize: Int = HotseatResizeHelper.getHotseatIconSize()

    /**
     * The platform's hover tap slop, in pixels, checked against the down-to-up movement in
     * onTouchEvent.
     */
    private val hoverTapSlop = ViewConfiguration.getHoverTapSlop()
    // ================= wordless desktop anim ======================
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    /**
     * Reads the style attribute in the constructor, because mLayoutHorizontal is a val that can
     * only be assigned here.
     */
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FolderIcon)
        mLayoutHorizontal = array.getBoolean(R.styleable.FolderIcon_layoutHorizontal, false)
        // The platform requires recycling a TypedArray once its values have been read.
        array.recycle()
        // initAttrs assigns a new animator to the same field, so this instance can be replaced.
        mFocusHoverAnimManager = FolderSpiritAnimatorImpl(this)
    }




    private fun cancelExeScrollEndAction() {
        // Removes the end action only if it is pending. With no handler, when the view is not
        // attached, nothing happens.
        handler?.takeIf { it.hasCallbacks(scrollEndActionRunnable) }
            ?.removeCallbacks(scrollEndActionRunnable)
    }

    private fun cancelFingerClearPreviewDotSpringAnims() {
        // Copies and clears the list before walking it, so removal callbacks that edit
        // mFingerClearPreviewDotSpringAnims never touch the list being iterated.
        val animsToCancel: List<COUISpringAnimation> =
            ArrayList(mFingerClearPreviewDotSpringAnims)
        mFingerClearPreviewDotSpringAnims.clear()
        for (anim in animsToCancel) {
            anim.c()
        }
    }

    private fun cancelFolderPressAnim() {
        // Drops the long-click scale effect and the press tint animation together.
        // dispatchTouchEvent calls this whenever clicks are disabled.
        cancelPressEffect()
        mFolderIconPressAnimManager?.cancel()
    }

    /**
     * True if any param on the current preview page can show a dot or a number. Stacked params
     * without dot info get one computed from their first stacked item and stored on the param, so
     * later draws reuse it.
     */
    private fun checkNeedPlayDotAnim(): Boolean {
        val previewItemManager = previewItemManager
        val previewParamsOnPage = getPreviewParamsOnPage(previewItemManager.mPreviewPage)
        if (previewParamsOnPage != null) {
            for (params in previewParamsOnPage) {
                // Both checks treat a null dot info as unable to show anything, so such params
                // fall into the stacked-param lookup.
                if (params.dotInfo?.canShowDot() != true && params.dotInfo?.canShowBadgeNumber() != true) {
                    if (params is BFPreviewItemDrawingParams) {
                        val bfPreviewItemDrawingParams: BFPreviewItemDrawingParams =
                            params as BFPreviewItemDrawingParams
                        // Only stacked params with no stored dot info and at least one stacked
                        // item are resolved; other params that show nothing are skipped.
                        if (bfPreviewItemDrawingParams.dotInfo == null && !bfPreviewItemDrawingParams.currentStackedParams.isEmpty()) {
                            // A launcher of another type ends the whole search with false.
                            val launcher = (mLauncher as? com.android.launcher.Launcher) ?: return false
                            val dotInfos = OplusFolderUtil.getBFParamsDotInfos(
                                launcher, folderInfo,
                                bfPreviewItemDrawingParams.currentStackedParams[0] as PreviewItemDrawingParams
                            )
                            params.dotInfo = dotInfos
                            // Only a resolved dot counts here, not a resolved number badge; the
                            // dot info is stored on the param in either case.
                            if (dotInfos != null && dotInfos.canShowDot()) {
                                return true
                            }
                        }
                    }
                } else {
                    return true
                }
            }
        }
        return false
    }

    private fun collectAllPreviewDrawingParams(): List<PreviewItemDrawingParams> {
        // Merges the current, left, right and first page params. A LinkedHashSet drops repeated
        // params, since the same param may sit in several lists, and keeps first-seen order.
        // Without a preview manager the result is an empty list.
        val itemManager = previewItemManager
        if (itemManager == null) {
            return emptyList()
        }
        val paramsSet: MutableSet<PreviewItemDrawingParams> = LinkedHashSet()
        paramsSet.addAll(itemManager.mCurrentPageParams)
        paramsSet.addAll(itemManager.mLeftPageParam)
        paramsSet.addAll(itemManager.mRightPageParam)
        paramsSet.addAll(itemManager.mFirstPageParams)
        return paramsSet.toList()
    }

    private fun controllerBgDrawableAnim(
        lastColorState: LauncherState?,
        toState: LauncherState?
    ) {
        // Going from normal to the toggle bar fades the layered background drawable out. Returning
        // to normal fades it back in, but only when no resize frame exists.
        val isToTaskButtonBar =
            lastColorState == LauncherState.NORMAL && toState == LauncherState.TOGGLE_BAR
        if (isToTaskButtonBar) {
            (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(false)
        } else if (toState == LauncherState.NORMAL && mStrokeManager == null) {
            (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(true)
        }
    }

    private fun drawBadgeNumber(canvas: Canvas) {
        // Draws the folder's number badge through the dot renderer, using the shared draw params
        // that drawDotInner also uses.
        val params = dotParams
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "drawBadgeNumbermmForceHideDot is : " + mForceHideDot
                        + "dontShowDotInfo is : " + dontShowDotInfo()
                        + "mDotScaleAnim is null? : " + (mDotScaleAnim != null)
                        + "dotParams.iconBounds : " + params?.iconBounds
            )
        }
        // A forced hide still draws while mDotScaleAnim exists, so the shrink animation can play
        // out before the badge disappears.
        if (mForceHideDot && mDotScaleAnim == null) {
            return
        }
        if (mDotRenderer == null) {
            return
        }
        LogUtils.d(TAG, "drawBadgeNumber")
        val iconBounds = params?.iconBounds
        // Fills the params' icon bounds from the preview background, so the badge follows the
        // background and not the whole view.
        if (iconBounds != null) {
            getGroupViewBounds(iconBounds)
        }
        val frameAnimManager = getFocusFrameAnimManager()
        // Only a hovered icon without extended grids uses the hover area for the badge
        val hoverAnimManager =
            if (frameAnimManager != null && !hasExtendedGrids() && hasHoverFlag()) frameAnimManager else null
        if (hoverAnimManager != null && iconBounds != null) {
            hoverAnimManager.getHoverAreaRect(iconBounds)
        }
        // Shrinks the badge as the background scale progresses. For example, mDotScale 1 and
        // scaleProgress 0.3 give 0.7, and any progress above the dot scale clamps to 0.
        params?.scale = maxOf(0.0f, mDotScale - mBackground.scaleProgress)
        mDotRenderer.drawNumber(canvas, mDotInfo.numberCount, params, false, this)
    }

    private fun drawDotInner(canvas: Canvas) {
        // Skips when forced hidden with no scale animation left, when there is neither a dot nor a
        // positive scale, or when the current state suppresses dots.
        if (mForceHideDot && mDotScaleAnim == null || (mDotInfo?.hasDot() != true && !(mDotScale > 0f)) || dontShowDotInfo()) {
            return
        }
        val dotParams =
            dotParams
        if (dotParams != null) {
            val iconBounds = dotParams.iconBounds
            getGroupViewBounds(iconBounds)
            // The same clamp as for the number badge: the dot shrinks by the background's scale
            // progress and never goes below 0.
            var dotScale = mDotScale - mBackground.scaleProgress
            dotScale = maxOf(0f, dotScale)

            val frameAnimManager =
                getFocusFrameAnimManager()
            val anim =
                if (frameAnimManager != null && !hasExtendedGrids() && hasHoverFlag()) frameAnimManager else null
            if (anim != null && iconBounds != null) {
                anim.getHoverAreaRect(iconBounds)
                // The hover scale multiplies the clamped scale, so the dot grows together with a
                // hovered small folder.
                dotScale *= anim.getIsHoveringScale()
            }
            dotParams.scale = (dotScale)
            mDotRenderer.draw(canvas, dotParams)
        }
    }

    private fun drawNumber(canvas: Canvas) {
        // Draws the number of selected items in this folder as a filled circle with white text. It
        // draws only in page preview state, only when the count is not zero and only while
        // isShowNumber is set.
        val launcher = (mLauncher as? com.android.launcher.Launcher) ?: return
        val groupIconParam = launcher.deviceProfile.mIconParam
        val numberBgColor: Int =
            groupIconParam.mSwitchStateRenderer.getSelectedColor()
        // The colour is read before the state check; outside page preview nothing is drawn.
        if (!launcher.isInState(LauncherState.PAGE_PREVIEW)) {
            return
        }
        val checkedCount: Int =
            launcher.batchDragViewManager.getFolderSelectedViewCount(mFolder)
        if (checkedCount == 0) {
            return
        }

        if (isShowNumber) {
            // The circle is fully opaque while the folder's state is 0 and fully transparent
            // otherwise, so it vanishes while the folder is in another state.
            val alpha = if (mFolder != null && mFolder.state == 0) {
                255
            } else {
                0
            }
            val originalBootRect = Rect()
            getGroupViewBounds(originalBootRect)
            val paint = Paint()
            paint.color = numberBgColor
            paint.alpha = alpha
            // The circle sits an eighth of the item radius in from the top right corner of the
            // group bounds, or a quarter for a big folder.
            var circleX = if (isBigFolderIcon()) {
                originalBootRect.right - itemRadius / 4
            } else {
                originalBootRect.right - itemRadius / 8
            }
            var circleY = if (isBigFolderIcon()) {
                originalBootRect.top + itemRadius / 4
            } else {
                originalBootRect.top + itemRadius / 8
            }
            // With round icon corners on middle spans, the circle moves 2 dp further right and 2
            // dp further up, to stay clear of the curve.
            if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(
                    folderInfo.spanX,
                    folderInfo.spanY
                )
            ) {
                circleX = circleX + Utilities.dpToPx(2.0f)
                circleY = circleY - Utilities.dpToPx(2.0f)
            }
            canvas.drawCircle(
                circleX.toFloat(),
                circleY.toFloat(),
                dotRadius.toFloat(),
                paint
            )
            paint.color = numberBgColor
            // The same circle is drawn a second time with the same colour and alpha, which darkens
            // any anti-aliased edge.
            canvas.drawCircle(
                circleX.toFloat(),
                circleY.toFloat(),
                dotRadius.toFloat(),
                paint
            )
            paint.color = Color.WHITE
            // The text is centred on the circle by its measured bounds. The trailing space in the
            // string is part of what gets measured.
            paint.textSize = dotFontSize.toFloat()
            val bounds = Rect()
            val text = "$checkedCount "
            paint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(
                text,
                circleX - bounds.width() / 2f,
                circleY + bounds.height() / 2f,
                paint
            )
        }
    }

    private var dotRadius = 0

    private var dotFontSize = 0

    var exposureWorkSpace: Boolean = false
        private set

    private fun exposureBadge(parentExposure: Boolean) {
        // Arms the badge exposure report for 1000 ms after the icon becomes visible, and cancels
        // it as soon as the icon is hidden.
        if (parentExposure) {
            mBadgeAlarm.setOnAlarmListener(mBadgeAlarmListener)
            mBadgeAlarm.setAlarm(1000L)
        } else {
            mBadgeAlarm.cancelAlarm()
        }
    }

    companion object {
        const val TAG: String = "FlexibleFolderIcon"
    
        /**
         * Duration used by the per-item dot animations and the finger-clear alpha fade.
         */
        const val DOT_ANIMATION_DURATION = 400L
        private const val FLOAT_0 = 0.0f
        private const val FLOAT_1 = 1.0f
        const val FOLDER_NAME_APPEAR_DURATION = 120L
        const val GUIDE_TAG = "BigFolderGuide"
        const val INDICATOR_TAG = "FolderIndicator"
        // The duration of scrollHide
        const val SCROLL_HIDE_CONTENT_DURATION: Long = 300
        // The delay time of showing content
        const val SCROLL_SHOW_CONTENT_DELAY: Long = 67
        const val INVALID_PAGE = -1
        private const val SCROLL_STATE_IDLE = 0

        /**
         * Returned by the hit tests when the point lies outside the preview background.
         */
        const val AREA_NOT_AT_FOLDER_ICON = -1

        const val AREA_NOT_IN_FOLDER_BG = -2

        /** A matrix that scales by [scale] on both axes around ([px], [py]). */
        private fun getScaleMatrix(scale: Float, px: Float, py: Float): android.graphics.Matrix =
            android.graphics.Matrix().apply { setScale(scale, scale, px, py) }
    
        /**
         * The delay before scrollEndActionRunnable runs after a scroll ends; it is longer when the
         * search-entry feature check returns true.
         */
        private val SCROLL_END_ANIMATION_DELAY: Long =
            if (AppFeatureUtils.isRmSearchEntrySupport()) 950L else 500L
    
        const val DEBUG_INDICATOR = false
        /**
         * How long the folder name takes to fade back in after scrolling; it is shorter under the
         * same feature check.
         */
        val SCROLL_SHOW_CONTENT_DURATION: Long =
       		if (AppFeatureUtils.isRmSearchEntrySupport()) 250 else 350



        /**
         * A symmetric ease-in-out curve shared by the indicator and name fades.
         */
        val SCROLL_INDICATOR_SHOW_PATH = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        @JvmStatic
        fun fromXml(
            resId: Int,
            launcher: com.android.launcher.Launcher,
            group: ViewGroup?,
            folderInfo: FolderInfo?,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            // Inflates the view first; initFolderIconView then wires it and returns the same
            // instance.
            val icon = inflateFolderIconView(resId, launcher, group, virtualFolder)
            return initFolderIconView(icon, launcher, folderInfo, virtualFolder, userCreate)
        }

        @JvmStatic
        fun inflateFolderIconView(
            resId: Int,
            context: Context?,
            group: ViewGroup?,
            virtualFolder: Boolean
        ): FlexibleFolderIcon {
            val icon: FlexibleFolderIcon
            // Virtual folders always use the virtual folder layout and ignore resId.
            if (virtualFolder) {
                icon = LayoutInflater.from(context)
                    .inflate(R.layout.virtual_folder_icon, group, false) as FlexibleFolderIcon
            } else {
                // The cast throws if the inflated root is not a FlexibleFolderIcon.
                icon = LayoutInflater.from(context).inflate(resId, group, false) as FlexibleFolderIcon
            }
            return icon
        }

        @JvmStatic
        fun initFolderIconView(
            icon: FlexibleFolderIcon,
            launcher: com.android.launcher.Launcher,
            folderInfo: FolderInfo,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            val title = folderInfo.title
            if (title != null) {
                // A title containing a no-break space marks a system folder. The check runs on the
                // raw title, before the display name replaces it.
                folderInfo.isSysFolder = title.toString().contains("\u00a0")
            }
            folderInfo.title = FolderNameHelper.getDisplayName(launcher, folderInfo.title)
            // A user-created folder without a recommend id gets one only outside simple mode,
            // outside a work folder and with user-defined recommendation enabled.
            if (folderInfo.mRecommendId == -1 && !LauncherModeManager.getInstance().isInSimpleMode()
                && !ProvisionManager.getInstance().isWorkFolder(launcher.getApplicationContext(), folderInfo.id)
                && FeatureOption.sIsSupportUserDefinedFolderContentRecommend() && userCreate
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("FlexibleFolderIcon", "fromXml,set recommendId. caller=" + Debug.getCallers(10))
                }
                folderInfo.mRecommendId = 9
            }
            val deviceProfile: DeviceProfile = launcher.getDeviceProfile()
            // The name view must exist in the layout; the cast throws otherwise.
            icon.mFolderName = icon.findViewById<OplusBubbleTextView>(R.id.folder_icon_name) as OplusBubbleTextView
            icon.mFolderName.setText(FolderNameHelper.getDisplayName(launcher, folderInfo.title))
            // mInfo is assigned before setTag, which also copies a FolderInfo tag into mInfo, so
            // both hold the same object.
            icon.mInfo = folderInfo
            icon.setTag(folderInfo)
            icon.setClipToPadding(false)
            icon.setForceDarkAllowed(false)
            icon.setTitleNameOnAttached(launcher)
            val indicator: COUIPageIndicator2? = icon.findViewById(R.id.folder_icon_indicator)
            if (indicator != null) {
                icon.updatePageIndicatorColor(indicator)
            }
            icon.mIndicator = indicator
            icon.relayoutOnAttached(launcher, deviceProfile)
            icon.mLauncher = launcher
            icon.mActivity = launcher
            // Container -101 selects the hotseat dot renderer. onMeasure also treats -101 as the
            // hotseat.
            if (folderInfo.container == -101) {
                icon.mDotRenderer = deviceProfile.icon().mDotRendererHotseat
            } else {
                icon.mDotRenderer = deviceProfile.icon().mDotRendererWorkSpace
            }
            icon.mLongClickEffectHandler = LongClickEffectHandler(icon)
            icon.setContentDescription(launcher.getString(R.string.folder_name_format, folderInfo.title))
            // The grid organizer, preview background, layout rule and preview manager are all
            // built here, before the folder is made and the previews are filled below.
            icon.mPreviewVerifier =
                icon.mFolderGridOrganizerFactory.createFolderGrid(deviceProfile.config().inv, folderInfo)
            icon.mBackground = icon.mPreviewBackgroundFactory.createPreviewBackground(FolderIconTypes.UNDEFINED)
            icon.mPreviewLayoutRule = icon.mFolderIconLayoutRuleFactory.createFolderIconLayoutRule(true, folderInfo)
            icon.mPreviewItemManager = BigFolderPreviewItemManager(icon)
            // Builds the resize frame up front; state transitions may later drop it or build it
            // again.
            icon.createStrokeManager()
            AppLimitedStartUpManager.getInstance(launcher).addCallback(icon)
            // Hidden-app folders get their own folder inflation; every other folder goes through
            // the regular one, which receives userCreate.
            if (DeepProtectedAppsManager.getInstance(launcher.getApplicationContext())
                    .isAppHiddenFolderInfo(folderInfo)
            ) {
                AppHiddenFolder.fromAppHiddenXml(launcher, icon)
            } else {
                OplusFolder.fromXml(launcher, icon, userCreate)
            }
            // Indicator, dots, listeners, touch controller and drop manager are wired only after
            // the folder exists. updatePreviewItemsInit then fills the preview.
            icon.initPageIndicator()
            icon.setAccessibilityDelegate(launcher.getAccessibilityDelegate())
            icon.applyDotState()
            folderInfo.addListener(icon)
            icon.setOnFocusChangeListener(launcher.mFocusHandler)
            icon.initTouchAndClickListener(launcher)
            icon.initFolderDropManager(icon, launcher)
            icon.updatePreviewItemsInit()
            // An icon created in toggle bar state starts with its preview dots hidden, which
            // matches what onStateTransitionStart does on entering that state.
            if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                icon.forceHideParamsDot(true)
            }
            LogUtils.d("FlexibleFolderIcon", "initFolderIconView: bigFolder")
            // A virtual folder's name field is disabled, and the icon is registered with the
            // protected apps manager.
            if (virtualFolder) {
                val folderName: EditText? = icon.getFolder()?.findViewById(R.id.folder_name)
                folderName?.setEnabled(false)
                DeepProtectedAppsManager.getInstance(launcher).setVirtualFolderIcon(icon)
            }
            return icon
        }

        private fun loadFolderIconDrawableLambda(rect: Rect, icon: FlexibleFolderIcon) {
            // An empty or inverted rect cannot be rendered, so it is only logged.
            if (rect.width() <= 0 || rect.height() <= 0) {
                LogUtils.w(
                    TAG, "loadFolderIconDrawable, iconBounds:$rect"
                )
                return
            }
            // Runs on the icon fetch executor. It builds the snapshot only for a big folder
            // preview showing page 0, and logs any failure instead of throwing it.
            try {
                if (icon.previewItemManager is BigFolderPreviewItemManager) {
                    if (icon.previewItemManager.mPreviewPage == 0) {
                        icon.mFolderIconDrawable =
                            FolderAdaptiveIcon.createDrawableOnUiThread(
                                icon, Point(rect.width(), rect.height())
                            )
                    } else {
                        LogUtils.i(TAG, "mPreviewPage is not homepage")
                    }
                }
            } catch (e: Exception) {
                ErrorLogger2.logError(
                    "loadFolderIconDrawable exception:",
                    e.message, TAG
                )
            }
        }

        // Flashes the preview background, then continues a running drag into the folder.
        private fun openListenerLambda(icon: FlexibleFolderIcon, alarm: Alarm?) {
            (icon.mBackground as OplusPreviewBackground).animateToFlash(
                Runnable { openListenerLambdaInner(icon) }
            )
        }

        /**
         * Starts the external drag only if a drag is still running when the flash ends; a drag
         * that ended during the flash is left alone.
         */
        private fun openListenerLambdaInner(icon: FlexibleFolderIcon) {
            val dragController: DragController<*>? = icon.mFolder.mDragController
            if (dragController != null && dragController.isDragging) {
                icon.mFolder.beginExternalDrag()
            }
        }

        /**
         * Drops the resize frame at the start of a state transition.
         */
        private fun stateTransitionStartLambda(icon: FlexibleFolderIcon) {
            icon.setStrokeManager(null)
        }

        /**
         * Shows (false) or hides (true) the folder badge with animation.
         */
        private fun showDotRunnableLambda(icon: FlexibleFolderIcon) {
            icon.forceHideDot(false, true)
        }

        private fun hideDotRunnableLambda(icon: FlexibleFolderIcon) {
            icon.forceHideDot(true, true)
        }

        private fun badgeAlarmListenerLambda(icon: FlexibleFolderIcon, alarm: Alarm) {
            // Exposure is recorded only for 2x2 folders, since small folders show no preview page.
            if (!icon.mInfo.hasGrid2x2()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "small folderIcon do not to report exposed event!!!"
                                + icon.mInfo.title
                    )
                }
                return
            }
            // Page 0 is used when there is no preview manager. The items come from the grid
            // organizer, or form an empty list without one.
            val currentPage = if (icon.mPreviewItemManager != null) icon.mPreviewItemManager.mPreviewPage else 0
            val previewItems = icon.mPreviewVerifier?.previewItemsForPage(
                currentPage, icon.mInfo.contents
            ) ?: ArrayList()
            (BadgeStatisticsRecorder.INSTANCE.get() as BadgeStatisticsRecorder)
                .recordBadgeExposeList(previewItems)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mBadgeAlarmListener: FlexibleFolderIcon exposed currentPage = $currentPage"
                )
            }
        }

        private fun removeItemLambda(icon: FlexibleFolderIcon, workspaceItemInfo: ItemInfo) {
            // A store install drops its cached download drawable. Whatever the source, the item's
            // cached text view is removed from the open folder's content.
            if (workspaceItemInfo.mInstallState.isFromOplusAppStore) {
                if (icon.mInfo != null && workspaceItemInfo is WorkspaceItemInfo) {
                    FolderDownloadDrawableCache.removeDownloadDrawable(workspaceItemInfo)
                }
            }

            if (icon.mFolder != null) {
                if (icon.mFolder.mContent != null) {
                    if (icon.mFolder.mContent.mBubbleTextViewCache.containsKey(workspaceItemInfo)) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                TAG, "updatePageViews: onRemove: item = " + workspaceItemInfo
                            )
                        }
                        (icon.mFolder.mContent).mBubbleTextViewCache.remove(workspaceItemInfo)
                    }
                }
            }
        }
    

        // Check if isRemoving for DisAppearAnimation
        var LAUNCH_MODE_NORMAL: Int = 0
        /**
         * The status that onFolderIconStatusChange compares; any status other than normal fades
         * the icon out unless the folder is open.
         */
        var LAUNCH_MODE_ON_DELETING: Int = 1
        /**
         * Bounce and response of the preview position spring used while resizing.
         */
        private const val BOUNCING_DAMPING = 0.2f
        private const val RESPONSE_STIFFNESS = 0.35f
    
        fun getPreviewPageCount(folderInfo: FolderInfo): Int {
            // Pages needed: ceil(count / perPage). For example, 9 items with 4 per page give
            // ceil(2.25) = 3.
            var pageCount: Int =
                ceil(folderInfo.contents.size.toFloat() / folderInfo.maxPreviewIconWithoutStacked.toFloat()).toInt()
            var totalItemsCount = folderInfo.contents.size
            // In highlight display the first page loses DEL_ICON_NUM slots. Those first-page items
            // are taken off the count, and the rest are paged after one first page, or everything
            // fits on a single page.
            if (folderInfo.isCurrentDisplayHighLightGrid) {
                val maxPreviewItemsInHighLight: Int =
                    folderInfo.maxPreviewIconWithoutStacked - SizeSpacingConfig.DEL_ICON_NUM
                totalItemsCount -= maxPreviewItemsInHighLight
                pageCount = if (folderInfo.contents.size.toFloat() > folderInfo.getMaxClickableItemsInPreview() - SizeSpacingConfig.DEL_ICON_NUM) {
                    ceil(totalItemsCount.toFloat() / folderInfo.maxPreviewIconWithoutStacked.toFloat()).toInt() + 1
                } else {
                    1
                }
            }
            // A last page that would hold only one item is merged into the page before it. In the
            // example above, 9 % 4 = 1, so 3 pages become 2.
            if (pageCount > 1 && totalItemsCount % folderInfo.maxPreviewIconWithoutStacked == 1) {
                pageCount -= 1
            }
            return pageCount
        }

        fun placeFolderName(
            icon: FlexibleFolderIcon,
            launcher: com.android.launcher.Launcher,
            grid: DeviceProfile
        ): Boolean {
            // Phones in physical landscape, neither unfolded nor tablets, keep their current name
            // layout and report false.
            if (!ScreenUtils.isFoldScreenExpanded() && !ScreenUtils.isTablet() && grid.config().isPhysicalLandscape) {
                LogUtils.i("FlexibleFolderIcon", "placeFolderName isPhysicalLandscape return")
                return false
            }
            val topPadding =
                launcher.getResources().getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
            val fn = icon.mFolderName
            // Only the top padding changes; the other three sides keep their values.
            fn.setPadding(
                fn.getPaddingLeft(),
                topPadding,
                icon.mFolderName.getPaddingRight(),
                icon.mFolderName.getPaddingBottom()
            )
            // The cell height is passed for both height arguments of the text height lookup.
            val textViewHeight = grid.areaIcon().areaIconSizeConfig.getTextHeight(
                icon.getContext(),
                    grid.cellLayout().cellHeightPx, grid.cellLayout().cellHeightPx, grid, icon
            )
            // A height smaller than the text size could not show the name, so nothing is changed
            // and the call reports false.
            if (textViewHeight < icon.folderName.textSize) {
                LogUtils.i("FlexibleFolderIcon", "placeFolderName textViewHeight < icon.folderName.textSize return")
                return false
            }
            val folderLp = icon.mFolderName.layoutParams
            folderLp?.height = textViewHeight
            val frameLp = (icon.mIndicator?.layoutParams as? FrameLayout.LayoutParams)
            // The indicator sits above the part of the text area that the icon text does not need.
            // For example, a 60 px text area and 40 px icon text give a 20 px bottom margin.
            frameLp?.bottomMargin = textViewHeight - grid.icon().iconTextSizePx
            return true
        }
    }

    /**
     * Scroll offset in pixels, last passed to updateScrollDistance.
     */
    var scrollDistance: Float = 0f

    private fun doPressFeedbackAnim(ev: MotionEvent, isDown: Boolean) {
        // Without a container view there is nothing to scale, so no press feedback plays.
        val target = getContainerView(false) ?: return
        // Big folders and touches on the resize handle get no press scale.
        if (isBigFolderIcon()
                || inResizeHotAndToggleBar(ev.x, ev.y)
        ) {
            return
        }
        // The pivot sits at the centre, so the press scale shrinks the icon evenly.
        pivotX = width / 2f
        pivotY = height / 2f
        // Checks iconPressAnimManager, which may return a group's manager. A new local manager is
        // built only when none is found, and its updates tint the current page's drawables.
        if (iconPressAnimManager == null) {
            mFolderIconPressAnimManager = IconPressAnimManager(
                object : IconPressAnimManager.PressAnimUpdateListener {
                    override fun onUpdate(scale: Float, filterColor: PorterDuffColorFilter) {
                        // The press tint is left out under high-temperature protection.
                        if (!HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable()) {
                            previewItemManager?.currentPageParams?.forEach { it.drawable?.colorFilter = filterColor }
                            invalidate()
                        }
                    }
                }, target
            )
        }
        // Resolved again here, so a group's manager, when present, is the one that receives the
        // press.
        iconPressAnimManager!!.doPressFeedbackAnim(isDown)
    }

    // Linear interpolation of value between min and max.
    private fun mapRange(value: Float, min: Float, max: Float): Float {
        // For example, a value of 0.5 between 0 and 255 gives 127.5.
        return (max - min) * value + min
    }

    private fun needUpdateLeftOrRightPage(
        pageNum: Int,
        fixedPreviewList: List<PreviewItemDrawingParams>
    ): Boolean {
        // -1 is the invalid page value from checkPageValid, so nothing is refreshed.
        if (pageNum == -1) return false

        // The page's items are compared with its cached drawable list and with the list already
        // loaded for that side; a match with either one counts as a duplicate.
        val hasCachedDrawables = this.previewItemManager.previewCacheDrawables.containsKey(pageNum)
        val currentPreviewAndStackedItems = this.previewVerifier.getCurrentPreviewAndStackedItems(
            pageNum, this.folderInfo.contents
        )
        var isDuplicate = BigFolderGridOrganizer.compareItemLists(
            currentPreviewAndStackedItems!!,
            this.previewItemManager.previewCacheDrawables
                .get(pageNum)?.itemList
        )
        isDuplicate = isDuplicate || BigFolderGridOrganizer.compareItemLists(
            currentPreviewAndStackedItems, fixedPreviewList
        )

        // Refresh when the page has no cache yet, when its item list differs from both the cached
        // and the fixed list, or while the folder is scrolling closed; only a cached page with a
        // matching list and no closing scroll is kept.
        return !hasCachedDrawables || !isDuplicate || this.inScrollForFolderClosing()
    }

    private fun exposureForNameAndIndicator(isVisible: Boolean) {
        // Resets the name and indicator whenever visibility changes: the name is shown and the
        // indicator hidden. For a multi-page 2x2 folder that becomes visible away from page 0, it
        // then shows the indicator and snaps back to page 0.
        if (visibility != VISIBLE) return

        val folderName: View? = this.folderName
        val indicator: COUIPageIndicator2? = this.indicator
        // Cancels the pending scroll-end action and any running fades, so they cannot overwrite
        // the reset that follows.
        cancelExeScrollEndAction()
        folderName?.animate()?.cancel()
        indicator?.animate()?.cancel()
        indicatorShowing = false
        indicator?.alpha = 0.0f
        folderName?.alpha = 1.0f

        if (this.folderInfo.hasGrid2x2()) {
            indicator?.visibility = VISIBLE
            this.updateIndicator()
            // With one page or none the indicator stays hidden and the name stays visible.
            if (indicator!!.dotsCount <= 1) {
                if (visibility != VISIBLE) return
                if (folderName?.alpha == 0.0f) {
                    folderName?.alpha = 1.0f
                }
                if (indicator.alpha == 1.0f) {
                    indicator.alpha = 0.0f
                }
                return
            }
            // A launcher of another type counts as transitions not yet ended, so the indicator is
            // not shown.
            val isTransitionEnd =
                (mLauncher as? com.android.launcher.Launcher)?.appTransitionManager?.checkAllTransitionEnded(null)
                    ?: false
            // The indicator stands in for the name only when the icon becomes visible on a later
            // page, outside a drag and after all app transitions have ended.
            if (isVisible && this.previewItemManager.mPreviewPage != 0 && !mInDragging
                && isTransitionEnd
            ) {
                indicatorShowing = true
                indicator.alpha = 1.0f
                folderName?.alpha = 0.0f
                touchController?.snapToPage(0, true)
            }
        }
    }

    private fun exposureForRecommendFolder(isVisible: Boolean) {
        // A pending recommendation change runs only once the folder is out of sight, so its
        // contents never change while the user is looking at it.
        if (FeatureOption.sIsSupportFolderContentRecommend && !isVisible
            && mInfo.mRecommendId > 0 && mInfo.recommendChangeTask != null
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "exposureForWorkspace: folder ="
                            + mInfo.title + ", recommendChangeTask running"
                )
            }
            this.executeRecommendChangeTask()
        }

        // Visible recommended folders arm the 1000 ms report. The cancel branch runs for any
        // hidden recommended folder, whatever the feature flag says.
        if (FeatureOption.sIsSupportFolderContentRecommend && mInfo.mRecommendId > 0 && isVisible) {
            mReportAlarm.setOnAlarmListener(mReportAlarmListener)
            mReportAlarm.setAlarm(1000L)
        } else if (mInfo.mRecommendId > 0 && !isVisible) {
            mReportAlarm.cancelAlarm()
        }
    }

    private fun getFirstItemAnimation(
        isDestroy: Boolean,
        endAction: Runnable?
    ): FolderPreviewItemAnim? {
        // A destroy animation takes endAction and a create animation ignores it; both are null
        // without a preview manager.
        return if (isDestroy) {
            if (mPreviewItemManager != null)
                mPreviewItemManager.createFirstItemAnimation(true, endAction)
            else
                null
        } else {
            if (mPreviewItemManager != null)
                mPreviewItemManager.createFirstItemAnimation(false, null)
            else
                null
        }
    }

    private fun playFolderNameAnimation(
        isExposure: Boolean,
        interpolator: Interpolator?,
        duration: Long,
        delay: Long
    ) {
        val folderNameView: View? = this.folderName
        // Cancels any running name fade first, so the new target alpha, 1 for exposure and 0
        // otherwise, is not fought over.
        folderNameView?.animate()?.cancel()
        folderNameView?.animate()?.apply {
            setDuration(duration)
            startDelay = delay
            setInterpolator(interpolator)
            alpha(if (isExposure) 1f else 0f)
            start()
        }
    }

    // Update step of the dot animation for all preview items.
    private fun onItemDotAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        // One value drives both: alpha spans 0 to 255 and scale 0 to 1, so 0.4 gives alpha 102 and
        // scale 0.4.
        this.previewItemManager.mDotAlpha = this.mapRange(value, 0.0f, 255.0f)
        this.previewItemManager.mDotScale = value
        this.invalidate()
    }

    // Update step of the dot animation for a single preview item.
    private fun onSingleItemDotAnimationUpdate(params: PreviewItemDrawingParams, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        // The same mapping, applied to one param's own dot alpha and scale.
        params.mSingeDotAlpha = this.mapRange(value, 0.0f, 255.0f)
        params.mSingeDotScale = value
        this.invalidate()
    }

    private fun hasClearablePreviewBadge(dotInfo: DotInfo?): Boolean {
        // The extension takes a nullable receiver, so preview params without dot info count as not
        // clearable.
        return dotInfo.hasClearableDotInfo()
    }

    private fun initPageIndicator() {
        // Sets the dot count from the page count and selects the first dot.
        this.updateIndicator()
        indicator?.setCurrentPosition(0)
    }

    private fun initTouchAndClickListener(launcher: com.android.launcher.Launcher) {
        // Builds the controller from mLauncher with a cast that needs a launcher of the subclass
        // type, then routes clicks on the name and indicator through onClick.
        touchController = BigFolderTouchController(mLauncher as com.android.launcher.Launcher, this)
        this.updateClickListener(this.folderName, this.indicator)
    }

    private fun logForever(): String {
        // Debug summary appended by toString: the hidden flag of each current-page item, the page,
        // the item count and the size config.
        val sb = StringBuffer()
        if (this.previewItemManager != null) {
            this.previewItemManager.getCurrentPageParams()?.toList()?.forEach { params ->
                sb.append("[title, hide] = [${params.item?.title}, ${params.hidden}] | ")
            }
        }

        val sizeSpacingConfig: Any? = if (mLauncher != null && mLauncher!!.getDeviceProfile() != null) {
            mLauncher!!.getDeviceProfile().mWidgetSizeConfig
        } else null

        return ", BF-toString [ mPreviewPage = ${this.previewItemManager?.mPreviewPage}" +
                ",count = ${if (mInfo != null) mInfo!!.contents?.size else null}, " +
                "sizeSpacingConfig {${sizeSpacingConfig ?: ""}}, preViewItem = {${sb}}"
    }

    private fun previewDotAlphaProperty(param: PreviewItemDrawingParams) =
        object : COUIFloatPropertyCompat<FlexibleFolderIcon>("previewDotAlpha") {
            override fun getValue(icon: FlexibleFolderIcon): Float = param.mSingeDotAlpha

            override fun setValue(icon: FlexibleFolderIcon, value: Float) {
                param.mSingeDotAlpha = value
                icon.invalidate()
            }
        }

    private fun previewDotScaleProperty(param: PreviewItemDrawingParams) =
        object : COUIFloatPropertyCompat<FlexibleFolderIcon>("previewDotScale") {
            override fun getValue(icon: FlexibleFolderIcon): Float = param.mSingeDotScale

            override fun setValue(icon: FlexibleFolderIcon, value: Float) {
                param.mSingeDotScale = value
                icon.invalidate()
            }
        }

    private fun resolvePreviewParamDotInfo(
        param: PreviewItemDrawingParams,
        launcher: com.android.launcher.Launcher
    ): DotInfo? {
        // Stacked params take their dot from the first stacked item, plain items from the
        // launcher; a stacked param with no stacked items keeps its stored dot info.
        if (param is BFPreviewItemDrawingParams) {
            // A stacked preview takes its dot from the first stacked item
            if (param.currentStackedParams.isNotEmpty()) {
                return OplusFolderUtil.getBFParamsDotInfos(launcher, folderInfo, param.currentStackedParams[0])
            }
        } else {
            val item = param.item
            if (item != null) {
                return launcher.getDotInfoForItem(item)
            }
        }
        return param.dotInfo
    }

    private fun clearPreviewColorFilter(param: PreviewItemDrawingParams) {
        // Clears the press tint from every stacked drawable, or from the single drawable.
        if (param is BFPreviewItemDrawingParams) {
            param.currentStackedParams.forEach { params ->
                params.drawable?.setColorFilter(null)
            }
        } else {
            param.drawable?.setColorFilter(null)
        }
    }

    private fun scrollStartAnimation() {
        // Small folders have no pages, so there is no indicator to show.
        if (!mInfo.hasGrid2x2()) {
            LogUtils.i(TAG, "scrollStartAnimation: !mInfo.isBigFolderIcon")
            return
        }
        indicatorShowing = true
        val animator = indicator?.animate()
        if (animator != null) {
            animator.setDuration(SCROLL_SHOW_CONTENT_DURATION)
            // The indicator fades in after a 67 ms delay while the name fades out over 300 ms with
            // no delay.
            animator.setStartDelay(67L)
            animator.setInterpolator(SCROLL_INDICATOR_SHOW_PATH)
            animator.alpha(1f)
            animator.start()
        }
        if (FolderManager.folderNameSwitchOff()) {
            return
        }
        playFolderNameAnimation(false, SCROLL_INDICATOR_SHOW_PATH, 300L, 0L)
    }

    private fun snapDesPageForDrag() {
        // Before an item drops into a 2x2 folder, snaps to the page where it will land if the
        // current page is full or a scroll is running. It adds an indicator dot first when the
        // drop opens a new page.
        if (!mInfo.hasGrid2x2()) {
            LogUtils.d(TAG, "snapDesPageForDrag\uff1a 1x1folderIcon don't need to snapDesPageForDrag!")
            return
        }
        var existsSize = mInfo.contents.size.toFloat()
        val maxPreviewIconWithoutStacked = mInfo.maxPreviewIconWithoutStacked
        // In highlight display, once the count reaches the stacked maximum minus DEL_ICON_NUM,
        // those slots are counted as taken.
        if (mInfo.isCurrentDisplayHighLightGrid()) {
            val maxPreviewIconWithStacked = mInfo.maxPreviewIconWithStacked
            val delIconNum = SizeSpacingConfig.DEL_ICON_NUM
            if (existsSize >= maxPreviewIconWithStacked - delIconNum) {
                existsSize += delIconNum.toFloat()
            }
        }
        val sizeAfterDrop = 1 + existsSize
        val pageCapacity = maxPreviewIconWithoutStacked.toFloat()
        // If everything fits on one page there is nothing to snap. For example, 3 items plus the
        // new one with 4 per page fit exactly.
        if (sizeAfterDrop <= pageCapacity) {
            return
        }
        val pageIndicator = indicator
        // The dropped item opens a new page, so the indicator needs one more dot
        if (pageIndicator != null && mInfo.contents.size % maxPreviewIconWithoutStacked == 0 &&
            pageIndicator.dotsCount < getIconPageNum() + 1
        ) {
            pageIndicator.dotsCount = pageIndicator.dotsCount + 1
        }
        var desPage = previewItemManager.mPreviewPage
        val size = previewVerifier.getCurrentPreviewAndStackedItems(desPage, info.contents).size
        val displayedSize = if (mInfo.isCurrentDisplayHighLightGrid() && desPage == 0) {
            size + SizeSpacingConfig.DEL_ICON_NUM
        } else {
            size
        }
        // For example, with 4 per page, 6 items and a full current page: remainder 2,
        // sizeAfterDrop 7, ceil(7 / 4) = 2, so desPage is 1.
        if (displayedSize >= mInfo.maxPreviewChildWithStacked || mIsScrolling) {
            val remainder = existsSize.toInt() % maxPreviewIconWithoutStacked
            // Remainders of 0 or 1 use the current page count instead, matching
            // getPreviewPageCount's merge of one-item last pages.
            desPage = (if (remainder != 1 && remainder != 0) {
                ceil(sizeAfterDrop / pageCapacity).toInt()
            } else {
                getIconPageNum()
            }) - 1
        }
        LogUtils.d(TAG, "snapDesPageForDrag: desPage = $desPage existsSize= $existsSize")
        // Never snaps back before the current page.
        touchController?.snapToPage(max(previewItemManager.mPreviewPage, desPage), true)
    }

    private fun startFingerClearAggregateDotAlphaFade(dotParams: DotRenderer.DrawParams) {
        // A dot that is already invisible needs no fade.
        if (dotParams.alpha <= 0f) {
            return
        }
        mFingerClearBadgeAlphaAnim?.cancel()
        // Fades from the current alpha, not from 255, so an interrupted fade carries on from where
        // it stopped.
        val animator = ValueAnimator.ofFloat(dotParams.alpha, 0f)
        animator.setDuration(400L)
        animator.interpolator = AnimationConstant.PATH_INTERPOLATOR_1
        animator.addUpdateListener {
            dotParams.alpha = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                mFingerClearBadgeAlphaAnim = null
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
        mFingerClearBadgeAlphaAnim = animator
    }

    private fun startPreviewDotAlphaSpring(param: PreviewItemDrawingParams, response: Float, bounce: Float) {
        val startAlpha = param.mSingeDotAlpha
        // A dot already at zero alpha needs no spring.
        if (startAlpha <= 0f) {
            return
        }
        val animation = COUISpringAnimation(this, previewDotAlphaProperty(param))
        // The spring heads for 0, using the finger-clear bounce and response, and starts from the
        // param's current alpha.
        animation.A = SpringForceFactory.create(0f, bounce, response)
        animation.m(startAlpha)
        // The lambda passed to a drops this spring from the tracking list, keeping the list down
        // to springs that may still be running.
        animation.a { _, _, _, _ ->
            mFingerClearPreviewDotSpringAnims.remove(animation)
        }
        mFingerClearPreviewDotSpringAnims.add(animation)
        animation.v()
    }

    private fun startPreviewDotScaleSpring(param: PreviewItemDrawingParams, response: Float, bounce: Float) {
        val startScale = param.mSingeDotScale
        if (startScale <= 0f) {
            return
        }
        val animation = COUISpringAnimation(this, previewDotScaleProperty(param))
        // The same setup as the alpha spring, applied to the dot scale.
        animation.A = SpringForceFactory.create(0f, bounce, response)
        animation.m(startScale)
        animation.a { _, _, _, _ ->
            mFingerClearPreviewDotSpringAnims.remove(animation)
        }
        mFingerClearPreviewDotSpringAnims.add(animation)
        animation.v()
    }

    // Ignores the click while the workspace is still switching state or the preview is scrolling
    private fun openFolderOnClickWhenIdle(view: View) {
        // The click is ignored until the workspace has finished switching state.
        val workspace = launcher?.workspace
        if (workspace != null && !workspace.isFinishedSwitchingState()) {
            return
        }
        if (mIsScrolling) {
            return
        }
        touchController?.openFolderByClick("0")
    }

    private fun openFolderOnClick(view: View) {
        // Opens with source "0" without checking the workspace or scroll state.
        touchController?.openFolderByClick("0")
    }

    private fun updateColorDotState(badgeType: Int, wasDotted: Boolean, wasNumber: Boolean) {
        // Badge type 0 (neither dot nor number) redraws, or scales the old badge out if one was
        // showing. Type 1 updates the scale from the old number state, type 2 from the old dot
        // state.
        when (badgeType) {
            0 -> if (!wasDotted && !wasNumber) {
                invalidate()
            } else {
                animateDotScale(0f)
            }
            1 -> updateDotScale(wasNumber, mDotInfo.canShowBadgeNumber())
            2 -> updateDotScale(wasDotted, mDotInfo.hasDot())
        }
    }

    private fun updateNumberBadge() {
        val launcher = mLauncher as? com.android.launcher.Launcher
        // Counts only the batch-drag selection inside this folder; zero, or no batch manager,
        // means no redraw.
        val folderSelectedViewCount =
            launcher?.batchDragViewManager?.getFolderSelectedViewCount(mFolder) ?: 0
        if (folderSelectedViewCount > 0) {
            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.log(
                    folderSelectedViewCount,
                    "Invalidating view for folder badge update. SelectedNum: ",
                    TAG
                )
            }
            invalidate()
        }
    }

    private fun updatePageParamsForLimitChanged() {
        if (LogUtils.isLoggableDebug()) {
            LogFormatter2.log(
                "updatePageParamsForLimitChanged mPreviewPage:",
                ", mIsLimitAppChanged:",
                TAG,
                previewItemManager.mPreviewPage,
                mIsLimitAppChanged
            )
        }
        // Reloads both side pages once after an app-limit change, then clears the flag so the next
        // scroll skips the reload.
        if (mIsLimitAppChanged) {
            mIsLimitAppChanged = false
            previewItemManager.updateLeftPageParams(previewItemManager.mPreviewPage)
            previewItemManager.updateRightPageParams(previewItemManager.mPreviewPage)
        }
    }

    private fun willAcceptBatchItemsToWorkFolder(): Boolean {
        // A batch may enter a work folder only when the launcher has a batch manager and a
        // non-empty selection, and every selected view's original tag is a work-profile item.
        val launcher = mLauncher
        if (launcher !is com.android.launcher.Launcher) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not Oplus Launcher")
            return false
        }
        val batchDragViewManager = launcher.batchDragViewManager
        if (batchDragViewManager == null) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not batchDragViewManager")
            return false
        }
        val selectedViewList = batchDragViewManager.selectedViewList
        if (selectedViewList.isNullOrEmpty()) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not selectedViewList")
            return false
        }
        for (selectedView in selectedViewList) {
            val tag = selectedView.getOriginalView().tag
            if (tag !is ItemInfo) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not ItemInfo tag = $tag")
                return false
            }
            if (!WidgetUtils.isWorkProfileItem(tag)) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not workItem tag = $tag")
                return false
            }
        }
        return true
    }

    override fun acceptBatchDrop(
        dragInfo: ItemInfo,
        batchItemsCount: Int
    ): IDropToCreatableView? {
        // Returns this icon as the drop target, or null for a destroyed folder or a batch it would
        // not accept.
        return if (mFolder.isDestroyed) {
            null
        } else if (willAcceptBatchItems(dragInfo, batchItemsCount)) {
            this
        } else {
            null
        }
    }

    fun addItem(item: WorkspaceItemInfo, animate: Boolean, notifyChange: Boolean) {
        // Delegates to the folder info, passing the animate and notify flags through unchanged.
        mInfo.add(item, animate, notifyChange)
    }

    /**
     * 设置文件夹的删除状态：Overlay
     */
    private var currentIconStatus: Int? = LAUNCH_MODE_NORMAL


    override fun initAttrs(attiSet: AttributeSet?) {
        super.initAttrs(attiSet)
        // The long-press handler: when all checks pass it enters spring-loaded mode, shows the
        // resize frame and lets the touch controller decide the result.
        setOnLongClickListener { view: View? ->
            val launcher = mLauncher ?: return@setOnLongClickListener false
            // Refuses without a controller, outside normal state, while the name is being edited,
            // or while any floating view is open.
            if (touchController == null || launcher.stateManager.state !== LauncherState.NORMAL || mIsEditingName || mIsEditingNoName || OplusPopupContainerWithArrow.getOpenView<AbstractFloatingView>(
                    launcher, AbstractFloatingView.TYPE_ALL
                ) != null
            ) {
                return@setOnLongClickListener false
            }
            val currentCellLayout = launcher.workspace.currentCellLayout
            var currentPageMaxGridLayout: GridLayout? = null
            if (currentCellLayout != null && mLauncher != null) {
                // With an extended grid layout the page's largest grid layout is fetched; its
                // presence later halves the span settings.
                if (WallpaperUtils.isUseExtendGrid(mLongPressGridLayout)) {
                    currentPageMaxGridLayout =
                        WallpaperUtils.getCurrentPageMaxGridLayout(mLauncher)
                }
                // A page narrower than the long-press grid layout cannot host it, so the long
                // press is refused.
                if (mLongPressGridLayout != null && currentCellLayout.maxColumn < mLongPressGridLayout!!.getColumn()) {
                    LogUtils.d(
                        "FlexibleFolderIcon",
                        "onLongClick return on MaxColumn is : " + currentCellLayout.maxColumn + " is less than GridLayout_column is : " + mLongPressGridLayout!!.getColumn()
                    )
                    return@setOnLongClickListener false
                } else if (mBgAnimType != DragController.ANIMATION_END_DISAPPEAR) {
                    // Multi-column layouts mark the cell layout as dragging, unless falling or
                    // converting, then refuse while clicks are disabled, the frame shows, or a
                    // fallen or hover click is in progress.
                    if (mLongPressGridLayout != null && mLongPressGridLayout!!.getColumn() > 1) {
                        if (!inIconFallenOrConverting()) {
                            currentCellLayout.isDragging = true
                        }
                        if (!isSupportClick || mIsResizeFrameShow || isFallenClick || isHoverClick) {
                            return@setOnLongClickListener false
                        }
                    } else if (!inIconFallenOrConverting()) {
                        currentCellLayout.isDragging = true
                    }

                    var currentSpanX = GridSizeSettingsUtils.getIconSpanX(launcher.prefs)
                    var currentSpanY = GridSizeSettingsUtils.getIconSpanY(launcher.prefs)
                    if (currentPageMaxGridLayout != null) {
                        // For example, 4x4 settings become 2x2 when the page uses an extended
                        // grid.
                        currentSpanX /= 2
                        currentSpanY /= 2
                    }
                    // The grid layout is added as a child only when no frame is shown yet, so a
                    // second long press does not add it twice.
                    if (!mIsResizeFrameShow && mLongPressGridLayout != null) {
                        mViewHierarchyChangeListener.onChildViewAdded(
                            this,
                            mLongPressGridLayout
                        )
                    }

                    // Disable the Icon until you drag back to Workspace
                    mIconHovering = false
                    touchController!!.enterSpringLoadedMode()
                    mIsResizeFrameShow = true
                    mActiveGridLayout = mLongPressGridLayout
                    setInitialInsetPreviewOffsetHorizontal(mLongPressGridLayout)
                    mCurrentSpanX = currentSpanX
                    mCurrentSpanY = currentSpanY
                    mIsNeedCompareXAndY = false
                    mFirstTouch = false
                    // The controller decides the final result only after the state above has been
                    // set.
                    return@setOnLongClickListener touchController!!.onLongClick(view)
                }
            }
            return@setOnLongClickListener false
        }
        mFocusHoverAnimManager = FolderSpiritAnimatorImpl(this)
    }

    /**
     * Get item's X Coordinate
     *
     * @return previewPageOffsetX
     */
    open fun getPreviewPageOffsetX(): Int {
        // The current folder page's horizontal offset in icon widths; page 2 of a 150 px icon
        // gives 300. It throws when no folder content is attached.
        return mContent!!.currentPage * this.width
    }

    fun setTouchController(controller: BigFolderTouchController?) {
        touchController = controller
    }

    override fun setSupportClick(support: Boolean) {
        isSupportClick = support
    }

    override fun isSupportClick(): Boolean {
        // Multi-select and instant app detail states block clicks whatever the stored flag says.
        if (mLauncher != null && ((mLauncher!!.isInState(LauncherState.MULTI_SELECT)) || mLauncher!!.isInState(
                LauncherState.INSTANT_APP_DETAIL
            ))
        ) {
            return false
        }
        return isSupportClick
    }

    override fun setFolder(folder: Folder?) {
        super.setFolder(folder)
        // A hidden-apps folder centres its content's linear background. The icon status returns to
        // normal for every folder set.
        if (mFolder is AppHiddenFolder) {
            mContent!!.shouldCenterLinearBgView()
        }
        currentIconStatus = LAUNCH_MODE_NORMAL
    }

    override fun afterInflateFolder(launcher: Launcher, folder: Folder?) {
        // Wires a freshly inflated folder to the drag controller and to this icon, binds it and
        // refreshes the previews. setFolder runs last, after work and hidden-app folders are
        // adjusted.
        if (folder != null) {
            val dragController: OplusDragController = launcher.dragController
            folder.setDragController(dragController)
            folder.setFolderIcon(this)
            folder.bind(folderInfo)
            updatePreviewItems(false)
            if (ProvisionManager.getInstance().isProfileManage && ProvisionManager.getInstance()
                    .isWorkFolder(launcher.applicationContext, folderInfo.id)
            ) {
                // A work folder with no page gets one, and its name cannot take focus, so it
                // cannot be renamed.
                if (folder.mContent.currentCellLayout == null) {
                    LogUtils.d("FlexibleFolderIcon", "fromXml ColorFolderIcon add empty cellLayout:$folder")
                    folder.mContent.createAndAddNewPage()
                }
                LogUtils.d("Folder", "FlexibleFolderIcon", "fromXml WorkFolder can't rename folderName:$folder")
                folder.mFolderName.isFocusable = false
            }
            if (folder is AppHiddenFolder) {
                val view: View? = folder.findViewById<EditText>(com.android.launcher3.R.id.folder_name)
                view?.isEnabled = false
            }
            setFolder(folder)
        } else {
            LogUtils.i("FlexibleFolderIcon", "folder xml file inflate error this:$this")
        }
    }

    override fun findCloseButton() {
        super.findCloseButton()

        var launcher = mLauncher ?: return
        // Dims the scrim with 0.7 while the icon has focus and passes -1 on focus loss.
        setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            launcher.scrimView.setIsForceEnable(if (hasFocus) 0.7f else -1.0f)
        }
    }

    override fun init() {
        super.init()
        // Creates the dot renderer and an empty folder dot info, with badges turned off when the
        // platform flag is on. It then registers as a state listener and app-limit callback if a
        // launcher exists.
        mLauncher = Launcher.getLauncher(mContext)
        setTag(this)

        mDotRenderer = DotRenderer(mContext)
        mDotInfo = FolderDotInfo()
        mDotInfo?.setIsSupportBadge(!Utilities.isHyberOSPlusEnable())

        mItemIconAlpha = 1
        val launcher = mLauncher ?: return
        launcher.stateManager.addStateListener(this)
        AppLimitedStartUpManager.getInstance(context)!!.addCallback(this)
    }

    override fun addFolderChangeListener() {
        super.addFolderChangeListener()
        mLauncher?.folderIconHolder?.addListener(this)
    }

    override fun removeFolderChangeListener() {
        super.removeFolderChangeListener()
        // Hidden folders, and folders in the middle of a batch drop, stay in the folder icon
        // holder.
        if (!AppHiddenFolder.isHiddenFolder(mInfo) && !mInfo?.isBatchDropping!!) {
            mLauncher?.folderIconHolder?.removeListener(this)
        }
    }

    override fun shouldAutoOpen(): Boolean {
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val launcher = mLauncher
        if (launcher is com.android.launcher.Launcher) {
            // In toggle bar state only the main toggle bar state lets touches through; in any
            // other state the event is refused.
            if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                //在状态栏开启的时候，只有处于主状态时才响应事件
                val isInToggleBarTouchArea =
                    launcher.toggleBarManager.topState is ToggleBarMainState
                if (!isInToggleBarTouchArea) {
                    return false
                }
            }
        }
        // if click has been disabled, cancel any pending long press
        if(!isSupportClick){
            cancelLongPress()
            cancelFolderPressAnim()
        }
        val effectHandler = longClickEffectHandler
        // The controller sees each event first. DOWN and MOVE that it handles while clicks are
        // allowed are consumed, and only the long-click effect sees them.
        if (touchController != null && touchController!!.onTouchEvent(ev)
            && (ev.action == MotionEvent.ACTION_MOVE || ev.action == MotionEvent.ACTION_DOWN) && isSupportClick
        ) {
            // Do nothing, except for sending the event
            effectHandler?.onTouchEvent(ev)
            return true
        }
        // A false super result is returned without feeding the long-click effect.
        val superResult = super.dispatchTouchEvent(ev)
        if (!superResult) {
            return false
        }
        // Touches on the resize handle do not drive the long-click scale effect.
        val inTouch = !inResizeHotAndToggleBar(ev.x, ev.y)
        if (inTouch && isSupportClick && effectHandler != null) {
            effectHandler.onTouchEvent(ev)
        }
        return superResult
    }

    override fun dispatchHoverEvent(ev: MotionEvent?): Boolean {
        // The hover animator sees every hover event before the normal dispatch.
        mFocusHoverAnimManager?.handleHoverEvent(ev)
        return super.dispatchHoverEvent(ev)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Normally draws the focus frame, the children and the selection count. While falling,
        // converting, resizing or hovering, it instead draws from mBgParams.
        if (!mInConvertAnim) {
            drawFocusFrame(canvas, mLauncher, getInfo())
        }
        if (!inIconFallenOrConverting()) {
            super.dispatchDraw(canvas)
            drawNumber(canvas)
            return
        }
        superDispatchDraw(canvas)
        if (!iconVisible) {
            LogUtils.d("FlexibleFolderIcon", "dispatchDraw: !iconVisible")
            return
        }
        // The background view is hidden so the background is drawn only once, by drawBackground
        // with mBgParams.
        mBackground?.mBgView?.visibility = View.INVISIBLE
        mBackground?.drawBackground(canvas, mBgParams, hostViewInfo)
        if (!mDisableVirtualFrame) {
            mLauncher?.let { drawResizeFrame(canvas, it, hostViewInfo, this) }
        }
        // Preview params are refreshed each frame only when not converting, not mid-resize unless
        // hovering, and not in a fallen or hover click.
        if (!mInConvertAnim && (!mIsResizeFrameShow || mIconHovering) && !isFallenClick && !isHoverClick) {
            mPreviewItemManager!!.updatePreviewItemDrawingParams()
        }
        // Preview items follow the background's translation while it is offset
        mBgParams?.takeIf { !(mBgParams?.tranX == 0f && mBgParams?.tranY == 0f) }?.let { bgParams ->
            val save = canvas.save()
            canvas.translate(bgParams.tranX, bgParams.tranY)
            mPreviewItemManager!!.draw(canvas, false)
            canvas.restoreToCount(save)
        } ?: mPreviewItemManager!!.draw(canvas, false)
        // In this path only a hovered small folder draws its dot.
        if (!hasExtendedGrids() && mIconHovering) {
            drawDot(canvas)
        }
    }

    override fun doSingleTapUp(x: Int, y: Int): Boolean {
        // A single tap opens the folder with source "1" unless a popup container is shown; the tap
        // is always consumed.
        if (OplusPopupContainerWithArrow.getPopupContainer(mLauncher) == null) {
            touchController?.openFolderByClick("1")
        }
        return true
    }

    open fun dontShowDotInfo(): Boolean {
        // Dots are hidden in toggle bar and page preview states, and wherever noNeedDot says so.
        return mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true ||
            mLauncher?.isInState(LauncherState.PAGE_PREVIEW) == true || noNeedDot()
    }

    override fun drawDot(canvas: Canvas) {
        // Big folders draw no folder badge. Type 1 draws a number, type 2 a dot, and any other
        // type draws nothing.
        if (!mInfo.hasExtendedGrids() && !dontShowDotInfo()) {
            when (mDotInfo!!.getBadgeType()) {
                1 -> drawBadgeNumber(canvas)
                2 -> drawDotInner(canvas)
            }
        }
    }

    fun endBatchDropping() {
        mFolderDropManager?.endBatchDropping()
    }

    fun executeRecommendChangeTask() {
        // Runs the pending recommendation task once on the thread pool, then clears it so a second
        // call does nothing.
        if (mInfo.recommendChangeTask == null) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("FlexibleFolderIcon", "executeRecommendChangeTask: mInfo =" + mInfo.title)
        }
        Executors.THREAD_POOL_EXECUTOR.execute(mInfo.recommendChangeTask)
        mInfo.recommendChangeTask = null
    }

    open fun setFolderIconHover(isHover: Boolean) {
        mIconHovering = isHover
    }

    private var mInflateCallback: InflateCallback? = null

    fun setInflateCallback(callback: InflateCallback?) {
        this.mInflateCallback = callback
    }
 
    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
    }


    override fun getPreviewItemsOnPage(page: Int): List<WorkspaceItemInfo> {
        // Force-unwraps the preview manager, so it must exist by the time this is called.
        return mPreviewItemManager!!.getPreviewItemOnPage(page)
    }

    fun checkPageValid(page: Int): Int {
        // Pages outside 0 until the page count map to -1; with 3 pages, page 3 becomes -1.
        return if (page < 0 || page >= getIconPageNum()) -1 else page
    }

    fun containFancyDrawable(): Boolean {
        // Checks only the current page's drawables.
        for (param in mPreviewItemManager!!.mCurrentPageParams) {
            if (param.drawable is IconFancyDrawable) {
                return true
            }
        }
        return false
    }

    fun createItemIcon(itemInfo: WorkspaceItemInfo): BigFolderItemIcon? {
        // Builds a standalone item icon for one preview item on the current page, placed at that
        // item's preview rect. It returns null when the rects are absent or the item is not on the
        // page.
        val previewItemsOnPage = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        val itemRectArray: SparseArray<RectF>? = previewItemManager.mItemRectArray
        // Rects that exist but have zero width are recomputed before use; a missing or empty array
        // gives null.
        if (itemRectArray != null && itemRectArray.size() != 0 && itemRectArray.get(0).width() <= 0f) {
            // Item rects are not measured yet
            previewItemManager.recomputePreviewDrawingParams()
        } else if (itemRectArray == null || itemRectArray.size() == 0) {
            return null
        }
        for (i in 0 until previewItemsOnPage.size) {
            if (previewItemsOnPage[i] == itemInfo) {
                val bigItemRectArray = (mPreviewItemManager as BigFolderPreviewItemManager).mItemRectArray
                val icon = BigFolderItemIcon(mContext)
                // Fetches the item's drawable again instead of reusing the preview's drawable.
                val newIcon: Drawable? = mPreviewItemManager!!.getNewIcon(itemInfo, 0)
                icon.setDrawable(newIcon)
                bigItemRectArray?.get(i)?.let { rect ->
                    icon.iconRectBounds.set(
                        rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()
                    )
                }
                // Replace an existing badge with the clone-app or archived-app badge
                if ((itemInfo.bitmap.flags and 4) != 0 && newIcon is FastBitmapDrawable && newIcon.badge != null) {
                    CacheUtils.getCloneAppDrawable(itemInfo.user)?.let { newIcon.setBadge(it) }
                } else if ((itemInfo.bitmap.flags and 0x10) != 0 && newIcon is FastBitmapDrawable) {
                    if (newIcon.badge != null) {
                        CacheUtils.getAppArchiveBadgeDrawable()?.let { newIcon.setBadge(it) }
                    }
                }
                // The icon keeps its parent folder, its index in the page and its item info.
                icon.setParentFolderIcon(this)
                icon.setIndex(i)
                icon.setItemInfo(previewItemsOnPage[i])
                icon.tag = itemInfo
                return icon
            }
        }
        return null
    }


    /**
     * A null mInfo counts as not big.
     */
    override fun isBigFolderIcon(): Boolean = mInfo?.hasExtendedGrids() ?: false

    override fun hasExtendedGrids(): Boolean {
        return mInfo.hasExtendedGrids()
    }

    fun cancelPressEffect() {
        // Cancels the long-click effect and snaps this view's own scale back to 1, not the
        // container's.
        val effectHandler = longClickEffectHandler
        effectHandler?.cancelAnim()
        this.scaleX = 1.0f
        this.scaleY = 1.0f
    }



    override fun applySwitchState(
        isFadeIn: Boolean,
        animatorDelay: Int,
        animate: Boolean
    ) {
        // do nothing for BigFolder
    }

    fun applyChildSelectedState(isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        // Selection fading in hides the dot and fading out shows it. When animated, showing waits
        // animatorDelay + 150 ms, so 100 gives 250 ms.
        val delay = if (!isFadeIn && animate) animatorDelay + 150 else 0
        // Removes both pending runnables first, so only the most recent request runs.
        removeCallbacks(mHideDotRunnable)
        removeCallbacks(mShowDotRunnable)
        postDelayed(if (isFadeIn) mHideDotRunnable else mShowDotRunnable, delay.toLong())
    }

    fun cancelItemDotAnimtion() {
        // Only a running animator is cancelled.
        if (dotAnim != null && dotAnim!!.isRunning()) {
            dotAnim!!.cancel()
        }
    }

    override fun onFolderIconStatusChange(status: Int) {
        // Only an actual change animates: returning to normal fades in, and any other status fades
        // out unless the folder is open.
        if (currentIconStatus != status) {
            currentIconStatus = status
            if (currentIconStatus == LAUNCH_MODE_NORMAL) {
                animate().alpha(1.0f)
            } else if (!mFolder!!.isOpen) {
                animate().alpha(0.0f)
            }
        }
    }

    /**
     * Finger-clear badge: fades the aggregate dot alpha and scales the dot 1 → 0.
     */
    fun animateFingerClearBadgeScaleAndAlphaOut() {
        // Cancels the running scale animation, then fades the alpha and scales the dot to 0
        // together.
        cancelDotScaleAnim()
        val dotParams = mDotParams ?: return
        startFingerClearAggregateDotAlphaFade(dotParams)
        animateDotScale(0f)
    }

    /**
     * Finger-clear badge for the folder's aggregate dot: mode 1 scales it out, mode 2 fades its alpha,
     * any other mode does both.
     */
    fun animateFingerClearBadgeForAnimMode(mode: Int) {
        when (mode) {
            1 -> {
                // Mode 1 stops any running alpha fade so only the scale-out shows.
                mFingerClearBadgeAlphaAnim?.cancel()
                if (hasDot()) {
                    animateDotScale(0f)
                }
            }

            2 -> {
                // Mode 2 stops any running scale animation so only the fade shows.
                cancelDotScaleAnim()
                val dotParams =
                    mDotParams ?: return
                startFingerClearAggregateDotAlphaFade(dotParams)
            }

            else -> animateFingerClearBadgeScaleAndAlphaOut()
        }
    }

    /**
     * Finger-clear badge: animates the aggregate dot (when shown), then the preview item badges.
     */
    fun animateFingerClearBadgesForAnimMode(mode: Int) {
        // Preview badges animate even when the folder has no dot of its own.
        if (hasDot()) animateFingerClearBadgeForAnimMode(mode)
        animateFingerClearPreviewItemBadgesForAnimMode(mode)
    }

    /**
     * Apply preview badge spring for the given finger-clear [mode] (called by [animateFingerClearBadgesForAnimMode]).
     */
    fun animateFingerClearPreviewItemBadgesForAnimMode(mode: Int) {
        // Only big folders show per-item badges.
        if (!isBigFolderIcon()) return
        val launcher =
            mLauncher as? com.android.launcher.Launcher ?: return
        // Earlier springs are cancelled, so repeated clears never stack springs on the same param.
        cancelFingerClearPreviewDotSpringAnims()
        val previewSpr = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringWorkspace(context)
        val response = previewSpr.first
        val bounce = previewSpr.second
        val params = collectAllPreviewDrawingParams()
        for (param in params) {
            // Hidden items, items with suppressed dots and items without a clearable badge are
            // skipped.
            if (param.hidden || param.mHideDot) continue
            val dotInfo =
                resolvePreviewParamDotInfo(param, launcher)
                    ?: continue
            if (!hasClearablePreviewBadge(dotInfo)) continue
            // Alpha and scale are raised to full first, so every spring starts from a fully
            // visible dot.
            if (param.mSingeDotAlpha < 255f) {
                param.mSingeDotAlpha = 255f
            }
            if (param.mSingeDotScale < 1f) param.mSingeDotScale = 1f
            when (mode) {
                1 ->
                    startPreviewDotScaleSpring(param, response, bounce)

                2 ->
                    startPreviewDotAlphaSpring(param, response, bounce)

                else -> {
                    startPreviewDotAlphaSpring(param, response, bounce)
                    startPreviewDotScaleSpring(param, response, bounce)
                }
            }
        }
    }

    /**
     * 应用小红点状态
     */
    fun applyDotState() {
        // Captures the old state, adds the dot info of every item that the app filter does not
        // hide, then animates from the old state to the new one.
        val hasDot = mDotInfo!!.hasDot()
        val hasNumber = mDotInfo!!.canShowBadgeNumber()
        for (item in mInfo!!.contents) {
            if (!OplusAppFilter.isHideDot(mContext, item.targetComponent)) {
                mDotInfo!!.addDotInfo(mLauncher?.getDotInfoForItem(item))
            }
        }
        updateColorDotState(mDotInfo!!.getBadgeType(), hasDot, hasNumber)
    }

    override fun startBGAnim(type: Int) {
        // Scales the background between 1 and 0.7 over LayoutUtils.BG_ANIM_DURATION; both branches
        // need mBgParams to be set.
        val oAnim = ValueAnimator.ofFloat(0f, 1f)
        oAnim.setDuration(LayoutUtils.BG_ANIM_DURATION)
        oAnim.setInterpolator(PathInterpolator(0.2f, 0f, 0.2f, 1f))
        if (type == DragController.ANIMATION_START_DISAPPEAR) {
            oAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                val value = animation.getAnimatedValue() as Float
                // The start-disappear shrink: at half progress the scale is 0.85. When it ends,
                // preview page 0 is hidden.
                mBgParams!!.scale = 1.0f - 0.3f * value
                invalidate()
            })
            oAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mPreviewItemManager!!.setPreviewItemVisibility(0, false)
                }
            })
            oAnim.start()
        } else {
            oAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                val value = animation.getAnimatedValue() as Float
                // Any other type grows the background back from 0.7 to 1.
                mBgParams!!.scale = 0.7f + 0.3f * value
                invalidate()
            })
            oAnim.start()
        }
    }

    override fun doPreviewPositionChangeAnim(
        toSpanX: Int, toSpanY: Int,
        velocityX: Float, velocityY: Float, isDoBlockAnim: Boolean,
        springAnimationSet: ResizeSpringAnimationSet?
    ) {
        doPreviewSpringAnim(
            toSpanX, toSpanY, velocityX, velocityY, isDoBlockAnim,
            springAnimationSet, BOUNCING_DAMPING, RESPONSE_STIFFNESS, false
        )
    }

    fun doPreviewSpringAnim(
        toSpanX: Int, toSpanY: Int,
        velocityX: Float, velocityY: Float, isDoBlockAnim: Boolean,
        springAnimationSet: ResizeSpringAnimationSet?,
        bounce: Float, response: Float, isConvertByMenu: Boolean
    ) {
        // Springs the current page's params toward the layout built for page 0. The last flag is
        // true unless the convert comes from the menu.
        val currentParams: ArrayList<PreviewItemDrawingParams?> =
            mPreviewItemManager!!.getCurrentPageParams()
        val targetParams = ArrayList<PreviewItemDrawingParams?>()
        mPreviewItemManager!!.buildParamsForPage(0, targetParams, false)

        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            val callers = Debug.getCallers(5)
            val logBuilder = StringBuilder()
                .append("doPreviewSpringAnim: toSpanX = ").append(toSpanX).append(", toSpanY = ")
                .append(toSpanY).append(", from = ")
                .append(currentParams).append(", to = ").append(targetParams)
                .append(", isDoBlockAnim = ").append(isDoBlockAnim).append(", caller = ")
                .append(callers)
            LogUtils.d("FlexibleFolderIcon", logBuilder.toString())
        }
        ResizeSpringAnimationHelper.createSpringAnimation(
            currentParams,
            targetParams,
            true,
            springAnimationSet,
            bounce,
            response,
            velocityX,
            velocityY,
            isDoBlockAnim,
            PreviewSpringAnimType.PREVIEW_POSITION_CHANGE,
            mIResizeSpringAnimListener,
            this,
            !isConvertByMenu
        )
    }

    fun removeWorkspaceItem(item: Any?) {
        mInfo.remove(item as WorkspaceItemInfo?, true)
    }

    override fun onInflated(folder: Folder?) {
        // do nothing
    }

    override fun onClick(v: View?) {
        val launcher = mLauncher
        // Folders whose apps are limited at start-up ignore clicks.
        if (launcher != null && AppLimitedStartUpManager.getInstance(context)!!.isAppStartUpStateLimited(
                launcher,
                mInfo
            )
        ) {
            return
        }
        // A folder in a batch drop only shows a toast.
        if (!mInfo!!.isBatchDropping!!) {
            if (mInfo.getFolderType() === LauncherSettings.Favorites.FOLDER_TYPE_NORMAL) {
                // A single click that the controller handles opens the folder. Otherwise a
                // supported click that the controller accepts plays the background end animation
                // and re-adds the animator listeners.
                if (touchController!!.dispatchSingeClick(v)) {
                    touchController!!.openFolderByClick("0")
                    return
                } else if (isSupportClick() && touchController!!.onClick()) {
                    if (launcher != null) {
                        startBGAnim(DragController.ANIMATION_END_DISAPPEAR)
                        clearAnimatorListener()
                        addListener()
                    }
                } else {
                    return
                }
            } else if (launcher != null) {
                // Any other folder type, when there is a launcher, opens after the selector
                // animation, re-checking batch drop and the shortcut regulation first.
                startSelectorAnimation(object : Runnable {
                    override fun run() {
                        if (mInfo!!.isBatchDropping!!) {
                            showDisableToast(R.string.quickstep_toast_cannot_open_deleting_folder)
                            return
                        }
                        if (ConfigUtils.getDeepShortcutToFolderRegulation()) {
                            showDisableToast(R.string.quickstep_toast_cannot_open_deepshortcut_folder)
                            return
                        }
                        touchController!!.openFolderByClick("2")
                    }
                })
            } else if (mInfo!!.getFolderType() === LauncherSettings.Favorites.FOLDER_TYPE_VIRTUAL) {
                // A virtual folder without a launcher opens its capability child through the
                // virtual folder helper.
                StartActivityUtils.openInVfolder(mLauncher, mInfo!!.getCapabilityChildInfo())
            }
        } else {
            showDisableToast(R.string.quickstep_toast_cannot_open_deleting_folder)
        }
    }

    open fun onLayoutScaleChanged(activityLayoutScale: Float, isRedraw: Boolean) {
        // Sizes the parent to the scaled touch size and moves its top margin by half the spare
        // space, adding back the offset saved by onLayoutScaleUndo. For example, touch size 200,
        // scale 1 and icon 120 give width 200 and a shift of 40 minus that offset.
        val parent = parent
        if (parent is ViewGroup) {
            val layoutParams = parent.getLayoutParams() as MarginLayoutParams
            if (layoutParams == null) {
                return
            }
            val iconTouchSize =
                HideAnimController.SCALE_FOLDER_ICON_TOUCH_SIZE * activityLayoutScale
            val touchMargin = (iconTouchSize - this.getIconSize()) / 2.0f

            layoutParams.width = iconTouchSize.toInt()
            layoutParams.height = iconTouchSize.toInt()
            layoutParams.topMargin -= (touchMargin - mPreviewOffsetY).toInt()
            parent.setLayoutParams(layoutParams)
        }
        // The offset has been used once, so it is cleared.
        mPreviewOffsetY = 0
        if (isRedraw) {
            mBackground!!.invalidate()
        }
        updatePreviewItems(isRedraw)
    }

    open fun onLayoutScaleUndo(userScale: Float, isRedraw: Boolean) {
        // Does nothing in power save mode.
        if (Launcher.IS_POWER_SAVE_MODE) {
            return
        }

        // Alpha falls as userScale rises: 0.3 gives 0.7, and 1 or more gives 0.
        alpha = (1 - userScale).coerceAtLeast(0f)

        val parent = parent
        if (parent !is ViewGroup) {
            return
        }

        val layoutParams = parent.layoutParams as MarginLayoutParams
        val iconTouchSize = HideAnimController.SCALE_FOLDER_ICON_TOUCH_SIZE
        val currentSizeWidget = iconSize * userScale
        // Centres the scaled icon horizontally within the touch size.
        val offsetX = (iconTouchSize - currentSizeWidget) / 2
        layoutParams.leftMargin = offsetX.toInt()
        layoutParams.rightMargin = offsetX.toInt()

        val maxOffsetY = HideAnimController.SCALE_CARD_ICON_HEIGHT - (currentSizeWidget / 2).toInt()
        // Remembers how far the top margin moved, so onLayoutScaleChanged can undo it.
        mPreviewOffsetY = layoutParams.topMargin - maxOffsetY
        layoutParams.topMargin = maxOffsetY
        parent.layoutParams = layoutParams
        if (isRedraw) {
            mBackground!!.invalidate()
        }
        // Lays the preview out at the smaller of the active grid layout's size and the current
        // spans; it needs an active grid layout.
        mPreviewItemManager!!.updatePreviewItemDrawingParams(
            false,
            minOf(mActiveGridLayout!!.column, mCurrentSpanX),
            minOf(mActiveGridLayout!!.row, mCurrentSpanY)
        )
    }

    override fun updateColorInfo() {
        // Uses the icon style's wallpaper colour, falling back to the theme's select background
        // colour.
        previewBackgroundColor =
            FolderUtil.getIconStyle(context, mInfo)?.wallpaperPrimaryColor?.toArgb()
                ?: OplusAttributeUtils.getResourceColorRes(context, R.attr.iconSelectBackgroundColor)
    }


    private var dotAnimListenerAlpha = 255

    fun setDotAnimListenerAlpha(dotAnimListenerAlpha: Int) {
        this.dotAnimListenerAlpha = dotAnimListenerAlpha
    }

    /**
     * An update listener that shrinks a shader by up to 7% as the animation runs, scaling around a
     * point a little below the centre.
     */
    private class BgMultiplyUpdateListener(bounds: Rect?, shaderFactory: ShaderFactory?) :
        AnimatorListenerAdapter(), ValueAnimator.AnimatorUpdateListener {
        var paint: Paint
        var shader: Shader
        var cx: Float
        var cy: Float

        init {
            paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
            shader = shaderFactory!!.createShader(bounds!!.width().toFloat(), bounds.height().toFloat())
            paint.setShader(shader)
            cx = bounds.width() / 2.toFloat()
            // cy is half the height times 1.25, halved in integer arithmetic first, so a height of
            // 101 gives 62.5.
            cy = bounds.height() / 2 * 1.25f
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val progress = animation.animatedFraction
            // For example, at progress 1 the shader is drawn at 93% of its size.
            shader.setLocalMatrix(getScaleMatrix(1.0f - 0.07f * progress, cx, cy))
            animation.duration = 150
        }
    }

    open fun exposureForWorkspace(exposure: Boolean) {
        // Records workspace exposure, then updates recommendation reporting, the name and
        // indicator state, and badge reporting, in that order.
        exposureWorkSpace = exposure
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "FlexibleFolderIcon",
                "exposureForWorkspace: folder=" + mInfo.title + ", mExposureWorkSpace=" + exposureWorkSpace + ", folderName.alpha = " + getFolderName()?.getAlpha()
            )
        }
        exposureForRecommendFolder(exposure)
        exposureForNameAndIndicator(exposure)
        exposureBadge(exposure)
    }

    override fun forceHideDot(forceHideDot: Boolean, animate: Boolean) {
        // Nothing happens when the state is unchanged.
        if (mForceHideDot == forceHideDot) {
            return
        }
        mForceHideDot = forceHideDot
        val endScale = if (forceHideDot) 0.0f else 1.0f
        LogUtils.d(
            "FlexibleFolderIcon",
            "endScale = " + endScale + ", endAlpha = " + (if (forceHideDot) 0 else 255)
        )
        // Animated: scales from 1 to 0 when hiding and from 0 to 1 when showing, and only when
        // there is a dot or a number to animate.
        if (animate) {
            if (!hasDot()) {
                LogUtils.d("FlexibleFolderIcon", "ERROR!! Folder Icon's Dotinfo is null")
            }
            if (mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber()) {
                animateDotScale(if (forceHideDot) 1.0f else 0.0f, endScale)
            }
        } else {
            // Not animated: cancels any running scale animation and sets the scale directly.
            cancelDotScaleAnim()
            val dotParams: DotRenderer.DrawParams? = getDotParams()
            if (dotParams != null) {
                dotParams.scale = if (forceHideDot) 0.0f else 1.0f
            }
            invalidate()
        }
    }

    fun forceHideParamsDot(hideDot: Boolean) {
        // Hiding only redraws. Showing replays the preview dot animation, which itself checks that
        // some dot can show.
        if (forceHideParamsDot == hideDot) {
            return
        }
        forceHideParamsDot = hideDot
        if (hideDot) {
            invalidate()
        } else {
            playItemDotAnimation()
        }
    }

    fun getBgRectInDragLayer(dragLayer: DragLayer): Rect {
        // The preview background's rect in drag-layer coordinates: the icon's rect, shifted by the
        // background padding for extended grids or by the base offset otherwise, and sized to the
        // preview.
        val bgRectInFolder = Rect()
        dragLayer.getDescendantRectRelativeToSelf(this, bgRectInFolder)

        val background = mBackground as OplusPreviewBackground
        if (mInfo.hasExtendedGrids() && background.mSpacingConfig != null) {
            bgRectInFolder.left += background.mLeftPadding
            bgRectInFolder.top += background.mTopPadding
        } else {
            bgRectInFolder.left += background.basePreviewOffsetX
            bgRectInFolder.top += background.basePreviewOffsetY
        }

        bgRectInFolder.right = bgRectInFolder.left + background.mPreviewSizeX
        bgRectInFolder.bottom = bgRectInFolder.top + background.mPreviewSizeY
        return bgRectInFolder
    }

    fun getBigFolderOption(option: Int): Boolean {
        return mInfo.hasOption(option)
    }

    @get:JvmName("getFolderDotInfo") val dotInfo: FolderDotInfo
        get() = this.mDotInfo

    val folderDropManager: FolderDropManager?
        get() = mFolderDropManager

    val folderIconDrawable: Drawable?
        get() = mFolderIconDrawable

    override fun getGlobalLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener? = mGlobalLayoutListener

    override fun getGroupViewBounds(bounds: Rect) {
        // The preview background computes the bounds from the launcher and this view.
        mBackground.getGroupViewBounds(mLauncher, this, bounds)
    }

    val hotseatIconSize: Int
        get() = mHotseatIconSize

    val hoverClick: Boolean
        get() = isHoverClick

    val hoverLastFolderDownIndex: Int
        get() = mHoverLastFolderDownIndex

    override fun getHoverScale(): Float {
            val mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = this.mFocusHoverAnimManager
            // The hover scale is 1.05 inside the docker, 1.2 for small folders, and the interface
            // default for big folders.
            if (mFocusHoverAnimManager != null && mFocusHoverAnimManager.isInDocker()) {
                return 1.05f
            }
            return if (hasExtendedGrids() == false) {
                1.2f
            } else super<IGainFocusOrHoverPainter>.getHoverScale()
        }

    val iconHovering: Boolean
        get() = mIconHovering

    val iconPageNum: Int
        /**
         * Computed again from the contents on every read.
         */
        @JvmName("iconPageNumValue") get() = getPreviewPageCount(mInfo)

    fun getIconPageNum(): Int = iconPageNum

    override fun getIconPressAnimManager(): IconPressAnimManager? {
            // The group's manager is returned only when this icon is the group's visible child;
            // otherwise the icon's own is returned.
            val parentView = getContainerView(false)
            if (parentView === this) {
                return mFolderIconPressAnimManager
            } else if (parentView is IGroupView) {
                val mChildView = parentView.getCurrentVisibleView(false)
                if (mChildView === this) {
                    return parentView.iconPressAnimManager
                }
            }
            return mFolderIconPressAnimManager
        }

    override fun getIconRect(outRect: Rect) {
        getGroupViewBounds(outRect)
    }

    // ----- IVariableSizeHostView: the resize frame drawn around the icon -----
    private var mResizeAnimManager: com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager? = null

    override fun getHostViewInfo(): ItemInfo? = mInfo

    override fun getItemView(): View = this

    /**
     * Routes explicitly to the FolderIcon implementation, since an interface also declares this
     * method.
     */
    override fun getIconVisible(): Boolean = super<FolderIcon>.getIconVisible()

    override fun getStrokeManager(): ResizeFrameStrokeManager? = mStrokeManager

    override fun setStrokeManager(strokeManager: ResizeFrameStrokeManager?) {
        mStrokeManager = strokeManager
    }

    override fun getResizeFrameStrokeManager(): ResizeFrameStrokeManager? = mStrokeManager

    override fun getResizeAnimManager(): com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager? =
        mResizeAnimManager

    override fun setResizeAnimManager(
        resizeAnimManager: com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager?
    ) {
        mResizeAnimManager = resizeAnimManager
    }

    /** Where the preview background lies in the icon. */
    override fun getItemIconBounds(): Rect = Rect().also { getGroupViewBounds(it) }

    /** The background while it converts to another size, otherwise the preview background. */
    override fun getResizeFrameBounds(): Rect {
        // While converting, the frame covers the mBgParams rect; otherwise it covers the preview
        // background.
        val params = mBgParams ?: return getItemIconBounds()
        return Rect(
            params.x.toInt(), params.y.toInt(),
            params.x.toInt() + params.sizeX, params.y.toInt() + params.sizeY
        )
    }

    /**
     * The mBgParams radius while converting, itemRadius otherwise.
     */
    override fun getResizeFrameRadius(): Float = mBgParams?.radius ?: itemRadius

    /** A folder is 1x1 or, as a big folder, 2x2. */
    override fun getSpanRange(): Rect = Rect(1, 1, 2, 2)

    /** Lays the icon out again for the spans its info holds now. */
    override fun applyItemInfoToIconParams() {
        // Lays out and redraws so the icon picks up the spans now held in its info.
        requestLayout()
        invalidate()
    }

    override fun resetState() {
        // Drops the conversion geometry and the frame animator, and hides the frame.
        mIsResizeFrameShow = false
        mBgParams = null
        mResizeAnimManager = null
        invalidate()
    }

    override fun removeResizeFrame() {
        mIsResizeFrameShow = false
        invalidate()
    }

    val indicator: COUIPageIndicator2?
        get() {
            // Returns a multi-size group's extra indicator when the group currently shows this
            // icon, and the icon's own indicator otherwise.
            val container = getContainerView(false)
            return if (container == this) {
                mIndicator
            } else if (container is IMultipleSizeGroupView && container.getCurrentVisibleView(
                    false
                ) == this
            ) {
                (container as IMultipleSizeGroupView).extraIndicator
            } else {
                mIndicator
            }
        }

    val info: FolderInfo
        @JvmName("infoValue") get() = mInfo

    open fun getInfo(): FolderInfo = mInfo

    override fun getItemFocusOrHoverRadius(): Float {
        return mBackground.mRadius
    }

    override fun getItemFocusOrHoverRect(): RectF {
            // While hovering, the highlight follows the converting rect; otherwise it covers the
            // preview bounds.
            val bgParams: ConvertBgParams? = bgParams
            if (bgParams != null) {
                if (hasHoverFlag()) {
                    return RectF(
                        bgParams.x, bgParams.y,
                        bgParams.x + bgParams.sizeX,
                        bgParams.y + bgParams.sizeY
                    )
                }
            }

            val previewBounds = Rect()
            getPreviewBounds(previewBounds)
            return RectF(previewBounds)
        }

    override fun getItemIconPreview(): View {
            val preview: View = mBackground.mBgView
            return preview
        }

    override fun getLongClickEffectHandler(): LongClickEffectHandler? {
        val container = getContainerView(false)
        return if (container == this) {
            mLongClickEffectHandler
        } else if (container is IGroupView && container.getCurrentVisibleView(false) == this) {
            (container.getLongClickEffectHandler())
        } else {
            mLongClickEffectHandler
        }
    }

    val pressAnimationCurrentValue: Float
        get() {
            // The current press scale, else the container's scaleX, else 1.
            val containerView = getContainerView(false)
            val iconPressAnimManager = iconPressAnimManager
            return iconPressAnimManager?.getCurrentAnimScale() ?: (containerView?.scaleX ?: 1.0f)
        }

    override fun getPreviewBackground(): OplusPreviewBackground {
        return mBackground
    }

    fun getScrollDesPage(originSize: Int): Int {
        // The page a dropped item lands on during a scroll. With 4 per page and 6 items, 6 % 4 =
        // 2, so ceil(7 / 4) - 1 = 1.
        var originSize = originSize
        val result: Int
        result = if (mIsScrolling) {
            val maxIconCount: Int = folderInfo.maxPreviewIconWithoutStacked
            if (mInfo.isCurrentDisplayHighLightGrid) {
                originSize += SizeSpacingConfig.DEL_ICON_NUM
            }
            val kk = originSize % maxIconCount
            val targetPage: Int
            // Remainders of 0 or 1 subtract 2 instead: 8 items give ceil(9 / 4) - 2 = 1.
            if (kk == 1 || kk == 0) {
                targetPage =
                    Math.ceil(((originSize + 1).toFloat() / (maxIconCount.toFloat())).toDouble())
                        .toInt() - 2
            } else {
                targetPage =
                    Math.ceil(((originSize + 1).toFloat() / (maxIconCount.toFloat())).toDouble())
                        .toInt() - 1
            }
            // Never earlier than the current page. When not scrolling, the current page is
            // returned as it is.
            Math.max(previewItemManager.mPreviewPage, targetPage)
        } else {
            previewItemManager.mPreviewPage
        }
        return result
    }

    override fun getViewType(): Int {
        return 1
    }

    override fun getWidgetInset(grid: DeviceProfile, out: Rect) {
        // Folder icons take no widget inset.
        out.setEmpty()
    }

    override fun getWorkspaceVisualDragBounds(bounds: Rect) {
        getGroupViewBounds(bounds)
    }

    /**
     * True when the folder dot/badge or at least one preview item badge can be cleared.
     */
    fun hasAnyClearableBadgeForFingerClear(): Boolean {
        // The folder's own dot counts first, so preview badges are checked only when it has none.
        if (hasDot()) {
            return true
        }
        return hasClearablePreviewItemBadges()
    }

    override fun hasAvailableNumberDot(): Boolean {
        // True only for a number badge on a folder that has a badge at all.
        return hasDot() && mDotInfo.canShowBadgeNumber()
    }

    /**
     * True when a big folder icon has at least one preview item with a clearable badge.
     */
    fun hasClearablePreviewItemBadges(): Boolean {
        // Only big folders have per-item badges, and they need a launcher of the subclass type.
        if (!isBigFolderIcon()) {
            return false
        }
        val launcher: Launcher? = mLauncher
        if (launcher !is com.android.launcher.Launcher) {
            return false
        }
        // Stops at the first param with a clearable badge.
        return collectAllPreviewDrawingParams().asSequence().any {
            this.hasClearablePreviewBadge(
                resolvePreviewParamDotInfo(it, launcher)
            )
        }
    }

    override fun hasDot(): Boolean {
        return mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber()
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    fun hasGrid2x2(): Boolean {
        return mInfo.hasGrid2x2()
    }

    fun hasGridY2(): Boolean {
        return mInfo.hasGridY2()
    }

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    override fun hideOrShowItemTitle(hide: Boolean) {
        super.hideOrShowItemTitle(hide)
        // The indicator hides and shows together with the title.
        if (mIndicator != null) {
            mIndicator!!.visibility = if (hide) GONE else VISIBLE
        }
    }

    override fun hideResizeFrameOnOtherHostView(thisItemView: View, hide: Boolean) {
        // Closes or restores the resize frame of every other variable-size icon held by the folder
        // icon holder, skipping this view.
        if (mLauncher == null) {
            return
        }
        val holder = mLauncher!!.folderIconHolder ?: return
        val iFolderListeners = holder.folderIcons ?: return
        for (listener in iFolderListeners) {
            if (listener !is IVariableSizeHostView) {
                continue
            }
            val hostView = listener as IVariableSizeHostView
            val tempView: IVariableSizeHostView? = if (hostView == thisItemView) {
                null
            } else {
                hostView
            }
            if (tempView == null) {
                continue
            }
            val resizeFrameManager = tempView.getResizeFrameStrokeManager()
            resizeFrameManager?.activeResizeFrameAnim(
                if (hide) {
                    ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE
                } else {
                    ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT
                }, null
            )
        }
    }

    fun inDragging(): Boolean {
        return mInDragging
    }



    private val TAG = "FlexibleFolderIcon"

    /**
     * 图标掉落，大文件夹掉落icon的rect区域
     */
    fun inFallenIconsRectArea(x: Float, y: Float): Int {
        // Returns the index of the preview item under (x, y) while an icon falls. It gives -2
        // outside the background and -1 for small folders or when nothing is hit.
        if (mConvertParams == null) return -1
        if (!mBackground.contains(x, y)) {
            LogUtils.d(TAG, "inFallenIconsRectArea: AREA_NOT_IN_FOLDER_BG")
            return AREA_NOT_IN_FOLDER_BG
        }
        if (!folderInfo.hasExtendedGrids()) {
            return -1
        }
        mConvertParams?.let { convertParams ->
            val totalPaddingX = getPreviewBackground().mPreviewSizeX + 2 * convertParams.previewPaddingX
            val totalPaddingY = getPreviewBackground().mPreviewSizeY + 2 * convertParams.previewPaddingY
            val layoutRule = getLayoutRule() ?: return -1
            // The rect shift is the layout offset minus half the space between the padded preview
            // and the icon grid. For example, offset 10, padded size 200 and 4 columns of 40 give
            // 10 - 20 = -10.
            val folderOffsetXAdjust =
                layoutRule.folderOffsetX() - (totalPaddingX - layoutRule.folderBaseIconSizeX() * mInfo.previewColumn) / 2
            val folderOffsetYAdjust =
                layoutRule.folderOffsetY() - (totalPaddingY - layoutRule.folderBaseIconSizeY() * mInfo.previewRow) / 2

            // return@let leaves the block, so the method ends with -1.
            val rectArray = getPreviewItemManager().mItemRectArray ?: return@let
            LogUtils.d(TAG, "inFallenIconsRectArea: x = $x, y = $y")
            if (rectArray.size() == 0) return@let
            val size = getPreviewItemManager().currentPageParams.size
            // Rect i belongs to current-page param i.
            for (i in 0 until size) {
                val rectArrayItem = rectArray[i]
                val rectF = RectF(
                    rectArrayItem.left - folderOffsetXAdjust,
                    rectArrayItem.top - folderOffsetYAdjust,
                    rectArrayItem.right - folderOffsetXAdjust,
                    rectArrayItem.bottom - folderOffsetYAdjust
                )
                if (rectF.contains(x, y)) {
                    LogUtils.d(TAG, "inFallenIconsRectArea: rectArray = $rectF, x = $x, y = $y, index = $i")
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 用来防误触的 是否有动画在进行
     */
    override fun inIconFallenOrConverting(): Boolean =
        ((isIconFalling || mInConvertAnim || mIsResizeFrameShow || mIconHovering) && mBgParams != null)
                || (!mInfo.hasExtendedGrids() && isIconFalling)


    fun inIconsRectArea(x: Float, y: Float): Int {
        // The same hit test without the conversion shift: the index of the preview rect that
        // contains (x, y).
        if (!mBackground.contains(x, y)) {
            LogUtils.d(TAG, "inIconsRectArea: AREA_NOT_IN_FOLDER_BG")
            return AREA_NOT_IN_FOLDER_BG
        }
        if (!folderInfo.hasExtendedGrids()) {
            return -1
        }

        val rectArray = getPreviewItemManager().mItemRectArray ?: return -1
        LogUtils.d(TAG, "inIconsRectArea: rectArray = $rectArray, x = $x, y = $y")
        if (rectArray.size() == 0) {
            return -1
        }
        val size = getPreviewItemManager().currentPageParams.size
        for (i in 0 until size) {
            val rectArrayItem = rectArray[i]
            // A missing rect at an index counts as a miss.
            if (rectArrayItem?.contains(x, y) == true) {
                LogUtils.d(TAG, "inIconsRectArea x = $x, y = $y, index = $i")
                return i
            }
        }
        return -1
    }

    /**
     * The grid organizer's flag for the closing scroll animation.
     */
    override fun inScrollForFolderClosing(): Boolean = mPreviewVerifier.doClosingAnim

    /**
     * Whether (x, y) lies on the resize handle, at the bottom end corner of the icon, while the
     * toggle bar (edit) state shows the handles.
     */
    fun inResizeHotAndToggleBar(x: Float, y: Float): Boolean {
        // The handle exists only in toggle bar state and only for resizable icons.
        if (mLauncher?.isInState(LauncherState.TOGGLE_BAR) != true || !canResize()) {
            return false
        }
        val bounds = getItemIconBounds()
        // 1x1 icons use their own hot region size.
        val region = resources.getDimensionPixelSize(
            if (mInfo.spanX == 1 && mInfo.spanY == 1) R.dimen.item_Handle_hot_region_1X1
            else R.dimen.item_Handle_hot_region
        )
        // The handle's corner is at the bottom left in right-to-left layouts and the bottom right
        // otherwise. For example, bounds right 300 and region 48 accept x from 252 to 300.
        val left = if (Utilities.isRtl(resources)) bounds.left else bounds.right - region
        return x >= left && x <= left + region && y >= bounds.bottom - region && y <= bounds.bottom
    }

    fun inSwipeArea(x: Float, y: Float): Boolean {
        // Small folders never swipe.
        if (!mBackground.contains(x, y) || !folderInfo.hasExtendedGrids()) {
            return false
        }
        val rect = (mBackground as OplusPreviewBackground).mIconsRect
        val rectF = RectF(rect)

        // The swipe area is the icons rect shrunk on each side by the sub-icon gap and the preview
        // padding.
        getLayoutRule()?.let { layoutRule ->
            rectF.left = rectF.left + layoutRule.mPreviewSubIconGapX + layoutRule.mPreviewPaddingX
            rectF.top = rectF.top + layoutRule.mPreviewSubIconGapY + layoutRule.mPreviewPaddingY
            rectF.right = rectF.right - layoutRule.mPreviewSubIconGapX - layoutRule.mPreviewPaddingX
            rectF.bottom = rectF.bottom - layoutRule.mPreviewSubIconGapY - layoutRule.mPreviewPaddingY
        }
        LogUtils.d(TAG, "inSwipeArea: rect = $rectF, x = $x, y = ${y}")
        return rectF.contains(x, y)
    }

    /**
     * 实例化大文件夹拖拽管理器
     */
    fun initFolderDropManager(icon: FlexibleFolderIcon, launcher: com.android.launcher.Launcher) {
        // Replaces any earlier drop manager.
        mFolderDropManager = FolderDropManager(icon, launcher)
    }

    /**
     * 虚拟分辨率变化时，修改preview动画参数
     */
    fun initRuleForVirtual() {
        // Re-initialises the layout rule using the folder icon size on both axes and the
        // background's base offsets.
        val launcher = mLauncher ?: return
        val deviceProfile = launcher.deviceProfile
        if (deviceProfile == null) {
            return
        }
        val folderIconSizePx = deviceProfile.folder().folderIconSizePx
        val parentSizeXY = intArrayOf(folderIconSizePx, folderIconSizePx)
        val basePreviewOffsetXY =
            intArrayOf(mBackground.basePreviewOffsetX, mBackground.basePreviewOffsetY)
        layoutRule?.init(
            mLauncher!!,
            parentSizeXY,
            basePreviewOffsetXY,
            deviceProfile.folder().folderIconSizePx.toFloat(),
            Utilities.isRtl(resources)
        )
    }

    override fun invalidateDrawable(drawable: Drawable) {
        // Redraws only for drawables that verifyDrawable accepts, which requires the main thread.
        if (verifyDrawable(drawable)) {
            invalidate()
        }
    }

    open fun isEventInValidTouchArea(ev: MotionEvent): Boolean {
        // Inside a group, the group's background does the hit test.
        val containerView = getContainerView(false) ?: return false
        return if (containerView is IGroupView) {
            containerView.getPreviewBackground().contains(ev.x, ev.y)
        } else {
            mBackground.contains(ev.x, ev.y)
        }
    }

    override fun isLayoutHorizontal() = mLayoutHorizontal

    override fun isNotOverMaxItems(willAddedItemsCount: Int): Boolean {
        // Refreshes the maximum first. For example, 28 items plus 3 against a maximum of 30 fail.
        val totalCount = mFolder.itemCount + willAddedItemsCount
        AbsLauncherMode.updateMaxFolderPages()
        return totalCount <= (mFolder.content as OplusFolderPagedView).maxItemsInFolder
    }

    override fun isOfAreaWidgetType(type: Int): Boolean {
        // Tests the 4 bit of the type.
        return (type and 4) != 0
    }

    fun isResizeByMenuAnimToSmall() = mResizeState == ResizeStateByMenu.TO_SMALL.state

    override fun isResizeFrameShow() = mIsResizeFrameShow

    override fun layoutLockedStateChange(locked: Boolean) {
        // Locking drops the frame; unlocking in toggle bar state builds one if it is missing.
        if (locked && this.getStrokeManager() != null) {
            this.setStrokeManager(null)
        } else if (locked.not() && mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true && mStrokeManager == null) {
            createStrokeManager()
        }
    }

    fun loadFolderIconDrawable() {
        if (LogUtils.isLoggableDebug()) {
            val currentItems = getPreviewItemManager().currentPageParams
            val caller = Debug.getCallers(5)
            LogUtils.d(TAG, "loadFolderIconDrawable: currentItems = $currentItems, caller = $caller")
        }
        val folderBgBounds = Rect()
        mBackground.getBounds(folderBgBounds)
        // Only small folders with a square background get a snapshot, built on the icon fetch
        // executor; every other folder clears it.
        if (!hasExtendedGrids() && folderBgBounds.width() == folderBgBounds.height()) {
            OplusExecutors.FETCH_ICON_EXECUTOR
                .handler
                .post { loadFolderIconDrawableLambda(folderBgBounds, this) }
        } else {
            mFolderIconDrawable = null
        }
    }

    /**
     * A short identity for logs: title, cell, page and item count.
     */
    fun logInfo() = "BF-${mInfo?.title ?: ""}-${mInfo?.cellX}-${mInfo?.cellY},page=${getPreviewItemManager()?.mPreviewPage},count=${mInfo?.contents?.size}"

    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        super.notifyFrameAttachedToWindow(isFrameAttachedToWindow)
        // An attached frame resets the hover flags and hides the dot at once; a detached frame
        // shows the dot again with animation.
        if (isFrameAttachedToWindow) {
            getFocusFrameAnimManager()?.resetAllFlagImmediately(false)
        }
        forceHideDot(isFrameAttachedToWindow, animate = !isFrameAttachedToWindow)
    }

    override fun notifyTextVisible(isVisible: Boolean, curCellLayout: OplusCellLayout?, isNeedRequestLayout: Boolean) {
        // Showing text first applies the current wordless font scale.
        if (isVisible) folderName?.mOPlusBtvExtV2?.updateTextSize(WordlessDesktopHelper.curFontScale, true)
        setTextVisible(isVisible)
        // Without a re-layout only the visibility changes.
        if (!isNeedRequestLayout) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "notifyTextVisible : folder view no need requestlayout")
            }
            return
        }
        // Small folders re-measure themselves in their cell layout, and previews recompute for
        // every folder.
        if (!folderInfo.hasExtendedGrids()) {
            mLauncher?.deviceProfile?.let {
                val lp = layoutParams as? CellLayoutLayoutParams
                if (lp != null) {
                    (curCellLayout as CellLayout).mShortcutsAndWidgets?.injectMeasureChild(this, lp, it)
                }
            }
        }
        getPreviewItemManager()?.forceRecomputePreviewDrawingParams()
    }

    /** Called when a workspace item is added to this folder. */
    override fun onAdd(rank: Int, item: ItemInfo) {
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        // Items of apps whose dots the app filter hides add nothing to the badge.
        if (!OplusAppFilter.isHideDot(mContext, item.targetComponent)) {
            mDotInfo.addDotInfo(mLauncher?.getDotInfoForItem(item))
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG, "updateColorDotOnAdd -- DotInfo=$mDotInfo, wasDotted=$wasDotted, wasNumber=$wasNumber")
        }
        updateColorDotState(mDotInfo.badgeType, wasDotted, wasNumber)

        // The download drawable is sized for the hotseat or for a folder child.
        val folderChildIconSizePx =
            if (isInHotseat) mHotseatIconSize
            else mLauncher?.deviceProfile?.folder()?.folderChildIconSizePx ?: 0
        // Store installs get a progress drawable cached for the item.
        if (item.mInstallState.isFromOplusAppStore && mInfo != null) {
            (item as? WorkspaceItemInfo)?.let { info ->
                val downloadProgressPreviewDrawable = DownloadProgressPreviewDrawable(
                    mContext, info, folderChildIconSizePx, mPreviewItemManager, false
                )
                FolderDownloadDrawableCache.addDownloadDrawable(info, downloadProgressPreviewDrawable)
            }
        }

        // Recomputes the pages and the indicator for the new count.
        onItemSizeChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recommended folders join the recommendation registry while attached.
        if (FeatureOption.sIsSupportFolderContentRecommend
            && mInfo.mRecommendId > 0
        ) {
            FolderRecommendUtils.addRecommendFolder(this)
        }

        if (mLauncher == null) {
            return
        }
        var all: View? = null
        val workspace: OplusWorkspace? = mLauncher?.workspace
        // Reports not exposed when the icon is not inside the workspace tree, and exposed when it
        // is on the current page or in the hotseat; icons on other pages report nothing.
        if (parent == null ||
            parent.parent == null ||
            workspace == null
        ) {
            // 未挂载到workspace页面
            exposureForWorkspace(false)
        } else {
            val hostParent = parent.parent
            if (hostParent === workspace.getChildAt(workspace.currentPage) ||
                hostParent is Hotseat
            ) {
                exposureForWorkspace(true)
            }
        }
        if (previewBackground.getBlurProp() != null) {
            com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper.registerBlurTransitionAnim(previewBackground.getBlurProp())
        }
        // Registers the state, folder-holder and drag listeners; onDetachedFromWindow removes
        // them.
        mLauncher?.stateManager?.addStateListener(this)
        mLauncher?.folderIconHolder?.addListener(this)
        mLauncher?.dragController?.addDragListener(this)
        var folderName = getFolderName()
        // The indicator always starts hidden on attach.
        indicator?.setAlpha(0f)
        val iconParent = parent?.parent
        if (mLauncher?.workspace != null) {
            all = mLauncher?.workspace?.getChildAt(mLauncher?.workspace?.currentPage?:0)
        }
        // 当前非Workspace页面且刚已经隐藏时要展示
        if (iconParent == all) {
            // 在workspace页面
            if (folderName != null && folderName.getVisibility() == View.VISIBLE && folderName.getAlpha() == 0f) {
                indicatorShowing = false
                folderName.setAlpha(1f)
            }
        } else {
            // 非workspace
            if (AppFeatureUtils.isFoldScreen() && !indicatorShowing &&
                folderName != null && folderName.getVisibility() == View.VISIBLE && folderName.getAlpha() == 0f
            ) {
                // 如果为折叠屏设备 && 当前指示器未展示 && 当前指示器可见&&alpha==0,展示indicator
                folderName.setAlpha(1f)
            }
        }
        // The name gets its shadow, and its text alpha is applied again.
        folderName.mOPlusBtvExtV2.setTitleShadowEnable(true)
        folderName.setTextAlpha(folderName.mTextAlpha)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onAttachedToWindow: mExposureWorkSpace = $exposureWorkSpace"
            )
        }
    }

    override fun onBackGroundChange() {
        // 初始化PreviewBackground
        var mBgDrawable = previewBackground.mBgDrawable
        // Re-initialises the background drawable, and only if one exists.
        if (mBgDrawable == null) {
            return
        }
        previewBackground.initBgDrawable(context, this, mActivity)
    }

    override fun onDetachedFromWindow() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDetachedFromWindow: ")
        }
        // Resets the hover flags before the base detach.
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        super.onDetachedFromWindow()
        // Undoes what onAttachedToWindow registered, and removes the pending dot runnables and the
        // global layout listener.
        if (FeatureOption.sIsSupportFolderContentRecommend
            && mInfo.mRecommendId > 0
        ) {
            FolderRecommendUtils.removeRecommendFolder(this)
        }

        // Clean up the notification dot
        this.removeCallbacks(mHideDotRunnable)
        this.removeCallbacks(mShowDotRunnable)
        if (previewBackground.getBlurProp() != null) {
            com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper.unRegisterBlurTransitionAnim(previewBackground.getBlurProp())
        }
        if (mLauncher != null) {
            mLauncher?.stateManager?.removeStateListener(this)
            if (mLauncher?.folderIconHolder != null) {
                mLauncher?.folderIconHolder?.removeListener(this)
            }
        }
        if (mLauncher?.dragController != null && mLauncher?.dragController?.hasDragListener(this) == true) {
            mLauncher?.dragController?.removeDragListener(this)
        }
        AppLimitedStartUpManager.getInstance(context).removeCallBack(this)
        if (mGlobalLayoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
            mGlobalLayoutListener = null
        }
    }

    override fun onDragEnd() {
        // A showing indicator keeps the name hidden after the drag.
        if (indicatorShowing) {
            val folderName = getFolderName()
            folderName?.alpha = 0f
        }
        mInDragging = false
        // The frame returns only when the dragged view was this icon and the launcher is in the
        // toggle bar.
        val isDragDestroyedIcon: Boolean =
            if (mDragObject != null && mDragObject?.originalView != null) {
                mDragObject?.originalView == this
            } else {
                false
            }
        if (isDragDestroyedIcon
            && mLauncher != null
            && mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true
        ) {
            mStrokeManager?.activeResizeFrameAnim(
                ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT,
                null
            )
        }
        mDragObject = null
    }

    override fun onDragEnter(dragInfo: ItemInfo) {
        // Nothing happens without a live folder or for items the folder refuses.
        if (folder == null || folder.isDestroyed || !willAcceptItem(dragInfo)) {
            return
        }
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        }
        mInDragging = true
        val containerView = getContainerView(false)
        var layout: CellLayout? = null
        val lp = containerView?.layoutParams as? CellLayoutLayoutParams
        // The cell layout is the container's grandparent, when that is a cell layout.
        if (containerView.parent.parent is CellLayout) {
            layout = containerView.parent.parent as CellLayout
        }
        // Snaps to the landing page, scales the drag in and shows the accept animation at the
        // container's cell.
        snapDesPageForDrag()
        mLauncher?.dragController?.animScaleIn(true)
        lp?.let {
            mBackground.animateToAccept(layout, it.cellX, lp.cellY, it.cellHSpan, lp.cellVSpan)
        }

        // Only small folders, with a simple item that has no extended grid dragged in, arm the 800
        // ms open alarm.
        if (!mInfo.hasExtendedGrids() && !dragInfo.hasExtendedGrids()) {
            if (dragInfo is AppInfo || dragInfo is WorkspaceItemInfo || dragInfo is PendingAddShortcutInfo) {
                mOpenAlarm.setOnAlarmListener(mOpenListener)
                mOpenAlarm.setAlarm(800)
            }
        }
    }

    override fun onDragExit() {
        var dragTargetLayout: CellLayout?
        dragTargetLayout =  mLauncher?.workspace?.dragTargetLayout
        // Outside overview with no drag target layout, the base exit runs without snapping back.
        if (dragTargetLayout == null && mLauncher?.isInState(LauncherState.OVERVIEW) != true) {
            super<FolderIcon>.onDragExit()
            mInDragging = false
            return
        }
        // Returns to the original page only when no items were dropped.
        if (previewItemManager.dropItems.isEmpty()) {
            snapToOriginalPage(false)
        }
        super<FolderIcon>.onDragExit()
        mInDragging = false
    }

    override fun onDragStart(dragObject: DropTarget.DragObject, options: DragOptions) {
        // A scroll in progress keeps the previously saved page.
        if (!mIsScrolling) {
            originalPage = previewItemManager.mPreviewPage
        }
        // Asks the desktop drag view's blur drawable to show its texture stroke.
        val dragView = getLauncher().findViewById<OplusDragView>(R.id.desktop_drag_view)
        if (dragView != null && dragView.contentView != null
            && dragView.contentView.background is LayerBlurDrawable
        ) {
            val drawable = dragView.contentView.background as LayerBlurDrawable
            drawable.setTempShowOrHideTextureStroke(true)
        }
        mFocusHoverAnimManager?.resetAllFlagImmediatelyImp(false)
        mDragObject = dragObject
        LogUtils.d(
            TAG,
            "onDragStart originalPage = $originalPage, isscrolling = $mIsScrolling "
        )
    }

    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        super.onDragStateChange(isDragging, hasAnimation)
        isDraggingOrAnim =
            !(!isDragging && !hasAnimation) // true：拖拽中或拖拽结束，但是有动画; false:不处于拖拽也没有动画
        // Publishes the flag for all folders and hides the preview dots while it holds.
        FolderManager.setIsFolderConvertAnimating(isDraggingOrAnim)
        forceHideParamsDot(isDraggingOrAnim)
        // While scrolling, the scroll end action handles the name and indicator.
        if (mIsScrolling) {
            return
        }
        // During a drag or animation both the name and the indicator are hidden.
        if (isDraggingOrAnim) {
            val folderName = getFolderName()
            val indicator = indicator
            folderName?.animate()?.cancel()
            indicator?.animate()?.cancel()
            indicator?.alpha = 0f
            folderName.alpha = 0f
            return
        }
        // Otherwise the name fades back in over 120 ms, unless the indicator is standing in for
        // it.
        if (!indicatorShowing) {
            val interpolator: Interpolator = AnimationConstant.PATH_INTERPOLATOR_2
            playFolderNameAnimation(true, interpolator, 120, 0)
        }
    }

    override fun onDropBatch(
        dragViewList: List<BatchDragView>,
        dragObject: DropTarget.DragObject,
        finalRect: Rect,
        scaleRelativeToDragLayer: Float,
        reorderIcon: Boolean
    ) {
        // Hands the batch to the drop manager; the dragObject argument is not passed on.
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDrop(dragViewList, finalRect, scaleRelativeToDragLayer, reorderIcon)
        }
    }

    fun onDropWithSpring(
        dragViewList: List<BatchDragView>,
        finalRect: Rect?,
        scaleRelativeToDragLayer: Float,
        reorderIcon: Boolean,
        deltaScrollX: Int
    ): SpringAnimationSet? {
        // Returns the drop manager's spring set, or null without a drop manager.
        return if (mFolderDropManager != null) {
            mFolderDropManager!!.onDropWithSpring(
                dragViewList,
                finalRect,
                scaleRelativeToDragLayer,
                reorderIcon,
                deltaScrollX
            )
        } else null
    }

    fun onDropFolder(
        dragInfo: ItemInfo,
        dragViewList: List<BatchDragView>,
        dragView: DragView<*>,
        srcFolderIcon: FlexibleFolderIcon,
        dragViewRect: Rect,
        destFolderRect: Rect,
        remainderWidth: Float,
        remainderHeight: Float
    ) {
        // Forwards a folder-on-folder drop to the drop manager.
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDropFolder(
                dragInfo,
                dragViewList,
                dragView,
                srcFolderIcon,
                dragViewRect,
                destFolderRect,
                remainderWidth,
                remainderHeight
            )
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // In a zoomed top window without window focus, the focus change is ignored, including the
        // base handling.
        val topWindowZoom = ActivityManagerWrapper.getInstance().isTopWindowZoom()
        if (topWindowZoom && !hasWindowFocus()) {
            LogUtils.d(TAG, "onFocusChanged but window don't have focus ")
            return
        }
        // Losing focus shows the blur texture stroke again; the focus frame animation then plays.
        if (!gainFocus) {
            val drawable: LayerBlurDrawable? = mBackground.mBgDrawable as? LayerBlurDrawable
            drawable?.setTempShowOrHideTextureStroke(true)
        }
        mFocusHoverAnimManager?.startFocusFrameAnim((!gainFocus))
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onFolderClose(currentPage: Int) {
        super.onFolderClose(currentPage)
        // Clears any press tint left on the preview when the folder closes.
        restoreDarkColorFilter()
    }

    /**
     * 内部的mPreviewPage、mCurrentPreviewItems会根据需求进行更改
     */
    fun onItemSizeChanged() {
        // 记录当前页元素
        mCurrentPreviewItems.clear()
        // Clears the cached preview drawables before reading the page again.
        mPreviewItemManager.clearPreviewDrawables()
        var newPageItems = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        // A later page left with a single item is replaced by the page before it. The scroll
        // distance is set to match, for example 1 × 200 px for page 1, and originalPage follows if
        // it pointed at the dropped page.
        if (newPageItems.size == 1 && previewItemManager.mPreviewPage > 0) {
            val resetOriginalPageParams = originalPage == previewItemManager.mPreviewPage
            previewItemManager.mPreviewPage = previewItemManager.mPreviewPage - 1
            // 重新获取
            newPageItems = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
            // 手动更新滚动距离
            updateScrollDistance(
                previewItemManager.mPreviewPage.toFloat() * previewBackground.mPreviewSizeX
            )
            if (resetOriginalPageParams) {
                originalPage = previewItemManager.mPreviewPage
            }
        }
        // Rebuilds the current page, then resets the side pages so the next scroll reloads them.
        previewItemManager.recreateCurrentPage();


        mCurrentPreviewItems.addAll(newPageItems)
        updateIndicator()
        leftPage = -1 // reset left page
        rightPage = -1 // reset right page
        requestLayout()
    }


    override fun onItemsChanged(animate: Boolean) {
        // Drag or animation blocks the refresh, so running animations keep their params.
        if (isDraggingOrAnim) {
            LogUtils.i(TAG, "Block mCurrentPageParams updates while in resize!")
            return
        }
        mPreviewItemManager.clearPreviewDrawables()
        previewItemManager.updatePageParamsWithAnimation(animate)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "item changed, load folder drawable")
        }
        // Only an existing snapshot is rebuilt.
        if (mFolderIconDrawable != null) {
            loadFolderIconDrawable()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (touchController != null) {
            touchController!!.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 重新布局后按需重新计算预览绘制参数
     *
     * @param changed 重新布局是否有变化
     * @param left    重新计算布局的左边
     * @param top     重新计算布局的上边
     * @param right   重新计算布局的右边
     * @param bottom  重新计算布局的下边
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mLauncher != null) {
            var topBaseState: ToggleBarBaseState? = null
            if (mLauncher is com.android.launcher.Launcher) {
                val launcher = mLauncher as com.android.launcher.Launcher?
                topBaseState = launcher?.toggleBarManager?.topState
            }
            // ToggleBar 不处于布局状态时，重新计算ItemDrawing的DrawingParams
            if (topBaseState !is ToggleBarLayoutState) {
                // Recomputes only when the toggle bar is not in its layout state.
                mPreviewItemManager.recomputePreviewDrawingParams()
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Hotseat icons are padded so the hotseat icon size sits centred; height 200 and size 120
        // give 40 px top and bottom.
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val launcher = mLauncher
        if (launcher != null) {
            // -101 is the hotseat container: center the hotseat-sized icon in the measured area
            if (mInfo.container == -101) {
                // Big simple mode keeps its existing padding.
                if (!LauncherModeManager.getInstance().isInBigSimpleMode()) {
                    val verticalPadding = (heightSize - mHotseatIconSize) / 2
                    val horizontalPadding = (widthSize - mHotseatIconSize) / 2
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                }
            } else if (mLayoutHorizontal) {
                // Horizontal layout centres the folder icon size vertically and keeps the side
                // padding.
                val verticalPadding = (heightSize - launcher.deviceProfile.folder().folderIconSizePx) / 2
                setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRecommendContentChanged() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onRecommendContentChanged")
        }
        // Recomputes pages and redraws after the recommended items change.
        onItemSizeChanged()
        invalidate()
    }

    fun onScrollPageEnd() {
        // Clears the flag, then posts the end action after SCROLL_END_ANIMATION_DELAY, replacing
        // any earlier post.
        mIsScrolling = false
        cancelExeScrollEndAction()
        handler?.postDelayed(scrollEndActionRunnable, SCROLL_END_ANIMATION_DELAY)
        onScrollPageEndCallback?.onScrollPageEnd()

        // Restores the alpha of the preview drawables after the scroll.
        getPreviewItemManager().resetPreviewDrawableAlpha()
    }

    fun onScrollPageStart() {
        // Refreshes the side pages after any limit change, ends running drops and hover flags, and
        // cancels the pending end action.
        mIsScrolling = true
        updatePageParamsForLimitChanged()
        mFolderDropManager?.endDropAnim()
        mFolderDropManager?.endBatchDropping()
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        cancelExeScrollEndAction()

        // When the indicator is not yet showing, it is made visible at alpha 0, given dots if it
        // has none, and faded in.
        if (!indicatorShowing) {
            val indicator = indicator
            if (indicator == null || indicator.visibility != VISIBLE) {
                if (indicator != null) {
                    indicator.visibility = VISIBLE
                }
                if (indicator != null) {
                    indicator.alpha = 0f
                }
            }
            if (indicator != null && indicator.dotsCount == 0) {
                updateIndicator()
            }
            scrollStartAnimation()
        }
    }

    override fun onTitleChanged(titleStr: CharSequence) {
        // The displayed name is built from the new title, and then the new title is stored.
        folderName.text = FolderNameHelper.getDisplayName(
            mContext,
            titleStr
        )
        mInfo.title = titleStr
        // A title the user sets clears the system folder mark.
        mInfo.isSysFolder = false
        this.contentDescription = context.getString(R.string.folder_name_format, titleStr)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val launcher = mLauncher as? com.android.launcher.Launcher
        val toggleBarManager = launcher?.toggleBarManager
        val topState = toggleBarManager?.getTopState()
        // The arrange state refuses all touches, and an open card store in the toggle bar swallows
        // them.
        if (topState is ToggleBarArrangeState) {
            LogUtils.i(TAG, "instate ToggleBarArrangeState return false!!!")
            return false
        }
        val isInCardStore = ToggleBarUtils.cardStoreOpen
        val isInToggle = isInCardStore && mLauncher?.stateManager?.getState() === LauncherState.TOGGLE_BAR
        if (isInCardStore && isInToggle) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Down records the raw position and starts the press feedback only inside the
                // valid area; a down outside returns false.
                downX = event.rawX
                downY = event.rawY
                if (!isEventInValidTouchArea(event)) {
                    return false
                }
                doPressFeedbackAnim(event, true)
            }

            MotionEvent.ACTION_MOVE -> {
                // Moving out of the valid area releases the press feedback.
                if (!isEventInValidTouchArea(event)) {
                    doPressFeedbackAnim(event, false)
                }
            }

            MotionEvent.ACTION_UP -> {
                doPressFeedbackAnim(event, false)
                onClickContainer(this)
                // A small folder clicks when the finger moved past the hover tap slop between down
                // and up, only while enabled and with no popup showing.
                if (this.isEnabled && OplusPopupContainerWithArrow.isPopupDismissed() && !hasExtendedGrids()
                    && (Math.abs(event.rawY - downY) > hoverTapSlop || Math.abs(
                        event.rawX - downX
                    ) > hoverTapSlop)
                ) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG,
                            "onTouchEvent ACTION_UP try click small folder"
                        )
                    }
                    performClick()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // Cancel clears the press tint, and resets the press scale unless this icon is the
                // view being dragged.
                restoreDarkColorFilter()
                var dragView: View? = null
                var originalView: View? = null
                if (mLauncher != null) {
                    dragView = mLauncher?.dragController?.dragView
                    originalView = mLauncher?.dragController?.dragObject?.originalView as? View
                }
                if (dragView == null || originalView !== this) {
                    getIconPressAnimManager()?.cancel()
                    resetPressAnimStateForLongClick(true)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performCreateAnimation(
        destInfo: ItemInfo?, destView: View?,
        srcInfo: ItemInfo?, srcView: View?, d: DropTarget.DragObject?, dstRect: Rect?,
        scaleRelativeToDragLayer: Float
    ) {
        super.performCreateAnimation(
            destInfo,
            destView,
            srcInfo,
            srcView,
            d,
            dstRect,
            scaleRelativeToDragLayer
        )
        // The flag is set to true first so that the next call sees a change and replays the dot
        // animation.
        forceHideParamsDot = true
        forceHideParamsDot(false)
    }

    /**
     * 快速拖拽添加批量拖拽的图标
     */
    override fun performCreateAnimationBatch(
        destInfo: ItemInfo,
        destView: View?,
        dragViewList: List<BatchDragView>?,
        d: DropTarget.DragObject?,
        dstRect: Rect?,
        scaleRelativeToDragLayer: Float
    ) {
        // Gets a selectable destination view ready for the create animation.
        if (destView is ISelectable<*>) {
            prepareCreateAnimation(destView as ISelectable<View>)
        }
        // The destination item is added using its final info. Shortcut containers and
        // extended-grid icons load a 1x1 morph icon first.
        if (destInfo is WorkspaceItemInfo) {
            val finalItemInfo = IconUtils.getFinalItemInfo(destInfo)
            val newItemInfo = finalItemInfo ?: destInfo
            if (destView is ShortcutContainer || (destView is BubbleTextView && destView.hasExtendedGrids())) {
                newItemInfo.bitmap =
                    newItemInfo.loadFromMorphIconCache(1, 1)
            }
            BigFolderUtil.updateItemDatabase(newItemInfo)
            addItem(newItemInfo)
        }
        // A shortcut container destination is updated, then deleted, through the model writer.
        if (destInfo is ShortcutContainerInfo) {
            (launcher?.getModelWriter() as? com.android.launcher3.model.OplusModelWriter)?.updateItemInSCAndDeleteSC(destInfo)
        }
        val firstItemAnimation = getFirstItemAnimation(false, null)
        if (firstItemAnimation != null) {
            firstItemAnimation.start()
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "performCreateAnimation(), folderPreviewItemAnim is null.")
            }
        }
        // The batch then drops into the folder; the call needs all three arguments to be non-null.
        onDropBatch(dragViewList!!, d!!, dstRect!!, scaleRelativeToDragLayer, true)
    }


    fun playItemDotAnimation() {
        // Plays only when some current-page param can show a dot or a number.
        if (!checkNeedPlayDotAnim()) {
            return
        }
        dotAnim = ValueAnimator.ofFloat(0f, 1f)
        // Drives the preview dots from 0 to 1 over 400 ms, resetting their scale to 0 as it
        // starts.
        dotAnim.addUpdateListener(PageIndicatorUpdateListener(this, 1))
        dotAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                getPreviewItemManager().mDotScale = 0f
            }
        })
        dotAnim.duration = 400
        dotAnim.interpolator = AnimationConstant.PATH_INTERPOLATOR_1
        dotAnim.addListener(ItemDotAnimationStartListener())
        dotAnim.addListener(ItemDotAnimationEndListener())
        dotAnim.start()
    }

    fun prepareCreateAnimation(totalWidth: Int, totalHeight: Int) {
        mPreviewItemManager.prepareCreateAnimation(totalWidth, totalHeight)
    }

    fun reSetFolderIconDrawable() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reSetmFolderIconDrawable: ")
        }
        mFolderIconDrawable = null
    }

    fun resetPressAnimStateForLongClick(animate: Boolean) {
        val view = getContainerView(false) ?: return
        view.clearAnimation()
        (mBackground as? OplusPreviewBackground)?.updateBgColorFilter()
        // An icon already at scale 1, or a big folder, needs no reset once the tint is refreshed.
        if (view.scaleX == 1f || isBigFolderIcon()) {
            return
        }
        val iconPressAnimManager = getIconPressAnimManager()
        // Animates the scale back to 1 with the manager's reset duration, or snaps it there
        // directly.
        if (animate && iconPressAnimManager != null) {
            val oa = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, 1f).apply {
                interpolator = Interpolators.FAST_OUT_SLOW_IN
                duration = iconPressAnimManager.resetPressDuration
            }
            oa.start()
        } else {
            view.scaleX = 1.0f
            view.scaleY = 1.0f
        }
    }

    fun restoreDarkColorFilter() {
        val enable =
            HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable()
        // Under high-temperature protection the tint is left in place.
        if (!enable) {
            val params = previewItemManager?.currentPageParams
            params?.forEach { clearPreviewColorFilter(it) }
        }
    }

    fun setConvertUseAdjustResponse(isConvertUseAdjustResponse: Boolean) {
        this.isConvertUseAdjustResponse = isConvertUseAdjustResponse
    }

    fun setDotAnim(dotAnim: ValueAnimator) {
        this.dotAnim = dotAnim
    }

    override fun setDotInfo(dotInfo: FolderDotInfo) {
        // Reads the badge type from the new info, and the old state from the current one, before
        // swapping.
        val badgeType: Int = dotInfo.getBadgeType()
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        mDotInfo = dotInfo
        updateColorDotState(badgeType, wasDotted, wasNumber)
    }

    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        mDrawFocusFlag = drawFocusFlag
        // Gaining focus hides the blur texture stroke and resets the hover flags unless the icon
        // is hovered.
        if (mDrawFocusFlag) {
            ((mBackground!!.mBgDrawable as? LayerBlurDrawable))?.setTempShowOrHideTextureStroke(false)
            mFocusHoverAnimManager?.apply {
                if (!this@FlexibleFolderIcon.hasHoverFlag()) {
                    resetAllFlagImmediately(false)
                }
            }
        }
    }

    override fun setDrawHoverFlag(drawHoverFlag: Boolean) {
        mDrawHoverFlag = drawHoverFlag
    }

    fun setExposureWorkSpace(exposureWorkSpace: Boolean) {
        this.exposureWorkSpace = exposureWorkSpace
    }

    fun setFallenClick(isFallenClick: Boolean) {
        this.isFallenClick = isFallenClick
    }

    fun setForceHideParamsDot(forceHideParamsDot: Boolean?) {
        this.forceHideParamsDot = forceHideParamsDot
    }

    override fun setGlobalLayoutListener(globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?) {
        mGlobalLayoutListener = globalLayoutListener
    }

    fun setHoverClick(click: Boolean) {
        this.isHoverClick = click
    }

    fun setHoverFolderScale(scale: Float) {
        hoverFolderScale = scale
    }

    fun setHoverLastFolderDownIndex(index: Int) {
        mHoverLastFolderDownIndex = index
    }

    fun setIconFalling(isIconFalling: Boolean) {
        this.isIconFalling = isIconFalling
    }

    fun setIconHovering(iconHovering: Boolean) {
        mIconHovering = iconHovering
    }

    override fun setIconPressAnimManager(iconPressAnimManager: IconPressAnimManager) {
        val view = getContainerView(false)
        // Stores the manager on this icon or on the group, matching where getIconPressAnimManager
        // reads it from.
        if (view === this) {
            mFolderIconPressAnimManager = iconPressAnimManager
        } else {
            if (view is IGroupView) {
                val groupView = view as IGroupView
                val currentView = groupView.getCurrentVisibleView(false)
                if (currentView === this) {
                    groupView.setIconPressAnimManager(iconPressAnimManager)
                } else {
                    mFolderIconPressAnimManager = iconPressAnimManager
                }
            } else {
                mFolderIconPressAnimManager = iconPressAnimManager
            }
        }
    }

    override fun setIconVisible(visible: Boolean) {
        super.setIconVisible(visible)
        // A visible icon re-binds its background drawable to the background view, which is shown
        // or hidden unless its drawing is delegated.
        if (mBackground.mBgView != null && mBackground.mBgDrawable != null) {
            if (visible && getVisibility() == VISIBLE) {
                mBackground.mBgDrawable.setCallback(mBackground.mBgView)
                mBackground.mBgView.setImageDrawable(mBackground.mBgDrawable)
            }
            if (!mBackground.drawingDelegated()) {
                mBackground.mBgView.setVisibility(if (visible) VISIBLE else INVISIBLE)
            }
        }
    }

    fun setOnScrollPageEndCallback(callback: OnScrollPageEndCallback?) {
        onScrollPageEndCallback = callback
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Big folders always have zero padding, whatever onMeasure requests.
        if (!mInfo.hasExtendedGrids()) {
            super.setPadding(left, top, right, bottom)
        } else {
            super.setPadding(0, 0, 0, 0)
        }
    }

    /*
             * (non-Javadoc)
             *
             * @see android.view.View#setTag(java.lang.Object)
             */
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        // A FolderInfo tag also becomes mInfo.
        if (tag is FolderInfo) {
            mInfo = tag
        }
    }

    override fun setTextVisible(v: Boolean) {
        // A big folder keeps its text unchanged while a page snap is running.
        if (mInfo.hasExtendedGrids()) {
            val touchController = touchController
            if (touchController != null && touchController.isSnapPageAnimRunning) {
                return
            }
        }
        val folderName = folderName
        // Refreshes the displayed name first when it no longer matches the title.
        if (v && Folder.isShouldUpdateDisplayName(
                folderName?.getText(),
                mInfo.title
            )
        ) {
            onTitleChanged(mInfo.title)
        }
        super<IMultipleSizeGroupView>.setTextVisible(if (v) folderName.shouldTextBeVisible() else v)
        // The text becomes visible only when no icon fall is being handled.
        if (v && folderName.shouldTextBeVisible()) {
            if (mLauncher != null && !(mLauncher as com.android.launcher.Launcher).getIconFallenStatesTouchController()
                    .getIconFallenAnimationManager().isHandingIconFallenState()
            ) {
                folderName.setTextVisibility(true)
                folderName.invalidate()
            }
        }
        // A drag or animation keeps the name hidden.
        if (isDraggingOrAnim && folderName != null) {
            folderName.setAlpha(0f)
        }
    }

    override fun setTitleName(activity: ActivityContext?) {
        // Sets the display name, the text size for the icon column and the title shadow, then
        // hides the text when folder names are switched off.
        val folderName = folderName
        if (folderName != null) {
            folderName.setText(
                FolderNameHelper.getDisplayName(
                    launcher, folderInfo.title
                )
            )
        }
        if (folderName != null) {
            folderName.compoundDrawablePadding = 0
        }
        if (launcher != null) {
            val dp = launcher.getDeviceProfile()
            if (folderName != null) {
                folderName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dp.icon().getIconTextSizeCol().toFloat()
                )
            }
        }
        if (folderName != null) {
            folderName.mOPlusBtvExtV2?.setTitleShadowEnable(true)
        }
        if (FolderManager.folderNameSwitchOff()) {
            setTextVisible(false)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Showing a small folder shows its text too; the background is re-bound as in
        // setIconVisible.
        if (visibility == VISIBLE && !isBigFolderIcon()) {
            setTextVisible(true)
        }
        if (mBackground.mBgView != null && mBackground.mBgDrawable != null && visibility == VISIBLE) {
            mBackground.mBgDrawable.setCallback(mBackground.mBgView)
            mBackground.mBgView.setImageDrawable(mBackground.mBgDrawable)
            if (!mBackground.drawingDelegated()) {
                mBackground.mBgView.setVisibility(visibility)
            }
        }
    }

    fun showParamsDotImmediately() {
        // Ends both dot animators at once so the dots draw in their final state.
        if (dotAnim.isRunning()) {
            dotAnim.cancel()
            invalidate()
        }
        if (currentSingeDotAnim.isRunning()) {
            currentSingeDotAnim.cancel()
            invalidate()
        }
    }

    fun interface OnScrollPageEndCallback {
        fun onScrollPageEnd()
    }

    fun updateClickListener(title: BubbleTextView?, indicator: COUIPageIndicator2?) {
        var title: BubbleTextView? = title
        var indicator: COUIPageIndicator2? = indicator
        // Falls back to this icon's own name and indicator; clicks on either go through onClick.
        title = if ((title != null)) title else getFolderName()
        if (title != null) {
            title.setOnClickListener(
                { v -> onClick(v) }
            )
        }
        indicator = if ((indicator != null)) indicator else this.indicator
        if (indicator != null) {
            indicator.setOnClickListener(
                { v -> onClick(v) }
            )
        }
    }

    fun updateCurPage(index: Int) {
        val prePage = getPreviewItemManager().mPreviewPage
        // Moves to the new page, updates the indicator, logs the scroll and re-arms both exposure
        // alarms for the new page.
        if (index == prePage) {
            return
        }
        getPreviewItemManager().mPreviewPage = index
        getPreviewItemManager().recreateCurrentPage()
        try {
            val pageIndicator: COUIPageIndicator2? = this.indicator
            if (prePage != index) {
                pageIndicator?.setCurrentPosition(index)
                FolderStatisticsManager.getInstance().statScrollBigFolder(
                    info,
                    prePage,
                    index,
                    getFolder()?.sOPlusFolderExtV2?.isFolderRealOpened() == true
                )
                if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
                    if (mInfo.mRecommendId > 0) {
                        if (mReportAlarm.alarmPending()) {
                            mReportAlarm.cancelAlarm()
                        }
                        mReportAlarm.setOnAlarmListener(mReportAlarmListener)
                        mReportAlarm.setAlarm(1000L)
                    }
                }
                if (mBadgeAlarm.alarmPending()) {
                    mBadgeAlarm.cancelAlarm()
                }
                mBadgeAlarm.setOnAlarmListener(mBadgeAlarmListener)
                mBadgeAlarm.setAlarm(1000L)
            }
        } catch (throwable: Throwable) {
            LogUtils.w("FlexibleFolderIcon", "updateCurPage : IndexOutOfBoundsException ", throwable)
        }
    }

    fun snapToClosingPage(targetIndex: Int) {
        var targetIndex = targetIndex
        // Highlight display shifts the index by DEL_ICON_NUM before paging.
        if (mInfo.isCurrentDisplayHighLightGrid()) {
            targetIndex += SizeSpacingConfig.DEL_ICON_NUM
        }
        // The page holding the index: with 4 per page, index 5 gives 1. An exact multiple such as
        // 8 gives 2 if 3 pages exist, and 1 if only 2 do.
        val snapPage =
            if (targetIndex % getFolderInfo().getMaxPreviewIconWithoutStacked() == 0) if (targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() < this.iconPageNum) targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() else targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() - 1 else targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked()
        // snapPage不需要加1
        touchController?.snapToPage(snapPage, false)
    }

    override fun snapToFirstPage() {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "FlexibleFolderIcon",
                "snapToFirstPage: mPreviewPage = " + mPreviewItemManager.mPreviewPage + ", mIsScrolling = " + mIsScrolling
            )
        }
        // Snaps only when not scrolling and away from page 0.
        if (!mIsScrolling && mPreviewItemManager.mPreviewPage > 0) {
            touchController?.snapToPage(0, true)
        }
    }

    fun snapToOriginalPage(checkCurrentPage: Boolean) {
        val pageNum: Int = this.iconPageNum
        // Clamps the saved page to the last page; with no pages it becomes -1 and nothing snaps.
        originalPage = if (originalPage < pageNum) originalPage else pageNum - 1
        if (-1 != originalPage) {
            val currentPage: Int = getPreviewItemManager().mPreviewPage
            val targetPage = originalPage
            // Snaps when the page differs, or always when checkCurrentPage is false.
            if (currentPage != targetPage || !checkCurrentPage) {
                touchController?.snapToPage(targetPage, true)
            }
        }
    }

    override fun toString(): String {
        // Debug dump of the title, cell, text layout, layout rule, background state and cached
        // preview pages, followed by logForever.
        val sb = StringBuffer(super.toString())
        sb.append(", toString [ ")
        if (mInfo != null) {
            sb.append("title = { ")
            val title: CharSequence? = mInfo.title
            sb.append((if (title != null) title else ""))
            sb.append(", (cellX,cellY)=(")
            sb.append(mInfo.getCellX())
            sb.append(",")
            sb.append(mInfo.getCellY())
            sb.append(")}")
        }

        val textLayout: View? = getFolderName()
        if (textLayout != null && textLayout.getLayoutParams() is FrameLayout.LayoutParams) {
            val params: FrameLayout.LayoutParams =
                textLayout.getLayoutParams() as FrameLayout.LayoutParams
            sb.append(", text layout = { padding = [")
            sb.append(textLayout.getPaddingLeft())
            sb.append("-")
            sb.append(textLayout.getPaddingTop())
            sb.append("-")
            sb.append(textLayout.getPaddingRight())
            sb.append("-")
            sb.append(textLayout.getPaddingBottom())
            sb.append("], margin = [ ")
            sb.append(params.marginStart)
            sb.append("-")
            sb.append(params.marginEnd)
            sb.append(" ]}")
        }

        if (mIconHovering) {
            sb.append(", mIconHovering = true")
        }
        if (mPreviewLayoutRule != null) {
            sb.append(", mPreviewLayoutRule={ ")
            sb.append(mPreviewLayoutRule.toString())
            sb.append(" }")
        }

        if (mBackground != null) {
            sb.append(", mBackground={ ")
            sb.append(mBackground.toString())
            sb.append(" }, bgState={ iconVisible=")
            sb.append(this.iconVisible)
            sb.append(", fallenOrConverting=")
            sb.append(inIconFallenOrConverting())
            sb.append(", iconFalling=")
            sb.append(this.isIconFalling)
            sb.append(", convertAnim=")
            sb.append(this.mInConvertAnim)
            sb.append(", resizeFrame=")
            sb.append(this.mIsResizeFrameShow)
            sb.append(", bgParams=")
            sb.append(if (mBgParams != null) mBgParams.toString() else "null")
            sb.append(", drawingDelegated=")
            sb.append(mBackground.drawingDelegated())

            val bgView: View? = mBackground.mBgView
            if (bgView != null) {
                sb.append(", bgView=vis=")
                sb.append(bgView.getVisibility())
                sb.append(" wh=")
                sb.append(bgView.getWidth())
                sb.append("x")
                sb.append(bgView.getHeight())
            } else {
                sb.append(", bgView=null")
            }

            sb.append(", bgDrawable=")
            sb.append(bgDrawableForDump(mBackground.mBgDrawable))
            sb.append(" }")
        }

        if (mPreviewItemManager != null) {
            val map = mPreviewItemManager.mPreviewCacheDrawables
            if (!map.isEmpty()) {
                sb.append(
                    ", mFolderPreviewDrawables (pageSize=" + mPreviewItemManager.mPreviewCacheDrawables.size + ") { "
                )
                for (entry in mPreviewItemManager.mPreviewCacheDrawables.entries) {
                    val key = entry.key
                    val value = entry.value
                    sb.append("page = [$key] - {")
                    if (value != null && !value.itemList.isEmpty()) {
                        sb.append("{")
                        for (previewItem in value.itemList) {
                            sb.append("[$previewItem] ")
                        }
                        sb.append("}")
                    }
                    sb.append("}")
                }
                sb.append(" }")
            }
        }

        sb.append(" ]")
        return sb.toString() + logForever()
    }

    fun updateIndicator() {
        val folder = folderInfo
        // Only 2x2 folders have pages to show.
        if (folder.hasGrid2x2()) {
            val pageCount = iconPageNum
            indicator?.setDotsCount(pageCount)
            LogUtils.d(TAG, "updateIndicator: pageCount = $pageCount")
        }
    }

    override fun updateItemIconLayout(value: Float, params: ItemResizeFrameAnimUtils.LayoutParamType) {
        // Each resize-frame step writes one field of mBgParams and redraws; widths and heights are
        // rounded to whole pixels.
        when (params) {
            ItemResizeFrameAnimUtils.LayoutParamType.TOP_MARGIN -> {
                mBgParams?.y = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.LEFT_MARGIN -> {
                mBgParams?.x = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.WIDTH -> {
                mBgParams?.sizeX = AlphaRounder.round(value)
            }
            ItemResizeFrameAnimUtils.LayoutParamType.HEIGHT -> {
                mBgParams?.sizeY = AlphaRounder.round(value)
            }
            ItemResizeFrameAnimUtils.LayoutParamType.CANVAS_TRANS_X -> {
                mBgParams?.tranX = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.RADIUS -> {
                mBgParams?.radius = value
            }
            else -> {
            }
        }
        invalidate()
    }

    override fun updateItemIconPreview() {
        // Re-applies the background, then recomputes the pages and the saved initial params.
        mBackground.setBackground(this)
        onItemSizeChanged()
        updateSaveInitParams()
    }

    override fun updateNotifyDotAlpha(alpha: Float) {
        val dotParams = mDotParams ?: return
        // Alpha arrives as 0 to 1 and is stored as 0 to 255, so 0.5 becomes 127.5.
        dotParams.alpha = alpha * 255
        invalidate()
    }

    fun updatePreview() {
        // Rebuilds the preview items without animation and redraws.
        mPreviewItemManager.updatePreviewItems(false)
        invalidate()
    }

    override fun updatePreviewItems(itemCheck: Predicate<WorkspaceItemInfo?>?) {
        mPreviewItemManager.updatePreviewItems(itemCheck)
    }

    fun updateScrollDistance(scrollX: Float, needUpdateIndicator: Boolean = true) {
        val previewWidth: Float = previewBackground.mPreviewSizeX.toFloat()
        // The page indices on either side of the scroll offset. With 200 px pages, 300 px gives
        // right 2 and left 1, and each side is swapped in right-to-left layouts.
        var rightPageTemp = checkPageValid(ceil(scrollX / previewWidth).toInt())
        var leftPageTemp = checkPageValid(floor(scrollX / previewWidth).toInt())

        // RTL模式下 实际方向应该是从右向左
        if (isLayoutRtl)  {
            val temp = rightPageTemp
            rightPageTemp = leftPageTemp
            leftPageTemp = temp
        }

        scrollDistance = scrollX

        // reset next page param
        if (rightPageTemp != rightPage) {
            rightPage = rightPageTemp
            val params = previewItemManager.mRightPageParam
            if (needUpdateLeftOrRightPage(rightPage, params)) {
                // Set by right page
                previewItemManager.updateRightPageParams(rightPage)
            }
        }

        // reset previous page param
        if (leftPageTemp != leftPage) {
            leftPage = leftPageTemp
            val params = previewItemManager.mLeftPageParam
            if (needUpdateLeftOrRightPage(leftPage, params)) {
                // Set by left page
                previewItemManager.updateLeftPageParams(leftPage)
            }
        }
        // The indicator position: 300 px gives page 1 with fraction 0.5.
        var currentPage: Int = floor(scrollDistance / previewWidth).toInt()
        var deltaX: Float = (scrollDistance - currentPage * previewWidth) / previewWidth
        // A negative fraction borrows from the page before it; only pages inside the dot count
        // update the indicator.
        if (deltaX < 0 && currentPage > 0) {
            deltaX += 1f
            currentPage--
        }

        // update indicator
        val indicator = indicator
        if (indicator != null && currentPage >= 0 && currentPage <= indicator.dotsCount - 1) {
            if (needUpdateIndicator) {
                indicator.a(currentPage, abs(deltaX))
            }
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Accepts folder preview drawables as well, but only on the main thread.
        return (super.verifyDrawable(who) || who is FolderPreviewDrawable)
                && Looper.myLooper() == Looper.getMainLooper()
    }

    override fun willAcceptBatchItems(item: ItemInfo, itemsCount: Int): Boolean {
        // A work profile folder takes a batch only if willAcceptBatchItemsToWorkFolder allows it
        val targetFolderBelongToWorkProfile = ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)
        // A work folder takes a batch only if willAcceptBatchItemsToWorkFolder allows it.
        if (targetFolderBelongToWorkProfile) {
            if (!willAcceptBatchItemsToWorkFolder()) {
                return false
            }
        }

        // Also refuses too many items, the folder's own info and an open folder.
        return (isNotOverMaxItems(itemsCount) && item !== mInfo && !mFolder.isOpen)
    }

    override fun willAcceptItem(item: ItemInfo): Boolean {
        val mFolder = mFolder
        if (mFolder == null) {
            LogUtils.i(TAG, "willAcceptItem: folder is null!!!")
            return false
        }
        // The log calls state 1 animating.
        if (mFolder.state == 1) {
            LogUtils.i(TAG, "willAcceptItem: folder is Animating!!!")
            return false
        }

        // A work profile folder only accepts work profile items
        val targetFolderBelongToWorkProfile = ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)
        if (targetFolderBelongToWorkProfile) {
            if (!WidgetUtils.isWorkProfileItem(item)) {
                return false
            }
        }

        val itemType = item.itemType
        // Folders are taken only when they are not big, fit within the maximum and are not this
        // folder.
        if (itemType == 3) {
            if (FolderManager.isBigFolderInfo(item)) {
                return false
            } else if (item is FolderInfo) {
                return isNotOverMaxItems(item.contents.size) && item !== mInfo && !mFolder.isOpen
            }
        } else if (itemType == 0
                || itemType == 6
                || itemType == 1
                || itemType == 101
                || itemType == 225
                && item is ShortcutContainerInfo) {
            return isNotOverMaxItems(1) && item !== mInfo && !mFolder.isOpen
        }
        return false
    }

    // ============================== wordless desktop anim ===========================================

    override fun getFocusFrameAnimManager(): FolderSpiritAnimatorImpl? {
        return mFocusHoverAnimManager
    }

    fun init(type: BaseFolderIconType) {
        // Sets up a fresh dot info, a long-press helper and the icon type, and swaps in a plain
        // preview manager when the type overrides the background.
        mDotInfo = OplusFolderDotInfo()
        mLongPressHelper = CheckLongPressHelper(this)
        folderIconType = type
        if (type.overridePreviewBackground()) {
            mPreviewItemManager = PreviewItemManager(this)
        }
        
        // New dot params, left-aligned in right-to-left layouts, fully opaque, with the dot radius
        // and font size read from resources.
        mDotParams = DotRenderer.DrawParams()
        mIsRTL = Utilities.isRtl(resources)
        val drawParams = dotParams
        drawParams?.leftAlign = mIsRTL
        drawParams?.alpha = 255F
        val res = context.resources
        dotRadius = res.getDimensionPixelSize(R.dimen.folder_dot_radius)
        dotFontSize = res.getDimensionPixelSize(R.dimen.folder_dot_font_size)
    }

    override fun onDropImpl(
            destView: View?, srcInfo: ItemInfo,
            srcView: View?, d: DropTarget.DragObject, finalRect: Rect?, scaleRelativeToDragLayer: Float,
            index: Int, itemReturnedOnFailedDrop: Boolean, completedRunnable: Runnable?) {
        // Only workspace items drop in. A shortcut container drops its application item, which
        // takes over the container's start limit.
        if (srcInfo !is WorkspaceItemInfo) {
            return
        }
        var shortcutContainerInfo: ShortcutContainerInfo? = null
        val srcRefT: WorkspaceItemInfo
        if (srcInfo is ShortcutContainerInfo) {
            shortcutContainerInfo = srcInfo
            val applicationItem: WorkspaceItemInfo? = srcInfo.applicationItem
            if (applicationItem == null) {
                LogUtils.e(TAG, "ShortcutContainer onDrop, not find applicationItem. Info = $srcInfo")
                return
            } else {
                srcRefT = applicationItem
                srcRefT.mLimitedStart = srcInfo.mLimitedStart
            }
        } else {
            srcRefT = srcInfo
        }
        // The container itself is passed along with the item so the drop manager can handle both.
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDrop(srcRefT, d, finalRect, scaleRelativeToDragLayer,
                    index, itemReturnedOnFailedDrop, shortcutContainerInfo)
        }
    }

    // ============================== state listener ===============================================

    override fun onStateTransitionComplete(finalState: LauncherState?) {
        // Small folders skip this.
        if (!folderInfo.hasExtendedGrids()) {
            return
        }

        val stateManager: StateManager<LauncherState>? = mLauncher?.stateManager
        val lastColorState = stateManager?.lastColorState
        val indicator = indicator
        // After spring-loaded or page preview, or on reaching normal or overview, a stale
        // indicator dot count sends the icon back to its original page.
        if ((lastColorState == LauncherState.SPRING_LOADED
                        || lastColorState == LauncherState.PAGE_PREVIEW
                        || finalState == LauncherState.NORMAL
                        || finalState == LauncherState.OVERVIEW)
                && (indicator == null || indicator.dotsCount != iconPageNum)) {
            snapToOriginalPage(false)
        }

        // Reaching normal refreshes the indicator.
        if (indicator != null && finalState === LauncherState.NORMAL) {
            updateIndicator()
        }
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        if (mLauncher == null) {
            return
        }

        // The toggle bar hides the preview dots and resets hover; other states show the dots, and
        // overview or all apps also reset hover.
        if (toState === LauncherState.TOGGLE_BAR) {
            forceHideParamsDot(true)
            mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        } else {
            forceHideParamsDot(false)
            if (toState == LauncherState.OVERVIEW || toState == LauncherState.ALL_APPS) {
                mFocusHoverAnimManager?.resetAllFlagImmediately(false)
            }
        }

        // Page preview refreshes the selection count, but only while the folder state is 0.
        if (toState === LauncherState.PAGE_PREVIEW) {
            val folder = mFolder
            if (folder != null && folder.mState == 0) {
                updateNumberBadge()
            }
        }

        val lastColorState = mLauncher!!.stateManager.lastColorState
        // Cancel mode is a transition still running in normal state, coming from page preview or
        // the toggle bar; it ends batch drops and clears the drag layer's animated view.
        val isCancelMode = (mLauncher!!.stateManager.isInTransition
                && mLauncher!!.isInState(LauncherState.NORMAL)
                && (lastColorState == LauncherState.PAGE_PREVIEW || lastColorState == LauncherState.TOGGLE_BAR))

        if (mFolderDropManager != null && mFolderDropManager!!.isBatchDropping() && isCancelMode) {
            endBatchDropping()
            LogUtils.d(TAG, "onStateTransitionStart, cancel batch drop anim")
        }

        val dragLayer = mLauncher!!.dragLayer
        if (dragLayer != null && dragLayer.dragAnim != null && dragLayer.dragAnim.isRunning && isCancelMode) {
            dragLayer.clearAnimatedView()
            LogUtils.d(TAG, "onStateTransitionStart, cancel merge to folder drop anim")
        }

        val folder = folder
        // A closing folder stops its close animation when moving between normal and the toggle
        // bar, or from spring-loaded or page preview back to normal, and the workspace alpha is
        // restored after spring-loaded.
        if (folder != null && folder.isAnimateClosing) {
            if (toState === LauncherState.NORMAL && lastColorState == LauncherState.TOGGLE_BAR
                    || toState === LauncherState.TOGGLE_BAR && lastColorState == LauncherState.NORMAL
                    || toState === LauncherState.NORMAL && (lastColorState == LauncherState.SPRING_LOADED || lastColorState == LauncherState.PAGE_PREVIEW)) {
                LogUtils.d(TAG, "onStateTransitionStart, cancel folder close anim, toState:$toState"
                        + ", lastColorState:" + lastColorState)
                folder.cancelRunningAnimations()
                mLauncher?.dragLayer?.resetGaussianAnimState()
                if (mLauncher?.workspace?.alpha != 1.0f
                        && toState === LauncherState.NORMAL && lastColorState == LauncherState.SPRING_LOADED) {
                    mLauncher?.workspace?.alpha = 1.0f
                }
            }
        }

        // Edit states return here without touching the resize frame.
        if (toState === LauncherState.TOGGLE_BAR || toState === LauncherState.PAGE_PREVIEW) {
            LogUtils.d(TAG, "The drag and drop box is not displayed in edit mode.")
            return
        } else if (ItemResizeFrame.isSupportReSizeItemIcon(context, mInfo)) {
            val toggleBarManager = (mLauncher as? com.android.launcher.Launcher)?.toggleBarManager
            val toggleBarState = if (toggleBarManager != null) toggleBarManager.topState else null

            // normal 2 ToggleBar，use anims
            if (lastColorState == LauncherState.NORMAL
                    && toState === LauncherState.TOGGLE_BAR
                    && (toggleBarState == null || toggleBarState is ToggleBarMainState)) {
                createStrokeManager()

                // toggleBar 2 normal
            } else if (mStrokeManager != null && toState === LauncherState.NORMAL) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, Runnable {
                    invalidate()
                })
                (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(true)

                // page preview 2 toggleBar
            } else if (mStrokeManager != null && lastColorState == LauncherState.PAGE_PREVIEW && toState === LauncherState.TOGGLE_BAR && visibility == View.VISIBLE) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null)
            } else if (mStrokeManager != null && lastColorState == LauncherState.TOGGLE_BAR && toState === LauncherState.PAGE_PREVIEW) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, null)
            }
            controllerBgDrawableAnim(lastColorState, toState)
        } else {
            // Icons that cannot resize drop any frame.
            setStrokeManager(null)
        }
    }

    override fun performDestroyAnimation(onCompleteRunnable: Runnable?) {
        // The destroy animation may be missing, in which case only a debug log notes it.
        val firstItemAnimation: FolderPreviewItemAnim? = getFirstItemAnimation(true, onCompleteRunnable)
        // may be null some times
        if (firstItemAnimation != null) {
            firstItemAnimation.start()
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "performDestroyAnimation(), folderPreviewItemAnim is null.")
        }
    }



    private fun bgDrawableForDump(dr: Drawable?): String {
        // Blur and layered drawables have their own summary; any other drawable shows its class,
        // alpha, bounds and visibility.
        if (dr == null) {
            return "null"
        }
        if (dr is LayerBlurDrawable) {
            return dr.toFolderDumpSummary()
        }
        if (dr is LayerNormalDrawable) {
            return dr.toFolderDumpSummary()
        }
        return "${dr.javaClass.simpleName}[alpha=${dr.alpha},bounds=${dr.bounds},isVisible=${dr.isVisible}]"
    }

    override fun onAppsLimitedStateChange(updateAppInfos: ArrayList<AppInfo>?) {
        // Flags a reload when any changed app is on the current page; a null or empty list is
        // ignored.
        if (updateAppInfos.isNullOrEmpty()) {
            return
        }
        LogUtils.toFile("FlexibleFolderIcon", "onAppsLimitedStateChange")
        val componentNames = updateAppInfos.map { it.targetComponent }
        // Iterates a copy of the current page params.
        for (param in ArrayList(previewItemManager.currentPageParams)) {
            if (componentNames.contains(param.item?.targetComponent)) {
                mIsLimitAppChanged = true
                return
            }
        }
    }

    fun playSingleItemDotAnimation(param: PreviewItemDrawingParams?) {
        if (param == null) {
            LogUtils.i("FlexibleFolderIcon", "playSingleItemDotAnimation: param == null")
            return
        }
        // Resolves the dot info as resolvePreviewParamDotInfo does, but a stacked param with no
        // stacked items gets none.
        val info = mLauncher as? com.android.launcher.Launcher ?: return
        val dotInfo: DotInfo?
        if (param is BFPreviewItemDrawingParams) {
            dotInfo = if (param.currentStackedParams.isNotEmpty()) {
                OplusFolderUtil.getBFParamsDotInfos(
                    info,
                    getFolderInfo(),
                    param.currentStackedParams[0]
                )
            } else {
                null
            }
        } else {
            dotInfo = info.getDotInfoForItem(param.item)
        }
        // Returns when there is no dot, or when a number badge (type 1) has no count.
        if (dotInfo == null || (dotInfo.badgeType == 1 && dotInfo.numberCount <= 0)) {
            return
        }
        // Grows this item's dot from 0 to 1 over 400 ms.
        currentSingeDotAnim = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            addUpdateListener {
                // Grow the item's dot with the animation progress
                param.dotScale = it.animatedValue as Float
                invalidate()
            }
            setDuration(400)
            setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
            doOnStart { param.dotScale = 0.0f }
            doOnEnd { param.dotScale = 1.0f }
            start()
        }
    }

    override fun onRemove(removeList: List<ItemInfo?>?) {
        // A null list is ignored.
        if (removeList == null) {
            return
        }
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        // Subtracts the removed items' dots, and the subclass dot info then re-extracts dots from
        // the remaining contents before the badge animates.
        removeList.stream().map { info -> mActivity.getDotInfoForItem(info) }
            .forEach { info -> mDotInfo.subtractDotInfo(info) }

        val folderDotInfo: FolderDotInfo = mDotInfo
        if (folderDotInfo is OplusFolderDotInfo) {
            folderDotInfo.extractDotInfoFromItems(mLauncher, mInfo.contents)
        }

        // update color dot animation if the dot state changed after the removal
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Badge",
                "FlexibleFolderIcon",
                "updateColorDotOnRemove -- DotInfo=${mDotInfo}, wasDotted=${wasDotted}"
            )
        }
        updateColorDotState(mDotInfo.badgeType, wasDotted, wasNumber)

        // Clears each removed item's migration state, then recomputes the pages.
        removeList.forEach(Consumer { iteminfo: ItemInfo? ->
            OplusBigFolderMigrationHandler.clearMigrationState(this@FlexibleFolderIcon, iteminfo)
        })
        onItemSizeChanged()
    }

    override fun onDragEnter(dragInfo: ItemInfo, dragCount: Int) {
        // Resets the hover flags, runs the base handling, then snaps to the page where the dragged
        // items will land.
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        super<FolderIcon>.onDragEnter(dragInfo, dragCount)
        mInDragging = true
        snapDesPageForDrag()
    }
}
