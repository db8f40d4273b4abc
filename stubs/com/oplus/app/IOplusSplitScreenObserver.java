// Stand-in for the phone maker framework's split screen observer binder interface
// (com.oplus.app.IOplusSplitScreenObserver): the system reports split screen events to it.
package com.oplus.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

public interface IOplusSplitScreenObserver extends IInterface {
    void onStateChanged(String event, Bundle bundle);

    abstract class Stub extends Binder implements IOplusSplitScreenObserver {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
