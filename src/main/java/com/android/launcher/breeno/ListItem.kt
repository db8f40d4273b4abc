/*
 * Holds one selectable list entry, built through chained setters that each return the same
 * instance, and turns it into JSON through toJSONObject. Fields left unset serialize as empty
 * strings, and selected serializes as false.
 */
package com.android.launcher.breeno

import org.json.JSONObject

class ListItem : JsonList {

    private var mItemName: String = ""

    private var mItemSubTitle: String = ""

    private var mParamName: String = ""

    private var mParamValue: String = ""

    private var mSelected: Boolean = false


    fun setItemName(itemName: String): ListItem {
        mItemName = itemName
        return this
    }

    fun setItemSubTitle(itemSubTitle: String): ListItem {
        mItemSubTitle = itemSubTitle
        return this
    }

    fun setParamName(paramName: String): ListItem {
        mParamName = paramName
        return this
    }

    fun setParamValue(paramValue: String): ListItem {
        mParamValue = paramValue
        return this
    }

    fun setSelected(selected: Boolean): ListItem {
        mSelected = selected
        return this
    }

    /**
     * All five keys are always written, so readers see every field even when it keeps its default.
     */
    override fun toJSONObject(): JSONObject {
        return JSONObject().also {
            it.put("itemName", mItemName)
            it.put("itemSubTitle", mItemSubTitle)
            it.put("paramName", mParamName)
            it.put("paramValue", mParamValue)
            it.put("selected", mSelected)
        }
    }
}
