/*
 * Handles XML configs that can come either from the rom update content provider or from a bundled
 * asset file, and uses whichever has the higher version. Versions are read by running the subclass
 * parser in version-only mode with no target object. The chosen text then goes through
 * updateConfigData for a full parse and listener notification. A subclass that reports its own
 * local version through getLocalVersion skips reading the asset for the comparison.
 */
package com.android.rusconfig

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.FileOperationUtils
import com.oplus.basecommon.util.IOUtils
import java.io.InputStream
import libcore.io.IoUtils

open class RusBaseXmlConfigManager<T>(parsedRusConfig: T) : RusBaseConfigManager<T>(parsedRusConfig) {

    override fun loadAndParserRusConfigData(context: Context?): Boolean {
        context ?: return false
        if (!supportRus()) return false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, load data from rus or assets")
        }
        val rusRomList = loadRusRomList(context)
        // -1 stands for no version, and a parser that returns null is mapped to -1 as well.
        var rusRomVersion = -1
        var rusRomXmlString: String? = null
        if (!rusRomList.second.isNullOrEmpty()) {
            rusRomXmlString = rusRomList.second
            rusRomVersion = parseConfigDataSync(rusRomXmlString, true, null) ?: -1
        } else {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, rusRomXmlString is empty!")
        }
        var localVersion = -1
        var localXmlString: String? = null
        // When a local version is supplied, no asset text is loaded, so a rus version that is not
        // higher leaves nothing to apply and the method returns false.
        val privateLocalVersion = getLocalVersion(context)
        if (privateLocalVersion != null) {
            localVersion = privateLocalVersion
        } else {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, customLocalVersion is null!")
            localXmlString = loadLocalFileList(context)
            if (!localXmlString.isNullOrEmpty()) {
                localVersion = parseConfigDataSync(localXmlString, true, null) ?: -1
            } else {
                LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, localXmlString is empty!")
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData, rusRomVersion:$rusRomVersion, localVersion:$localVersion")
        }
        // The rus data wins only when it is newer than the local version
        if (rusRomVersion > localVersion) {
            localXmlString = rusRomXmlString
        }
        // Example: rus version 5 against local version 3 applies the rus text. Equal versions keep
        // the asset text, or apply nothing when getLocalVersion supplied the local version.
        if (!localXmlString.isNullOrEmpty()) {
            updateConfigData(context, localXmlString)
            return true
        }
        LogUtils.d(TAG, "${this.javaClass.simpleName} loadAndParserRusConfigData failed, selectedXmlString is empty!")
        return false
    }

    open fun getLocalVersion(context: Context): Int? {
        return null
    }

    override fun loadLocalFileList(context: Context): String? {
        // An empty string, not null, signals a missing or unreadable asset, and the caller treats
        // it as no local data.
        val localFileName = getLocalFileConfigName() ?: return ""
        val assets = context.assets
        var inputStream: InputStream? = null
        val localXmlString: String
        try {
            if (localFileName != null) {
                inputStream = assets.open(localFileName)
            }
            if (inputStream == null) {
                return ""
            }
            localXmlString = FileOperationUtils.inputStream2String(inputStream)
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadLocalFileList, e:$e")
            return ""
        } finally {
            // Closes the asset stream on every path, including the early returns.
            IoUtils.closeQuietly(inputStream)
        }
        return localXmlString
    }

    override fun loadRusRomList(context: Context): Pair<String, String> {
        val filtername = getRusRomConfigName() ?: return Pair("0", "")
        val projection = arrayOf("version", "xml")
        var cursor: Cursor? = null
        var provider: ContentProviderClient? = null
        try {
            val contactUri = Uri.parse(ROM_UPDATE_LIST_URI)
            // The client is released in the finally block together with the cursor, whether or not
            // the query succeeds.
            provider = context.contentResolver.acquireUnstableContentProviderClient(contactUri)
            if (provider != null) {
                // Selects rows whose filtername matches the configured rus name and returns their
                // version and xml columns.
                cursor = provider.query(
                    contactUri, projection, "filtername='$filtername'", null, null
                )
            }
            // Only the first matching row is read. No row, no provider, or any exception yields
            // ("0", "").
            if (cursor != null && cursor.moveToFirst()) {
                val versionColInd = cursor.getColumnIndex(projection[0])
                val xmlColInd = cursor.getColumnIndex(projection[1])
                return Pair(cursor.getString(versionColInd), cursor.getString(xmlColInd))
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadRusRomList, e:$e")
        } finally {
            IOUtils.closeSilently(cursor)
            IoUtils.closeQuietly(provider)
        }
        return Pair("0", "")
    }

    override fun parseConfigData(configString: String, onlyParseVersion: Boolean, parsedRusConfig: T?): Int? {
        // The base version returns -1 for every input, so without an override both versions stay
        // -1 and the rus text never wins.
        return -1
    }

    companion object {

        const val XML_TAG_FILTER_CONF = "filter-conf"
        const val XML_TAG_STRING_VERSION = "version"
        const val XML_TAG_GROUP_STRING_ARRAY = "string-array"
        const val XML_TAG_FILTER_NAME = "filter-name"
        const val XML_TAG_IS_OPEN = "isOpen"
    }
}
