package com.android.launcher3.viewcontainer

import android.content.Context
import android.graphics.Outline
import android.os.Debug
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.ItemTouchHelper
import com.android.common.util.IconUtils
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.OplusDotRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.touch.ItemClickHandler
import com.android.launcher3.util.TouchController
import com.oplus.basecommon.log.LogUtils

import java.util.function.BiPredicate
import kotlin.Pair

class ShortcutContainer(context: Context) :
    FrameLayout(context),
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

    private var longClickEffectHandler: LongClickEffectHandler? = null
    private var mDotRenderer: OplusDotRenderer? = null
    private var mGridItemTouchHelperCallback: GridItemTouchHelperCallback? = null
    private var mGridTouchHelper: ItemTouchHelper? = null

    @JvmField
    var mInfo: ShortcutContainerInfo? = null
    private var mInitShapeArea: Pair<Int, Int>? = null
    private var mInitSpan: Pair<Int, Int>? = null
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null
    private var mTransitionImg: ImageView = ImageView(context)
    private var mState: ContainerState = ContainerState.NORMAL

    @JvmOverloads
    fun initViews(
        context: Context,
        containerInfo: ShortcutContainerInfo,
        fromDataBase: Boolean,
        spanChange: Boolean = true
    ) {
        // Nothing is bound unless the device profile, area icon and its size config all exist; on
        // an early return mInfo and tag keep their previous values.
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
        // The caller stack is gathered only when debug logging is on, so the cost is avoided
        // otherwise.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("ShortcutContainer", "bgMarginLeft = $bgMarginLeft, bgMarginTop = $bgMarginTop, bgMarginBottom = $bgMarginBottom," +
                    " previewSize = $previewIconSize, cellWidth = $cellWidth, cellHeight = $cellHeight, caller =" + Debug.getCallers(3))
        }

        val deviceProfile1 = launcher?.deviceProfile
        val iconSize =
            deviceProfile1?.icon()?.getIconSizePx() ?: 0f
        val mCornerRadius =
            IconUtils.getFolderIconRadius(context, iconSize, containerInfo.spanX, containerInfo.spanY, true)
        longClickEffectHandler = LongClickEffectHandler(this)
        setSoundEffectsEnabled(false)
        val recyclerView = findViewById<GridRecyclerView>(R.id.recyclerView)
        recyclerView.setAttachedShortcutContainer(this)
        initBadge(iconSize)
        // Left and right use the first padding value, top and bottom the second.
        recyclerView.setPadding(
            bgContentPadding.first,
            bgContentPadding.second,
            bgContentPadding.first,
            bgContentPadding.second
        )
        // The initial shape area is refreshed only for data loaded from the database; otherwise
        // the previous value is kept and decides whether ranks are reassigned below.
        if (fromDataBase) {
            updateShapeArea()
        }
        val adapter = mInfo?.let {
            // Vacant slots are kept only while the span is unchanged; after a resize the show list
            // is built without them.
            val isCanExistVacant = !spanChanged()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("ShortcutContainer", "initViews canExistVacant = $isCanExistVacant , " +
                        "mInitShapeArea = $mInitShapeArea, mInfo?.spanX = ${it.spanX}, mInfo?.spanY = ${it.spanY}" +
                        " first = ${mInitShapeArea?.first},  second = ${mInitShapeArea?.second}" + " CALL = ${Debug.getCallers(10)}")
            }
            // A container whose initial span was 1x1 is reset to the default shortcut list before
            // the adapter is built, regardless of its stored contents.
            if (mInitSpan?.first == 1 && mInitSpan?.second == 1) {
                //if the area has only one unit, use default data forcibly
                initDefaultShortcutInfoList()
            }
            // Without an initial shape area, save each content's position as its rank
            if (mInitShapeArea == null && it.contents.isNotEmpty()) {
                // Ranks follow list order, e.g. three contents get ranks 0, 1 and 2, so later
                // ordering matches the stored order.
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
        for (i in 0 until count) {
            // Each call removes index 0, so the loop always takes the current first decoration;
            // using i would skip entries as the list shrinks. Every decoration present before the
            // loop is removed, so repeated calls do not stack decorations.
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0))
        }
        recyclerView.setItemAnimator(GridDefaultItemAnimator())
        val layoutParams = recyclerView.layoutParams as LayoutParams
        // The same margins are applied to the transition image below, so both views cover the same
        // background area.
        layoutParams.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
        recyclerView.layoutParams = layoutParams
        // The outline clips the grid to a rounded rect of the current view size, using the radius
        // fixed when this method ran.
        recyclerView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, mCornerRadius)
            }
        }
        recyclerView.setRadius(mCornerRadius)
        mRecyclerView = recyclerView
        val gridItemTouchHelperCallback = GridItemTouchHelperCallback(this)
        // A new touch helper is created on every call and the field is replaced.
        mGridTouchHelper = ItemTouchHelper(gridItemTouchHelperCallback)
        mGridTouchHelper?.attachToRecyclerView(mRecyclerView)
        mGridItemTouchHelperCallback = gridItemTouchHelperCallback
        val transitionImg = findViewById<ImageView>(R.id.transition_img)
        val lp1 = transitionImg.layoutParams as LayoutParams
        lp1.setMargins(bgMarginLeft, bgMarginTop, bgMarginLeft, bgMarginBottom)
        transitionImg.layoutParams = lp1
        mTransitionImg = transitionImg
        containerName = containerInfo.title.toString()
        launcher?.deviceProfile?.icon()?.getMDotRendererWorkSpace()?.let { mDotRenderer = it }
        mSelectStateIconRenderer = SelectStateIconRenderer(context, this)
        // Entering directly in the toggle bar main state shows the select renderer fully (alpha
        // 255, scale 1) and hides the dot.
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
     * Returns the shortcut icon of the first visible child for which the predicate holds, or null
     * if none does. Only children currently laid out in the grid are checked.
     */
    fun mapOverView(op: BiPredicate<View, ItemInfo>): View? {
        for (i in 0 until mRecyclerView.childCount) {
            val recyclerItemViewContainer = mRecyclerView.getChildAt(i)
            val recyclerItemView = recyclerItemViewContainer.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            val info = recyclerItemView?.tag
            // Children without an icon view or whose icon tag is not an ItemInfo are skipped.
            if (info !is ItemInfo) {
                continue
            }
            if (op.test(recyclerItemViewContainer, info)) {
                // The predicate receives the item container, but the inner icon view is what is
                // returned.
                return recyclerItemView
            }
        }
        return null
    }


}
