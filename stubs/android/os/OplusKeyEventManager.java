// Stand-in for the phone maker's framework class android.os.OplusKeyEventManager: observers of
// the system's key events. It keeps the registered observers; no key events arrive here.
package android.os;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class OplusKeyEventManager {
    private static final OplusKeyEventManager sInstance = new OplusKeyEventManager();
    private final Map<OnKeyEventObserver, Integer> mObservers = new HashMap<>();

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent keyEvent);
    }

    public static OplusKeyEventManager getInstance() {
        return sInstance;
    }

    public synchronized boolean registerKeyEventObserver(Context context, OnKeyEventObserver observer, int flags) {
        return observer != null && mObservers.put(observer, flags) == null;
    }

    public synchronized boolean unregisterKeyEventObserver(Context context, OnKeyEventObserver observer) {
        return mObservers.remove(observer) != null;
    }
}
