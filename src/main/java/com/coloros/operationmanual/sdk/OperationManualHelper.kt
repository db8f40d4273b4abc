/*
 * Delivers tags and events to an external service over a Messenger, binding to it on demand.
 * Public calls return at once, and their work is queued on one single-thread scheduled executor,
 * so queued sends and the delayed task run one at a time. Each send binds first, blocking the
 * worker on locker until a connection callback calls notifyAll. It then sends, records the tag in
 * SharedPreferences, and reschedules a delayed task 30 seconds out. sendTag skips tags already
 * recorded; events are not deduplicated.
 */
package com.coloros.operationmanual.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.android.launcher.UiHelperInitTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * On failure, you can see the cause of failure from logcat, by filtered with 'OperationManualHelper'.
 */
object OperationManualHelper {
    private const val TAG = "OperationManualHelper"
    private const val CODE_SEND_TAG = 100
    private const val CODE_SEND_EVENT = 101
    /**
     * 30,000 ms, the delay before unbindRunnable runs after the most recent send.
     */
    private const val DELAY = 30L * 1000
    private const val SERVICE_PACKAGE = "com.coloros.operationManual"
    private const val SERVICE_ACTION = "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService"
    private const val TAG_SP_KEY = "sentTagList"
    private const val KEY_REQUEST_TAG = "tag"
    private const val KEY_REQUEST_TYPE = "type"
    private const val KEY_REQUEST_ID = "id"
    /**
     * Monitor for binding: the worker waits on it and every connection callback notifies it.
     */
    private val locker = Any()
    /**
     * Handle of the pending delayed task, replaced on each send.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null
    /**
     * In-memory union of tags sent by this process and tags read back from storage; entries are
     * never removed.
     */
    private val tagSet = mutableSetOf<String>()
    /**
     * Created on first use; its single thread runs queued sends and the delayed task in order.
     */
    private val singleThreadPool by lazy { Executors.newSingleThreadScheduledExecutor() }
    private val unbindRunnable: Runnable = UiHelperInitTask(
        2
    )
    /**
     * Unbinds from the service and clears the pending unbind task.
     */
    fun releaseBinding() {
        // With scheduledFuture null, the next delayToUnbindService schedules a fresh task instead
        // of cancelling one.
        unbindService()
        scheduledFuture = null
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            synchronized(
                locker
            ) {
                Log.d(
                    TAG,
                    "onServiceConnected..."
                )
                serviceMessenger = Messenger(service)
                (locker as Object).notifyAll()
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            synchronized(
                locker
            ) {
                Log.d(
                    TAG,
                    "onServiceDisconnected..."
                )
                serviceMessenger = null
                (locker as Object).notifyAll()
            }
        }

        // Notifies without setting serviceMessenger, so the waiting worker wakes with it still
        // null and the message is not sent.
        override fun onNullBinding(name: ComponentName) {
            synchronized(locker) {
                Log.d(TAG, "onNullBinding...")
                (locker as Object).notifyAll()
            }
        }
    }
    private var appContext: Context? = null
    private fun clearProxyObject() {
        if (serviceMessenger != null) {
            synchronized(
                locker
            ) {
                // Re-checked under the lock because a connection callback may change
                // serviceMessenger between the outer check and taking the lock.
                if (serviceMessenger != null) {
                    serviceMessenger = null
                }
            }
        }
    }

    private fun delayToUnbindService() {
        Log.d(
            TAG,
            "unBindService delay $DELAY ms"
        )
        if (scheduledFuture == null) {
            scheduledFuture = singleThreadPool.schedule(
                unbindRunnable,
                DELAY,
                TimeUnit.MILLISECONDS
            )
        } else {
            // cancel(true) drops the earlier task so the delay restarts; sends at 0 s and 10 s
            // leave one run at 40 s.
            scheduledFuture!!.cancel(true)
            scheduledFuture =
                singleThreadPool.schedule(
                    unbindRunnable,
                    DELAY,
                    TimeUnit.MILLISECONDS
                )
        }
    }

    /**
     * Reads the persisted set on every call, so tags stored by an earlier process also count as
     * sent.
     */
    private fun isTagSent(tag: String, context: Context): Boolean =
        SharedPreferencesManager(context).getStringSet(TAG_SP_KEY).contains(tag)

    private fun lockToBindService() {
        if (serviceMessenger == null) {
            synchronized(
                locker
            ) {
                // Under the lock, a held messenger is reused only if its binder is alive;
                // otherwise binding starts again.
                if (serviceMessenger != null && serviceMessenger!!.binder.isBinderAlive) {
                    Log.d(
                        TAG,
                        "numberService proxy object != null 2"
                    )
                    return
                }
                val intent = Intent(
                    SERVICE_ACTION
                )
                intent.setPackage(
                    SERVICE_PACKAGE
                )
                // appContext must already be set; if it is null or bindService returns false, the
                // worker does not wait.
                if (appContext?.bindService(intent, connection, Context.BIND_AUTO_CREATE) == true) {
                    Log.d(
                        TAG,
                        "synchronizedLock mLock.wait : " + Thread.currentThread()
                    )
                    // Released by the connection callbacks
                    (locker as Object).wait()
                    if (serviceMessenger != null) {
                        Log.d(
                            TAG,
                            "synchronizedLock mLock.notify, proxy!=null thread:" + Thread.currentThread()
                        )
                    } else {
                        Log.d(
                            TAG,
                            "synchronizedLock mLock.notify, proxy=null thread:" + Thread.currentThread()
                        )
                    }
                } else {
                    Log.d(
                        TAG,
                        "synchronizedLock bindService failed!"
                    )
                }
            }
        } else {
            Log.d(
                TAG,
                "numberService proxy object != null 1"
            )
        }
    }

    private fun sendMsg(msg: Message) {
        try {
            lockToBindService()
            // When binding produced no messenger, the message is only logged, but the steps below
            // still record its tag.
            serviceMessenger?.send(msg) ?: Log.d(
                TAG,
                "serviceMessenger is null"
            )
            val sharedPreferencesManager = appContext?.let { SharedPreferencesManager(it) }
            msg.data.getString(KEY_REQUEST_TAG)?.let {
                tagSet.add(it)
            }
            sharedPreferencesManager?.let { tagSet.addAll(it.getStringSet(TAG_SP_KEY)) }
            // The stored tags are merged into the in-memory set first, so tags saved by an
            // earlier process are kept in storage.
            sharedPreferencesManager?.storeStringSet(TAG_SP_KEY, tagSet)
            delayToUnbindService()
            Log.d(
                TAG,
                "processSmsMessage end"
            )
        } catch (t: Throwable) {
            // Any failure, such as an interrupted wait or a failed send, is logged and dropped;
            // because send comes before the store, a tag whose send threw stays unrecorded.
            Log.d(
                TAG,
                "processSmsMessage fail: $t"
            )
        }
    }

    private fun unbindService() {
        Log.d(
            TAG,
            "unbindService..."
        )
        // Unbinds only while a messenger is held; after onServiceDisconnected clears it,
        // unbindService on the context is not called.
        if (serviceMessenger != null) {
            clearProxyObject()
            appContext?.unbindService(connection)
        }
    }

    /**
     * Set and cleared by the connection callbacks; null means there is no usable connection.
     */
    private var serviceMessenger: Messenger? = null
    /**
     * Sent event with its type to the operation manual card
     * @param context your app context, nothing is sent if this parameter is null
     * @param status your event type, nothing is sent if this parameter is null
     */
    fun sendEvent(context: Context?, status: Int?) {
        // The null checks run on the caller's thread; all other work runs on the executor.
        if (context == null || status == null) {
            Log.i("OperationManualHelper", "context or tag is empty")
            return
        }
        singleThreadPool.execute {
            // Each task sets appContext from its own context before sendMsg binds with it.
            appContext = context.applicationContext
            val msg = Message.obtain()
            msg.what = CODE_SEND_EVENT
            val bundle = Bundle()
            bundle.putInt(KEY_REQUEST_TYPE, status)
            msg.data = bundle
            Log.d(TAG, "sendEvent start type: $status")
            sendMsg(msg)
        }
    }

    /**
     * Send the tag to the operation manual service; a tag that was already sent is skipped
     * @param context your app context, nothing is sent if this parameter is null
     * @param tag project specific tag
     */
    fun sendTag(context: Context?, tag: String?) {
        if (context == null || tag == null) {
            Log.i("OperationManualHelper", "context or tag is empty")
            return
        }
        var continueExecution = true
        singleThreadPool.execute {
            // Tasks run one at a time, so a repeated tag queued behind its first send is checked
            // only after that send has stored it.
            if (isTagSent(tag, context)) {
                Log.i("OperationManualHelper", "tag has been sent, won't send")
                continueExecution = false
                return@execute
            }
            appContext = context.applicationContext
            val msg = Message.obtain()
            msg.what = CODE_SEND_TAG
            val bundle = Bundle()
            bundle.putString(KEY_REQUEST_TAG, tag)
            msg.data = bundle
            Log.d(TAG, "sendTag start: $tag")
            sendMsg(msg)
        }
    }
}
