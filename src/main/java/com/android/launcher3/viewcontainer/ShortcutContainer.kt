/*
 * Shows an app icon expanded across several workspace cells as a grid of the app icon and its
 * shortcuts. It hosts a GridRecyclerView, a name label and an overlay ImageView used for
 * cross-fades, and draws the resize frame, focus frame, limited mask, notification dot and badge
 * over them. fromXml and builder inflate the layout and call initViews, which fills the lateinit
 * mRecyclerView and mContainerName, so most members must not run before it. mState gates touch
 * handling, dot and badge visibility and the replace flow, and animateState moves it while
 * refreshing the adapter and starting the overlay fade. Cluster icons come from the info's caches
 * or from a MorphIconLoader on the model executor whose result is applied on the main executor,
 * and replaceToBubbleTextView turns the container back into a plain BubbleTextView while updating
 * the model and database.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.allapps.OplusAllAppsStore
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.SpringForceFactory
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.ConvertIconParams
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.icons.OplusDotRenderer
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.morphicon.MorphIconLoader
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.android.common.util.CacheUtils
import com.android.common.util.IconUtils
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.icons.BaseIconFactory
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.BitmapRenderer
import com.oplus.graphics.OplusCanvas
import com.android.common.util.IconUtils.MorphIconLoadRequest
import com.android.launcher.Launcher
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import com.oplus.basecommon.thread.Executors
import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import com.android.launcher.SpringForceUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dot.hasClearableDotInfo
import com.android.launcher3.icons.FastBitmapDrawable
import com.oplus.icons.OplusFastBitmapDrawable
import android.graphics.Path
import android.widget.Toast
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.DebugLogUtils
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.layoutparam.AreaIconParam
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.util.OplusIconFallenAnimationManager
import com.oplus.graphics.OplusPath
import android.os.UserHandle
import android.view.ViewGroup
import com.android.common.config.DumpSizeLogHelper
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher3.DragSource
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.graphics.DragPreviewProvider
import kotlin.math.roundToInt
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.util.TypedValue
import com.android.common.config.DebugLog2
import com.android.launcher3.DropTarget
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.popup.PopupPopulator
import com.android.launcher3.util.LauncherBindableItemsContainer
import logging.FloatHashCombiner
import java.util.function.Predicate
import kotlin.Pair
import android.view.KeyEvent
import androidx.recyclerview.widget.GridLayoutManager
import com.android.launcher3.LauncherSettings
import com.android.launcher3.icons.anim.IconAnimationParams
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils.LayoutParamType
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.icons.IconBadgeScaleAnimHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.activity.ValueWarnLog
import com.android.common.config.ConfigLogUtils
import com.android.common.config.LogBuilderAppender
import com.android.common.config.LogMessageBuilder
import com.android.common.util.CallerLogger
import com.android.launcher3.ReplaceEndRunnable
import com.android.launcher3.util.FlagOp
import java.util.function.BiPredicate
import android.graphics.Outline
import android.view.ViewOutlineProvider
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.touch.ItemClickHandler
import android.view.LayoutInflater
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import kotlin.jvm.JvmStatic

/**
 * The view's tag and mInfo are both set to the same ShortcutContainerInfo in initViews. The
 * interfaces let the resize frame, drag controller, state manager, popup and selection renderers
 * drive this view through the overrides further down.
 */
class ShortcutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IAreaWidget,
    DraggableView, IResizeFramePainter, IVariableSizeHostView, TouchController,
    OplusPopupContainerWithArrow.OnClosePopupContainerListener,
    DragController.DragListener, ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {
    /**
     * the container state
     */
    enum class ContainerState {
        /**
         * NORMAL is the resting state: only here does touch feed the long-click effect, and
         * animateState resets adapter data, saves ranks and snapshots the shape area when
         * returning to it.
         */
        NORMAL,
        /**
         * Entered from NORMAL by onDragStateChange when a drag or animation starts;
         * isActiveAnimRunning combines it with the change animation flag to block single taps on
         * the last grid cell.
         */
        ACTIVE,
        EDITING,
        /**
         * Set by replaceToBubbleTextView while fading back to a plain icon: dispatchTouchEvent
         * drops every event in this state, the select icon is not drawn, and an unforced replace
         * returns early.
         */
        REPLACE,
        /**
         * While dragging, canResize is false, the resize handle is drawn in the view itself, and
         * dispatchTouchEvent does not call onTouchEvent after a consumed event.
         */
        DRAGGING;
    }



    /**
     * Starts as a detached ImageView with alpha 0 (see init); initViews and updateLayoutParams
     * swap in the inflated R.id.transition_img. It is the overlay faded by the change animations
     * and coupled to the grid's alpha in the transfer animation.
     */
    private var mTransitionImg: ImageView = ImageView(getContext())
    /**
     * Run at the end of replaceToBubbleTextViewEnd, after this container has been removed from its
     * parent.
     */
    internal var pendingClickEvent: Runnable? = null

    /**
     * Non-null while the container is turning back into this icon; dispatchTouchEvent then feeds
     * events to a no-op GestureDetector and returns false, and replaceToBubbleTextViewEnd clears
     * it.
     */
    @JvmField
    var animatingToBubbleTextView: BubbleTextView? = null



    /**
     * Size for which onLayout last rebuilt the grid layout; a different measured size triggers
     * updateLayoutParams or initViews.
     */
    private var currentHeight = 0

    private var currentWidth = 0

    private var gestureDetectorForAnimatingView: GestureDetector? = null



    /**
     * Created in initViews; receives touch events only in NORMAL with no resize frame shown and
     * the change animation's j flag not set.
     */
    private var longClickEffectHandler: LongClickEffectHandler? = null
    /**
     * Clone-app or archived-app badge drawable, fetched lazily by initBadge or updateBadgeBounds;
     * its callback is this view so invalidateDrawable can repaint it.
     */
    private   var mBadge: Drawable? = null
    /**
     * Side of the square badge in pixels, icon size times BaseIconFactory.ICON_BADGE_SCALE,
     * computed in initBadge.
     */
    private   var mBadgeSize = 0
    /**
     * Background rectangle and radius during a resize frame session: built in
     * notifyFrameAttachedToWindow(true), changed field by field in updateItemIconLayout, cleared
     * by resetState. While non-null it replaces backgroundBounds in getResizeFrameBounds and
     * enables the clip in dispatchDraw.
     */
    private var mBgParams: ConvertBgParams? = null
    /**
     * Icon this container replaces back to: the view it was built from in builder, or one created
     * lazily by getFallBackBubbleTextView.
     */
    private var mBubbleTextViewFallBack: BubbleTextView? = null

    /**
     * Assigned in setContainerName from R.id.container_name; setTextVisible and
     * replaceToBubbleTextView check isInitialized because it can be read before initViews ran.
     */
    lateinit var mContainerName : OplusBubbleTextView
    /**
     * When null, drawBadge uses the plain badge size and inRecyclerIconRectArea returns -1; its
     * curScaleX/curScaleY also scale the clip radius in the fallen state.
     */
    var mConvertIconParams: ConvertIconParams? = null
    /**
     * Copy of the fallback icon's drawable made by copyBubbleTextViewIcon, shown in the overlay by
     * animateState before the REPLACE fade.
     */
    private var mCopyICon: Drawable? = null
    /**
     * Holds the adapter refresh that animateState postpones when entering EDITING without a drag
     * view in the drag layer.
     */
    var mDelayRunnable: Runnable? = null
    /**
     * Turned on around drawContainerViewToCanvas so snapshots are drawn without the resize frame.
     */
    private var mDisableResizeFrame = false

    private var mDotRenderer: OplusDotRenderer? = null
    private var mFallenClick = false
    /**
     * Recreated by initViews on every call; applyItemInfoToIconParams detaches the old helper
     * first so two helpers are not attached to the same RecyclerView.
     */
    private var mGridItemTouchHelperCallback: GridItemTouchHelperCallback? = null
    private var mGridTouchHelper: ItemTouchHelper? = null

    /**
     * When true, replaceToBubbleTextView writes the grid and app to the database and adds each
     * shortcut item before going back to NORMAL, then clears it.
     */
    @JvmField
    var mHasInitDefaultShortcut = false

    /**
     * Model for this container; null until initViews, and most members return early or fall back
     * to defaults while it is null.
     */
    @JvmField
    var mInfo: ShortcutContainerInfo? = null

    /**
     * Span pair recorded by updateShapeArea; spanChanged compares the current span with it, and
     * initViews assigns ranks from content order only while it is null.
     */
    private var mInitShapeArea: Pair<Int, Int>? = null


    /**
     * Span at creation, recorded by fromXml for containers not loaded from the database; initViews
     * seeds default shortcuts when it is 1x1, and initDefaultShortcutInfoList clears it so that
     * happens once.
     */
    private var mInitSpan: Pair<Int, Int>? = null

    /**
     * Set by onDragStateChange; while true the name label is hidden, updateLayoutParams leaves the
     * radius alone, and dispatchDraw clips to mBgParams when not in DRAGGING.
     */
    private var mIsDraggingOrAnim = false

    /**
     * True between notifyFrameAttachedToWindow(true) and resetState; forces the dot hidden, blocks
     * the long-click effect, and counts toward isResizeFrameActive, which stops the badge from
     * being shown.
     */
    private var mIsResizeFrameShow = false
    /**
     * When true, replaceToBubbleTextView skips writing the app item and deleting the container and
     * shortcuts in the database.
     */
    private var mIsTemp = false
    private   var mLimitedPaint: Paint? = null

    // 用于存放快捷方式popup弹窗的相关信息
    private lateinit var mPipe: Array<FeatureShortCutPipe?>

    /**
     * Filled by initViews and again by updateLayoutParams; many members read it directly, so
     * calling them before initViews throws.
     */
    lateinit var mRecyclerView : GridRecyclerView
    private   var mResizeAnimManager: ResizeFrameAnimManager? = null
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null

    /**
     * A non-null stroke manager makes canShowResizeFrame return false.
     */
    private var mStrokeManager: ResizeFrameStrokeManager? = null
    /**
     * First fancy drawable reported by the loader's cleanup callback; reset when a new background
     * load starts and handed to IconUtils in updateClusterIconEnd.
     */
    @JvmField
    var mWaitingCleanUpFancyDrawable: IconFancyDrawable? = null

    private var previewBackground: OplusPreviewBackground? = null
    /**
     * Dot scale and alpha (0 to 255) driven by the dot springs, plus the icon bounds set in
     * drawDot; fromXml starts it fully shown.
     */
    @JvmField
    var mDotPrams: DotRenderer.DrawParams = DotRenderer.DrawParams()
    /**
     * Used to post the adapter refresh from loadClusterIcon, which runs on the worker handler,
     * back to the main thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * False while a cluster icon for the new span is being fetched, true once it was cached or
     * applied; finishSwitch reports it. Volatile makes a write on one thread visible to reads on
     * another.
     */
    @Volatile
    private var mLoadClusterIconComplete = true
    var mState: ContainerState = ContainerState.NORMAL
    /**
     * Handler on the model executor's looper; cluster icon loaders are posted to it.
     */
    private var mWorkHandle = Handler(OplusExecutors.MODEL_EXECUTOR.looper)

    /**
     * Kept so createChangeAnim can pass the listener of the previous animation to it before
     * building a new one.
     */
    private var mChangeEndListener: COUIDynamicAnimation.OnAnimationEndListener? = null

    private var mChangeAnimation: COUISpringAnimation? = null


    private val emptyAnimation = object : android.view.animation.Animation() {}
    /**
     * Cleared by its own end listener; forceHideDot without animation calls c on both dot springs
     * before writing the target values.
     */
    private var mDotScaleSpringAnim: COUISpringAnimation? = null

    private var mDotAlphaSpringAnim: COUISpringAnimation? = null

    /**
     * Badge flag read by drawBadge; set by setBadgeVisibilityInner and saved and restored around
     * drawContainerViewToCanvas.
     */
    private var isShowBadge = true

    /**
     * While true and no icon conversion is active, drawBadge leaves the badge bounds as they are,
     * so an external scale animation can own them.
     */
    private var mInBadgeAnimating = false


    /**
     * 更换icon, 播放alpha渐变动画
     *
     * @param showContent 是否为展示新内容
     * @param endRunnable 动画结束后要执行的任务
     */
    private fun createChangeAnim(
        showContent: Boolean,
        endRunnable: Runnable?,
        isIconChange: Boolean
    ): COUISpringAnimation {
        mChangeAnimation?.let {
            // 图标更换时取消正在运行中的动画
            if (it.f() && isIconChange) {
                LogUtils.d(
                    TAG,
                    "createChangeAnim: cancel it!!! caller = ${Debug.getCallers(5)}"
                )
                mChangeAnimation?.i(mChangeEndListener)
                mChangeAnimation?.c()
            }
        }

        // 图标更换时按是否处于 REPLACE 状态选择动画参数
        val stiffness: Float = if (isIconChange) {
            // Worked values: an icon change in REPLACE uses 0.4 × 0.625 = 0.25, any other icon
            // change uses 0.4, and a non-icon change uses 0.4 × 0.5 = 0.2.
            if (instate(ContainerState.REPLACE)) {
                ICON_TRANSFER_RESPONSE * 0.625f
            } else {
                ICON_TRANSFER_RESPONSE
            }
        } else {
            ICON_TRANSFER_RESPONSE * 0.5f
        }

        // The view argument is ignored: the value is the overlay's alpha, and the whole container
        // is invalidated because the dot, badge and mask are drawn in its dispatchDraw over the
        // overlay.
        val alphaProperty: FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("alphaProperty") {
            override fun getValue(view: View): Float {
                return mTransitionImg.alpha
            }

            override fun setValue(view: View, value: Float) {
                mTransitionImg.alpha = value
                this@ShortcutContainer.invalidate()
            }
        }

        // Showing content fades the overlay to 0 so the grid below appears; otherwise it fades to
        // 1 and covers the grid, as in the REPLACE fade.
        val finalAlpha = if (showContent) {
            MIN_ALPHA
        } else {
            1f
        }

        val spring = COUISpringForce()
        spring.a(MIN_SCALE)
        spring.d(stiffness)
        spring.c(finalAlpha)

        val change = COUISpringAnimation(mTransitionImg, alphaProperty)
        change.t(spring)
        change.m(mTransitionImg.alpha)
        change.k(0.00390625f)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "createChangeAnim: mTransitionImg.alpha = ${mTransitionImg.alpha}" +
                        ", endAlpha = $finalAlpha, parent = ${mTransitionImg.parent}, " +
                        "caller = ${Debug.getCallers(3)}"
            )
        }

        // At the end the overlay is hidden if not fully opaque and its scale reset to 1, then
        // endRunnable runs; the listener is kept in a field so a later icon change can pass it to
        // i.
        mChangeEndListener =
            COUIDynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
                if (mTransitionImg.alpha < 1f) {
                    mTransitionImg.visibility = View.INVISIBLE
                }
                mTransitionImg.scaleX = MAX_SCALE
                mTransitionImg.scaleY = MAX_SCALE

                endRunnable?.run()
            }

        change.a(mChangeEndListener)
        // The animation is returned without v being called; animateState and
        // flipToClusterIconWhenLoadFinish call v, while doPreviewPositionChangeAnim may hand an
        // unstarted one to a ResizeSpringAnimationSet.
        mChangeAnimation = change

        return change
    }

    /**
     * Set shared by playTransferAnimation and createIconTransferFolderAnimationSet, keyed by the
     * strings in ANIM_TAGS.
     */
    private val transferAnimSet: ResizeSpringAnimationSet =
        ResizeSpringAnimationSet()

    /**
     * Latest cluster icon loader; updateClusterIcon cancels it before starting another.
     */
    private var mClusterIconLoader: MorphIconLoader<*>? = null

    /**
     * alpha响应动画
     */
    private fun createTransferAlphaAnimation(endAlpha: Float): COUISpringAnimation {
        // One value drives both views so their alphas sum to 1: a value of 0.3 gives the grid 0.3
        // and the overlay 0.7.
        val newTransAnim: COUISpringAnimation = COUISpringAnimation(
            object : FloatValueHolder() {
                override fun getValue(): Float {
                    return mRecyclerView.alpha
                }

                override fun setValue(value: Float) {
                    super.setValue(value)
                    mRecyclerView.alpha = value
                    mTransitionImg.alpha = 1 - value
                }
            }
        )
        val endForce = SpringForceFactory.create(endAlpha, MIN_SCALE, ICON_TRANSFER_RESPONSE)
        newTransAnim.A = endForce
        newTransAnim.k(SPRING_MINIMUM_CHANGE)
        return newTransAnim
    }

    /**
     * 绘制 badge
     */
    private fun drawBadge(canvas: Canvas) {
        // The badge is drawn only for an app item whose user is a clone user or whose package
        // shows the archived badge, and only while the grid has children, is visible and
        // isShowBadge is set.
        mInfo?.getApplicationItem()?.apply {
            val user = this.user
            if (user == null) return
            user?.let {
                if (!(MultiAppManager.getInstance()
                        .isMultiAppUserEquals(it) || AppArchiveManager.isShowAppArchivedBadge(
                        mInfo?.getTargetPackage() ?: "", it)
                    )) {
                    return
                }
            }
            if (mRecyclerView.getChildCount() == 0 || mRecyclerView.visibility != VISIBLE) return
            if (!isShowBadge) return

            val bgBounds = getBackgroundBounds()
            // Without icon conversion or with a zero scale the badge is a mBadgeSize square at the
            // background's bottom-right. Otherwise the size is divided by the view scale, which
            // also avoids dividing by zero, and multiplied by curDotScale: 30 px at scaleX 0.5 and
            // curDotScale 1 gives 60 local pixels, 30 on screen.
            if (mConvertIconParams == null || scaleX == 0.0f || scaleY == 0.0f) {
                if (!mInBadgeAnimating) {
                    mBadge?.setBounds(
                        bgBounds.right - mBadgeSize,
                        bgBounds.bottom - mBadgeSize,
                        bgBounds.right,
                        bgBounds.bottom
                    )
                }
            } else {
                mConvertIconParams?.apply {
                    val badgeWidth = ((mBadgeSize / this@ShortcutContainer.scaleX) * this.curDotScale).toInt()
                    val badgeHeight = ((mBadgeSize / this@ShortcutContainer.scaleY) * this.curDotScale).toInt()
                    mBadge?.setBounds(
                        bgBounds.right - badgeWidth,
                        bgBounds.bottom - badgeHeight,
                        bgBounds.right,
                        bgBounds.bottom
                    )
                }
            }

            mBadge?.draw(canvas)
        }
    }

    /**
     * 绘制红点
     */
    private fun drawDot(canvas: Canvas) {

        // Nothing is drawn while the toggle bar's top state is ToggleBarLayoutState. The dot comes
        // from the application child's dot info; when the grid has the hover flag its bounds grow
        // to the focus manager's hover rectangle.
        val launcher =launcher
        var topState = launcher?.getToggleBarManager()?.getTopState()
        if (topState is ToggleBarLayoutState) {
            return
        }
        if (mRecyclerView.getChildCount() > 0 && mRecyclerView.visibility == View.VISIBLE) {
            val dotInfo =getApplicationChild()?.mDotInfo
            dotInfo?.apply {
                var useChangeButton: GridRecyclerView? = null
                var iconBounds = getBackgroundBounds()
                if (mRecyclerView.hasHoverFlag()) {
                    useChangeButton = mRecyclerView
                }
                useChangeButton?.getFocusFrameAnimManager()?.let { focusFrameAnimManager ->
                    iconBounds = focusFrameAnimManager.getHoverAreaRect(getBackgroundBounds())
                }
                mDotPrams.iconBounds = iconBounds

                var dotBadgeType = this.getBadgeType()
                // A plain dot is drawn when it can be shown and its scale is above 0; otherwise a
                // badge type of 1 draws the number variant at full number scale.
                if (this.canShowDot() && mDotPrams.scale > 0f) {
                    mDotRenderer?.setDrawDotView(mRecyclerView.getParent() as View)
                    mDotRenderer?.draw(canvas, mDotPrams)
                } else if (dotBadgeType == 1) {
                    mDotRenderer?.setNumberDotScale(1f)
                    mDotRenderer?.drawNumber(
                        canvas,
                        this.getNumberCount(),
                        mDotPrams,
                        false,
                        this@ShortcutContainer
                    )
                }
            }
        }
    }

    /**
     * First argument is the start, last the end: (255f, 0f) springs from 255 to 0 with response
     * 0.2 and bounce 0; a single argument uses the same value for both.
     */
    private fun animateDotAlpha(vararg args: Float) {
        startDotAlphaSpring(args[args.size - 1], ALPHA_RESPONSE, 0f, args[0])
    }

    /**
     * Added to the launcher lifecycle in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private val launcherLifecycleObserver = object :
        DefaultLifecycleObserver {
        override fun onPause(owner: LifecycleOwner) {
            // Launcher 暂停时结束更换动画
            endChangeAnim()
        }
    }

    companion object {
        @JvmField
        val TAG = "ShortcutContainer"
        const val TAG_CLUSTER = "Cluster_Icon"

        /**
         * Minimum visible change handed to k on the transfer alpha spring.
         */
        const val SPRING_MINIMUM_CHANGE = 0.001f

        /**
         * inRecyclerIconRectArea returns the literal -1 and -2 that match these two codes; 0
         * doubles as the first index and the miss result.
         */
        const val AREA_NOT_IN_RECYCLER = -1
        const val CHILD_NOT_IN_RECYCLER = -2
        const val AREA_IN_RECYCLER_PADDING = 0

        const val MAX_SCALE = 1f
        const val MIN_SCALE = 0f
        const val MAX_ALPHA = 255f
        /**
         * Alpha bounds on a 0 to 1 scale for the overlay, unlike MAX_ALPHA, which is on the 0 to
         * 255 scale used by the dot.
         */
        const val MIN_ALPHA = 0f
        const val SCALE_RESPONSE = 0.2f
        const val ALPHA_RESPONSE = 0.2f
        const val ICON_TRANSFER_RESPONSE = 0.4f
        const val ICON_TRANSFER_BOUNCE = 0.0f

        private const val ALPHA = "alpha"
        private const val SCALE_X = "scaleXSpring"
        private const val SCALE_Y = "scaleYSpring"
        private const val TRANS_X = "transXSpring"
        private const val TRANS_Y = "transYSpring"
        private const val SCALE_X_IMG = "scaleXSpringImg"
        private const val SCALE_Y_IMG = "scaleYSpringImg"
        private const val TRANS_X_IMG = "transXSpringImg"
        private const val TRANS_Y_IMG = "transYSpringImg"


        /**
         * Order in which playTransferAnimation passes new values to a running set; the strings
         * equal the keys used by createIconTransferFolderAnimationSet.
         */
        private val ANIM_TAGS = arrayListOf("alpha",
            "scaleXSpring",
            "scaleYSpring",
            "transYSpring",
            "transXSpring",
            "scaleXSpringImg",
            "scaleYSpringImg",
            "transYSpringImg",
            "transXSpringImg"
        )
    
        private fun drawRecyclerAtFullScale(
            folder: ShortcutContainer,
            c: Canvas
        ) {

            // 先重置 recyclerView 的 alpha 和 scale 再绘制,
            // 绘制完以后再恢复
            val alpha = folder.mRecyclerView.getAlpha()
            val scaleX = folder.mRecyclerView.getScaleX()
            val scaleY = folder.mRecyclerView.getScaleY()

            folder.mRecyclerView.setAlpha(1f)
            folder.mRecyclerView.scaleX = 1f
            folder.mRecyclerView.scaleY = 1f
            folder.mRecyclerView.draw(c)

            folder.mRecyclerView.setAlpha(alpha)
            folder.mRecyclerView.scaleX = scaleX
            folder.mRecyclerView.scaleY = scaleY
        }
    
        /**
         * OFF means the dot is not force-hidden: alpha 255 and scale 1. The ON pair, alpha 0 and
         * scale 0, is chosen by oldForceHideDot when hiding.
         */
        const val DOT_OFF_ALPHA_END = 255f
        const val DOT_OFF_SCALE_END = 1f
        const val DOT_ON_ALPHA_END = 0f
        const val DOT_ON_SCALE_END = 0f

        /**
         * 桌面顶层是否可以支持加cluster
         */
        @JvmStatic
        fun isSupportShortcutContainer(bubbleTextView: BubbleTextView): Boolean {
            // All four checks must pass: not animation level 4, the feature not disabled, the icon
            // able to carry a cluster icon, and not the old tablet layout.
            return !PlatformLevelUtils.isAnimationLevel(4)
                    && !AppFeatureUtils.isDisableShortCutContainer()
                    && bubbleTextView.canSupportClusterIcon()
                    && !TabletUpgradeNewLayoutHelper.isOldLayout()
        }


        /**
         * Re-applies the item to a BubbleTextView when it is in the list; returning false lets a
         * map-over continue to the next child.
         */
        private fun applyShortcutIfMatched(shortcuts: List<*>, container: ShortcutContainer, info: ItemInfo?, v: View?): Boolean {
            if (info is WorkspaceItemInfo && v is BubbleTextView && shortcuts.contains(info)) {
                v.applyFromWorkspaceItem(info, false, container.mState != ContainerState.NORMAL)
            }
            return false
        }
    

        /**
         * getHandleHotRegion subtracts this from the child count, so the handle is placed on the
         * grid's last child.
         */
        private const val EXTENDED_INDEX = 1
    

        const val VALUE_ZERO_FLOAT = 0.0f

    

        @JvmStatic
        fun fromXml(context: Context, containerInfo: ShortcutContainerInfo, fromDataBase: Boolean): ShortcutContainer {
            // Inflates R.layout.view_container and starts the dot fully shown. Only new containers
            // record their initial span, so initViews can seed default shortcuts for a 1x1 start;
            // flushAllItemInfoBeforeShow then applies a cached cluster icon or starts a load.
            val container = LayoutInflater.from(context).inflate(
                R.layout.view_container,
                null
            ) as ShortcutContainer
            container.mDotPrams.scale = 1f
            container.mDotPrams.alpha = 255f
            if (!fromDataBase) {
                container.mInitSpan = Pair(containerInfo.spanX, containerInfo.spanY)
            }
            container.initViews(context, containerInfo, fromDataBase, false)
            container.flushAllItemInfoBeforeShow()
            return container
        }

        @JvmStatic
        fun builder(view: BubbleTextView): ShortcutContainer? {
            // Returns null without a created launcher activity. The info is built from the icon's
            // item, takes its icon cache, and gets a copy of the app item sized to its minimum
            // span as first content before the color pair is set up.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity ?: return null
            val info = ShortcutContainerInfo(view.mInfo as? ItemInfoWithIcon)
            val fatherItemInfo = view.mInfo
            if (fatherItemInfo is WorkspaceItemInfo) {
                info.copyIconCache(fatherItemInfo, true)
                val clusterItemInfo = WorkspaceItemInfo(fatherItemInfo)
                clusterItemInfo.setSpanXY(fatherItemInfo.minSpanX, fatherItemInfo.minSpanY)
                info.add(clusterItemInfo)
            }
            info.initContainerColorPair()
            val container = fromXml(launcher, info, false)
            // The container takes the icon's cell and span, keeps the icon as its fallback and is
            // added to the workspace.
            container.layoutParams =
                CellLayoutLayoutParams(view.mInfo.cellX, view.mInfo.cellY, view.mInfo.spanX, view.mInfo.spanY)
            container.tag = info
            container.mBubbleTextViewFallBack = view
            launcher.workspace.addInScreen(container, info)
            // 主动对新容器执行一次测量和布局
            if (container.parent is ShortcutAndWidgetContainer) {
                // Measured and laid out straight after addInScreen so the container has a size
                // without waiting for the next layout pass.
                val sc = container.parent as ShortcutAndWidgetContainer
                sc.measureChild(container)
                sc.layoutChild(container)
            }
            container.copyBubbleTextViewIcon(view)
            return container
        }

        @JvmStatic
        fun isClusterViewInContainer(view: View?): Boolean {
            val info = view?.tag as? WorkspaceItemInfo
            if (info != null && info.options == 225) {
                return true
            }
            return false
        }

        @JvmStatic
        fun isClusterShortcutViewInContainer(view: View?): Boolean {
            val itemInfo = view?.tag as? ItemInfo
            val result = itemInfo?.let { isClusterShortcutItemInContainer(it) }
                ?: return false
            return result
        }

        @JvmStatic
        fun isClusterShortcutItemInContainer(itemInfo: ItemInfo?): Boolean {
            // Stricter than isClusterViewInContainer: the item must also be of ITEM_TYPE_SHORTCUT
            // with options equal to 225.
            val shortcutInfo = itemInfo as? WorkspaceItemInfo
            if (shortcutInfo != null &&
                shortcutInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT &&
                shortcutInfo.options == 225
            ) {
                return true
            }
            return false
        }

        @JvmStatic
        fun getShortcutContainer(view: View?): ShortcutContainer? {
            // Looks at most two levels up; views nested deeper return null.
            return when {
                view?.parent is ShortcutContainer -> {
                    view.parent as ShortcutContainer
                }
                view?.parent?.parent is ShortcutContainer -> {
                    view.parent.parent as ShortcutContainer
                }
                else -> {
                    null
                }
            }
        }
    }


    private   fun drawLimitedMask(canvas: Canvas, cornerRadius: Float) {
        // Returns early when the info exists and mLimitedStart is false; the paint is created once
        // with app_limited_color and reused.
        if (mInfo != null && !mInfo!!.mLimitedStart) return;
        if (null == mLimitedPaint) {
            mLimitedPaint = Paint()
            mLimitedPaint?.color = context.getColor(R.color.app_limited_color);
            mLimitedPaint?.style = Paint.Style.FILL
        }

        // Round icon styles fill a plain round rect over the resize frame bounds; others use
        // OplusCanvas's smooth round rect with factor 1.1.
        if (IconUtils.isIconRadiusRound() || IconUtils.isOOSDefaultRoundRadius()) {
            canvas.drawRoundRect(RectF(resizeFrameBounds), cornerRadius,
                    cornerRadius, mLimitedPaint!!)
        } else {
            OplusCanvas(canvas).drawSmoothRoundRect(RectF(resizeFrameBounds),
                    cornerRadius, cornerRadius, mLimitedPaint!!, 1.1f)
        }
    }

    /**
     * Sets the drawable and pivot; if the overlay was hidden it first copies the grid's scale so
     * the image lines up before being shown. Alpha is left for the caller or the change animation.
     */
    private fun initTransitionImg(drawable: Drawable?) {
        LogUtils.d("ShortcutContainer", "initTransitionImg: alpha = ${mTransitionImg.alpha}, V = ${mTransitionImg.visibility}")
        mTransitionImg.setImageDrawable(drawable)
        updatePivot(mTransitionImg)
        mTransitionImg.invalidate()
        if (mTransitionImg.visibility != VISIBLE) {
            mTransitionImg.scaleX = mRecyclerView.scaleX
            mTransitionImg.scaleY = mRecyclerView.scaleY
            mTransitionImg.visibility = VISIBLE
        }
    }

    /**
     * Callback for the background load. A null result returns, a failed load marks the network
     * error and returns, and a null drawable returns leaving the flag unchanged.
     */
    private fun flipToClusterIconWhenLoadFinish(result: IconUtils.MorphIconLoadRequest?) {
        LogUtils.d(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 4: flipToClusterIconWhenLoadFinish!"
        )
        if (result == null) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-1: flipToClusterIconWhenLoadFinish: --result is null !"
            )
            return
        }
        // A running resize animation is only logged; the result is still applied below.
        mResizeAnimManager?.apply {
            if (isResizeAnimRunning) {
                LogUtils.d(
                    "Cluster_Icon",
                    "ShortcutContainer",
                    "step 4-2: flipToClusterIconWhenLoadFinish: --SpringFlipMorphIconAnim is Running "
                )
            }
        }

        if (result.loadFailed) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-3: flipToClusterIconWhenLoadFinish: --loadFailed "
            )
            mInfo?.setMorphIconNetWorkError(true)
            return
        }

        if (result.clusterDrawable == null) {
            return
        }

        LogUtils.d(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 4-4: flipToClusterIconWhenLoadFinish check pass and update Info! "
        )

        val mInfoTempX = mInfo?.spanX;
        val mInfoTempY = mInfo?.spanY;

        // A result for a span other than the current one, for example a 2x2 request arriving after
        // the frame moved to 2x1, is not applied and mLoadClusterIconComplete stays false; the
        // error flag is still cleared.
        if (mInfoTempX == null ||result.spanX != mInfoTempX || mInfoTempY == null ||result.spanY != mInfoTempY) {
            LogUtils.d(
                "Cluster_Icon",
                "ShortcutContainer",
                "step 4-5: flipToClusterIconWhenLoadFinish check pass fail! "
            )
        } else {
            // A fully opaque overlay starts a non-icon-change fade to 0, stiffness 0.2, revealing
            // the grid with the new icon.
            if (mTransitionImg.alpha == 1f) {
                createChangeAnim(true, null, false).v()
            }

            flushAllItemInfoBeforeShow()
            mLoadClusterIconComplete = true
        }

        mInfo?.setMorphIconNetWorkError(false)
    }

    // save data to item info before view show
    private fun flushAllItemInfoBeforeShow() {
        // Pushes cached icons into the info and grid before display: 1x1 uses the 1x1 morph bitmap
        // and no background, larger spans use the cached cluster icon or start a background load
        // on a miss.
        LogUtils.i(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 1-1: flushAllItemInfoBeforeShow: spanX = ${mInfo?.spanX},spanY = ${mInfo?.spanY}"
        )
        val uselessWidth = 0f

        // Falls back to 0 when no launcher or profile is available.
        val iconSize = launcher?.deviceProfile?.icon()?.iconSizePx ?: uselessWidth

        mInfo?.apply {
            // single icon
            if (spanX == 1 && spanY == 1) {
                applicationItem?.bitmap = applicationItem?.loadFromMorphIconCache(1, 1)
                mRecyclerView.backDrawable = null
            } else {
                // 判断本地是否有缓存，如果有进行赋值
                val clusterDrawable = loadClusterIconFromCache(spanX, spanY)

                if (clusterDrawable != null) {
                    // 一行一列的开始不会走 这段代码
                    mRecyclerView.backDrawable = clusterDrawable.background

                    // 根据高温保护状态更新背景效果
                    run {
                        // The frost is applied only while high-temperature protection is on and
                        // the package is not whitelisted.
                        val packageName = targetComponent?.packageName ?: ""
                        var isProtectedEnable = HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable() &&
                        !HighTemperatureProtectionManager.getInstance(context).isAppInWhiteList(packageName)

                        if (isProtectedEnable) {
                            mRecyclerView.backDrawable?.let {
                                HighTemperatureProtectionManager.getInstance(context).updateTempProtectedDrawableState(isProtectedEnable, it, this)
                            }
                        }
                    }

                    // the foreground becomes the application item's bitmap
                    clusterDrawable.foreground?.let { fore ->
                        val hardwareBitmap =
                            BitmapRenderer.createHardwareBitmap(iconSize.toInt(), iconSize.toInt()) { canvas ->
                                fore.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                                fore.draw(canvas)
                            }
                        applicationItem?.bitmap = BitmapInfo.fromBitmap(hardwareBitmap)
                    }

                    // The foreground is drawn into an iconSize square hardware bitmap and becomes
                    // the app item's bitmap; adapter position 0 is then refreshed.
                    mRecyclerView.safeRun {
                        mRecyclerView.adapter?.notifyItemChanged(0)
                    }

                } else {
                    LogUtils.i(
                        "Cluster_Icon",
                        "ShortcutContainer",
                        "init error! try to load fall back icon"
                    )
                    loadClusterIconInBackground(this, mWorkHandle)
                }
            }
        }
    }

    // x offset of this view inside the drag layer, including parents' translation
    private fun getDragLayerLeft(): Float {
        // Adds each ancestor's left and translationX up to the drag layer: left 10 under a parent
        // at left 20 with translationX 5 gives 35. If no OplusDragLayer is found the sum runs to
        // the root.
        var result = left * 1.0f
        var view = parent as? View
        while (view != null && view !is OplusDragLayer) {
            result += view.translationX + view.left
            view = view.parent as? View
        }
        return result
    }

    // y offset of this view inside the drag layer, including parents' translation
    private fun getDragLayerTop(): Float {
        var result = top * 1.0f
        var view = parent as? View
        while (view != null && view !is OplusDragLayer) {
            result += view.translationY + view.top
            view = view.parent as? View
        }
        return result
    }

    private fun getExtendedGridsBackground(toSpanX: Int, toSpanY: Int): Drawable? {
        // The requested span's background is used when its spe type is non-zero. Otherwise sizes
        // 1..maxSpanX by 1..maxSpanY are tried in x-major order, skipping 1x1; with a 2x2 maximum
        // that is 1x2, 2x1, then 2x2, and the first cached background wins.
        val info = mInfo ?: return null
        val drawable = info.loadClusterIconFromCache(toSpanX, toSpanY)
        if (IconUtils.switchInfo2IconSpe(toSpanX, toSpanY) != 0 && drawable != null && drawable.background != null) {
            return drawable.background
        }
        // fall back to any cached background of another size except 1x1
        for (x in 1..info.maxSpanX) {
            for (y in 1..info.maxSpanY) {
                if (x != 1 || y != 1) {
                    val fallbackDrawable = info.loadClusterIconFromCache(x, y)
                    if (fallbackDrawable != null && fallbackDrawable.background != null) {
                        return fallbackDrawable.background
                    }
                }
            }
        }
        return null
    }

    private fun getLastItemRectInDragLayer(): Rect {
        // The rectangle starts at the last child's position in the drag layer and is one grid
        // cell: (width − 2 × horizontal padding) / spanX, so 300 px, padding 20, spanX 2 gives
        // 130. An empty rect is returned without launcher, size config or info.
        val currentLauncher = launcher
        val sizeConfig = currentLauncher?.deviceProfile?.areaIcon()?.areaIconSizeConfig
        if (currentLauncher != null && sizeConfig != null) {
            val info = mInfo
            if (info != null) {
                val location = intArrayOf(0, 0)
                val lastChild = mRecyclerView.getChildAt(mRecyclerView.childCount - 1)
                currentLauncher.dragLayer.getLocationInDragLayer(lastChild, location)
                val previewIconSize = sizeConfig.getPreviewIconSize(context, cellWidth,
                    cellHeight, info.spanX, info.spanY, true, false)
                val contentPadding = sizeConfig.getContentPadding(context, cellWidth, cellHeight,
                    previewIconSize, info.spanX, info.spanY, true, false)
                val itemWidth = (mRecyclerView.width - contentPadding.first * 2) / info.spanX
                val itemHeight = (mRecyclerView.height - contentPadding.second * 2) / info.spanY
                return Rect(location[0], location[1], itemWidth + location[0], itemHeight + location[1])
            }
        }
        return Rect(0, 0, 0, 0)
    }

    // sums left/top offsets up to topView; null if topView is not an ancestor
    private fun getRelativePositionForTopView(view: View, topView: View): IntArray? {
        // Unlike the drag layer helpers this ignores translation and includes the view's own left
        // and top.
        val position = intArrayOf(0, 0)
        var current: View = view
        while (current != topView) {
            position[0] = current.left + position[0]
            position[1] = current.top + position[1]
            current = current.parent as? View ?: return null
        }
        return position
    }

    /**
     * Both the morph icon (the fancy cache for fancy icons) and the cluster icon must be cached
     * for that span.
     */
    private fun hasCachedIcon(toSpanX: Int, toSpanY: Int): Boolean {
        val info = mInfo ?: return false
        val morphIcon = if (info.mIsFancyIcon) {
            info.loadFromFancyMorphIconCache(toSpanX, toSpanY)
        } else {
            info.loadFromMorphIconCache(toSpanX, toSpanY)
        }
        return morphIcon != null && info.loadClusterIconFromCache(toSpanX, toSpanY) != null
    }

    private fun inItemArea(event: MotionEvent): Boolean {
        // The event is shifted into grid coordinates for the test and shifted back, so the caller
        // sees it unchanged; scrollX 0 and grid left 12 shift x by −12.
        val offsetX = (scrollX - mRecyclerView.left).toFloat()
        val offsetY = (scrollY - mRecyclerView.top).toFloat()
        event.offsetLocation(offsetX, offsetY)
        val inItemArea = mRecyclerView.inItemArea(event)
        event.offsetLocation(-offsetX, -offsetY)
        return inItemArea
    }

    private fun initBadge(size: Float) {
        // Same gating as drawBadge. The clone-app drawable wins over the archived badge, and an
        // existing badge is kept; only the size is recomputed.
        val user = shortcutContainerInfo?.applicationItem?.user ?: return
        if (!MultiAppManager.getInstance().isMultiAppUserEquals(user) &&
            !AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)
        ) {
            return
        }
        if (mBadge == null) {
            if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                mBadge = CacheUtils.getCloneAppDrawable(user)
            } else if (AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)) {
                mBadge = CacheUtils.getAppArchiveBadgeDrawable()
            }
        }
        mBadgeSize = (size * BaseIconFactory.ICON_BADGE_SCALE).toInt()
        DisplayDensityLogger.logWithValue(mBadgeSize, "initBadge: mBadgeSize = ", "ShortcutContainer")
        mBadge?.callback = this
    }

    /**
     * The getter reads the animated object and the setter writes this container's params; both are
     * the same instance since the springs target this view.
     */
    private val dotAlphaProperty = object : COUIFloatPropertyCompat<ShortcutContainer>("DrawParamsAlpha") {
        override fun getValue(`object`: ShortcutContainer): Float {
            return `object`.mDotPrams.alpha
        }

        override fun setValue(`object`: ShortcutContainer, value: Float) {
            mDotPrams.alpha = value
            invalidate()
        }
    }

    private fun isEventInValidTouchArea(ev: MotionEvent): Boolean {
        // Only touches inside the background bounds, in view coordinates, count as inside the
        // container.
        return getBackgroundBounds().contains(ev.x.toInt(), ev.y.toInt())
    }

    private fun loadClusterIcon(result: MorphIconLoadRequest,
                                cleanUpCallback: (IconFancyDrawable?) -> Unit): MorphIconLoadRequest {
        // Runs on the worker handler. The device profile comes from the launcher, or from the
        // invariant profile when no launcher exists.
        val launcher = launcher
        val deviceProfile: DeviceProfile = if (launcher != null) {
            launcher.deviceProfile!!
        } else {
            LauncherAppState.getInstance(context).invariantDeviceProfile.getDeviceProfile(context)!!
        }
        val loadResult = IconUtils.loadClusterIcon(result, LauncherAppState.getInstance(context).iconCache,
            deviceProfile, mContext, cleanUpCallback)

        // Only notify for color pair changed.
        if (!loadResult.loadFailed && loadResult.isColorPairChanged) {
            mMainHandler.post {
                LogUtils.d("Cluster_Icon", TAG, "loadClusterIcon notifyAdapterChange for colorChange")
                notifyAdapterChange(true /* forceUpdateAll */)
            }
        }
        return loadResult
    }

    /**
     * Load cluster icon based on the input info.
     *
     * @return The async loader.
     */
    private fun loadClusterIconInBackground(info: ItemInfoWithIcon, workerHandler: Handler): MorphIconLoader<*> {
        // The request uses the info's current spans and no placeholder. The loader is built from
        // the load step, the main executor, the finish callback and a stroke cleanup, and is put
        // at the front of the worker queue through Utilities.postAtFrontOfQueue.
        val result = MorphIconLoadRequest(info, false /*needUsePlaceholderIcon */, info.spanX, info.spanY)
        mWaitingCleanUpFancyDrawable = null
        val loader = MorphIconLoader(
            workerHandler,
            { loadClusterIcon(result, ::runCleanUpCallback) },
            Executors.MAIN_EXECUTOR,
            ::flipToClusterIconWhenLoadFinish,
            { clearStrokeManager(info) },
            info
        )
        Utilities.postAtFrontOfQueue(workerHandler, loader)
        return loader
    }

    private fun runCleanUpCallback(data: IconFancyDrawable?) {
        // Keeps the first non-null drawable; later ones are ignored until the next load resets the
        // field.
        if (data != null && mWaitingCleanUpFancyDrawable == null) {
            LogUtils.d("Cluster_Icon", TAG, "store FancyDrawable=$data")
            mWaitingCleanUpFancyDrawable = data
        }
    }

    private fun clearStrokeManager(info: ItemInfoWithIcon?) {
        // The stroke manager is detached only from a BubbleTextView host whose tag is this info.
        val bubbleTextView = strokeManager?.hostView as? BubbleTextView ?: return
        if (bubbleTextView.tag == info) {
            bubbleTextView.strokeManager = null
        }
    }

    private fun oldForceHideDot(forceHideDot: Boolean, animate: Boolean) {
        // An open resize frame forces hiding. With animation both dot springs start from the
        // current values; without it they get c and the targets are written directly.
        val finalHide = forceHideDot || mIsResizeFrameShow
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(5 /* depth */)
            LogUtils.d(TAG, "forceHideDot: hide = $forceHideDot, finalHide = $finalHide, animate = $animate, caller = $caller")
        }
        val targetDotAlpha = if (finalHide) DOT_ON_ALPHA_END else DOT_OFF_ALPHA_END
        val targetDotScale = if (finalHide) DOT_ON_SCALE_END else DOT_OFF_SCALE_END
        if (animate) {
            animateDotAlpha(mDotPrams.alpha, targetDotAlpha)
            animateDotScale(mDotPrams.scale, targetDotScale)
        } else {
            mDotScaleSpringAnim?.c()
            mDotAlphaSpringAnim?.c()
            mDotPrams.scale = targetDotScale
            mDotPrams.alpha = targetDotAlpha
            invalidate()
        }
    }

    private fun redirectTouchPointToRecycleView(ev: MotionEvent) {
        // Uses the dispatch location of the acting pointer. A point outside a grid of non-zero
        // size is clamped to its edges: x −5 with grid left 10 becomes 10, and an inside
        // coordinate is kept.
        val realActionIndex = ev.actionIndex
        val x = ev.getXDispatchLocation(realActionIndex)
        val y = ev.getYDispatchLocation(realActionIndex)
        if (!isTransformedTouchPointInView(x, y, mRecyclerView, null) && mRecyclerView.width > 0 && mRecyclerView.height > 0) {
            val targetX = if (x < mRecyclerView.left) {
                mRecyclerView.left.toFloat()
            } else if (x > mRecyclerView.right) {
                mRecyclerView.right.toFloat()
            } else {
                x
            }
            val targetY = if (y < mRecyclerView.top) {
                mRecyclerView.top.toFloat()
            } else if (y > mRecyclerView.bottom) {
                mRecyclerView.bottom.toFloat()
            } else {
                y
            }
            if (ev.action == MotionEvent.ACTION_DOWN) {
                LogUtils.i(TAG, "redirectTouchPointToRecycleView x:$x->$targetX, y:$y->$targetY")
            }
            ev.setLocation(targetX, targetY)
        }
    }

    private fun replaceToBubbleTextViewEnd(launcher: Launcher, bubbleTextView: BubbleTextView?) {
        // Final step of a replace. When the topmost resize frame's host container has an app item
        // equal to the icon's tag, its stroke manager moves to the icon until the frame's end
        // runnables run. 33554432 is the floating view type passed in.
        FileLog.d(TAG, "replaceToBubbleTextView: end")
        val strokeView = AbstractFloatingView.getAnyView<ItemResizeFrame>(launcher, 33554432)

        if (strokeView != null && bubbleTextView != null) {
            val hostView = strokeView.strokeManager.hostView as? ShortcutContainer
            val containerInfo = hostView?.shortcutContainerInfo
            val applicationItem = containerInfo?.applicationItem
            if (applicationItem == bubbleTextView.tag) {
                bubbleTextView.strokeManager = strokeView.strokeManager
                strokeView.strokeManager.updateHostView(bubbleTextView)
                strokeView.strokeManager.addEndRunnable {
                    bubbleTextView.strokeManager = null
                }
            }
        }

        // The icon is made visible unless the launcher is in SPRING_LOADED; badge, dot, icon, z,
        // press animation and long click are restored, and this container leaves the workspace
        // model.
        val state = LauncherState.SPRING_LOADED
        if (!launcher.isInState(state)) {
            bubbleTextView?.visibility = VISIBLE
        }
        bubbleTextView?.setBadgeVisibility(true, true)
        bubbleTextView?.alpha = 1f
        bubbleTextView?.hideDot(false, true)
        bubbleTextView?.setIconVisible(true)
        bubbleTextView?.invalidate()
        bubbleTextView?.z = 0f
        bubbleTextView?.setDisableIconPressAnim(false)
        bubbleTextView?.isLongClickable = true
        launcher.workspace.removeWorkspaceItem(this)

        // An icon still invisible while being dragged in SPRING_LOADED has its cells freed so the
        // drop can use them; otherwise its cells are marked occupied.
        if (bubbleTextView != null && bubbleTextView.visibility == INVISIBLE &&
            this.launcher?.isInState(state) == true &&
            this.launcher?.dragController?.dragObject?.originalView == bubbleTextView) {
            LogUtils.d(TAG, "replaceToBubbleTextView: markCellsAsUnoccupiedForView!")
            (bubbleTextView.parent?.parent as? CellLayout)?.markCellsAsUnoccupiedForView(bubbleTextView)
        } else {
            (bubbleTextView?.parent?.parent as? CellLayout)?.markCellsAsOccupiedForView(bubbleTextView)
        }

        (parent as? ShortcutAndWidgetContainer)?.removeView(this)
        // Reached when the container still has a parent that is not a ShortcutAndWidgetContainer;
        // its dot is shown again with animation.
        if (this.parent != null) {
            forceHideDot(false, true /* animate */)
        }
        pendingClickEvent?.run()

        animatingToBubbleTextView = null
        mState = ContainerState.NORMAL
    }

    /**
     * Returning false lets a map-over visit every child.
     */
    private fun clearAppTransitionDelegate(child: View, itemInfo: ItemInfo): Boolean {
        (child as? IAppTransitionAnimaDelegateTarget)?.setAppTransitionDelegateView(null)
        return false
    }

    // Records whether the visited workspace item or view is the replaced one.
    private fun markFindInWorkSpace(findInWorkSpace: Ref.BooleanRef, info: WorkspaceItemInfo?,
                                    bubbleTextView: BubbleTextView?, itemInfo: ItemInfo?, child: View?): Boolean {
        val found = itemInfo == info || child == bubbleTextView
        findInWorkSpace.element = found
        return found
    }

    // Replaces this container when the given icon is no longer found on the workspace.
    private fun replaceToBubbleTextViewIfNeeded(cur: View) {
        // Lookup is by item id. The replace is not forced, so in NORMAL or REPLACE it only runs
        // resetState and returns.
        val bubbleTextView = cur as? BubbleTextView ?: return
        val launcher = launcher ?: return
        val curINfo = bubbleTextView.mInfo ?: return
        val workspace = launcher.workspace ?: return
        val findInWorkSpace = WorkspaceHelper.getHomescreenIconByItemId(workspace, curINfo.id) != null
        if (!findInWorkSpace) {
            replaceToBubbleTextView(false, false)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "replaceToBubbleTextViewIfNeeded, view exists= $findInWorkSpace")
        }
    }

    private fun setBadgeVisibilityInner(isVisible: Boolean) {
        // Bounds are recomputed only on the main thread; off it the flag is stored and drawBadge
        // picks it up on the next draw.
        isShowBadge = isVisible

        if (Looper.myLooper() == Looper.getMainLooper()) {
            val bounds = getBackgroundBounds()
            val badge = mBadge
            if (badge != null) {
                val right = bounds.right
                val size = mBadgeSize
                val bottom = bounds.bottom
                badge.setBounds(right - size, bottom - size, right, bottom)
            }
            invalidate()
        }
    }

    private fun startDotAlphaSpring(endAlpha: Float, response: Float, bounce: Float,
                                    startAlpha: Float = mDotPrams.alpha) {
        mDotAlphaSpringAnim?.c()
        mDotAlphaSpringAnim = COUISpringAnimation(this, dotAlphaProperty).apply {
            A = SpringForceFactory.createSpringForce(endAlpha, bounce, response)
            m(startAlpha)
            a { _, _, _, _ -> mDotAlphaSpringAnim = null }
            v()
        }
    }


    // Drives the scale of the dot drawn by this container
    private val dotScaleProperty = object : COUIFloatPropertyCompat<ShortcutContainer>("dotScale") {
        override fun getValue(container: ShortcutContainer): Float = container.mDotPrams.scale

        override fun setValue(container: ShortcutContainer, value: Float) {
            container.mDotPrams.scale = value
            container.invalidate()
        }
    }
    /**
     * Same pattern as startDotAlphaSpring for scale, with its force from SpringForceUtils.
     */
    private fun startDotScaleSpring(endScale: Float, response: Float, bounce: Float, startScale: Float = mDotPrams.scale) {
        mDotScaleSpringAnim?.c()
        val spring = COUISpringAnimation(this, dotScaleProperty).apply {
            A = SpringForceUtils.createSpringForce(endScale, bounce, response)
            m(startScale)
            a { _, _, _, _ ->
                mDotScaleSpringAnim = null
            }
            v()
        }
        mDotScaleSpringAnim = spring
    }

    private fun startRemoveDotAnim(anim: Boolean) {
        // findViewHolderForAdapterPosition gives null for positions without a bound holder, so
        // only bound TYPE_ITEM holders with a bubble icon are updated to the current mState.
        val adapter = contentView.adapter ?: return
        for (index in 0 until adapter.itemCount) {
            val viewHolder = contentView.findViewHolderForAdapterPosition(index)
            if (viewHolder is GridViewHolder && viewHolder.bubbleTextView != null && viewHolder.info?.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
                viewHolder.animState(this, mState, anim)
            }
        }
    }

    /**
     * 角标大小调整
     * @param size 角标所在桌面图标尺寸
     */
    private fun updateBadgeBounds(size: Float) {
        // mBadgeSize is not recomputed here; the value from initBadge is reused.
        val user = shortcutContainerInfo?.applicationItem?.user ?: return
        // not a clone user: the badge is only shown for an archived app
        if (!MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
            val targetPackage = mInfo?.targetPackage ?: ""
            if (!AppArchiveManager.isShowAppArchivedBadge(targetPackage, user)) {
                return
            }
        }
        if (mBadge == null) {
            if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                mBadge = CacheUtils.getCloneAppDrawable(user)
            } else {
                if (AppArchiveManager.isShowAppArchivedBadge(mInfo?.targetPackage ?: "", user)) {
                    mBadge = CacheUtils.getAppArchiveBadgeDrawable()
                }
            }
        }
        val backgroundBounds = getBackgroundBounds()
        mBadge?.let {
            val right = backgroundBounds.right
            val width = mBadgeSize
            val bottom = backgroundBounds.bottom
            it.setBounds(right - width, bottom - width, right, bottom)
        }
        mBadge?.callback = this
    }

    private fun updateClusterIcon() {
        // The earlier loader gets cancel and is dropped before a load for the current spans
        // starts; with null info no loader is kept.
        mClusterIconLoader?.let {
            it.cancel()
            mClusterIconLoader = null
        }
        mClusterIconLoader = mInfo?.let {
            loadClusterIconInBackground(it, mWorkHandle)
        }
    }

    private fun updateClusterIconEnd() {
        // The stored drawable goes to IconUtils with state 3 and the label "clean when cache
        // update".
        mWaitingCleanUpFancyDrawable?.let {
            IconUtils.updateFancyIconStateInCurrentThread(it, 3, "clean when cache update")
        }
    }


    private fun updateLayoutParams() {
        // Recomputes margins, padding, radius and text height for the current span without a new
        // adapter or layout manager; onLayout uses it when the column count is unchanged.
        val launcher = launcher ?: return
        val dp = launcher.deviceProfile ?: return
        val areaIconSizeConfig = dp.areaIcon()?.areaIconSizeConfig ?: return
        val info = mInfo ?: return

        val bgMarginLeft = areaIconSizeConfig.getBgHorizontalBySpan(context, cellWidth, info.spanX, info.spanY)
        val bgMarginTop = areaIconSizeConfig.getBgPaddingTopBySpan(context, cellWidth, cellHeight)
        val bgMarginBottom = areaIconSizeConfig.getBgPaddingBottomBySpan(context, cellWidth, cellHeight)
        val previewSize = areaIconSizeConfig.getPreviewIconSize(context, cellWidth, cellHeight, info.spanX, info.spanY, true, false)
        val contentPaddingXY = areaIconSizeConfig.getContentPadding(context, cellWidth, cellHeight, previewSize, info.spanX, info.spanY, true, false)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("ShortcutContainer", "bgMarginLeft = $bgMarginLeft, bgMarginTop = $bgMarginTop, bgMarginBottom = $bgMarginBottom, previewSize = $previewSize, cellWidth = $cellWidth, contentPaddingXY = $contentPaddingXY cellHeight = $cellHeight, caller =${Debug.getCallers(3)}")
        }
        val iconSize = this.launcher?.deviceProfile?.icon()?.iconSizePx?.toFloat() ?: 0f
        // During a running resize animation the frame's radius is kept so the corners match the
        // frame.
        var radius = if (mResizeAnimManager?.isResizeAnimRunning == true) {
            resizeFrameRadius
        } else {
            IconUtils.getFolderIconRadius(context, iconSize, info.spanX, info.spanY, true)
        }

        // For round middle-sized icons in TOGGLE_BAR the radius is divided by iconSize /
        // badgeBaseLine: icon 150 with baseline 100 gives scale 1.5, so radius 30 becomes 20.
        if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(info.spanX, info.spanY)) {
            val launcher = this.launcher
            if (launcher != null && launcher.isInState(LauncherState.TOGGLE_BAR)) {
                val originalSize = LauncherIconConfig.getInstance().badgeBaseLine
                val scale = iconSize / originalSize
                radius /= scale
            }
        }

        val recyclerView = findViewById<GridRecyclerView>(R.id.recyclerView)
        recyclerView.attachedShortcutContainer = this
        updateBadgeBounds(iconSize)
        recyclerView.setPadding(contentPaddingXY.first, contentPaddingXY.second, contentPaddingXY.first, contentPaddingXY.second)

        (recyclerView.layoutParams as LayoutParams).also {
            it.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
            recyclerView.layoutParams = it
        }
        // While dragging or animating the radius is left for the animation to drive.
        if (!mIsDraggingOrAnim) {
            recyclerView.setRadius(radius)
        }
        mRecyclerView = recyclerView
        LogUtils.d("ShortcutContainer", "updateLayoutParams,radius=$radius,iconSize=$iconSize")

        val transitionImg = findViewById<ImageView>(R.id.transition_img)
        (transitionImg.layoutParams as LayoutParams).also {
            it.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
            transitionImg.layoutParams = it
        }
        mTransitionImg = transitionImg
        updateTextHeight()
        mRecyclerView.safeRun {
            mRecyclerView.adapter?.notifyDataSetChanged()
        }
        requestLayout()
    }

    private fun updateResizeAnimInfo(spanX: Int, spanY: Int) {
        // The 1x1 check uses the requested spans, while the cluster lookup uses the info's current
        // spans.
        val info = mInfo ?: return
        val iconSize = launcher?.deviceProfile?.icon()?.iconSizePx?.toFloat() ?: 0f
        if (spanX == 1 && spanY == 1) {
            info.applicationItem?.apply {
                LogUtils.i("Cluster_Icon", "ShortcutContainer", "step 2-3: updateResizeAnimInfo 1X1.")
                bitmap = loadFromMorphIconCache(1, 1)
            }
            mRecyclerView.backDrawable = null
        } else {
            val drawable = info.loadClusterIconFromCache(info.spanX, info.spanY)
            mRecyclerView.backDrawable = drawable?.background
            if (drawable != null && drawable.foreground != null) {
                val foreground = drawable.foreground

                val bitmap: Bitmap = BitmapRenderer.createHardwareBitmap(iconSize.toInt(), iconSize.toInt()) { canvas ->
                    foreground?.setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                    foreground?.draw(canvas)
                }
                info.applicationItem?.apply {
                    this.bitmap = BitmapInfo.fromBitmap(bitmap)
                }
                LogUtils.i("Cluster_Icon", "ShortcutContainer", "step 2-4: updateResizeAnimInfo spanX: ${info.spanX}, spanY: ${info.spanY}")

            }
        }
        // A default color pair with a cached cluster icon is swapped for the placeholder color.
        if (info.loadClusterIconFromCache(info.spanX, info.spanY) != null
                && info.containerColorPair.first == CacheUtils.defaultFgColor
                && info.containerColorPair.second == CacheUtils.defaultBgColor) {
            info.containerColorPair = info.placeHolderColor
        }
        // Background bounds match the grid size only once it has been laid out.
        if (mRecyclerView.width > 0 && mRecyclerView.height > 0) {
            mRecyclerView.backDrawable?.setBounds(0, 0, mRecyclerView.width, mRecyclerView.height)
        }
        mRecyclerView.safeRun {
            mRecyclerView.adapter?.notifyItemChanged(0)
        }
    }

    private fun updateTextHeight() {
        // Height from the area icon config for the current cell size; returns without a device
        // profile.
        val dp = launcher?.deviceProfile ?: return
        val height = dp.areaIcon().areaIconSizeConfig.getTextHeight(context, cellWidth, cellHeight, dp, null)
        mContainerName.layoutParams?.height = height
    }


    /**
     * First value is the start and last the end, with response 0.2 and bounce 0.
     */
    fun animateDotScale(vararg dotScales: Float) {
        val toScale = dotScales[dotScales.size - 1]
        startDotScaleSpring(toScale, 0.2f, 0f, dotScales[0])
    }

    /**
     * 手指清理 Badge 透明度消失动效。
     */
    fun animateFingerClearBadgeFadeOut() {
        startDotAlphaSpring(0f, 0.2f, 0f)
    }

    /**
     * Skips when already at rest; animates alpha only while visible and scale only while visible.
     */
    fun animateFingerClearBadgeScaleAndAlphaOut() {
        val needScale = mDotPrams.scale > 0f
        val needAlpha = mDotPrams.alpha > 0f
        if (!needScale && !needAlpha) {
            return
        }
        // The settings pair gives the response first and the damping ratio second; the ratio is
        // passed as the bounce argument.
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        val response = spring.first
        val dampingRatio = spring.second
        if (needAlpha) {
            startDotAlphaSpring(0f, response, dampingRatio)
        } else {
            mDotAlphaSpringAnim?.c()
        }
        if (needScale) {
            startDotScaleSpring(0f, response, dampingRatio)
        } else {
            mDotScaleSpringAnim?.c()
        }
    }

    /**
     * 手指清理时仅 alpha → 0。
     */
    fun animateFingerClearBadgeAlphaOutOnly() {
        // Skips when alpha is already 0; any scale spring gets c first so only alpha moves.
        if (mDotPrams.alpha <= 0f) {
            return
        }
        mDotScaleSpringAnim?.c()
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        startDotAlphaSpring(0f, spring.first, spring.second)
    }

    fun animateFingerClearBadgeScaleOut() {
        if (mDotPrams.scale <= 0f) {
            return
        }
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        startDotScaleSpring(0f, spring.first, spring.second)
    }

    /**
     * Drives the finger-clear badge animation of every child icon that has a clearable dot:
     * mode 1 scales, mode 2 fades, any other mode does both.
     */
    fun animateFingerClearChildItemBadgesForAnimMode(mode: Int) {
        // Child icons use the workspace spring settings, not the container ones; icons without a
        // clearable dot are skipped.
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringWorkspace(context)
        val response = spring.first
        val dampingRatio = spring.second
        val count = mRecyclerView.childCount
        for (index in 0 until count) {
            val view = mRecyclerView.getChildAt(index).findViewById<OplusBubbleTextView?>(
                com.android.launcher3
                    .R.id.shortcutIcon
            ) ?: continue
            if (!hasClearableDotInfo(view.mDotInfo)) continue
            val externalApi = view.mOPlusBtvExtV2
            when (mode) {
                1 -> externalApi.animateDotScaleForFingerClearBadge(response, dampingRatio)
                2 -> externalApi.animateDotAlphaForFingerClearBadge(response, dampingRatio)
                else -> externalApi.animateDotScaleAndAlphaForFingerClearBadge(response, dampingRatio)
            }
        }
    }

    /**
     * state 状态切换的动画效果
     *
     * @param animate 切换是否使用动画
     */
    fun animateState(
            state: ContainerState,
            animate: Boolean,
            showContent: Boolean,
            endRunnable: Runnable?,
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "ShortcutContainer",
                "animateState state= $state animate= $animate calls= ${Debug.getCallers(10)}"
            )
        }
        // Re-entering the current state runs endRunnable at once with no refresh. Any other state
        // is stored before work starts; a non-animated change asks for a full adapter update.
        if (mState == state) {
            endRunnable?.run()
            return
        }
        mState = state
        // Entering EDITING with no drag view in the drag layer postpones the refresh into
        // mDelayRunnable.
        if (state == ContainerState.EDITING) {
            val createdActivity = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
            val dragView =
                    createdActivity?.getDragLayer()?.findViewById<View>(com.android.launcher3.R.id.desktop_drag_view)
            if (dragView == null) {
                // 拖拽视图不存在时，延后刷新适配器
                mDelayRunnable = Runnable { notifyAdapterChange(!animate) }
            } else {
                notifyAdapterChange(!animate)
            }
        } else {
            notifyAdapterChange(!animate)
        }
        startRemoveDotAnim(animate)
        // The inner check passes only for NORMAL, as mState already equals the new state, so
        // REPLACE skips the dot and badge update but still resets adapter data, ranks and shape
        // area.
        if (state == ContainerState.NORMAL || state == ContainerState.REPLACE) {
            if (mState != ContainerState.REPLACE) {
                forceHideDot(isInToggleBarState(), true)
                postSetBadgeVisibility(true, true)
            }
            (mRecyclerView.adapter as? GridAdapter)?.updateData(null)
            (mRecyclerView.adapter as? GridAdapter)?.resetClickAddOrRemovePosition()
            updateRankAndSaveToDb()
            updateShapeArea()
        }
        // The overlay fade runs only when animated, with extended grids but no shortcuts, in
        // ACTIVE or REPLACE; other cases run endRunnable at once.
        if (animate && mInfo?.hasExtendedGrids() == true && mInfo?.hasShortCut() == false &&
                        (instate(ContainerState.ACTIVE) || instate(ContainerState.REPLACE))
        ) {
            val useFallBackIcon = fallBackBubbleTextView
            if (useFallBackIcon == null) {
                return
            }
            mCopyICon?.let { initTransitionImg(it) }
            if (state == ContainerState.REPLACE) {
                mChangeAnimation?.let {
                    if (!it.f()) {
                        mTransitionImg.alpha = 0f
                    }
                }
            }
            createChangeAnim(showContent, endRunnable, true).v()
        } else {
            endRunnable?.run()
        }
    }

    fun applyHighTempProtectedState() {
        LogUtils.d("ShortcutContainer", "applyHighTempProtectedState")
        // Frost is on only while protection is enabled and the package is not whitelisted.
        val shouldShowFrost =
                if (HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable) {
                    !HighTemperatureProtectionManager.getInstance(context)
                            .isAppInWhiteList(mInfo?.targetComponent?.packageName ?: "")
                } else {
                    false
                }
        mRecyclerView.backDrawable?.let {
            HighTemperatureProtectionManager.getInstance(context)
                    .updateTempProtectedDrawableState(shouldShowFrost, it, mInfo)
        }
        mapOverView(BiPredicate<View, ItemInfo> { view, _ ->
            // Every shortcut icon takes the current high-temperature state; none is matched.
            view.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)?.let {
                OplusAllAppsStore.applyHighTempStateToView(it)
            }
            false
        })
    }

    /**
     * Called when the span changes. While the grid has a size, a hardware snapshot of it becomes
     * the overlay so the old content can fade; the snapshot is skipped when the layout params have
     * extended grids but no background is cached.
     */
    override fun applyItemInfoToIconParams() {
        val info = mInfo
        if (info != null) {
            val width = mRecyclerView.width
            val height = mRecyclerView.height
            LogUtils.d(
                "ShortcutContainer",
                "applyItemInfoToIconParams: RyWH = [$width, $height], " +
                    "info.span = [${info.spanX}, ${info.spanY}]"
            )

            (itemView.layoutParams as? CellLayoutLayoutParams) ?: return

            // 构建尺寸变化前的预览图，用于过渡动效
            if (
                mRecyclerView.width > 0 &&
                mRecyclerView.height > 0 &&
                (
                    (itemView.layoutParams as CellLayoutLayoutParams).hasExtendedGrids().not() ||
                        getExtendedGridsBackground(info.spanX, info.spanY) != null
                    )
            ) {
                val transition =
                    FastBitmapDrawable(
                        BitmapRenderer.createHardwareBitmap(
                            mRecyclerView.width,
                            mRecyclerView.height,
                        ) { canvas -> mRecyclerView.draw(canvas) }
                    )
                initTransitionImg(transition)
            }

            (itemView.layoutParams as? CellLayoutLayoutParams)?.setSpanXY(info.spanX, info.spanY)
            // The old touch helper is detached because initViews attaches a new one.
            mGridTouchHelper?.attachToRecyclerView(null)
            initViews(context, info, false, true)

            (itemView.parent as? ShortcutAndWidgetContainer)?.measureChild(itemView)
            updatePivot(mRecyclerView)
            requestLayout()
        }
        LogUtils.i(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 1-2: span anim prepare and spanXY & MeasureWidth has update already"
        )
    }

    /**
     * Resizing is refused only in DRAGGING.
     */
    override fun canResize(): Boolean {
        return !instate(ContainerState.DRAGGING)
    }

    /**
     * No frame in EDITING or REPLACE, or while a stroke manager is attached.
     */
    override fun canShowResizeFrame(): Boolean {
        LogUtils.d(
            "ShortcutContainer",
            "canShowResizeFrame: mState = " + mState + ", mStrokeManager = " + mStrokeManager
        )
        return !instate(ContainerState.EDITING) && !instate(ContainerState.REPLACE) && mStrokeManager == null
    }

    override fun applySelectedState(fadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        mSelectStateIconRenderer?.applySelectedState(fadeIn, animatorDelay, animate)
    }

    override fun checkAndRestoreState(view: View): Boolean {
        // An id of -1 means the item was never saved, so it leaves the workspace and may be
        // replaced by its icon; returns whether that happened.
        if (isInvalidateId()) {
            launcher?.workspace?.removeWorkspaceItem(this)
            replaceToBubbleTextViewIfNeeded(view)
            return true
        }
        return false
    }

    override fun cancelTextAlphaAnimator() {}

    /**
     * Clears the pressed state of this view only.
     */
    override fun clearPressedBackground() {
        isPressed = false
    }

    fun copyBubbleTextViewIcon(bubbleTextView: BubbleTextView?) {
        // Returns without change when the icon has no drawable. An OplusFastBitmapDrawable gets an
        // immutable ARGB_8888 bitmap copy, other drawables are mutated.
        val itemIcon = bubbleTextView?.icon?.let { bubbleTextView } ?: return
        mCopyICon =
            if (itemIcon.icon is OplusFastBitmapDrawable) {
                (itemIcon.icon as? OplusFastBitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false)?.let {
                    OplusFastBitmapDrawable(
                        it
                    )
                }
            } else {
                itemIcon.icon?.mutate()
            }
    }

    /**
     * Copies the morph, cluster and fancy morph caches into the given item so the plain icon can
     * use icons already loaded.
     */
    fun copyCache2TextView(workspaceItemInfo: WorkspaceItemInfo?) {
        mInfo?.let {
            workspaceItemInfo?.mMorphIconCache?.putAll(it.mMorphIconCache)
            workspaceItemInfo?.mClusterIconIconCache?.putAll(it.mClusterIconIconCache)
            workspaceItemInfo?.mFancyMorphIconCache?.putAll(it.mFancyMorphIconCache)
        }
    }


    private val gestureListenerForAnimatingView = object : GestureDetector.SimpleOnGestureListener() {}

    /**
     * Spring toward targetValue with bounce 0 and response 0.4, and 0.001 passed to k.
     */
    fun createSpringAnimation(view:View,
        property: FloatPropertyCompat<View>, targetValue: Float): COUISpringAnimation {
        val anim = COUISpringAnimation(view, property)
        anim.A = SpringForceFactory.createSpringForce(targetValue, 0f, 0.4f)
        anim.k(0.001f)
        return anim
    }
    /**
     * Shows the morph icon load error as a short toast.
     */
    override fun dealError() {
        Toast.makeText(mContext, R.string.load_morph_icon_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Also disabled in the old tablet layout.
     */
    override fun disableResizeFrame(): Boolean {
        return mDisableResizeFrame || TabletUpgradeNewLayoutHelper.isOldLayout()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawing order: resize frame, clipped content, name label, focus frame, limited mask,
        // dot, badge, then the select icon outside REPLACE.
        drawResizeFrame(canvas, launcher, mInfo, this)
        canvas.save()
        var radius = 0f
        launcher?.let { launcher ->
            val deviceProfile: DeviceProfile? = launcher.deviceProfile
            val iconParam = deviceProfile?.icon()
            var iconSize = iconParam?.iconSizePx?.toFloat() ?: 0f
            mInfo?.let {
                radius = IconUtils.getFolderIconRadius(
                    context,
                    iconSize,
                    it.spanX,
                    it.spanY,
                    true
                )
                // While the icon fallen state is handled, clip to a round rect scaled by the current icon conversion.
                val oplusIconFallenAnimationManager = OplusIconFallenAnimationManager.getInstance(launcher)
                // While the fallen state is handled with round icons, the clip radius is divided
                // by the current scale: radius 40 at curScaleX 0.5 clips with 80 local pixels.
                if (oplusIconFallenAnimationManager.isHandingIconFallenState() && IconUtils.isIconRadiusRound()) {
                    mConvertIconParams?.let{ params ->
                        val path = Path()
                        path.addRoundRect(
                                RectF(resizeFrameBounds),
                                radius / params.curScaleX,
                                radius / params.curScaleY,
                                Path.Direction.CCW)
                        canvas.clipPath(path)
                    }
                }
            }
        }
        // During drag or animation outside DRAGGING, content is clipped to mBgParams' rect,
        // mirrored in RTL: width 200 with bounds 20..120 becomes 80..180. Round middle-sized icons
        // get a plain round rect, others a smooth one with factor 1.1.
        if(mIsDraggingOrAnim && !instate(ContainerState.DRAGGING) && mBgParams != null){
            val rtlRect: Rect =
                if(Utilities.isRtl(context.resources)){
                    Rect(
                        width - resizeFrameBounds.right,
                        resizeFrameBounds.top,
                        width - resizeFrameBounds.left,
                        resizeFrameBounds.bottom
                    )
                }else{
                    resizeFrameBounds
                }
            var isApplyFlyMorp = false
            val path = Path()
            mBgParams?.let {
            if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(
                   mInfo?.spanX ?: 0, mInfo?.spanY ?: 0)
            ) {
                path.addRoundRect(
                        RectF(rtlRect),
                        it.radius,
                        it.radius,
                        Path.Direction.CCW)
                isApplyFlyMorp = true
            }
            if(!isApplyFlyMorp){
                OplusPath(path).addSmoothRoundRect(
                        RectF(rtlRect),
                        it.radius,
                        it.radius,
                        1.1f,
                        Path.Direction.CCW
                )

            }
            canvas.clipPath(path)
        }
        }

        super.dispatchDraw(canvas)
        canvas.restore()
        // The name label lies outside the clip, so after restore it is drawn again, translated to
        // the bottom strip, in the fallen state with round icons and while dragging or animating.
        launcher?.let {
        if (OplusIconFallenAnimationManager.getInstance(it).isHandingIconFallenState()) {
            if (IconUtils.isIconRadiusRound()) {
                canvas.save()
                canvas.translate(0f, (height - mContainerName.height).toFloat())
                if (mContainerName.visibility == VISIBLE) {
                    mContainerName.draw(canvas)
                }
                canvas.restore()
            }
        }
        }
        if(mIsDraggingOrAnim && !instate(ContainerState.DRAGGING) && (mBgParams != null)){
            canvas.save()
            canvas.translate(0f, (height - mContainerName.height).toFloat())
            if (mContainerName.visibility == VISIBLE) {
                mContainerName.draw(canvas)
            }
            canvas.restore()
        }


        mInfo?.let{
            drawFocusFrame(canvas, launcher, it, !(IconUtils.isIconRadiusRound() && IconUtils.isMiddle(
                 mInfo?.spanX ?: 0, mInfo?.spanY ?: 0)))
        }
        drawLimitedMask(canvas , radius)
        drawDot(canvas)
        drawBadge(canvas)
        if (mState != ContainerState.REPLACE) {
            mSelectStateIconRenderer?.drawSelectIconIfNecessary(canvas)
        }

    }

    /**
     * Forwards the selection change to the renderer as well.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (mSelectStateIconRenderer != null) {
            mSelectStateIconRenderer?.onViewSelectStateChanged(selected)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every event is dropped in REPLACE.
        if (mState == ContainerState.REPLACE) {
            LogUtils.i(TAG, "filter out Touch event when state changing!")
            return false
        }
        val manager = launcher?.appTransitionManager
        val transitionStarting = manager?.checkAllTransitionEnded() == false

        // Outside the background, and not inside a drag view, in a starting transition or in
        // DRAGGING, a move becomes a cancel, the long-click effect may see it, and it goes to
        // children only, without onTouchEvent.
        if (!isEventInValidTouchArea(event) && parent !is OplusDragView && !transitionStarting
            && !instate(ContainerState.DRAGGING)
        ) {
            if (event.action == MotionEvent.ACTION_MOVE) {
                event.action = MotionEvent.ACTION_CANCEL
            }
            if (mState == ContainerState.NORMAL
                && !mIsResizeFrameShow
                && mChangeAnimation?.j != true) {
                longClickEffectHandler?.onTouchEvent(event)
            }
            return super.dispatchTouchEvent(event)
        }
        // While turning into a plain icon, events go to a detector recreated on each down and are
        // not consumed.
        if (animatingToBubbleTextView != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                gestureDetectorForAnimatingView = GestureDetector(context, gestureListenerForAnimatingView)
            }
            gestureDetectorForAnimatingView?.onTouchEvent(event)
            return false
        }

        if (event.action == MotionEvent.ACTION_DOWN && mRecyclerView.animation == null) {
            mRecyclerView.animation = emptyAnimation
        }
        if (mState == ContainerState.NORMAL
            && mChangeAnimation?.j != true && !mIsResizeFrameShow) {
            longClickEffectHandler?.onTouchEvent(event)
        }
        // During a starting app transition the point is clamped into the grid so children still
        // get it.
        if (transitionStarting) {
            redirectTouchPointToRecycleView(event)
        }
        val dispatchTouchEvent = super.dispatchTouchEvent(event)
        // When a child consumed the event and the view is not dragging, the container's own
        // onTouchEvent sees it as well.
        if (dispatchTouchEvent && !instate(ContainerState.DRAGGING)) {
            onTouchEvent(event)
        }
        return dispatchTouchEvent

    }

    /**
     * Called by the resize frame for a new span. Spe type 0 needs no cluster icon; otherwise
     * cached icons bind at once and mark the load complete, while a miss marks it incomplete and
     * starts a background load.
     */
    override fun doPreviewPositionChangeAnim(
            toSpanX: Int,
            toSpanY: Int,
            velocityX: Float,
            velocityY: Float,
            isDoBlockAnim: Boolean,
            springAnimationSet: ResizeSpringAnimationSet)
    {
        LogUtils.i(
            TAG_CLUSTER,
            TAG,
            "step 2: transform anim begin ."
        )
        val info = mInfo ?: return

        val speType: Int = IconUtils.switchInfo2IconSpe(toSpanX, toSpanY)
        val hasCacheBmp = speType == 0 || hasCachedIcon(toSpanX, toSpanY)
        if (hasCacheBmp) {
            LogUtils.i(
                TAG_CLUSTER,
                TAG,
                "step 2-1: Bind Cluster Icon Directly ."
            )
            mLoadClusterIconComplete = true
            updateResizeAnimInfo(toSpanX, toSpanY)

        } else {
            LogUtils.i(
                TAG_CLUSTER,
                TAG,
                "step 2-5: NetWork Request case: waiting...."
            )
            mLoadClusterIconComplete = false
            LogUtils.i(TAG_CLUSTER, TAG
                    , "step 2-5: Load cluster form network? ")
            updateClusterIcon()
        }
        info.isMorphIconNetWorkError = false

        // A non-zero spe type with a cached background replaces the grid background; without one
        // the overlay fade is skipped.
        val gridsBackground = getExtendedGridsBackground(toSpanX, toSpanY)
        if (speType != 0 && gridsBackground != null) {
            mRecyclerView.backDrawable = gridsBackground
        }
        if (gridsBackground == null) {
            LogUtils.i(TAG, "doPreviewPositionChangeAnim: getExtendedGridsBackground == null!!!")
            return
        }
        // For a block animation an existing TAG animation gets the inverted overlay alpha and is
        // restarted; without one a started icon-change fade is added. Otherwise the overlay is
        // made opaque and an unstarted fade is added for the set to run.
        if (isDoBlockAnim) {
            if (springAnimationSet.animations.containsKey(TAG)) {
                val viewAnim = springAnimationSet.animations[TAG] as COUISpringAnimation?
                mTransitionImg.alpha = 1 - mTransitionImg.alpha
                if (viewAnim != null) {
                    viewAnim.d = mTransitionImg.alpha
                    viewAnim.e = true
                }
                springAnimationSet.restartAnimToFinalPosition(viewAnim, 0f)
            } else {
                val viewAnim = createChangeAnim(true, null, true)
                viewAnim.v()
                springAnimationSet.addAnimationWithTag(viewAnim, TAG)
            }
        } else {
            mTransitionImg.alpha = 1f
            val viewAnim = createChangeAnim(true, null, false)
            springAnimationSet.addAnimationWithTag(viewAnim, TAG)
        }
    }

    /**
     * A tap inside the last grid cell clicks its icon unless the ACTIVE change animation is
     * running; false is returned either way.
     */
    override fun doSingleTapUp(x: Int, y: Int): Boolean {
        val historyContainerView = mRecyclerView.getChildAt(mRecyclerView.childCount - 1)
        if (getLastItemRectInDragLayer().contains(x, y) && !isActiveAnimRunning()) {
            val icon = historyContainerView.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            icon?.callOnClick()
        } else {
            DebugLogUtils.logBoolean(
                "doSingleTapUp: isActiveAnimRunning = ",
                TAG, isActiveAnimRunning()
            )
        }
        return false
    }

    fun drawContainerViewToCanvas(destCanvas: Canvas) {
        // In toggle bar or page preview the select state is cleared without animation and the
        // badge is drawn; elsewhere the snapshot has no badge. The resize frame is off during the
        // draw, and both settings are restored afterwards.
        var currentStateTaskBar = launcher?.isInState(LauncherState.TOGGLE_BAR) == true
        currentStateTaskBar =
            currentStateTaskBar || launcher?.isInState(LauncherState.PAGE_PREVIEW) == true
        if (currentStateTaskBar) {
            applySelectedState(false, 0, false)
        }
        setDisableResizeFrame(true)
        val originBadgeVisible = this.isShowBadge

        this.setBadgeVisibility(currentStateTaskBar, false)

        draw(destCanvas)

        this.setBadgeVisibility(originBadgeVisible, false)
        setDisableResizeFrame(false)
    }

    override fun drawHandleInView(): Boolean {
        return instate(ContainerState.DRAGGING)
    }

    fun endChangeAnim() {
        val changeAnimation = mChangeAnimation
        if (changeAnimation != null && changeAnimation.j) {
            changeAnimation.u()
        }
    }

    override fun endDraging() {

    }

    /**
     * Tells the resize frame whether the cluster icon for the new span is in place.
     */
    override fun finishSwitch(): Boolean {
        LogControllerWriter.logBoolean("finishSwitch--network Complete? :  ", TAG_CLUSTER, TAG, mLoadClusterIconComplete)
        return mLoadClusterIconComplete
    }

    fun forceHideDot(hide: Boolean, animate: Boolean) {
        // If this container is the origin of a drag view still showing after the drag ended, the
        // change is deferred to the drag view's detach runnable; otherwise it is applied now.
        var hideAlreadySet = false
        val activeLauncher = launcher
        activeLauncher?.let {
            val dragController = it.getDragController()
            if (dragController != null && dragController.isDragViewShowing && !dragController.isDragging) {
                val dragView = it.findViewById<OplusDragView>(R.id.desktop_drag_view)
                val draggableView = dragView?.mOriginView
                if (draggableView == this) {
                    hideAlreadySet = true
                    dragView.dettachShortCutContainerHideDotRunnale = Runnable {
                        oldForceHideDot(hide, animate)
                    }
                }
            }
        }
        if (!hideAlreadySet) {
            oldForceHideDot(hide, animate)
        }
    }

    // Property forms of the getters below, as this class reads them.
    val backgroundBounds: Rect
        @JvmName("backgroundBoundsValue") get() = getBackgroundBounds()
    private val applicationChild: BubbleTextView?
        @JvmName("applicationChildValue") get() = getApplicationChild()
    private val fallBackBubbleTextView: BubbleTextView?
        @JvmName("fallBackBubbleTextViewValue") get() = getFallBackBubbleTextView()

    /**
     * Background rect inside the view: margins from the area icon config with its own cell size,
     * taken from the layout params' size. Params of 400×450 with left 20, top 10 and bottom 60
     * give (20, 10, 380, 390); an empty rect is returned when something is missing.
     */
    fun getBackgroundBounds(): Rect{
        launcher?.let {
            val dp = it.deviceProfile
            dp?.let {
                val ai: AreaIconParam? = it.areaIcon()
                val mConfig = ai?.areaIconSizeConfig
                mConfig?.let{
                    mInfo?.let {
                        val leftOffset = mConfig.getBgHorizontalBySpan(
                                context, mConfig.mCellWidth, it.spanX, it.spanY)
                        val topOffset = mConfig.getBgPaddingTopBySpan(
                                context, mConfig.mCellWidth, mConfig.mCellHeight)
                        val bottomOffset = mConfig.getBgPaddingBottomBySpan(
                                context, mConfig.mCellWidth, mConfig.mCellHeight)
                        return Rect(leftOffset,
                                topOffset,
                                layoutParams.width - leftOffset,
                                layoutParams.height - bottomOffset)
                    }
                    return Rect()
                }
            }
        }
        return Rect()
    }

    fun getApplicationChild(): BubbleTextView? {
        // Uses the BiPredicate overload: the test is on the grid item view, and the returned view
        // is that item's shortcutIcon.
        val v = mapOverView { v: View?, info: ItemInfo ->
            (v is BubbleTextView)
        }
        return if (v is BubbleTextView) {
            v
        } else null
    }

    fun getBadgeVisibility(): Boolean {
        return isShowBadge
    }
    override fun getDragSource(): DragSource? = launcher?.workspace

    override fun getWorkspaceVisualDragBounds(bounds: Rect?) {
        if (bounds != null) {
            bounds.set(backgroundBounds)
        }
    }
    override fun getViewType(): Int = 1

    fun getFallBackBubbleTextView(): BubbleTextView? {
        // A fancy icon's bounds are saved and put back around creating the fallback icon; the
        // fallback is created once with the app item and reused.
        var frameRect = Rect()
        if (applicationChild?.icon is IconFancyDrawable) {
            frameRect = Rect(applicationChild?.icon?.bounds?: Rect())
        }
        if (mBubbleTextViewFallBack == null && launcher != null && mInfo?.applicationItem != null) {
            mBubbleTextViewFallBack = launcher?.createShortcut(parent as? ViewGroup, mInfo?.applicationItem) as? BubbleTextView
        }
        if (applicationChild?.icon is IconFancyDrawable && frameRect.width() > 0) {
            applicationChild?.icon?.bounds = frameRect
        }
        return mBubbleTextViewFallBack
    }

    override fun getOriginalView(): View {
        return this
    }


    override fun getTag(): Any? {
        return super<FrameLayout>.getTag()
    }

    val shortcutContainerInfo: ShortcutContainerInfo?
        get() = mInfo

    val contentView: GridRecyclerView
        get() = mRecyclerView

    val title: BubbleTextView
        get() = mContainerName

    val changeAnimation: COUISpringAnimation?
        get() = mChangeAnimation

    val fallenClick: Boolean
        get() = mFallenClick

    val initShapeArea: Pair<Int, Int>?
        get() = mInitShapeArea

    val touchCallback: GridItemTouchHelperCallback?
        get() = mGridItemTouchHelperCallback

    val state: ContainerState
        get() = mState

    /**
     * In the toggle bar layout state the cell height comes from this view's own height: 600 px
     * over spanY 2 gives 300. Otherwise it is the widget config's height, or 0 without a profile.
     */
    val cellHeight: Int
        get() {
            val launcher = launcher
            val profile = launcher?.deviceProfile
            val widgetSizeConfig: SizeSpacingConfig = profile?.mWidgetSizeConfig ?: return 0
            val overlay: ToggleBarBaseState? = launcher?.toggleBarManager?.getTopState()
            val extendedInfo: ShortcutContainerInfo? = mInfo
            val layoutParams: ViewGroup.LayoutParams? = layoutParams

            return if( layoutParams != null && (overlay is ToggleBarLayoutState) && extendedInfo != null) {
                layoutParams.height / extendedInfo.spanY
            }else
                widgetSizeConfig.mCellHeight
        }

    /**
     * Returns 0 without a launcher, -1 without info or conversion params, -2 for an empty grid.
     * Otherwise the point is shifted by the padding and compared with child bounds, both scaled by
     * fallenEndScale; a miss returns 0.
     */
    fun inRecyclerIconRectArea(x: Float, y: Float): Int {
        val launcher = launcher ?: return 0
        val areaIconSizeConfig = launcher.deviceProfile.areaIcon().areaIconSizeConfig
        val extendedInfo: ShortcutContainerInfo = mInfo ?: return -1
        if(mRecyclerView.childCount == 0) {
            return -2
        }
        val iconParams: ConvertIconParams? = mConvertIconParams
        if (iconParams == null) return -1

        if (iconParams != null) {
            val iconSize = areaIconSizeConfig.getPreviewIconSize(
                this.context, cellWidth, cellHeight,
                extendedInfo.spanX, extendedInfo.spanY, true, false
            )
            val lrtb = areaIconSizeConfig.getContentPadding(
                this.context, cellWidth, cellHeight,iconSize,
                extendedInfo.spanX, extendedInfo.spanY, true, false
            )
            // Padding 20 and scale 0.5 move x 110 to 100, which lands on a child spanning 80..160
            // in unscaled pixels.
            val realX: Float = x - (lrtb.first * iconParams.fallenEndScaleX)
            val realY: Float = y - (lrtb.second * iconParams.fallenEndScaleY)
            for (idx in 0 until mRecyclerView.childCount) {
                val child = mRecyclerView.getChildAt(idx)
                val withinX: Boolean =
                    (realX >= child.left * iconParams.fallenEndScaleX &&
                            realX <= child.right * iconParams.fallenEndScaleX)
                val withinY: Boolean =
                    (realY >= child.top * iconParams.fallenEndScaleY &&
                            realY <= child.bottom * iconParams.fallenEndScaleY)
                if (withinX && withinY) {
                    DumpSizeLogHelper.appendAndLog(
                        androidx.fragment.app.LineAndLogHelper.lineWithTwoValues("inRecyclerIconRectArea x = ", x, " y = ", y, " index = "),
                        idx, "ShortcutContainer"
                    )
                    return idx
                }
            }

        }
        return 0
    }


    /**
     * During a resize the mBgParams rect replaces the background bounds; with the hover flag the
     * focus manager's hover rect is used.
     */
    override fun getResizeFrameBounds(): Rect {
        var backgroundbounds = backgroundBounds
        val mBgParams = mBgParams
        if( mBgParams != null ) {
            backgroundbounds = Rect(mBgParams.x.toInt(), mBgParams.y.toInt(),
                mBgParams.x.toInt() + mBgParams.sizeX, mBgParams.y.toInt() + mBgParams.sizeY)
        }

        return mRecyclerView.getFocusFrameAnimManager()?.let {
            return@let if (mRecyclerView.hasHoverFlag()) it else null
        }?.getHoverAreaRect(backgroundbounds) ?: backgroundbounds
    }

    override fun hasFocusFlag(): Boolean {
        return mRecyclerView.hasFocusFlag()
    }

    override fun hasHoverFlag(): Boolean {
        return mRecyclerView.hasHoverFlag()
    }

    override fun getFocusFrameAnimManager(): FocusHoverAnimManager? {
        return mRecyclerView.getFocusFrameAnimManager()
    }

    /**
     * Hovering multiplies the radius by the hover scale: 40 at 1.1 gives 44.
     */
    override fun getResizeFrameRadius(): Float {
        val radius = mBgParams?.radius ?: itemRadius
        return getFocusFrameAnimManager()?.let {
            return@let if (hasHoverFlag()) it else null
        }?.getIsHoveringScale()?.times(radius) ?: radius
    }

    override fun getItemFocusOrHoverRect(): RectF {
        val resizeBounds = resizeFrameBounds
        return RectF(resizeBounds)
    }

    override fun getItemFocusOrHoverRadius(): Float {
        return resizeFrameRadius
    }

    /**
     * Null before the first layout or without extended grids. Offsets are from the right and
     * bottom edges to the handle on the last child: a 100 px child at left 200 in a 400 px view
     * gives 400 − (250 + 25) = 125 in LTR.
     */
    override fun getHandleHotRegion(): IntArray? {
        if(width == 0||height == 0) return null
        if (hasExtendedGrids()) {
            val targetView =
                mRecyclerView.getChildAt(mRecyclerView.childCount - EXTENDED_INDEX) ?: return null
            val targetXY = getRelativePositionForTopView(targetView, this) ?: return null
            val targetLeft = targetXY[0]
            val targetTop = targetXY[1]
            val targetCenterX = targetLeft + targetView.width / 2f
            val targetCenterY = targetTop + targetView.height / 2f
            var handleCenterX = targetView.width / 2f
            handleCenterX = if(Utilities.isRtl(context.resources)) {
                targetCenterX - handleCenterX / 2
            } else {
                width - (targetCenterX + handleCenterX / 2)
            }
            val handleCenterY = (targetView.height / 2f)
            val offsetX = handleCenterX
            val offsetY = height - (targetCenterY + handleCenterY / 2)
            return intArrayOf(offsetX.roundToInt(), offsetY.roundToInt())
        }
        return null

    }

    /**
     * A failed preview drawable is replaced by a hardware bitmap of the whole view drawn at the
     * background bounds' size.
     */
    override fun getSelectIcon(): Drawable {
        return DragPreviewProvider(this).createDrawable() ?: run {
            LogUtils.w("ShortcutContainer", "Creating drawable with DragPreviewProvider failed. Recreating by self.")
            FastBitmapDrawable(
                BitmapRenderer.createHardwareBitmap(backgroundBounds.width(), backgroundBounds.height()) { canvas ->
                    draw(canvas)
                }
            )
        }
    }

    override fun getSpanRange(): Rect {
        TODO("Not yet implemented")
    }

    override fun getStrokeManager(): ResizeFrameStrokeManager? {
        return mStrokeManager
    }

    override fun getResizeFrameStrokeManager(): ResizeFrameStrokeManager? {
        return mStrokeManager

    }

    /**
     * Checks the application child, then each grid icon, stopping at the first clearable dot.
     */
    fun hasAnyClearableBadgeForFingerClear(): Boolean {
        if (hasClearableDotInfo(applicationChild?.mDotInfo)) {
            return true
        }
        var index = 0
        while (index < mRecyclerView.childCount) {
            val bubbleTextView = mRecyclerView.getChildAt(index)
                .findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            if (bubbleTextView == null || !hasClearableDotInfo(bubbleTextView.mDotInfo)) {
                index++
            } else {
                return true
            }
        }
        return false
    }

    fun handleClickDisableShortcutItem(itemView: OplusBubbleTextView) {
        val adapter = mRecyclerView.adapter

        if (adapter is GridAdapter) {
            adapter.handleActiveClick(itemView)
        }
    }

    override fun getViewBounds(outBounds: Rect?) {
        outBounds?.set(backgroundBounds)
    }

    override fun hasExtendedGrids(): Boolean {
        return mInfo?.hasExtendedGrids() ?: false
    }

    fun hasShortCut(): Boolean {
        return mInfo?.hasShortCut() ?: false
    }

    /**
     * An open resize frame also forces the dot hidden.
     */
    override fun hideDot(forceHideDot: Boolean, animated: Boolean) {
        forceHideDot(forceHideDot || mIsResizeFrameShow, animated)
    }

    override fun getHostViewInfo(): ItemInfo? {
        return mInfo
    }

    fun getUserHandle(): UserHandle? {
        val info = mInfo ?: return null
        return info.applicationItem?.user
    }

    override fun getWidgetInset(grid: DeviceProfile, out: Rect) {
    }

    /**
     * Same rule as cellHeight along x: in the toggle bar layout state width / spanX, otherwise the
     * widget config width, or 0.
     */
    val cellWidth: Int
        get() {
            val activeLauncher = launcher
            val profile = activeLauncher?.deviceProfile
            val widgetSizeConfig: SizeSpacingConfig = profile?.mWidgetSizeConfig ?: return 0
            val topUIStatus = activeLauncher?.toggleBarManager?.getTopState()
            val childLayoutParams: ViewGroup.LayoutParams? = this.layoutParams
            val info: ShortcutContainerInfo? = mInfo

            return if (topUIStatus is ToggleBarLayoutState && childLayoutParams != null && info != null) {
                childLayoutParams.width / info.spanX
            } else widgetSizeConfig.mCellWidth
        }

    fun getPipe() = mPipe

    /**
     * Launcher activity from the tracker, or null when none was created.
     */
    val launcher: Launcher?
        get() = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?

    override fun getItemView(): View = this

    override fun getItemIconBounds(): Rect = backgroundBounds

    /**
     * Missing info is treated as 1x1.
     */
    override fun getItemRadius(): Float {
        val info = mInfo
        val spanX = info?.spanX?:1
        val spanY = info?.spanY?:1
        val iconSizePx = launcher?.deviceProfile?.icon()?.iconSizePx?.toFloat()?:0f
        return IconUtils.getFolderIconRadius(this.context, iconSizePx, spanX, spanY, true)
    }


    override var folderBG: OplusPreviewBackground?
        get() = previewBackground
        set(background) {
            previewBackground = background
        }



    fun initDefaultShortcutInfoList() {
        // Clearing mInitSpan stops initViews from seeding again. When the package has preset
        // shortcuts, its popup shortcuts are filtered for cluster icons and, if any remain, a
        // model task is queued with both lists.
        mInitSpan = null
        var defaultShortcutInfoList: List<ShortcutInfo>? = null
        val defaultShortCutList = PresetShortcutsInSCRusManager.INSTANCE.get().getDefaultShortCutList(
            mInfo?.getApplicationItem()?.targetPackage
        )
        if (!defaultShortCutList.isNullOrEmpty()) {
            mInfo?.applicationItem?.let {
                defaultShortcutInfoList = PopupPopulator.getShortcutInfoList(launcher, it)
            }
            val shortcutInfoList = PopupPopulator.filterShortcutsForClusterIcon(defaultShortcutInfoList ?: ArrayList())
            if (shortcutInfoList.isEmpty()) return
            launcher?.model?.enqueueModelUpdateTaskImmediately(
                InitDefaultShortcutInfoList(this, defaultShortCutList, shortcutInfoList))
        }
    }

    /**
     * Returns whether the container is currently in [state].
     */
    fun instate(state: ContainerState): Boolean {
        return state == mState
    }

    /**
     * Badge changes go through postInvalidate, which is valid off the main thread.
     */
    override fun invalidateDrawable(who: Drawable) {
        if (who == mBadge) {
            postInvalidate()
        } else {
            super.invalidateDrawable(who)
        }
    }

    /**
     * Whether the container is in the active state while its change animation is running.
     */
    fun isActiveAnimRunning(): Boolean {
        return instate(ContainerState.ACTIVE) && mChangeAnimation?.j == true
    }

    fun isArchivedApp(): Boolean {
        val packageName = mInfo?.getTargetPackage() ?: ""
        return AppArchiveManager.isShowAppArchivedBadge(packageName, mInfo?.getApplicationItem()?.user)
    }

    fun isDraggingOrAnim(): Boolean {
        return mIsDraggingOrAnim
    }

    /*
    * Whether the launcher is in the toggle bar state
    */
    fun isInToggleBarState(): Boolean {
        return launcher?.isInState(LauncherState.TOGGLE_BAR) == true
    }

    /**
     * -1 is the id of an item not yet saved.
     */
    fun isInvalidateId(): Boolean {
        return mInfo?.id == -1
    }

    fun isLongBarShortcutContainer(): Boolean {
        // True when the info has a 1x2 or a 2x1 grid.
        return mInfo?.hasGrid1x2() == true || mInfo?.hasGrid2x1() == true
    }

    fun isNotCloneApp(): Boolean {
        return !MultiAppManager.getInstance()
            .isMultiAppUserEquals(mInfo?.getApplicationItem()?.user)
    }

    /**
     * Tests bit 0x20 of the type: 0x21 matches, 0x10 does not.
     */
    override fun isOfAreaWidgetType(type: Int): Boolean {
        return (type and 0x20) != 0
    }

    /**
     * Whether the container is in the replace state while its change animation is running.
     */
    fun isReplaceAnimRunning(): Boolean {
        return instate(ContainerState.REPLACE) && mChangeAnimation?.j == true
    }



    /**
     * As by [IVariableSizeHostView]
     * In addition to [mIsResizeFrameShow], [isResizeFrameRunning] covers
     * the resize frame status while its animations are running.
     */
    override fun isResizeFrameActive(): Boolean {
        return this.mIsResizeFrameShow || isResizeFrameRunning()
    }

    fun isResizeFrameRunning(): Boolean {
        return mResizeAnimManager?.isResizeAnimRunning == true
                || mResizeAnimManager?.isReverseAnimRunning == true
    }

    override fun isSelectIconVisible(): Boolean {
        val params = mSelectStateIconRenderer?.getParams()
        return params != null && params.alpha > 0 && params.scale > 0
    }

    override fun isSelected(): Boolean {
        return super<FrameLayout>.isSelected()
    }

    /**
     * 设置网格条目动画是否支持取消动画
     */
    fun isSupportCancelItemAnim(support: Boolean) {
        (mRecyclerView.itemAnimator as? GridDefaultItemAnimator)?.isSupportCancelItemAnim(support)
    }

    fun isTemp(): Boolean {
        return mIsTemp
    }

    override fun loadNetWorkError(): Boolean {
        return mInfo?.isMorphIconNetWorkError ?: false
    }

    /**
     * Visits the grid icons whose tag is an ItemInfo and stops at the first true from op.
     */
    fun mapOverItems(op: LauncherBindableItemsContainer.ItemOperator?) {
        for (i in 0 until mRecyclerView.childCount) {
            val view: OplusBubbleTextView? =
                mRecyclerView.getChildAt(i).findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            if (view?.tag is ItemInfo) {
                if (op != null && op.evaluate(view.tag as ItemInfo, view)) {
                    break
                }
            }
        }
    }

    /**
     * Returns the first icon whose info passes the predicate, or null.
     */
    fun mapOverView(op: Predicate<ItemInfo>): View? {
        for (i in 0 until mRecyclerView.childCount) {
            val view: OplusBubbleTextView? =
                mRecyclerView.getChildAt(i).findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            if (view?.tag is ItemInfo) {
                if (op.test(view.tag as ItemInfo)) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * Notifies the grid adapter of changes through [safeRun].
     * @param forceUpdateAll true if it is going to update all items.
     */
    fun notifyAdapterChange(forceUpdateAll: Boolean) {
        // Goes through the grid's safeRun with the adapter cast to GridAdapter, which can be null.
        val adapter = mRecyclerView.adapter
        mRecyclerView.safeRun(NotifyAdapterChangeAction(forceUpdateAll, adapter as? GridAdapter, this))
    }

    /**
     * Called when the resize frame attaches or detaches. Attaching marks the frame shown and seeds
     * mBgParams from the current background bounds and item radius; the size check after it only
     * logs.
     */
    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        DebugLog2.log(
            "notifyFrameAttachedToWindow: ",
            "ShortcutContainer", isFrameAttachedToWindow
        )
        if (isFrameAttachedToWindow) {
            this.mIsResizeFrameShow = true
            val bgBounds = getBackgroundBounds()
            mBgParams = ConvertBgParams(getItemRadius(),
                bgBounds.width(), bgBounds.height(), bgBounds.left.toFloat(), bgBounds.top.toFloat(), 0f, 0f)

            if (bgBounds.width() != mBgParams?.sizeX || bgBounds.height() != mBgParams?.sizeY) {
                LogUtils.d("ShortcutContainer", "notifyFrameAttachedToWindow, bounds size: bgBounds(" +
                    "${bgBounds.width()}, ${bgBounds.height()}), mBgParams(${mBgParams?.sizeX}, ${mBgParams?.sizeY})")
            }
        } else {
            // Detaching resets state only when neither resize nor reverse animation runs, as those
            // still use mBgParams.
            if (mResizeAnimManager?.isResizeAnimRunning == false
                    && mResizeAnimManager?.isReverseAnimRunning == false) {
                LogUtils.i("ShortcutContainer", "resetState when detach!")
                resetState()
            }
        }

        // A detach without shortcuts stops here. The dot is hidden on detach, in EDITING or in the
        // toggle bar; the badge is hidden on detach or in EDITING, otherwise shown once any drag
        // view is gone.
        if (!isFrameAttachedToWindow && !hasShortCut()) return
        val isToBlur = (!isFrameAttachedToWindow) || (mState == ContainerState.EDITING)
        forceHideDot(isToBlur || isInToggleBarState(), !isFrameAttachedToWindow)
        if (isToBlur) {
            setBadgeVisibility(false, true)
        } else {
            postSetBadgeVisibility(true, true)
        }
    }

    /**
     * A visible label takes the text size for the column count before the layout is recomputed.
     */
    override fun notifyTextVisible(isVisible: Boolean, curCellLayout: OplusCellLayout?, isNeedRequestLayout: Boolean) {
        launcher?.deviceProfile?.let { deviceProfile ->
            deviceProfile.mIconParam?.run {
                if (isVisible) {
                    mContainerName?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getIconTextSizeCol(deviceProfile.config().numColumns).toFloat())
                }
            }
        }
        setTextVisible(isVisible, true)
        updateLayoutParams()
        if (isNeedRequestLayout) {
            requestLayout()
        }
    }

    /**
     * Each registration here is removed in onDetachedFromWindow, which also clears the badge
     * callback.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateContainerName()
        launcher?.getStateManager()?.addStateListener(this)
        launcher?.dragController?.addDragListener(this)
        launcher?.lifecycle?.addObserver(launcherLifecycleObserver)
        updateTextHeight()
    }

    /**
     * A configuration change passes the running change animation to u.
     */
    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        if (mChangeAnimation?.j == true) {
            mChangeAnimation?.u()
        }
    }

    /**
     * The container takes the gesture when the touch is over it and it has extended grids, except
     * inside the handle hot rect of the topmost resize frame, which stays with the frame.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        val launcher = launcher ?: return false
        // Topmost open resize frame, if any
        val resizeFrame: ItemResizeFrame? = AbstractFloatingView.getTopOpenViewWithType(launcher,
            33554432) as? ItemResizeFrame
        var shouldIntercept = launcher.dragLayer.isEventOverView(this, ev) && hasExtendedGrids()
        if (null != resizeFrame) {
            shouldIntercept = shouldIntercept && !resizeFrame.inHandleHotRect(ev.x.toInt(), ev.y.toInt())
        }
        return shouldIntercept
    }

    /**
     * A copy of the drag layer event is moved into view coordinates: a view at x 35 in the drag
     * layer moves x 100 to 65.
     */
    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        val offsetEvent = MotionEvent.obtain(ev)
        offsetEvent.offsetLocation(mScrollX - getDragLayerLeft(), mScrollY - getDragLayerTop())
        return dispatchTouchEvent(offsetEvent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        launcher?.getStateManager()?.removeStateListener(this)
        launcher?.dragController?.removeDragListener(this)
        launcher?.lifecycle?.removeObserver(launcherLifecycleObserver)
        mBadge?.setCallback(null)
    }

    /**
     * In the fallen state the label stays hidden; on the workspace it returns when no popup of
     * type 2 is open.
     */
    override fun onDragEnd() {
        val openPopup = AbstractFloatingView.getOpenView(launcher, 2)
                as OplusPopupContainerWithArrow?
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        if (launcher != null && (OplusIconFallenAnimationManager.getInstance(launcher)
                .isHandingIconFallenState)) {
            setTextVisible(false)
        } else if (parent is ShortcutAndWidgetContainer) {
            if (openPopup == null) {
                setTextVisible(true)
            }
        }
    }

    /**
     * In toggle bar or page preview the select state is cleared; only drags of another view
     * animate it.
     */
    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
        val launcher = launcher
        if (launcher != null
            && (launcher.isInState(LauncherState.TOGGLE_BAR)
                    || launcher.isInState(LauncherState.PAGE_PREVIEW))
            && dragObject?.originalView != null
        ) {
            applySelectedState(false, 0, dragObject.originalView != this)
        }
    }

    /**
     * A drag or animation start moves NORMAL to ACTIVE with animation and hides the label; the
     * label returns when both end.
     */
    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        FloatHashCombiner.log("onDragStateChange: ", isDragging, ", hasAnimation = ", hasAnimation, "ShortcutContainer")
        mIsDraggingOrAnim = isDragging || hasAnimation
        if (!isDragging && !hasAnimation) {
            setTextVisible(true)
        } else {
            if (mState == ContainerState.NORMAL) {
                animateState(ContainerState.ACTIVE, true, true, null)
            }
            setTextVisible(false)
        }
    }


    /**
     * 作用：处理键盘按键焦点变更
     */
    public override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        // The focus frame animation receives the inverse of the gain flag.
        mRecyclerView.getFocusFrameAnimManager()?.startFocusFrameAnim(!gainFocus)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * 作用：处理键盘按键按下事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }
        // Enter is tracked on down so the matching up can click the icon.
        if (keyCode == KeyEvent.KEYCODE_ENTER && hasFocus()) {
            event.startTracking()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 作用：处理键盘按键松开事件
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyUp(keyCode, event)
        }
        // A tracked Enter clicks the application child unless the launcher is in toggle bar or
        // page preview or dragging; it is consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.isTracking && hasFocus()) {
            val launcher = launcher ?: return true
            if (launcher.isInState(LauncherState.TOGGLE_BAR)
                || launcher.isInState(LauncherState.PAGE_PREVIEW)
                || launcher.dragController.isDragging) {
                return true
            }
            val iconView: BubbleTextView = applicationChild ?: return true
            iconView.performClick()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * 作用：布局尺寸变化处理
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when the size changed. With an unchanged column count (2x2 to 2x4) the layout
        // params are updated; a changed count (2x2 to 4x2) rebuilds through initViews.
        if (width != currentWidth || height != currentHeight) {
            val launcher = launcher ?: return
            val deviceProfile = launcher.deviceProfile ?: return
            val areaIconParam = deviceProfile.areaIcon() ?: return
            val sizeSpacingConfig = areaIconParam.areaIconSizeConfig ?: return
            val info = mInfo ?: return
            val spanX = info.spanX
            val columns = sizeSpacingConfig.getItemColumnBySpan(spanX,
                info.spanY,
                true)
            val layoutManager = mRecyclerView.layoutManager as? GridLayoutManager
            if (layoutManager != null && layoutManager.spanCount == columns) {
                updateLayoutParams()
            } else {
                initViews(context, info, false, false)
            }
            currentWidth = width
            currentHeight = height
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("ShortcutContainer", "onLayout: currentWidth = $currentWidth, currentHeight = $currentHeight")
            }
        }
    }

    /**
     * 作用：测量布局处理
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val deviceProfile = launcher?.deviceProfile ?: return
        val dimensionPixelSize = context.resources.getDimensionPixelSize(
            R.dimen.folder_icon_title_padding_top)
        val title = mContainerName
        // Title padding is the workspace cell padding, plus an extra amount for newly updated
        // items.
        var padding = deviceProfile.workspace().workspaceCellPaddingXPx
        if ((title.mInfo as? ItemInfoWithIcon)?.mIsNewUpdated == true) {
            padding += title.context.resources.getDimensionPixelSize(
                R.dimen.new_update_padding_left_add)
        }
        title.setPadding(padding, dimensionPixelSize, padding, 0)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The select icon renderer's bounds follow the background bounds after each measure.
        val selectStateIconRenderer = mSelectStateIconRenderer ?: return
        selectStateIconRenderer.params?.iconBounds?.set(backgroundBounds)
    }

    /**
     * 作用：快捷方式弹窗关闭回调
     */
    override fun onPopupContainerClosed(deepShortcutViewList: List<DeepShortcutView>, animate: Boolean) {
        // Closing the popup clears slot 1; in EDITING or DRAGGING the container is turned back
        // into an icon.
        mPipe[1] = null
        LogUtils.d("GridAdapter", "onPopupContainerClosed")
        if (instate(ContainerState.EDITING) || instate(ContainerState.DRAGGING)) {
            replaceToBubbleTextView(animate, false)
        }
    }

    /**
     * 作用：长按事件处理
     */
    override fun performLongClick(): Boolean {
        // Long press is refused inside a drag view or for an unsaved item. An open resize frame is
        // closed instead and press animations reset.
        val launcher = launcher ?: return false
        val topView = AbstractFloatingView.getTopOpenViewWithType(launcher, 33554432)
        val parent = parent
        val info = mInfo
        if (parent is OplusDragView || (info != null && info.id == -1)) {
            return false
        }
        if (topView is ItemResizeFrame) {
            resetPressAnimStateForLongClick()
            topView.close(true)
            return false
        }
        return super.performLongClick()
    }

    override fun playTextAlphaAnimation(show: Boolean) {
        // 空实现
    }

    /**
     * 作用：图标过渡动画播放
     */
    fun playTransferAnimation(params: IconAnimationParams, isHomeing: Boolean) {
        // When the set is running, new targets are passed with p to the animations already in it
        // under the ANIM_TAGS keys, and the end listener is replaced so only the latest homing
        // flag applies.
        val mapOf = transferAnimSet.animations
        if (transferAnimSet.isRunning) {
            mapOf("alpha" to params.alpha,
                "scaleXSpring" to params.scaleX,
                "scaleYSpring" to params.scaleY,
                "transYSpring" to params.transY.toFloat(),
                "transXSpring" to params.transX.toFloat(),
                "scaleXSpringImg" to params.scaleX,
                "scaleYSpringImg" to params.scaleY,
                "transYSpringImg" to params.transY.toFloat(),
                "transXSpringImg" to params.transX.toFloat()
            ).run {
                ANIM_TAGS.forEach { key ->
                    val p = get(key) ?: return@forEach
                    val s = mapOf[key] ?: return@forEach
                    s.p(p.toFloat())
                }
            }
            transferAnimSet.clearAnimListener()
            transferAnimSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
                override fun onAnimEnd(
                    animation: COUIDynamicAnimation<*>?,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float
                ) {
                    if (isHomeing) {
                        setBadgeVisibility(true, true)
                    }
                }
            })
            return
        }

        transferAnimSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            // At start the overlay gets the 1x1 icon: a fancy icon is rendered from its fancy
            // cache, others and fancy icons without a cache use a transition drawable. Overlay and
            // grid share a centered pivot and the grid's size.
            override fun onAnimStart() {
                super.onAnimStart()
                val renderer = fallBackBubbleTextView ?: return
                val info = mInfo ?: return
                val itemInfo = info.applicationItem ?: return
                val icon = itemInfo.loadFromMorphIconCache(1, 1) ?: return
                if (itemInfo.mIsFancyIcon) {
                    val drawable = itemInfo.loadFromFancyMorphIconCache(1, 1)
                    if (drawable == null) {
                        val transitionDrawable = info.createTransitionDrawable(context, info, icon)
                        initTransitionImg(transitionDrawable)
                    } else {
                        val size = launcher?.deviceProfile?.icon()?.iconSizePx?.toInt() ?: 0
                        val hardwareBitmap = BitmapRenderer.createHardwareBitmap(size, size) { canvas ->
                            drawable.setBounds(0, 0, size, size)
                            drawable.draw(canvas)
                        }
                        val softwareBitmap = Bitmap.createScaledBitmap(hardwareBitmap, size, size, true)
                        initTransitionImg(FastBitmapDrawable(softwareBitmap))
                    }
                } else {
                    val transitionDrawable = info.createTransitionDrawable(context, info, icon)
                    initTransitionImg(transitionDrawable)
                }
                mTransitionImg.pivotX = mRecyclerView.width / 2f
                mTransitionImg.pivotY = mRecyclerView.height / 2f
                mTransitionImg.layoutParams.width = mRecyclerView.width
                mTransitionImg.layoutParams.height = mRecyclerView.height
                mRecyclerView.pivotX = mRecyclerView.width / 2f
                mRecyclerView.pivotY = mRecyclerView.height / 2f
                mTransitionImg.invalidate()
            }

            override fun onAnimEnd(
                animation: COUIDynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                if (isHomeing) {
                    setBadgeVisibility(true, true)
                }
            }
        })
        // Only missing animations are created, so targets reach new animations here; fancy icons
        // then refresh their resize info before start.
        createIconTransferFolderAnimationSet(params.transX.toFloat(),
            params.transY.toFloat(),
            params.alpha,
            params.scaleX,
            params.scaleY,
            isHomeing
        )
        mInfo?.apply {
            if (mIsFancyIcon) {
                updateResizeAnimInfo(spanX, spanY)
            }
        }
        transferAnimSet.startAnimations()
    }

    /**
     * 作用：拖拽释放后延迟设置角标可见性
     */
    fun postSetBadgeVisibility(isVisible: Boolean, isAnimated: Boolean) {
        // In the drag-release flow, where this container's drag view shows but no drag runs, the
        // change waits for the drag view to detach.
        val isDragFlow = launcher?.dragController?.isDragViewShowing == true &&
                launcher?.dragController?.isDragging == false &&
                launcher?.findViewById<OplusDragView?>(R.id.desktop_drag_view)?.mOriginView === this
        if (isDragFlow) {
            // 拖拽视图移除后再设置角标可见性
            val dragView = launcher?.findViewById<OplusDragView?>(R.id.desktop_drag_view) ?: return
            dragView.dettachRunnale = Runnable {
                setBadgeVisibility(isVisible, isAnimated)
            }
            return
        }
        setBadgeVisibility(isVisible, isAnimated)
    }

    /**
     * 作用：重新应用选中状态
     */
    override fun reapplySelectState() {
        mSelectStateIconRenderer?.reapplySelectState()
    }

    /**
     * 作用：无动画移除所有快捷方式
     */
    fun removeAllWithoutAnim(items: List<WorkspaceItemInfo>, animate: Boolean) {
        // Removes the items, refreshes the grid, and forces a replace by the plain icon when no
        // shortcut item remains.
        val info: ShortcutContainerInfo? = mInfo
        if (info != null) {
            for (item in items) {
                info.remove(item)
            }
            notifyAdapterChange(false)
            val size = info.shortCutItems?.size ?: 0
            if (size <= 0) {
                replaceToBubbleTextView(animate, true)
            }
        }
    }

    /**
     * 作用：移除已禁用的深度快捷方式
     */
    fun removeDisabledDeepShortcuts() {
        // Removes disabled deep shortcuts from the info contents in place.
        val shortcuts = mInfo?.contents ?: return
        shortcuts.removeAll {
            it.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && it.isDisabled
        }
    }

    /**
     * 作用：移除尺寸调整框
     */
    override fun removeResizeFrame() {
        // Moves focus to the fallback icon.
        mBubbleTextViewFallBack?.requestFocus()
    }

    /**
     * 作用：重置布局动画值
     */
    override fun resetLayoutAnimValue() {
        // Recomputes layout params and text height for the current span.
        updateLayoutParams()
        updateTextHeight()
    }

    /**
     * 作用：重置长按时的按下动画状态
     */
    override fun resetPressAnimStateForLongClick() {
        mRecyclerView.resetPressAnimStateForLongClick()
    }

    /**
     * Returns the grid and overlay to identity transform, drops resize state and marks the cluster
     * load complete; the radius uses the false variant of getFolderIconRadius.
     */
    override fun resetState() {
        LogUtils.d(TAG, "resetState: ")
        mIsResizeFrameShow = false
        mBgParams = null
        mResizeAnimManager = null
        mLoadClusterIconComplete = true
        mRecyclerView.scaleX = 1f
        mRecyclerView.scaleY = 1f
        mRecyclerView.translationX = 0f
        mRecyclerView.translationY = 0f
        mTransitionImg.scaleX = 1f
        mTransitionImg.scaleY = 1f
        mTransitionImg.translationX = 0f
        mTransitionImg.translationY = 0f

        val folderIconSize = launcher?.deviceProfile?.icon()?.iconSizePx?.toFloat() ?: 0f
        mInfo?.let {
            val itemRadius = IconUtils.getFolderIconRadius(context, folderIconSize, it.spanX, it.spanY, false)
            mRecyclerView.setRadius(itemRadius)
        }
    }

    fun setBadgeAnimating(isAnimating: Boolean) {
        mInBadgeAnimating = isAnimating
    }

    /**
     * Same state is ignored unless forced, and showing is refused while the resize frame is
     * active. The badge alpha is reset to 255 before the optional scale animation.
     */
    fun setBadgeVisibility(isVisible: Boolean, isAnimated: Boolean, force: Boolean = false) {
        if (isShowBadge == isVisible && !force) {
            LogUtils.d(TAG, "setBadgeVisibility: is same state! isVisible = $isVisible")
            return
        }

        // 缩放过程中将角标隐藏
        if (isResizeFrameActive && isVisible) {
            LogUtils.i(TAG, "setBadgeVisibility: isResizeFrameActive")
            return
        }
        val callStack = Debug.getCallers(10)
        LogUtils.d(TAG, "setBadgeVisibility: $isVisible, isAnimated: $isAnimated, caller=$callStack")
        setBadgeVisibilityInner(isVisible)
        mBadge?.callback = this
        mBadge?.alpha = 255
        if (isAnimated) {
            IconBadgeScaleAnimHelper.runDrawableAnim(mBadge, isVisible, this)
        }
    }

    /**
     * update container name
     */
    fun setContainerName(title: String) {
        // Binds the label to the info with the profile's text size and title shadow; visibility
        // follows the folder name switch.
        val deviceProfile = launcher?.deviceProfile ?: return
        mContainerName = (findViewById<OplusBubbleTextView>(R.id.container_name)).apply {
            text = title
            mInfo = shortcutContainerInfo
            compoundDrawablePadding = 0
            setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.icon().iconTextSizePx.toFloat())
            mOPlusBtvExtV2.setTitleShadowEnable(true)
        }
        setTextVisible(!FolderManager.folderNameSwitchOff())
    }

    override fun setSelected(selected: Boolean) {
        super<FrameLayout>.setSelected(selected)
    }

    fun setIsTemp(isTemp: Boolean) {
        this.mIsTemp = isTemp
    }

    fun setPipe(pipe: Array<FeatureShortCutPipe?>) {
        this.mPipe = pipe
    }

    override fun updateItemIconPreview() {}
    /**
     * The resize animation writes one field per call. The grid is then scaled to mBgParams' size
     * over the background size (300 over 400 gives 0.75) and translated by x minus the margin,
     * mirrored in RTL; a shown overlay follows it.
     */
    override fun updateItemIconLayout(value: Float, layoutParamType: LayoutParamType?) {
        mBgParams?.let { value2SetParams ->
            when (layoutParamType) {
                LayoutParamType.CANVAS_TRANS_X -> value2SetParams.tranX = value
                LayoutParamType.LEFT_MARGIN -> value2SetParams.x = value
                LayoutParamType.TOP_MARGIN -> value2SetParams.y = value
                LayoutParamType.WIDTH -> value2SetParams.sizeX = value.roundToInt()
                LayoutParamType.HEIGHT -> value2SetParams.sizeY = value.roundToInt()
                LayoutParamType.RADIUS -> value2SetParams.radius = value
                else -> {
                }
            }

            updatePivot(mRecyclerView)
            mRecyclerView.scaleX = value2SetParams.sizeX.toFloat() / backgroundBounds.width()
            mRecyclerView.scaleY = value2SetParams.sizeY.toFloat() / backgroundBounds.height()
            launcher?.deviceProfile?.areaIcon()?.areaIconSizeConfig?.let {
                mInfo?.apply {
                    val bgHorizontal = it.getBgHorizontalBySpan(context, cellWidth, spanX, spanY)
                    mRecyclerView.translationX = if (Utilities.isRtl(context.resources)) bgHorizontal.toFloat() - value2SetParams.x else value2SetParams.x - bgHorizontal.toFloat()

                    if (mTransitionImg.visibility == View.VISIBLE && mTransitionImg.width > 0 && mTransitionImg.height > 0) {
                        updatePivot(mTransitionImg)
                        mTransitionImg.scaleX = mRecyclerView.scaleX
                        mTransitionImg.scaleY = mRecyclerView.scaleY
                        mTransitionImg.translationX = if (Utilities.isRtl(context.resources)) bgHorizontal.toFloat() - value2SetParams.x else value2SetParams.x - bgHorizontal.toFloat()
                    }
                }
            }
        }
        invalidate()
    }

    override fun setResizeAnimManager(resizeFrameAnimManager: ResizeFrameAnimManager?) {
        this.mResizeAnimManager = resizeFrameAnimManager
    }

    override fun setStrokeManager(strokeManager: ResizeFrameStrokeManager?) {
        this.mStrokeManager = strokeManager
    }

    fun setDisableResizeFrame(disable: Boolean) {
        // Assigns only when the value changes.
        if (mDisableResizeFrame != disable) {
            mDisableResizeFrame = disable
        }
    }

    fun setFallenClick(isClick: Boolean) {
        mFallenClick = isClick
    }

    fun spanChanged(): Boolean {
        // False when no shape area was recorded.
        mInitShapeArea?.let {
            return mInfo?.spanX != it.first || mInfo?.spanY != it.second
        }
        return false
    }

    fun updatePivot(view: View) {
        // Pivot at top-left in LTR and top-right in RTL, so scaling keeps the leading corner
        // fixed.
        if (Utilities.isRtl(resources)) {
            view.pivotX = view.measuredWidth.toFloat()
        } else {
            view.pivotX = 0f
        }
        view.pivotY = 0f
    }

    fun setTextVisible(visible: Boolean) {
        setTextVisible(visible, false)
    }

    override fun setSelectableTextAlpha(alpha: Float) {}

    /**
     * No frame for disabled or limited items, nor while high-temperature protection is on.
     */
    override fun shouldDrawResizeFrame(): Boolean {
        if (mInfo?.isDisabled() != true && mInfo?.mLimitedStart != true) {
            return !HighTemperatureProtectionManager.getInstance(mContext).isHighTempProtectedEnable()
        }
        return false
    }

    override fun setSelectedWithAnim(selected: Boolean) {
        mSelectStateIconRenderer?.setSelectedWithAnim(selected)
    }

    /**
     * Acts only in the toggle bar layout state; the value is not read.
     */
    override fun setLayoutAnimValue(value: Float) {
        (launcher?.toggleBarManager?.topState as? ToggleBarLayoutState)?.let {
            updateLayoutParams()
            updateTextHeight()
        }
    }

    override fun toString(): String {
        return "${super.toString()}, info = [$mInfo], state = $mState"
    }

    fun updateContainerName() {
        // The app item is resolved on the IO dispatcher, then the label is updated on the main
        // dispatcher; missing info or app item ends the coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            val info = mInfo ?: return@launch
            val ret = info.applicationItem ?: return@launch
            AppCustomizerManager.getInstance().flatMapInfo(ret, context, -1)
            launch(Dispatchers.Main) {
                updateContainerName(ret)
            }
        }
    }

    override fun setDrawHoverFlag(flag: Boolean) {
        mRecyclerView.setDrawHoverFlag(flag)
    }

    override fun setDrawFocusFlag(flag: Boolean) {
        mRecyclerView.setDrawFocusFlag(flag)
    }

    init {
        // The dot aligns left in RTL, the overlay starts at alpha 0, and force dark is off for
        // this view.
        mDotPrams.leftAlign = Utilities.isRtl(context.resources)
        mTransitionImg.setAlpha(VALUE_ZERO_FLOAT)
        isForceDarkAllowed = false
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        // Entering TOGGLE_BAR from ACTIVE without a resize frame turns the container back into its
        // icon; entering OVERVIEW shows the badge without animation.
        if (toState == LauncherState.TOGGLE_BAR && this.mState == ContainerState.ACTIVE && !this.mIsResizeFrameShow) {
            replaceToBubbleTextView(false, false)
        }
        if (toState == LauncherState.OVERVIEW) {
            setBadgeVisibility(true, false)
        }
    }

    fun updateRankAndSaveToDb() {
        // Ranks follow positions in the adapter's show list, where non-item entries still advance
        // the index: [item a, other, item b] gives ranks 0 and 2. Changed ranks are written with
        // cache clearing off, contents not shown are deleted, and contents are replaced by the
        // shown items in order.
        val launcher = this.launcher
        val defaultAdapter = mRecyclerView.adapter as? GridAdapter ?: return
        val showItems = defaultAdapter.showItems
        val shortcutContainerInfo = this.mInfo ?: return

        val contents = shortcutContainerInfo.contents ?: return
        val linkedHashMap = contents.associateBy { it }

        val realUseInfo = ArrayList<WorkspaceItemInfo>()
        val itemCount: Int = showItems.size
        for (index in 0 until itemCount) {
            val dragSourceInfo = showItems[index]
            if (dragSourceInfo.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
                val newInfo = linkedHashMap[dragSourceInfo.workspaceItemInfo]
                if (newInfo != null) {
                    newInfo.setClearItemInfoCache(false)
                    if (newInfo.rank != index) {
                        newInfo.rank = index
                        launcher?.modelWriter?.updateItemInDatabase(newInfo)
                        LogUtils.d("ShortcutContainer", "updateRankAndSaveToDb info  $newInfo")
                    }
                    newInfo.setClearItemInfoCache(true)
                    realUseInfo.add(newInfo)
                }
            }
        }

        mInfo?.contents?.let {
            for (item in it) {
                if (!realUseInfo.contains(item)) {
                    launcher?.modelWriter?.deleteItemFromDatabase(item, "updateRankAndSaveToDb remove item!!!")
                }
            }
        }

        mInfo?.contents?.clear()
        mInfo?.contents?.addAll(realUseInfo)

    }

    fun updateShapeArea() {
        // Records the current span as the baseline for spanChanged.
        mInitShapeArea = mInfo?.let { shapeSpan->
            return@let Pair(shapeSpan.spanX, shapeSpan.spanY)
        }
    }

    fun updateShortcuts(shortcuts: List<WorkspaceItemInfo>) {
        // Looks for a grid icon tagged with this container's own info; on a match its contents are
        // replaced and the walk stops.
        mapOverItems { info: ItemInfo?, _: View? ->
            if (info !is ShortcutContainerInfo || info != mInfo) {
                return@mapOverItems false
            } else {
                info.clearContents()
                info.contents.addAll(shortcuts)
                return@mapOverItems true
            }
        }
    }

    fun setTextVisible(visible: Boolean, isWordlessPreviewOperation: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            val curr = mIsDraggingOrAnim
            val working = FolderManager.folderNameSwitchOff()
            val endLine = Debug.getCallers(5)
            val builder = LogMessageBuilder.build("setTextVisible： v= ", visible, ", isWordlessPreviewOperation = ",
                isWordlessPreviewOperation, ", mIsDraggingOrAnim = ")
            LogBuilderAppender.append(builder, curr, ", folderNameSwitchOff = ", working, ", caller = ")
            CallerLogger.log(endLine, "ShortcutContainer", builder)
        }
        // Warns and returns when setContainerName has not run yet.
        if (!::mContainerName.isInitialized) {
            ValueWarnLog.warn("mContainerName not Initialized, caller:", Debug.getCallers(5), "ShortcutContainer")
            return
        }

        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
        val isHandingIconFallen = if (launcher != null) {
            OplusIconFallenAnimationManager.getInstance(launcher).isHandingIconFallenState()
        } else {
            false
        }

        // The label shows only when asked, not dragging or animating, with the name switch on or a
        // wordless preview, not inside a drag view and not in the fallen state.
        if (visible && !mIsDraggingOrAnim && (isWordlessPreviewOperation || !FolderManager.folderNameSwitchOff()) && parent !is OplusDragView && !isHandingIconFallen) {
            mContainerName.setTextVisibility(true)
            mContainerName.setVisibility(View.VISIBLE)
        } else {
            mContainerName.setVisibility(View.INVISIBLE)
        }
    }

    fun replaceToBubbleTextView(animate: Boolean, forceReplace: Boolean) {
        // resetState runs before the early return. An unforced call in NORMAL or REPLACE does
        // nothing more; missing info, launcher or GridAdapter also stops here.
        resetState()
        if (!forceReplace && (mState == ContainerState.NORMAL
                || mState == ContainerState.REPLACE)
        ) {
            LogUtils.i("ShortcutContainer", "replaceToBubbleTextView: return is Normal!!!")
            return
        }
        FileLog.d("ShortcutContainer", "replaceToBubbleTextView: start this = ${hashCode()}, caller = ${Debug.getCallers(5)}")
        val container = mInfo ?: return
        val launcher = launcher ?: return
        val btv = getFallBackBubbleTextView()
        val endRunnable = ReplaceEndRunnable(launcher, btv, this, 1)
        val defaultAdapter = mRecyclerView.adapter as? GridAdapter ?: return
        val showItems = defaultAdapter.showItems
        val currentShowItems = showItems.filter { it.viewType == GridViewHolder.ViewType.TYPE_ITEM }
        val currentItemCount = currentShowItems.size
        ConfigLogUtils.logInt(currentItemCount, "replaceToBubbleTextView: currentShowItems = ", "ShortcutContainer")
        // With more than one shown item, extended grids and shortcut items, the container stays
        // and returns to NORMAL, first saving default shortcuts if they were seeded.
        if (currentItemCount > 1 && container.hasExtendedGrids()) {
            val shortCutItems = mInfo?.shortCutItems
            if (!shortCutItems.isNullOrEmpty()) {
                if (mHasInitDefaultShortcut) {
                    mHasInitDefaultShortcut = false
                    (mRecyclerView.adapter as? GridAdapter)?.updateSCAndAPPToDb(launcher)
                    mInfo?.shortCutItems?.forEach {
                        mInfo?.let { containerInfo ->
                            launcher.modelWriter?.addItemToDatabase(it, containerInfo.id, containerInfo.screenId, -1, -1)
                        }
                    }
                }
                animateState(ContainerState.NORMAL, animate, true, null)
                return
            }
        }

        mapOverView(BiPredicate<View, ItemInfo> { view, info ->
            if (view == null || info == null) {
                return@BiPredicate false
            } else {
                if (view is BubbleTextView) {
                    val `it` = view
                    if (!`it`.mInfo.isDisabled) {
                        `it`.setTag(info)
                    }
                    return@BiPredicate true
                } else {
                    return@BiPredicate false
                }
            }
        })
        // The app item takes the container's cell, span and screen, with options 0, before the
        // fallback icon is bound to it.
        val appInfo = container.applicationItem ?: return
        appInfo.setCellAndSpanAndAnother(container)
        appInfo.screenId = container.screenId
        appInfo.container = container.container
        appInfo.options = 0
        val lp = CellLayoutLayoutParams(appInfo.cellX, appInfo.cellY, appInfo.spanX, appInfo.spanY)
        if (::mContainerName.isInitialized) {
            mContainerName.setVisibility(View.INVISIBLE)
        }
        btv?.let {
            animatingToBubbleTextView = it
            it.setLayoutParams(lp)
            copyCache2TextView(appInfo)
            // The icon gets the morph bitmap for its span; for clone users the bitmap gets the
            // user handle and flag 4.
            appInfo.bitmap = appInfo.loadFromMorphIconCache(appInfo.getSpanX(), appInfo.getSpanY())
            mInfo?.applicationItem?.user?.identifier?.let { userId ->
                if (MultiAppManager.getInstance().isMultiAppUserId(userId)) {
                    appInfo.bitmap.setUserHandle(UserHandle(userId))
                    appInfo.bitmap =
                        appInfo.bitmap.withFlags(FlagOp.NO_OP.setFlag(4, true))
                }
            }
            appInfo.mIsFancyIcon = container.mIsFancyIcon
            it.applyFromWorkspaceItem(appInfo, false, mState != ContainerState.NORMAL)
            it.setShortcutContainer(null)
            it.notifyFrameAttachedToWindow(false)
            it.setBadgeVisibility(false, false)
            it.hideDot(true, false)
            if (isInToggleBarState()) {
                it.mOPlusBtvExtV2.applySelectedState(true, 0, true)
            }
        }

        var findWorkSpace = false
        launcher.workspace.mapOverItems { _, view ->
            if (view?.tag == appInfo) {
                findWorkSpace = true
                return@mapOverItems true
            } else {
                return@mapOverItems false
            }
        }
        // The icon is added to the workspace unless already present or the model is missing or
        // loading.
        if (findWorkSpace || launcher.model == null
            || launcher.model!!.isLoaderTaskRunning || launcher.isWorkspaceLoading
        ) {
            LogUtils.i(
                "ShortcutContainer",
                "replaceToBubbleTextView: findInWorkSpace = $findWorkSpace, isLoaderTaskRunning = ${launcher.model?.isLoaderTaskRunning}"
            )
        } else {
            launcher.workspace.addInScreen(btv, appInfo)
        }

        // The icon sits just below the container with press animation and long click off until the
        // fade ends.
        btv?.setZ(z - 1)
        btv?.isDisableIconPressAnim = true
        btv?.setLongClickable(false)
        forceHideDot(true, false)

        if (launcher.model?.mBgDataModel?.workspaceItems?.contains(appInfo) == false) {
            launcher.model?.let {
                it.mBgDataModel?.addItem(launcher, appInfo, true)
            }
        }

        // Temporary containers skip the database: otherwise the app item is saved and the
        // container and its shortcuts are deleted from the database and data model.
        if (!isTemp()) {
            appInfo.setClearItemInfoCache(false)
            launcher.modelWriter?.updateItemInDatabase(appInfo)
            appInfo.setClearItemInfoCache(true)

            val shortCutList = ArrayList<WorkspaceItemInfo>()
            container.contents.forEach {
                if (it.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT ||
                    it.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                ) shortCutList.add(it)
            }
            val itemsToRemove = shortCutList.toMutableList<ItemInfo>()
            itemsToRemove.add(container)

            launcher.modelWriter?.deleteItemsFromDatabase(itemsToRemove,"shortcutContainer remove")
            launcher.model?.mBgDataModel?.removeItem(context, itemsToRemove)
        }
        // The fade runs only with extended grids; ReplaceEndRunnable finishes the swap.
        copyBubbleTextViewIcon(btv)
        animateState(ContainerState.REPLACE, animate && container.hasExtendedGrids(), false, endRunnable)
    }

    @JvmOverloads
    fun initViews(
        context: Context,
        containerInfo: ShortcutContainerInfo,
        fromDataBase: Boolean,
        spanChange: Boolean = true
    ) {
        // Returns before touching mInfo without a device profile. Re-running it, as span changes
        // do, rebuilds adapter, layout manager, touch helper and renderers.
        val deviceProfile = launcher?.deviceProfile ?: return
        val areaIconParam = deviceProfile.areaIcon() ?: return
        val sizeSpacingConfig = areaIconParam.areaIconSizeConfig ?: return
        mInfo = containerInfo
        tag = containerInfo
        val bgMarginLeft =
            sizeSpacingConfig.getBgHorizontalBySpan(context,
                cellWidth, containerInfo.spanX, containerInfo.spanY)
        val bgMarginTop = sizeSpacingConfig.getBgPaddingTopBySpan(context, cellWidth, cellHeight)
        val bgMarginBottom =
            sizeSpacingConfig.getBgPaddingBottomBySpan(context, cellWidth, cellHeight)
        val previewIconSize = sizeSpacingConfig.getPreviewIconSize(context,
            cellWidth, cellHeight, containerInfo.spanX, containerInfo.spanY, true, false)
        val bgContentPadding =
            sizeSpacingConfig.getContentPadding(context, cellWidth, cellHeight,
                previewIconSize, containerInfo.spanX, containerInfo.spanY, true, false)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("ShortcutContainer", "bgMarginLeft = $bgMarginLeft, bgMarginTop = $bgMarginTop, bgMarginBottom = $bgMarginBottom," +
                    " previewSize = $previewIconSize, cellWidth = $cellWidth, cellHeight = $cellHeight, caller =" + Debug.getCallers(3))
        }

        val deviceProfile1 = launcher?.deviceProfile
        val iconSize =
            deviceProfile1?.icon()?.iconSizePx?.toFloat() ?: 0f
        val mCornerRadius =
            IconUtils.getFolderIconRadius(context, iconSize, containerInfo.spanX, containerInfo.spanY, true)
        longClickEffectHandler = LongClickEffectHandler(this)
        setSoundEffectsEnabled(false)
        val recyclerView = findViewById<GridRecyclerView>(R.id.recyclerView)
        recyclerView.attachedShortcutContainer = this
        initBadge(iconSize)
        recyclerView.setPadding(
            bgContentPadding.first,
            bgContentPadding.second,
            bgContentPadding.first,
            bgContentPadding.second
        )
        if (fromDataBase) {
            updateShapeArea()
        }
        val adapter = mInfo?.let {
            // Vacant cells may stay only while the span equals the recorded shape area.
            val isCanExistVacant = !spanChanged()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("ShortcutContainer", "initViews canExistVacant = $isCanExistVacant , " +
                        "mInitShapeArea = $mInitShapeArea, mInfo?.spanX = ${it.spanX}, mInfo?.spanY = ${it.spanY}" +
                        " first = ${mInitShapeArea?.first},  second = ${mInitShapeArea?.second}" + " CALL = ${Debug.getCallers(10)}")
            }
            if (mInitSpan?.first == 1 && mInitSpan?.second == 1) {
                //if the area has only one unit, use default data forcibly
                initDefaultShortcutInfoList()
            }
            // Without an initial shape area, save each content's position as its rank
            if (mInitShapeArea == null && it.contents.isNotEmpty()) {
                for (i in 0 until it.contents.size) {
                    val info: WorkspaceItemInfo =
                        it.contents.get(i) as WorkspaceItemInfo
                    info.rank = i
                }
            }
            val containerAdapterList =
                it.getContainerShowList(mState, isCanExistVacant)
            GridAdapter(context,
                recyclerView, this, it, containerAdapterList)
        }
        recyclerView.adapter = adapter
        val columnSize = sizeSpacingConfig.getItemColumnBySpan(containerInfo.spanX, containerInfo.spanY, true)
        val gridLayoutManager = GridLayoutManager(context, columnSize)
        recyclerView.setLayoutManager(gridLayoutManager)
        val count = recyclerView.itemDecorationCount
        // Removing index 0 count times clears every decoration.
        for (i in 0 until count) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0))
        }
        recyclerView.setItemAnimator(GridDefaultItemAnimator())
        val layoutParams = recyclerView.layoutParams as LayoutParams
        layoutParams.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
        recyclerView.layoutParams = layoutParams
        // The outline clips the grid to a round rect with the corner radius for the new span.
        recyclerView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, mCornerRadius)
            }
        }
        recyclerView.setRadius(mCornerRadius)
        mRecyclerView = recyclerView
        val gridItemTouchHelperCallback = GridItemTouchHelperCallback(this)
        mGridTouchHelper = ItemTouchHelper(gridItemTouchHelperCallback)
        mGridTouchHelper?.attachToRecyclerView(mRecyclerView)
        mGridItemTouchHelperCallback = gridItemTouchHelperCallback
        val transitionImg = findViewById<ImageView>(R.id.transition_img)
        val lp = transitionImg.layoutParams as LayoutParams
        lp.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
        transitionImg.layoutParams = lp
        mTransitionImg = transitionImg
        setContainerName(containerInfo.title.toString())
        launcher?.deviceProfile?.icon()?.mDotRendererWorkSpace?.let { mDotRenderer = it }
        mSelectStateIconRenderer = SelectStateIconRenderer(context, this)
        // In the toggle bar main state the select icon shows fully and the dot is hidden at once.
        if (launcher?.isInState(LauncherState.TOGGLE_BAR) == true) {
            if (launcher?.toggleBarManager?.topState
                is ToggleBarMainState
            ) {
                mSelectStateIconRenderer?.params?.alpha = 255
                mSelectStateIconRenderer?.params?.scale = 1f
                forceHideDot(true, false)
            }
        }
        setOnClickListener(ItemClickHandler.INSTANCE)
        requestLayout()
    }

    /**
     * Passes the grid item view and its icon's info to op and returns the icon of the first match,
     * or null.
     */
    fun mapOverView(op: BiPredicate<View, ItemInfo>): View? {
        for (i in 0 until mRecyclerView.childCount) {
            val recyclerItemViewContainer = mRecyclerView.getChildAt(i)
            val recyclerItemView = recyclerItemViewContainer.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            val info = recyclerItemView?.tag
            if (info !is ItemInfo) {
                continue
            }
            if (op.test(recyclerItemViewContainer, info)) {
                return recyclerItemView
            }
        }
        return null
    }



    /**
     * Only keys missing from the set are created with these values; existing animations are left
     * untouched.
     */
    fun createIconTransferFolderAnimationSet(transX: Float, transY: Float, alpha: Float, scaleX: Float, scaleY: Float, isHomeing: Boolean) {
        val animations = transferAnimSet.getAnimations()
        val keyCreators = listOf(
            "alpha" to { createTransferAlphaAnimation(alpha) },
            "scaleXSpring" to { createSpringAnimation(mRecyclerView, COUIDynamicAnimation.SCALE_X, scaleX) },
            "scaleYSpring" to { createSpringAnimation(mRecyclerView, COUIDynamicAnimation.SCALE_Y, scaleY) },
            "transYSpring" to { createSpringAnimation(mRecyclerView, COUIDynamicAnimation.TRANSLATION_Y, transY) },
            "transXSpring" to { createSpringAnimation(mRecyclerView, COUIDynamicAnimation.TRANSLATION_X, transX) },
            "scaleXSpringImg" to { createSpringAnimation(mTransitionImg, COUIDynamicAnimation.SCALE_X, scaleX) },
            "scaleYSpringImg" to { createSpringAnimation(mTransitionImg, COUIDynamicAnimation.SCALE_Y, scaleY) },
            "transYSpringImg" to { createSpringAnimation(mTransitionImg, COUIDynamicAnimation.TRANSLATION_Y, transY) },
            "transXSpringImg" to { createSpringAnimation(mTransitionImg, COUIDynamicAnimation.TRANSLATION_X, transX) }
        )
        keyCreators.forEach { (key, creator) ->
            if (!animations.containsKey(key)) {
                transferAnimSet.addAnimationWithTag(creator(), key)
            }
        }
    }

}
