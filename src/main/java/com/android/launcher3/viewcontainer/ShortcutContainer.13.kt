package com.android.launcher3.viewcontainer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import kotlin.jvm.JvmStatic

/**
 * Launcher view that shows a group of shortcut items through a GridRecyclerView and takes part in
 * drag, resize, selection, popup and launcher state callbacks.
 */
class ShortcutContainer : FrameLayout, IAreaWidget, DraggableView, IResizeFramePainter,
        IVariableSizeHostView, TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener,
        DragController.DragListener, ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
        StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {
    private var mBubbleTextViewFallBack: BubbleTextView? = null
    private lateinit var mInfo: ShortcutContainerInfo
    private var mInitSpan: Pair<Int, Int>? = null

    lateinit var mRecyclerView: GridRecyclerView
    var mDotPrams = DotRenderer.DrawParams()
    private var mTransitionImg: ImageView = ImageView(context)
    private var transferAnimSet = ResizeSpringAnimationSet()

    fun createIconTransferFolderAnimationSet(transX: Float, transY: Float, alpha: Float, scaleX: Float, scaleY: Float, isHomeing: Boolean) {
        val animations = transferAnimSet.getAnimations()
        // Each entry pairs a tag with a lazy creator, so an animation is only built when its tag
        // is absent from the set.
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
        // Keys already in the set are skipped, so repeated calls never add duplicate animations;
        // the values passed on a later call do not replace those of animations built by an earlier
        // call.
        keyCreators.forEach { (key, creator) ->
            if (!animations.containsKey(key)) {
                transferAnimSet.addAnimationWithTag(creator(), key)
            }
        }
    }

    enum class ContainerState {
        NORMAL, ACTIVE, EDITING, REPLACE, DRAGGING
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    companion object {
        @JvmStatic
        fun fromXml(context: Context, containerInfo: ShortcutContainerInfo, fromDataBase: Boolean): ShortcutContainer {
            val container = LayoutInflater.from(context).inflate(
                R.layout.view_container,
                null
            ) as ShortcutContainer
            // Dot drawing starts at full size and full opacity, on a 0 to 255 alpha scale.
            container.mDotPrams.scale = 1f
            container.mDotPrams.alpha = 255f
            // The initial span is recorded only for containers created at runtime; containers
            // loaded from the database leave it null.
            if (!fromDataBase) {
                container.mInitSpan = Pair(containerInfo.spanX, containerInfo.spanY)
            }
            container.initViews(context, containerInfo, fromDataBase, false)
            // Item info is flushed right after the views are set up, before the container is
            // returned to be shown.
            container.flushAllItemInfoBeforeShow()
            return container
        }

        @JvmStatic
        fun builder(view: BubbleTextView): ShortcutContainer? {
            // Returns null when no launcher activity has been created yet, so callers must handle
            // a missing container.
            val launcher = Launcher.ACTIVITY_TRACKER.createdActivity ?: return null
            val info = ShortcutContainerInfo(view.mInfo)
            val fatherItemInfo = view.mInfo
            // Only a WorkspaceItemInfo source gets its icon copied and is added as the first
            // cluster item, sized at its minimum span; other item types give an empty container.
            if (fatherItemInfo is WorkspaceItemInfo) {
                info.copyIconCache(fatherItemInfo, true)
                val clusterItemInfo = WorkspaceItemInfo(fatherItemInfo)
                clusterItemInfo.setSpanXY(fatherItemInfo.minSpanX, fatherItemInfo.minSpanY)
                info.add(clusterItemInfo)
            }
            info.initContainerColorPair()
            val container = fromXml(launcher, info, false)
            // The container takes over the source icon's cell position and span on the workspace.
            container.layoutParams =
                CellLayoutLayoutParams(view.mInfo.cellX, view.mInfo.cellY, view.mInfo.spanX, view.mInfo.spanY)
            container.tag = info
            container.mBubbleTextViewFallBack = view
            launcher.workspace.addInScreen(container, info)
            // 主动对新容器执行一次测量和布局
            if (container.parent is ShortcutAndWidgetContainer) {
                val sc = container.parent as ShortcutAndWidgetContainer
                sc.measureChild(container)
                sc.layoutChild(container)
            }
            container.copyBubbleTextViewIcon(view)
            return container
        }

        @JvmStatic
        fun isClusterViewInContainer(view: View?): Boolean {
            val tag1 = view?.tag as? WorkspaceItemInfo
            // A WorkspaceItemInfo tag whose options equal 225 marks a view held inside a
            // container.
            if (tag1 != null && tag1.options == 225) {
                return true
            }
            return false
        }

        @JvmStatic
        fun isClusterShortcutViewInContainer(view: View?): Boolean {
            val itemInfo = view?.tag as? ItemInfo
            // A null view, a tag that is not an ItemInfo, or a failed check all return false.
            val result = itemInfo?.let { isClusterShortcutItemInContainer(it) }
                ?: return false
            return result
        }

        @JvmStatic
        fun isClusterShortcutItemInContainer(itemInfo: ItemInfo?): Boolean {
            val shortcutInfo = itemInfo as? WorkspaceItemInfo
            // Unlike the view check above, this also requires itemType 1 in addition to options
            // 225.
            if (shortcutInfo != null &&
                shortcutInfo.itemType == 1 &&
                shortcutInfo.options == 225
            ) {
                return true
            }
            return false
        }

        /**
         * 桌面顶层是否可以支持加cluster
         */
        @JvmStatic
        fun isSupportShortcutContainer(bubbleTextView: BubbleTextView): Boolean {
            // All four conditions must hold; any one of them turns the feature off for this icon.
            return !PlatformLevelUtils.isAnimationLevel(4)
                    && !AppFeatureUtils.isDisableShortCutContainer()
                    && bubbleTextView.canSupportClusterIcon()
                    && !TabletUpgradeNewLayoutHelper.isOldLayout()
        }

        @JvmStatic
        fun getShortcutContainer(view: View?): ShortcutContainer? {
            // Only the direct parent and the grandparent are checked, so deeper descendants return
            // null.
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
}
