/*
 * Holds one item's title, package, class, grid cell and user identifier, is Java-serializable, and
 * converts to and from a Gson JsonObject. The shared-prefs methods and the whitelist methods both
 * go through the same private toJson and parse, so both formats use the same six keys.
 */
package com.android.launcher.powersave.model

import com.google.gson.JsonObject
import java.io.Serializable

class SuperPowerSaveModelItemInfo : Serializable
{
    @JvmField
    var title: CharSequence? = null
    @JvmField
    var packageName: String? = null
    @JvmField
    var className: String? = null
    // cellX and cellY start at -1, and parse keeps -1 when the JSON has no cell key.
    @JvmField
    var cellX = -1
    @JvmField
    var cellY = -1
    @JvmField
    var userIdentifier = 0

    //存入SharePrefs
    fun toJsonForSharePrefs(): JsonObject = toJson()

    //存入白名单
    fun toJsonForWhiteList(): JsonObject = toJson()

    private fun toJson(): JsonObject
    {
        val jsonObject = JsonObject()
        // A null title is written as the string "null" by Kotlin's nullable toString, so parse
        // reads it back as that text.
        jsonObject.addProperty(KEY_TITLE, title.toString())
        jsonObject.addProperty(KEY_PACKAGE_NAME, packageName)
        jsonObject.addProperty(KEY_CLASS_NAME, className)
        jsonObject.addProperty(KEY_CELLX, cellX)
        jsonObject.addProperty(KEY_CELLY, cellY)
        jsonObject.addProperty(KEY_USERIDENTIFIER, userIdentifier)
        return jsonObject
    }

    companion object
    {
        // Fixes the serialization version id, so serialized instances stay readable as long as
        // this value is unchanged.
        private const val serialVersionUID = 1L
        private const val KEY_TITLE = "title"
        private const val KEY_PACKAGE_NAME = "packageName"
        private const val KEY_CLASS_NAME = "className"
        private const val KEY_CELLX = "cellX"
        private const val KEY_CELLY = "cellY"
        private const val KEY_USERIDENTIFIER = "userIdentifier"
        fun parseForSharePrefs(jsonElement: JsonObject?): SuperPowerSaveModelItemInfo?
        {
            return parse(jsonElement)
        }

        fun parseForWhiteList(jsonObject: JsonObject?): SuperPowerSaveModelItemInfo?
        {
            return parse(jsonObject)
        }

        // A null object gives null. Each key that is missing keeps its default: for example, JSON
        // with only packageName yields null title and class, cells -1, -1 and user 0.
        private fun parse(jsonObject: JsonObject?): SuperPowerSaveModelItemInfo?
        {
            if (jsonObject == null)
            {
                return null
            }
            val modelItemInfo = SuperPowerSaveModelItemInfo()
            val title = jsonObject.get(KEY_TITLE)
            if (title != null)
            {
                modelItemInfo.title = title.asString
            }
            val packageName = jsonObject.get(KEY_PACKAGE_NAME)
            if (packageName != null)
            {
                modelItemInfo.packageName = packageName.asString
            }
            val className = jsonObject.get(KEY_CLASS_NAME)
            if (className != null)
            {
                modelItemInfo.className = className.asString
            }
            val cellX = jsonObject.get(KEY_CELLX)
            if (cellX != null)
            {
                modelItemInfo.cellX = cellX.asInt
            }
            val cellY = jsonObject.get(KEY_CELLY)
            if (cellY != null)
            {
                modelItemInfo.cellY = cellY.asInt
            }
            val userIdentifier = jsonObject.get(KEY_USERIDENTIFIER)
            if (userIdentifier != null)
            {
                modelItemInfo.userIdentifier = userIdentifier.asInt
            }
            return modelItemInfo
        }
    }

    // The title is printed unquoted, while packageName and className are wrapped in single quotes.
    override fun toString(): String
    {
        return ("SuperPowerSaveModelItemInfo{" + "title=" + title
                + ", packageName='" + packageName + '\''
                + ", className='" + className + '\''
                + ", cellX=" + cellX
                + ", cellY=" + cellY
                + ", userIdentifier=" + userIdentifier
                + '}')
    }
}
