package com.android.launcher3.folder

import com.android.common.LauncherApplication
import com.android.launcher3.R

/** Sizes the folder icon takes while the page is scaled by the hide animation. */
object HideAnimController {

    /** The touch area of a folder icon on the scaled page, in px. */
    @JvmStatic
    val SCALE_FOLDER_ICON_TOUCH_SIZE: Float
        get() = LauncherApplication.getAppContext().resources
            .getDimension(R.dimen.hide_anim_folder_icon_touch_size)

    /** The height of a card icon on the scaled page, in px. */
    @JvmStatic
    val SCALE_CARD_ICON_HEIGHT: Int
        get() = LauncherApplication.getAppContext().resources
            .getDimensionPixelSize(R.dimen.hide_anim_card_icon_height)
}
