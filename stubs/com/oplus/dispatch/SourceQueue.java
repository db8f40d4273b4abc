// Stand-in for the phone maker's task dispatch SDK: a named queue that tasks are dispatched to.
package com.oplus.dispatch;

public class SourceQueue {
    final String name;
    final OCDExecutorService executor;

    SourceQueue(String name, QueueAttr attr) {
        this.name = name;
        this.executor = new OCDExecutorService(name, attr, null);
    }

    public String getName() {
        return name;
    }
}
