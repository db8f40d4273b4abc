// Stand-in for the phone maker's task dispatch SDK: a handler on a dispatch message queue.
package com.oplus.dispatch;

import android.os.Handler;
import android.os.Looper;

public class OCDHandler extends Handler {
    private final OCDMessageQueue mQueue;

    public OCDHandler(String name) {
        this(OCDMessageQueue.create(name), null);
    }

    public OCDHandler(String name, Handler.Callback callback) {
        this(OCDMessageQueue.create(name), callback);
    }

    public OCDHandler(Looper looper) {
        this(OCDMessageQueue.of(looper), null);
    }

    public OCDHandler(OCDMessageQueue queue) {
        this(queue, null);
    }

    public OCDHandler(OCDMessageQueue queue, Handler.Callback callback) {
        super(queue.getLooper(), callback);
        mQueue = queue;
    }

    public OCDMessageQueue getOcdMessageQueue() {
        return mQueue;
    }
}
