// Stand-in for the phone maker's task dispatch SDK: a message queue served by its own thread.
package com.oplus.dispatch;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OCDMessageQueue {
    private static final Map<Looper, OCDMessageQueue> sQueues = new ConcurrentHashMap<>();
    private final Looper mLooper;

    private OCDMessageQueue(Looper looper) {
        mLooper = looper;
    }

    static OCDMessageQueue create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return of(thread.getLooper());
    }

    static OCDMessageQueue of(Looper looper) {
        return sQueues.computeIfAbsent(looper, OCDMessageQueue::new);
    }

    public static OCDMessageQueue getCurrentThreadOCDMessageQueue() {
        Looper looper = Looper.myLooper();
        return looper == null ? null : sQueues.get(looper);
    }

    public Looper getLooper() {
        return mLooper;
    }
}
