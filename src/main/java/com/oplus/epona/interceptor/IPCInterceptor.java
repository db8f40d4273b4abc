/*
 * Sends a request to the component named in it through a remote transfer object, or passes it down
 * the interceptor chain when no transfer is found for that name. Async calls relay the remote
 * response through a callback stub, sync calls hand the returned response straight to the caller's
 * callback, and a RemoteException yields a default error response instead.
 */
package com.oplus.epona.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Call;
import com.oplus.epona.Epona;
import com.oplus.epona.IRemoteTransfer;
import com.oplus.epona.ITransferCallback;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.utils.Logger;

public class IPCInterceptor implements Interceptor {

    private static final String TAG = "IPCInterceptor";

    @Override
    public void intercept(Chain chain) {
        final Request request = chain.request();
        // asInterface returns null when the fetched binder is null, which sends the request down
        // the chain.
        final IRemoteTransfer transfer =
                IRemoteTransfer.Stub.asInterface(Epona.getTransferController().fetch(request.getComponentName()));
        if (transfer != null) {
            final Call.Callback callback = chain.callback();
            try {
                if (chain.isAsync()) {
                    transfer.asyncCall(request, new ITransferCallback.Stub() {
                        @Override
                        public void onReceive(Response response) throws RemoteException {
                            callback.onReceive(response);
                        }
                    });
                } else {
                    callback.onReceive(transfer.call(request));
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "fail to call %s#%s and exception is %s",
                        request.getComponentName(), request.getActionName(), e.toString());
                // A failed remote call still gives the callback a response, here the default error
                // one.
                callback.onReceive(Response.defaultErrorResponse());
            }
        } else {
            chain.proceed();
        }
    }
}
