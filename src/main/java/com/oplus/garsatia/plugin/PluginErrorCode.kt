/*
 * Integer result codes for plugin copy and update steps; PluginFileUtils.copyPluginFiles returns
 * the same numbers 1012, 1001 and 1000 as plain literals rather than through these constants.
 */
package com.oplus.garsatia.plugin

@Retention(AnnotationRetention.SOURCE)
annotation class PluginErrorCode {

    companion object {
        const val PLUGIN_COPY_SUCCESS = 1012
        const val PLUGIN_UPDATE_SUCCESS = 1011
        const val PLUGIN_NOT_NEED_UPDATE = 1010
        const val PLUGIN_COPY_ERROR = 1000
        const val PLUGIN_VERIFY_ERROR = 1001
        const val PLUGIN_THROW_EXCE_ERROR = 1002
        const val PLUGIN_FEATURE_NOT_SUPPORT = 1003
        const val PLUGIN_ENTRANCE_NOT_SUPPORT = 1004
        const val PLUGIN_UNKNOWN_ERROR = 1005
    }
}
