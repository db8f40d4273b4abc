/*
 * Status values matching the 0, 1 and 2 codes documented in PluginUpdateCallback.
 */
package com.oplus.garsatia.plugin

object PluginUpdate {
    const val PLUGIN_NOT_NEED_UPDATE = 0
    const val PLUGIN_NEED_UPDATE = 1
    const val PLUGIN_NEED_RESTART = 2
}
