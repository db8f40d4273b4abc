package com.android.launcher3

/**
 * [com.android.launcher3.AppWidgetResizeFrame] ext for fold-screen
 *
 */
class AppWidgetResizeFrameExtFoldScreenImpl : AppWidgetResizeFrameExtLargeDeviceImpl() {

}
