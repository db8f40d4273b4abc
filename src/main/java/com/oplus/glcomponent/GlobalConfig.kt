/*
 * Loads the native effects library and calls the native useHwTexture once, on first use of this
 * object; initGlobalConfig then passes assets, resources and the application context on to
 * FileUtil and Debugger.
 */
package com.oplus.glcomponent

import android.content.Context
import com.oplus.glcomponent.utils.Debugger
import com.oplus.glcomponent.utils.FileUtil

object GlobalConfig {
    init {
        // The library must load before useHwTexture is called, because that external function is
        // resolved from it.
        System.loadLibrary("effects-lib")
        useHwTexture()
    }

    fun initGlobalConfig(context: Context) {
        FileUtil.init(context.assets, context.resources)
        Debugger.registerLogSwitchObserver(context.applicationContext)
    }

    private external fun useHwTexture(): Boolean
}
