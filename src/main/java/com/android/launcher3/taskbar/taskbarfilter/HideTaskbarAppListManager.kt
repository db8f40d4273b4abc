/*
 * Keeps an in-memory list of activity names parsed from a versioned XML document.
 * loadHideTaskbarNewestList fetches one copy of the XML from a content provider and another from
 * the app's assets, and reads only the version number of each through parseFromXML. It passes the
 * copy with the higher version to updateList, which parses its activity entries into a temporary
 * list. The shared list that getList returns is replaced only when that parse succeeds.
 * isDelayShowingPage answers from a fixed map and does not use the loaded list.
 */
package com.android.launcher3.taskbar.taskbarfilter

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

import androidx.fragment.app.ErrorAndDebugLog

import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.util.ExceptionLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.FileOperationUtils
import com.oplus.basecommon.util.IOUtils

import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.util.concurrent.CopyOnWriteArrayList

import libcore.io.IoUtils

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object HideTaskbarAppListManager {
    private const val ROM_UPDATE_LIST_URI = "content://com.oplus.romupdate.provider.db/update_list"
    const val HIDE_TASKBAR_APP_LIST_FILE_NAME = "launcher_app_list_for_hide_taskbar_view_local"
    private const val XML_TAG_STRING_ARRAY_NAME = "string-array"
    private const val XML_TAG_STRING_ITEM = "activity"
    private const val XML_ATTR_VALUE_DEFAULT_SWITCH_ON = "activity_name"
    private const val XML_TAG_STRING_VERSION = "version"
    private const val DUMP_FORBIDDEN_UNINSTALL_LIST = false
    private const val TAG = "HideTaskbarAppListManager"
    private const val PARSE_ERROR_CODE = -1
    private const val LOCAL_HIDE_TASKBAR_APP_LIST_FILE_NAME = "launcher_app_list_for_hide_taskbar_view_local"
    /**
     * Copy-on-write list, so callers of getList can iterate while updateList replaces its
     * contents; getList returns this list itself, not a snapshot.
     */
    private val mHideTaskbarAppList: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Maps a task's activity class name to the single page whose resumption isDelayShowingPage
     * accepts for that task.
     */
    private val delayShowingPages: Map<String, String> =
        mapOf("com.oplus.camera.Camera" to "com.oppo.gallery3d.app.ViewGallery")


    /**
     * Reads the bundled asset file into a string and returns null on any failure, such as a
     * missing asset; the stream is closed in every case.
     */
    private fun loadDefaultList(context: Context): String? {
        var inputStream: InputStream? = null
        val assetsManager = context.assets
        try {
            inputStream = assetsManager.open(LOCAL_HIDE_TASKBAR_APP_LIST_FILE_NAME)
            return FileOperationUtils.inputStream2String(inputStream)
        } catch (e: Exception) {
            LogUtils.w(TAG, "loadDefaultList, Exception = $e")
        } finally {
            if (inputStream != null) {
                IoUtils.closeQuietly(inputStream)
            }
        }
        return null
    }

    /**
     * Does nothing when context is null or the taskbar feature is off. If the provider has no
     * data, its version stays PARSE_ERROR_CODE, so the asset copy is chosen. If the asset copy is
     * empty, the list is left unchanged, even when provider data exists.
     */
    @JvmStatic
    fun loadHideTaskbarNewestList(context: Context?) {
        if (context == null) {
            LogUtils.w(TAG, "loadHideTaskbarNewestList, context is null!")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadHideTaskbarNewestList after synchronized")
        }
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return
        }
        val romUpdataXmlString = loadRUSList(context)
        var romUpdateVersion = PARSE_ERROR_CODE
        if (!TextUtils.isEmpty(romUpdataXmlString)) {
            romUpdateVersion = parseFromXML(romUpdataXmlString, true, null)
        } else {
            LogUtils.d(TAG, "loadHideTaskbarNewestList, romUpdataXmlString is empty!")
        }
        val defaultXmlString = loadDefaultList(context)
        if (!TextUtils.isEmpty(defaultXmlString)) {
            val defaultVersion = parseFromXML(defaultXmlString, true, null)
            // A strict comparison, so a tie picks the asset copy: provider 5 against asset 3 picks
            // the provider, but 4 against 4 picks the asset. When both versions are -1, the asset
            // copy is picked and updateList then keeps the old list.
            val selectedXmlString: String? = if (romUpdateVersion > defaultVersion) {
                romUpdataXmlString
            } else {
                defaultXmlString
            }
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.a(romUpdateVersion, defaultVersion, "loadNewestList, romUpdateVersion = ", ", defaultVersion = ", TAG)
            }
            if (!TextUtils.isEmpty(selectedXmlString)) {
                updateList(selectedXmlString!!)
            } else {
                LogUtils.w(TAG, "loadNewestList, selectedXmlString is empty!")
            }
        } else {
            LogUtils.w(TAG, "loadHideTaskbarNewestList, defaultXmlString is empty!")
        }
    }

    /**
     * Returns the xml column of the first row whose filtername matches the list name, or an empty
     * string when the provider is missing, no row matches, or the query throws.
     */
    private fun loadRUSList(context: Context): String {
        var romXmlString = ""
        var cursor: Cursor? = null
        val contentResolver = context.contentResolver
        var updateProvider: ContentProviderClient? = null
        val projection = arrayOf(XML_TAG_STRING_VERSION, "xml")
        try {
            // Acquires an unstable client, so a crash in the provider process surfaces here as an
            // exception instead of taking this process down. The client is closed in the finally
            // block.
            updateProvider = contentResolver.acquireUnstableContentProviderClient(Uri.parse(ROM_UPDATE_LIST_URI))
            if (updateProvider != null) {
                val updateUri = Uri.parse(ROM_UPDATE_LIST_URI)
                cursor = updateProvider.query(updateUri, projection,
                    "filtername='$HIDE_TASKBAR_APP_LIST_FILE_NAME'", null, null)
            }
            if (null != cursor && cursor.moveToFirst()) {
                // This column index is only logged; the version used later is parsed from the XML
                // text itself.
                val versionIndex = cursor.getColumnIndex(XML_TAG_STRING_VERSION)
                romXmlString = cursor.getString(cursor.getColumnIndex("xml"))
                if (LogUtils.isLoggableDebug()){
                    LogUtils.d(TAG, "loadRUSList versionIndex = $versionIndex")
                }
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "loadRUSList, Exception = $e")
        } finally {
            IOUtils.closeSilently(cursor)
            try {
                updateProvider?.close()
            } catch (e: Exception) {
                ExceptionLogger.b("loadRUSList, Exception = ", TAG, e)
            }
        }
        return romXmlString
    }

    /**
     * Returns the integer inside the version tag, or PARSE_ERROR_CODE on empty input, a parse
     * failure, or a missing or non-numeric version. When onlyParseVersion is false, the list is
     * cleared first and then filled with the text of each activity tag.
     */
    private fun parseFromXML(xmlString: String?, onlyParseVersion: Boolean, defaultHideTaskbarAppList: MutableList<String>?): Int {
        if (TextUtils.isEmpty(xmlString)) {
            LogUtils.w(TAG, "parseFromXML, xmlString is empty!")
            return PARSE_ERROR_CODE
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.a("parseFromXML, onlyParseVersion = ", TAG, onlyParseVersion)
        }
        if (!onlyParseVersion && null != defaultHideTaskbarAppList) {
            defaultHideTaskbarAppList.clear()
        }
        var parserVersion = ""
        try {
            val factory = XmlPullParserFactory.newInstance()
            val xmlPullParser = factory.newPullParser()
            val stringReader = StringReader(xmlString)
            xmlPullParser.setInput(stringReader)
            // Moves to the first start tag, skipping any prolog and whitespace before the loop
            // begins reading events.
            xmlPullParser.nextTag()
            var type = xmlPullParser.eventType
            var parser = xmlPullParser.name
            var switchOnValue: String? = null
            while (type != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == type) {
                    if (XML_TAG_STRING_VERSION == parser) {
                        parserVersion = xmlPullParser.nextText()
                    } else if (!onlyParseVersion) {
                        if (XML_TAG_STRING_ARRAY_NAME == parser) {
                            // Takes the first attribute of each string-array tag, whatever its
                            // name. The value stays set for the tags that follow until the next
                            // string-array tag replaces it.
                            switchOnValue = xmlPullParser.getAttributeValue(0)
                        }
                        if (null != switchOnValue) {
                            // Only activity tags inside an array whose first attribute equals
                            // activity_name are collected; arrays with any other value are
                            // skipped.
                            if (XML_ATTR_VALUE_DEFAULT_SWITCH_ON == switchOnValue && XML_TAG_STRING_ITEM == parser) {
                                val packageName = xmlPullParser.nextText()
                                defaultHideTaskbarAppList?.add(packageName!!)
                            }
                        }
                    }
                }
                type = xmlPullParser.next()
                parser = xmlPullParser.name
            }
            // An absent version tag leaves the string empty, so toInt throws
            // NumberFormatException, which is caught below, and the method returns -1 even when
            // items were collected.
            return parserVersion.toInt()
        } catch (e: XmlPullParserException) {
            LogUtils.w(TAG, "parseFromXML, XmlPullParserException = $e")
        } catch (e: IOException) {
            LogUtils.w(TAG, "parseFromXML, IOException = $e")
        } catch (e: NumberFormatException) {
            LogUtils.w(TAG, "parseFromXML, NumberFormatException = $e")
        } catch (e: Exception) {
            ErrorAndDebugLog.logError("parseFromXML, Exception = ", TAG, e)
        }
        return PARSE_ERROR_CODE
    }

    /**
     * Parses into a fresh list first, so a failed parse leaves the previously loaded entries in
     * place.
     */
    private fun updateList(xmlString: String) {
        val hideTaskbarAppList: MutableList<String> = ArrayList()
        val result = parseFromXML(xmlString, false, hideTaskbarAppList)
        if (PARSE_ERROR_CODE == result) {
            return
        }
        mHideTaskbarAppList.clear()
        mHideTaskbarAppList.addAll(hideTaskbarAppList)
        LogUtils.d(TAG, "mHideTaskbarAppList:$mHideTaskbarAppList")
    }

    fun getList(): List<String> {
        return mHideTaskbarAppList
    }

    /**
     * Whether [resumingActivityName] is the page registered as a delayed showing page for [targetName].
     *
     * @param targetName The activity name of the recent task
     */
    fun isDelayShowingPage(targetName: String?, resumingActivityName: String?): Boolean {
        // The map lookup yields null for an unregistered target, so the result is true only when
        // resumingActivityName is also null.
        if (targetName != null) {
            val delayActivity = delayShowingPages[targetName]
            return delayActivity == resumingActivityName
        }
        return false
    }
}
