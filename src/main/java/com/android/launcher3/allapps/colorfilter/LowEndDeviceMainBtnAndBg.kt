package com.android.launcher3.allapps.colorfilter

import android.content.Context

/**
 * The main colour button and its background of the colour filter panel, drawn without effects on
 * low-end devices.
 */
class LowEndDeviceMainBtnAndBg(
    private val container: OplusColorFilterContainerView,
    private val context: Context
)
