package com.android.launcher3.allapps.colorfilter

/**
 * Accessibility of the colour filter panel of all apps.
 */
class ColorFilterAccessibilityHelper(private val container: OplusColorFilterContainerView)
