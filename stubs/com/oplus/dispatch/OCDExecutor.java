// Stand-in for the phone maker's task dispatch SDK: an executor over a source queue.
package com.oplus.dispatch;

import java.util.concurrent.Executor;

public class OCDExecutor implements Executor {
    private final SourceQueue mQueue;

    public OCDExecutor(SourceQueue queue) {
        mQueue = queue;
    }

    @Override
    public void execute(Runnable command) {
        mQueue.executor.execute(command);
    }
}
