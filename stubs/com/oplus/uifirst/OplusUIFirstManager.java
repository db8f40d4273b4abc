// Stand-in for the phone maker's scheduler service client com.oplus.uifirst.OplusUIFirstManager.
// The scheduler is not on this host: it keeps the last animation request per package.
package com.oplus.uifirst;

import java.util.HashMap;
import java.util.Map;

public class OplusUIFirstManager {
    private static final OplusUIFirstManager sInstance = new OplusUIFirstManager();
    private final Map<String, String> mTaskAnimation = new HashMap<>();

    public static OplusUIFirstManager getInstance() {
        return sInstance;
    }

    public synchronized void setTaskAnimation(String pkgName, int action, int aniPid, int aniTid,
            String aniType, String reason) {
        mTaskAnimation.put(pkgName, aniType);
    }
}
