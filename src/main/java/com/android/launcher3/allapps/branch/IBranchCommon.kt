/*
 * Two Branch setup hooks, both of which do nothing by default.
 */
package com.android.launcher3.allapps.branch

import android.content.Context

interface IBranchCommon {
    /*
     * 初始化 Branch 管理器
     */
    fun initBranchManager(context: Context){}
    /*
     * 初始化参数特征
     */
    fun initFeatureOptions(context: Context){}
}
