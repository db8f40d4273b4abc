/*
 * Chooses slide animations for window and task transitions that report a compat mode, and forwards
 * recents-animation start and end events to a compat-mode manager singleton. Both the
 * per-transition flag and the manager are reached by reflection, so a missing class, field or
 * method turns into "not in compat mode" or a silent no-op instead of a crash.
 * getOplusCompatModeAnimation first checks the flag, then picks a resource from transition type,
 * task-ness and system-app status. It lets the wallpaper flag override that choice, and finally
 * swaps in a fixed-alpha hold for the window that stays underneath.
 */
package com.oplus.transition;

import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.window.TransitionInfo;

import com.android.wm.shell.R;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OplusCompatModeAnimationManager {
    private static final float ANIMATION_ALPHA = 1.0f;
    private static final int ANIMATION_DURATION = 350;
    private static final String EXT = "mExt";
    private static final String GET_EXTENDED_INFO = "getExtendedInfo";
    private static final String IN_OPLUS_COMPAT_MODE = "inOplusCompatMode";
    private Context mContext;
    private final Class<?> mOplusCompatModeManagerClazz;
    private Object mOplusCompatModeManager;

    /**
     * The class is resolved before getOplusCompatModeManager runs because that method reads
     * mOplusCompatModeManagerClazz; if either step fails, the field stays null and both recents
     * callbacks do nothing.
     */
    public OplusCompatModeAnimationManager(Context context) {
        mContext = context;
        mOplusCompatModeManagerClazz = findClass("com.oplus.compatmode.OplusCompatModeManager");
        mOplusCompatModeManager = getOplusCompatModeManager();
    }

    /**
     * Returns null when the class is not on the classpath, after printing the stack trace; callers
     * treat null as the feature being absent.
     */
    private Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Invokes getInstance on the resolved class; any reflective failure is logged and yields null.
     */
    private Object getOplusCompatModeManager() {
        if (mOplusCompatModeManagerClazz != null) {
            Method method;
            try {
                method = mOplusCompatModeManagerClazz.getMethod("getInstance");
                method.setAccessible(true);
                return method.invoke(mOplusCompatModeManagerClazz);
            } catch (Exception e) {
                TransitionLog.e(e, "failure calling OplusCompactWindowManager getInstance");
            }
        }
        return null;
    }

    /**
     * System apps get the same close-slide resources that non-task windows use in
     * getOplusCompatModeAnimation, while other apps get the task-specific ones.
     */
    private int getTaskToBackAnim(boolean enter, boolean isSystemApp) {
        return isSystemApp ? (enter ? R.anim.oplus_close_slide_enter : R.anim.oplus_close_slide_exit)
                : (enter ? R.anim.oplus_task_close_slide_enter : R.anim.oplus_task_close_slide_exit);
    }

    /**
     * Mirrors getTaskToBackAnim for the open direction.
     */
    private int getTaskToFrontAnim(boolean enter, boolean isSystemApp) {
        return isSystemApp ? (enter ? R.anim.oplus_open_slide_enter : R.anim.oplus_open_slide_exit)
                : (enter ? R.anim.oplus_task_open_slide_enter : R.anim.oplus_task_open_slide_exit);
    }

    /**
     * Walks info.mExt, then its getExtendedInfo(), then that object's inOplusCompatMode().
     * getDeclaredField and getDeclaredMethod search only the runtime class itself, not
     * superclasses. A null anywhere in the chain returns false, and so does any reflective
     * exception, which is logged.
     */
    public static boolean inOplusCompatMode(TransitionInfo info) {
        if (info != null) {
            try {
                Field field = info.getClass().getDeclaredField(EXT);
                field.setAccessible(true);
                Object extInfo =  field.get(info);
                Method method;
                if (extInfo != null) {
                    method = extInfo.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object extendedInfo = method.invoke(extInfo);
                    if (extendedInfo != null) {
                        method = extendedInfo.getClass().getDeclaredMethod(IN_OPLUS_COMPAT_MODE);
                        // The cast unboxes the result; a null result throws NullPointerException,
                        // which the catch below turns into false.
                        return (boolean) method.invoke(extendedInfo);
                    }
                }
            } catch (Exception e) {
                TransitionLog.e(e, "failure calling OplusTransitionExtendedInfo inOplusCompatMode");
            }
        }
        return false;
    }

    /**
     * Returns null unless compat mode is on. It also returns null when a non-task change has no
     * animation options, when skipAnimation is set, and when no resource remains after the type
     * switch and the flags override.
     */
    public Animation getOplusCompatModeAnimation(TransitionInfo info, boolean enter, boolean isTask, boolean skipAnimation, int flags) {
        if (inOplusCompatMode(info)) {
            int animRes = 0;
            TransitionInfo.AnimationOptions animOpt = info.getAnimationOptions();
            // A null options object falls back to the package name "android" for the system-app
            // check. Only task changes get past the check below without options.
            boolean mSystemApp = TransitionAnimationUtil.isSystemApp(animOpt != null ? animOpt.getPackageName() : "android");
            int type = info.getType();
            if (animOpt == null && !isTask) {
                TransitionLog.w("getOplusCompatModeAnimation: app windowAnimationStyle null");
                return null;
            }
            if (skipAnimation) {
                return null;
            } else {
                switch(type) {
                    case TRANSIT_OPEN:
                        if (isTask) {
                            animRes = getTaskToFrontAnim(enter, mSystemApp);
                        } else {
                            animRes = enter ? R.anim.oplus_open_slide_enter : R.anim.oplus_open_slide_exit;
                        }
                        break;
                    case TRANSIT_CLOSE:
                        if (isTask) {
                            animRes = getTaskToBackAnim(enter, mSystemApp);
                        } else {
                            animRes = enter ? R.anim.oplus_close_slide_enter : R.anim.oplus_close_slide_exit;
                        }
                        break;
                    default:
                        break;
                }
            }

            // A wallpaper transit of 2 overrides the type animation; any other non-zero transit disables it
            if (flags == 2) {
                animRes = enter ? R.anim.oplus_wallpaper_close_enter2 : R.anim.oplus_wallpaper_close_exit2;
            } else if (flags != 0) {
                animRes = 0;
            }

            if (animRes != 0) {
                TransitionLog.always("load oplus compat mode transition, type: " + type + ", isTask: "
                        + isTask + " , wallpaperTransit: " + flags);
                Animation a = AnimationUtils.loadAnimation(mContext, animRes);
                // && binds tighter than ||, so this matches the exiting window of an open or the
                // entering window of a close. That window gets a 350 ms alpha 1-to-1 animation and
                // stays fully opaque. This applies after the flags override too.
                if (type == TRANSIT_OPEN && !enter || type == TRANSIT_CLOSE && enter) {
                    a = new AlphaAnimation(ANIMATION_ALPHA, ANIMATION_ALPHA);
                    a.setDuration(ANIMATION_DURATION);
                }
                return a;
            }
        }
        return null;
    }

    /**
     * The method is looked up on each call; nothing happens when the manager was not obtained at
     * construction, and reflective errors are logged.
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

    /**
     * Same lookup-and-invoke pattern as onRecentAnimationEnd.
     */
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
