/*
 * Helpers for stack groups in the launcher workspace: they create and bind child views by view
 * type, clear or cancel drop and surface animations while a stack is being created, and fade
 * titles and drag-view contents. Callers first map an item to a view type with getViewType, then
 * inflate with createView and fill it with bindView, or do both with createAndBindView. Stack
 * replacement is deferred through two workspace lists: postDelayReplaceStackWhenDragViewShow
 * queues a (reason, view) pair while a drag is still animating, and replaceAllStackWithFinalItem
 * later drains both lists and clears them.
 */
package com.android.launcher3.stack.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.android.launcher.Launcher
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DropTarget
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.IMultipleSizeView
import com.android.launcher3.stack.view.StackCreateAnimHelper
import com.android.launcher3.stack.view.StackGroupBackground
import com.android.launcher3.stack.view.StackCreator
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.touch.ItemClickHandler
import com.android.launcher3.views.ActivityContext
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.android.launcher3.widget.WidgetAlignUtils
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import kotlin.math.abs

object StackViewHelper {
    /**
     * Reason codes are stored as the first member of the pairs queued in the workspace's current
     * stack view list, and replaceAllStackWithFinalItem switches on them.
     */
    const val DELAY_REPLACE_STACK_REASON_CLOSE_EDIT = 1
    const val DELAY_REPLACE_STACK_REASON_PRE_CREATE = 0
    const val DELAY_REPLACE_STACK_REASON_TO_DESTROY = 2

    const val TAG = "STACK-StackViewHelper"

    @JvmStatic
    fun bindView(launcher: Launcher?, itemInfo: ItemInfo?, view: View, viewParent: ViewGroup, viewType: Int) {
        updateNameVisible(view)
        when (viewType) {
            // Types 0, 1 and 6 share the shortcut path. Here the launcher initialises a
            // BubbleTextView with the final argument false.
            0, 1, 6 -> if (view !is BubbleTextView || itemInfo !is WorkspaceItemInfo || launcher == null) {
                LogUtils.d(TAG, "bindView viewType:$viewType, view:$view, itemInfo:$itemInfo")
            } else {
                launcher.initShortcutView(view, itemInfo, viewParent, false)
                setOnLongClickListener(view)
            }
            3, 102, Int.MAX_VALUE -> if (view !is FlexibleFolderIcon || itemInfo !is FolderInfo || launcher == null) {
                LogUtils.d(TAG, "bindView viewType:$viewType, view$view, itemInfo:$itemInfo")
            } else {
                // Int.MAX_VALUE passes true as the fourth argument, and 3 and 102 pass false, so
                // the same folder view class serves all three types.
                FolderIcon.initFolderIconView(view, launcher, itemInfo, viewType == Int.MAX_VALUE, false)
            }
            5, 99 -> if (view !is LauncherAppWidgetHostView || itemInfo !is LauncherAppWidgetInfo || launcher == null) {
                LogUtils.d(TAG, "bindView viewType:$viewType, view$view, itemInfo:$itemInfo")
            } else {
                var providerInfo: LauncherAppWidgetProviderInfo? = null
                // The provider info is taken from the item when it is there. Otherwise it is
                // looked up by appWidgetId, which may also give null, and that null is passed on
                // to initAppWidgetView.
                val appWidgetProviderInfo = itemInfo.providerInfo
                if (appWidgetProviderInfo == null) {
                    LogUtils.d(TAG, "bindView viewType:$viewType, providerInfo is null, itemInfo:$itemInfo")
                    providerInfo = WidgetManagerHelper(launcher).getLauncherAppWidgetInfo(itemInfo.appWidgetId)
                } else {
                    providerInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(launcher, appWidgetProviderInfo)
                }
                launcher.initAppWidgetView(view, itemInfo, providerInfo)
            }
            100, 103 -> if (view !is LauncherCardView || itemInfo !is LauncherCardInfo) {
                LogUtils.d(TAG, "bindView viewType:$viewType, view$view, itemInfo:$itemInfo")
            } else {
                // Type 103 is the group-card form of 100, as getViewType sets it, and it is
                // flagged with true here.
                CardCreator.initCardViewWithInfo(view, itemInfo, viewType == 103)
            }
            105 -> if (view !is StackGroupView || itemInfo !is StackInfo || launcher == null) {
                LogUtils.d(TAG, "bindView viewType:$viewType, view$view, itemInfo:$itemInfo")
            } else {
                StackCreator.initStackViewWithInfo(view, launcher, itemInfo)
            }
        }
    }

    @JvmStatic
    fun cancelSurfaceAnimationIfNeeded(launcher: com.android.launcher3.Launcher?): Boolean {
        // Returns true when a running surface animation was cancelled, so the caller can tell if
        // anything happened. It returns false when no animation is running or the launcher or its
        // drag event handler is null.
        if (DragSurfaceAnimHelper.isSurfaceAnimRunning() && launcher?.dragEventHandler != null) {
            val dragEventHandler = launcher.dragEventHandler
            dragEventHandler?.cancelSurfaceAnimation()
            return true
        }
        return false
    }

    @JvmStatic
    fun clearAnimatedViewIfNeeded(launcher: com.android.launcher3.Launcher?, judgeByView: Boolean = false): Boolean {
        if (judgeByView) {
            if (launcher?.dragLayer?.getAnimatedView() == null) {
                return false
            }
        } else {
            val animController = launcher?.dragLayer?.dropAnim
            if (animController == null || !animController.isRunning()) {
                return false
            }
        }
        launcher?.dragLayer?.clearAnimatedView()
        return true
    }

    @JvmStatic
    fun clearAnimatedViewWhenStackCreate(dragLayer: DragLayer?) {
        clearAnimatedViewWhenStackCreate(dragLayer, dragLayer?.getAnimatedView())
    }

    @JvmStatic
    fun clearAnimatedViewWhenStackCreate(dragLayer: BaseDragLayer<*>?, dragView: View?) {
        // The animated view is cleared only when all of these hold: a drop animation is running,
        // an animated view exists, the layer is flagged as creating a stack, and the given view is
        // a stack item. Any other layer type is ignored.
        if (dragLayer is DragLayer) {
            val layer = dragLayer as DragLayer
            val anim = layer.dropAnim
            if (anim != null && anim.isRunning() && layer.getAnimatedView() != null && layer.isStackCreateAnim && StackUtils.Views.isStackItem(dragView)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Drag", "clearAnimatedView when is stack creating! caller:${Debug.getCallers(5)}")
                }
                layer.clearAnimatedView()
            }
        }
    }

    @JvmStatic
    fun clearSurfaceViewWhenStackCreate(launcher: ActivityContext?) {
        if (launcher is Launcher) {
            // The surface animation is cancelled only when its pending group is a StackGroupView,
            // so surface animations that target other groups keep running.
            if (DragSurfaceAnimHelper.isSurfaceAnimRunning() && DragSurfaceAnimHelper.getMAnimParams()?.mPendingGroup is StackGroupView) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Drag", "cancelSurfaceAnimation when is stack creating! caller:${Debug.getCallers(5)}")
                }
                val dragEventHandler = launcher.getDragEventHandler()
                dragEventHandler?.cancelSurfaceAnimation()
            }
        }
    }

    @JvmStatic
    fun clickContainerView(view: View): Boolean {
        if (view is IBaseChildView) {
            val iBaseChildView = view as IBaseChildView
            val parent = iBaseChildView.getContainerView(true)
            if (parent != view && parent is StackGroupView && (Launcher.getLauncher(view.getContext()).isInState(
                    LauncherState.TOGGLE_BAR
                ) || Launcher.getLauncher(view.getContext()).isInState(LauncherState.PAGE_PREVIEW))
            ) {
                ItemClickHandler.onClickStackGroupView(parent)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun createAndBindView(launcher: Launcher?, itemInfo: ItemInfo, parent: ViewGroup, viewType: Int): View? {
        return when (viewType) {
            0, 1, 6 -> launcher?.createShortcut(parent, (itemInfo as WorkspaceItemInfo))
            3 -> FolderIcon.inflateFolderAndIcon(
                R.layout.flexible_folder_icon,
                launcher,
                parent,
                itemInfo as FolderInfo,
                false
            )
            5, 99 -> launcher?.inflateAppWidget(itemInfo as? LauncherAppWidgetInfo)
            100 -> CardCreator.inflateCardViewWithInfo(itemInfo as LauncherCardInfo, parent)
            105 -> {
                launcher?.let {
                    StackCreator.inflateStackGroupWithInfo(it, parent, itemInfo as StackInfo)
                }
            }
            Int.MAX_VALUE -> return FolderIcon.inflateFolderAndIcon(
                R.layout.virtual_folder_icon,
                launcher,
                parent,
                itemInfo as FolderInfo,
                true, false
            )
            else -> return null
        }
    }

    @JvmStatic
    fun createView(launcher: Launcher?, parent: ViewGroup, viewType: Int): View? {
        return when (viewType) {
            0, 1, 6 -> launcher?.createShortcutView(parent)
            3 -> FolderIcon.inflateFolderIconView(parent.getContext(), parent, false)
            5, 99 -> launcher?.inflateAppWidgetView()
            100 -> CardCreator.inflateCardFromXml(parent, true, false)
            103 -> CardCreator.inflateCardFromXml(parent, true, true)
            102 -> return FolderIcon.inflateFolderIconView(parent.getContext(), parent, false)
            105 -> return StackCreator.inflateStackFromXml(parent)
            Int.MAX_VALUE -> return FolderIcon.inflateFolderIconView(parent.getContext(), parent, true)
            else -> return null
        }
    }

    @JvmStatic
    fun forceAlignWidgetAndMeasure(workspace: Workspace<*>, widget: View?) {
        if (widget is CustomLauncherAppWidgetHostView) {
            setIsForceAlignSpanForWidget(
                widget, widget.getTag(), true
            )
            workspace.measureWidget(widget.getTag() as ItemInfo, widget, null)
        }
    }


    @JvmStatic
    fun getDeleteStackItemView(
        stackGroupView: View?,
        deleteItemInfo: ItemInfo?,
        workspace: OplusWorkspace
    ): Pair<Boolean, View?> {
        // The first member says whether the deleted item is a plain item that might sit in a
        // stack: the target is a StackGroupView and the item is neither a StackInfo nor a stack
        // item. Only in that case is the workspace searched for the first view whose info id
        // matches. That view can still be null when nothing matches.
        return if (stackGroupView is StackGroupView && deleteItemInfo !is StackInfo && !StackUtils.Views.isStackItem(
                deleteItemInfo
            )
        ) {
            Pair(
                true,
                WorkspaceHelper.getFirstMatch(workspace, { info, _ ->
                    deleteItemInfo != null && info.id == deleteItemInfo.id
                }, false)
            )
        } else {
            Pair(false, null)
        }
    }

    @JvmStatic
    fun getViewType(itemInfo: ItemInfo): Int {
        var viewType: Int
        viewType = itemInfo.itemType
        if (viewType == 3) {
            if (CommonUtils.isGroupBig(itemInfo)) {
                viewType = 102
            }
        } else if (viewType == 100) {
            if (GroupCardUtil.isGroupCard(itemInfo)) {
                viewType = 103
            }
        }
        return viewType
    }

    @JvmStatic
    fun measureWidgetWithoutAlignSpan(workspace: Workspace<*>, widget: View?) {
        if (widget is CustomLauncherAppWidgetHostView) {
            setIsForceAlignSpanForWidget(
                widget, widget.tag, false
            )
            workspace.measureWidget(widget.getTag() as ItemInfo, widget, null)
        }
    }

    @JvmStatic
    fun playTitleSwitchAnimation(
        title: OplusBubbleTextView?,
        newText: String?,
        shouldTextBeVisible: Boolean?
    ): Animator? {
        if (title == null) return null

        val startTextAlpha = title.mTextAlpha
        val finalTextAlpha = if (shouldTextBeVisible == true) 1f else 0f

        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = StackCreateAnimHelper.TITLE_ALPHA_SWITCH_INTERPOLATOR
            duration = 450L
        }

        var isTextChanged = false
        val initialTextAlpha = 0f
        val intermediateAnimationProgress = 0.22222222f
        animator.addUpdateListener { animation ->
            val animationProgress = animation.animatedFraction
            if (animationProgress < intermediateAnimationProgress) {
                // First phase: Fade out original text
                // Scale progress to the 0~1 range of current phase
                val phaseProgress = animationProgress / intermediateAnimationProgress
                // Example: at progress 0.111, phaseProgress is 0.5, so the alpha is half of
                // startTextAlpha.
                title.setTextAlpha(
                    initialTextAlpha * phaseProgress + startTextAlpha * (1f - phaseProgress)
                )

                // Make text change at phase end
                val txtChangeProgressThreshold = 0.015f
                // The first phase swaps the text once progress reaches at least 0.2072, which is
                // 0.015 before the split.
                if (abs((animationProgress - intermediateAnimationProgress)) <= txtChangeProgressThreshold) {
                    title.setText(newText)
                    isTextChanged = true
                }
            } else {
                // Second phase: Fade in new text
                // Make text change near phase start
                if (abs((animationProgress - intermediateAnimationProgress)) <= 0.15f) {
                    title.setText(newText)
                    isTextChanged = true
                }
                // Scale progress to the 0~1 range of current phase
                val phaseProgress =
                    (animationProgress - intermediateAnimationProgress) / (1f - intermediateAnimationProgress)
                // Example: at progress 0.611, phaseProgress is (0.611 - 0.222) / 0.778 = 0.5, so
                // the alpha is half of finalTextAlpha.
                title.setTextAlpha(
                    initialTextAlpha * (1f - phaseProgress) + finalTextAlpha * phaseProgress
                )
            }

            // Ensure the new text is applied at the end
            if (animationProgress == 1f && !isTextChanged) {
                title.setText(newText)
            }
            title.invalidate()
        }
        animator.start()

        return animator
    }

    @JvmStatic
    fun resetFadeContentScale(fadeContentScaled: Boolean, dragView: DragView<*>?) {
        if (fadeContentScaled) {
            val count = dragView?.getChildCount() ?: 0
            if (count > 0) {
                val child = dragView?.getChildAt(0)
                val imageView = child as? ImageView
                if (imageView != null) dragView?.resetFadeContentScale(imageView)
            }
        }
    }

    @JvmStatic
    fun setIsForceAlignSpanForWidget(widget: View?, itemInfo: Any?, forceAlign: Boolean = false) {
        // The widget's own tag takes priority. itemInfo is used only when the tag is not a
        // LauncherAppWidgetInfo. Stack debug builds log the last 15 callers so you can see who
        // toggled the flag.
        if ((widget is CustomLauncherAppWidgetHostView && widget.getTag() is LauncherAppWidgetInfo) || itemInfo is LauncherAppWidgetInfo) {
            if (LogUtilsConfig.DEBUG_STACK) {
                val caller = Debug.getCallers(15)
                LogUtils.d(
                    TAG,
                    "setIsForceAlignSpanForWidget: " + forceAlign
                            + ", widget: " + widget
                            + ", itemInfo: " + itemInfo
                            + ", caller:" + caller
                )
            }
            (widget?.getTag() as? LauncherAppWidgetInfo ?: itemInfo as? LauncherAppWidgetInfo)?.setIsForceAlignSpan(
                forceAlign
            );
        }
    }

    @JvmStatic
    private fun setOnLongClickListener(view: View) {
        // The click goes to clickContainerView, and the long-click listener returns true so
        // long-presses are consumed with nothing else done.
        view.setOnClickListener{
            clickContainerView(view)
        }
        // Consume long clicks without further handling
        view.setOnLongClickListener { true }
    }

    @JvmStatic
    private fun updateNameVisible(targetView: View) {
        // A one-shot pre-draw hook: for stack group items it asks the view to hide or show its
        // title with true, then removes itself. Returning false cancels the current draw pass, so
        // the first frame is redrawn after the title state changes.
        targetView.getViewTreeObserver()
            .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (targetView is IBaseChildView && CommonUtils.isGroupItem(
                            targetView,
                            false
                        )
                    ) {
                        (targetView as IBaseChildView).hideOrShowItemTitle(true)
                    }
                    targetView.getViewTreeObserver().removeOnPreDrawListener(this)
                    return false
                }
            })
    }

    @JvmStatic
    fun updateSwitchStateDrawParam(singleIcon: View?, stackGroupView: View?, replaceWithFinal: Boolean = true) {
        // Copies draw parameters only between two IMultipleSizeView views. With replaceWithFinal
        // true, the single icon takes the stack group's parameters and is marked to use the legacy
        // background fraction. With false, the stack group takes the single icon's parameters.
        // Anything else is ignored.
        if (singleIcon is IMultipleSizeView && stackGroupView is IMultipleSizeView) {
            if (replaceWithFinal) {
                val singleIconParam = (singleIcon as IMultipleSizeView).getSwitchStateDrawParam()
                singleIconParam?.copyFrom((stackGroupView as IMultipleSizeView).getSwitchStateDrawParam())
                singleIconParam?.mUseLegacyFractionForBackground = true
            } else {
                (stackGroupView as IMultipleSizeView).getSwitchStateDrawParam()?.copyFrom((singleIcon as IMultipleSizeView).getSwitchStateDrawParam())
            }
        }
    }

    @JvmStatic
    fun updateViewVisibility(targetView: View?, visible: Boolean, onlyVisibility: Boolean = false) {
        // Hidden views use INVISIBLE, so they keep their layout space. The alpha is synced as well
        // unless onlyVisibility is true, in which case the alpha stays as it was.
        targetView?.setVisibility(
            if (visible) View.VISIBLE else View.INVISIBLE
        );
        if (!onlyVisibility) targetView?.setAlpha(if (visible) 1f else 0f);
    }

    @JvmStatic
    fun updateWidgetBackgroundCanShowState(widget: View?, canShow: Boolean = true) {
        // Only custom widget host views whose tag is a LauncherAppWidgetInfo are affected. Other
        // views are left alone.
        if ((widget is CustomLauncherAppWidgetHostView)
            && widget.getTag() is LauncherAppWidgetInfo) {
            widget.setCanShowBackground(canShow)
        }
    }

    @JvmStatic
    fun replaceAllStackWithFinalItem(launcher: com.android.launcher3.Launcher) {
        launcher.workspace.getPreCreateStackViewList()?.forEach {
            (it.previewBackground as? StackGroupBackground)?.replaceStackWithFinalItem(null, if (launcher is Launcher) launcher else null)
            if (LogUtilsConfig.DEBUG_STACK) {
                val animatedView = launcher.dragLayer?.dragAnim?.isRunning == true
                val animatedOriginView = (launcher.dragLayer?.getAnimatedView() as? DragView<*>)?.mOriginView
                val isNotLockedToGrid = (it.getLayoutParams() as? CellLayoutLayoutParams)?.isLockedToGrid == false
                LogUtils.d(
                    TAG, "replaceAllStackWithFinalItem reason:${DELAY_REPLACE_STACK_REASON_PRE_CREATE}, " +
                            "animatedOriginView:${animatedOriginView}, isRunning:$animatedView, isNotLockedToGrid:$isNotLockedToGrid, " +
                            "replace stackGroupView:${it.hashCode()}-tag:${it.getTag()}"
                )
            }
        }
        launcher.workspace.getPreCreateStackViewList()?.clear()
        // Entries queued for closing edit mode call replaceFolderWithFinalItem(false, true), and
        // entries queued for destruction call (true, false). Entries with the pre-create reason
        // get no replacement here, only the debug log.
        launcher.workspace.getCurrentStackViewList()?.forEach { (reason, groupView) ->
            when (reason) {
                DELAY_REPLACE_STACK_REASON_CLOSE_EDIT -> {
                    groupView.launcherStack?.replaceFolderWithFinalItem(false, true)
                }
                DELAY_REPLACE_STACK_REASON_TO_DESTROY -> {
                    groupView.launcherStack?.replaceFolderWithFinalItem(true, false)
                }
            }
            if (LogUtilsConfig.DEBUG_STACK) {
                val isDragAnimRunning = launcher.dragLayer?.dragAnim?.isRunning == true
                val animatedOriginView = (launcher.dragLayer?.getAnimatedView() as? DragView<*>)?.mOriginView
                val isNotLockedToGrid = (groupView?.getLayoutParams() as? CellLayoutLayoutParams)?.isLockedToGrid == false
                LogUtils.d(
                    TAG, "replaceAllStackWithFinalItem reason:${reason}, " +
                            "animatedOriginView:${animatedOriginView}, isRunning:$isDragAnimRunning, isNotLockedToGrid:$isNotLockedToGrid, " +
                            "replace stackGroupView:${groupView.hashCode()}-tag:${groupView?.getTag()}"
                )
            }
        }
        launcher.workspace.getCurrentStackViewList()?.clear()
    }

    /**
     * Checks whether the replacement of [stackGroupView] has to wait, e.g. because the drag view is
     * still animating or the stack group view is not locked to grid yet.
     * If so, the stack group view is queued in the workspace's current stack view list with [reason],
     * to be replaced later by [replaceAllStackWithFinalItem].
     * Always returns true for [DELAY_REPLACE_STACK_REASON_PRE_CREATE].
     * */
    @JvmStatic
    fun postDelayReplaceStackWhenDragViewShow(
        launcher: com.android.launcher3.Launcher?,
        stackGroupView: StackGroupView?,
        reason: Int
    ): Boolean {
        // A stack group that is not yet locked to the grid delays replacement only when
        // isSwitchLayoutDelay is false. Example: rotation layout switching is supported and no
        // drag, no attached drag view and no drag animation exist, so isSwitchLayoutDelay is true
        // and only a running drag animation with an origin view can delay.
        val isDragging = launcher?.dragController?.isDragging()
        val dragView = launcher?.dragController?.getDragView(true)
        val isDragViewShow = dragView?.parent != null
        val isDragAnimRunning = launcher?.dragLayer?.dragAnim?.isRunning == true
        val animatedOriginView = (launcher?.dragLayer?.getAnimatedView() as? DragView<*>)?.mOriginView
        val isNotLockedToGrid = (stackGroupView?.getLayoutParams() as? CellLayoutLayoutParams)?.isLockedToGrid == false
        // True when the layout may switch on rotation and no drag is in progress
        val isSwitchLayoutDelay =
            ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() && (isDragging != true && !isDragViewShow && !isDragAnimRunning)
        // Example: a drag animation running with a DragView whose mOriginView is not null gives
        // true, whatever the lock state is.
        val needDelayToRemoveView = (animatedOriginView != null && isDragAnimRunning) || (isNotLockedToGrid && !isSwitchLayoutDelay)
        if (LogUtilsConfig.DEBUG_STACK) LogUtils.d(
            TAG, "replaceStackWithFinalItem delay to dragView.remove, reason:$reason, " +
                    "because current isDragViewShow:${isDragViewShow}, isDragging:${isDragging}, animatedOriginView:$${animatedOriginView}, " +
                    "isRunning:$isDragAnimRunning, isNotLockedToGrid:$isNotLockedToGrid, hasDragContext:${!isSwitchLayoutDelay}, pending replace stackGroupView:${stackGroupView?.hashCode()}-tag:${stackGroupView?.getTag()}")

        // Pre-create requests return before anything is queued, so they never enter the current
        // stack view list.
        if (reason == DELAY_REPLACE_STACK_REASON_PRE_CREATE) return true
        if (needDelayToRemoveView && stackGroupView != null) {
            // The list getter is nullable and ?.add does nothing on null, so the init call has to
            // come before the add.
            launcher?.workspace?.initCurrentStackViewList()
            launcher?.workspace?.getCurrentStackViewList()?.add(
                Pair(
                    reason,
                    stackGroupView
                )
            )
        }
        return needDelayToRemoveView
    }

    @JvmStatic
    fun crossFadeDragViewContent(
        workspace: Workspace<*>, d: DropTarget.DragObject?,
        dragView: DragView<*>,
        info: ItemInfo?,
        widget: View?,
        targetRect: Rect?,
        isDragWidgetWithContentChangeForStack: Boolean,
        isDragToStack: Boolean,
        duration: Int? = null
    ): Boolean {
        val widgetView = StackUtils.Views.getTargetViewForWrapViewContainer(widget) ?: return false
        val isCustomWidgetHostView = widgetView is CustomLauncherAppWidgetHostView
        // The host view's switch state is turned off first, so every drawable built below comes
        // from the non-switched layout.
        if (isCustomWidgetHostView) (widgetView as CustomLauncherAppWidgetHostView).applySwitchState(
            false,
            0,
            false
        )
        // Align the widget span when its content changes for the stack
        if (isDragWidgetWithContentChangeForStack) setIsForceAlignSpanForWidget(widgetView, widgetView.getTag(), isDragToStack)
        // An explicit duration wins over the workspace default.
        val animDuration = (duration ?: workspace.animateViewDuration)
        val isDragWidgetToDesktopWhenSwitchOff = StackUtils.Create.isDragWidgetToDesktopFromStackWhenSwitchOff(
            widgetView, d, workspace, isDragToStack
        )
        val isDragWidgetToStackWhenSwitchOff = StackUtils.Create.isDragWidgetToStackFromDesktopWhenSwitchOff(
            widgetView, d, workspace, isDragToStack
        )
        if (isDragWidgetToDesktopWhenSwitchOff) {
            // The old padding is read before the no-padding flag is set. The flag stays on only
            // while createWidgetDrawable runs and is reset right after the fade starts.
            val oldWidgetPadding =
                if (isCustomWidgetHostView) workspace.getWidgetLayoutRect(widgetView as CustomLauncherAppWidgetHostView, WidgetAlignUtils.isAlignSpan(widgetView)) else null
            if (isCustomWidgetHostView) (widgetView as CustomLauncherAppWidgetHostView).setKeeNoNeedPadding(true)
            dragView.playCrossFadeContentAnim(
                Rect(0, 0, 0, 0),
                workspace.createWidgetDrawable(widgetView.getTag() as ItemInfo, widgetView, oldWidgetPadding),
                Rect(
                    widgetView.paddingLeft,
                    widgetView.paddingTop,
                    widgetView.paddingRight,
                    widgetView.paddingBottom
                ),
                (animDuration * 1.2f).toInt(), false
            )
            if (isCustomWidgetHostView) (widgetView as CustomLauncherAppWidgetHostView).setKeeNoNeedPadding(false)
        } else if (isDragWidgetToStackWhenSwitchOff) {
            // The original wrapped widget is held, not the unwrapped target, and the fade starts
            // from the widget's current padding, not from a zero rect.
            dragView.holdOriginalView(widget)
            dragView.playCrossFadeContentAnim(
                Rect(
                    widgetView.paddingLeft,
                    widgetView.paddingTop,
                    widgetView.paddingRight,
                    widgetView.paddingBottom
                ),
                workspace.createWidgetDrawable(
                    widgetView.getTag() as ItemInfo, widgetView,
                    targetRect
                ),
                Rect(
                    widgetView.paddingLeft,
                    widgetView.paddingTop,
                    widgetView.paddingRight,
                    widgetView.paddingBottom
                ),
                (animDuration * 1.2f).toInt(), false
            )
        } else if (isDragWidgetWithContentChangeForStack) {
            // Content changes that are not switch-off cases fade from a zero start rect to the
            // widget's padding, using targetRect for the drawable.
            dragView.playCrossFadeContentAnim(
                Rect(0, 0, 0, 0),
                workspace.createWidgetDrawable(
                    widgetView.getTag() as ItemInfo, widgetView,
                    targetRect
                ),
                Rect(
                    widgetView.paddingLeft,
                    widgetView.paddingTop,
                    widgetView.paddingRight,
                    widgetView.paddingBottom
                ),
                (animDuration * 0.8f).toInt(), false
            )
        } else {
            // Fallback: the drawable is built from the passed info, with no rects and the final
            // flag true, and the caller is told that no stack-specific fade ran.
            dragView.playCrossFadeContentAnim(
                null,
                workspace.createWidgetDrawable(info, widgetView, null),
                null,
                (animDuration * 0.8f).toInt(), true
            )
            return false
        }
        return true
    }
}
