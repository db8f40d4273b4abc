// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// per-window attributes the phone maker's window manager reads. Here the window keeps them.
package com.oplus.view;

import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

public class OplusWindowAttributesManager {
    private static final Map<Window, Integer> sBackGestureRestrictions = new WeakHashMap<>();

    /** Which edges of the window may start the back gesture (a restriction code). */
    public static synchronized void setBackGestureRestriction(Window window, int restriction) {
        sBackGestureRestrictions.put(window, restriction);
    }
}
