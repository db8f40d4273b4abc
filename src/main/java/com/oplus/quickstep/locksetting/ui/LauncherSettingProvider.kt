/*
 * Provider that hands the settings tile library exactly one controller. Each call builds a new
 * list holding a fresh LauncherSettingDynamicController for the given context.
 */
package com.oplus.quickstep.locksetting.ui

import android.content.Context

import com.oplus.basecommon.log.LogUtils
import com.oplus.settingstilelib.application.OplusDynamicController
import com.oplus.settingstilelib.application.OplusDynamicProvider

class LauncherSettingProvider : OplusDynamicProvider(){
    override fun createDynamicControllers(context: Context): MutableList<OplusDynamicController> {
        LogUtils.d(TAG, "createDynamicControllers")
        val controllerList = arrayListOf<OplusDynamicController>()
        controllerList.add(LauncherSettingDynamicController(context))
        return controllerList
    }

    companion object{
        private const val TAG = "LauncherSettingProvider"
        /**
         * AUTHORITY is the same string as this class's fully qualified name.
         */
        const val AUTHORITY = "com.oplus.quickstep.locksetting.ui.LauncherSettingProvider"
    }
}
