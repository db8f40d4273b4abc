/*
 * Parses an XML config string into a RusXml2Config that the base manager holds. Elements inside a
 * string-array become Items of an ItemArray keyed by the array's first attribute. Other leaf
 * elements become tag/value Config entries, and the version element's text is returned as an int.
 * A pull parser walks the events once, and activeItemArray is the state that routes each start
 * tag: it is set at a string-array start and cleared at its end tag. A version-only request stops
 * at the first version element and leaves the passed config untouched.
 */
package com.android.rusconfig

import android.content.Context
import android.text.TextUtils
import com.android.common.debug.DebugLog2
import com.oplus.basecommon.log.LogUtils
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Hands the base class an empty RusXml2Config as its starting value.
 */
open class RusBaseXmlType2ConfigManager : RusBaseXmlConfigManager<RusBaseXmlType2ConfigManager.RusXml2Config>(RusXml2Config()) {


    data class RusXml2Config(
        val itemArrays: MutableList<ItemArray> = mutableListOf(),
        val configList: MutableList<Config> = mutableListOf()
    ) {
        override fun toString(): String = "RusXml2Config{" +
                "itemArrays:${itemArrays.toTypedArray().contentToString()}, " +
                "configList:${configList.toTypedArray().contentToString()}" +
                "}"
    }

    open class KeyWithName(
        val name: String = ""
    ) {
        /**
         * Objects must share a runtime class, and for ItemArray the names must also match; this
         * lets contains() find an earlier array with the same name.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return other !is ItemArray || name == other.name
        }

        /**
         * Hashes by name alone so the hash agrees with the name-based equality used for ItemArray.
         */
        override fun hashCode(): Int {
            return name.hashCode()
        }
    }

    /**
     * tag defaults to string-array, and name is the key taken from the array element's first
     * attribute.
     */
    class ItemArray(
        val tag: String = "string-array",
        name: String,
        val list: MutableList<Item> = mutableListOf()
    ) : KeyWithName(name) {
        override fun toString(): String {
            return "ItemArray=tag:$tag, name:$name, list:${list.toTypedArray().contentToString()}"
        }
    }

    /**
     * name1, name2 and name3 hold the element's first three attribute values in order, and any
     * unused ones stay empty.
     */
    data class Item(
        val tag: String = "",
        val name1: String = "",
        val name2: String = "",
        val name3: String = ""
    ) {
        override fun toString(): String {
            return "Item=tag:$tag, name1:$name1, name2:$name2, name3:$name3"
        }
    }

    data class Config(
        val tag: String = "",
        val value: String = ""
    ) {
        override fun toString(): String {
            return "Config=tag:$tag, value:$value"
        }
    }

    /**
     * These tags are structure or metadata and never become data; string-array is listed so an
     * array's opening element is not also recorded as an item or a config.
     */
    private fun isConfigItemTag(tag: String) = tag !in arrayOf(
        "filter-conf", "version", "isOpen", "filter-name", "string-array"
    )

    /**
     * The same excluded set decides which elements inside an array become Items.
     */
    private fun isStringItemTag(tag: String) = isConfigItemTag(tag)

    override fun parseConfigData(
        configString: String,
        onlyParseVersion: Boolean,
        parsedRusConfig: RusXml2Config?
    ): Int? {
        // A null or empty string returns -1 without parsing.
        if (TextUtils.isEmpty(configString)) {
            LogUtils.e("RusBaseConfigManager", "parseConfigData, xmlString is empty!")
            return -1
        }
        try {
            var version = ""
            // The lists are reset only for a full parse, so a version-only call leaves earlier
            // results in place.
            if (!onlyParseVersion) {
                parsedRusConfig?.itemArrays?.clear()
                parsedRusConfig?.configList?.clear()
            }
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(StringReader(configString))
            // nextTag moves to the root element, so the first eventType handled is START_TAG.
            parser.nextTag()
            var type = parser.eventType
            var activeItemArray: ItemArray? = null
            while (type != XmlPullParser.END_DOCUMENT) {
                when (type) {
                    XmlPullParser.START_TAG -> {
                        when {
                            "version" == parser.name -> {
                                // nextText consumes the text through the end tag; in version-only
                                // mode the method returns here, so <version>12</version> gives 12.
                                version = parser.nextText()
                                if (onlyParseVersion) {
                                    return version.toInt()
                                }
                            }

                            // Version-only parses and calls with no target config skip every other
                            // element.
                            onlyParseVersion || parsedRusConfig == null -> {}
                            else -> {
                                val itemArrays = parsedRusConfig.itemArrays
                                if ("string-array" == parser.name) {
                                    // The first attribute keys the array, and an array element
                                    // with no attributes is keyed as string-array.
                                    val tag =
                                        if (parser.attributeCount > 0) parser.getAttributeValue(0) else "string-array"
                                    activeItemArray = ItemArray(
                                        name = tag
                                    )
                                    // Because equality is by name, a second array with a name
                                    // already seen is not added again.
                                    if (!itemArrays.contains(activeItemArray)) {
                                        itemArrays.add(activeItemArray)
                                    }
                                }
                                // Attributes beyond the third are dropped, so <item a="x" b="y"
                                // c="z" d="w"/> gives Item(item, x, y, z); an element with no
                                // attributes yields nothing.
                                val item = if (isStringItemTag(parser.name) && activeItemArray != null) {
                                    when {
                                        parser.attributeCount > 2 -> Item(
                                            parser.name,
                                            parser.getAttributeValue(0),
                                            parser.getAttributeValue(1),
                                            parser.getAttributeValue(2)
                                        )

                                        parser.attributeCount > 1 -> Item(
                                            parser.name,
                                            parser.getAttributeValue(0),
                                            parser.getAttributeValue(1)
                                        )

                                        parser.attributeCount > 0 -> Item(
                                            parser.name,
                                            parser.getAttributeValue(0)
                                        )

                                        else -> null
                                    }
                                } else null
                                if (itemArrays.contains(activeItemArray) && item != null) {
                                    activeItemArray?.list?.add(item)
                                }
                                // Outside an array, a remaining element becomes a Config with its
                                // text, so <timeout>30</timeout> gives Config(timeout, 30);
                                // nextText throws if the element has child elements, which ends
                                // the parse with -1.
                                if (isConfigItemTag(parser.name) && activeItemArray == null) {
                                    val value = parser.nextText()
                                    val config = Config(parser.name, value)
                                    parsedRusConfig.configList.add(config)
                                }
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        // Closing the array stops item collection, so later leaf elements go to
                        // configList.
                        if ("string-array" == parser.name) {
                            activeItemArray = null
                        }
                    }
                }
                type = parser.next()
            }
            // This is reached after a full parse; if no version element was seen, the empty string
            // fails toInt and the catch turns that into -1.
            return version.toInt()
        } catch (e: Throwable) {
            // Any parser or number-format error is logged here, and the method falls through to
            // return -1.
            DebugLog2.e("parseConfigData, e:", "RusBaseConfigManager", e)
        }
        return -1
    }

    /**
     * Empties the changed config's lists after the base reset, so no parsed items survive.
     */
    override fun clearAll() {
        super.clearAll()
        getChangedRusConfig().itemArrays.clear()
        getChangedRusConfig().configList.clear()
    }

    /**
     * No local version is provided, so this always returns null.
     */
    override fun getLocalVersion(context: Context): Int? {
        return null
    }
}
