/*
 * Bottom sheet dialog that keeps two flags about a small screen, meaning a smallest width under
 * 480dp: one for landscape and one for portrait. The flags are recomputed from the resources
 * configuration when the dialog attaches to its window. They are also recomputed from the
 * configuration passed in on each layout update after a configuration change.
 */
package com.garberex.appcompat.statement

import android.content.res.Configuration
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils

/**
 * Api class for individual statement dialog
 *
 */
open class COUIIndividualStatementDialog protected constructor(

) : COUIBottomSheetDialog(null) {

    /**
     * At most one of these two flags can be true, since both need a smallest width under 480 and
     * they test opposite orientations.
     */
    private var smallScreenLandscape = false
    private var smallScreenPortrait = false

    private fun updateSmallScreenState(configuration: Configuration) {
        val smallScreenLandscape =
            configuration.smallestScreenWidthDp < 480 && !COUIPanelMultiWindowUtils
                .isPortrait(configuration)
        if (this.smallScreenLandscape != smallScreenLandscape) {
            this.smallScreenLandscape = smallScreenLandscape
            throw NullPointerException()
        }
        val smallScreenPortrait =
            configuration.smallestScreenWidthDp < 480 && COUIPanelMultiWindowUtils
                .isPortrait(configuration)
        if (this.smallScreenPortrait != smallScreenPortrait) {
            this.smallScreenPortrait = smallScreenPortrait
            throw NullPointerException()
        }
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val configuration = context.resources.configuration
        updateSmallScreenState(configuration)
    }

    final override fun updateLayoutWhileConfigChange(configuration: Configuration) {
        super.updateLayoutWhileConfigChange(configuration)
        updateSmallScreenState(configuration)
    }

    /**
     * The callback to notify the button is clicked
     * */
    interface OnButtonClickListener

    companion object
}
