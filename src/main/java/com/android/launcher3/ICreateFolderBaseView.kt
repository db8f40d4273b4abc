/*
 * Lets an implementer hold a nullable, settable folder preview background.
 */
package com.android.launcher3

import com.android.launcher3.folder.OplusPreviewBackground

interface ICreateFolderBaseView {
    var folderBG: OplusPreviewBackground?
}
