/*
 * Holds stateless helpers for big folders. One picks a default background colour from the current
 * theme. One writes a single item back through the model writer of whichever launcher activity
 * exists at the time. One prints that colour and the theme state as a dump line.
 */
package com.android.launcher3.folder.big

import android.content.Context
import android.graphics.Color
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.model.data.ItemInfo
import java.io.FileDescriptor
import java.io.PrintWriter

/**
 * Helpers shared by the big folder icon's views: the default background colour, writing an item
 * of a big folder back to the model, and the dump.
 */
object BigFolderUtil {

    private const val DEFAULT_BG_LIGHT = 0x99FFFFFF.toInt()
    private const val DEFAULT_BG_DARK = 0x66262626

    /** The colour of a big folder's background when no wallpaper colour applies. */
    @JvmStatic
    fun getBigFolderDefaultBgColor(context: Context): Int =
        if (Utilities.isDarkTheme(context)) DEFAULT_BG_DARK else DEFAULT_BG_LIGHT

    /** Writes [info]'s place and rank in its big folder to the database. */
    @JvmStatic
    fun updateItemDatabase(info: ItemInfo?) {
        // A null item is ignored, and with no created launcher activity or no model writer the
        // write is skipped without error.
        info ?: return
        Launcher.ACTIVITY_TRACKER.getCreatedActivity()?.modelWriter?.updateItemInDatabase(info)
    }

    @JvmStatic
    fun dump(launcher: Launcher, fd: FileDescriptor?, writer: PrintWriter, args: Array<String>?) {
        // transparent is true whenever the chosen colour's alpha is below fully opaque.
        writer.println("BigFolderUtil: defaultBgColor=#" +
            Integer.toHexString(getBigFolderDefaultBgColor(launcher)) +
            ", darkTheme=" + Utilities.isDarkTheme(launcher) +
            ", transparent=" + (Color.alpha(getBigFolderDefaultBgColor(launcher)) < 0xFF))
    }
}
