package com.android.launcher3.allapps.colorfilter

import android.content.Context

/**
 * The colour sub-buttons and their background of the colour filter panel, drawn without effects
 * on low-end devices.
 */
class LowEndDeviceSubBtnsAndBg(
    private val container: OplusColorFilterContainerView,
    private val context: Context
)
