package com.android.launcher3.folder.big

import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.PreviewItemManager

/**
 * Preview item manager of a big folder icon: lays the previewed items out on the icon's grid and
 * keeps the rectangle of each one.
 */
open class BigFolderPreviewItemManager(icon: FolderIcon) : PreviewItemManager(icon)
