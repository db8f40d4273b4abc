// Stand-in for the system UI shared library's WindowManagerWrapper: window manager settings the
// launcher changes for its windows and the navigation bar.
package com.android.systemui.shared.system;

import android.view.Window;

import java.util.WeakHashMap;

public class WindowManagerWrapper {
    private static final WindowManagerWrapper sInstance = new WindowManagerWrapper();
    /** The home and menu key state set on each window: 0 keys on, 1 keys off. */
    private static final WeakHashMap<Window, Integer> sKeyStates = new WeakHashMap<>();

    private boolean mNavBarHapticFeedbackEnabled = true;

    public static WindowManagerWrapper getInstance() {
        return sInstance;
    }

    public static synchronized int getHomeAndMenuKeyState(Window window) {
        Integer state = sKeyStates.get(window);
        return state == null ? 0 : state;
    }

    public static synchronized void setHomeAndMenuKeyState(Window window, int state) {
        sKeyStates.put(window, state);
    }

    /**
     * Only keeps the flag in this object, unlike the library, which passes it on to the window
     * manager service.
     */
    public void setNavBarVirtualKeyHapticFeedbackEnabled(boolean enabled) {
        mNavBarHapticFeedbackEnabled = enabled;
    }

    public boolean isNavBarVirtualKeyHapticFeedbackEnabled() {
        return mNavBarHapticFeedbackEnabled;
    }
}
