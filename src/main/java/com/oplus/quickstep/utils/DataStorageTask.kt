/*
 * Coalesces bursts of data into background storage runs: runInExecutor records the latest
 * collection and submits this task once per idle period, and run passes that batch to the
 * subclass's storingData. A three-state machine guarded by one ReentrantLock decides whether new
 * data replaces the pending batch or is parked in tempData for another pass. The lock is released
 * while storingData runs, so callers adding data are not blocked by slow storage.
 */
package com.oplus.quickstep.utils

import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * [run] 处理队列数据
 */
abstract class DataStorageTask<T>(private val tag: String): Runnable {
    /**
     * WAIT_ADD means idle, WAIT_RUN means submitted but not started, RUNNING means inside the
     * storage loop.
     */
    enum class State {
        WAIT_ADD,
        WAIT_RUN,
        RUNNING,
    }

    private val lock = ReentrantLock()

    /* 堆积数据对象 */
    private val storedData: MutableList<T> by lazy { mutableListOf() }

    /* 临时数据缓存对象 */
    private val tempData: MutableList<T> by lazy { mutableListOf() }

    /* 当前任务运行状态 */
    private var currentState: State = State.WAIT_ADD

    /* 存储任务运行时，加入的新数据，等待任务再次执行 */
    private var needStoreDataAgain = false

    override fun run() {
        lock.lock()
        runCatching {
            // Only a run submitted by runInExecutor proceeds; any other entry resets to idle so
            // the next runInExecutor submits again.
            if (currentState != State.WAIT_RUN) {
                logDebug("run - fail, currentState($currentState) exception")
                currentState = State.WAIT_ADD
                return@runCatching
            }
            logDebug("run - start")
            currentState = State.RUNNING

            // 1、处理堆积数据
            logDebug("run - Store data FIRST")
            while (true) {
                // 存储期间释放锁，允许 runInExecutor 写入新数据
                lock.unlock()
                safeRun {
                    storingData(storedData)
                }
                lock.lock()
                // If data arrived while storing, it is copied from tempData into storedData and
                // stored again; each extra pass sees only the newest batch, and earlier ones are
                // dropped.
                if (!needStoreDataAgain) {
                    break
                }
                storedData.clear()
                storedData.addAll(tempData)
                needStoreDataAgain = false
                logDebug("run - Store data AGAIN")
            }

            currentState = State.WAIT_ADD
            logDebug("run - end")
        }
        lock.unlock()
    }

    /**
     * [executor] 线程池
     * [data] 存储数据
     */
    fun runInExecutor(executor: ExecutorService, data: Collection<T>) {
        try {
            lock.withLock {
                when (currentState) {
                    State.WAIT_ADD -> {
                        storedData.clear()
                        storedData.addAll(data)
                        currentState = State.WAIT_RUN
                        logDebug("runInExecutor - Start storing data: $data")
                        executor.execute(this)
                    }
                    // Already queued, so the pending batch is simply replaced and nothing is
                    // submitted again; three calls before run starts store only the third
                    // collection.
                    State.WAIT_RUN -> {
                        storedData.clear()
                        storedData.addAll(data)
                        logDebug("runInExecutor - Update data while waiting for storage: $data")
                    }
                    State.RUNNING -> {
                        tempData.clear()
                        tempData.addAll(data)
                        logDebug("runInExecutor - Update data while storing: $data")
                        needStoreDataAgain = true
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 处理数据，存储处理等操作
     */
    abstract fun storingData(data: List<T>)

    private fun safeRun(call: () -> Unit) {
        runCatching {
            call.invoke()
        }.onFailure {
            logError("storingData fail", it)
        }
    }

    private fun logDebug(msg: String) {
        if (!LogUtils.isLoggableDebug()) {
            return
        }
        LogUtils.d(tag, msg)
    }

    private fun logError(msg: String, throwable: Throwable) {
        LogUtils.e(tag, msg, throwable)
    }
}
