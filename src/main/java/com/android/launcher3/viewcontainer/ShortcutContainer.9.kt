package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.icons.anim.IconAnimationParams
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.oplus.basecommon.log.LogUtils

class ShortcutContainer(context: Context) : FrameLayout(context),
    IAreaWidget,
    DraggableView,
    IResizeFramePainter,
    IVariableSizeHostView,
    TouchController,
    OplusPopupContainerWithArrow.OnClosePopupContainerListener,
    DragController.DragListener,
    ISelectRender,
    ISelectable<View>,
    WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>,
    ICreateFolderBaseView,
    StateRestorer,
    IGainFocusOrHoverPainter {

    private var currentHeight = 0

    private var currentWidth = 0

    private var mBubbleTextViewFallBack: BubbleTextView? = null

    var mInfo: ShortcutContainerInfo? = null

    // 用于存放快捷方式popup弹窗的相关信息
    private lateinit var mPipe: Array<FeatureShortCutPipe?>

    private val mTransitionImg = ImageView(context)

    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null

    private val transferAnimSet: ResizeSpringAnimationSet =
        ResizeSpringAnimationSet()

    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING
    }

    /**
     * 作用：处理键盘按键焦点变更
     */
    public override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        mRecyclerView.focusFrameAnimManager?.startFocusFrameAnim(!gainFocus)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * 作用：处理键盘按键按下事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }
        // Enter is tracked on key down so that onKeyUp only acts on a press that started while
        // this view had focus.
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
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.isTracking && hasFocus()) {
            // The Enter key-up is always consumed, even when the launcher is missing, the state is
            // wrong or a drag is running; only the click is skipped.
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
        // Layout only does work when the size has changed since the last recorded width and
        // height, so repeated layouts at the same size cost nothing.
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
            // If the grid's column count still matches the span, only the layout params are
            // updated; otherwise the views are rebuilt for the new column count.
            if (layoutManager != null && layoutManager.spanCount == columns) {
                updateLayoutParams()
            } else {
                initViews(context, info, false, false)
            }
            // The new size is stored only after a full pass; an early return above leaves the old
            // size in place, so the next layout tries again.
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
        // With no launcher or device profile the method returns before super.onMeasure, so no
        // measured size is set.
        val deviceProfile = launcher?.deviceProfile ?: return
        val dimensionPixelSize = context.resources.getDimensionPixelSize(
            R.dimen.folder_icon_title_padding_top)
        val title = mContainerName
        var padding = deviceProfile.workspace().workspaceCellPaddingXPx
        // Newly updated items get extra left and right title padding.
        if (title.mInfo?.mIsNewUpdated == true) {
            padding += title.context.resources.getDimensionPixelSize(
                R.dimen.new_update_padding_left_add)
        }
        title.setPadding(padding, dimensionPixelSize, padding, 0)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val selectStateIconRenderer = mSelectStateIconRenderer ?: return
        // The select-state icon bounds are synced only after super.onMeasure, because the
        // background bounds depend on the new measurement.
        selectStateIconRenderer.params?.iconBounds?.set(backgroundBounds)
    }

    /**
     * 作用：快捷方式弹窗关闭回调
     */
    override fun onPopupContainerClosed(deepShortcutViewList: List<DeepShortcutView>, animate: Boolean) {
        // Slot 1 of mPipe is cleared whenever the popup closes.
        mPipe[1] = null
        LogUtils.d("GridAdapter", "onPopupContainerClosed")
        // The icon fallback view is restored only when the popup closes during editing or
        // dragging.
        if (instate(ContainerState.EDITING) || instate(ContainerState.DRAGGING)) {
            replaceToBubbleTextView(animate, false)
        }
    }

    /**
     * 作用：长按事件处理
     */
    override fun performLongClick(): Boolean {
        val launcher = launcher ?: return false
        val topView = AbstractFloatingView.getTopOpenViewWithType(launcher, 33554432)
        val parent = parent
        val info = mInfo
        // No long click is handled while inside a drag view or when the item id is -1.
        if (parent is OplusDragView || (info != null && info.id == -1)) {
            return false
        }
        // When a resize frame is open, the long click only closes it and is consumed, and no drag
        // starts.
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
        // Named mapOf but it holds the running animation set's map from tag to spring; the call a
        // few lines below builds a fresh map of target values.
        val mapOf = transferAnimSet.animations
        // While a transfer is already running, only the final values of the live springs are
        // retargeted, so the animation continues from where it is instead of restarting.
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
                // ANIM_TAGS fixes the order in which springs are retargeted; a tag with no target
                // value or no spring is skipped rather than failing.
                ANIM_TAGS.forEach { key ->
                    val p = get(key) ?: return@forEach
                    val s = mapOf[key] ?: return@forEach
                    s.p(p.toFloat())
                }
            }
            // The old listeners are dropped so only the newest isHomeing value decides whether the
            // badge is shown when the animation ends.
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

        // The listener is added before the set is built and started, so onAnimStart is attached
        // before the animation begins.
        transferAnimSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                super.onAnimStart()
                val renderer = fallBackBubbleTextView ?: return
                val info = mInfo ?: return
                val itemInfo = info.applicationItem ?: return
                // With no cached morph icon the transition image is not set up and the pivots
                // below are not set either.
                val icon = itemInfo.loadFromMorphIconCache(1, 1) ?: return
                if (itemInfo.mIsFancyIcon) {
                    val drawable = itemInfo.loadFromFancyMorphIconCache(1, 1)
                    if (drawable == null) {
                        val icon2 = info.createTransitionDrawable(context, info, icon)
                        initTransitionImg(icon2)
                    } else {
                        // If the icon size cannot be read it falls back to 0, which gives a 0x0
                        // bitmap.
                        val size = launcher?.deviceProfile?.icon()?.iconSizePx?.toInt() ?: 0
                        val hardwareBitmap = BitmapRenderer.createHardwareBitmap(size, size) { canvas ->
                            drawable.setBounds(0, 0, size, size)
                            drawable.draw(canvas)
                        }
                        // The hardware bitmap is copied into a scaled software bitmap at the same
                        // size before it is wrapped in FastBitmapDrawable.
                        val softwareBitmap = Bitmap.createScaledBitmap(hardwareBitmap, size, size, true)
                        initTransitionImg(FastBitmapDrawable(softwareBitmap))
                    }
                } else {
                    val icon2 = info.createTransitionDrawable(context, info, icon)
                    initTransitionImg(icon2)
                }
                // Both the transition image and the list scale around the list's centre, so the
                // two layers stay lined up while they scale.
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
        createIconTransferFolderAnimationSet(params.transX.toFloat(),
            params.transY.toFloat(),
            params.alpha,
            params.scaleX,
            params.scaleY,
            isHomeing
        )
        // Only fancy icons get their resize animation info updated for the current span before the
        // start.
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
        // A drag flow means the drag view is still showing after the drag has ended, and that drag
        // view was taken from this container.
        val isDragFlow = launcher?.dragController?.isDragViewShowing == true &&
                launcher?.dragController?.isDragging == false &&
                launcher?.findViewById<DragView?>(R.id.desktop_drag_view)?.mOriginView === this
        if (isDragFlow) {
            // 拖拽视图移除后再设置角标可见性
            val dragView = launcher?.findViewById<DragView?>(R.id.desktop_drag_view) ?: return
            // The badge update waits until the drag view detaches, so it is not applied while the
            // drag view still covers this container.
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
        val info: ShortcutContainerInfo? = mInfo
        if (info != null) {
            for (item in items) {
                info.remove(item)
            }
            notifyAdapterChange(false)
            val size = info.shortCutItems?.size ?: 0
            // Once no shortcut items are left, the container is swapped back to a single icon
            // view.
            if (size <= 0) {
                replaceToBubbleTextView(animate, true)
            }
        }
    }

    /**
     * 作用：移除已禁用的深度快捷方式
     */
    fun removeDisabledDeepShortcuts() {
        val shortcuts = mInfo?.contents ?: return
        // Only deep shortcuts that are disabled are removed; other item types are kept.
        shortcuts.removeAll {
            it.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && it.isDisabled
        }
    }

    /**
     * 作用：移除尺寸调整框
     */
    override fun removeResizeFrame() {
        mBubbleTextViewFallBack?.requestFocus()
    }

    /**
     * 作用：重置布局动画值
     */
    override fun resetLayoutAnimValue() {
        updateLayoutParams()
        updateTextHeight()
    }

    /**
     * 作用：重置长按时的按下动画状态
     */
    override fun resetPressAnimStateForLongClick() {
        mRecyclerView.resetPressAnimStateForLongClick()
    }

    companion object {
        /**
         * This order matches the value map built in playTransferAnimation; a tag missing from
         * either one is skipped.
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
    }
}
