/*
 * Declares what a config manager must do: name its local file and rus entry, load text from each
 * source, parse that text into a config of type T, push updates to it, and clear its state.
 */
package com.android.rusconfig

import android.content.Context

interface IRusConfigParser<T> {
    fun getLocalFileConfigName(): String?
    fun getRusRomConfigName(): String?
    fun loadLocalFileList(context: Context): String?
    fun loadRusRomList(context: Context): Pair<String, String>
    fun parseConfigData(configString: String, onlyParseVersion: Boolean, parsedRusConfig: T?): Int?
    fun updateCustomConfigData(context: Context, currentVersion: Int?, parsedRusConfig: T)
    fun updateConfigData(context: Context, configString: String)
    fun clearAll()
    fun loadAndParserRusConfigData(context: Context?): Boolean
    fun supportRus(): Boolean

}
