/*
 * Holds averaged saturation, averaged brightness and a percentage, each defaulting to zero.
 */
package com.android.launcher.bean

data class StatusBarDataBean(
    val averageSaturation: Int = 0,  // 平均饱和度
    val averageBrightness: Int = 0,     // 平均亮度
    val percentage: Int = 0,
)
