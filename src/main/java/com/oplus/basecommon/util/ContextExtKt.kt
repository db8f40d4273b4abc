/*
 * Moves BroadcastReceiver registration and unregistration, and service binding, off the calling
 * thread onto OplusExecutors.UI_HELPER_EXECUTOR, logging failures instead of throwing them. The
 * standard variants read applicationContext and take a WeakReference to the receiver before
 * queuing. They then run the work in uIHelpExecute, which wraps it in a setUx on/off pair and a
 * trace section. The Purely variants act on the given Context itself and hold a strong reference
 * to the receiver. Some Activities run inline through executeSafelyOnRawThread, and the shared
 * launcherHash field decides which ones.
 */
@file:JvmName("ContextExtKt")

package com.oplus.basecommon.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.Trace
import android.os.UserHandle
import com.android.common.config.ErrorLogger2
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.lang.ref.WeakReference

/**
 * Bound to the main looper, so failCallback runs on the main thread rather than on the executor
 * thread.
 */
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * failCallback is posted only when bindService throws; a false return value does not trigger it.
 */
fun Context.asyncBindService(
        service: Intent,
        conn: ServiceConnection,
        flags: Int,
        failCallback: () -> Unit = {}
) {
    val app = applicationContext
    OplusExecutors.UI_HELPER_EXECUTOR.execute {
        //进Binder提速
        LauncherBooster.cpu.setUx(true, Process.myTid());
        runCatching {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____uIHelpExecute____bind")
            app?.bindService(service, conn, flags)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }.onFailure {
            ErrorLogger2.logError("asyncBindService ", it.message, TAG)
            mainHandler.post { failCallback.invoke() }
        }
        LauncherBooster.cpu.setUx(false, Process.myTid());
    }
}

fun Context.asyncUnbindService(
        conn: ServiceConnection
) {
    // Read on the caller thread before queuing, so the queued task never touches the original
    // Context.
    val app = applicationContext
    uIHelpExecute {
        app?.unbindService(conn)
    }
}

fun Context.asyncUnregisterReceiver(receiver: BroadcastReceiver?) {
    if (receiver == null) {
        LogUtils.w(TAG, "unregisterReceiver receiver is null")
        return
    }
    // Held weakly so the queued task does not keep the receiver alive; if it has been collected by
    // run time, only a warning is logged.
    val r = WeakReference(receiver)
    val app = applicationContext
    uIHelpExecute {
        val rc = r.get()
        if (rc != null)
            app?.unregisterReceiver(rc)
        else
            LogUtils.w(TAG, "unregister receiver is null")
    }
}

/**
 * Hash of the first Activity seen by an asyncRegisterReceiverPurely overload, never reset.
 * Example: Activity A with hash 100 arrives first, so 100 is stored and A registers on the
 * executor; a later Activity B with hash 200 fails the match and registers inline.
 */
private var launcherHash: Int? = null

//Purely版本不使用WeakReference，也不做CPU提速和Trace
fun Context?.asyncUnregisterReceiverPurely(receiver: BroadcastReceiver?) {
    if (receiver == null) {
        LogUtils.w(TAG, "asyncUnregisterReceiverPurely receiver is null")
        return
    }
    //Activity直接在当前线程注销
    if (this is Activity) {
        LogUtils.d(TAG, "asyncUnregisterReceiverPurely exclude activity, ${receiver::class.java.name}")
        // Activities unregister inline against themselves, so the call completes before the caller
        // continues.
        executeSafelyOnRawThread {
            unregisterReceiver(receiver)
        }
    } else {
        // Non-Activity contexts, including null, go to the executor; with a null context the
        // unregister call is skipped.
        uIHelpExecutePurely {
            LogUtils.d(TAG, "asyncUnregisterReceiverPurely, ${receiver::class.java.name}")
            this?.unregisterReceiver(receiver)
        }
    }
}

/**
 * Runs the block on the current thread and catches any Throwable, logging only its message; the
 * caller gets no failure signal.
 */
private fun executeSafelyOnRawThread(run: () -> Unit) {
    runCatching {
        run.invoke()
    }.onFailure {
        ErrorLogger2.logError("uIHelpExecutePurely fail: ", it.message, TAG)
    }
}

/**
 * The off call of setUx still runs when run throws, because runCatching has already caught the
 * error.
 */
private fun uIHelpExecute(run: () -> Unit) = OplusExecutors.UI_HELPER_EXECUTOR.execute {
    //进Binder提速
    LauncherBooster.cpu.setUx(true, Process.myTid())
    runCatching {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____uIHelpExecute____register")
        run()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }.onFailure {
        ErrorLogger2.logError("uIHelpExecute fail: ", it.message, TAG)
    }
    LauncherBooster.cpu.setUx(false, Process.myTid())
}

/**
 * Same executor as uIHelpExecute, but with no setUx or trace.
 */
private fun uIHelpExecutePurely(run: () -> Unit) = OplusExecutors.UI_HELPER_EXECUTOR.execute {
    executeSafelyOnRawThread(run)
}

fun Context.asyncRegisterReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
) {
    // If either argument is null, the call ends here with a warning and nothing is queued.
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "receiver is $receiver, filter is $filter ")
        return
    }
    val r = WeakReference(receiver)
    val app = applicationContext
    uIHelpExecute {
        val rc = r.get()
        if (rc != null)
            app?.registerReceiver(rc, filter, flags)
        else
            LogUtils.w(TAG, "receiver is null")
    }
}

@JvmOverloads
fun Context.asyncRegisterReceiver(receiver: BroadcastReceiver?,
                                  filter: IntentFilter?,
                                  broadcastPermission: String? = null,
                                  scheduler: Handler? = null,
                                  flags: Int? = null) {
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "receiver is $receiver, filter is $filter ")
        return
    }
    val r = WeakReference(receiver)
    val app = applicationContext
    uIHelpExecute {
        val rc = r.get()
        if (rc != null) {
            // A null flags selects the registerReceiver overload that takes no flags argument.
            if (flags != null) {
                app?.registerReceiver(rc, filter, broadcastPermission, scheduler, flags)
            } else {
                app?.registerReceiver(rc, filter, broadcastPermission, scheduler)
            }
        } else
            LogUtils.w(TAG, "receiver is null")
    }
}

@JvmOverloads
fun Context?.asyncRegisterReceiverAsUser(receiver: BroadcastReceiver?,
                                         user: UserHandle,
                                         filter: IntentFilter?,
                                         broadcastPermission: String? = null,
                                         scheduler: Handler? = null,
                                         flags: Int? = null) {
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "asyncRegisterReceiverAsUser receiver is $receiver, filter is $filter")
        return
    }
    val r = WeakReference(receiver)
    // The context may be null; then app is null and the queued task does nothing and logs nothing.
    val app = this?.applicationContext
    uIHelpExecute {
        val rc = r.get()
        if (rc != null) {
            if (flags != null) {
                app?.registerReceiverAsUser(rc, user, filter, broadcastPermission, scheduler, flags)
            } else {
                app?.registerReceiverAsUser(rc, user, filter, broadcastPermission, scheduler)
            }
        } else
            LogUtils.w(TAG, "asyncRegisterReceiverAsUser receiver is null")
    }
}

//Purely版本不使用WeakReference，也不做CPU提速和Trace
@JvmOverloads
fun Context?.asyncRegisterReceiverPurely(receiver: BroadcastReceiver?,
                                          filter: IntentFilter?,
                                          broadcastPermission: String?,
                                          scheduler: Handler?,
                                          flags: Int? = null) {
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "asyncRegisterReceiverPurely receiver is $receiver, filter is $filter ")
        return
    }
    // Built once so the inline path and the executor path run the same registration against this
    // Context, not its applicationContext.
    val action: () -> Unit = {
        if (flags != null) {
            this?.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags)
        } else {
            this?.registerReceiver(receiver, filter, broadcastPermission, scheduler)
        }
    }
    // Non-Activity contexts never take this branch; they always go to the executor.
    if (this is Activity && launcherHash != null && !(launcherHash?.let { it == this.hashCode() } ?: false)) {
        //已记录的launcherHash与当前Activity不一致时，直接在当前线程注册
        LogUtils.d(TAG, "asyncRegisterReceiverPurely but launcher reCreate or this isn't launcher, ${receiver::class.java.name}")
        executeSafelyOnRawThread(action)
        return
    }
    //launcherHash只在第一次时赋值，之后从不清除
    if (this is Activity && launcherHash == null) {
        launcherHash = this.hashCode()
    }

    // Reached by non-Activity contexts, by the first recorded Activity and by any later Activity
    // whose hash matches.
    uIHelpExecutePurely {
        LogUtils.d(TAG, "asyncRegisterReceiverPurely, ${receiver::class.java.name}")
            action()
    }
}

//Purely版本不使用WeakReference，也不做CPU提速和Trace
@JvmOverloads
fun Context?.asyncRegisterReceiverPurely(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int = 0,
        onRegister: (() -> Unit)? = null) {
    // Here flags defaults to 0 and is always passed to the three-argument registerReceiver.
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "asyncRegisterReceiverPurely is $receiver, filter is $filter ")
        return
    }
    if (this is Activity && launcherHash != null && !(launcherHash?.let { it == this.hashCode() } ?: false)) {
        //已记录的launcherHash与当前Activity不一致时，直接在当前线程注册
        LogUtils.d(TAG, "asyncRegisterReceiverPurely but launcher reCreate or this isn't launcher, ${receiver::class.java.name}")
        // onRegister runs right after registration on the same thread, and is skipped if
        // registerReceiver throws.
        executeSafelyOnRawThread {
            registerReceiver(receiver, filter, flags)
            onRegister?.invoke()
        }
        return
    }
    //launcherHash只在第一次时赋值，之后从不清除
    if (this is Activity && launcherHash == null) {
        launcherHash = this.hashCode()
    }

    uIHelpExecutePurely {
        LogUtils.d(TAG, "asyncRegisterReceiverPurely, ${receiver::class.java.name}")
        // With a null context nothing is registered and onRegister is not invoked.
        this?.let {
            it.registerReceiver(receiver, filter, flags)
            onRegister?.invoke()
        }
    }
}

/**
 * Log tag used by every LogUtils and ErrorLogger2 call in these functions.
 */
private const val TAG = "ContextExt"
