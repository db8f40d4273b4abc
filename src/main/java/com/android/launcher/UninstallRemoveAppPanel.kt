/*
 * Builds and drives the launcher's confirmation panel for uninstalling apps and removing workspace
 * shortcuts, then carries out the chosen actions. A showConfirmPanel overload fills three shared
 * lists: apps to uninstall, shortcut views to remove, and the dialog rows in mAppInfos. It then
 * computes the title, message and button text and opens either a single-message dialog or a
 * multi-choice list backed by IconImageAdapter. Row taps toggle selectFlag, and
 * updateConfirmBtnStates re-syncs the two action lists and the dialog text. On confirmation,
 * onPositiveButtonClick removes shortcuts at once and fades the app icons; the fade-end callback
 * then starts UninstallTask on a thread pool, which hands packages to PackageDeleteManager.
 */
package com.android.launcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.common.multiapp.MultiAppManager
import com.android.common.rus.CanAddIconToLauncherManager
import com.android.common.util.BrandComponentUtils
import com.android.common.util.CacheUtils
import com.android.common.util.IconUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LauncherUtil
import com.android.common.util.PackageUtils
import com.android.common.util.SoundPlayerUtils
import com.android.launcher.batchdrag.BatchDragViewManager
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.familyspace.FamilySpaceUtil
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.UninstallItemInfoWithIcon
import com.android.launcher.pkg.PackageDeleteManager
import com.android.launcher.views.AlertPanelView
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.BubbleTextView
import com.android.launcher3.InsettableFrameLayout
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAllAppsRecyclerView
import com.android.launcher3.anim.ripple.ItemsRippleAnimator
import com.android.launcher3.folder.Folder
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.LauncherIcons
import com.android.launcher3.icons.anim.ViewAlphaAnimatorCallBacks
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusAlertPopup
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.statistics.AppIconShortcutStatisticsManager
import com.android.statistics.LauncherLayoutStatisticsManager
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.oplus.basecommon.log.LogUtils
import com.oplus.icons.OplusFastBitmapDrawable
import com.sdk.deleteview.DeleteView

import java.lang.ref.WeakReference

import kotlin.jvm.internal.Ref

/**
 * Implements the alert panel callbacks. One instance can serve many panels because the
 * three-argument showConfirmPanel clears its lists before filling them.
 */
open class UninstallRemoveAppPanel(  context: Context) : AlertPanelView.ActionCallBack {

    /**
     * Used for resources here and by UninstallTask, which reaches it through its weak reference to
     * the panel.
     */
    public var mContext: Context
    companion object {
        /**
         * Per-item capacity estimate, in characters, for the StringBuilder that logs every
         * selected app in uninstallPackages; three apps start the builder at 1800.
         */
        private const val APP_INFO_LENGTH = 600

        private const val TAG = "UninstallRemoveAppPanel"

        /**
         * Bit masks tested against BitmapInfo.flags in IconImageAdapter.getView to choose the
         * badge drawn on a row icon; the clone bit is tested before the work bit.
         */
        const val FLAG_WORK: Int = 0x1

        const val FLAG_PROFILE_CLONE: Int = 0x4

        /**
         * Codes sent to statistics. Single-package uninstalls pass this value as both type and
         * count, and getUninstallType picks between the two codes by list size.
         */
        private const val SINGLE_UNINSTALL = "1"

        private const val MULTI_UNINSTALL = "2"
    }

    /**
     * The context must resolve to a Launcher activity; the unchecked cast in init throws
     * otherwise.
     */
    private val mLauncher: Launcher
    /**
     * Latch set by the first positive click so repeated clicks on one panel do nothing; the
     * private showConfirmPanel clears it when a new panel opens.
     */
    private var mIsclickUninstall = false
    /**
     * Apps to be uninstalled. It is filled from the caller's list, then kept in step with the
     * selected app rows (viewType 0) by updateConfirmBtnStates; UninstallTask reads it from a
     * background thread.
     */
    val mUninstallAppInfos: ArrayList<ItemInfoWithIcon> = ArrayList()
    /**
     * Selected shortcut views to remove from the workspace, kept in step with the selected
     * shortcut rows (viewType 1) by updateConfirmBtnStates.
     */
    val mRemoveShortcutIconViews: ArrayList<ISelectable<View>> = ArrayList()
    /**
     * Dialog text computed by initTitleContent before the dialog is built; afterwards the shown
     * dialog is changed through oplusAlertPopup by updateConfirmBtnStates and
     * setShortcutTitleAndMessage.
     */
    private var positiveBtnTxt: String = ""
    private var title: String = ""
    private var message: String = ""
    private var oplusAlertPopup: OplusAlertPopup? = null
    private val mLayoutInflater: LayoutInflater
    /**
     * Flags from scanning the shortcut views. The first says whether any item is item type 1, gray
     * auto-install or a system can-add-icon app; the second says whether any is gray auto-install;
     * the third says whether all of them are of the first kind. Together they choose the shortcut
     * title and message strings.
     */
    private var hasDeepShortcut = false
    private var hasGrayAutoInstallApp = false
    private var isOnlyDeepShortcut = true
    /**
     * Rows shown in the dialog. Each wraps an item with its selectFlag, retainInfo and a viewType:
     * 0 for an app to uninstall, 1 for a shortcut to remove.
     */
    private val mAppInfos: ArrayList<UninstallItemInfoWithIcon> = ArrayList()
    /**
     * Package compared against rows so that app is listed first, left unselected and shown with
     * uninstall tips.
     */
    private val pkgNameWeChat: String
    /**
     * Set while a family-space defended app row is selected; onPositiveButtonClick takes it out of
     * the uninstall list and sends it to the family-space verifier instead.
     */
    private var mFamilySpaceItemInfo: ItemInfoWithIcon? = null
    var mButtonClickListener: ButtonClickListener? = null
    private val mCallBacks: ViewAlphaAnimatorCallBacks

    init {
        mContext = context
        mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mLauncher = BaseActivity.fromContext<BaseActivity>(context) as Launcher
        pkgNameWeChat = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_WE_CHAT) ?: ""
        // 卸载动画结束后通知监听者并开始卸载
        mCallBacks = ViewAlphaAnimatorCallBacks {
            // The listener is told first, then the background uninstall starts. This callback is
            // given to the last fading icon, or fired by a 300 ms fallback when no fade runs.
            if (mButtonClickListener != null) {
                mButtonClickListener!!.onPositiveButtonClick()
            }
            startUninstallTask()
        }
    }

    /**
     * Scans the shortcut views and latches hasDeepShortcut and hasGrayAutoInstallApp. Once a flag
     * is true it is not re-evaluated, and the loop skips the remaining views when both are set.
     * The tag is cast to ItemInfo without a check, so a view whose tag is not an ItemInfo makes
     * the cast throw.
     */
    private fun detectDeepShortcutAndGrayAutoInstallApp() {
        for (view in this.mRemoveShortcutIconViews) {
            if (hasDeepShortcut && hasGrayAutoInstallApp) {
                continue
            }
            val info: ItemInfo = view.getOriginalView().tag as ItemInfo
            if (!hasDeepShortcut) {
                hasDeepShortcut = isDeepShortCutOrGrayAutoInstallApp(info)
            }
            if (!hasGrayAutoInstallApp) {
                hasGrayAutoInstallApp = info.isGrayAutoInstallApp
            }
        }
    }

    /**
     * Runs only after detectDeepShortcutAndGrayAutoInstallApp found such an item.
     * isOnlyDeepShortcut starts true and turns false at the first view whose ItemInfo fails the
     * check; views whose tag is not an ItemInfo are skipped. Example: tags [type 1, gray app,
     * ordinary shortcut] give true, true, then false, so the flag ends false.
     */
    private fun detectOnlyDeepShortcut() {
        if (!hasDeepShortcut) {
            return
        }
        for (view in this.mRemoveShortcutIconViews) {
            if (!isOnlyDeepShortcut) {
                continue
            }
            val info = view.getOriginalView().tag as? ItemInfo
            if (info != null) {
                isOnlyDeepShortcut = isDeepShortCutOrGrayAutoInstallApp(info)
            }
        }
    }

    /**
     * True for item type 1, for a gray auto-install item, or for an app that
     * CanAddIconToLauncherManager lists as a system can-add-icon app; that last case also triggers
     * unpinning in onPositiveButtonClick.
     */
    private fun isDeepShortCutOrGrayAutoInstallApp(itemInfo: ItemInfo): Boolean {
        return itemInfo.itemType == 1 ||
            itemInfo.isGrayAutoInstallApp ||
            CanAddIconToLauncherManager.getInstance().isSystemCanAddIconApp(itemInfo)
    }

    /**
     * Returns true at the first item of the current user for which MultiAppManager returns a
     * non-empty result for the target package; items of other users are skipped.
     */
    private fun isMultiAppAdded(appInfos: ArrayList<ItemInfoWithIcon>) : Boolean {
        for (item in appInfos) {
            if (Process.myUserHandle().equals(item.user)) {
                // 当前用户的应用是否存在分身应用
                val multiPkg = MultiAppManager.getInstance().isMultiAppAdded(item.getTargetComponent()?.packageName?:"")
                if(multiPkg.isNotEmpty()){
                    return true
                }
            }
        }
        return false
    }

    override fun dialogDelayCloseTime(): Int {
        return 450
    }

    override fun getDialogMarginBottomHeight(): Int {
        // Both the default margin dimension and the inset added below depend on whether the
        // navigation bar shows in navigation mode.
        val isNarBarShowing: Boolean = ScreenInfo.isNarBarShowingInNavMode(this.mContext)
        val defaultMargin: Int = this.mContext.resources.getDimensionPixelSize(
            if (isNarBarShowing) R.dimen.custom_dialog_bottom_margin_with_nav
            else  R.dimen.custom_dialog_bottom_margin)
        // Both fallbacks return twice the default margin, for example 48 px when the dimension is
        // 24 px.
        val dragLayer: InsettableFrameLayout? = this.mLauncher.getDragLayer()
        if (dragLayer == null) {
            LogUtils.i(TAG, "getDialogMarginBottomHeight, dragLayer is null!")
            return defaultMargin * 2
        }
        val dragLayerInset: Rect? = dragLayer.getInsets()
        if (dragLayerInset == null) {
            LogUtils.i(TAG,
                "getDialogMarginBottomHeight, dragLayerInset is null!")
            return defaultMargin * 2
        }
        val isInMultiWindowMode: Boolean = this.mLauncher.isInMultiWindowMode()
        var appendPadding = 0
        // 分屏模式下insets不含导航栏高度时，补上导航栏高度
        if (isNarBarShowing && isInMultiWindowMode
                && dragLayerInset.bottom == 0  && !this.mLauncher.deviceProfile.config().isVerticalBarLayout) {
            appendPadding = ScreenInfo.getNavigationBarHeight(this.mLauncher, true)
        }
        LogUtils.d("UnInstallApp", TAG, "inMultiWindowMode = $isInMultiWindowMode -- narBarShowingInNavMode = $isNarBarShowing -- dragLayerInset = $dragLayerInset")
        // Example: default 24 px, nav bar shown, not in multi-window, inset bottom 63 gives 24 +
        // 63 + 0 = 87. In multi-window with a zero bottom inset and a horizontal bar layout, the
        // result is 24 + 0 + the navigation bar height.
        return defaultMargin + (if (isNarBarShowing && !isInMultiWindowMode) dragLayerInset.bottom else 0) + appendPadding
    }

    override fun getInterceptCloseAnimate(): Boolean {
        // True only when the panel has exactly one row and the launcher is in multi-window mode.
        return mAppInfos.size == 1 && this.mLauncher.isInMultiWindowMode()
    }

    /**
     * Example: three infos give MULTI_UNINSTALL; one or zero give SINGLE_UNINSTALL.
     * uninstallPackages calls it on the whole selected list, not only on the packages actually
     * sent.
     */
    fun getUninstallType(uninstallAppInfos: ArrayList<ItemInfoWithIcon>): String {
        return if (uninstallAppInfos.size > 1) MULTI_UNINSTALL else SINGLE_UNINSTALL
    }

    override fun onDialogOutsideClick() {
        if (mButtonClickListener != null) {
            mButtonClickListener!!.onDialogOutsideClick()
        }
    }

    /**
     * Forwards the cancel click to the listener, if one was set.
     */
    override fun onNegativeButtonClick() {
        val infoList = ArrayList<ItemInfo>()
        for (item in mAppInfos) {
            infoList.add(item.itemInfoWithIcon)
        }
        if (mButtonClickListener != null) {
            mButtonClickListener!!.onNegativeButtonClick()
        }
    }

    /**
     * Runs on confirmation in two phases. Shortcuts are removed from the workspace synchronously;
     * then the selected apps fade out, and the fade-end callback starts the uninstall.
     * Family-space apps are sent to a verifier first. The lists must already match the user's
     * selection, which updateConfirmBtnStates keeps current.
     */
    override fun onPositiveButtonClick() {
        LogUtils.i(
            "UnInstallApp",
            TAG,
            "onPositiveButtonClick mUninstallAppInfos:" + mUninstallAppInfos.size + " , mRemoveShortcutIconViews:" + mRemoveShortcutIconViews.size
        )
        if (mIsclickUninstall) {
            return
        } else {
            mIsclickUninstall = true
        }
        val familySpaceItemInfo = mFamilySpaceItemInfo
        if (familySpaceItemInfo != null) {
            LogUtils.d(TAG, "FamilySpace app uninstall: check app can be uninstall or not")
            mFamilySpaceItemInfo = null
            // The family-space app leaves the uninstall list before the empty check below, so a
            // panel that held only that app returns after starting the verifier.
            mUninstallAppInfos.remove(familySpaceItemInfo)
            FamilySpaceUtil.startFamilySpaceVerifier(
                mLauncher,
                familySpaceItemInfo,
                1
            )
        }
        // Nothing left to act on, for example when the only selected app was a family-space one.
        if (mUninstallAppInfos.size == 0 && mRemoveShortcutIconViews.size == 0) {
            LogUtils.i(
                "UnInstallApp",
                TAG,
                "mUninstallAppInfos size = 0 and mRemoveShortcutIconViews size = 0"
            )
            return
        }

        val folder = Folder.getOpen(
            mLauncher
        )
        // 打开的文件夹只剩一个图标时不做淡出
        var folderLastItemShouldFade = true
        // An open folder holding a single item turns off fading. The last shortcut is then removed
        // without a fade, and every app view gets result false, so the 300 ms fallback ends the
        // uninstall.
        if (folder != null && 1 == folder.mInfo.contents.size) {
            folderLastItemShouldFade = false
        }
        // 1.先处理快捷方式，快捷方式可以马上移除
        if (!mRemoveShortcutIconViews.isEmpty()) {
            val shortcutInfos = ArrayList<ItemInfo>()
            for (index in mRemoveShortcutIconViews.indices) {
                val view: ISelectable<View> = mRemoveShortcutIconViews[index]
                // Views without an ItemInfo tag are skipped; no removal or statistics happen for
                // them.
                val itemInfo: ItemInfo = view.getOriginalView().tag as? ItemInfo ?: continue
                val originView = view.getOriginalView()
                // Every shortcut view is first passed to removeItem here. The branches below then
                // make a second, shorter removeItem call, either right away or at the end of the
                // view's fade.
                mLauncher.removeItem(
                    originView,
                    itemInfo, true, true, false,
                    "UninstallRemoveAppPanel positiveButtonClick", null
                )
                // For system can-add-icon apps, pinned shortcuts are unpinned and the package is
                // added to the hidden-icon list. A failure is caught and logged so the remaining
                // views are still processed.
                if (CanAddIconToLauncherManager.getInstance().isSystemCanAddIconApp(itemInfo)) {
                    kotlin.runCatching {
                        IconUtils.unpinCanAddIconShortcutsOnWorkspaceRemove(
                            mContext,
                            itemInfo.targetPackage,
                            itemInfo.user
                        )
                        PackageUtils.getInstance()
                            .addPackageToHideIconList(itemInfo.targetPackage)
                    }.onFailure { error ->
                        LogUtils.w(TAG, "unpin error: " + error.message)
                    }
                }
                // The entrance type stored in shared preferences defaults to "0" and is sent with
                // the quick-delete count.
                val entranceType = LauncherSharedPrefs.getString(
                    mContext,
                    "key_entrance_type",
                    "0"
                )
                LauncherLayoutStatisticsManager.INSTANCE.increaseDeleteQuick(
                    itemInfo.targetPackage, itemInfo.title.toString(), entranceType
                )
                shortcutInfos.add(itemInfo)
                if (index == mRemoveShortcutIconViews.size - 1) { // 最后一个图标淡出预删除Workspace图标
                    // The last view fades only when it is a BubbleTextView and the open folder has
                    // more than one item. Its fade-end callback then strips empty screens and
                    // clears the batch selection for all infos collected in shortcutInfos, which
                    // by then holds every processed item.
                    if (folderLastItemShouldFade && view is BubbleTextView) {
                        view.mOPlusBtvExtV2.applyViewFadeState(
                            false, 0, true
                        ) {
                            mLauncher.removeItem(
                                view,
                                itemInfo, true
                            )
                            mLauncher.workspace.stripEmptyScreens()
                            mLauncher.batchDragViewManager.clearSelectedViews(shortcutInfos)
                        }
                    } else {
                        var originalView: ISelectable<View>? = view
                        // A shortcut container not attached to a ShortcutAndWidgetContainer is
                        // removed through its fallback bubble text view when that view is
                        // attached; otherwise the container itself is used.
                        if (view is ShortcutContainer && view.parent !is ShortcutAndWidgetContainer) {
                            if (view.getFallBackBubbleTextView()?.parent is ShortcutAndWidgetContainer) {
                                originalView = view.getFallBackBubbleTextView()
                            }
                        }
                        mLauncher.removeItem(
                            originalView?.getOriginalView(),
                            itemInfo, true
                        )
                        mLauncher.workspace.stripEmptyScreens()
                        mLauncher.batchDragViewManager.clearSelectedViews(shortcutInfos)
                        // Deletes the container's inner items from the database after the
                        // container is removed.
                        removeShortcutIfNeeded(itemInfo)
                    }
                } else {
                    if (view is BubbleTextView) {
                        view.mOPlusBtvExtV2.applyViewFadeState(
                            false, 0, true
                        ) {
                            mLauncher.removeItem(
                                view,
                                itemInfo, true
                            )
                        }
                    } else {
                        var originalView: ISelectable<View>? = view
                        // For views other than the last, the fallback is used only when the
                        // container has no parent at all, a narrower test than the one for the
                        // last view.
                        if (view is ShortcutContainer && view.parent == null) {
                            if (view.getFallBackBubbleTextView()?.parent is ShortcutAndWidgetContainer) {
                                originalView = view.getFallBackBubbleTextView()
                            }
                        }
                        mLauncher.removeItem(
                            originalView?.getOriginalView(),
                            itemInfo, true
                        )
                        removeShortcutIfNeeded(itemInfo)
                    }
                }
                AppIconShortcutStatisticsManager.getInstance()
                    .statsRemoveAppFromWorkspace(itemInfo)
                AppIconShortcutStatisticsManager.getInstance()
                    .statsDeepShortCut(itemInfo, 1)
            }
        }

        // 2.要卸载的app列表不为空时，先播放卸载动画再卸载app
        if (mUninstallAppInfos.size > 0) {
            // View lookup runs on the model worker thread at the front of its queue; the animation
            // work is then posted to the front of the launcher main handler, because Android views
            // must be animated on the UI thread.
            LauncherModel.runOnWorkerThreadAtFrontOfQueue {
                val animViews = ArrayList<View>()
                // The all-apps state decides which AppPanelHelper method fills animViews from
                // mUninstallAppInfos, and it is reused below to pick the fade mode and the search
                // refresh.
                val isAllAppsState = mLauncher.isInState(LauncherState.ALL_APPS)
                if (isAllAppsState) {
                    AppPanelHelper.animAllAppsBubbleTextViewIconForUninstall(mUninstallAppInfos, animViews, mContext)
                } else {
                    AppPanelHelper.animAppIconBubbleTextViewForUninstall(mUninstallAppInfos, animViews, mContext)
                }
                LogUtils.i("UnInstallApp", TAG, "onPositiveButtonClick list.size:" + animViews.size)
                com.android.launcher3.Launcher.getLauncher(mContext).mHandler.postAtFrontOfQueue {
                    val size = animViews.size
                    for (i in 0 until size) {
                        val view = animViews[i]
                        LogUtils.i("UnInstallApp", TAG, "onPositiveButtonClick -- item = " + view.tag)
                        var result = true
                        val isLast = i == size - 1
                        val tag = view.tag
                        // Each view tagged with an ItemInfoWithIcon is gated by
                        // checkUninstallState; views with any other tag count as uninstallable.
                        val canUninstall = if (tag is ItemInfoWithIcon) {
                            DownloadAppsManager.getInstance(mLauncher).checkUninstallState(tag.targetPackage)
                        } else {
                            true
                        }
                        if (canUninstall && folderLastItemShouldFade) {
                            if (tag is ItemInfoWithIcon && isAllAppsState) {
                                // In all apps, the matching search result is marked removed before
                                // the icon fades.
                                refreshUninstalledSearchAppInfo(tag)
                            }
                            // The ripple plays only when exactly one view is animated.
                            if (size == 1) {
                                ItemsRippleAnimator.uninstallRemoveRippling(view)
                            }
                            if (view is OplusBubbleTextView) {
                                // result keeps what applyViewFadeState reports; a false result on
                                // the last view triggers the delayed fallback below.
                                result = view.mOPlusBtvExtV2.applyViewFadeState(
                                    false, 0, !isAllAppsState, if (isLast) mCallBacks else null
                                )
                            } else if (view is ShortcutContainer) {
                                // As for bubble views, the callback is passed only for the last
                                // view, so it runs once per confirmation.
                                startUninstallAnimation(view, if (isLast) mCallBacks else null)
                            } else {
                                // Views of any other type are not animated and count as a failed
                                // fade.
                                result = false
                            }
                        } else {
                            result = false
                        }
                        LogUtils.i("UnInstallApp", TAG, "onPositiveButtonClick -- isLast:$isLast , result:$result")
                        // 最后一个图标没有执行淡出动画时，延时直接结束
                        if (isLast && !result) {
                            com.android.launcher3.Launcher.getLauncher(mContext).mHandler
                                .postDelayed({ mCallBacks.onAnimationEnd() }, 300L)
                        }
                    }
                    // When the helpers found no views although apps are selected, the same 300 ms
                    // fallback starts the uninstall, so the uninstall does not depend on an
                    // animation.
                    if (size == 0 && mUninstallAppInfos.size > 0) {
                        com.android.launcher3.Launcher.getLauncher(mContext).mHandler
                            .postDelayed({ mCallBacks.onAnimationEnd() }, 300L)
                    }
                }
            }
            // 关闭打开着的ItemResizeFrame
            val topAbstractFloatingView = AbstractFloatingView.getTopOpenViewWithType(mLauncher,
                33554432)
            // An open ItemResizeFrame found for the given type mask is removed from the drag
            // layer. This runs right after the worker job is queued, before the fade or the
            // uninstall.
            if (topAbstractFloatingView is ItemResizeFrame && topAbstractFloatingView != null) {
                val dragLayer = mLauncher.getDragLayer()
                dragLayer?.removeView(topAbstractFloatingView)
            }
        }
    }

    /**
     * Only a ShortcutContainerInfo has inner items. Each one is deleted from the database; null
     * contents delete nothing.
     */
    private fun removeShortcutIfNeeded(itemInfo: ItemInfo) {
        if (itemInfo is ShortcutContainerInfo) {
            val infos: Iterable<WorkspaceItemInfo>? = itemInfo.getContents()
            infos?.forEach {
                mLauncher.modelWriter.deleteItemFromDatabase(it,"remove shortcutContainer");
            }
        }
    }

    /**
     * A null item makes UninstallTask read mUninstallAppInfos. The delete sound plays as soon as
     * the task is queued, not when uninstalling finishes.
     */
    private fun startUninstallTask() {
        LogUtils.i("UnInstallApp", TAG, "onPositiveButtonClick -- uninstallTask: ")
        UninstallTask(this, null)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(1))
        SoundPlayerUtils.playDeleteSound()
    }

    /**
     * Picks the title and message from the same three shortcut cases as initTitleContent, using
     * the current selected count. Example: two of three shortcut rows selected, with no type-1 or
     * gray items, gives the multi-delete plural for 2. In the mixed case the message changes only
     * in drawer mode.
     */
    private fun setShortcutTitleAndMessage(uninstallShortCutNum: Int) {
        if (hasDeepShortcut && !isOnlyDeepShortcut) {
            val deleteShortcutTitle = mContext.resources.getQuantityString(
                R.plurals.delet_multi_apps_and_deep_shortcuts_alert_popup_title,
                uninstallShortCutNum, uninstallShortCutNum
            )
            oplusAlertPopup?.changeTitle(deleteShortcutTitle)
            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                oplusAlertPopup?.changeMessage(
                    mContext.resources.getQuantityString(
                        R.plurals.delet_multi_apps_and_deep_shortcuts_alert_popup_message,
                        uninstallShortCutNum
                    )
                )
            }
        } else if (hasDeepShortcut && isOnlyDeepShortcut) {
            val deleteShortcutTitle = mContext.resources.getQuantityString(
                R.plurals.delete_icon_panel_main_title_plurals,
                uninstallShortCutNum, uninstallShortCutNum
            )
            oplusAlertPopup?.changeTitle(deleteShortcutTitle)
        } else {
            oplusAlertPopup?.changeTitle(
                mContext.resources.getQuantityString(
                    R.plurals.delet_multi_alert_popup_title, uninstallShortCutNum, uninstallShortCutNum
                )
            )
            oplusAlertPopup?.changeMessage(
                mContext.resources.getQuantityString(
                    R.plurals.delet_alert_popup_message,
                    uninstallShortCutNum
                )
            )
        }
    }

    /**
     * Reorders rows into two groups and keeps the order inside each. The upper group holds the
     * tracked package, inserted at the front, and unselected rows with their retain info; the
     * lower group holds shortcut rows (viewType 1) and selected rows. Example: [shortcut S,
     * selected A, tracked W, unselected B] becomes [W, B, S, A].
     */
    private fun sortAppInfoList(listData: ArrayList<UninstallItemInfoWithIcon>) {
        val infoBekowList = ArrayList<UninstallItemInfoWithIcon>()
        val infoAboveList = ArrayList<UninstallItemInfoWithIcon>()
        for (itemInfoWithIcon in listData) {
            val pkgName = itemInfoWithIcon.itemInfoWithIcon.targetComponent
                ?.getPackageName()
            // Shortcut rows are checked first, so a shortcut to the tracked package keeps its
            // selection and goes to the lower group.
            if (itemInfoWithIcon.viewType == 1) {
                infoBekowList.add(itemInfoWithIcon)
                continue
            }
            // 微信默认不推荐卸载
            if (pkgName == pkgNameWeChat) {
                // The tracked package is deselected here, so it stays out of the uninstall list
                // until the user ticks it; the later updateConfirmBtnStates call removes it from
                // mUninstallAppInfos.
                itemInfoWithIcon.selectFlag = false
                itemInfoWithIcon.retainInfo = mContext.getString(R.string.uninstall_tips)
                infoAboveList.add(0, itemInfoWithIcon)
                continue
            }
            if (itemInfoWithIcon.selectFlag) { // 推荐卸载
                infoBekowList.add(itemInfoWithIcon)
                continue
            }
            // 非推荐卸载
            itemInfoWithIcon.retainInfo =
                LauncherUtil.getRetainInfoFromApp(
                    mContext,
                    pkgName
                )
            // Unselected rows keep their relative order and show the retain info fetched for their
            // package.
            infoAboveList.add(itemInfoWithIcon)
        }
        // The list is rewritten in place, so the adapter built afterwards shows the new order.
        listData.clear()
        listData.addAll(infoAboveList)
        listData.addAll(infoBekowList)
    }

    /**
     * 后台执行应用卸载
     */
    class UninstallTask constructor(appPanel : UninstallRemoveAppPanel, itemInfo: ItemInfoWithIcon?) :
        AsyncTask<Void?, Void?, Void?>() {
        /**
         * The panel is held through a WeakReference, so the task does not keep it reachable; once
         * it has been collected, each method returns without work. A non-null item uninstalls only
         * that item and bypasses the panel lists.
         */
        private val mUninstallAppPanelRef : WeakReference<UninstallRemoveAppPanel>
        private val mItemInfo : ItemInfoWithIcon?
        init {
            mItemInfo = itemInfo
            mUninstallAppPanelRef = WeakReference(appPanel)
        }

        /**
         * Chooses the path: an explicit item first, else a single selected app through the single
         * path, else the batch path; an empty list does nothing.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            if (mItemInfo != null) {
                uninstallSinglePackage(mItemInfo)
                return null
            }
            val uninstallAppPanel = mUninstallAppPanelRef.get()
            if (uninstallAppPanel == null || uninstallAppPanel.mUninstallAppInfos.size == 0) {
                return null
            }
            if (uninstallAppPanel.mUninstallAppInfos.size == 1) {
                uninstallSinglePackage()
            } else {
                uninstallPackages()
            }
            return null
        }

        private fun uninstallSinglePackage() {
            val uninstallAppPanel = mUninstallAppPanelRef.get()
            if (uninstallAppPanel == null) {
                return
            }
            uninstallSinglePackage(uninstallAppPanel.mUninstallAppInfos[0])
        }

        /**
         * Handles one app. An item still downloading is sent to PackageDeleteManager only for
         * upgrade or expansion install types, and its download is cleaned up when
         * checkUninstallState succeeds, except for the multi-app user. A finished item is
         * uninstalled only for item types 0 and 225, with statistics recorded as a single
         * uninstall.
         */
        private fun uninstallSinglePackage(itemInfo: ItemInfoWithIcon) {
            val uninstallAppPanel = mUninstallAppPanelRef.get()
            if (uninstallAppPanel == null) {
                return
            }
            val context: Context = uninstallAppPanel.mContext

            LogUtils.i(TAG, "DeleteIcon: confirmUninstall onClick. uninstallInfo = $itemInfo")

            val onDownload: Boolean = itemInfo.mInstallState.isStillInDownloading
            if (onDownload) {
                if (itemInfo.mInstallState.isUpgradingType ||
                    itemInfo.mInstallState.isOplusExpansionsType) {
                    PackageDeleteManager.getInstance(context)
                        .uninstallApp(itemInfo)
                }
                // 双开应用不需要检查下载状态
                if (!MultiAppManager.getInstance().isMultiAppUserEquals(itemInfo.user)) {
                    val isDeleteSuccess: Boolean = DownloadAppsManager.getInstance(context)
                        .checkUninstallState(itemInfo.targetPackage)
                    if (isDeleteSuccess) {
                        DownloadAppsManager.deleteDownloadPackageFromLauncher(
                            context,
                            itemInfo.mInstallSource,
                            if (itemInfo.targetComponent != null) {
                                itemInfo.targetComponent!!.packageName
                            } else ""
                        )
                    }
                }
            } else {
                if (itemInfo.itemType == 0 ||
                    itemInfo.itemType == 225) {
                    // 执行删除动作
                    PackageDeleteManager.getInstance(context)
                        .uninstallApp(itemInfo)
                    AppIconShortcutStatisticsManager.getInstance().statsUninstallApp(
                        if (itemInfo.targetComponent != null) {
                            itemInfo.targetComponent!!.packageName
                        } else "", SINGLE_UNINSTALL, SINGLE_UNINSTALL
                    )
                } else {
                    LogUtils.d(
                        "UnInstallApp", TAG,
                        "confirmUninstall:onClick ignore for app is installing. "
                    )
                }
            }
        }

        /**
         * Batch version of the same rules. Downloading items join the batch only for upgrade or
         * expansion types and get the same download cleanup. Finished items of types 0 and 225
         * join it and have their package names collected for statistics. The size of the collected
         * list decides between the single and batch delete calls.
         */
        private fun uninstallPackages() {
            val uninstallAppPanel = mUninstallAppPanelRef.get()
            if (uninstallAppPanel == null) {
                return
            }
            val context: Context = uninstallAppPanel.mContext

            // With 4 apps the builder starts at 2400 characters and grows if needed; it is emptied
            // after the log line.
            val builder = StringBuilder(uninstallAppPanel.mUninstallAppInfos.size * APP_INFO_LENGTH)
            for (itemInfoWithIcon in uninstallAppPanel.mUninstallAppInfos) {
                builder.append(itemInfoWithIcon)
            }
            LogUtils.d(TAG, "DeleteIcon: confirmUninstall onClick. uninstallInfo = $builder")

            // 多选卸载
            builder.setLength(0)
            val uninstallItemInfo = ArrayList<ItemInfoWithIcon>()
            var isNeedSendStatistics = false
            val multipleUninstalledPkgName = StringBuilder()

            var index = 0
            while (index < uninstallAppPanel.mUninstallAppInfos.size) {
                val itemInfoTemp = uninstallAppPanel.mUninstallAppInfos[index]
                val onDownload = itemInfoTemp.mInstallState.isStillInDownloading
                if (onDownload) {
                    if (itemInfoTemp.mInstallState.isUpgradingType ||
                        itemInfoTemp.mInstallState.isOplusExpansionsType) {
                        uninstallItemInfo.add(itemInfoTemp)
                    }
                    // 双开应用不需要检查下载状态
                    if (!MultiAppManager.getInstance().isMultiAppUserEquals(itemInfoTemp.user)) {
                        val isDeleteSuccess: Boolean = DownloadAppsManager.getInstance(context)
                            .checkUninstallState(itemInfoTemp.targetPackage)
                        if (isDeleteSuccess) {
                            DownloadAppsManager.deleteDownloadPackageFromLauncher(
                                context,
                                itemInfoTemp.mInstallSource,
                                if (itemInfoTemp.targetComponent != null) {
                                    itemInfoTemp.targetComponent!!.packageName
                                } else ""
                            )
                        }
                    }
                    ++index
                    continue
                }
                // As in the single-app path, item types 0 and 225 are uninstalled in a batch.
                if (itemInfoTemp.itemType == 0 ||
                    itemInfoTemp.itemType == 225) {
                    uninstallItemInfo.add(itemInfoTemp)
                    val uninstalledPkgName = if (itemInfoTemp.targetComponent != null) {
                                                itemInfoTemp.targetComponent!!.packageName
                                     } else ""
                    // Names are joined with a trailing comma, so packages a and b give "a,b,".
                    multipleUninstalledPkgName.append(uninstalledPkgName)
                    multipleUninstalledPkgName.append(",")
                    isNeedSendStatistics = true
                } else {
                    LogUtils.d(
                        "UnInstallApp", TAG,
                        "confirmUninstall:onClick ignore for app is installing "
                    )
                }
                ++index
            }
            val statisticPkgName = multipleUninstalledPkgName.toString()
            if (isNeedSendStatistics) {
                // Statistics carry the joined names, the type computed from the whole selection
                // and the selection size. Downloading items never set isNeedSendStatistics, so a
                // batch of only those sends nothing.
                AppIconShortcutStatisticsManager.getInstance().statsUninstallApp(
                    statisticPkgName,
                    uninstallAppPanel.getUninstallType(uninstallAppPanel.mUninstallAppInfos),
                    uninstallAppPanel.mUninstallAppInfos.size.toString()
                )
            }
            if (uninstallItemInfo.size == 1) { // 如果list 中只有一个时用单个删除的方法
                PackageDeleteManager.getInstance(context)
                    .uninstallApp(uninstallItemInfo[0] as ItemInfoWithIcon)
            } else if (uninstallItemInfo.size > 1) { // 如果list 中有多个时用多个删除的方法
                PackageDeleteManager.getInstance(context)
                    .uninstallApps(uninstallItemInfo)
            }
        }
    }

    /**
     * Rebuilds both action lists from the rows' selectFlag values and updates the dialog. For each
     * row it finds the selected batch-drag view with the same item id. App rows (viewType 0) add
     * or remove their item in mUninstallAppInfos; other rows add or remove the matched view in
     * mRemoveShortcutIconViews. Counts of selected and total rows of each kind then choose the
     * title and button state. A null batchDragViewManager returns before anything changes.
     */
    private fun updateConfirmBtnStates() {
        var uninstallBtnNum = 0
        var shortCutNum = 0
        var uninstallNum = 0
        var shortCutBtnNum = 0
        for (itemInfoWithIcon in mAppInfos) {
            val batchDragViewManager: BatchDragViewManager? = this.mLauncher.batchDragViewManager
            if (batchDragViewManager == null) {
                return
            }
            var iSelectable : ISelectable<View>? = null
            for (view in batchDragViewManager.selectedViewList) {
                val tag = view?.getOriginalView()?.tag as? ItemInfo
                // A shortcut container's row is its application item.
                val info = (tag as? ShortcutContainerInfo)?.applicationItem ?: tag
                // Finds the selected view whose item id matches this row. If several match, the
                // last one is kept. Only the matched view is added to or removed from the
                // shortcut list.
                if (info != null && itemInfoWithIcon.itemInfoWithIcon.id == info.id) {
                    iSelectable = view
                }
            }
            if (itemInfoWithIcon.viewType == 0) { // 推荐卸载应用的选中状态
                // A selected family-space defended row is recorded for the verifier; deselecting
                // it clears the record.
                if (FamilySpaceUtil.isFamilySpaceDefendedPackage(mLauncher, itemInfoWithIcon)) {
                    mFamilySpaceItemInfo = if (itemInfoWithIcon.selectFlag!!) {
                        itemInfoWithIcon.itemInfoWithIcon
                    } else {
                        null
                    }
                }
                if (itemInfoWithIcon.selectFlag!!) {
                    // The contains checks keep both lists free of duplicates across repeated
                    // calls.
                    if (!mUninstallAppInfos.contains(itemInfoWithIcon.itemInfoWithIcon)) {
                        mUninstallAppInfos.add(itemInfoWithIcon.itemInfoWithIcon)
                    }
                    uninstallNum++
                } else {
                    if (mUninstallAppInfos.contains(itemInfoWithIcon.itemInfoWithIcon)) {
                        mUninstallAppInfos.remove(itemInfoWithIcon.itemInfoWithIcon)
                    }
                }
                uninstallBtnNum++
            } else { // 文件夹或快捷方式的选中状态
                if (itemInfoWithIcon.selectFlag!!) {
                    if (iSelectable != null && !mRemoveShortcutIconViews.contains(iSelectable)) {
                        mRemoveShortcutIconViews.add(iSelectable)
                    }
                    shortCutNum++
                } else {
                    if (iSelectable != null && mRemoveShortcutIconViews.contains(iSelectable)) {
                        mRemoveShortcutIconViews.remove(iSelectable)
                    }
                }
                shortCutBtnNum++
            }
        }
        // Example: two app rows and one shortcut row, none selected, give uninstallBtnNum 2 and
        // shortCutBtnNum 1, so the combined title shows and the button is disabled. Selecting one
        // app gives uninstallNum 1 and shortCutNum 0, so the app plural for 1 shows and the button
        // is enabled.
        if (uninstallNum + shortCutNum == 0) {
            oplusAlertPopup?.changesPositiveButtonState(false)
            if (uninstallBtnNum != 0 && shortCutBtnNum == 0) {
                oplusAlertPopup?.changeTitle(
                    mContext.resources.getQuantityString(
                        R.plurals.uninstall_panel_apps_title_plurals, uninstallNum, uninstallNum))
            } else if (uninstallBtnNum == 0 && shortCutBtnNum != 0) {
                setShortcutTitleAndMessage(shortCutNum)
            } else if (shortCutBtnNum != 0 && uninstallBtnNum != 0) {
                oplusAlertPopup?.changeTitle(
                    mContext.resources
                        .getString(R.string.uninstall_and_delete_panel_main_title))
            }
        } else {
            if (uninstallNum == 0) {
                setShortcutTitleAndMessage(shortCutNum)
                oplusAlertPopup?.changesPositiveButtonState(true)
            } else if (shortCutNum == 0) {
                oplusAlertPopup?.changeTitle(
                    mContext.resources.getQuantityString(
                        R.plurals.uninstall_panel_apps_title_plurals, uninstallNum, uninstallNum))
                oplusAlertPopup?.changesPositiveButtonState(true)
            } else {
                oplusAlertPopup?.changeTitle(
                    mContext.resources
                        .getString(R.string.uninstall_and_delete_panel_main_title))
                oplusAlertPopup?.changesPositiveButtonState(true)
            }
        }
    }

    /**
     * Flips the tapped row and recomputes. The adapter holds the same row objects, so the flipped
     * flag is what its checkbox shows when the row is redrawn.
     */
    private fun updateItemClick(adapter: IconImageAdapter, position: Int) {
        mAppInfos[position].selectFlag = !mAppInfos[position].selectFlag
        updateConfirmBtnStates()
    }

    /**
     * Fades the view from its current alpha to 0 over 300 ms. The callback, when given, runs from
     * onAnimationEnd, which the Android animator also calls when the animation is cancelled.
     */
    fun startUninstallAnimation(view: View, callBacks: ViewAlphaAnimatorCallBacks?) {
        val alphaAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
            view, View.ALPHA, view.alpha,
            0f
        )
        alphaAnimator.setDuration(300L)
        alphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT)
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                callBacks?.onAnimationEnd()
            }
        })
        alphaAnimator.start()
    }

    /**
     * Marks the first search result with the same user and package as removed, then stops. A
     * missing launcher, apps view, recycler view, search result list, item or component ends the
     * method without change.
     */
    fun refreshUninstalledSearchAppInfo(itemInfo: ItemInfoWithIcon?) {
        val launcher: com.android.launcher3.Launcher? = com.android.launcher3.Launcher.getLauncher(mContext)

        if (launcher == null) {
            LogUtils.w(TAG, "launcher is null")
            return
        }

        if (launcher.appsView  == null) {
            LogUtils.i("UnInstallApp", TAG, "getAppsView null view while uninstall app.")
            return
        }
        val oplusAllAppRecycleView : OplusAllAppsRecyclerView? = launcher.appsView.activeRecyclerView as? OplusAllAppsRecyclerView
        if (oplusAllAppRecycleView == null) {
            LogUtils.i("UnInstallApp", TAG, "getActiveRecyclerView null view while uninstall app.")
            return
        }

        if (oplusAllAppRecycleView.searchResults == null) {
            return
        }
        val itemInfoList: ArrayList<BaseAllAppsAdapter.AdapterItem> = oplusAllAppRecycleView.searchResults

        if (itemInfo == null || itemInfo.targetComponent == null) {
            return
        }
        val uninstalledUserHandle: UserHandle = itemInfo.user
        val uninstalledComponent: ComponentName = itemInfo.targetComponent as ComponentName

        for (adapterItem in itemInfoList) {
            val item: AppInfo? = adapterItem.itemInfo
            if (item == null) {
                continue
            }
            val userHandle: UserHandle = item.user
            val component = item.targetComponent

            if (component == null) {
                continue
            }
            if (uninstalledUserHandle == userHandle &&
                component.packageName == uninstalledComponent.packageName) {
                adapterItem.isRemoved = true
                break
            }
        }
    }

    fun showConfirmPanel(selectedView: View) {
        // Only ISelectable views are handled. The view becomes a one-entry shortcut list with no
        // apps and no listener; the cast is unchecked because the runtime check cannot see the
        // type argument.
        if (selectedView is ISelectable<*>) {
            showConfirmPanel(null, listOf(selectedView as ISelectable<View>), null)
        }
    }

    /**
     * 单个删除应用
     * @param itemInfo 需要删除的应用
     */
    fun showConfirmPanel(itemInfo: ItemInfoWithIcon) {
        // The shortcut list is null here, so the three-argument overload takes its multi-item
        // branch: the row is preselected unless the package needs an uninstall reminder.
        val uninstallItemInfoList = ArrayList<ItemInfoWithIcon>()
        uninstallItemInfoList.add(itemInfo)
        showConfirmPanel(uninstallItemInfoList, null, null)
    }

    /**
     * 家庭空间应用的卸载
     * @param itemInfo 需要删除的应用
     */
    fun startFamilySpaceUninstall(itemInfo: ItemInfoWithIcon, isLauncherDialogShown: Boolean) {
        LogUtils.d("UnInstallApp", TAG, "startFamilySpaceUninstall: isLauncherDialogShown $isLauncherDialogShown" +
          ", itemInfo $itemInfo")
        // the dialog has been showed in launcher when check itemInfo status in family space
        if (isLauncherDialogShown) {
            // Runs the task on this one item directly; mUninstallAppInfos is not read or changed
            // on this path.
            UninstallTask(this, itemInfo)
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(1))
        } else {
            // Otherwise the app lists are reset to this one preselected app row and the private
            // showConfirmPanel runs. That overload skips the family-space check of the public one,
            // so the verifier is not started again.
            mUninstallAppInfos.clear()
            mAppInfos.clear()
            mUninstallAppInfos.add(itemInfo)
            val uninstallItemInfo = UninstallItemInfoWithIcon(itemInfo, true, 0)
            mAppInfos.add(uninstallItemInfo)
            showConfirmPanel()
        }
    }

    /**
     * @param unInstallItemInfos need to delete app list
     * @param removedShortcutViews need to delete shortcut list
     */
    open fun showConfirmPanel(unInstallItemInfos: ArrayList<ItemInfoWithIcon>?,
                         removedShortcutViews: List<ISelectable<View>>?,
                         buttonClickListener: ButtonClickListener?) {
        // All three lists are cleared first, so nothing from an earlier panel carries over into
        // the new rows.
        mUninstallAppInfos.clear()
        mRemoveShortcutIconViews.clear()
        mAppInfos.clear()
        if (unInstallItemInfos != null) {
            mUninstallAppInfos.addAll(unInstallItemInfos)
            // A single app with an empty, non-null shortcut list gets one preselected row without
            // the reminder check. Any other input preselects each app unless
            // isNeedShowUninstallReminder is true for its package. Null entries get no row but
            // stay in mUninstallAppInfos.
            if (unInstallItemInfos.size == 1 && removedShortcutViews != null &&
                removedShortcutViews.size == 0) {
                if (unInstallItemInfos[0] != null) {
                    val uninstallItemInfo = UninstallItemInfoWithIcon(unInstallItemInfos[0], true, 0)
                    mAppInfos.add(uninstallItemInfo)
                }
            } else {
                for (itemInfo in mUninstallAppInfos) {
                    if (itemInfo != null) {
                        if (itemInfo.targetComponent != null &&
                            PackageUtils.getInstance().isNeedShowUninstallReminder(
                                itemInfo.targetComponent!!.packageName)) {
                            mAppInfos.add(UninstallItemInfoWithIcon(itemInfo, false, 0))
                        } else {
                            mAppInfos.add(UninstallItemInfoWithIcon(itemInfo, true, 0))
                        }
                    }
                }
            }
        }
        if (removedShortcutViews != null) {
            mRemoveShortcutIconViews.addAll(removedShortcutViews)
            for (view in mRemoveShortcutIconViews) {
                // A shortcut container adds a row for its application item; other views add a row
                // when their tag is an ItemInfoWithIcon. All shortcut rows start selected with
                // viewType 1.
                if (view is ShortcutContainer) {
                    val applicationItemInfo: WorkspaceItemInfo?
                    val shortcutContainerInfo: ShortcutContainerInfo? = view.shortcutContainerInfo
                    applicationItemInfo = if (shortcutContainerInfo == null) {
                        null
                    } else {
                        shortcutContainerInfo.applicationItem
                    }
                    if (applicationItemInfo != null) {
                        mAppInfos.add(UninstallItemInfoWithIcon(applicationItemInfo, true, 1))
                    }
                } else {
                    if (view.getOriginalView().tag is ItemInfoWithIcon) {
                        val itemInfo = view.getOriginalView().tag as ItemInfoWithIcon
                        mAppInfos.add(UninstallItemInfoWithIcon(itemInfo, true, 1))
                    }
                }
            }
        }
        mButtonClickListener = buttonClickListener

        var itemInfo: UninstallItemInfoWithIcon? = null
        if (mAppInfos.size == 1) itemInfo = mAppInfos[0]
        // With exactly one row, and that row a family-space defended package, the verifier starts
        // instead of the dialog. With more rows itemInfo stays null and the dialog opens.
        if (FamilySpaceUtil.isFamilySpaceDefendedPackage(mLauncher, itemInfo)) {
          FamilySpaceUtil.startFamilySpaceVerifier(
            mLauncher,
            itemInfo!!.itemInfoWithIcon,
            0
          )
        } else {
          showConfirmPanel()
        }
    }

    /**
     * Opens the dialog unless a floating view of the given type or a bottom dialog is already
     * showing. It resets the click latch and the family-space record, computes the flags and text,
     * then builds a message dialog for one row or a sorted multi-choice list for more. The order
     * matters: the flags must be set before initTitleContent reads them.
     */
    private fun showConfirmPanel() {
        if (AbstractFloatingView.getTopOpenViewWithType(
                mLauncher,
                1048576
            ) != null
        ) {
            LogUtils.i(TAG, "the panel is showing!")
            return
        }
        if (OplusAlertPopup.isCoUiBottomDialogShowing) {
            LogUtils.i(TAG, "bottom dialog already showing!")
            return
        }
        mIsclickUninstall = false
        mFamilySpaceItemInfo = null

        detectDeepShortcutAndGrayAutoInstallApp()
        detectOnlyDeepShortcut()
        initTitleContent()

        // 4 表示弹窗不是通过按钮关闭的
        val lastOnClickAction = Ref.IntRef()
        lastOnClickAction.element = 4
        // Ref holders let the click and dismiss lambdas share state for this one dialog.
        val clickPositiveBtn = Ref.BooleanRef()

        val positiveClickListener = DialogInterface.OnClickListener { di, which ->
            clickPositiveBtn.element = which == DialogInterface.BUTTON_POSITIVE
            lastOnClickAction.element = which

            // Both refs are set before dismiss, so the dismiss listener sees which button closed
            // the dialog.
            di.dismiss()

            // 卸载应用之前给出提示
            mLauncher.tryToUninstallApp(clickPositiveBtn.element,
                true, object : UninstallConfirmCallback {
                    override fun onCallback(isUninstallConfirm: Boolean) {
                        // The result goes to a ConfirmPanelCallback built on this panel. A
                        // declined confirmation also rolls back the pending delete transaction for
                        // downloading apps and clears the download cache list.
                        ConfirmPanelCallback(this@UninstallRemoveAppPanel)(isUninstallConfirm)
                        if (!isUninstallConfirm) {
                            mLauncher.modelWriter.rollbackDeleteDownloadingAppTransaction()
                            DownloadAppsManager.clearListCacheList()
                        }
                    }
                })
        }

        val di = DialogInterface.OnDismissListener {
            // After a positive click from the page preview state, the launcher moves to the toggle
            // bar state.
            if (clickPositiveBtn.element && mLauncher.isInState(
                    LauncherState.PAGE_PREVIEW)) {
                mLauncher.stateManager.goToState(LauncherState.TOGGLE_BAR);
            }

            if (lastOnClickAction.element == 4) {
                onDialogOutsideClick()
            }
        }

        // A new popup is built for each panel and replaces the reference that later title and
        // button updates use.
        oplusAlertPopup = OplusAlertPopup(mLauncher)

        // A single row uses the message dialog; the extra tips string is added only when that row
        // is an app row for the tracked package.
        if (mAppInfos.size == 1) {
            val pkgName = mAppInfos[0].itemInfoWithIcon.targetComponent?.packageName
            val viewType = mAppInfos[0].viewType
            var uninstallTipsRes: Int? = null
            if ((pkgName == pkgNameWeChat) && viewType == 0) {
                uninstallTipsRes = R.string.uninstall_tips_1
            }
            oplusAlertPopup?.createMultiMessageDialog(title, message,
                arrayOf(positiveBtnTxt, mLauncher.resources
                    .getString(R.string.alert_hide_cancel)), di,
                positiveClickListener, uninstallTipsRes)
        } else {

            // True when there are shortcuts and no apps; the adapter then inflates the no-message
            // row layout.
            val isShowRetainInfo = (mUninstallAppInfos.size == 0 && mRemoveShortcutIconViews.size > 0)

            // Sorting runs before the adapter copies the rows, so the list is shown in sorted
            // order; mAppInfos and the adapter share the same row objects.
            sortAppInfoList(mAppInfos)
            oplusAlertPopup?.createMultiChoiceBottomDialog(title, message, positiveBtnTxt,
                mLauncher.resources.getString(R.string.alert_hide_cancel), IconImageAdapter(
                    mContext, mAppInfos, isShowRetainInfo
                ).also {
                    it.setOnItemClickLitener(object : IconImageAdapter.OnItemClickLitener {
                        override fun onItemClick(view: View?, position: Int) {
                            updateItemClick(it, position)
                        }
                    })
                }, di, positiveClickListener)
        }

        val itemInfoList = ArrayList<ItemInfo>()
        for (infoWithIcon in mAppInfos) {
            itemInfoList.add(infoWithIcon.itemInfoWithIcon)
        }
        // For a multi-row dialog, the action lists, title and button state are recomputed from the
        // initial selection, which sorting may have changed for the tracked package.
        if (mAppInfos.size > 1) {
            updateConfirmBtnStates()
        }
    }

    /**
     * Sets the title, message and positive text from the list sizes, checked in this order: both
     * kinds, one app, several apps, one shortcut, several shortcuts. With both lists empty, the
     * fields keep their earlier values.
     */
    private fun initTitleContent() {
        if (mRemoveShortcutIconViews.size > 0 && mUninstallAppInfos.size > 0) {
            title = mContext.getString(R.string.uninstall_and_delete_panel_main_title)
            positiveBtnTxt = mContext.getString(R.string.panel_confirm_txt)
        } else if (mUninstallAppInfos.size == 1) {
            // Set title and message text
            val itemInfoWithIcon = mUninstallAppInfos[0]
            val appName = itemInfoWithIcon.title?.toString() ?: ""
            title = mContext.getString(
                    R.string.uninstall_panel_single_app_title).format(appName)
            var retainInfo: String = ""
            // Message priority for one app: the clone-app subtitle when the package has a
            // multi-app copy, else retain info if a reminder is needed, else the default popup
            // message. An empty result falls back to the system-app subtitle with the app name.
            if (isMultiAppAdded(mUninstallAppInfos)) {
                retainInfo = mContext.resources.getString(R.string.uninstall_panel_multi_app_sub_title).format(appName)
            } else if (itemInfoWithIcon.targetComponent != null && PackageUtils.getInstance()
                            .isNeedShowUninstallReminder(itemInfoWithIcon.targetComponent!!.packageName)) {
                retainInfo = LauncherUtil.getRetainInfoFromApp(mContext,
                        itemInfoWithIcon.targetComponent?.packageName)
            } else {
                retainInfo = mContext.resources.getString(R.string.uninstall_app_popup_message)
            }
            message = retainInfo

            if (TextUtils.isEmpty(retainInfo)) {
                message = mContext.resources.getString(
                    R.string.uninstall_panel_system_app_default_sub_title).format(appName)
            }

            positiveBtnTxt = mContext.getString(R.string.uninstall_action)
        } else if (mUninstallAppInfos.size > 1) {
            // 多个应用的title直接显示选中的应用个数
            var count: Int
                count = 0
            // The title counts selected rows, so apps left unselected by the reminder check lower
            // the number. Example: three apps with one needing a reminder give a count of 2.
            for (uninstallItemInfo in mAppInfos) {
                if (uninstallItemInfo.selectFlag!!) count++
            }
            title = mContext.resources.getQuantityString(
                R.plurals.uninstall_panel_apps_title_plurals, count, count)
            positiveBtnTxt = mContext.getString(R.string.uninstall_action)
        } else if (mRemoveShortcutIconViews.size == 1) {
            val view: ISelectable<*> = mRemoveShortcutIconViews[0]
            // The tag cast is unchecked, as in the detect scan. A gray auto-install item gets no
            // message; an item type 1 or can-add-icon app gets the single deep-shortcut message;
            // any other item gets the plural delete message for 1.
            val itemInfo = view.getOriginalView().tag as ItemInfo
            val appName = itemInfo.title?.toString() ?: ""
            if (itemInfo.isGrayAutoInstallApp) {
                message = ""
            } else if (isDeepShortCutOrGrayAutoInstallApp(itemInfo)) {
                message = mContext.resources
                    .getString(R.string.delet_one_deep_shortcut_alert_popup_message)
            } else {
                message = mContext.resources.getQuantityString(
                    R.plurals.delet_alert_popup_message,mRemoveShortcutIconViews.size,
                    mRemoveShortcutIconViews.size)
            }
            title =
                mContext.getString(R.string.delet_one_alert_popup_title).format(appName)
            positiveBtnTxt = mContext.getString(R.string.remove_action)
        } else if (mRemoveShortcutIconViews.size > 1) {

            if (hasDeepShortcut && !isOnlyDeepShortcut) {
                title = mContext.resources.getQuantityString(
                    R.plurals.delet_multi_apps_and_deep_shortcuts_alert_popup_title,
                    mRemoveShortcutIconViews.size, mRemoveShortcutIconViews.size
                )
              title = title.format(mRemoveShortcutIconViews.size)
            } else if (hasDeepShortcut && isOnlyDeepShortcut) {
                title = mContext.resources.getQuantityString(
                    R.plurals.delete_icon_panel_main_title_plurals,
                    mRemoveShortcutIconViews.size,mRemoveShortcutIconViews.size
                )
                title = title.format(mRemoveShortcutIconViews.size)
            } else {
                title = mContext.resources.getQuantityString(
                    R.plurals.delet_multi_alert_popup_title,
                    mRemoveShortcutIconViews.size,mRemoveShortcutIconViews.size
                )
                title = title.format(mRemoveShortcutIconViews.size)
            }
            positiveBtnTxt = mContext.getString(R.string.remove_action)
            // 仅抽屉模式下展示message
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                return
            }
            // In drawer mode the message follows the same flags: gray items clear it, mixed sets
            // take the mixed plural, sets of only the first kind take the single deep-shortcut
            // text, and all others take the plural delete text.
            if (hasGrayAutoInstallApp) {
                message = ""
            } else if (hasDeepShortcut && !isOnlyDeepShortcut) {
                message = mContext.resources.getQuantityString(
                    R.plurals.delet_multi_apps_and_deep_shortcuts_alert_popup_message,
                    mRemoveShortcutIconViews.size,mRemoveShortcutIconViews.size)
            } else if (hasDeepShortcut && isOnlyDeepShortcut) {
                message = mContext.resources.getString(
                        R.string.delet_one_deep_shortcut_alert_popup_message)
            } else {
                message = mContext.resources.getQuantityString(
                    R.plurals.delet_alert_popup_message,mRemoveShortcutIconViews.size,
                    mRemoveShortcutIconViews.size)
            }
        }
    }

    /**
     * Notified of the dialog outcome. The positive call comes from the fade-end callback just
     * before the uninstall task starts, not from the button itself.
     */
    interface ButtonClickListener {
        fun onNegativeButtonClick()
        fun onPositiveButtonClick()
        fun onDialogOutsideClick()
    }

    /**
     * 自定义的ListView Adapter
     */
    class IconImageAdapter(
        context: Context,
        itemInfos: ArrayList<UninstallItemInfoWithIcon>,
        private var isOnlyShortcut: Boolean
    ) : BaseAdapter() {
        /**
         * Row references are copied into the adapter's own list, so selection changes on mAppInfos
         * rows show here while the order stays as passed in.
         */
        private val mLayoutInflater: LayoutInflater
        private val mContext: Context
        private val mItemInfos: ArrayList<UninstallItemInfoWithIcon> = ArrayList()
        private var mOnItemClickLitener: OnItemClickLitener? = null

        override fun getCount(): Int {
            return mItemInfos.size
        }

        override fun getItem(position: Int): UninstallItemInfoWithIcon {
            return mItemInfos[position]
        }

        /**
         * Position 0 reports a different type from all other rows.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                ITEM_TYPE_ANIMATION_VIEW
            } else ITEM_TYPE_NORMAL_VIEW
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Builds one row. It inflates the layout chosen by isOnlyShortcut, draws the icon with any
         * badge, sets the name, checkbox state, retain info and divider, and wires the click
         * listener.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemInfo = mItemInfos[position]
            val itemInfoWithIcon = mItemInfos[position].itemInfoWithIcon
            val itemName = itemInfoWithIcon.title?.toString() ?: ""
            val holder: IconImageVH
            val inflater: LayoutInflater = mLayoutInflater
            val view : View
            if (isOnlyShortcut) {
                view = inflater.inflate(R.layout.item_normal_view_delete_panel_no_message, parent, false)
                holder = IconImageVH(view)
            } else {
                view = inflater.inflate(R.layout.item_normal_view_delete_panel, parent, false)
                holder = IconImageVH(view)
            }

            val bitmapInfo: BitmapInfo? = itemInfoWithIcon.bitmap
            if (bitmapInfo != null && bitmapInfo.icon != null) {
                // Badge checks run in order: clone, then work, then the 0x10 bit, so flags 0x5
                // take the clone badge. With none of these bits, item type 1 borrows the badge
                // from a freshly built icon, and other items with extended grids use the morph
                // icon cache with arguments 1, 1 when it has an entry.
                if (bitmapInfo.flags and FLAG_PROFILE_CLONE != 0) { // 分身应用
                    val iconCloneDrawable: Drawable? =
                      CacheUtils.getCloneAppDrawable(itemInfoWithIcon.user)
                    holder.mNormalView?.setImageResource(R.drawable.delete_app_more_icon)
                    holder.mNormalView?.setImageBitmap(
                        LauncherIcons.obtain(mContext).makeAppIconAndBadgeTogether(
                            itemInfoWithIcon.bitmap.icon, iconCloneDrawable))
                } else if (bitmapInfo.flags and FLAG_WORK != 0) { // 工作应用
                    val badge = mContext.getDrawable(R.drawable.ic_work_app_badge)
                    holder.mNormalView?.setImageResource(R.drawable.delete_app_more_icon)
                    holder.mNormalView?.setImageBitmap(
                        LauncherIcons.obtain(mContext).makeAppIconAndBadgeTogether(
                            itemInfoWithIcon.bitmap.icon, badge))
                } else if (bitmapInfo.flags and 0x10 != 0) {
                    val badge: Drawable? = CacheUtils.getAppArchiveBadgeDrawable()
                    holder.mNormalView?.setImageResource(R.drawable.delete_app_more_icon)
                    holder.mNormalView?.setImageBitmap(
                        LauncherIcons.obtain(mContext).makeAppIconAndBadgeTogether(
                            itemInfoWithIcon.bitmap.icon, badge))
                } else {
                    if (itemInfoWithIcon.itemType == 1) {
                        val sysicon: Drawable = itemInfoWithIcon.newIcon(mContext)
                        val badge: Drawable? = if (sysicon is OplusFastBitmapDrawable) {
                            sysicon.badge
                        } else {
                            null
                        }
                        holder.mNormalView?.setImageResource(R.drawable.delete_app_more_icon)
                        if (badge == null) {
                            holder.mNormalView?.setImageBitmap(itemInfoWithIcon.bitmap.icon)
                        } else {
                            val ico: Bitmap = LauncherIcons.obtain(mContext)
                                .makeAppIconAndBadgeTogether(itemInfoWithIcon.bitmap.icon, badge)
                            holder.mNormalView?.setImageBitmap(ico)
                        }
                    } else {
                        if (itemInfoWithIcon.hasExtendedGrids()) {
                            val morphBitmapInfo: BitmapInfo? = itemInfoWithIcon.loadFromMorphIconCache(1, 1)
                            if (morphBitmapInfo != null) {
                                holder.mNormalView?.setImageBitmap(morphBitmapInfo.icon)
                            } else {
                                holder.mNormalView?.setImageBitmap(itemInfoWithIcon.bitmap.icon)
                            }
                        } else {
                            holder.mNormalView?.setImageBitmap(itemInfoWithIcon.bitmap.icon)
                        }
                    }
                }

                holder.mNormalView?.setBorderRectRadius(0) // 移除应用圆角
            }
            val holderTvName = holder.mTvName
            holderTvName?.text = itemName
            val holderCheckbox = holder.mCheckbox
            if (holderCheckbox != null) {
                // The checkbox state is 2 for a selected row and 0 otherwise.
                holderCheckbox.state = if (mItemInfos[position].selectFlag!!) 2 else 0
            }
            // Empty retain info hides the info line.
            if (TextUtils.isEmpty(itemInfo.retainInfo)) {
                holder.mTvUninstallInfo?.visibility = View.GONE
            } else {
                holder.mTvUninstallInfo?.visibility = View.VISIBLE
                holder.mTvUninstallInfo?.text = itemInfo.retainInfo
            }
            // The divider is hidden only on the last row; every other row keeps the layout's
            // default.
            if (position == mItemInfos.size - 1) {
                holder.itemDivider?.visibility = View.INVISIBLE
            }
            // The click handler toggles the checkbox visually, announces the row name for
            // accessibility, then reports the position. The listener is read only here, so it must
            // be set before rows are drawn.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(View.OnClickListener {
                    if (holder.mCheckbox != null) {
                        holder.mCheckbox!!.isChecked = !holder.mCheckbox!!.isChecked
                    }
                    val currText = holder.mTvName?.getText() ?: ""
                    holder.itemView.announceForAccessibility(currText)
                    mOnItemClickLitener!!.onItemClick(holder.itemView, position)
                })
            }

            return view
        }

        //创建一个回调接口
        interface OnItemClickLitener {
            fun onItemClick(view: View?, position: Int)
        }

        //在Adapter中定义set方法，参数是我们的监听器对象
        fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener?) {
            this.mOnItemClickLitener = mOnItemClickLitener
        }

        // 列表项的ViewHolder
        data class IconImageVH(val itemView: View) {
            /**
             * Each lookup returns null when the inflated layout lacks that id, so every use goes
             * through a safe call.
             */
            var mAnimView: DeleteView? = itemView.findViewById(R.id.anim_view)

            var mNormalView: COUIRoundImageView? = itemView.findViewById(R.id.delete_icon_view)
            val mTvName: TextView? = itemView.findViewById(R.id.tv_name)
            val mTvUninstallInfo: TextView? = itemView.findViewById(R.id.tv_uninstall_info)
            val mCheckbox: COUICheckBox? = itemView.findViewById(R.id.check_box)
            val itemDivider: ImageView? = itemView.findViewById(R.id.item_divider)
        }

        companion object {
            private const val ITEM_TYPE_ANIMATION_VIEW = 1
            private const val ITEM_TYPE_NORMAL_VIEW = 0
        }

        /**
         * Runs after the property initializers declared above it, so mItemInfos already exists
         * when the rows are copied in.
         */
        init {
            mLayoutInflater = LayoutInflater.from(context)
            mContext = context
            mItemInfos.addAll(itemInfos)
        }
    }
}
