package com.android.launcher3.allapps.branch

import android.content.Context
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem
import com.android.launcher3.search.SearchAlgorithm
import com.android.launcher3.search.SearchCallback

/**
 * Search分支接口定义
 *
 */
interface DrawerSearchAlgorithm<T> : SearchAlgorithm<AdapterItem> {

    /**
     * Nullable and abstract; the implementation decides where the value comes from.
     */
    var mSearchAlgorithmProxy: SearchAlgorithm<AdapterItem>?

    var mBranchResponse: Response<T>?

    var mContext: Context?

    /**
     * 执行搜索动作方法
     *
     * @param context 共享Launcher Process Context
     * @param query 搜索条件
     * @param response 原搜索数据源集合
     * @param callback 外部自定义回调
     */
    fun doSearch(
        context: Context,
        query: String,
        response: Response<BranchCommonAppInfo>?,
        callback: SearchCallback<AdapterItem>
    ){}

    /**
     * 取消闲置搜索操作方法
     *
     * @param interruptActiveRequests 是否中断正在进行中的搜索
     * @param response 外部自定义回调
     */
    fun cancel(
        interruptActiveRequests: Boolean,
        response: Response<BranchCommonAppInfo>?
    ){}
}
