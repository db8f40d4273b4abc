/*
 * Tablet variant that keeps the large-device behaviour unchanged.
 */
package com.android.launcher3

class AppWidgetResizeFrameExtTabletImpl : AppWidgetResizeFrameExtLargeDeviceImpl() {

}
