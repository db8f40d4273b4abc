/*
 * Hook that passes a seedling's intents to the host for starting activities.
 */
package com.oplus.seedling.sdk.callback

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.seedling.ISeedling

interface StartActivityCallback {

    fun onStartActivity(
        seedling: ISeedling,
        intentList: List<Intent>,
    ): Boolean

    /**
     * Also receives a View, which may be null, and returns false unless an implementation
     * overrides it.
     */
    fun onStartActivityV2(
        seedling: ISeedling,
        intentList: List<Intent>,
        view: View?,
    ): Boolean {
        return false
    }

}
