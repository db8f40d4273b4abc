/*
 * Both lookups use getField or getMethod, so only public members are found, inherited ones
 * included. A failure is logged as a warning and yields null.
 */
package com.oplus.basecommon.util;

import android.util.Log;

/** Reflection reads of framework values that may be absent on a device. */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /** The static int field's value, or null when the class has no such field. */
    public static Integer getRefStaticInt(Class<?> clazz, String fieldName) {
        try {
            return clazz.getField(fieldName).getInt(null);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Log.w(TAG, "getRefStaticInt " + fieldName + ": " + e);
            return null;
        }
    }

    /** Calls the object's public no-argument method by name; null when it is absent or fails. */
    public static Object refMethod(Object target, String methodName) {
        try {
            // An exception thrown by the method arrives wrapped as InvocationTargetException and
            // also yields null, so null means either a failure or a method that returned null.
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Log.w(TAG, "refMethod " + methodName + ": " + e);
            return null;
        }
    }
}
