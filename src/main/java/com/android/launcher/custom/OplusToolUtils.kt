package com.android.launcher.custom

import android.content.Context
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.model.data.ItemInfo
import kotlin.jvm.JvmStatic

/**
 * Implements IBrandExt without overriding anything, so every brand hook here yields the interface
 * defaults.
 */
object OplusToolUtils : IBrandExt {
    /**
     * Whether the given info is an AiNote shortcut.
     * @param info
     * @return whether this info is AiNoteShortCut
     */
    @JvmStatic
    fun isAiNoteShortCut(info: ItemInfo): Boolean {
        // The result depends only on the device flag; info is not inspected.
        return FeatureOption.isRLMDevice
    }

    /**
     * Whether the SpeedDial widget is installed
     * @param context
     * @return is installed
     */
    @JvmStatic
    fun isSpeedDialWidgetInstalled(context: Context): Boolean? {
        // Declared nullable, yet this body never returns null.
        return AppFeatureUtils.isRLMDevice()
    }

    /**
     * Has no body, so the flag passed in is discarded.
     */
    @JvmStatic
    fun setIsLoadIsSpeedDialWidget(isLoadIsSpeedDialWidget: Boolean) {
    }
}
