// Stand-in for the phone maker's framework service interface android.os.IOplusExService, which
// passes input events to registered callbacks. asInterface answers only with a local service.
package android.os;

public interface IOplusExService extends IInterface {
    void registerInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    void unregisterInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExService {
        private static final String DESCRIPTOR = "android.os.IOplusExService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOplusExService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, where an AIDL-generated asInterface would wrap it
            // in a proxy.
            return iin instanceof IOplusExService ? (IOplusExService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
