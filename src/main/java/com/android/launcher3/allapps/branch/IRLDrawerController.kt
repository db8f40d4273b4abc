/*
 * A drawer that adds one required method for switching the drawer setting.
 */
package com.android.launcher3.allapps.branch

import android.content.Context

interface IRLDrawerController : IBaseDrawer {
    /**
     * 切换抽屉设置
     *
     * @param context
     */
    fun switchDrawerSetting(context: Context?)
}
