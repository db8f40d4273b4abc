/*
 * Item info that always targets one fixed activity and its package, with its item type and id set
 * to fixed values when it is constructed.
 */
package com.android.launcher3.model.data

import android.content.ComponentName

class BreenoItemInfo() : ItemInfo() {

    private val mTargetComponent = ComponentName(
        "com.heytap.speechassist",
        "com.heytap.speechassist.aichathome.chat.ui.AIChatHomeActivity"
    )

    init {
        itemType = 106
        id = 0xffffff
    }

    override fun getTargetComponent(): ComponentName {
        return mTargetComponent
    }

    override fun getTargetPackage(): String {
        return "com.heytap.speechassist"
    }

}
