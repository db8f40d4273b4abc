/*
 * Supplies the light folder timings and scales for big folders. Compared with
 * LightFolderAnimParams, the panel opens faster, with alpha, scale and translation all at 400 ms.
 * It also uses a milder scale range: 0.5 to 1 for the panel and 1 to 2 for the icon.
 */
package com.android.launcher3.anim.light.animparams

class LightBigFolderAnimParams(isOpening: Boolean) : FolderAnimParams(isOpening) {

    companion object {
        private const val DURATION_LIGHT_FOLDER_CONTENT_OPEN = 400L // 文件夹展开缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE = 433L // 文件夹折叠缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_OPEN_ALPHA = 100L // 文件夹图标展开隐藏动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_OPEN_SCALE = 333L // 文件夹图标展开缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_CONTENT_CLOSE_ALPHA = 250L // 文件夹折叠时渐隐动画时长
        private const val DELAY_LIGHT_FOLDER_ICON_CLOSE_ALPHA = 0L // 文件夹折叠时图标延迟多久出现
        private const val MIN_FOLDER_CONTENT_SCALE_LIGHT_ANIM = 0.5f // 文件夹展开折叠动画开始时scale
        private const val MAX_FOLDER_ICON_SCALE_LIGHT_ANIM = 2f // 文件夹展开时scale
        private const val DURATION_LIGHT_FOLDER_ICON_CLOSE_SCALE_TRANS = 433L // 文件夹折叠时图标缩放平移动画时长
        private const val DURATION_LIGHT_FOLDER_ICON_CLOSE_ALPHA = 433L // 文件夹折叠时图标渐现动画时长
    }

    override fun getFolderContentOpenScaleDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN

    override fun getFolderContentOpenTransDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN

    /**
     * The icon hides in 100 ms, well before its 333 ms scale and the panel's 400 ms open finish.
     */
    override fun getFolderIconOpenAlphaDuration() = DURATION_LIGHT_FOLDER_ICON_OPEN_ALPHA

    override fun getFolderIconOpenScaleDuration() = DURATION_LIGHT_FOLDER_ICON_OPEN_SCALE

    override fun getFolderContentOpenAlphaDuration() = DURATION_LIGHT_FOLDER_CONTENT_OPEN

    override fun getFolderContentCloseScaleDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE

    override fun getFolderContentCloseTransDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_TRANS_SCALE

    /**
     * On close, the panel fades out in 250 ms while its scale and translation, and the icon's
     * scale and fade, all run 433 ms with no delay.
     */
    override fun getFolderContentCloseAlphaDuration() = DURATION_LIGHT_FOLDER_CONTENT_CLOSE_ALPHA

    override fun getFolderIconCloseScaleDuration() = DURATION_LIGHT_FOLDER_ICON_CLOSE_SCALE_TRANS

    override fun getFolderIconCloseAlphaDuration() = DURATION_LIGHT_FOLDER_ICON_CLOSE_ALPHA

    override fun getFolderIconCloseAlphaDelay() = DELAY_LIGHT_FOLDER_ICON_CLOSE_ALPHA

    override fun getMaxFolderIconScale() = MAX_FOLDER_ICON_SCALE_LIGHT_ANIM

    override fun getMinFolderContentScale() = MIN_FOLDER_CONTENT_SCALE_LIGHT_ANIM
}
