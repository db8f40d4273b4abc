// Stand-in for the phone maker's task dispatch SDK: an executor service over a named queue.
package com.oplus.dispatch;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OCDExecutorService extends ThreadPoolExecutor {
    public OCDExecutorService(String name, QueueAttr attr, Object listener) {
        super(attr.maxConcurrency, attr.maxConcurrency, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> new Thread(r, name));
        allowCoreThreadTimeOut(true);
    }
}
