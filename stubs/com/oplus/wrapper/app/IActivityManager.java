// Stand-in for the phone maker's wrapper SDK class over the framework IActivityManager binder
// interface; calls go to the framework interface.
package com.oplus.wrapper.app;

import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;

public class IActivityManager {
    private final android.app.IActivityManager mTarget;

    private IActivityManager(android.app.IActivityManager target) {
        mTarget = target;
    }

    public Configuration getConfiguration() throws RemoteException {
        return mTarget.getConfiguration();
    }

    public boolean updateConfiguration(Configuration values) throws RemoteException {
        return mTarget.updateConfiguration(values);
    }

    public static class Stub {
        public static IActivityManager asInterface(IBinder binder) {
            return new IActivityManager(android.app.IActivityManager.Stub.asInterface(binder));
        }
    }
}
