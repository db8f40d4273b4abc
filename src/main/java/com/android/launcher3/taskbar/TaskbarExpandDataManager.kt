/*
 * Keeps the taskbar's list of expand-area items in step with package lists pushed from the hotseat
 * and with expand items added during model binding, and reports each result to a single
 * OnDataChangeListener. Pushed package lists are compared with the last accepted list, resolved
 * into ItemInfo objects on the model executor, and then published on the main executor. During
 * binding, items are gathered by screen id and the whole set is republished after each add.
 * Turning the expand-area setting off clears all state and publishes an empty list, and init must
 * run before the listener receives anything.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.util.SparseArray
import com.android.common.LauncherApplication
import com.android.common.config.LogMessageBuilder
import com.android.common.util.ScreenUtils
import com.android.launcher3.Utilities
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandItemUpdateHelper
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class TaskbarExpandDataManager(val mContext: Context) {
    /**
     * Read once at construction; when true, each loaded item list is reversed before it is
     * published.
     */
    private val mIsLayoutRtl = Utilities.isRtl(mContext.resources)

    private var mOnDataChangeListenerListener: OnDataChangeListener? = null

    private var mIsBinding: Boolean = false

    private val mItemInfos: MutableList<ItemInfo> = ArrayList()

    /**
     * Last accepted package list; the background load removes entries from it on the model
     * executor while other calls read it.
     */
    private val mPackages: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Filled only while binding and keyed by screenId, so a second item on the same screen
     * replaces the first; the count is only an initial capacity.
     */
    private val mTmpDatas = SparseArray<ItemInfo>(MAX_EXPAND_ITEM_COUNT)
    /**
     * Holds the most recent load; an older task that starts later sees it is no longer current and
     * does nothing.
     */
    private var mLoadExpandTask: Runnable? = null

    /**
     * When enabled, this only asks ExpandDataManager to refresh on a folded screen and leaves
     * local state alone; when disabled, it empties everything and reports an empty list.
     */
    private val mOnExpandAreaEnableChangeListener = SettingsCache.OnChangeListener { isOpen ->
        if (isOpen) {
            if (ScreenUtils.isFoldScreenFolded()) {
                ExpandDataManager.updateDockerRecentTaskData(
                    LauncherApplication.getAppContext(), false, true
                )
            }
            return@OnChangeListener
        }
        mTmpDatas.clear()
        mPackages.clear()
        mItemInfos.clear()
        if (mOnDataChangeListenerListener != null) {
            mOnDataChangeListenerListener!!.onDataChange(mItemInfos)
        }
    }

    fun init(onDataChangeListener: OnDataChangeListener) {
        mOnDataChangeListenerListener = onDataChangeListener;
        TaskbarSettingsConfig.get(mContext)
            .registerTaskbarExpandAreaEnableSetting(mOnExpandAreaEnableChangeListener)
    }

    /**
     * Returns a copy so callers cannot change the internal list.
     */
    fun getItemInfos(): List<ItemInfo> {
        val infos: MutableList<ItemInfo> = mutableListOf<ItemInfo>()
        infos.addAll(mItemInfos)
        return infos
    }

    fun onDestroy() {
        mOnDataChangeListenerListener = null;
        TaskbarSettingsConfig.get(mContext)
            .unregisterTaskbarExpandAreaEnableSetting(mOnExpandAreaEnableChangeListener)
    }

    fun onHotseatExpandDataTaskChange(
        oldPackages: ArrayList<String>, updatedPackages: ArrayList<Pair<Int, String>>
    ) {
        mOnDataChangeListenerListener?.onDataTaskChange(oldPackages, updatedPackages)
    }

    fun onHotseatExpandDataChange(
        packages: ArrayList<String>, extraData: Bundle? = null
    ) {
        LogUtils.d(
            "Taskbar", TAG, "onHotseatExpandDataChange"
        )
        val context = LauncherApplication.getAppContext()
        val forceUpdate = ExpandDataManager.forceUpdateWhenPackageUninstall(packages, context)
        // Builds a trimmed copy for comparison; an entry whose trimmed form is null or empty keeps
        // its original value, while mPackages below stores the untrimmed list.
        val tmpPackages: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
        tmpPackages.addAll(packages)
        for (i in tmpPackages.indices) {
            val trimId = ExpandDataManager.trimIDOut(tmpPackages[i]);
            if (trimId.isNullOrEmpty()) {
                continue
            }
            tmpPackages[i] = ExpandDataManager.trimIDOut(tmpPackages[i])
        }

        // Example: mPackages is [a, b], the trimmed input is [a, b], and nothing is forced; the
        // call returns unless ExpandUtils says a needs an app-connect update.
        if (mPackages == tmpPackages && !forceUpdate) {
            if (tmpPackages.size <= 0 || !ExpandUtils.isNeedUpdateAppConnectExpandItem(tmpPackages[0])) {
                return
            }
        }

        LogMessageBuilder.appendAndLog(
            StringBuilder("onHotseatExpandDataChange ").append(packages).append(", mPackages: ")
                .append(mPackages).append(", isBinding: "),
            mIsBinding,
            "Taskbar",
            TAG
        )

        mPackages.clear();
        mPackages.addAll(packages);
        // Snapshot for the background task, so removals from mPackages during the loop do not
        // change what is iterated.
        val pendingPackages: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
        pendingPackages.addAll(packages)

        mLoadExpandTask = object : Runnable {
            override fun run() {
                if (this != mLoadExpandTask) {
                    return
                }
                val infos: MutableList<ItemInfo> = ArrayList()
                for (p in pendingPackages) {
                    val appInfo = ExpandItemUpdateHelper.createExpandItemInfo(mContext, p)

                    // 图标无效或 intent 为 null 时跳过，并移除该包名。
                    if (appInfo.mInvalidForCombineIcon || appInfo.intent == null) {
                        LogUtils.i(
                            "Taskbar",
                            TAG,
                            "onHotseatExpandDataChange. find Invalid application $appInfo"
                        )
                        // Dropping the package means the same list pushed again no longer matches
                        // mPackages and will be reloaded.
                        mPackages.remove(p)
                    } else {
                        infos.add(appInfo)
                    }
                }

                if (mIsLayoutRtl) {
                    // For example, [a, b, c] is published as [c, b, a].
                    Collections.reverse(infos)
                }
                // The list swap and callback run on the main executor, and extraData is passed
                // through unchanged.
                runOnMain(Runnable {
                    mItemInfos.clear()
                    mItemInfos.addAll(infos)
                    if (mOnDataChangeListenerListener != null) {
                        mOnDataChangeListenerListener!!.onDataChange(infos, extraData)
                    }
                })
            }
        }
        runAsync(mLoadExpandTask!!)
    }

    /**
     * Clears the current data so binding starts from an empty set.
     */
    fun onStartBinding() {
        mIsBinding = true
        mItemInfos.clear()
        mPackages.clear()
        mTmpDatas.clear()
    }

    fun onFinishBinding() {
        mIsBinding = false
        mTmpDatas.clear()
    }

    fun handleItemsAdded(item: ItemInfo): Boolean {
        // When this helper returns true, the item is rejected and the caller handles it.
        if (ExpandSwitchHelper.expandSwitchOffAndRemoveDirtyData(item)) {
            return false
        }
        // Only expand items seen while binding, whose package is not already shown, are taken;
        // true tells the caller the item was consumed here.
        if (mIsBinding && HotseatItemUtils.isExpandItem(item)) {
            val pkg = HotseatItemUtils.getCompactTargetPackage(item)
            if (!TextUtils.isEmpty(pkg) && !mPackages.contains(pkg)) {
                mTmpDatas.put(item.screenId, item)
                updateItems(mTmpDatas)
                return true
            }
        }
        return false
    }

    private fun updateItems(tmpDatas: SparseArray<ItemInfo>) {
        mItemInfos.clear()
        mPackages.clear()
        // Rebuilds both lists from the keys in the order TaskbarUtils returns them.
        val screenIds: MutableList<Int> = TaskbarUtils.getSparseArrayKeys(tmpDatas, true)
        for (i in screenIds) {
            val info = tmpDatas[i!!]
            val pkg = HotseatItemUtils.getCompactTargetPackage(info)
            // Items with an empty package are logged and skipped, so mItemInfos and mPackages stay
            // the same length.
            if (!TextUtils.isEmpty(pkg)) {
                mItemInfos.add(info)
                mPackages.add(pkg)
            } else {
                LogUtils.w(TAG, "updateItems item: $info, pkg null")
            }
        }

        if (mOnDataChangeListenerListener != null) {
            mOnDataChangeListenerListener!!.onDataChange(mItemInfos)
        }
    }

    private fun runAsync(r: Runnable) {
        OplusExecutors.getMODEL_EXECUTOR().execute(r)
    }

    private fun runOnMain(r: Runnable) {
        Executors.MAIN_EXECUTOR.post(r)
    }

    interface OnDataChangeListener {
        fun onDataTaskChange(oldPackages: ArrayList<String>, updatedPackages: ArrayList<Pair<Int, String>>)

        fun onDataChange(
            allItemInfos: List<ItemInfo>, extraData: Bundle? = null
        )
    }

    companion object {
        private const val TAG = "TaskbarExpandDataManager"

        /**
         * Used here only as the initial capacity of mTmpDatas.
         */
        const val MAX_EXPAND_ITEM_COUNT: Int = 3
    }


}
