/*
 * Wraps a target object as a dynamic-proxy handler that runs annotated writes one at a time and
 * lets annotated reads run together, but not alongside a write. invoke sorts each call by its
 * ReadData and WriteData annotations and its return type. It then either calls the target on the
 * calling thread through callDirectly, or submits it to one executor through callInExecutor.
 * Writes take the write lock inside the executor and are counted in writeMethodCount from
 * submission until they finish, so a reader that sees a pending write is also sent to the
 * executor. Non-void results are awaited for at most timeout milliseconds, and failures that the
 * target did not throw become the return type's default value.
 */
package com.oplus.quickstep.utils

import android.annotation.SuppressLint
import android.os.Debug
import android.os.SystemClock
import com.oplus.basecommon.log.LogUtils
import com.oplus.dispatch.OCDExecutorService
import com.oplus.dispatch.QueueAttr
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 *  读写同步的动态代理
 *
 *  1. 方法需要添加注解:ReadData或WriteData才会同步, 否则直接调用
 *     读: 可以同时存在多个, 写: 在串行线程中执行, 同一时间只能有一个在执行, 读与写互斥
 *  2. 在串行线程中执行的void方法不等待执行结果
 */
class SynchronizeInvocationHandler<T>(val target: T, val timeout: Long) : InvocationHandler {
    companion object {
        private const val TAG: String = "SynchronizeInvocationHandler"
        private const val CALLER_START: Int = 2
        private const val CALLER_DEPTH: Int = 6
    }

    /**
     * One lazily created executor receives every call routed away from the calling thread, reads
     * and writes alike.
     */
    private val executor: ExecutorService by lazy {
        OCDExecutorService(TAG, QueueAttr.QUEUE_SERIAL, null)
    }
    /**
     * Writes hold the write lock during the target call, while readers only tryLock it and fall
     * back to the executor instead of blocking.
     */
    private val readWriteLock: ReentrantReadWriteLock by lazy {
        ReentrantReadWriteLock()
    }
    /**
     * Counts writes submitted but not yet finished: it is raised in invoke before submission and
     * lowered in the task's finally block.
     */
    private val writeMethodCount: AtomicInteger by lazy {
        AtomicInteger()
    }

    /**
     * A null args array means no arguments. Exceptions thrown by the target arrive wrapped in
     * InvocationTargetException and are rethrown unwrapped; any other reflective failure is logged
     * and gives the return type's default.
     */
    private fun callDirectly(method: Method, args: Array<out Any>?, callInfo: String): Any? {
        val result = runCatching {
            method.invoke(target, *(args ?: emptyArray()))
        }
        result.getOrElse {
            return when(it) {
                is InvocationTargetException -> {
                    if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "callDirectly fail(METHOD), $callInfo", it)
                    throw (it).targetException
                }
                else -> {
                    if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "callDirectly fail(INVOKE), $callInfo", it)
                    getDefaultValueByClassType(method.returnType)
                }
            }
        }
        return result.getOrNull()
    }

    /**
     * For a write, the task takes the write lock first and only in finally lowers writeMethodCount
     * and unlocks, so the count covers the whole write. Void methods return null without waiting,
     * so their exceptions never reach the caller.
     */
    @SuppressLint("NewApi")
    private fun callInExecutor(isWrite: Boolean, method: Method, args: Array<out Any>?, callInfo: String): Any? {
        val future = executor.submit(Callable {
            return@Callable try {
                if (isWrite) {
                    readWriteLock.writeLock().lock()
                }
                if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "call method in executor, ${SystemClock.uptimeNanos()}, callInfo: $callInfo")
                callDirectly(method, args, callInfo)
            } finally {
                if (isWrite) {
                    writeMethodCount.decrementAndGet()
                    readWriteLock.writeLock().unlock()
                }
            }
        })

        // A null future is treated as a failed submit and yields the default value.
        return when(future) {
            null -> {
                if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "callInExecutor fail, $callInfo")
                getDefaultValueByClassType(method.returnType)
            }
            else -> when(method.returnType) {
                Void.TYPE -> null
                else -> getResulByFuture(future, method.returnType, callInfo)
            }
        }
    }

    /**
     * For example, an Int method gets 0 and a String method gets null; primitive returns never get
     * null, because a proxy cannot return null for a primitive type.
     */
    private fun getDefaultValueByClassType(classType: Class<*>): Any? {
        return when(classType) {
            Byte::class.javaPrimitiveType -> 0.toByte()
            Short::class.javaPrimitiveType -> 0.toShort()
            Int::class.javaPrimitiveType -> 0
            Long::class.javaPrimitiveType -> 0L
            Float::class.javaPrimitiveType -> 0.0F
            Double::class.javaPrimitiveType -> 0.0
            Char::class.javaPrimitiveType -> Char.MIN_VALUE
            Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    }

    /**
     * An ExecutionException means the task threw, and its cause is rethrown to the caller. A
     * timeout or interruption is logged and yields the default, and the task is not cancelled.
     */
    private fun getResulByFuture(future: Future<Any?>, expectedResultType: Class<*>, callInfo: String): Any? {
        val result = runCatching {
            future.get(timeout, TimeUnit.MILLISECONDS)
        }
        result.getOrElse {
            return when(it) {
                is ExecutionException -> throw (it.cause ?: it)
                else -> {
                    if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "getResulByFuture fail, $callInfo", it)
                    getDefaultValueByClassType(expectedResultType)
                }
            }
        }
        return result.getOrNull()
    }

    @SuppressLint("NewApi")
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
        // The caller stack is captured only when verbose logging is on, since callInfo only feeds
        // log lines.
        val callInfo = when {
            LogUtils.isLoggableVerbose() -> """${method.name}-${Arrays.toString(args)}-${SystemClock.uptimeNanos()}-${Debug.getCallers(CALLER_START, CALLER_DEPTH)}"""
            else -> ""
        }

        val isVoidMethod = method.returnType == Void.TYPE
        val isWriteMethodNoReturn = !isVoidMethod //是否有返回值
        val isReadMethod = method.getAnnotation(ReadData::class.java) != null //是否为读方法
        val isWriteMethodWithReturn = method.getAnnotation(WriteData::class.java) != null //是否为写方法
        // The call goes straight through when the method has neither annotation, has both, or is a
        // void read. What remains is either a non-void read or a method with only WriteData.
        if (isReadMethod && isVoidMethod || isReadMethod == isWriteMethodWithReturn) {
            if (LogUtils.isLoggableVerbose()) LogUtils.v(TAG, "invoke, $isWriteMethodNoReturn-$isReadMethod-$isWriteMethodWithReturn, $callInfo")
            return callDirectly(method, args, callInfo)
        }
        when {
            isReadMethod -> {
                if (readWriteLock.readLock().tryLock()) {
                    // A write that is already counted but does not yet hold its lock sends the
                    // reader to the executor, submitted after that write. For example, with a
                    // count of 1 the read lock is dropped and the call is queued.
                    return if (writeMethodCount.get() == 0) {
                        try {
                            callDirectly(method, args, callInfo)
                        } finally {
                            readWriteLock.readLock().unlock()
                        }
                    } else {
                        readWriteLock.readLock().unlock()
                        if (LogUtils.isLoggableVerbose()) LogUtils.v(TAG, "invoke, read(writeMethodCount no 0) callInExecutor, $callInfo")
                        callInExecutor(false, method, args, callInfo)
                    }
                } else {
                    if (LogUtils.isLoggableVerbose()) LogUtils.v(TAG, "invoke, read callInExecutor, $callInfo")
                    return callInExecutor(false, method, args, callInfo)
                }
            }
            else -> {//写操作
                if (LogUtils.isLoggableVerbose()) LogUtils.v(TAG, "invoke, write($isWriteMethodNoReturn) callInExecutor, $callInfo")
                // Raised before submission so that readers arriving before the task takes the lock
                // already see a pending write.
                writeMethodCount.incrementAndGet()
                return callInExecutor(true, method, args, callInfo)
            }
        }
    }
}
