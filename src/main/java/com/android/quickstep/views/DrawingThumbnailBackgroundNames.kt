/*
 * Singleton that loads the taskview_thumbnail_drawing_background_names string array through the
 * application context, so it needs no view; each call reloads it.
 */
package com.android.quickstep.views

import com.android.common.LauncherApplication
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal object DrawingThumbnailBackgroundNames : Lambda<Array<String>>(0), Function0<Array<String>> {
    override fun invoke(): Array<String> {
        return LauncherApplication.getAppContext().resources.getStringArray(R.array.taskview_thumbnail_drawing_background_names)
    }
}
