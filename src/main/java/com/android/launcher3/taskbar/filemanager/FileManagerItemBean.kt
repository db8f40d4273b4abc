package com.android.launcher3.taskbar.filemanager

/**
 * @Description 文件夹详情的参数
 */
data class FileManagerItemBean(val currentDir: String?, val fileType: Int, val categoryType: Int, val position: Int)
