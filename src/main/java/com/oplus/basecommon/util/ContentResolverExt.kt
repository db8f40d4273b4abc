/*
 * Registers and unregisters ContentObservers either on OplusExecutors.UI_HELPER_EXECUTOR or inline
 * on the calling thread, chosen by the file-level needAsync flag. setLauncherHash sets that flag,
 * so until it is first called every operation runs inline. Both paths run the work inside
 * runCatching, so a failing register or unregister is logged rather than thrown to the caller.
 */
package com.oplus.basecommon.util

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

// 仅在launcher首次onCreate后为true，此时注册与注销交由UI_HELPER线程执行
private var needAsync = false
/**
 * Keeps only the first hash passed to setLauncherHash; later calls never replace it.
 */
private var launcherHash: Int? = null

private const val TAG = "ContentResolverExt"

/**
 * JvmOverloads gives Java callers a form without onRegisted.
 */
@JvmOverloads
fun ContentResolver?.asyncRegisterContentObserverPurely(
    uri: Uri?,
    notifyForDescendents: Boolean,
    observer: ContentObserver?,
    userHandle: Int,
    onRegisted: (() -> Unit)? = null,
) {
    // A null uri or observer skips registration and only logs a warning.
    if (uri != null && observer != null) {
        LogUtils.d(TAG, "asyncRegisterContentObserverPurely, $needAsync, ${observer.javaClass.name} uri - $uri")
        if (needAsync) {
            uIHelpExecutePurely {
                this?.registerContentObserver(uri, notifyForDescendents, observer, userHandle)
                // Runs on the same thread right after registration, and is skipped if registration
                // throws.
                onRegisted?.invoke()
            }
        } else {
            executeSafelyOnRawThread {
                this?.registerContentObserver(uri, notifyForDescendents, observer, userHandle)
                onRegisted?.invoke()
            }
        }
    } else {
        LogUtils.w(TAG, "asyncRegisterContentObserverPurely, uri is $uri, observer is $observer")
    }
}

/**
 * Same routing as above, without a user handle or callback.
 */
fun ContentResolver?.asyncRegisterContentObserverPurely(uri: Uri?, notifyForDescendents: Boolean, observer: ContentObserver?) {
    if (uri != null && observer != null) {
        LogUtils.d(TAG, "asyncRegisterContentObserverPurely, $needAsync, ${observer.javaClass.name} uri ${uri.toString()}")
        if (needAsync) {
            uIHelpExecutePurely {
                this?.registerContentObserver(uri, notifyForDescendents, observer)
            }
        } else {
            executeSafelyOnRawThread {
                this?.registerContentObserver(uri, notifyForDescendents, observer)
            }
        }
    } else {
        LogUtils.w(TAG, "asyncRegisterContentObserverPurely, uri is $uri, observer is $observer")
    }
}

fun ContentResolver?.asyncUnregisterObserverPurely(observer: ContentObserver?) {
    if (observer == null) {
        LogUtils.w(TAG, "asyncUnregisterReceiverPurely, contentObserver is $observer, ")
        return
    }
    LogUtils.d(TAG, "asyncUnregisterObserverPurely, $needAsync, ${observer.javaClass.name}")
    if (needAsync) {
        uIHelpExecutePurely {
            this?.unregisterContentObserver(observer)
        }
    } else {
        executeSafelyOnRawThread {
            this?.unregisterContentObserver(observer)
        }
    }
}

private fun uIHelpExecutePurely(run: () -> Unit) {
    // Wrapping in executeSafelyOnRawThread keeps a failure on the executor thread logged instead
    // of uncaught.
    OplusExecutors.UI_HELPER_EXECUTOR.execute(Runnable { executeSafelyOnRawThread(run) })
}

private fun executeSafelyOnRawThread(run: () -> Unit) {
    runCatching {
        run.invoke()
    }.onFailure {
        LogUtils.e(TAG, "uIHelpExecutePurely fail: ${it.message}")
    }
}

fun setLauncherHash(hash: Int) {
    // The first call turns async on; every later call turns it off without storing its hash, e.g.
    // 11 then 22 leaves launcherHash at 11 and needAsync false.
    if (launcherHash == null) {
        launcherHash = hash
        LogUtils.d(TAG,"launcher first onCreate, $hash")
        needAsync = true
    } else {
        LogUtils.d(TAG,"launcher reCreate, $hash")
        needAsync = false
    }
}
