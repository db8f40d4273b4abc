// Stands in for the window manager shell's window decoration extensions on InsetsState.
package com.android.wm.shell.windowdecor.extension

import android.view.InsetsSource
import android.view.InsetsState

/** Whether any source of the insets type is visible (or, with none, whether it is by default). */
fun InsetsState.isVisible(type: Int): Boolean {
    for (i in 0 until sourceSize()) {
        val source: InsetsSource = sourceAt(i)
        if (source.type == type) {
            return source.isVisible
        }
    }
    return (android.view.WindowInsets.Type.defaultVisible() and type) != 0
}
