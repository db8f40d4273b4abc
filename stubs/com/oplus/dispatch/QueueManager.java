// Stand-in for the phone maker's task dispatch SDK: creates queues and sizes the global ones.
package com.oplus.dispatch;

import java.util.HashMap;
import java.util.Map;

public class QueueManager {
    private static final Map<String, int[]> sGlobalQueues = new HashMap<>();

    public static SourceQueue queueCreate(String name, QueueAttr attr) {
        return new SourceQueue(name, attr);
    }

    public static OCDMessageQueue messageQueueCreate(String name, QueueAttr attr, Object listener) {
        return OCDMessageQueue.create(name);
    }

    public static synchronized void updateGlobalQueues(int qos, int minCount, int maxCount, boolean overcommit) {
        sGlobalQueues.put(qos + (overcommit ? "+" : ""), new int[] {minCount, maxCount});
    }

    public static synchronized int[] getGlobalQueue(int qos, boolean overcommit) {
        return sGlobalQueues.get(qos + (overcommit ? "+" : ""));
    }
}
