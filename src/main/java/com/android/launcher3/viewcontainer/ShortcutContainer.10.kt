package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.common.util.IconUtils
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils.LayoutParamType
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.ConvertIconParams
import com.android.launcher3.icons.IconBadgeScaleAnimHelper
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ShortcutContainer @JvmOverloads constructor(
        context: Context
) : FrameLayout(context), IAreaWidget, DraggableView, IResizeFramePainter, IVariableSizeHostView,
        TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener, DragController.DragListener,
        ISelectRender, ISelectable<View>,
        WordlessDesktopNotifiable, StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer,
        IGainFocusOrHoverPainter {
    companion object {
        private const val TAG = "ShortcutContainer"
    }
    private var mBgParams: ConvertBgParams? = null
    private var mPipe: Array<FeatureShortCutPipe>? = null
    @JvmField
    var mInfo: ShortcutContainerInfo? = null
    private var mBadge: Drawable? = null
    private var mDisableResizeFrame = false
    private var mFallenClick = false
    private var mIsTemp = false
    private var mTransitionImg = ImageView(context)
    private var mResizeAnimManager: ResizeFrameAnimManager? = null
    private var mIsResizeFrameShow = false
    private var mStrokeManager: ResizeFrameStrokeManager? = null
    var mState: ContainerState = ContainerState.NORMAL
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null

    @Volatile
    private var mLoadClusterIconComplete = true
    var mConvertIconParams: ConvertIconParams? = null
    private var previewBackground: OplusPreviewBackground? = null
    var mDelayRunnable: Runnable? = null
    private var mInitShapeArea: Pair<Int, Int>? = null

    lateinit var mRecyclerView: GridRecyclerView
    lateinit var mContainerName: OplusBubbleTextView

    enum class ContainerState {
        NORMAL, ACTIVE, EDITING, REPLACE, DRAGGING
    }

    /**
     * Restores every scale and translation the resize animation applied, and drops the per-resize
     * params. The corner radius is then recomputed from the current span.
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

        // With no launcher or device profile the icon size falls back to 0, which is what the
        // radius is then computed from.
        val folderIconSize = launcher?.deviceProfile?.icon()?.iconSizePx?.toFloat() ?: 0f
        mInfo?.let {
            val itemRadius = IconUtils.getFolderIconRadius(context, folderIconSize, it.spanX, it.spanY, false)
            mRecyclerView.radius = itemRadius
        }
    }

    fun setBadgeAnimating(isAnimating: Boolean) {
        mInBadgeAnimating = isAnimating
    }

    private var isShowBadge = true

    fun setBadgeVisibility(isVisible: Boolean, isAnimated: Boolean, force: Boolean) {
        // A call for the state already shown is ignored unless force is set.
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
        // The badge drawable calls back into this view so that animated alpha or scale changes
        // trigger redraws. Alpha is reset to fully opaque before any animation starts.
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
        // Returns without touching the name view when the launcher or its device profile is
        // unavailable.
        val deviceProfile = launcher?.deviceProfile ?: return
        mContainerName = (findViewById<OplusBubbleTextView>(R.id.container_name)).apply {
            text = title
            mInfo = getShortcutContainerInfo()
            compoundDrawablePadding = 0
            setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.icon().iconTextSizePx.toFloat())
            mOPlusBtvExtV2.setTitleShadowEnable(true)
        }
        // The title is hidden whenever the folder-name switch is off.
        setTextVisible(!FolderManager.folderNameSwitchOff())
    }

    private var mInBadgeAnimating = false

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
    }

    fun setIsTemp(isTemp: Boolean) {
        this.mIsTemp = isTemp
    }

    fun setPipe(pipe: Array<FeatureShortCutPipe>) {
        this.mPipe = pipe
    }

    override fun updateItemIconPreview() {}
    override fun updateItemIconLayout(value: Float, layoutParamType: LayoutParamType?) {
        // Without background params there is nothing to animate. The call then only invalidates.
        mBgParams?.let { value2SetParams ->
            when (layoutParamType) {
                LayoutParamType.TRAN_X -> value2SetParams.setTranX(value)
                LayoutParamType.X -> value2SetParams.setX(value)
                LayoutParamType.Y -> value2SetParams.setY(value)
                LayoutParamType.SIZE_X -> value2SetParams.setSizeX(value.roundToInt())
                LayoutParamType.SIZE_Y -> value2SetParams.setSizeY(value.roundToInt())
                LayoutParamType.RADIUS -> value2SetParams.setRadius(value)
                else -> {
                }
            }

            // The pivot must be set before scaling so growth is anchored at the top and leading
            // corner rather than the center.
            updatePivot(mRecyclerView)
            // Scale is the target size over the background's laid-out size, so a target equal to
            // the background bounds gives 1f. A target of 120 px against a 100 px wide background
            // gives scaleX 1.2.
            mRecyclerView.scaleX = value2SetParams.sizeX.toFloat() / backgroundBounds.width()
            mRecyclerView.scaleY = value2SetParams.sizeY.toFloat() / backgroundBounds.height()
            launcher?.deviceProfile?.areaIcon()?.areaIconSizeConfig?.let {
                mInfo?.apply {
                    val bgHorizontal = it.getBgHorizontalBySpan(context, cellWidth, spanX, spanY)
                    // Translation is the animated x offset from the span's horizontal background
                    // inset. In RTL the sign flips so the container moves toward the leading edge.
                    mRecyclerView.translationX = if (Utilities.isRtl(context.resources)) bgHorizontal.toFloat() - value2SetParams.x else value2SetParams.x - bgHorizontal.toFloat()

                    // The transition image is only kept in step while it is visible and has been
                    // laid out. A zero width or height would make its pivot meaningless.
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
        if (mDisableResizeFrame != disable) {
            mDisableResizeFrame = disable
        }
    }

    fun setFallenClick(isClick: Boolean) {
        mFallenClick = isClick
    }

    /**
     * Reports false when no initial span was recorded. Otherwise it is true if either span
     * dimension differs from the recorded pair.
     */
    fun spanChanged(): Boolean {
        mInitShapeArea?.let {
            return mInfo?.spanX != it.first || mInfo?.spanY != it.second
        }
        return false
    }

    fun updatePivot(view: View) {
        // In RTL the pivot sits at the right edge, using the measured width. A view that has not
        // been measured gets pivot 0 there.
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

    override fun shouldDrawResizeFrame(): Boolean {
        // Disabled or limited-start items never draw the resize frame. Other items draw it only
        // while high-temperature protection is not enabled.
        if (mInfo?.isDisabled() != true && mInfo?.mLimitedStart != true) {
            return !HighTemperatureProtectionManager.getInstance(mContext).isHighTempProtectedEnable()
        }
        return false
    }

    override fun setSelectedWithAnim(selected: Boolean) {
        mSelectStateIconRenderer?.setSelectedWithAnim(selected)
    }

    override fun setLayoutAnimValue(value: Float) {
        (launcher?.toggleBarManager?.topState as? ToggleBarLayoutState)?.let {
            updateLayoutParams()
            updateTextHeight()
        }
    }

    override fun toString(): String {
        return "${super.toString()}, info = [$mInfo], state = $mState"
    }

    /**
     * Item lookup and the flatMapInfo call run on the IO dispatcher. The name is loaded back on
     * the main dispatcher because it touches views.
     */
    fun updateContainerName() {
        CoroutineScope(Dispatchers.IO).launch {
            // The early returns exit before any main-thread work when there is no info or
            // application item.
            val info = mInfo ?: return@launch
            val ret = info.applicationItem ?: return@launch
            AppCustomizerManager.getInstance().flatMapInfo(ret, context, -1)
            launch(Dispatchers.Main) {
                loadContainerName(ret)
            }
        }
    }

    override fun setDrawHoverFlag(flag: Boolean) {
        mRecyclerView.setDrawHoverFlag(flag)
    }

    override fun setDrawFocusFlag(flag: Boolean) {
        mRecyclerView.setDrawFocusFlag(flag)
    }

    override fun setFolderBG(background: OplusPreviewBackground?) {
        this@ShortcutContainer.previewBackground = background
    }
}
