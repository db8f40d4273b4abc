// Stand-in for Jetpack WindowManager's activity embedding controller (the version with
// isActivityEmbedded is not served): this build splits no task into embedded activities, so no
// activity is ever embedded.
package androidx.window.embedding

import android.app.Activity

class SplitController private constructor() {

    /**
     * Always false here; Jetpack answers true for an activity shown in an embedded split.
     */
    fun isActivityEmbedded(activity: Activity): Boolean = false

    companion object {
        private val instance = SplitController()

        @JvmStatic
        fun getInstance(): SplitController = instance
    }
}
