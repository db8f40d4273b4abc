package com.oplus.garsatia.plugin

/**
 * The values 1, 2 and 4 are distinct powers of two, so they can be combined as bit flags.
 */
object PluginType {
    /**
     * seedling plugin.
     */
    const val PLUGIN_SEEDLING = 1
    /**
     * plugin cardviews only.
     */
    const val PLUGIN_GROUP_CARD = 2
    /**
     * plugin for seedling new type
     */
    const val PLUGIN_NEW_TYPE = 4
}
