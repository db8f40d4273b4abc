/*
 * Raises or lowers scheduling priority for a given id: it passes a task-animation hint to the
 * UI-first manager by reflection, then adjusts the thread through SchedUtil.
 */
package com.android.wm.shell;

import com.android.wm.shell.common.SchedUtil;
import com.oplus.uifirst.OplusUIFirstManager;

import java.lang.reflect.Method;

public class WMShellBooster {

    private static final String TAG = "WMShellBooster";

    /**
     * Looked up once; if the class is missing, this is null and every task-animation call does
     * nothing.
     */
    private static final Class<?> sOplusUIFirstManagerClazz = findClass("com.oplus.uifirst.OplusUIFirstManager");

    private WMShellBooster() {
    }

    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The method is looked up again on each call, and any failure is swallowed so the caller still
     * goes on to the scheduling step.
     */
    private static void setTaskAnimation(
            String pkgName, int action, int aniPid, int aniTid, String aniType, String reason) {
        if (sOplusUIFirstManagerClazz == null) {
            return;
        }
        try {
            Method method =
                    sOplusUIFirstManagerClazz.getDeclaredMethod(
                            "setTaskAnimation",
                            new Class[] {
                                String.class,
                                int.class,
                                int.class,
                                int.class,
                                String.class,
                                String.class
                            });
            method.setAccessible(true);
            method.invoke(
                    OplusUIFirstManager.getInstance(),
                    pkgName,
                    action,
                    aniPid,
                    aniTid,
                    aniType,
                    reason);
        } catch (Throwable th) {
        }
    }



    /**
     * Passes taskId as both pid and tid; opt chooses the type string, "130" when true and "0" when
     * false.
     */
    public static void setUx(boolean opt, int taskId) {
        String packageName = "com.android.systemui";
        setTaskAnimation(packageName, 6, taskId, taskId, String.valueOf(opt ? 130 : 0), "0");
        SchedUtil.optimizeThreadSched(opt, taskId);
    }

}
