package com.oplus.quickstep.utils

import com.android.launcher3.util.SystemUiController

/** A launcher shown through a remote animation under recents, whose base depth recents sets. */
interface OplusBaseLauncher : SystemUiController.RemoteAppActivity {
    /** [depth] is one of the [BaseDepthController] depths. */
    fun setBaseDepth(depth: Int)
}
