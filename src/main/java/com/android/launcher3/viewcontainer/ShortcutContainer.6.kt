package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.DebugLogUtils
import com.android.common.util.IconUtils
import com.android.launcher.SpringForceFactory
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layoutparam.AreaIconParam
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.ConvertIconParams
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.OplusIconFallenAnimationManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPath

class ShortcutContainer(context: Context) : FrameLayout(context), IAreaWidget, DraggableView,
    IResizeFramePainter, IVariableSizeHostView, TouchController,
    OplusPopupContainerWithArrow.OnClosePopupContainerListener, DragController.DragListener,
    ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer,
    IGainFocusOrHoverPainter {

    private val emptyAnimation = object : Animation() {}
    private val gestureListenerForAnimatingView = object : GestureDetector.SimpleOnGestureListener() {}

    @JvmField
    var animatingToBubbleTextView: BubbleTextView? = null

    @JvmField
    var mInfo: ShortcutContainerInfo? = null

    private var mBgParams: ConvertBgParams? = null
    private var mTransitionImg: ImageView = ImageView(context)
    private var mChangeAnimation: COUISpringAnimation? = null
    private var mIsDraggingOrAnim = false
    private var mConvertIconParams: ConvertIconParams? = null
    private var mIsResizeFrameShow = false
    private var isShowBadge = true
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null

    @Volatile
    private var mLoadClusterIconComplete = true

    private var mDisableResizeFrame = false

    private var mState = ContainerState.NORMAL

    private var longClickEffectHandler: LongClickEffectHandler? = null
    private var gestureDetectorForAnimatingView: GestureDetector? = null

    /**
     * the container state
     */
    enum class ContainerState {
        NORMAL, ACTIVE, EDITING, REPLACE, DRAGGING
    }

    fun createSpringAnimation(view:View,
        property: FloatPropertyCompat<View>, targetValue: Float): COUISpringAnimation {
        val anim = COUISpringAnimation(view, property)
        // The spring starts from 0 with a value of 0.4 passed to createSpringForce, and the value
        // 0.001 is passed to k.
        anim.A = SpringForceFactory.createSpringForce(targetValue, 0f, 0.4f)
        anim.k(0.001f)
        return anim
    }
    override fun dealError() {
        Toast.makeText(mContext, R.string.load_morph_icon_error, Toast.LENGTH_SHORT).show()
    }

    override fun disableResizeFrame(): Boolean {
        // The resize frame is also disabled whenever the old tablet layout is in use.
        return mDisableResizeFrame || TabletUpgradeNewLayoutHelper.isOldLayout()
    }

    override fun dispatchDraw(canvas: Canvas) {
        drawResizeFrame(canvas, launcher, mInfo, this)
        // This save is matched by the restore after super.dispatchDraw. Any clip set between them
        // affects only the children, not the label, focus frame, mask, dot, badge or select icon
        // drawn afterwards.
        canvas.save()
        var radius = 0f
        launcher?.let { launcher ->
            val deviceProfile: DeviceProfile? = launcher.deviceProfile
            val iconParam = deviceProfile?.icon()
            // With no device profile, the icon size is 0, and the radius is computed from that.
            var iconSize = iconParam?.iconSizePx ?: 0f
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
        // While dragging or animating outside the DRAGGING state, with background params set, the
        // children are clipped to the background shape. In RTL the frame bounds are mirrored
        // across the view width. For example, width 300 with bounds left 20 and right 120 gives a
        // clip from 180 to 280.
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
            // Round icon radius on a middle span uses a plain round rect. Every other case falls
            // through to a smooth round rect with the fixed 1.1 factor. Both cases write into the
            // same path, and only one of them fills it.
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
        launcher?.let {
        if (OplusIconFallenAnimationManager.getInstance(it).isHandingIconFallenState()) {
            if (IconUtils.isIconRadiusRound()) {
                canvas.save()
                // Moves the canvas to the bottom strip so the name, which has its own height, is
                // drawn again on top of the clipped content. It is needed only while the icon
                // fallen state rounds the corners, because the round clip would otherwise cut off
                // the label.
                canvas.translate(0f, (height - mContainerName.height).toFloat())
                if (mContainerName.visibility == VISIBLE) {
                    mContainerName.draw(canvas)
                }
                canvas.restore()
            }
        }
        }
        // The container name is redrawn on top of the clipped children because the background clip
        // above would otherwise cut it off.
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
        // The select icon is suppressed while the state is REPLACE.
        if (mState != ContainerState.REPLACE) {
            mSelectStateIconRenderer?.drawSelectIconIfNecessary(canvas)
        }

    }

    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (mSelectStateIconRenderer != null) {
            mSelectStateIconRenderer?.onViewSelectStateChanged(selected)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // In REPLACE state every touch is dropped, so no gesture can start while the container
        // changes.
        if (mState == ContainerState.REPLACE) {
            LogUtils.i(TAG, "filter out Touch event when state changing!")
            return false
        }
        val manager = launcher?.appTransitionManager
        val transitionStarting = manager?.checkAllTransitionEnded() == false

        // Touches outside the valid area are passed to the normal dispatch only when the container
        // is not inside a drag view, no app transition is running and it is not dragging. A MOVE
        // there becomes a CANCEL so children abandon the gesture.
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
        // While animating to a bubble text view, events go only to a throwaway detector, which is
        // recreated on each DOWN, and are reported as not handled.
        if (animatingToBubbleTextView != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                gestureDetectorForAnimatingView = GestureDetector(context, gestureListenerForAnimatingView)
            }
            gestureDetectorForAnimatingView?.onTouchEvent(event)
            return false
        }

        // On DOWN, a placeholder animation is attached to the recycler view if it has none. The
        // rest of the shown code never reads it back.
        if (event.action == MotionEvent.ACTION_DOWN && mRecyclerView.animation == null) {
            mRecyclerView.animation = emptyAnimation
        }
        if (mState == ContainerState.NORMAL
            && mChangeAnimation?.j != true && !mIsResizeFrameShow) {
            longClickEffectHandler?.onTouchEvent(event)
        }
        if (transitionStarting) {
            redirectTouchPointToRecycleView(event)
        }
        val dispatchTouchEvent = super.dispatchTouchEvent(event)
        // onTouchEvent runs only after a child accepted the event and the container is not
        // dragging.
        if (dispatchTouchEvent && !instate(ContainerState.DRAGGING)) {
            onTouchEvent(event)
        }
        return dispatchTouchEvent

    }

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
        // Span type 0 or a cached bitmap binds right away. Otherwise, loading is marked
        // incomplete, and finishSwitch reports false until something sets mLoadClusterIconComplete
        // back.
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

        val gridsBackground = getExtendedGridsBackground(toSpanX, toSpanY)
        if (speType != 0 && gridsBackground != null) {
            mRecyclerView.setBackDrawable(gridsBackground)
        }
        // With no extended background, the method returns before any spring animation is added to
        // the set.
        if (gridsBackground == null) {
            LogUtils.i(TAG, "doPreviewPositionChangeAnim: getExtendedGridsBackground == null!!!")
            return
        }
        // When a block animation already has an animation under TAG, it is reversed rather than
        // duplicated. The alpha is flipped, for example 0.3 becomes 0.7, and the same animation is
        // restarted toward 0.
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

    override fun doSingleTapUp(x: Int, y: Int): Boolean {
        // This assumes the recycler view has at least one child, because the last child is the
        // history container.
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
        // The toggle bar and page preview states draw the view unselected and with the badge
        // shown. Other states hide the badge. The resize frame is always disabled for the
        // snapshot.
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

        // The badge visibility and resize frame flag are restored after drawing, so the snapshot
        // leaves the live view unchanged.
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

    override fun finishSwitch(): Boolean {
        LogControllerWriter.logBoolean("finishSwitch--network Complete? :  ", TAG_CLUSTER, TAG, mLoadClusterIconComplete)
        return mLoadClusterIconComplete
    }

    fun forceHideDot(hide: Boolean, animate: Boolean) {
        var hideAlreadySet = false
        val l = launcher
        l?.let {
            val dragController = it.getDragController()
            // When a drag view still shows this container but no drag is active, the hide is
            // deferred to a runnable on the drag view rather than applied now. In every other case
            // it is applied immediately.
            if (dragController != null && dragController.isDragViewShowing && !dragController.isDragging) {
                val dragView = it.findViewById<DragView>(R.id.desktop_drag_view)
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

    fun getBackgroundBounds(): Rect{
        launcher?.let {
            val dp = it.deviceProfile
            dp?.let {
                val ai: AreaIconParam? = it.areaIcon()
                val mConfig = ai?.areaIconSizeConfig
                mConfig?.let{
                    mInfo?.let {
                        // The insets come from the area icon config. The right inset mirrors the
                        // left, and the top and bottom paddings depend only on cell size. Missing
                        // launcher, profile, config or info yields an empty Rect.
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
        // This returns the first child that is a BubbleTextView, or null when mapOverView finds
        // none.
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
    companion object{
        private const val TAG_CLUSTER = "Cluster_Icon"

        private const val TAG = "ShortcutContainer"
    }
}
