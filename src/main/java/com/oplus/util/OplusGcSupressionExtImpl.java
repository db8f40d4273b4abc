/*
 * Exposes two runtime methods, `SupressionGC` and `DesupressionGC`, looked up by reflection on
 * `dalvik.system.VMRuntime`, behind a singleton. The static initializer reads the feature switch
 * once and resolves the runtime object and both methods once. The instance methods only invoke
 * those resolved methods, and only while the switch is on. The no-argument forms both pass type 3,
 * and the supression form also passes a timeout of 800.
 */
package com.oplus.util;

import android.os.SystemProperties;
import android.os.Trace;
import android.util.Log;

import com.oplus.basecommon.log.LogUtils;

import java.lang.reflect.Method;

public class OplusGcSupressionExtImpl {
    private static Object sObj = null;
    private static Method sDesupressionGC = null;
    private static Method sSupressionGC = null;
    private static boolean sIsSupressionFeatureEnabled = false;
    private static Class sVmRuntime = null;
    private static Method sGetRuntime = null;
    private static final int SUPRESSION_TYPE = 3;
    private static final int SUPRESSION_TIMEOUT = 800;
    private static final String TAG = "OplusGcSupressionExtImpl";

    static {
        // Any non-zero value turns the feature on, including the default 1 used when the property
        // is unset. The property is read only when the class loads, so later changes to it have no
        // effect.
        if (SystemProperties.getInt("sys.gcsupression.optimize.enable", 1) != 0) {
            sIsSupressionFeatureEnabled = true;
        }
        // If a lookup fails here, the statics not yet assigned stay null and the error is only
        // logged. The feature switch is left as it was, so later call methods fail inside their
        // own try blocks and just log.
        try {
            if (sVmRuntime == null) {
                sVmRuntime = Class.forName("dalvik.system.VMRuntime");
                sGetRuntime = sVmRuntime.getMethod("getRuntime", new Class[0]);
                sObj = sGetRuntime.invoke(null, new Object[0]);
                sSupressionGC = sVmRuntime.getMethod("SupressionGC", new Class[]{Integer.TYPE, Integer.TYPE});
                sDesupressionGC = sVmRuntime.getMethod("DesupressionGC", new Class[]{Integer.TYPE});
            }
            LogUtils.d(TAG, "static initializer: sIsSupressionFeatureEnabled = " + sIsSupressionFeatureEnabled);
        } catch (NoSuchMethodException e) {
            android.util.Log.d(TAG, e.toString());
        } catch (Exception e2) {
            android.util.Log.d(TAG, e2.toString());
        }
    }

    /**
     * Returns the single instance held by the nested `Build` class, created when that class is
     * first initialized.
     */
    public static OplusGcSupressionExtImpl getInstance() {
        return Build.getInstance();
    }

    private OplusGcSupressionExtImpl() {
    }

    /**
     * Releases with the same type, 3, that `callGcSupression()` uses, so the two no-argument forms
     * match each other.
     */
    public void callGcDesupression() {
        callGcDesupression(3);
    }

    public void callGcSupression() {
        callGcSupression(3, SUPRESSION_TIMEOUT);
    }

    /**
     * Passes the type straight to `DesupressionGC` on the runtime object; when the feature is off
     * it does nothing at all.
     */
    public void callGcDesupression(int supressionType) {
        if (sIsSupressionFeatureEnabled) {
            try {
                sDesupressionGC.invoke(sObj, Integer.valueOf(supressionType));
                LogUtils.d(TAG, "callGcDesupression type = " + supressionType);
            } catch (Exception e) {
                android.util.Log.d(TAG, "callGcDesupression : " + e.toString());
            }
        }
    }

    /**
     * Both arguments go to `SupressionGC` unchanged. `traceEnd` sits after the catch, so the trace
     * section opened here is closed even when the invoke throws.
     */
    public void callGcSupression(int supressionType, int timeout) {
        if (sIsSupressionFeatureEnabled) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "callGcSupression, type =  " + supressionType);
            try {
                sSupressionGC.invoke(sObj, Integer.valueOf(supressionType), Integer.valueOf(timeout));
                LogUtils.d(TAG, "callGcSupression type = " + supressionType);
            } catch (Exception e) {
                android.util.Log.d(TAG, "callGcSupression : " + e.toString());
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Holder class whose `INSTANCE` is built on first use of `Build`, so Java class initialization
     * makes creation happen once even with concurrent callers.
     */
    public static class Build {
        private static final OplusGcSupressionExtImpl INSTANCE = new OplusGcSupressionExtImpl();

        public static OplusGcSupressionExtImpl getInstance() {
            return INSTANCE;
        }
    }
}
