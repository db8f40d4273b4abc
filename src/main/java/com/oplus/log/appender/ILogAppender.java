/*
 * Defines the contract for a log appender that buffers entries in a cache queue and flushes them
 * either asynchronously, synchronously or with a completion callback.
 */
package com.oplus.log.appender;

import com.oplus.log.core.LoganModel;

public interface ILogAppender {
    void flush();

    void flushSync();

    void flush(LoganModel.OnActionCompleteListener completeListener);

    void append(String log, String threadLongName, byte flag, int level);

    void close();

    void quitThread();

    /**
     * 获取当前的缓存队列长度
     * @return 缓存队列长度
     */
    int getCacheQueueSize();
}
