// Stand-in for the phone maker's framework callback android.os.IOplusExInputCallBack, through
// which IOplusExService hands input events to a client.
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {
    void onInputEvent(InputEvent event);

    /**
     * Unlike an AIDL-generated stub, this has no onTransact, so binder calls never reach
     * onInputEvent.
     */
    abstract class Stub extends Binder implements IOplusExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
