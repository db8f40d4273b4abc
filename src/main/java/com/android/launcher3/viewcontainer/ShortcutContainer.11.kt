package com.android.launcher3.viewcontainer

import android.content.Context
import android.os.Debug
import android.os.UserHandle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.b_2
import com.android.common.config.ConfigLogUtils
import com.android.common.config.LogBuilderAppender
import com.android.common.config.LogMessageBuilder
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.CallerLogger
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.ReplaceEndRunnable
import com.android.launcher3.Utilities
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.FlagOp
import com.android.launcher3.util.OplusIconFallenAnimationManager
import com.android.launcher3.util.TouchController
import com.oplus.basecommon.log.LogUtils
import java.util.function.BiPredicate
import kotlin.Pair

class ShortcutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), IAreaWidget, DraggableView, IResizeFramePainter, IVariableSizeHostView, TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener, DragController.DragListener, ISelectRender, ISelectable<View>, WordlessDesktopNotifiable, StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {

    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING;

    }

    @JvmField
    var mInfo: ShortcutContainerInfo? = null

    lateinit var mContainerName: OplusBubbleTextView

    @JvmField
    var animatingToBubbleTextView: BubbleTextView? = null

    lateinit var mRecyclerView: GridRecyclerView

    @JvmField
    var mHasInitDefaultShortcut = false

    @JvmField
    var mDotPrams: DotRenderer.DrawParams = DotRenderer.DrawParams()
    private var mIsDraggingOrAnim = false
    private var mIsResizeFrameShow = false
    private var mState = ContainerState.NORMAL
    private var mTransitionImg: ImageView = ImageView(getContext())
    private var mInitShapeArea: Pair<Int, Int>? = null

    /**
     * In RTL layouts the dot is aligned to the left. The transition image starts fully
     * transparent.
     */
    init {
        mDotPrams.leftAlign = Utilities.isRtl(context.resources)
        mTransitionImg.setAlpha(VALUE_ZERO_FLOAT)
        isForceDarkAllowed = false
    }

    /**
     * Entering the toggle bar while ACTIVE, with no resize frame showing, collapses straight to an
     * icon without animation. Entering overview shows the badge.
     */
    override fun onStateTransitionStart(toState: LauncherState?) {
        if (toState == LauncherState.TOGGLE_BAR && this.mState == ContainerState.ACTIVE && !this.mIsResizeFrameShow) {
            replaceToBubbleTextView(false, false)
        }
        if (toState == LauncherState.OVERVIEW) {
            setBadgeVisibility(true, false)
        }
    }

    /**
     * Sets each item's rank from its position in the adapter's shown items, counting non-item rows
     * too, and writes changed ranks to the database. Any content missing from the shown items is
     * deleted from the database, and contents are then rebuilt in shown order.
     */
    fun updateRankAndSaveToDb() {
        val launcher = this.launcher
        val defaultAdapter = mRecyclerView.adapter as? GridAdapter ?: return
        val showItems = defaultAdapter.showItems
        val shortcutContainerInfo = this.mInfo ?: return

        val contents = shortcutContainerInfo.contents ?: return
        // Each content maps to itself, so a shown entry is matched back to the contents instance
        // by equality.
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

        // After the loop, contents that no shown item matched are deleted from the database.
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
        // Records the span at this moment, so it can be restored later; it is null when there is
        // no info.
        mInitShapeArea = mInfo?.let { shapeSpan->
            return@let Pair(shapeSpan.spanX, shapeSpan.spanY)
        }
    }

    /**
     * Only the matching ShortcutContainerInfo has its contents replaced by shortcuts; every other
     * item returns false.
     */
    fun updateShortcuts(shortcuts: List<WorkspaceItemInfo>) {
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

    /**
     * The name becomes visible only when not dragging or animating, not inside a drag view, and
     * not during icon fall. Folder names must also be switched on, unless this is a wordless
     * preview. In every other case it is INVISIBLE, not GONE, so the layout space is kept.
     */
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
        // This can be called before the name view is set up; the call is then only logged.
        if (!::mContainerName.isInitialized) {
            b_2.b("mContainerName not Initialized, caller:", Debug.getCallers(5), "ShortcutContainer")
            return
        }

        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
        val isHandingIconFallen = if (launcher != null) {
            OplusIconFallenAnimationManager.getInstance(launcher).isHandingIconFallenState()
        } else {
            false
        }

        if (visible && !mIsDraggingOrAnim && (isWordlessPreviewOperation || !FolderManager.folderNameSwitchOff()) && parent !is OplusDragView && !isHandingIconFallen) {
            mContainerName.setTextVisibility(true)
            mContainerName.setVisibility(View.VISIBLE)
        } else {
            mContainerName.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Collapses this container back into a single app icon. Unless forceReplace is set, a
     * container already in NORMAL or REPLACE state is left alone, so repeated calls do nothing.
     */
    fun replaceToBubbleTextView(animate: Boolean, forceReplace: Boolean) {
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
        // With more than one shown shortcut and extended grids, the container stays in place and
        // only animates back to NORMAL. Default shortcuts are first written to the database once,
        // guarded by mHasInitDefaultShortcut.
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

        // Tag every fallback BubbleTextView found under this container with its info, except ones
        // whose own info is disabled; only BubbleTextViews count as a match.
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
            appInfo.bitmap = appInfo.loadFromMorphIconCache(appInfo.getSpanX(), appInfo.getSpanY())
            // For a multi-app user the icon bitmap gets that user's handle and flag 4, so it keeps
            // the cloned-app look.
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
            if (isInToggleBarState) {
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
        // The icon is added to the workspace only when no view there is already tagged with
        // appInfo and the model is idle; otherwise the loader adds it, and adding it here as well
        // would show it twice.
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

        // The replacement icon is put one step below this container on the z axis, so the
        // container stays on top while it animates away.
        btv?.setZ(z - 1)
        btv?.isDisableIconPressAnim = true
        btv?.setLongClickable(false)
        forceHideDot(true, false)

        // The in-memory model must also hold appInfo, or the icon would be lost from the model
        // while the view exists.
        if (launcher.model?.mBgDataModel?.workspaceItems?.contains(appInfo) == false) {
            launcher.model?.let {
                it.mBgDataModel?.addItem(launcher, appInfo, true)
            }
        }

        // For a non-temporary container, the app item is saved in the container's cell and span.
        // The container row and its shortcut children of item type 6 or 1 are then removed from
        // both the database and the model.
        if (!isTemp()) {
            // The item info cache is kept from being cleared while it is written, and is then
            // cleared again. The same pattern appears in updateRankAndSaveToDb.
            appInfo.setClearItemInfoCache(false)
            launcher.modelWriter?.updateItemInDatabase(appInfo)
            appInfo.setClearItemInfoCache(true)

            val shortCutList = ArrayList<WorkspaceItemInfo>()
            container.contents.forEach {
                if (it.itemType == 6 ||
                    it.itemType == 1
                ) shortCutList.add(it)
            }
            val itemsToRemove = shortCutList.toMutableList<ItemInfo>()
            itemsToRemove.add(container)

            launcher.modelWriter?.deleteItemsFromDatabase(itemsToRemove,"shortcutContainer remove")
            launcher.model?.mBgDataModel?.removeItem(context, itemsToRemove)
        }
        copyBubbleTextViewIcon(btv)
        // Extended grids only animate when the caller asked for animation. ReplaceEndRunnable
        // finishes the swap to btv when the animation ends.
        animateState(ContainerState.REPLACE, animate && container.hasExtendedGrids(), false, endRunnable)
    }

    private companion object {
        const val VALUE_ZERO_FLOAT = 0.0f

    }
}
