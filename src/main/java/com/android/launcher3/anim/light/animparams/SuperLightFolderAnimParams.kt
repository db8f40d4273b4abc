/*
 * Supplies the super light folder timings: the panel scales from 0.9 and fades in over 360 ms.
 * Getters that are not overridden keep the base zero, so translation, every icon duration and the
 * icon scale stay 0.
 */
package com.android.launcher3.anim.light.animparams

class SuperLightFolderAnimParams(isOpening: Boolean) : FolderAnimParams(isOpening) {

    companion object {
        const val MIN_FOLDER_CONTENT_SCALE_SUPER_LIGHT_ANIM = 0.9f
        const val DURATION_SUPER_LIGHT_FOLDER_OPEN = 360L
        const val DURATION_SUPER_LIGHT_FOLDER_CLOSE = 360L

        const val DURATION_200 = 200L
        const val DURATION_300 = 300L
    }

    override fun getFolderContentOpenAlphaDuration() = DURATION_SUPER_LIGHT_FOLDER_OPEN

    override fun getFolderContentOpenScaleDuration() = DURATION_SUPER_LIGHT_FOLDER_OPEN

    override fun getFolderContentCloseScaleDuration() = DURATION_SUPER_LIGHT_FOLDER_CLOSE

    /**
     * The fade-out ends 160 ms before the 360 ms close scale.
     */
    override fun getFolderContentCloseAlphaDuration() = DURATION_200

    override fun getMinFolderContentScale() = MIN_FOLDER_CONTENT_SCALE_SUPER_LIGHT_ANIM
}
