/*
 * Declares a class whose constructor only allocates an empty concurrent queue.
 */
package com.heytap.log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class LogCacheManager {

    public LogCacheManager() {
        new ConcurrentLinkedQueue<>();
    }
}
