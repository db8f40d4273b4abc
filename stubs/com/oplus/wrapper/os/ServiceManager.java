// Stand-in for the phone maker's wrapper SDK class over the framework ServiceManager.
package com.oplus.wrapper.os;

import android.os.IBinder;

public class ServiceManager {

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }

    /** The service if it is running now, null otherwise (does not wait for it). */
    public static IBinder checkService(String name) {
        return android.os.ServiceManager.checkService(name);
    }
}
