/*
 * Pins a thread's CPU affinity to the highest-numbered CPU clusters, and later widens it back to
 * all clusters, through android.os.Process methods reached by reflection. A lazily created
 * singleton holds the cluster table, the reflected methods and a reusable BitSet mask. bindCpu and
 * unBindCpu both call initCpuBindManager first, under the instance lock, so the table is filled on
 * first use and the mask starts empty on every call. getRenderThreadTid separately looks up, once,
 * the render thread id of the current process.
 */
package com.oplus.basecommon.thread;

import android.app.OplusActivityTaskManager;
import android.os.Trace;
import android.util.Log;

import com.oplus.basecommon.log.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.BitSet;

public class CpuBindManager {
    private static final String TAG = "CpuBindManager";

    private static final int MAX_CPU_NUMBER = 8;
    private static final int MAX_CLUSTER_NUMBER = 8;
    /**
     * Volatile so that the double-checked locking in getInstance only ever returns a fully
     * constructed instance.
     */
    private static volatile CpuBindManager sInstance = null;
    /**
     * Cluster count, taken as the index of the first -1 in mCpuClusters; it stays 0 when the
     * lookup fails, and bindCpu and unBindCpu then do nothing.
     */
    private int mMaxCpuGear = 0;
    private int mRenderThreadTid = -1;
    private Class mProcess = null;
    private Method mSetThreadAffinity = null;
    private Method mGetCpuClusters= null;
    private BitSet mCpuSet = new BitSet(MAX_CPU_NUMBER);
    private Class mOplusActivityTaskManager = null;
    private Method mGetRenderThreadTid = null;

    /**
     * Filled by getCpuClusters and read as CPU indices when masks are built; the extra slot leaves
     * room for a -1 terminator after eight clusters.
     */
    int[] mCpuClusters = new int[MAX_CLUSTER_NUMBER + 1];

    private CpuBindManager() {}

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

    /**
     * Dynamic reflection to initialize running parameters
     */
    private void initCpuBindManager() {
        // The mask is reused, so it is reset here to keep bits from an earlier bind out of the
        // next mask.
        mCpuSet.clear();
        // Reflection runs only once. mProcess is assigned before anything can throw, so a later
        // failure is not retried and mMaxCpuGear remains 0.
        if (mProcess == null) {
            try {
                mProcess = Class.forName("android.os.Process");
                mSetThreadAffinity =
                    mProcess.getMethod("setThreadAffinity", int.class, byte[].class);
                mGetCpuClusters = mProcess.getMethod("getCpuClusters", int[].class);
                mGetCpuClusters.invoke(null, (Object) mCpuClusters);
                // Example: a table of [0, 4, 7, -1, ...] gives mMaxCpuGear = 3. Without any -1, it
                // stays 0.
                for (int i = 0; i < mCpuClusters.length; i++) {
                    if (mCpuClusters[i] == -1) {
                        mMaxCpuGear = i;
                        break;
                    }
                }
            } catch (Throwable ex) {
                Log.e(TAG, "initCpuBindManager: init failed!");
            }
        }
    }

    /**
     * Bind the main thread or other designated threads to the highest CPU clusters
     * @param tid the thread id you want to bind
     */

    public void bindCpu(int tid) {
        synchronized (this) {
            initCpuBindManager();
            // Needs at least two clusters and a tid other than -1, which is what
            // getRenderThreadTid returns when its lookup fails.
            if (mMaxCpuGear > 1 && tid != -1) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CpuBindManager#bindCpu");
                try {
                    // Trace with [0, 4, 7]: bits 4 through 7 are set and toByteArray yields the
                    // single byte 0xF0. With [0, 4], the else branch sets only bit 4, giving 0x10.
                    if (mMaxCpuGear > 2) {
                        mCpuSet.set(
                                mCpuClusters[mMaxCpuGear - 2],
                                mCpuClusters[mMaxCpuGear - 1] + 1,
                                true);
                        mSetThreadAffinity.invoke(null, tid, mCpuSet.toByteArray());
                    } else {
                        mCpuSet.set(
                                mCpuClusters[mMaxCpuGear - 1],
                                mCpuClusters[mMaxCpuGear - 1] + 1,
                                true);
                        mSetThreadAffinity.invoke(null, tid, mCpuSet.toByteArray());
                    }
                } catch (Throwable ex) {
                    Log.e(TAG, "bindCpu: bindCpu failed!");
                }
                // Placed after the catch so that the trace section is closed even when the
                // reflective call throws.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    /**
     * Get the RenderThread thread id of this process
     * @return renderThreadTid
     */
    public int getRenderThreadTid() {
        synchronized (this) {
            // One-time lookup. The class field is set before any call that can throw, so a failed
            // lookup is not repeated and the cached -1 is returned afterwards.
            if (mOplusActivityTaskManager == null) {
                try {
                    mOplusActivityTaskManager = OplusActivityTaskManager.class;
                    mGetRenderThreadTid =
                        OplusActivityTaskManager.class.getMethod("getRenderThreadTid", int.class);

                    // Builds an instance through the no-argument constructor and asks it for the
                    // render thread id of this process's own pid.
                    Constructor<?> otc = mOplusActivityTaskManager.getDeclaredConstructor();
                    Object oplusActivityTaskManager = otc.newInstance();
                    mRenderThreadTid =
                        (int) mGetRenderThreadTid.invoke(oplusActivityTaskManager,
                        android.os.Process.myPid());

                    LogUtils.d(TAG, "getRenderThreadTid: renderThreadTid is " + mRenderThreadTid);

                } catch (Throwable ex) {
                    Log.e(TAG, "getRenderThreadTid: getRenderThreadTid failed!");
                }
            }
            return mRenderThreadTid;
        }
    }

    /**
     * Let the thread run on all CPU clusters again
     * @param tid the thread id you want to unbind
     */
    public void unBindCpu(int tid) {
        synchronized (this) {
            initCpuBindManager();
            if (mMaxCpuGear > 1) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CpuBindManager#unBindCpu");
                try {
                    // Example: with [0, 4, 7], bits 0 through 7 are set and the mask becomes the
                    // byte 0xFF, spanning from the first cluster's index to the last.
                    mCpuSet.set(
                            mCpuClusters[0],
                            mCpuClusters[mMaxCpuGear - 1] + 1,
                            true);
                    mSetThreadAffinity.invoke(null, tid, mCpuSet.toByteArray());
                } catch (Throwable ex) {
                    Log.e(TAG, "unBindCpu: unBindCpu failed!");
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }
}
