// Stand-in for the phone maker's binder interface com.oplus.splitscreen.IOplusStackDividerConnection:
// the system's calls into the split screen divider.
package com.oplus.splitscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusStackDividerConnection extends IInterface {
    abstract class Stub extends Binder implements IOplusStackDividerConnection {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
