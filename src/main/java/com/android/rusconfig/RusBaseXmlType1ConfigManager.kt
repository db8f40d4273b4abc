/*
 * Turns an XML configuration string into a RusXmlConfig, which holds named string arrays of tagged
 * items and named config lists of name/value entries, or reads only the document's version number.
 * parseConfigData walks the document with a pull parser. It tracks the currently open string-array
 * and config-list, so child elements are appended to them until their end tags reset the tracking.
 * Arrays and lists are matched by name alone through KeyWithName. clearAll extends the base reset
 * by emptying the changed config's two collections.
 */
package com.android.rusconfig

import android.text.TextUtils

import com.android.common.debug.DebugLog
import com.oplus.basecommon.log.LogUtils

import java.io.StringReader
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

open class RusBaseXmlType1ConfigManager :
    RusBaseXmlConfigManager<RusBaseXmlType1ConfigManager.RusXmlConfig>(RusXmlConfig()) {
    /**
     * Returns true for every tag except the structural ones listed, so inside an open string-array
     * any other child, such as <item>, becomes an Item whose tag is the element name.
     */
    private fun isStringItemTag(tag: String): Boolean {
        return tag != "filter-conf" && tag != "version" && tag != "isOpen" && tag != "filter-name"
                && tag != "string-array" && tag != XML_TAG_GROUP_CONFIG_LIST
                && tag != XML_TAG_ITEM_CONFIG
    }

    /**
     * Both collections are copy-on-write lists, so iterating them does not fail while another
     * thread adds or clears entries.
     */
    data class RusXmlConfig(
        val itemArrays: MutableList<ItemArray> = CopyOnWriteArrayList(),
        val configLists: MutableList<ConfigList> = CopyOnWriteArrayList()
    ) {
        override fun toString(): String {
            return "RusXmlConfig{itemArrays:${itemArrays.toTypedArray().contentToString()}" +
                    ", configLists:${configLists.toTypedArray().contentToString()}}"
        }
    }

    /**
     * Runs the base reset first, then empties both collections of the object returned by
     * getChangedRusConfig.
     */
    override fun clearAll() {
        super.clearAll()
        getChangedRusConfig().itemArrays.clear()
        getChangedRusConfig().configLists.clear()
    }

    /**
     * Returns the parsed version. It returns -1 for empty input or when any exception is caught,
     * because version is only assigned after the loop finishes.
     */
    override fun parseConfigData(
        configString: String,
        onlyParseVersion: Boolean,
        parsedRusConfig: RusXmlConfig?
    ): Int? {
        if (TextUtils.isEmpty(configString)) {
            LogUtils.e("RusBaseConfigManager", "parseConfigData, xmlString is empty!")
            return -1
        }
        var version = -1
        val e = kotlin.runCatching {
            // Clears only on a full parse, so a version-only call leaves earlier parsed contents
            // in place.
            if (!onlyParseVersion) {
                parsedRusConfig?.itemArrays?.clear()
                parsedRusConfig?.configLists?.clear()
            }
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(StringReader(configString))
            // Moves to the root start tag, skipping any prolog or whitespace, so the loop begins
            // on an element.
            parser.nextTag()
            var event = parser.eventType
            var versionInString = ""
            var currentArray: ItemArray? = null
            var currentConfigList: ConfigList? = null

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("version" == parser.name) {
                        versionInString = parser.nextText()
                        // runCatching is inline, so this return leaves parseConfigData directly.
                        // For example, <version>12</version> yields 12. A non-numeric value
                        // throws, is caught, and gives -1.
                        if (onlyParseVersion) {
                            // 如果只仅仅是解析version，则parse结束
                            return versionInString.toInt()
                        }
                    } else if (!onlyParseVersion && parsedRusConfig != null) {
                        // 直接获取整个config内容
                        val itemArrays = parsedRusConfig.itemArrays

                        if ("string-array" == parser.name) {
                            // Takes the first attribute whatever its name, so <string-array
                            // name="a"> gives "a". Without attributes the name falls back to
                            // "string-array".
                            val name: String = if (parser.attributeCount > 0) {
                                parser.getAttributeValue(0)
                            } else {
                                "string-array"
                            }
                            currentArray = ItemArray(name = name)
                            if (!itemArrays.contains(currentArray)) {
                                itemArrays += currentArray
                            }
                        }
                        if (isStringItemTag(parser.name) && currentArray != null) {
                            // nextText consumes the text and the element's end tag, so the END_TAG
                            // branch below never sees this element.
                            val value = parser.nextText()
                            val item = Item(parser.name, value)
                            if (itemArrays.contains(currentArray)) {
                                currentArray.list?.add(item)
                            }
                        }

                        val configLists = parsedRusConfig.configLists

                        if (XML_TAG_GROUP_CONFIG_LIST == parser.name) {
                            val name: String = if (parser.attributeCount > 0) {
                                parser.getAttributeValue(0)
                            } else {
                                "config_list"
                            }
                            currentConfigList = ConfigList(name = name)
                            if (!configLists.contains(currentConfigList)) {
                                configLists += currentConfigList
                            }
                        }
                        // config elements outside an open config-list are skipped, because
                        // currentConfigList is null there.
                        if (XML_TAG_ITEM_CONFIG == parser.name && currentConfigList != null) {
                            val name: String = if (parser.attributeCount > 0) {
                                parser.getAttributeValue(0)
                            } else {
                                "default"
                            }
                            val value = parser.nextText()
                            val config = Config(name = name, value = value)
                            if (configLists.contains(currentConfigList)) {
                                currentConfigList.list?.add(config)
                            }
                        }

                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Resetting the current container on its end tag keeps later siblings from
                    // being attached to it.
                    if ("string-array" == parser.name) {
                        currentArray = null
                    } else if (XML_TAG_GROUP_CONFIG_LIST == parser.name) {
                        currentConfigList = null
                    }
                }
                event = parser.next()
            }
            // If no version element appeared, the empty string fails toInt, which is caught, and
            // -1 is returned. Whatever was parsed stays in parsedRusConfig.
            version = versionInString.toInt()
        }
        e.exceptionOrNull()?.let {
            DebugLog.log("parseConfigData, e:", "RusBaseConfigManager", it)
        }
        return version
    }

    // Item arrays and config lists are identified by their name only
    open class KeyWithName(val name: String = "") {
        /**
         * The runtime classes must match, so an ItemArray never equals a ConfigList with the same
         * name. Two ItemArrays, or two ConfigLists, are equal when their names match, regardless
         * of tag or list contents.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return when (other) {
                is ItemArray -> {
                    if (name != other.name) return false
                    true
                }
                is ConfigList -> {
                    if (name != other.name) return false
                    true
                }
                else -> {
                    true
                }
            }
        }

        /**
         * Hashes by name only, consistent with the name comparison in equals.
         */
        override fun hashCode(): Int {
            return name.hashCode()
        }

    }

    /**
     * Items are kept in a plain ArrayList, unlike ConfigList, which uses a copy-on-write list.
     */
    class ItemArray(val tag: String = "string-array", name: String, val list: MutableList<Item> = ArrayList()) :
        KeyWithName(name) {
        override fun toString(): String {
            return "ItemArray=tag:$tag, name:$name, list:${list.toTypedArray().contentToString()}"
        }
    }

    data class Item(
        val tag: String = "",
        val value: String = ""
    ) {
        override fun toString(): String {
            return "Item=tag:$tag, value:$value"
        }
    }

    class ConfigList(val tag: String = XML_TAG_GROUP_CONFIG_LIST, name: String, val list: MutableList<Config> = CopyOnWriteArrayList()) :
        KeyWithName(name) {
        override fun toString(): String {
            return "ConfigList=tag:$tag, name:$name, list:${list.toTypedArray().contentToString()}"
        }
    }

    data class Config(
        val tag: String = XML_TAG_ITEM_CONFIG,
        val name: String = "",
        val value: String = ""
    ) {
        override fun toString(): String {
            return "Config=tag:$tag, name:$name, value:$value"
        }
    }

    companion object {
        /**
         * Element names for a group of config entries and for a single entry, whose first
         * attribute becomes the entry name.
         */
        private const val XML_TAG_GROUP_CONFIG_LIST = "config-list"
        private const val XML_TAG_ITEM_CONFIG = "config"
    }
}
