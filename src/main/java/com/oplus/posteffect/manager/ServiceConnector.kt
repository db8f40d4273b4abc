/*
 * Keeps a binding to a service and exposes its binder as a Service interface to callers on any
 * thread. Binding, connection callbacks, death handling and retries run on the work thread, moving
 * status from DISCONNECTED to CONNECTING to CONNECTED and back; init starts the first bind. The
 * connected interface lives in service under serviceLock, where blocking callers also register
 * wake-up runnables. Non-blocking sends run only when a service is present and otherwise schedule
 * a bind; failed binds and deaths go through RetryHelper backoff.
 */
package com.oplus.posteffect.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.RemoteException
import com.oplus.posteffect.util.Log
import com.oplus.posteffect.util.addDebugTrace
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * Help to process connection and request with the [connection]
 * And transform the connection request to the interface of service.
 *
 * THREAD SAFETY:
 * - The [ServiceConnector] is thread safety
 * - All asynchronous method should call in single thread
 */
class ServiceConnector<Service : IInterface, Connection : IInterface>(
    private val appContext: Context,
    private val serviceIntent: Intent,
    private val connection: Connection,

    private val workThreadHandler: Handler,
    private val binderAsInterface: (binder: IBinder) -> Service,
    private val onConnectionStateChanged: (connected: Boolean) -> Unit,
    private val onReconnect: () -> Boolean,
) {

    /**
     * A call that returns nothing; it is dropped if no service is bound when it is sent.
     */
    interface Request<Service, Connection> {
        @Throws(RemoteException::class)
        fun process(blurService: Service, blurConnection: Connection)
    }

    /**
     * defaultValue is returned when no service is reached or the call throws RemoteException.
     */
    interface BlockingRequest<Service, Result> {
        @Throws(RemoteException::class)
        fun process(blurService: Service): Result
        fun defaultValue(): Result
    }


    private var status = STATE_DISCONNECTED

    /**
     * Volatile and also read under serviceLock; null means not connected, which makes senders
     * schedule a bind instead of running the request.
     */
    @Volatile
    private var service: Service? = null
    private val serviceLock = Any()

    private val isRequestScheduled = AtomicBoolean(false)

    /**
     * The flag is cleared before binding, so scheduleBindService calls made while this runnable is
     * queued merge into one post, and later calls can post again.
     */
    private val bindServiceRunnable: Runnable = Runnable {
        if (isRequestScheduled.compareAndSet(true, false)) {
            bindService()
        }
    }

    private val serviceConnection: ServiceConnection = ServiceConnectionImpl()

    /**
     * Lazy without locking; each use is on the work thread, as RetryHelper requires. Bind retry
     * delays run 1000, 2000, 4000 ms and so on; at the 13th retry, 4,096,000 ms is capped to
     * 3,600,000.
     */
    private val retryHelper by lazy(LazyThreadSafetyMode.NONE) {
        RetryHelper(
            RETRY_SUCCESS_RESET_MILLIONS,
            workThreadHandler,
            newRatioRetryDelayProvider(
                BIND_SERVICE_RETRY_DELAY_MILLIONS,
                BIND_SERVICE_RETRY_NEXT_DELAY_MILLIONS_RATIO,
                BIND_SERVICE_RETRY_MAX_DELAY_MILLIONS,
            ),
            this::onRetry
        )
    }
    /**
     * Set when a bind throws SecurityException and never cleared in this class, so every later
     * bind attempt is skipped, waiting callers are released at once, and no retry is requested.
     */
    private var bindServiceException: Exception? = null

    /**
     * Binder death is reported on a binder thread, so teardown, the retry request and the
     * disconnected callback are moved to the work thread.
     */
    private val deathRecipient: IBinder.DeathRecipient = IBinder.DeathRecipient {
        runInWorkThread(Runnable {
            Log.e(TAG, "[binderDied] status=${status}")
            unbindService()
            retryHelper.requestRetry()
            onConnectionStateChanged(false)
        })
    }
    /**
     * Passed to bindService so ServiceConnection callbacks arrive on the work thread, ordered with
     * the other posted work.
     */
    private val workThreadExecutor: Executor by lazy(LazyThreadSafetyMode.NONE) {
        Executor { workThreadHandler.post(it) }
    }
    /**
     * Wake-up runnables from blocking callers, guarded by serviceLock; they run once when a
     * service is published or a bind attempt ends without one, and are then cleared.
     */
    private val serviceListener: MutableList<Runnable> = ArrayList()

    fun init() {
        runInWorkThread(Runnable { bindService() })
    }

    /**
     * When onReconnect returns false, no bind is attempted and nothing here schedules another
     * retry.
     */
    private fun onRetry(retryDelayInMillions: Long, retryTimes: Int) {
        if (onReconnect()) {
            bindService()
        }
    }

    private fun bindService() {
        // Releasing the listeners makes each blocking caller use up one of its five rounds; each
        // new round schedules a bind that lands here again, so callers reach the default value
        // quickly while a backoff is pending.
        if (retryHelper.isWaitForRetry()) {
            Log.w(TAG, "[bindService] wait for retry")
            releaseServiceListeners()
            return
        }
        if (!canBindService()) {
            Log.e(TAG, "[bindService] device isn't supported", bindServiceException)
            releaseServiceListeners()
            return
        }
        // Only DISCONNECTED may move to CONNECTING, so a bind while connecting or connected
        // changes nothing and leaves listeners waiting.
        if (!updateStatus(STATE_CONNECTING)) {
            Log.e(TAG, "[bindService] illegal status=${status}")
            return
        }
        var success = false
        try {
            success = appContext.bindService(
                serviceIntent,
                Context.BIND_AUTO_CREATE,
                workThreadExecutor,
                serviceConnection
            )
        } catch (e: SecurityException) {
            Log.e(TAG, "[bindService] fail to bind service", e)
            bindServiceException = e
        }

        Log.i(TAG, "[bindService] success=${success}")
        // A false result and a SecurityException both reach this branch, but a retry follows only
        // the false case, because the recorded exception disables binding.
        if (!success) {
            updateStatus(STATE_DISCONNECTED)
            releaseServiceListeners()
            if (canBindService()) {
                retryHelper.requestRetry()
            }
        }
    }

    private fun canBindService(): Boolean {
        return bindServiceException == null
    }

    private fun releaseServiceListeners() {
        synchronized(serviceLock) {
            serviceListener.forEach { it.run() }
            serviceListener.clear()
        }
    }

    /**
     * Allowed moves are any non-DISCONNECTED state to DISCONNECTED, CONNECTING to CONNECTED, and
     * DISCONNECTED to CONNECTING; any other move, including staying in the same state, is refused.
     */
    private fun checkCurrentStatus(newStatus: Int): Boolean {
        when (newStatus) {
            STATE_DISCONNECTED -> {
                if (status != STATE_DISCONNECTED) {
                    return true
                }
            }

            STATE_CONNECTED -> {
                if (status == STATE_CONNECTING) {
                    return true
                }

            }

            STATE_CONNECTING -> {
                if (status == STATE_DISCONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    private fun getService(): Service? {
        synchronized(serviceLock) {
            return service
        }
    }

    @Throws(InterruptedException::class)
    private fun getServiceBlock(): Service {
        // Each round waits until onServiceConnected or a failed bind attempt runs the listener.
        // After 5 rounds without a service, InterruptedException is thrown and the caller gets the
        // default value.
        for (i in 0 until BIND_SERVICE_BLOCK_RETRY_LOOP) {
            val countDownLatch = CountDownLatch(1)
            // The check and the registration happen under the lock that onServiceConnected holds
            // while publishing, so a connection can't land in between and leave the latch never
            // counted down.
            synchronized(serviceLock) {
                val service = this.service
                if (service != null) {
                    return service
                }
                serviceListener += Runnable { countDownLatch.countDown() }
                scheduleBindService()
            }
            // This blocks until a connection happens or a bind attempt fails, with no timeout, so it
            // must never run on the work thread, which has to deliver onServiceConnected.
            countDownLatch.await()
        }
        Log.e(TAG, "[getServiceBlock] interrupt for exceeding loop limit $BIND_SERVICE_BLOCK_RETRY_LOOP")
        throw InterruptedException("Fail to get service in loop limit")
    }

    private fun isInWorkThread(): Boolean {
        return workThreadHandler.looper == Looper.myLooper()
    }

    /**
     * Returns true only for DeadObjectException, which ends a sendRequests batch; other
     * RemoteExceptions are logged and the batch continues.
     */
    private fun processSafely(request: Request<Service, Connection>, service: Service): Boolean {
        var deviceDead = false
        try {
            addDebugTrace(
                16777216L,
                "SendRequest=${request::class.java.simpleName}" +
                    " drawable=${(request as? BlurDrawableManager.BlurRequest)?.drawableId ?: -1}"
            ) {
                request.process(service, connection)
            }
        } catch (e: DeadObjectException) {
            Log.e(TAG, "[processSafely] service is dead")
            deviceDead = true
        } catch (e: RemoteException) {
            Log.e(TAG, "[processSafely] fail to request", e)
        }
        return deviceDead
    }

    private fun <Result> processSafely(request: BlockingRequest<Service, Result>, service: Service): Result {
        return try {
            request.process(service)
        } catch (e: DeadObjectException) {
            Log.e(TAG, "[processSafely] service is dead")
            request.defaultValue()
        } catch (e: RemoteException) {
            Log.e(TAG, "[processSafely] fail to request", e)
            request.defaultValue()
        }
    }

    private fun runInWorkThread(runnable: Runnable) {
        if (isInWorkThread()) {
            runnable.run()
        } else {
            workThreadHandler.post(runnable)
        }
    }

    private fun scheduleBindService() {
        // Only one post is made while the flag is set; for example, three sendRequest calls with
        // no service cause one bindServiceRunnable post.
        if (!isRequestScheduled.compareAndSet(false, true)) {
            return
        }
        workThreadHandler.post(bindServiceRunnable)
    }

    fun sendRequest(request: Request<Service, Connection>) {
        val service = getService()
        if (service == null) {
            scheduleBindService()
        } else {
            processSafely(request, service)
        }
    }

    fun sendRequests(requests: List<Request<Service, Connection>>) {
        val service = getService()
        if (service == null) {
            scheduleBindService()
        } else {
            for (request in requests) {
                // stop sending once the service is dead
                val deviceDead = processSafely(request, service)
                if (deviceDead) {
                    break
                }
            }
        }
    }

    fun <Result> sendBlockingRequest(request: BlockingRequest<Service, Result>): Result {
        // Whether the InterruptedException comes from the round limit or from interrupting the
        // waiting thread, the caller receives the default value.
        return try {
            val service = getServiceBlock()
            processSafely(request, service)
        } catch (e: InterruptedException) {
            request.defaultValue()
        }
    }

    private fun isBound(): Boolean {
        return status == STATE_CONNECTED
    }

    private fun unbindService() {
        // Returns early when already DISCONNECTED, so the death recipient, onBindingDied and a
        // rejected connection never unbind twice in a row.
        if (!updateStatus(STATE_DISCONNECTED)) {
            return
        }
        try {
            val service: Service?
            synchronized(serviceLock) {
                service = this.service
                this.service = null
            }
            Log.d(TAG, "[unbindService] service=${service}")
            // Unlinked before unbinding, so the death recipient doesn't also fire for this
            // connection.
            service?.asBinder()?.unlinkToDeath(deathRecipient, 0)
            appContext.unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "[unbindService] fail. e=${e.message}")
        }
    }

    private fun updateStatus(status: Int): Boolean {
        if (checkCurrentStatus(status)) {
            this.status = status
            return true
        }
        return false
    }

    inner class ServiceConnectionImpl : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            var linkSuccess = false
            try {
                // Linking first means a service that dies right after connecting still reaches
                // deathRecipient; an already-dead binder makes linkToDeath throw
                // DeadObjectException.
                service.linkToDeath(deathRecipient, 0)
                linkSuccess = true
            } catch (e: DeadObjectException) {
                Log.e(TAG, "[onServiceConnected]")
            }
            Log.i(
                TAG,
                "[onServiceConnected] service=${service}, linkSuccess=${linkSuccess}, status=${status}"
            )
            // This also fails when status isn't CONNECTING, for example a late callback after
            // unbindService has already set DISCONNECTED.
            if (!linkSuccess || !updateStatus(STATE_CONNECTED)) {
                unbindService()
                retryHelper.requestRetry()
                onConnectionStateChanged(false)
                return
            }
            // link success && update status success
            synchronized(serviceLock) {
                // Waiting callers wake here and find the service set on their next round.
                this@ServiceConnector.service = binderAsInterface(service)
                serviceListener.forEach { it.run() }
                serviceListener.clear()
            }
            // Lets the next failure restart backoff at 1000 ms if it comes 30 s or more after the
            // previous retry request.
            retryHelper.notifyRetrySuccessful()
            onConnectionStateChanged(true)
        }

        /**
         * Only logs; teardown and retry rely on the death recipient and onBindingDied.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            Log.e(TAG, "[onServiceDisconnected] name=${name}")
        }

        override fun onBindingDied(name: ComponentName?) {
            Log.e(TAG, "[onBindingDied] name=${name}")
            unbindService()
            retryHelper.requestRetry()
        }

        override fun onNullBinding(name: ComponentName?) {
            Log.e(TAG, "[onNullBinding] name=${name}")
        }
    }

    companion object {
        private const val TAG = "ServiceConnector"

        private const val STATE_DISCONNECTED = 100
        private const val STATE_CONNECTED = 101
        private const val STATE_CONNECTING = 102

        private const val BIND_SERVICE_RETRY_DELAY_MILLIONS: Long = 1000
        private const val BIND_SERVICE_RETRY_NEXT_DELAY_MILLIONS_RATIO = 2
        private const val BIND_SERVICE_RETRY_MAX_DELAY_MILLIONS: Long = 60 * 60 * 1000
        private const val RETRY_SUCCESS_RESET_MILLIONS: Long = 30 * 1000L
        /**
         * The number of waiting rounds in getServiceBlock before sendBlockingRequest falls back to
         * the default value.
         */
        private const val BIND_SERVICE_BLOCK_RETRY_LOOP = 5
    }
}
