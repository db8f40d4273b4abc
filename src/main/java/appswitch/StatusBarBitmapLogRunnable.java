/*
 * Registers one observer with the app switch manager and passes each app or activity enter and
 * exit event on to every observer in mObservers. Each event loops over a copy taken under the
 * instance lock, so changes to the list during a dispatch leave the running loop alone. The shared
 * instance is Holder.INSTANCE, created when Holder is first used. registerAppSwitchObserver must
 * run before any event arrives.
 */
package appswitch;

import android.content.Context;
import android.util.Log;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;

import java.util.ArrayList;

/**
 * The process's one observer at the app switch service: hands each app and activity switch to the
 * observers added to it.
 */
public class StatusBarBitmapLogRunnable {
    /**
     * Read only through copy(), which holds the instance lock; code that changes this list must
     * hold the same lock so that the copy sees a whole list.
     */
    public final ArrayList<OplusAppSwitchManager.OnAppSwitchObserver> mObservers = new ArrayList<>();
    public final OplusAppSwitchManager mAppSwitchManager = OplusAppSwitchManager.getInstance();
    public final OplusAppSwitchManager.OnAppSwitchObserver mAppSwitchObserver =
            new OplusAppSwitchManager.OnAppSwitchObserver() {
                @Override
                public void onAppEnter(OplusAppEnterInfo info) {
                    for (OplusAppSwitchManager.OnAppSwitchObserver observer : copy()) {
                        observer.onAppEnter(info);
                    }
                }

                @Override
                public void onAppExit(OplusAppExitInfo info) {
                    for (OplusAppSwitchManager.OnAppSwitchObserver observer : copy()) {
                        observer.onAppExit(info);
                    }
                }

                @Override
                public void onActivityEnter(OplusAppEnterInfo info) {
                    for (OplusAppSwitchManager.OnAppSwitchObserver observer : copy()) {
                        observer.onActivityEnter(info);
                    }
                }

                @Override
                public void onActivityExit(OplusAppExitInfo info) {
                    for (OplusAppSwitchManager.OnAppSwitchObserver observer : copy()) {
                        observer.onActivityExit(info);
                    }
                }
            };

    /**
     * The copy is shallow: it holds the same observer objects, in the order they were added.
     */
    private synchronized ArrayList<OplusAppSwitchManager.OnAppSwitchObserver> copy() {
        return new ArrayList<>(mObservers);
    }

    /**
     * Any exception from registration is logged and swallowed, so the caller gets no signal, and
     * no events will reach the observers.
     */
    public void registerAppSwitchObserver(Context context) {
        try {
            mAppSwitchManager.registerAppSwitchObserver(context, mAppSwitchObserver,
                    new OplusAppSwitchConfig());
        } catch (Exception e) {
            Log.e("OplusAppSwitchManagerWrapper", "registerAppSwitchObserver failed", e);
        }
    }

    public static class Holder {
        public static final StatusBarBitmapLogRunnable INSTANCE = new StatusBarBitmapLogRunnable();
    }
}
