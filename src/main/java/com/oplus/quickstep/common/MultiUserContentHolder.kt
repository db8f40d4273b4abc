/*
 * Remembers an observer's URI, its descendants flag and an optional user id, with weak references
 * to its context and observer, so it can be registered again on user switch without keeping either
 * alive.
 */
package com.oplus.quickstep.common

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import java.lang.ref.WeakReference

class MultiUserContentHolder(
    context: Context,
    observer: ContentObserver,
    private val mUri: Uri,
    private val mNotifyForDescendants: Boolean
) {
    private var mUserId = 0
    private var mUserSet = false
    private val mWeakCtx = WeakReference(context)
    private val mWeakObserver = WeakReference(observer as ContentObserver?)
    fun isTarget(observer: ContentObserver): Boolean {
        // A cleared reference yields null, so an observer that has been collected never matches.
        return mWeakObserver.get() === observer
    }

    fun onUserSwitch() {
        val context = mWeakCtx.get()
        val observer = mWeakObserver.get()
        // Does nothing once either reference is cleared.
        if (context != null && observer != null) {
            // unregister first to clear all possible registration
            context.contentResolver.unregisterContentObserver(observer)
            // Told of the switch before registering again, with the stored user only if setUserId
            // ran.
            observer.onChange(true) // notify when user switch
            if (mUserSet) {
                context.contentResolver.registerContentObserver(
                    mUri, mNotifyForDescendants,
                    observer, mUserId
                )
            } else {
                context.contentResolver.registerContentObserver(
                    mUri,
                    mNotifyForDescendants, observer
                )
            }
        }
    }

    fun setUserId(userId: Int) {
        mUserId = userId
        mUserSet = true
    }
}
