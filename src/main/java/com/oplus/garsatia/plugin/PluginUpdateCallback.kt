package com.oplus.garsatia.plugin

/**
 * The two onPluginCheckUpdateResult overloads differ only in their parameters, so each one must be
 * overridden separately.
 */
interface PluginUpdateCallback {
    /**
     * Callback after updating new plugin
     */
    fun onPluginUpdated() {
    }

    /**
     * All methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    fun onPluginCheckUpdateResult(status: Int, pluginType: Int) {
    }

    /**
     * Callback after obtaining new plugin information from the server
     * @param status  status of update action,
     *  0: 插件不需要更新
     *  1: 插件后台下载完成，需要更新
     *  2: 插件更新不能热更新需要重启
     *
     * @param newVersion the new version of plugin
     * @param oldVersion the old version of plugin
     * @param downloadSize the size of new plugin, negative value indicates empty.
     *
     */
    fun onPluginCheckUpdateResult(status: Int, newVersion: Int, oldVersion: Int, downloadSize: Long) {
    }
}
