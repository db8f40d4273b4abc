/*
 * Toggle bar state for arranging: it titles the toolbar from the arrange_button string and builds
 * a ToggleBarArrangeUIController. The last controller built is kept in mUiController so
 * uiController can hand it out, and uiController stays null until createUIController has run.
 */
package com.android.launcher.togglebar.state

import com.android.launcher.Launcher
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.R

class ToggleBarArrangeState(launcher: Launcher) :
    ToggleBarBaseState(launcher, ARRANGE_STATE) {

    override fun getToolbarTitle(): String = mLauncher.getString(R.string.arrange_button)

    override fun createUIController(): ToggleBarArrangeUIController {
        val arrangeUIController = ToggleBarArrangeUIController(
            launcher = mLauncher
        )
        mUiController = arrangeUIController
        return arrangeUIController
    }

    var mUiController: ToggleBarArrangeUIController? = null

    val uiController: ToggleBarArrangeUIController?
        get() = mUiController

    companion object {
        const val ARRANGE_STATE = "arrange"
    }
}
