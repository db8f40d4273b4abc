package com.oplus.basecommon.thread

/**
 * 子线程crash异常
 */
class SubThreadException(
    thread: Thread,
    cause: Throwable
) : RuntimeException("sub thread is crashed, ${thread.info()}", cause)
