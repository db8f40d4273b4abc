/*
 * Moves broadcast receiver registration and unregistration and service binding and unbinding off
 * the calling thread onto the shared UI helper executor. Each public extension captures the
 * application context on the caller's thread and then queues a task. Each task raises the worker
 * thread's UX flag through LauncherBooster while it runs, wraps the platform call in a trace
 * section, and logs any exception instead of throwing it. Receivers are held through weak
 * references, so a receiver that is collected before its task runs is skipped with a warning.
 */
package com.android.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import android.os.Trace
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster
import java.lang.ref.WeakReference

private const val TAG = "ContextExt"

/**
 * Bound to the main looper; only asyncBindService uses it, to deliver failCallback on the main
 * thread.
 */
private val mainHandler = Handler(Looper.getMainLooper())

fun Context.asyncRegisterReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
    // Passes no permission and no scheduler, and the chain ends with null flags, so the flagless
    // registerReceiver overload is used.
    asyncRegisterReceiver(receiver, filter, null, null)
}

fun Context.asyncRegisterReceiver(
    receiver: BroadcastReceiver?,
    filter: IntentFilter?,
    broadcastPermission: String?,
    scheduler: Handler?,
) {
    // Passing null here makes the full overload choose the registerReceiver call without a flags
    // argument.
    asyncRegisterReceiver(receiver, filter, broadcastPermission, scheduler, null)
}

/**
 * 异步注册 BroadcastReceiver
 *
 * @param receiver 要注册的 BroadcastReceiver
 * @param filter 要注册的 BroadcastReceiver 的 IntentFilter
 */
fun Context.asyncRegisterReceiver(
    receiver: BroadcastReceiver?,
    filter: IntentFilter?,
    broadcastPermission: String?,
    scheduler: Handler?,
    flags: Int? = null,
) {
    // 如果 receiver 或 filter 为 null，则记录警告并返回
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "receiver is $receiver, filter is $filter ")
        return
    }
    // 创建 receiver 的弱引用
    val receiverWeakRef = WeakReference(receiver)

    // 获取应用上下文
    val applicationContext = applicationContext

    // 使用 UIHelper 异步执行注册操作
    uIHelpExecute {
        // 如果 receiver 的引用不为 null，则执行注册操作
        if (receiverWeakRef.get() != null) {
            // A non-null flags value selects the five-argument platform call; null keeps the older
            // four-argument form.
            if (flags != null) {
                applicationContext?.registerReceiver((receiverWeakRef.get()), filter, broadcastPermission, scheduler, flags)
            } else {
                applicationContext?.registerReceiver((receiverWeakRef.get()), filter, broadcastPermission, scheduler)
            }

        } else {
            // 如果 receiver 的引用为 null，则记录警告
            LogUtils.w(TAG, "receiver is null")
        }
    }
}

/**
 * Calls the three-argument registerReceiver(receiver, filter, flags), so no permission or
 * scheduler can be given through this overload.
 */
fun Context.asyncRegisterReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?, flags: Int) {
    if (receiver == null || filter == null) {
        LogUtils.w(TAG, "receiver is $receiver, filter is $filter ")
        return
    }
    val receiverWeakRef = WeakReference(receiver)
    // Only this local is captured by the task, not the calling Context itself.
    val applicationContext = applicationContext
    uIHelpExecute {
        if (receiverWeakRef.get() != null) {
            applicationContext?.registerReceiver((receiverWeakRef.get()), filter, flags)
        } else {
            LogUtils.w(TAG, "receiver is null")
        }
    }
}

// Runs the block on the UI helper executor with the thread boosted while it runs
private fun uIHelpExecute(run: () -> Unit) {
    Executors.UI_HELPER_EXECUTOR.execute {
        // Keyed by this worker's thread id, so the flag applies to the executor thread, not to the
        // caller.
        LauncherBooster.getCpu().setUx(true, android.os.Process.myTid())
        runCatching {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____uIHelpExecute____register")
            run.invoke()
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }.onFailure {
            // Errors stop at this log, so callers of the register, unregister and unbind helpers
            // are never told that a call failed.
            LogUtils.e(TAG, "uIHelpExecute fail: ${it.message}")
        }
        // Placed after runCatching, so the UX flag is cleared whether or not run threw.
        LauncherBooster.getCpu().setUx(false, android.os.Process.myTid())
    }
}

/**
 * Repeats the uIHelpExecute steps inline so that a thrown exception can post failCallback to the
 * main thread; a false return from bindService does not trigger it.
 */
fun Context.asyncBindService(service: Intent, conn: ServiceConnection, flags: Int, failCallback: () -> Unit = {}) {
    val applicationContext = applicationContext
    Executors.UI_HELPER_EXECUTOR.execute {
        LauncherBooster.getCpu().setUx(true, android.os.Process.myTid())
        runCatching {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "_____uIHelpExecute____bind")
            applicationContext?.bindService(service, conn, flags)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }.onFailure {
            LogUtils.e(TAG, "asyncBindService ${it.message}")
            mainHandler.post {
                failCallback()
            }
        }
        LauncherBooster.getCpu().setUx(false, android.os.Process.myTid())
    }
}

/**
 * The connection is held strongly, so the unbind call always runs once the task is reached.
 */
fun Context.asyncUnbindService(conn: ServiceConnection) {
    val applicationContext = applicationContext
    uIHelpExecute {
        applicationContext?.unbindService(conn)
    }
}

fun Context.asyncUnregisterReceiver(receiver: BroadcastReceiver?) {
    if (receiver == null) {
        LogUtils.w(TAG, "unregisterReceiver receiver is null")
        return
    }
    // Weakly held, as in registration, so a receiver collected before the task runs is skipped
    // with a warning rather than unregistered.
    val safeReceiver = WeakReference(receiver)
    val applicationContext = applicationContext
    uIHelpExecute {
        if (safeReceiver.get() != null) {
            applicationContext?.unregisterReceiver((safeReceiver.get()))
        } else {
            LogUtils.w(TAG, "unregister receiver is null")
        }
    }
}
