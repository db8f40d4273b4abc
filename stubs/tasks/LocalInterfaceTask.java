// Stands in for the branch search SDK's local interface start-up task (the SDK's core is not in the sources): it adds the foreground
// observer to the process lifecycle on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import io.branch.search.internal.interfaces.LocalInterface;

public class LocalInterfaceTask implements Runnable {
    private final LocalInterface mOwner;

    public LocalInterfaceTask(LocalInterface owner) {
        mOwner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocalInterface.observerLock) {
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(mOwner.foregroundObserver);
                }
            }
        });
    }
}
