/*
 * A single hook for opening the drawer setting page; the default does nothing.
 */
package com.android.launcher3.allapps.branch

import com.android.launcher3.BaseDraggingActivity

interface IBranchDrawerSetting {
    /**
     * 进入抽屉设置页面
     *
     * @param launcher
     */
    fun gotoDrawerSetting(launcher: BaseDraggingActivity){}
}
