package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.common.config.DumpSizeLogHelper
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.DragSource
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dot.hasClearableDotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.graphics.DragPreviewProvider
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.ConvertIconParams
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import kotlin.math.roundToInt

class ShortcutContainer(context: Context) : FrameLayout(context),
        IAreaWidget,
        DraggableView,
        IResizeFramePainter, IVariableSizeHostView,
        TouchController,
        OplusPopupContainerWithArrow.OnClosePopupContainerListener,
        DragController.DragListener,
        ISelectRender,
  		ISelectable<View>,
        WordlessDesktopNotifiable, StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer,
        IGainFocusOrHoverPainter{

    companion object {
        private const val EXTENDED_INDEX = 1
    }

    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING
    }

    lateinit var mRecyclerView : GridRecyclerView
    lateinit var mContainerName : OplusBubbleTextView
    private lateinit var mPipe: Array<FeatureShortCutPipe>
    internal var mInfo: ShortcutContainerInfo? = null
    private var mBubbleTextViewFallBack: BubbleTextView? = null
    private var mBgParams: ConvertBgParams? = null
    private var mConvertIconParams: ConvertIconParams? = null
    private var mGridItemTouchHelperCallback: GridItemTouchHelperCallback? = null
    private var mFallenClick = false
    private var mDelayRunnable: Runnable? = null
    private var mChangeAnimation: COUISpringAnimation? = null
    private var mState = ContainerState.NORMAL
    private var mIsResizeFrameShow = false
    private var mStrokeManager: ResizeFrameStrokeManager? = null
    private var previewBackground: OplusPreviewBackground? = null
    private var mInitShapeArea: Pair<Int, Int>? = null


    override val dragSource: DragSource?
        get() = launcher?.workspace

    override fun getWorkspaceVisualDragBounds(bounds: Rect?) {
        if (bounds != null) {
            bounds.set(backgroundBounds)
        }
    }
    override fun getViewType(): Int = 1

    fun getFallBackBubbleTextView(): BubbleTextView? {
        var frameRect = Rect()
        if (applicationChild?.icon is IconFancyDrawable) {
            // Captures the fancy icon's bounds before the fallback view is created, so they can be
            // put back afterwards; only a non-empty width counts as captured.
            frameRect = Rect(applicationChild?.icon?.bounds?: Rect())
        }
        // The fallback view is created once and cached; it stays null while there is no launcher
        // or no application item, and a later call retries.
        if (mBubbleTextViewFallBack == null && launcher != null && mInfo?.applicationItem != null) {
            mBubbleTextViewFallBack = launcher?.createShortcut(parent as? ViewGroup, mInfo?.applicationItem) as? BubbleTextView
        }
        // Creating the fallback shortcut view can change the shared icon's bounds, so the bounds
        // saved above are put back on the fancy drawable.
        if (applicationChild?.icon is IconFancyDrawable && frameRect.width() > 0) {
            applicationChild?.icon?.bounds = frameRect
        }
        return mBubbleTextViewFallBack
    }

    override fun getOriginalView(): View {
        return this
    }


    override fun getTag(): Any? {
        return super.getTag()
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

    val cellHeight: Int
        get() {
            val launcher = launcher
            val profile = launcher?.deviceProfile
            // Returns 0 when there is no launcher, profile or size config, so callers must handle
            // a zero cell size.
            val widgetSizeConfig: SizeSpacingConfig = profile?.mWidgetSizeConfig ?: return 0
            val overlay: ToggleBarBaseState? = launcher?.toggleBarManager?.getTopState()
            val extendedInfo: ShortcutContainerInfo? = mInfo
            val layoutParams: ViewGroup.LayoutParams? = layoutParams

            // Under the toggle-bar layout state the cell height is taken from this view's actual
            // height split across spanY. For example, a height of 600 with spanY 2 gives 300.
            // Otherwise the profile's configured cell height is used.
            return if( layoutParams != null && (overlay is ToggleBarLayoutState) && extendedInfo != null) {
                layoutParams.height / extendedInfo.spanY
            }else
                widgetSizeConfig.mCellHeight
        }

    /**
     * Returns the index of the recycler child under (x, y). It returns 0 when there is no launcher
     * or no child is hit, -1 when the info or icon params are missing, and -2 when the recycler is
     * empty. Index 0 is therefore ambiguous between "no hit" and "first child".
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
            // The touch point is shifted by the scaled content padding so it shares a space with
            // the child bounds, which are scaled by the same fallen-end factors below. For
            // example, a left padding of 20 at scale 0.5 shifts x by 10.
            val realX: Float = x - (lrtb.first * iconParams.getFallenEndScaleX())
            val realY: Float = y - (lrtb.second * iconParams.getFallenEndScaleY())
            for (idx in 0 until mRecyclerView.childCount) {
                val child = mRecyclerView.getChildAt(idx)
                // Both edges are inclusive, so a point on a shared border matches the earlier
                // child first.
                val canvasCondition1: Boolean =
                    (realX >= child.left * iconParams.getFallenEndScaleX() &&
                            realX <= child.right * iconParams.getFallenEndScaleX())
                val canvasCondition2: Boolean =
                    (realY >= child.top * iconParams.getFallenEndScaleY() &&
                            realY <= child.bottom * iconParams.getFallenEndScaleY())
                if (canvasCondition1 && canvasCondition2) {
                    DumpSizeLogHelper.appendAndLog(
                        androidx.fragment.app.o.a("inRecyclerIconRectArea x = ", x, " y = ", y, " index = "),
                        idx, "ShortcutContainer"
                    )
                    return idx
                }
            }

        }
        return 0
    }


    override fun getResizeFrameBounds(): Rect {
        var backgroundbounds = backgroundBounds
        val mBgParams = mBgParams
        // When background params exist, their position and size define the frame rather than the
        // view's background bounds; x and y are truncated to whole pixels.
        if( mBgParams != null ) {
            backgroundbounds = Rect(mBgParams.x.toInt(), mBgParams.y.toInt(),
                mBgParams.x.toInt() + mBgParams.sizeX, mBgParams.y.toInt() + mBgParams.sizeY)
        }

        // The hover area rect is used only while the recycler carries the hover flag; otherwise
        // the plain bounds are returned.
        return mRecyclerView.focusFrameAnimManager?.let {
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
        return mRecyclerView.focusFrameAnimManager
    }

    override fun getResizeFrameRadius(): Float {
        val radius = mBgParams?.radius ?: itemRadius
        // While hovering, the radius is multiplied by the hover scale, matching the enlarged hover
        // rect; otherwise the base radius is returned.
        return focusFrameAnimManager?.let {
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
     * Returns null until the view has been laid out, and when there are no extended grids. The
     * handle position is placed relative to the last recycler child (EXTENDED_INDEX counts from
     * the end).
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
            // In RTL layouts the offset is measured from the left edge; otherwise it is measured
            // from the right edge, so the handle follows the target's trailing side.
            handleCenterX = if(Utilities.isRtl(context.resources)) {
                targetCenterX - handleCenterX / 2
            } else {
                width - (targetCenterX + handleCenterX / 2)
            }
            val handleCenterY = (targetView.height / 2f)
            val offsetX = handleCenterX
            // The vertical offset is measured from the bottom edge, using half of the target's
            // half-height, like the horizontal offset.
            val offsetY = height - (targetCenterY + handleCenterY / 2)
            return intArrayOf(offsetX.roundToInt(), offsetY.roundToInt())
        }
        return null

    }

    override fun getSelectIcon(): Drawable {
        // If the drag preview cannot be built, the view is drawn into a hardware bitmap sized to
        // the background bounds.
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
     * The application child's dot is checked first. Children without a shortcut icon view are
     * skipped rather than treated as having no dot.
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

    override fun getViewBounds(outBounds: Rect) {
        outBounds.set(backgroundBounds)
    }

    override fun hasExtendedGrids(): Boolean {
        return mInfo?.hasExtendedGrids() ?: false
    }

    fun hasShortCut(): Boolean {
        return mInfo?.hasShortCut() ?: false
    }

    override fun hideDot(forceHideDot: Boolean, animated: Boolean) {
        // Dots stay hidden while the resize frame is shown, whatever the caller asks.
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

    val cellWidth: Int
        get() {
            val l = launcher
            val profile = l?.deviceProfile
            val widgetSizeConfig: SizeSpacingConfig = profile?.mWidgetSizeConfig ?: return 0
            val topUIStatus = l?.toggleBarManager?.getTopState()
            val childLayoutParams: ViewGroup.LayoutParams? = this.layoutParams
            val info: ShortcutContainerInfo? = mInfo

            // Mirrors cellHeight: under the toggle-bar layout state the width is split evenly
            // across spanX. For example, a width of 400 with spanX 4 gives 100.
            return if (topUIStatus is ToggleBarLayoutState && childLayoutParams != null && info != null) {
                childLayoutParams.width / info.spanX
            } else widgetSizeConfig.mCellWidth
        }

    fun getPipe() = mPipe

    fun getMConvertIconParams() = mConvertIconParams

    fun getMState() = mState

    fun getMDelayRunnable() = mDelayRunnable

    /**
     * This can be null when no launcher activity is currently created; most getters here then fall
     * back to defaults.
     */
    val launcher: Launcher?
        get() = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?

    override fun getItemView(): View = this

    override fun getItemIconBounds(): Rect = backgroundBounds

    /**
     * A missing info falls back to a 1x1 span, and a missing launcher gives an icon size of 0.
     */
    override fun getItemRadius(): Float {
        val info = mInfo
        val spanX = info?.spanX?:1
        val spanY = info?.spanY?:1
        val iconSizePx = launcher?.deviceProfile?.icon()?.iconSizePx?:0f
        return IconUtils.getFolderIconRadius(this.context, iconSizePx, spanX, spanY, true)
    }


    override fun getFolderBG(): OplusPreviewBackground? {
        return previewBackground
    }


}
