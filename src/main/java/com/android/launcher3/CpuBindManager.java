/*
 * Pins threads to CPU clusters through android.os.Process methods reached by reflection.
 * initCpuBindManager runs at the start of every bind call: it empties the shared mCpuSet and, the
 * first time, looks up setThreadAffinity and getCpuClusters, reads the cluster table and counts
 * its entries into mMaxCpuGear. bindCpu, bind2SmallCoreMali and unBindCpu then each set a CPU
 * range in mCpuSet and pass it as bytes to setThreadAffinity, all under the instance lock. The
 * class also finds a thread id by scanning /proc for a fixed name, and fetches the render thread
 * id from a system task-manager class by reflection.
 */
package com.android.launcher3;

import android.os.Trace;
import android.util.Log;

import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.FeatureOption;
import com.android.launcher.UiConfig;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import debuglog.DebugLogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.BitSet;

public class CpuBindManager {
    /**
     * -2 marks the thread lookup as not yet run; findTidByName returns -1 when nothing matches, so
     * the two states stay distinct.
     */
    private static final int DEFAULT_TID_VAL = -2;
    private static final int MAX_CLUSTER_NUMBER = 8;
    private static final int MAX_CPU_NUMBER = 8;
    private static final String TAG = "CpuBindManager";
    private static volatile CpuBindManager sInstance;
    /**
     * Filled by getCpuClusters and ended by -1; the 9 slots leave room for that marker after 8
     * entries. The bind methods use the entries directly as BitSet bounds.
     */
    int[] mCpuClusters;
    private Method mGetCpuClusters;
    private Method mGetRenderThreadTid;
    private int mMaliThreadTid;
    private Class mOplusActivityTaskManager;
    private Class mProcess;
    private int mRenderThreadTid;
    private Method mSetThreadAffinity;
    /**
     * Shared by every bind call and cleared by initCpuBindManager first, so a range set by one
     * call never carries into the next.
     */
    private BitSet mCpuSet = new BitSet(8);
    /**
     * Number of cluster entries before the -1 marker. It stays 0 when init fails or no marker is
     * found, and every bind method then does nothing.
     */
    private int mMaxCpuGear = 0;

    private CpuBindManager() {
        this.mRenderThreadTid = -1;
        this.mMaliThreadTid = -2;
        this.mProcess = null;
        this.mSetThreadAffinity = null;
        this.mGetCpuClusters = null;
        this.mOplusActivityTaskManager = null;
        this.mGetRenderThreadTid = null;
        this.mCpuClusters = new int[9];
    }

    public static void runMaliInit(CpuBindManager cpuBindManager) {
        cpuBindManager.runMaliInitTask();
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static CpuBindManager getInstance() {
        if (sInstance == null) {
            synchronized (CpuBindManager.class) {
                if (sInstance == null) {
                    sInstance = new CpuBindManager();
                }
            }
        }
        return sInstance;
    }

    private void initMaliThreadTid() {
        this.mMaliThreadTid = findTidByName("mali-cmar-backe");
    }

    // Checks the thread name in /proc/<pid>/task/<tid>/comm.
    private boolean isMaliThread(long tid, int pid) {
        File commFile = new File("/proc/" + pid + "/task/" + tid + "/comm");
        boolean isMali = false;

        boolean result;
        try (
                BufferedReader reader = new BufferedReader(new FileReader(commFile))
        ) {
            String line = reader.readLine();
            // The first line is trimmed before the exact comparison, and an unreadable file counts
            // as no match.
            if (line != null && line.trim().equals("mali-cmar-backe")) {
                isMali = true;
            }

            result = isMali;
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    private void runMaliInitTask() {
        initMaliThreadTid();
    }

    public void bind2SmallCoreMali(int pid) {
        synchronized(this) {
            initCpuBindManager();

            try {
                int maxCpuGear = this.mMaxCpuGear;
                // A gear count below 2 would give an invalid index or range, so it is skipped.
                if (maxCpuGear > 1 && maxCpuGear <= 2) {
                    // Only a gear count of exactly 2 gets here. With clusters {0, 4, -1}, set(0,
                    // 3) turns on CPUs 0 to 2, and that set is applied to pid.
                    this.mCpuSet.set(0, this.mCpuClusters[maxCpuGear - 1] - 1, true);
                    // BitSet.toByteArray packs CPU n into bit n % 8 of byte n / 8, which is the
                    // mask form passed to setThreadAffinity.
                    this.mSetThreadAffinity.invoke((Object)null, pid, this.mCpuSet.toByteArray());
                }
            } catch (InvocationTargetException | IllegalAccessException e) {
                Log.e(TAG, "bind2Cpu: bind2Cpu failed!");
            }

        }
    }

    public void bindCpu(int pid) {
        synchronized (this) {
            this.initCpuBindManager();
            // -1 is the render thread id that getRenderThreadTid returns when its lookup fails, so
            // that case is skipped.
            if (this.mMaxCpuGear > 1 && pid != -1) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CpuBindManager#bindCpu");

                try {
                    if (this.mMaxCpuGear > 2) {
                        // With three or more gears, the range runs from the second-to-last cluster
                        // entry through the last: clusters {0, 4, 7, -1} give set(4, 8), which is
                        // CPUs 4 to 7.
                        this.mCpuSet.set(this.mCpuClusters[this.mMaxCpuGear - 2], this.mCpuClusters[this.mMaxCpuGear - 1] + 1, true);
                        this.mSetThreadAffinity.invoke((Object) null, pid, this.mCpuSet.toByteArray());
                    } else {
                        // With exactly two gears, isRLMDevice adds every CPU from the last entry
                        // up to CPU 7, for example 4 to 7 for {0, 4, -1}; the next line alone
                        // gives only CPU 4.
                        if (FeatureOption.isRLMDevice) {
                            this.mCpuSet.set(this.mCpuClusters[this.mMaxCpuGear - 1], MAX_CPU_NUMBER, true);
                        }

                        this.mCpuSet.set(this.mCpuClusters[this.mMaxCpuGear - 1], this.mCpuClusters[this.mMaxCpuGear - 1] + 1, true);
                        this.mSetThreadAffinity.invoke((Object) null, pid, this.mCpuSet.toByteArray());
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "bindCpu: bindCpu failed!");
                }

                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return;
            }

        }
    }

    /**
     * Returns the first numeric task directory whose comm matches the fixed name checked by
     * isMaliThread; threadName appears only in log messages. Returns -1 when the task directory is
     * missing or cannot be listed, when no thread matches, or when anything throws.
     */
    public int findTidByName(String threadName) {
        DebugLogHelper.concatAndLog("findTid: try to findTid! threadName is: ", threadName, TAG);
        try {
            int pid = android.os.Process.myPid();
            String tasksPath = "/proc/" + pid + "/task/";
            File tasksDir =  new File(tasksPath);
            if (!tasksDir.exists() || !tasksDir.isDirectory()) {
                LogUtils.e(TAG, "findTidByName: " +  threadName + " error! Because tasksDir not exits!");
                return -1;
            }
            File[] tidDirs = tasksDir.listFiles();
            if (tidDirs == null) {
                LogUtils.e(TAG, "findTidByName: " +  threadName + " error! Because tidDirs not exits!");
                return -1;
            }
            for (File tidDir : tidDirs) {
                if (tidDir.isDirectory()) {
                    try {
                        int tid = Integer.parseInt(tidDir.getName());
                        if (isMaliThread(tid, pid)) {
                            LogUtils.d(TAG, "findTidByName: tid is " + tid);
                            return tid;
                        }
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "findTidByName: " +  threadName + " error! Because tid is not a number!");
                    }
                }
            }
            LogUtils.d(TAG, "findTidByName: pid " +  tasksPath);
        } catch (Exception e) {
            LogUtils.e(TAG, "findTid failed!");
        }
        return -1;
    }

    /**
     * -2 until the lookup has run, -1 if it found nothing, otherwise the thread id.
     */
    public int getMaliThreadTid() {
        DumpSizeLogHelper.appendAndLog(new StringBuilder("getMaliThreadTid: maliThreadTid is "), this.mMaliThreadTid, TAG);
        return this.mMaliThreadTid;
    }

    public int getRenderThreadTid() {
        int renderThreadTid;
        synchronized (this) {
            // The lookup runs while the class reference is null. Once Class.forName succeeds the
            // field is set, so a later failure in this block is not retried and mRenderThreadTid
            // stays -1.
            if (this.mOplusActivityTaskManager == null) {
                try {
                    this.mOplusActivityTaskManager = Class.forName("android.app.OplusActivityTaskManager");
                    this.mGetRenderThreadTid = this.mOplusActivityTaskManager.getMethod("getRenderThreadTid", Integer.TYPE);
                    // Creates a new instance through its no-argument constructor and asks it for
                    // this process's render thread id.
                    Object object = this.mOplusActivityTaskManager.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    this.mRenderThreadTid = ((Integer) this.mGetRenderThreadTid.invoke(object, Integer.valueOf(android.os.Process.myPid()))).intValue();
                    LogUtils.d(TAG, "getRenderThreadTid: renderThreadTid is " + this.mRenderThreadTid);
                } catch (Throwable e) {
                    Log.e(TAG, "getRenderThreadTid: getRenderThreadTid failed!");
                }
            }
            renderThreadTid = this.mRenderThreadTid;
        }
        return renderThreadTid;
    }

    public void unBindCpu(int pid) {
        synchronized (this) {
            initCpuBindManager();
            if (this.mMaxCpuGear > 1) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CpuBindManager#unBindCpu");
                try {
                    if (FeatureOption.isRLMDevice) {
                        this.mCpuSet.set(this.mCpuClusters[0], MAX_CPU_NUMBER, true);
                    }
                    // Covers the first cluster entry through the last: {0, 4, 7, -1} gives set(0,
                    // 8), CPUs 0 to 7, and {0, 4, -1} gives CPUs 0 to 4, or 0 to 7 when
                    // isRLMDevice is set.
                    this.mCpuSet.set(this.mCpuClusters[0], this.mCpuClusters[this.mMaxCpuGear - 1] + 1, true);
                    this.mSetThreadAffinity.invoke((Object) null, pid, this.mCpuSet.toByteArray());
                } catch (Throwable e) {
                    Log.e(TAG, "unBindCpu: unBindCpu failed!");
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    private void initCpuBindManager() {
        this.mCpuSet.clear();
        // Reflection and the cluster read happen only while mProcess is null. Because mProcess is
        // set first, a failure after that point is not retried.
        if (this.mProcess == null) {
            try {
                this.mProcess = Class.forName("android.os.Process");
                this.mSetThreadAffinity = this.mProcess.getMethod("setThreadAffinity", Integer.TYPE, byte[].class);
                this.mGetCpuClusters = this.mProcess.getMethod("getCpuClusters", int[].class);
                this.mGetCpuClusters.invoke((Object) null, this.mCpuClusters);
                // The cluster list is terminated by -1; its index is the number of gears.
                int i = 0;
                while (true) {
                    if (i >= this.mCpuClusters.length) {
                        break;
                    }
                    if (this.mCpuClusters[i] == -1) {
                        // For {0, 4, 7, -1, ...} the marker sits at index 3, so mMaxCpuGear
                        // becomes 3.
                        this.mMaxCpuGear = i;
                        break;
                    }
                    i++;
                }
                // Init goes on to queue the thread lookup only when one of the two UiConfig device
                // checks passes.
                if (!UiConfig.isChopardA() && !UiConfig.isMumbai()) {
                    return;
                }
                // Checked against -2, so no task is queued once the thread id has already been
                // looked up, for example through runMaliInit.
                if (this.mMaliThreadTid == -2) {
                    OplusExecutors.INSTANCE.getPRECLOSE_EXECUTOR().execute(new MaliInitTask(this, 0));
                }
                return;
            } catch (Throwable e) {
                Log.e(TAG, "initCpuBindManager: init failed!");
            }
        }
    }
}
