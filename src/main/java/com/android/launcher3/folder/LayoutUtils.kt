package com.android.launcher3.folder

/** Layout timings shared by the folder icons. */
object LayoutUtils {
    /** How long a folder icon's background shrinks or grows back (as its multiply shader does). */
    const val BG_ANIM_DURATION = 150L
}
