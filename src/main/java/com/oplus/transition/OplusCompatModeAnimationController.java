/*
 * Picks slide animations for transitions flagged as running in a compatibility display mode, and
 * forwards recents-animation start and end events to a compat-mode manager. Both the manager and
 * the flag are reached by reflection. The constructor resolves the manager class and its
 * getInstance singleton once, and each call logs and swallows failures, so a class that cannot be
 * loaded makes the notifications do nothing. getOplusCompatModeAnimation first asks
 * inOplusCompatMode, which walks TransitionInfo's private extension object to its extended info,
 * and returns null unless that flag is set. It then maps transition type, task or activity role,
 * enter or exit, and wallpaper state to an animation resource.
 */
package com.oplus.transition;

import android.content.Context;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.window.TransitionInfo;

import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OplusCompatModeAnimationController {

    private static final String IN_OPLUS_COMPAT_MODE = "inOplusCompatMode";
    private static final String EXT = "mExt";
    private static final String GET_EXTENDED_INFO = "getExtendedInfo";

    private static final int ANIMATION_DURATION = 350;
    private static final float ANIMATION_ALPHA = 1f;

    /**
     * Null when the class cannot be loaded; mOplusCompatModeManager then stays null too, and the
     * recents callbacks are skipped.
     */
    private final Class<?> mOplusCompatModeManagerClazz;
    private Object mOplusCompatModeManager;
    private Context mContext;

    public OplusCompatModeAnimationController(Context context) {
        mContext = context;
        // Order matters here: getOplusCompatModeManager reads this class field, so it must run
        // after the assignment.
        mOplusCompatModeManagerClazz = findClass("com.oplus.compatmode.OplusCompatModeManager");
        mOplusCompatModeManager = getOplusCompatModeManager();
    }

    private Class<?> findClass(String classPath) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    private Object getOplusCompatModeManager() {
        Object result = null;
        try {
            if (mOplusCompatModeManagerClazz != null) {
                Method method = mOplusCompatModeManagerClazz.getMethod("getInstance");
                method.setAccessible(true);
                // getInstance is invoked as a static method, so Method.invoke ignores the receiver
                // argument passed here.
                result = method.invoke(mOplusCompatModeManagerClazz);
            }
        } catch (Exception e) {
            TransitionLog.e(e, "failure calling OplusCompactWindowManager getInstance");
        }

        return result;
    }

    /**
     * System apps get the activity-level close slides and other apps get the task-level ones;
     * getTaskToFrontAnim below makes the same split for open slides.
     */
    private int getTaskToBackAnim(boolean isEnter, boolean isSystemApp) {
        return isSystemApp ? isEnter ? com.android.wm.shell.R.anim.oplus_close_slide_enter : com.android.wm.shell.R.anim.oplus_close_slide_exit :
                isEnter ? com.android.wm.shell.R.anim.oplus_task_close_slide_enter : com.android.wm.shell.R.anim.oplus_task_close_slide_exit;
    }

    private int getTaskToFrontAnim(boolean isEnter, boolean isSystemApp) {
        return isSystemApp ? isEnter ? com.android.wm.shell.R.anim.oplus_open_slide_enter : com.android.wm.shell.R.anim.oplus_open_slide_exit :
                isEnter ? com.android.wm.shell.R.anim.oplus_task_open_slide_enter : com.android.wm.shell.R.anim.oplus_task_open_slide_exit;
    }

    public static boolean inOplusCompatMode(TransitionInfo info) {
        boolean result = false;
        try {
            if (info != null) {
                // A missing field or method, or a null or non-Boolean return from
                // inOplusCompatMode, throws into the catch and leaves the result false.
                Field mExtField = info.getClass().getDeclaredField(EXT);
                mExtField.setAccessible(true);
                final Object mExt = mExtField.get(info);
                if (mExt != null) {
                    Method getExtendedInfoMethod = mExt.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    getExtendedInfoMethod.setAccessible(true);
                    Object oplusTransitionExtendedInfo = getExtendedInfoMethod.invoke(mExt);
                    if (oplusTransitionExtendedInfo != null) {
                        Method inOplusCompatModeMethod = oplusTransitionExtendedInfo.getClass()
                                .getDeclaredMethod(IN_OPLUS_COMPAT_MODE);
                        result = (Boolean) inOplusCompatModeMethod.invoke(oplusTransitionExtendedInfo);
                    }
                }
            }
        } catch (Exception e) {
            TransitionLog.e(e, "failure calling OplusTransitionExtendedInfo inOplusCompatMode");
        }

        return result;
    }

    public Animation getOplusCompatModeAnimation(TransitionInfo info, boolean isEnter, boolean isTask,
                                                 boolean skipAnimation, int wallpaperTransit) {
        boolean inOplusCompatMode = inOplusCompatMode(info);
        if (!inOplusCompatMode) {
            return null;
        }

        Animation anim = null;
        int res = 0;
        TransitionInfo.AnimationOptions animAttr = null;

        // Use the animation options of the first change that has them.
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getAnimationOptions() != null) {
                animAttr = change.getAnimationOptions();
                break;
            }
        }
        // Without animation options the package defaults to "android", and that name is what the
        // system-app check sees.
        String packageName = animAttr != null ? animAttr.getPackageName() : "android";
        final boolean isSystemApp = TransitionAnimationUtil.isSystemApp(packageName);
        final int type = info.getType();
        // Non-task transitions are animated only when a change has animation options; task
        // transitions go ahead even without them.
        if (animAttr != null || isTask) {
            if (!skipAnimation) {
                if (type == WindowManager.TRANSIT_OPEN) {
                    // For example, an open transition of a non-system app task with isEnter true
                    // gives the task open-slide enter resource, while a system app gets the
                    // activity-level open-slide enter resource.
                    res = isTask ? getTaskToFrontAnim(isEnter, isSystemApp) : isEnter ? com.android.wm.shell.R.anim.oplus_open_slide_enter : com.android.wm.shell.R.anim.oplus_open_slide_exit;
                } else if (type == WindowManager.TRANSIT_CLOSE) {
                    res = isTask ? getTaskToBackAnim(isEnter, isSystemApp) : isEnter ? com.android.wm.shell.R.anim.oplus_close_slide_enter : com.android.wm.shell.R.anim.oplus_close_slide_exit;
                } else {
                    res = 0;
                }

                // Wallpaper state overrides the choice by type: the value 3 swaps in the wallpaper
                // close pair, and any other value besides TRANSIT_NONE cancels the animation by
                // zeroing res.
                if (wallpaperTransit == 3) {
                    res = isEnter ? com.android.wm.shell.R.anim.oplus_wallpaper_close_enter2 : com.android.wm.shell.R.anim.oplus_wallpaper_close_exit2;
                } else if (wallpaperTransit != WindowManager.TRANSIT_NONE) {
                    res = 0;
                }

                // A res of 0 means no animation and a null return; this covers transition types
                // other than open and close.
                if (res != 0) {
                    TransitionLog.always("load oplus compat mode transition, type: " + type + ", isTask: "
                            + isTask + " , wallpaperTransit: " + wallpaperTransit);
                    anim = AnimationUtils.loadAnimation(mContext, res);
                    // For the exiting side of an open and the entering side of a close, the loaded
                    // resource is discarded and replaced by an alpha animation that holds full
                    // opacity for 350 ms.
                    if ((type == WindowManager.TRANSIT_OPEN && !isEnter)
                            || (type == WindowManager.TRANSIT_CLOSE && isEnter)) {
                        anim = new AlphaAnimation(ANIMATION_ALPHA, ANIMATION_ALPHA);
                        anim.setDuration(ANIMATION_DURATION);
                    }
                }
            }
        } else {
            TransitionLog.w("getOplusCompatModeAnimation: app windowAnimationStyle null");
        }

        return anim;
    }

    /**
     * Does nothing when the manager could not be resolved at construction; onRecentAnimationStart
     * below behaves the same way.
     */
    public void onRecentAnimationEnd() {
        try {
            if (mOplusCompatModeManagerClazz != null && mOplusCompatModeManager != null) {
                Method method = mOplusCompatModeManagerClazz.getMethod("onRecentAnimationEnd");
                method.setAccessible(true);
                method.invoke(mOplusCompatModeManager);
            }
        } catch (Exception e) {
            TransitionLog.e(e, "failure calling OplusCompactWindowManager onRecentAnimationEnd");
        }
    }

    public void onRecentAnimationStart() {
        try {
            if (mOplusCompatModeManagerClazz != null && mOplusCompatModeManager != null) {
                Method method = mOplusCompatModeManagerClazz.getMethod("onRecentAnimationStart");
                method.setAccessible(true);
                method.invoke(mOplusCompatModeManager);
            }
        } catch (Exception e) {
            TransitionLog.e(e, "failure calling OplusCompactWindowManager onRecentAnimationStart");
        }
    }
}
