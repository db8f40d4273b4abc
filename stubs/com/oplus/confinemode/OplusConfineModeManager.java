// Stand-in for the phone maker's framework class com.oplus.confinemode.OplusConfineModeManager: the
// confine modes (study mode and similar restricted modes) and observers of their changes. No mode
// change happens here; observers are only kept.
package com.oplus.confinemode;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusConfineModeManager {
    /** Told when the confine mode changes (modes are bit values, 0 for none). */
    public interface ConfineModeObserver {
        void onChange(int oldMode, int newMode, int userId);
    }

    private static final OplusConfineModeManager sInstance = new OplusConfineModeManager();

    private final List<ConfineModeObserver> mObservers = new CopyOnWriteArrayList<>();

    public static OplusConfineModeManager getInstance() {
        return sInstance;
    }

    public void registerConfineModeObserver(Context context, ConfineModeObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterConfineModeObserver(Context context, ConfineModeObserver observer) {
        mObservers.remove(observer);
    }

    /** The current confine mode. */
    public int getConfineMode() {
        return 0;
    }
}
