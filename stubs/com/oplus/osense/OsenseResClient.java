// Stand-in for the phone maker's performance service client: keeps the resources, scene actions
// and key threads it is given.
package com.oplus.osense;

import android.os.Bundle;

import com.oplus.osense.info.OsenseNotifyRequest;
import com.oplus.osense.info.OsenseSaRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OsenseResClient {
    private static final Map<Class<?>, OsenseResClient> sClients = new HashMap<>();

    private final Set<Integer> mResources = new HashSet<>();
    private final Map<Long, OsenseSaRequest> mSceneActions = new HashMap<>();
    private final Map<Integer, String> mKeyThreads = new HashMap<>();
    private OsenseNotifyRequest mLastNotification;
    private long mNextHandle = 1;

    public static synchronized OsenseResClient get(Class<?> owner) {
        return sClients.computeIfAbsent(owner, c -> new OsenseResClient());
    }

    public synchronized void requestSysResource(int eventId, Bundle extras) {
        mResources.add(eventId);
    }

    public synchronized void releaseSysResource(int eventId) {
        mResources.remove(eventId);
    }

    public synchronized boolean isResourceHeld(int eventId) {
        return mResources.contains(eventId);
    }

    public synchronized void reportKeyThread(String name, int tid, int eventId, Bundle extras) {
        mKeyThreads.put(tid, name);
    }

    public synchronized void reportEvent(int sceneId, Bundle extras) {
    }

    public synchronized long osenseSetSceneAction(OsenseSaRequest request) {
        long handle = mNextHandle++;
        mSceneActions.put(handle, request);
        return handle;
    }

    public synchronized void osenseClrSceneAction(long handle) {
        mSceneActions.remove(handle);
    }

    public synchronized void osenseSetNotification(OsenseNotifyRequest request) {
        mLastNotification = request;
    }
}
