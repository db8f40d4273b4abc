// Stand-in for the phone maker's UI-first scheduling service: keeps the scene and ux values set.
package com.oplus.uifirst;

import java.util.HashMap;
import java.util.Map;

public class OplusUIFirstManager implements IOplusUIFirstManager {
    private static final OplusUIFirstManager sInstance = new OplusUIFirstManager();

    private final Map<Integer, String> mUxValues = new HashMap<>();
    private String mScene;
    private int mBinderUxFlag;

    public static OplusUIFirstManager getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void setSchedAssistScene(String scene) {
        mScene = scene;
    }

    @Override
    public synchronized void setBinderThreadUxFlag(int pid, int value) {
        mBinderUxFlag = value;
    }

    @Override
    public synchronized void setUxThreadValue(int pid, int tid, String value) {
        mUxValues.put(tid, value);
    }
}
