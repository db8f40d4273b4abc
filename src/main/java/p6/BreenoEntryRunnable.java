/*
 * Messages run on the given looper's thread; holding the service only weakly lets it be collected
 * while messages are still queued.
 */
package p6;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of a cloud agent service; messages reach handleServiceMessage with the service while it is alive.
 */
public abstract class BreenoEntryRunnable extends Handler {
    private final WeakReference<Service> mService;

    public BreenoEntryRunnable(Service service, Looper looper) {
        super(looper);
        mService = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        Service service = mService.get();
        // Once the service is gone, messages are dropped without reaching handleServiceMessage, so
        // its target is always the live Service.
        if (service != null) {
            handleServiceMessage(msg, service);
        }
    }

    public abstract void handleServiceMessage(Message msg, Object target);
}
