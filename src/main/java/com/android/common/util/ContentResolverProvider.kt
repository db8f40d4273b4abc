/*
 * Supplies the content resolver of LauncherApplication's app context, looked up again on each
 * call.
 */
package com.android.common.util

import android.content.ContentResolver

import com.android.common.LauncherApplication

internal object ContentResolverProvider : () -> ContentResolver {
    override fun invoke(): ContentResolver {
        return LauncherApplication.getAppContext().contentResolver
    }
}
