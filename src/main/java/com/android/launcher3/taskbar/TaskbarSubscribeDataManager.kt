/*
 * Keeps at most one taskbar subscribe item per item type and reports additions and removals to one
 * optional listener. Items arrive directly through handleItemsAdded or from settings switch
 * changes, which the listener registered in init posts to the main executor. When a switch is
 * turned on, the item is built on the thread pool and then added back on the main executor. init
 * must run before any switch change is seen, and onDestroy unregisters that listener.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeItemHelper
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

/**
 * @Description
 * 任务栏订阅功能的数据管理类
 *
 */
class TaskbarSubscribeDataManager(private val mContext: Context) {
    /**
     * Keyed by item type. SparseArray keeps its keys sorted, and addSubscribeItem uses that sorted
     * position as the item's slot.
     */
    private val mItemInfos: SparseArray<ItemInfo> = SparseArray()
    private var mOnDataChangeListener: OnDataChangeListener? = null
    private val mSubscribeStateListener: SubscribeStateListener = SubscribeStateListener()

    /**
     * Drops entries without notifying the listener; types that are not held are ignored.
     */
    fun clearItems(tobeRemoveTypes: List<Int>) {
        for (itemType in tobeRemoveTypes) {
            mItemInfos.remove(itemType)
        }
    }

    /**
     * Returns true only when a new type is stored and reported; non-subscribe items, items
     * rejected by SubscribeSwitchHelper and types already held all return false.
     */
    fun handleItemsAdded(item: ItemInfo): Boolean {
        if (!HotseatItemUtils.isSubscribeItem(item)) {
            return false
        }
        if (SubscribeSwitchHelper.subscribeItemSwitchOffAndRemoveDirtyData(item, false)) {
            return false
        }
        // Gives the caller's own workspace item an empty Intent when it has none, before any copy
        // is made.
        if (item is WorkspaceItemInfo) {
            if (item.intent == null) item.intent = Intent()
        }
        if (!mItemInfos.contains(item.itemType)) {
            val taskbarItem: ItemInfo
            // Stores a copy rather than the caller's object; a workspace copy also gets the
            // subscribe icon bitmap for its type.
            if (item is WorkspaceItemInfo) {
                val workspaceItem = WorkspaceItemInfo(item)
                workspaceItem.bitmap = SubscribeItemHelper.getSubscribeIconBitmap(item.itemType)
                taskbarItem = workspaceItem
            } else {
                taskbarItem = ItemInfo()
                taskbarItem.copyFrom(item)
            }
            mItemInfos.put(item.itemType, taskbarItem)
            if (mOnDataChangeListener != null) {
                mOnDataChangeListener!!.onItemAdd(taskbarItem)
            }
            return true
        }
        return false
    }

    /**
     * The listener may be null, in which case items are still tracked but no changes are reported.
     */
    fun init(onDataChangeListener: OnDataChangeListener?) {
        mOnDataChangeListener = onDataChangeListener
        TaskbarSettingStateListenHelper.getInstance().registerListener(mSubscribeStateListener)
    }

    fun onDestroy() {
        TaskbarSettingStateListenHelper.getInstance().unregisterListener(mSubscribeStateListener)
    }

    private fun runAsync(r: Runnable) {
        Executors.THREAD_POOL_EXECUTOR.execute(r)
    }

    private fun runOnMain(r: Runnable) {
        Executors.MAIN_EXECUTOR.execute(r)
    }

    /**
     * Called only from SubscribeStateListener through runOnMain, so changes to the map made here
     * happen on the main executor.
     */
    private fun updateSubscribeData(itemType: Int, enable: Boolean) {
        LogUtils.d(
            "Taskbar",
            TAG,
            "updateSubscribeData itemType: $itemType, enable: $enable"
        )
        if (enable) {
            if (!mItemInfos.contains(itemType)) {
                // The item is created off the main thread and handed back to the main executor, so
                // the map is only written from there.
                runAsync {
                    val info =
                        SubscribeItemHelper.createSubscribeItemInfo(itemType, 0)
                    runOnMain(Runnable {
                        addSubscribeItem(
                            itemType,
                            info
                        )
                    })
                }
            } else {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "updateSubscribeData already contains itemType: $itemType"
                )
            }
        } else {
            // Turning a switch off removes the held item and reports it; a type that is not held
            // is only logged.
            val info: ItemInfo? = mItemInfos.get(itemType)
            if (info != null) {
                mItemInfos.remove(itemType)
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener!!.onItemRemove(info)
                }
            } else {
                LogUtils.w(
                    "Taskbar",
                    TAG,
                    "updateSubscribeData not contains itemType: $itemType"
                )
            }
        }
    }

    /**
     * put replaces any item already held for the type. The slot is the type's position among the
     * sorted keys: with 204 and 206 held, adding 205 gives index 1, so screenId and cellX are both
     * 1. The slots of items already held are left unchanged.
     */
    internal fun addSubscribeItem(itemType: Int, itemInfo: WorkspaceItemInfo) {
        mItemInfos.put(itemType, itemInfo)
        itemInfo.screenId = mItemInfos.indexOfKey(itemType)
        itemInfo.cellX = itemInfo.screenId
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener!!.onItemAdd(itemInfo)
        }
    }

    /**
     * @Description
     * ItemInfo 有更新[add, remove]时的更新通知接口
     *
     */
    interface OnDataChangeListener {
        /**
         * @param itemInfo
         * 添加订阅项
         */
        fun onItemAdd(itemInfo: ItemInfo)

        /**
         * @param itemInfo
         * 删除订阅项
         */
        fun onItemRemove(itemInfo: ItemInfo)
    }

    /**
     * Three settings keys map to item types 205, 204 and 206, and any other key is ignored. Each
     * update is posted to the main executor rather than run on the calling thread.
     */
    private inner class SubscribeStateListener : TaskbarSettingStateListenHelper.TaskbarSettingsChangeListener {
        override fun onSubscribeItemStateChange(settingsKey: String, enable: Boolean) {
            when (settingsKey) {
                "enable_launcher_tools_allapps_entry" -> {
                    runOnMain(Runnable {
                        updateSubscribeData(
                            205,
                            enable
                        )
                    })
                }
                "enable_launcher_tools_breeno_entry" -> {
                    runOnMain(Runnable {
                        updateSubscribeData(
                            204,
                            enable
                        )
                    })
                }
                "enable_launcher_tools_filemanager_entry" -> {
                    runOnMain(Runnable {
                        updateSubscribeData(
                            206,
                            enable
                        )
                    })
                }
            }
        }
    }

    companion object {
        private const val TAG = "TaskbarSubscribeDataManager"
    }
}
