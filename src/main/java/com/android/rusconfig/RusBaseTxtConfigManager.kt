/*
 * Handles configs stored as plain text made of space-separated name and status pairs. The text is
 * kept in a private file and refreshed from rus data. Loading prefers the private file and reads
 * the rus entry only when that file is missing. It adopts the rus entry only if its version is
 * newer than the version saved in shared preferences. Adopted text is written to the file, its
 * version is saved, and it is then parsed into the shared item list before listeners are notified.
 */
package com.android.rusconfig

import android.content.Context
import com.android.common.util.CallerLogUtils
import com.android.common.util.LauncherSharedPrefs
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.FileOperationUtils

open class RusBaseTxtConfigManager :
    RusBaseConfigManager<RusBaseTxtConfigManager.RusTxtConfig>(RusBaseTxtConfigManager.RusTxtConfig()) {

    data class RusTxtConfig(val itemArrays: MutableList<ItemArray> = ArrayList()) {
        override fun toString(): String {
            return "RusTxtConfig{itemArrays:" + itemArrays.toTypedArray().contentToString() + "}"
        }
    }

    /**
     * When the classes match, ItemArray equality compares only the name and ignores status, and
     * hashCode uses the name alone, so two items with the same name count as one.
     */
    open class KeyWithName(val name: String = "") {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            if (other is ItemArray) {
                if (name != other.name) return false
            }
            return true
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

    }

    class ItemArray(name: String, val status: Int) : KeyWithName(name) {
        override fun toString(): String {
            return "ItemArray=name:" + name + ", status:" + status
        }
    }

    open fun getLocalSpVersionKey(): String? {
        return null
    }

    override fun clearAll() {
        super.clearAll()
        clearData()
    }

    open fun clearData() {
        getChangedRusConfig().itemArrays.clear()
    }

    open fun loadAndParserLocalConfigData(context: Context?): Boolean {
        context ?: return false
        if (!supportRus()) return false
        // A readable private file wins: its text is parsed and rus is not consulted, even if rus
        // holds a newer version.
        if (FileOperationUtils.isContextFileValid(context, getLocalFileConfigName())) {
            if (loadLocalFileList(context) == null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "loadAndParserLocalConfigData load data from file failed!")
                }
                return false
            }
        } else if (!loadAndParserRusConfigData(context)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "loadAndParserLocalConfigData load data from rus failed!")
            }
            return false
        }
        return true
    }

    override fun loadAndParserRusConfigData(context: Context?): Boolean {
        context ?: return false
        if (!supportRus()) return false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, load data from rus")
        }
        val rusRomList = loadRusRomList(context)
        val rusRomVersion: String
        // An empty version becomes "0", which never counts as newer than the default local version
        // of "0", so in that case the rus entry is skipped.
        if (!rusRomList.first.isNullOrEmpty()) {
            rusRomVersion = rusRomList.first
        } else {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, rusRomVersion is empty!")
            rusRomVersion = ERROR_ROM_VERSION
        }
        // Stays "0" when no key is given, so any rus version that compares above "0" is taken.
        var localSpVersion = ERROR_ROM_VERSION
        val localSpVersionKey = getLocalSpVersionKey()
        if (localSpVersionKey != null) {
            localSpVersion = getSharedPreferences(context, localSpVersionKey)
        } else {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, customLocalSpVersionKey is null!")
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, rusRomVersion:$rusRomVersion, localSpVersion:$localSpVersion")
        }
        // Numeric versions are compared as numbers; any other version falls back to string order.
        val selectedBinaryData: String? = if (isNewerVersion(rusRomVersion, localSpVersion)) {
            rusRomList.second
        } else null
        // The file is written and the version stored before parsing, so the next local load reads
        // this same text. Data whose version is not newer, such as "7" against a stored "12",
        // returns false and writes nothing.
        if (selectedBinaryData != null) {
            FileOperationUtils.saveToContextFile(
                context, getLocalFileConfigName(), selectedBinaryData, FORMAT_US_ASCII
            )
            if (localSpVersionKey != null) {
                setSharedPreferences(context, localSpVersionKey, rusRomVersion)
            }
            updateConfigData(context, selectedBinaryData)
            return true
        }
        LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData failed, selectedBinaryData is empty!")
        return false
    }

    override fun loadLocalFileList(context: Context): String? {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadLocalFileList, load data from file")
        }
        // Parsing happens here, so a successful local load has already updated the config and
        // notified listeners.
        val binaryData = FileOperationUtils.getContextFileBytes(context, getLocalFileConfigName(), FORMAT_US_ASCII)
        if (binaryData != null) {
            updateConfigData(context, binaryData)
        }
        return binaryData
    }

    override fun loadRusRomList(context: Context): Pair<String, String> {
        // Without a rus name, returns version "0" and empty text instead of querying.
        val rusRomConfigName = getRusRomConfigName() ?: return Pair(ERROR_ROM_VERSION, "")
        return RusUtil.loadTextRusConfig(context, rusRomConfigName)
    }

    override fun parseConfigData(configString: String, onlyParseVersion: Boolean, parsedRusConfig: RusTxtConfig?): Int? {
        try {
            // The target list is emptied first, so each parse replaces the items rather than
            // adding to them. With a null target, nothing is stored.
            parsedRusConfig?.itemArrays?.clear()
            val split = configString.split(" ".toRegex())
            val vararg = split.dropLastWhile { it.isEmpty() }.toTypedArray()
            run {
                var i = 0
                // Tokens are read in name and status pairs: "wifi 1 bt 0" gives wifi=1 and bt=0. A
                // lone last token is dropped because i stops at size - 1.
                while (i < vararg.size - 1) {
                    val name: String = vararg[i]
                    // A status that is not an integer throws and ends the parse, but the pairs
                    // read before it stay in the list.
                    val status: Int = vararg[i + 1].toInt()
                    // Because equality is by name, a repeated name keeps its first status: "a 1 a
                    // 0" gives only a=1.
                    val isContains = parsedRusConfig?.itemArrays?.contains(ItemArray(name, status)) ?: false
                    if (!isContains) {
                        parsedRusConfig?.itemArrays?.add(ItemArray(name, status))
                    }
                    i += 2
                }
            }
        } catch (e: Throwable) {
            CallerLogUtils.logException("parseConfigData e = ", TAG, e)
        }
        // Always null, so this parser reports no version and updateCustomConfigData receives null.
        return null
    }

    private fun getSharedPreferences(context: Context, type: String?): String {
        val localSpVersionData = LauncherSharedPrefs.getLauncherPrefs(context).getString(type, ERROR_ROM_VERSION)
        // Returns the default "0" when the key is absent, and "" only if the stored value reads as
        // null.
        return localSpVersionData ?: ""
    }

    private fun setSharedPreferences(context: Context, type: String, loadRusRomList: String) {
        val prefs = LauncherSharedPrefs.getLauncherPrefs(context).edit()
        prefs.putString(type, loadRusRomList)
        prefs.apply()
    }

    companion object {
        private const val FORMAT_US_ASCII = "US-ASCII"

        /** Numeric versions are compared as numbers; any other version falls back to string order. */
        @JvmStatic
        fun isNewerVersion(newVersion: String, oldVersion: String): Boolean {
            val newNum = newVersion.toLongOrNull()
            val oldNum = oldVersion.toLongOrNull()
            // Example: "12" against "9" compares 12 > 9 and is newer, while string order would put
            // "12" below "9". "1.2" against "1" falls back to string order and is newer.
            return if (newNum != null && oldNum != null) newNum > oldNum else newVersion > oldVersion
        }
    }
}
