/*
 * Reads one config row, selected by filter name, from a content provider's update_list table and
 * returns it as a (version, text) pair. Both loaders follow the same steps: acquire an unstable
 * provider client, query the first matching row, read its version and payload, and close the
 * cursor and client in finally. Text configs come from the binary column decoded as US-ASCII, and
 * XML configs come from the xml column read as a string. No matching row, no provider, or an
 * exception all yield ("0", "").
 */
package com.android.rusconfig

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils
import java.nio.charset.Charset
import libcore.io.IoUtils

object RusUtil {
    private const val FORMAT_US_ASCII = "US-ASCII"

    /**
     * The text payload comes from a blob column; a null blob gives an empty string.
     */
    @JvmStatic
    fun loadTextRusConfig(context: Context, filterName: String?): Pair<String, String> {
        val columnNames = arrayOf("version", "binary")
        var cursor: Cursor? = null
        var provider: ContentProviderClient? = null
        try {
            val uri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
            // If no client can be acquired, provider is null, the query is skipped and the default
            // pair is returned.
            provider = context.contentResolver.acquireUnstableContentProviderClient(uri)
            cursor = provider?.query(uri, columnNames, "filtername=?", arrayOf(filterName), null)
            // Only the first matching row is read, and any further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                val versionIndex = cursor.getColumnIndex("version")
                val binaryIndex = cursor.getColumnIndex("binary")
                val rusRomVersion = cursor.getString(versionIndex)
                val binary = cursor.getBlob(binaryIndex)
                // The bytes are decoded as US-ASCII, matching FORMAT_US_ASCII.
                val configText = binary?.let { String(it, Charset.forName(FORMAT_US_ASCII)) } ?: ""
                LogUtils.d(
                    "RusBaseConfigManager",
                    "loadRusRomList rusRomVersion:$rusRomVersion, filterName:$filterName"
                )
                return Pair(rusRomVersion, configText)
            }
        } catch (e: Exception) {
            LogUtils.e("RusBaseConfigManager", "loadRusRomList e:$e")
        } finally {
            // Closing in finally releases the cursor and client whether the method returns a row,
            // finds none or throws.
            IOUtils.closeSilently(cursor)
            IoUtils.closeQuietly(provider)
        }
        // The fallback reports version "0" with empty text.
        return Pair("0", "")
    }

    /**
     * Same query path as loadTextRusConfig, but the payload is read as a string from the xml
     * column instead of a blob.
     */
    @JvmStatic
    fun loadXmlRusConfig(context: Context, filterName: String?): Pair<String, String> {
        val columnNames = arrayOf("version", "xml")
        var cursor: Cursor? = null
        var provider: ContentProviderClient? = null
        try {
            val uri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
            provider = context.contentResolver.acquireUnstableContentProviderClient(uri)
            cursor = provider?.query(uri, columnNames, "filtername=?", arrayOf(filterName), null)
            if (cursor != null && cursor.moveToFirst()) {
                val versionIndex = cursor.getColumnIndex("version")
                val binaryIndex = cursor.getColumnIndex("xml")
                val rusRomVersion = cursor.getString(versionIndex)
                val configText = cursor.getString(binaryIndex)
                LogUtils.d(
                    "RusBaseConfigManager",
                    "loadRusRomList rusRomVersion:$rusRomVersion, filterName:$filterName"
                )
                return Pair(rusRomVersion, configText)
            }
        } catch (e: Exception) {
            LogUtils.e("RusBaseConfigManager", "loadRusRomList e:$e")
        } finally {
            IOUtils.closeSilently(cursor)
            IoUtils.closeQuietly(provider)
        }
        // The fallback reports version "0" with empty text, the same as the text loader.
        return Pair("0", "")
    }
}
