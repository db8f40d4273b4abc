/*
 * Shows and dismisses two one-time hint tooltips on the launcher: an arrange-layout hint anchored
 * to a view the caller passes in, and an app-category hint anchored to an invisible placeholder
 * over the first row of icons on the first workspace page. show builds an image-style tip and
 * records it as seen only when its dismiss text is tapped. showArrangeCategoryTips calls
 * findFirstAppView, which uses getViewAndOffset to add the placeholder to the drag layer, and then
 * shows the tip against that placeholder. Each tip is kept in its own field so a later dismiss
 * call can close it, and dismissArrangeCategoryTips also detaches the placeholder. The Launcher is
 * fetched from the activity tracker on every call, and each show step runs inside a view post.
 */
package com.android.launcher.togglebar.arrange

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.common.config.AnimLogPrinter
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.views.BaseDragLayer
import com.android.wm.shell.shared.bubbles.ContextUtils
import com.garberex.appcompat.tooltips.COUIImageBubbleStyleImpl
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils

class ArrangeTips {

    /**
     * Tooltip created by show; it stays non-null from creation until dismiss clears it or finds it
     * no longer showing.
     */
    private var mTips: COUIToolTips? = null

    /**
     * Tooltip for the app-category hint; it is replaced on every showArrangeCategoryTips call and
     * cleared by dismissArrangeCategoryTips.
     */
    private var mArrangeCategoryTips: COUIToolTips? = null

    private var mAnchorView: View? = null   // 存储添加的锚点View，用于后续移除

    /**
     * One-shot suppression flag: when set, the next show call returns without showing and resets
     * it to false, so only a single show is blocked.
     */
    var mDisable = false

    companion object {
        private const val TAG = "Arrange_Layout"
    }

    /**
     * Plain empty View subclass, used only as the invisible 1×1 anchor that getViewAndOffset
     * places in the drag layer.
     */
    class TipsView(context: Context) : View(context)

    /**
     * 移除存储的锚点View（核心辅助方法）
     */
    private fun removeAnchorView() {
        /**
         * Does nothing when no anchor has been stored yet; the anchor is stored only after
         * getViewAndOffset's drag-layer post has run.
         */
        mAnchorView?.let { view ->
            // 从父容器移除
            if (view.parent != null) {
                (view.parent as? ViewGroup)?.removeView(view)
            }
            AnimLogPrinter.print("dismissArrangeCategoryTips,removeView mAnchorView: ", Debug.getCallers(7), TAG)
            // 清空引用，释放内存
            mAnchorView = null
        }
    }

    /**
     * isAnimation chooses between the animated dismiss and dismissImmediately. The anchor view is
     * removed at the end even when no tip is showing.
     */
    fun dismissArrangeCategoryTips(isAnimation: Boolean) {
        mArrangeCategoryTips?.let {
            if (it.isShowing) {
                try {
                    if (mArrangeCategoryTips?.contentView?.isAttachedToWindow == true) {
                        LogUtils.i(TAG, "dismissArrangeCategoryTips,isAnimation: $isAnimation" + Debug.getCallers(10))
                        if (isAnimation) {
                            mArrangeCategoryTips?.dismiss()
                        } else {
                            mArrangeCategoryTips?.dismissImmediately()
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    LogUtils.e(TAG, "ArrangeTips", "dismissArrangeCategoryTips error: ${e.message}", e)
                } finally {
                    mArrangeCategoryTips = null
                }
            }
        }
        removeAnchorView()
    }

    fun dismiss() {
        val tips = mTips ?: return

        // A tip that was closed elsewhere, for example by an outside touch, is not showing; only
        // the stale reference is cleared.
        if (!tips.isShowing) {
            mTips = null
            return
        }

        // 检查 contentView 是否已附加到窗口
        if (tips.contentView?.isAttachedToWindow == true) {
            try {
                tips.dismiss()
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "ArrangeTips", "dismiss error: ${e.message}", e)
            } finally {
                mTips = null
            }
        } else {
            // 窗口未附加，可能已经自动释放，直接清空引用
            mTips = null
        }
    }

    fun show(context: Context, view: View?) {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher?.workspace?.isOverlayShown == true) {
            LogUtils.i(TAG, "isOverlayShown!!!")
            return
        }
        // The arrange tip is skipped if it was already marked seen, if simple mode is on, if
        // mDisable is set, or if the arrange checks reject this launcher. Any of these also resets
        // mDisable.
        if (ArrangeSPUtils.isArrangeTipsShowed(context)
            || LauncherModeManager.getInstance().isInSimpleMode
            || mDisable ||
            ArrangeCommonUtils.shouldNotShowArrange(launcher)
        ) {
            mDisable = false
            DebugLogUtils.logFlag("do not show!!! mDisable = ", TAG, mDisable)
            return
        }
        if (view == null) return

        val curLauncher = launcher ?: return

        // The tip is built and shown from a post on the anchor view, so it runs on the UI thread
        // after pending layout.
        view.post {
            val data = COUIImageBubbleStyleImpl.Builder().apply {

                // 设置不显示标题
                this.isShowTitle = false

                // 设置标题
                this.tipsTitle = context.getString(R.string.try_arrange_layout)

                // 设置图片
                tipsImageResId = R.drawable.arrange_tips

                // 设置内容
                tipsContent = context.getString(R.string.try_arrange_layout_content)

                // 设置关闭文本
                closeText = context.getString(R.string.navigation_gestures_action_ok)
            }.build()

            mTips = COUIToolTips(curLauncher, data)
                .apply {
                    setDismissOnTouchOutside(true)
                    showWithDirection(view, 128)
                    contentView?.let {
                        // Only this button records the tip as seen. A tip closed by touching
                        // outside it is not recorded, so it can appear again on a later show.
                        it.findViewById<TextView>(R.id.tv_dismiss)?.setOnClickListener {
                            ArrangeSPUtils.recordArrangeTipsShow(context)
                            dismiss()
                        }
                    }
                }
        }

    }

    fun showArrangeCategoryTips() {
        val launcher =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        // The tip is shown only when the launcher allows the category tip and the
        // first-arrange-category flag is still set. The close icon handler below clears that flag.
        if (launcher.couldOperateArrangeCategoryTip() && LauncherSharedPrefs.isFirstArrangeAppCategory(
                launcher
            )
        ) {
            // No tip is shown while the arrange spring animation runs.
            if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning()) {
                return
            }
            val appView = findFirstAppView()
            if (appView == null) {
                LogUtils.w(TAG, "appView == null")
                return
            }

            // Any previous category tip is closed without animation and its anchor is removed.
            // This happens before findFirstAppView's newly added anchor is stored, so the new
            // anchor is not the one removed.
            dismissArrangeCategoryTips(false)
            mArrangeCategoryTips = null
            mArrangeCategoryTips = COUIToolTips(launcher, 0).apply {
                setDismissOnTouchOutside(true)
            }
            mArrangeCategoryTips?.setContent(
                launcher.getString(R.string.app_category_arrange_tips)
            )
            appView.post {
                // Skips the show if the anchor is not attached when the post runs, for example
                // when it was never added or was already removed.
                if (!appView.isAttachedToWindow) return@post
                AnimLogPrinter.print("showArrangeCategoryTips:", Debug.getCallers(10), TAG)
                mArrangeCategoryTips?.showWithDirection(
                    appView,
                    256,
                    true,
                    0,
                    0,
                    true
                )
                // Tapping the close icon clears the first-time flag, so later calls to
                // showArrangeCategoryTips stop at the check above, and then dismisses the tip with
                // animation.
                mArrangeCategoryTips?.setOnCloseIconClickListener {
                    LauncherSharedPrefs.setFirstArrangeAppCategory(
                        launcher,
                        false
                    )
                    dismissArrangeCategoryTips(true)
                }
            }
        }
    }

    /**
     * 查找Workspace第一页的第一行图标，并在其中点位置添加锚点View
     * 规则：遍历Workspace第一页所有ShortcutAndWidget子View，
     * 筛选App（type=0/1）、快捷方式（type=6）及type=225的条目，取cellY最小的一行并按cellX排序
     */
    fun findFirstAppView(): View? {
        // 1. 获取Launcher实例并获取当前页的ShortcutAndWidget容器
        val launcher =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return null
        val workspace: ViewGroup = launcher?.workspace ?: return null
        if (workspace.childCount == 0) {
            LogUtils.i(TAG, "workspace.childCount == 0")
            return null
        }
        // Uses the workspace's child at index 0, which is always the first page regardless of
        // which page is on screen.
        val cellLayout: CellLayout =
            workspace.getChildAt(0) as? CellLayout ?: return null
        val shortcutAndWidget: ViewGroup = cellLayout.getShortcutsAndWidgets()

        // 2. 遍历容器内所有子View，筛选目标并存储(View, ItemInfo)对用于map操作
        val allValidAppViews = ArrayList<Pair<View, ItemInfo>>()
        val childCount: Int = shortcutAndWidget.childCount
        for (i in 0 until childCount) {
            val child: View = shortcutAndWidget.getChildAt(i)
            // Children without an ItemInfo tag are skipped.
            val itemInfo = child.tag as? ItemInfo ?: continue
            if (isAppOrShortCut(itemInfo)) {
                allValidAppViews.add(Pair(child, itemInfo))
            }
        }

        // 处理无有效App View的情况
        if (allValidAppViews.isEmpty()) {
            LogUtils.i(TAG, "appViews.isEmpty()")
            return null
        }

        // 3. 使用map和collections函数按照规则筛选目标View
        // (1) 找出所有最小的cellY
        val minCellY = allValidAppViews.minOf { (_, itemInfo) -> itemInfo.cellY }

        // (2) 收集所有位于minCellY的item(View, ItemInfo)对，并按cellX排序
        val firstRowApps = allValidAppViews
            .filter { (_, itemInfo) -> itemInfo.cellY == minCellY }
            .sortedBy { (_, itemInfo) -> itemInfo.cellX }

        // (3) 第一行为空时不显示
        if (firstRowApps.isEmpty()) {
            LogUtils.i(TAG, "firstRowApps isEmpty")
            return null
        }

        // Example: icons at (cellX, cellY) (2,0), (0,0) and (1,1) give minCellY = 0 and the
        // ordered row (0,0), (2,0). The placeholder is centred between the cellX 0 and cellX 2
        // icons.
        return getViewAndOffset(launcher, firstRowApps)
    }

    // 计算第一和最后的图标偏移
    private fun getViewAndOffset(
        launcher: Launcher,
        firstRowApps: List<Pair<View, ItemInfo>>
    ): View? {
        // first and lastApp are the row's lowest-cellX and highest-cellX icons; with a single icon
        // they are the same view.
        val first = firstRowApps.firstOrNull() ?: return null
        val lastApp = firstRowApps.lastOrNull() ?: return null

        // 检查两个View是否都已附加到窗口上
        if (!first.first.isAttachedToWindow || !lastApp.first.isAttachedToWindow) {
            LogUtils.w(
                TAG,
                "first.isAttachedToWindow: ${first.first.isAttachedToWindow},lastApp.isAttachedToWindow: ${lastApp.first.isAttachedToWindow}"
            )
            return null
        }

        val dragLayer: OplusDragLayer? = launcher.dragLayer

        if (dragLayer == null) {
            return null
        }

        val firstRect = Rect()
        val lastRect = Rect()
        // Both rects are converted into drag-layer coordinates, because the anchor's layout params
        // are positioned in that same space.
        dragLayer.getDescendantRectRelativeToSelf(first.first, firstRect, false)
        dragLayer.getDescendantRectRelativeToSelf(lastApp.first, lastRect, false)
        var leftX = firstRect.left
        var rightX = lastRect.right
        val firstRowCenterY = firstRect.top
        // In RTL the first icon sits on the right, so its right edge and the last icon's left edge
        // bound the row.
        if (ContextUtils.isRtl(launcher)) {
            leftX = firstRect.right
            rightX = lastRect.left
        }
        // Midpoint of the row span. LTR example: left 100, right 500 gives (500-100)/2+100 = 300.
        // RTL example: left 500, right 100 gives (100-500)/2+500 = 300.
        val firstRowCenterX = (rightX - leftX) / 2 + leftX

        val curAnchorView = mAnchorView

        // Any previous anchor is detached before a new one is created, so at most one placeholder
        // stays in the drag layer.
        if (curAnchorView?.parent != null) {
            val parent = curAnchorView.parent
            val viewGroup = parent as? ViewGroup
            viewGroup?.removeView(curAnchorView)
        }

        // 创建一个非交互式View在屏幕上占位
        val anchorView = TipsView(launcher)
        anchorView.visibility = View.INVISIBLE
        // 锚点View只用于定位，只关注其坐标
        val lp = BaseDragLayer.LayoutParams(1, 1).apply {
            customPosition = true
            this.x = firstRowCenterX
            this.y = firstRowCenterY
        }
        // The anchor is added in a post but returned at once, so the caller gets a view that is
        // not attached yet. mAnchorView is set only when this post runs.
        dragLayer.post {
            dragLayer.addView(anchorView, lp)
            mAnchorView = anchorView  // 关键：保存引用，便于后续移除
            LogUtils.i(
                TAG,
                "findFirstAppView: anchor view added,  position=(${lp.x}, ${lp.y}), firstRowCenter=($firstRowCenterX, $firstRowCenterY), anchorView.parent=${anchorView.parent}"
            )
        }

        return anchorView
    }

    /**
     * 判断ItemInfo是否为App（type=0/1）、快捷方式（type=6）或type=225的条目
     */
    private fun isAppOrShortCut(itemInfo: ItemInfo): Boolean {
        // Matches only these four itemType values; every other type, folders and widgets included,
        // is left out of the row search.
        return itemInfo.itemType == 225 ||
                itemInfo.itemType == 0 ||
                itemInfo.itemType == 6 ||
                itemInfo.itemType == 1
    }
}
