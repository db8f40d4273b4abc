// Stand-in for the phone maker's GPU/graphics boost client: keeps the events it is given.
package com.oplus.uah;

import com.oplus.uah.info.UAHEventRequest;

import java.util.HashMap;
import java.util.Map;

public class UAHResClient {
    private static final Map<Class<?>, UAHResClient> sClients = new HashMap<>();

    private final Map<Integer, UAHEventRequest> mEvents = new HashMap<>();
    private int mNextFd = 1;

    public static synchronized UAHResClient get(Class<?> owner) {
        return sClients.computeIfAbsent(owner, c -> new UAHResClient());
    }

    public synchronized int acquireEvent(UAHEventRequest request) {
        int fd = mNextFd++;
        mEvents.put(fd, request);
        return fd;
    }

    public synchronized void release(int fd) {
        mEvents.remove(fd);
    }
}
