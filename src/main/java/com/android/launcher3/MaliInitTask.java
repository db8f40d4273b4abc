/*
 * Runs CpuBindManager's static init call on the stored manager whenever an executor runs this
 * task.
 */
package com.android.launcher3;

/** Runs the mali thread lookup of a CpuBindManager on a background executor. */
public class MaliInitTask implements Runnable {

    private final CpuBindManager mManager;
    private final int mId;

    public MaliInitTask(CpuBindManager manager, int id) {
        mManager = manager;
        mId = id;
    }

    @Override
    public void run() {
        CpuBindManager.runMaliInit(mManager);
    }
}
