/*
 * Supplies the light folder timings and scales for regular folders. Scale, translation and icon
 * scale use 433 ms in both directions, while the panel fades in over only 300 ms and out over 250
 * ms, so the fades finish before the motion ends. The scale range is wider than for big folders:
 * the panel grows from 0.2 and the icon grows to 3.
 */
package com.android.launcher3.anim.light.animparams

class LightFolderAnimParams(isOpening: Boolean) : FolderAnimParams(isOpening) {

    companion object {
        private const val DURATION_LIGHT_FOLDER_CONTENT_OPEN_ALPHA = 300L // 文件夹展开渐现动画时长
        private const val DURATION_LIGHT_FOLDER_CONTENT_OPEN_SCALE_TRANS = 433L // 文件夹展开缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE = 433L // 文件夹折叠缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_OPEN_ALPHA = 100L // 文件夹图标展开隐藏动画时长
        private const val DURATION_LIGHT_FOLDER_CONTENT_CLOSE_ALPHA = 250L // 文件夹折叠时渐隐动画时长
        private const val DELAY_LIGHT_FOLDER_ICON_CLOSE_ALPHA = 0L // 文件夹折叠时图标延迟多久出现
        private const val MIN_FOLDER_CONTENT_SCALE_LIGHT_ANIM = 0.2f // 文件夹展开折叠动画开始时scale
        private const val MAX_FOLDER_ICON_SCALE_LIGHT_ANIM = 3f // 文件夹展开时scale
        private const val DURATION_LIGHT_FOLDER_ICON_CLOSE_SCALE_TRANS = 433L // 文件夹折叠时图标缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_CLOSE_ALPHA = 433L // 文件夹折叠时图标渐现动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_OPEN_SCALE = 433L // 文件夹图标展开缩放平移动画时长
    }

    /**
     * The fade-in finishes 133 ms before the 433 ms scale and translation.
     */
    override fun getFolderContentOpenAlphaDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN_ALPHA

    override fun getFolderContentOpenScaleDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN_SCALE_TRANS

    override fun getFolderContentOpenTransDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN_SCALE_TRANS

    /**
     * The icon disappears in the first 100 ms of the open, while its scale runs on for 433 ms.
     */
    override fun getFolderIconOpenAlphaDuration() = DURATION_LIGHT_FOLDER_ICON_OPEN_ALPHA

    override fun getFolderIconOpenScaleDuration() = DURATION_LIGHT_FOLDER_ICON_OPEN_SCALE

    override fun getFolderContentCloseScaleDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE

    override fun getFolderContentCloseTransDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE

    override fun getFolderContentCloseAlphaDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_ALPHA

    override fun getFolderIconCloseScaleDuration() = DURATION_LIGHT_FOLDER_ICON_CLOSE_SCALE_TRANS

    override fun getFolderIconCloseAlphaDuration() = DURATION_LIGHT_FOLDER_ICON_CLOSE_ALPHA

    /**
     * With zero delay, the icon starts fading back in at once on close, together with its 433 ms
     * scale.
     */
    override fun getFolderIconCloseAlphaDelay() = DELAY_LIGHT_FOLDER_ICON_CLOSE_ALPHA

    override fun getMaxFolderIconScale() = MAX_FOLDER_ICON_SCALE_LIGHT_ANIM

    override fun getMinFolderContentScale() = MIN_FOLDER_CONTENT_SCALE_LIGHT_ANIM
}
