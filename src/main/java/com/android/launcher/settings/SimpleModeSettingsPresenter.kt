/*
 * Finishes the given activity whenever the secure simple_mode_enabled setting, or a URI below it,
 * changes. onCreate registers the observer on the main thread for the current user, and onDestroy
 * removes it. The activity is held weakly, so a late change after it is gone does nothing.
 */
package com.android.launcher.settings

import android.app.Activity
import android.app.ActivityManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings

import com.android.common.LauncherApplication

import java.lang.ref.WeakReference

class SimpleModeSettingsPresenter(activity: Activity) {
    private val activityRef = WeakReference(activity)
    private lateinit var mContentObserver: ContentObserver

    fun onCreate() {
        mContentObserver = object : ContentObserver(Handler.getMain()) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // Any change finishes the activity, whatever the new value is.
                activityRef.get()?.finish()
            }
        }
        LauncherApplication.getAppContext().contentResolver?.registerContentObserver(
            SIMPLE_MODE_ENABLE_URI, true, mContentObserver, ActivityManager.getCurrentUser()
        )
    }

    fun onDestroy() {
        // Guards against onDestroy being called without onCreate, when the lateinit observer was
        // never set.
        if (this::mContentObserver.isInitialized) {
            LauncherApplication.getAppContext().contentResolver?.unregisterContentObserver(
                mContentObserver
            )
        }
    }

    companion object {
        private const val SIMPLE_MODE_ENABLE_KEY = "simple_mode_enabled"
        private val SIMPLE_MODE_ENABLE_URI: Uri = Settings.Secure.getUriFor(SIMPLE_MODE_ENABLE_KEY)
    }
}
