/*
 * Queues channel commands for one client under a single ReentrantLock and keeps the callbacks that
 * answer them. The public calls record a callback, add a Command through pushCommand, then
 * cacheCommandData drains the pending list into CommandDataManager and clientPuller.pullClient
 * tells the client to fetch. pullCommand returns a snapshot and keeps only observe-type commands
 * (methodType 2 and 3), so active observations are re-sent on every pull while requests (0, 1) and
 * stop commands (4) go out once. Replies come back through runCallback, which finds the callback
 * by id and posts it to WorkHandler. destroy clears the state, then destroys the puller.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.statistics.PullDataManager
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.WorkHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * commandHandler is optional; when it is null, request pushes every command without filtering.
 */
class ClientProxyImpl(
    private val businessName: String,
    private val clientPuller: IClientPuller,
    private val clientConfig: ClientConfig,
    private val commandHandler: ICommandHandler? = null
) : ClientProxy {

    companion object {
        /**
         * The tag keeps only the last 40 characters of businessName, so a 50-character name loses
         * its first 10.
         */
        private const val MAX_LENGTH_BUSINESS_NAME = 40

        /**
         * timeout of operation. unit: second.
         * */
        private const val TIMEOUT_OPERATION = 2L
    }

    /**
     * Pending commands, read and changed inside this class only while holding lock; observe
     * entries persist across pulls, all others are dropped by pullCommand.
     */
    override val commandList: MutableList<Command> = mutableListOf()
    /**
     * Maps an observe id to its latest callback; runCallback checks this map first, so an id found
     * here is always handled as an observation.
     */
    private val observeMap: ConcurrentHashMap<String, (data: ByteArray) -> Unit> = ConcurrentHashMap()
    /**
     * Reverse of observeMap, from callback to id, so stopObserve and unObserve can find the id
     * from the callback alone.
     */
    private val researchObserveMap: ConcurrentHashMap<(data: ByteArray) -> Unit, String> =
        ConcurrentHashMap()
    /**
     * One-shot callbacks keyed by request id; runCallback removes an entry when delivering it, and
     * requestOnce's timeout removes it if no reply came.
     */
    private val requestOnceCallbackMap: ConcurrentHashMap<String, (data: ByteArray) -> Unit> =
        ConcurrentHashMap()
    /**
     * Holds ids offered by unObserve with force fetch; while it is non-empty, pushCommand waits
     * for a pull. Capacity is 100.
     */
    private val commandBlockingQueue: LinkedBlockingQueue<String> = LinkedBlockingQueue(100)
    private val lock: ReentrantLock = ReentrantLock()
    /**
     * Signalled by pullCommand after it drains the list, waking a pushCommand that is waiting.
     */
    private val condition: Condition = lock.newCondition()

    private var tag = "ClientProxyImpl(${businessName.takeLast(MAX_LENGTH_BUSINESS_NAME)})"

    /**
     * Drains the list through pullCommand and stores the snapshot under the client's name; an
     * empty snapshot is only logged.
     */
    private fun cacheCommandData() {
        val commands = this.pullCommand(false)
        if (commands.isNotEmpty()) {
            CommandDataManager.cacheCommandData(clientPuller.clientName, commands)
        } else {
            LogUtil.w(tag, "cacheCommandData, commands is empty")
        }
    }

    /**
     * Callers already hold lock; await releases the reentrant lock fully, so pullCommand can run
     * meanwhile, and it takes the lock back before returning.
     */
    private fun pushCommand(cmd: Command) {
        // 防止遍历的时候不同线程进行修改操作，保证了线程安全，可以用synchronized或者CopyOnWriteArrayList
        try {
            lock.lock()
            while (commandBlockingQueue.isNotEmpty()) {
                LogUtil.i(
                    tag,
                    "pushCommand: await, commandBlockingQueue.size=${commandBlockingQueue.size}, cmd=$cmd, this=${this.hashCode()}"
                )
                val await = condition.await(TIMEOUT_OPERATION, TimeUnit.SECONDS)
                // The queue is cleared after any wake-up or timeout, so the loop ends after one
                // wait at most, and the command is added either way.
                commandBlockingQueue.clear()
                if (!await) {
                    break
                }
            }
            // 2: observe, 3: replace observe
            if (cmd.methodType == 2 || cmd.methodType == 3) {
                // Observe-type commands are deduplicated by callbackId: if any command with the
                // same id is pending, such as an earlier observe of "A", the new one is dropped.
                val index = commandList.firstOrNull { it.callbackId == cmd.callbackId }
                if (index == null) {
                    commandList.add(cmd)
                }
            } else {
                commandList.add(cmd)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * requestOnceCallbackMap is not cleared, so one-shot callbacks can still run if runCallback is
     * called. Since the list is now empty, cacheCommandData caches nothing unless another thread
     * pushed in between.
     */
    override fun destroy(shouldForceFetch: Boolean) {
        LogUtil.i(tag, "destroy, shouldForceFetch=$shouldForceFetch, this=${this.hashCode()}")
        try {
            lock.lock()
            commandList.clear()
            observeMap.clear()
            researchObserveMap.clear()
        } finally {
            lock.unlock()
        }

        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, "")

        clientPuller.destroy()
    }

    override fun observe(
        observeResStr: String,
        params: ByteArray?,
        callback: (data: ByteArray) -> Unit,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        try {
            lock.lock()
            LogUtil.i(
                tag,
                "observe, businessTag=$businessTag, observeResStr=$observeResStr, this=${this.hashCode()}"
            )
            // If the id is already pending, no command is queued, but the callback below still
            // replaces the stored one.
            val index = commandList.firstOrNull { it.callbackId == observeResStr }
            if (index == null) pushCommand(
                Command(
                    2, observeResStr, params, businessTag
                )
            )
            observeMap[observeResStr] = callback
            researchObserveMap[callback] = observeResStr
        } finally {
            lock.unlock()
        }

        // Runs after the lock is released; the pull caches the new command and wakes any waiting
        // pushCommand.
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    /**
     * Example: the list [observe A, request, requestOnce SEQ_ID_5] is returned whole and leaves
     * only [observe A]. The hook handlePullCommand gets the snapshot outside the lock.
     */
    override fun pullCommand(needLog: Boolean): List<Command> {
        val result: List<Command>
        try {
            lock.lock()
            // use toList() to return a new list
            result = commandList.toList()

            // observe (2) and replace observe (3) commands stay in the list
            commandList.removeAll {
                it.methodType != 2 && it.methodType != 3
            }
            commandBlockingQueue.clear()
            condition.signalAll()
            if (needLog)
                LogUtil.d(
                    tag,
                    "pullCommand: result=${result}, commandBlockingQueue.size=${commandBlockingQueue.size}, this=${this.hashCode()}"
                )
        } finally {
            lock.unlock()
        }
        commandHandler?.handlePullCommand(result)
        return result
    }

    override fun replaceObserve(
        observeResStr: String,
        params: ByteArray?,
        callback: (data: ByteArray) -> Unit,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        try {
            lock.lock()
            // Only when a command with this id exists are all such commands removed, whatever
            // their type, and the old callback dropped from both maps; the type-3 command is then
            // always added, because no command with that id is left.
            val index = commandList.firstOrNull { it.callbackId == observeResStr }
            if (index != null) {
                commandList.removeAll { it.callbackId == observeResStr }
                val runnable = observeMap.remove(observeResStr)
                if (runnable != null) {
                    researchObserveMap.remove(runnable)
                }

                LogUtil.i(
                    tag,
                    "replaceObserve, businessTag=$businessTag, observeResStr: $observeResStr" +
                            "observeMap=${observeMap.keys}, commandList = $commandList"
                )
            }
            pushCommand(Command(3, observeResStr, params, businessTag))

            observeMap[observeResStr] = callback
            researchObserveMap[callback] = observeResStr
        } finally {
            lock.unlock()
        }

        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun request(
        requestData: ByteArray,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        // Delegates with shouldNotify true, so the client is always pulled.
        request(requestData, shouldForceFetch, businessTag, true)
    }

    override fun requestOnce(
        requestSeqId: String,
        requestData: ByteArray,
        callback: (data: ByteArray) -> Unit,
        timeOut: Long,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        try {
            lock.lock()
            LogUtil.i(
                tag,
                "requestOnce, businessTag=$businessTag, shouldForceFetch=$shouldForceFetch, this=${this.hashCode()}"
            )
            // The literal id "default" gets a fresh id from the shared counter: a counter of 7
            // gives SEQ_ID_7 and moves the counter to 8. Any other id is used as given, and a
            // repeated id replaces the earlier callback.
            val requestId =
                if (requestSeqId == "default") "SEQ_ID_${ServerChannel.getSeqInt().getAndIncrement()}" else requestSeqId
            pushCommand(
                Command(
                    1, requestId, requestData, businessTag
                )
            )

            requestOnceCallbackMap[requestId] = callback

            // With timeOut zero or less, the callback stays until runCallback delivers it.
            // Otherwise WorkHandler removes it after the delay, and a late reply finds nothing.
            if (timeOut > 0) {
                WorkHandler.instance.postDelayed({
                    LogUtil.i(
                        tag, "requestOnce, businessTag=$businessTag, timeout! delete $requestId"
                    )
                    requestOnceCallbackMap.remove(requestId)
                }, timeOut)
            }
        } finally {
            lock.unlock()
        }

        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    override fun runCallback(callbackId: String, data: ByteArray) {
        try {
            lock.lock()
            // An id missing from observeMap is treated as a one-shot reply whose callback is
            // removed, so it runs once; an unknown id is only logged. Both kinds run later on
            // WorkHandler, outside the lock.
            val callback = observeMap[callbackId]
            val isOnceCallback = callback == null
            LogUtil.i(
                tag,
                "runCallback, callbackId=[$callbackId], isOnceCallback=[$isOnceCallback], this=${this.hashCode()}"
            )
            // Only non-host configurations report the received id to PullDataManager.
            if (!clientConfig.isHost) {
                PullDataManager.receiveUIDataState(callbackId)
            }
            if (isOnceCallback) {
                val onceFunction = requestOnceCallbackMap.remove(callbackId)
                LogUtil.d(tag, "runCallback, onceFunction=[$onceFunction]")
                onceFunction?.let {
                    WorkHandler.instance.post {
                        onceFunction.invoke(data)
                    }
                }
            } else {
                callback?.let {
                    WorkHandler.instance.post {
                        it.invoke(data)
                    }
                }
                if (callback == null) {
                    LogUtil.i(tag, "runCallback, $callbackId callback is null.")
                }
            }
        } finally {
            lock.unlock()
        }
    }

    override fun stopObserve(
        callback: (data: ByteArray) -> Unit,
        shouldForceFetch: Boolean,
        businessTag: Any?
    ) {
        try {
            lock.lock()
            // An unknown callback returns early; the finally block still unlocks, and nothing is
            // cached or pulled.
            val observeStr = researchObserveMap.remove(callback)
            if (observeStr == null) {
                LogUtil.w(
                    tag,
                    "stopObserve, businessTag=$businessTag, error in remove observe, already unObserve this callback?"
                )
                return
            } else {
                observeMap.remove(observeStr)
                commandList.removeAll { it.callbackId == observeStr }
                // All commands for the id are removed, and a stop command (type 4) is queued that
                // the next pull sends once.
                pushCommand(Command(4, observeStr, null, businessTag))
                LogUtil.i(
                    tag,
                    "stopObserve, businessTag=$businessTag, observeStr=$observeStr, observeMap=${observeMap.keys}, commandList = $commandList"
                )
            }
        } finally {
            lock.unlock()
        }
        cacheCommandData()
        clientPuller.pullClient(shouldForceFetch, businessTag)
    }

    /**
     * Sends no stop command and removes only the observe entries for the id; caching, cache
     * removal and the pull all run while the lock is still held.
     */
    override fun unObserve(callback: (data: ByteArray) -> Unit, shouldForceFetch: Boolean) {
        try {
            lock.lock()
            val observeStr = researchObserveMap.remove(callback)
            if (observeStr == null) {
                LogUtil.w(tag, "unObserve, error in remove observe, already unObserve this callback?")
            } else {
                observeMap.remove(observeStr)
                commandList.removeAll { it.callbackId == observeStr && (it.methodType == 3 || it.methodType == 2) }
                LogUtil.i(
                    tag,
                    "unObserve: observeStr=$observeStr, observeMap=${observeMap.keys}, commandList=$commandList, this=${this.hashCode()}"
                )
                if (shouldForceFetch) {
                    // The offer waits up to 2 seconds for room when 100 ids are queued; the
                    // pullCommand inside cacheCommandData below clears the queue again.
                    commandBlockingQueue.offer(observeStr, TIMEOUT_OPERATION, TimeUnit.SECONDS)
                }
                cacheCommandData()
                // will delete localCacheCommandData created by ui for this observe(if exist),
                // to make sure there won't be data left after ui unObserve
                CommandDataManager.removeObserveCachedCommandData(
                    clientPuller.clientName,
                    observeStr
                )
                // The observe id is passed as the business tag.
                clientPuller.pullClient(shouldForceFetch, observeStr)
            }
        } finally {
            lock.unlock()
        }
    }

    override fun request(
        requestData: ByteArray,
        shouldForceFetch: Boolean,
        businessTag: Any?,
        shouldNotify: Boolean
    ) {
        try {
            lock.lock()
            LogUtil.i(
                tag,
                "request, businessTag=$businessTag, shouldForceFetch=$shouldForceFetch, shouldNotify=$shouldNotify, this=${this.hashCode()}"
            )
            // With a handler, shouldFilterRequest returning true keeps the command, and
            // handleAddCommand then sees the list including it; a rejected command is still
            // followed by caching and a possible pull.
            val command = Command(0, "", requestData, businessTag)
            if (commandHandler == null || commandHandler.shouldFilterRequest(commandList, command)) {
                pushCommand(command)
                commandHandler?.handleAddCommand(commandList, command)
            }
        } finally {
            lock.unlock()
        }

        // Only tagged requests bind the request data to this puller in PullDataManager.
        if (businessTag != null) {
            PullDataManager.bindWidgetCodeAndClientPuller(requestData, clientPuller.toString())
        }

        cacheCommandData()
        // Example: with shouldForceFetch false and shouldNotify false, the command is cached but
        // the client is not pulled.
        if (shouldForceFetch || shouldNotify) clientPuller.pullClient(shouldForceFetch, businessTag)
    }

}
