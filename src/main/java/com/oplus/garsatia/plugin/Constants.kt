/*
 * Groups fixed string keys for the plugin code: plugin version kinds, the config file name and a
 * method name.
 */
package com.oplus.garsatia.plugin

internal object Constants {

    /**
     * Keys for each version kind, plus one that marks an error.
     */
    object PluginType {
        const val BUILT_IN_PLUGIN_VERSION = "builtInPluginVersion"
        const val LOCAL_PLUGIN_VERSION = "localPluginVersion"
        const val REMOTE_PLUGIN_VERSION = "remotePluginVersion"
        const val ERROR_VERSION = "error_version"
    }

    object PluginFilePath {
        const val FILE_CONFIG = "config.json"
    }

    object PluginClassField {
        const val METHOD_GET_INSTANCE_SEEDLING_MANAGER = "getInstance"
    }
}
