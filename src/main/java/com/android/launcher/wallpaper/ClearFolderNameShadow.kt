/*
 * Clears the shadow layer on a folder icon's name label. Any view that is not a folder icon throws
 * ClassCastException.
 */
package com.android.launcher.wallpaper

import android.view.View
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.folder.FlexibleFolderIcon

private fun clearFolderNameShadow(view: View) {
    (view as FlexibleFolderIcon).let { folderIcon ->
        (folderIcon.folderName as OplusBubbleTextView).clearShadowLayer()
    }
}
