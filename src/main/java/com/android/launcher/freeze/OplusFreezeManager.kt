/*
 * Tracks which apps own widgets on the visible workspace page, plus its paired page in two-panel
 * mode, and reports them to OplusHansFreezeManager as app-card providers, or reports null when
 * none are visible. Both public entry points return at once when FeatureOption.isExp is set.
 * Otherwise they post their work to the UI helper executor, so mIsFirst and the two lists are read
 * and written only inside those tasks. updateVisibleWidgetsInternal rebuilds mCurrentVisibleList
 * keyed by uid. It skips the report when isSameAsLast finds the same uid set, then refreshes
 * mLastVisibleList for the next comparison.
 */
package com.android.launcher.freeze

import android.content.pm.PackageManager
import android.os.Debug
import android.os.UserHandle
import android.util.SparseArray
import androidx.core.util.forEach
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.DisplayUtils
import com.android.launcher.backup.statistics.ResultLogger
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.app.OplusAppCardProviderInfo
import com.oplus.app.OplusHansFreezeManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import logging.DebugLogHelper
import statusbar.StatusBarShadowRunnable

object OplusFreezeManager {

    const val TAG = "OplusFreezeManager"
    const val INVALID_UID = -10000
    /**
     * Lets the first updateInVisibleWidgets task report even though mLastVisibleList is still
     * empty; after that, an empty last list cancels the report, so a call that follows a null
     * report is dropped.
     */
    private var mIsFirst = true
    /**
     * Keyed by uid and rebuilt from scratch on each internal update, so it holds one entry per
     * uid.
     */
    private var mCurrentVisibleList: SparseArray<OplusAppCardProviderInfo> = SparseArray()
    private var mLastVisibleList: SparseArray<OplusAppCardProviderInfo> = SparseArray()

    @JvmStatic
    fun updateInVisibleWidgets() {
        if (FeatureOption.isExp) return
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(5)
            DebugLogHelper.log("updateInVisibleWidgets caller: ", caller, TAG)
        }
        OplusExecutors.getUI_HELPER_EXECUTOR().execute {
            if (!mIsFirst && mLastVisibleList.size() == 0) {
                LogUtils.d(TAG, "updateInVisibleWidgets mLastVisibleList.size() == 0  cancel this time call ")
                return@execute
            }
            LogUtils.d(TAG, "updateInVisibleWidgets there are no widgets is visible")
            // Passing null means no visible providers. The last list is then cleared, so the guard
            // above cancels later calls until a non-empty list has been reported again.
            OplusHansFreezeManager.getInstance().updateAppCardProvider(LauncherApplication.getAppContext(), null, 2)
            mIsFirst = false
            mLastVisibleList.clear()
        }
    }

    @JvmStatic
    fun updateVisibleWidgets(workspace: OplusWorkspace?) {
        if (FeatureOption.isExp) return
        if (workspace == null) {
            LogUtils.w(TAG, "updateVisibleWidgets: workspace == null")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(5)
            DebugLogHelper.log("updateVisibleWidgets caller:", caller, TAG)
        }
        OplusExecutors.getUI_HELPER_EXECUTOR().execute { updateVisibleWidgetsInternal(workspace) }
    }

    /**
     * Mutates the shared lists, so it runs only inside the executor task. It gathers the current
     * page and, in two-panel mode, that page's screen pair, and returns early when the current
     * page index has no page.
     */
    private fun updateVisibleWidgetsInternal(workspace: OplusWorkspace) {
        val mCurrentPage = workspace.mCurrentPage
        LogUtils.d(TAG, "updateVisibleWidgets mCurrentPage:$mCurrentPage")
        val cellLayoutList = ArrayList<CellLayout>()
        workspace.getPageAt(mCurrentPage)?.let { page ->
            val currentPage = page as OplusCellLayout
            cellLayoutList.add(currentPage)
            if (DisplayUtils.isTwoPanelEnabled(workspace.launcher)) {
                val pairCell = workspace.getScreenPair(currentPage)
                pairCell?.let { cellLayoutList.add(it) }
                ResultLogger.log(pairCell?.screenId, "updateVisibleWidgets isTwoPanelEnabled:pairCell:", TAG)
            }
        } ?: run {
            LogUtils.d(TAG, "updateVisibleWidgets: workspace.getPageAt(mCurrentPage) == null")
            return
        }
        val widgetList = ArrayList<IAreaWidget>()
        for (cellLayout in cellLayoutList) {
            cellLayout.getAreaWidgets(1)?.let {
                widgetList.addAll(it)
            }
        }
        // With no area widgets at all, nothing is reported here; the null report is left to
        // updateInVisibleWidgets, which runs later as a separate task.
        if (widgetList.isEmpty()) {
            mCurrentVisibleList.clear()
            updateInVisibleWidgets()
            return
        }
        mCurrentVisibleList.clear()
        val sb = StringBuilder("updateVisibleWidgets:\n")
        for (awidget in widgetList) {
            // Only launcher app widget host views supply a target package; other area widgets are
            // ignored.
            if (awidget !is CustomLauncherAppWidgetHostView) continue
            val pkgName = awidget.getItemInfo()?.getTargetPackage()
            if (pkgName == null) {
                LogUtils.d(TAG, "updateVisibleWidgets pkgName == null")
                break
            }
            // Packages that cannot be resolved for the current user are skipped rather than
            // reported.
            val uid = getUid(pkgName)
            if (uid == INVALID_UID) {
                LogUtils.d(TAG, "updateVisibleWidgets uid == INVALID_UID")
                continue
            }
            val appCardProviderInfo = OplusAppCardProviderInfo(uid, pkgName, 1)
            // Deduplicates by uid: two widgets from the same app give one entry, and the first one
            // seen is kept.
            if (!mCurrentVisibleList.contains(uid)) {
                mCurrentVisibleList.put(uid, appCardProviderInfo)
                sb.append("$appCardProviderInfo  ")
            }
        }
        LogUtils.d(TAG, "$sb")
        if (mCurrentVisibleList.size() == 0) {
            updateInVisibleWidgets()
        } else {
            // Example: current {10100, 10200} against last {10200, 10100} counts as the same, so
            // nothing is sent; current {10100} against last {10100, 10300} differs in size, so it
            // is sent.
            if (isSameAsLast()) {
                LogUtils.d(TAG, "updateVisibleWidgets the uid list is same as last, cancel this request")
                return
            }
            OplusHansFreezeManager.getInstance().updateAppCardProvider(LauncherApplication.getAppContext(),
                mCurrentVisibleList, 2)
        }
        // Also reached after the no-providers branch. The last list is emptied and then handed,
        // together with the current list, to copyVisibleList, so the next isSameAsLast compares
        // against whatever that call leaves in mLastVisibleList.
        mLastVisibleList.clear()
        StatusBarShadowRunnable.copyVisibleList(mLastVisibleList, mCurrentVisibleList)
    }

    /**
     * Resolves the uid for the calling user. Both a missing package (NameNotFoundException) and a
     * null ApplicationInfo give INVALID_UID.
     */
    private fun getUid(packageName: String): Int {
        return try {
            val applicationInfo = LauncherApplication.getAppContext().packageManager.getApplicationInfoAsUser(
                packageName, 0, UserHandle.myUserId())
            applicationInfo?.uid ?: INVALID_UID
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "$packageName, getUid:" + e.message)
            INVALID_UID
        }
    }

    /**
     * Compares only the uid keys, not the provider info values: equal size plus every current key
     * present in the last list means the two sets are equal.
     */
    private fun isSameAsLast(): Boolean {
        if (this.mCurrentVisibleList.size() != this.mLastVisibleList.size()) {
            return false
        }
        this.mCurrentVisibleList.forEach { key: Int, _: OplusAppCardProviderInfo ->
            val index = this.mLastVisibleList.indexOfKey(key)
            if (index < 0) {
                return false
            }
        }
        return true
    }
}
