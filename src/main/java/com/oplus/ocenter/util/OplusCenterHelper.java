/*
 * Shared client for the binder service registered as "ocenter". A lazily built singleton looks up
 * the service, links a death recipient and keeps the IOCenter proxy. Each public call first runs
 * vaildCheck, which reconnects if the proxy is null. It then turns list arguments into arrays or
 * EventSubscription lists and forwards them to the proxy. When no proxy can be had, the query
 * returns an empty list, the callback query returns without calling, and each register or
 * unregister method returns 0.
 */
package com.oplus.ocenter.util;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.oplus.ocenter.api.EventSubscription;
import com.oplus.ocenter.api.IDataCallback;
import com.oplus.ocenter.api.IEventSubscriber;
import com.oplus.ocenter.api.IOCenter;
import com.oplus.ocenter.entities.EventInfo;
import com.oplus.ocenter.entities.Subscription;

import java.util.ArrayList;
import java.util.List;

public class OplusCenterHelper {
    public static final String SERVICE_NAME = "ocenter";
    private static final String TAG = "OplusCenterHelper";
    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built helper.
     */
    private static volatile OplusCenterHelper instance;
    private IOCenter mOCenterServer;
    private IBinder mRemote;
    /**
     * On service death, the remote and the proxy are cleared, and then the singleton is dropped so
     * the next getInstance builds a fresh helper. A caller still holding this old helper
     * reconnects through vaildCheck, because its proxy is now null.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(OplusCenterHelper.getTag(), "mOCenterServer binderDied");
            OplusCenterHelper.clearRemote(OplusCenterHelper.this);
            OplusCenterHelper.clearOCenterServer(OplusCenterHelper.this);
            OplusCenterHelper.clearInstance();
        }
    };

    public static void clearOCenterServer(OplusCenterHelper ociMgr) {
        ociMgr.mOCenterServer = null;
    }

    public static void clearRemote(OplusCenterHelper ociMgr) {
        ociMgr.mRemote = null;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * checkService does not block waiting for the service; if it is not yet registered, mRemote
     * and mOCenterServer stay null and every call short-circuits until a later call connects.
     */
    private synchronized IBinder connOCenterService() {
        // checkService does not wait, so a service that is not yet registered leaves mRemote null.
        mRemote = ServiceManager.checkService("ocenter");
        if (mRemote != null) {
            try {
                // The death link is made before the proxy is created; if linkToDeath throws,
                // mRemote is reset and no proxy is created on that path.
                mRemote.linkToDeath(mDeathRecipient, 0);
                mOCenterServer = IOCenter.Stub.asInterface(mRemote);
            } catch (RemoteException e) {
                mRemote = null;
            }
        }
        return mRemote;
    }

    private OplusCenterHelper() {
        connOCenterService();
    }

    public static void clearInstance() {
        instance = null;
    }

    public static OplusCenterHelper getInstance() {
        // The unlocked check skips synchronization once the singleton exists; the second check
        // under the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (OplusCenterHelper.class) {
                if (instance == null) {
                    instance = new OplusCenterHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the proxy is checked; when it is null the helper tries to connect again before failing.
     */
    private boolean vaildCheck() {
        if (mOCenterServer == null) {
            connOCenterService();
        }
        if (mOCenterServer == null) {
            Log.e(TAG, "vaild check failed, mOCenterServer is null");
            return false;
        }
        return true;
    }

    @Deprecated
    public List<EventInfo> queryOCenterEvent(List<Integer> eventId, long startTimeMs, long endTimeMs) throws RemoteException {
        if (!vaildCheck()) {
            return new ArrayList<>();
        }
        // Event ids are mapped into an int array in list order for the binder call.
        int[] eventIds = eventId.stream().mapToInt(new LogBooleanHelper()).toArray();
        // The raw OCenterEvent list from the service is converted into EventInfo objects with
        // map-form report data.
        return OplusCenterBuilder.buildEventInfoList(mOCenterServer.queryOCenterEvent(eventIds, startTimeMs, endTimeMs));
    }

    public void queryOCenterEventWithCallback(List<Integer> eventId, long startTimeMs, long endTimeMs, IDataCallback callback) throws RemoteException {
        if (!vaildCheck()) {
            return;
        }
        int[] eventIds = eventId.stream().mapToInt(new  LogBooleanHelper()).toArray();
        mOCenterServer.queryOCenterEventWithCallback(eventIds, startTimeMs, endTimeMs, callback);
    }

    public int registerEventSubscriber(String subscriberTag, List<Subscription> whiteList, IEventSubscriber log) throws RemoteException {
        if (!vaildCheck()) {
            return 0;
        }
        // Each Subscription becomes an EventSubscription carrying its atom id and its whitelist
        // turned into KV pairs.
        List<EventSubscription> eventSubscriptions = OplusCenterBuilder.buildEventSubscriptionList(whiteList);
        return mOCenterServer.registerEventSubscriber(subscriberTag, eventSubscriptions, log);
    }

    public int unregisterEventSubscriber(String subscriberTag, List<Integer> cancelList) throws RemoteException {
        if (!vaildCheck()) {
            return 0;
        }
        int[] cancels = cancelList.stream().mapToInt(new  LogBooleanHelper()).toArray();
        return mOCenterServer.unregisterEventSubscriber(subscriberTag, cancels);
    }

    /**
     * Without a whitelist, the subscriber is registered for all events.
     */
    public int registerEventSubscriber(String subscriberTag, IEventSubscriber log) throws RemoteException {
        if (!vaildCheck()) {
            return 0;
        }
        return mOCenterServer.registerAllEventSubscriber(subscriberTag, log);
    }

    public int unregisterEventSubscriber(String subscriberTag, IEventSubscriber log) throws RemoteException {
        if (!vaildCheck()) {
            return 0;
        }
        // Unregisters by the subscriber object rather than by a list of event ids.
        return mOCenterServer.unregisterByEventSubscriber(subscriberTag, log);
    }
}
