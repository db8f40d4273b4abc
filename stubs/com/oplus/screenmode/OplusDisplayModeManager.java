// Stand-in for the phone maker's framework class com.oplus.screenmode.OplusDisplayModeManager, which
// the launcher finds by reflection to ask the display for a higher refresh rate during its
// animations. The display here has one fixed rate, so no request is granted.
package com.oplus.screenmode;

import android.os.Bundle;

public class OplusDisplayModeManager {
    private static final OplusDisplayModeManager sInstance = new OplusDisplayModeManager();

    public static OplusDisplayModeManager getInstance() {
        return sInstance;
    }

    /** Asks for the rate (flag 1 starts the request, 0 stops it): the rate cannot change here. */
    public boolean requestRefreshRate(int threshold, int flag, float rate, Bundle settings) {
        return false;
    }
}
