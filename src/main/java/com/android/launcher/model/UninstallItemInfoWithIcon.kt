/*
 * Wraps a launcher item with an optional retain text, a selection flag that defaults to true, and
 * a view type that is APPLICATION or SHORTCUT.
 */
package com.android.launcher.model

import com.android.launcher3.model.data.ItemInfoWithIcon

open class UninstallItemInfoWithIcon constructor(
    var itemInfoWithIcon: ItemInfoWithIcon,
    var retainInfo: String? = "",
    var selectFlag: Boolean = true,
    var viewType: Int = APPLICATION
){

    /**
     * viewType 分为两种 一种是App 另外一种是快捷方式
     */
    constructor(itemInfoWithIcon: ItemInfoWithIcon, selectFlag: Boolean,viewType:Int) :
            this(itemInfoWithIcon, "", selectFlag,viewType)

    companion object{

        const val APPLICATION = 0
        const val SHORTCUT = 1
    }

}
