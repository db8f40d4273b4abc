/*
 * Static helpers for flexible task windows. Most of them read one per-task value from an extra
 * Bundle that oplusExtraBundle pulls out of a RunningTaskInfo by reflection. When the task, the
 * bundle or the entry is missing, they return a fixed fallback. A second group forwards calls to a
 * FlexibleWindowManager class that is looked up by name once at class load; its singleton is
 * fetched lazily and cached, and each forwarding method does nothing, or returns a fallback, when
 * that class is absent. The rest read device features and system properties, convert dp to pixels,
 * derive spring constants, and tune thread priority and frame rate around animations.
 */
package com.oplus.flexibletask.utils;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceControl;

import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.android.wm.shell.common.SchedUtil;
import com.garberex.appcompat.poplist.COUIPopupMenuRootView;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.dynamicframerate.DynamicFrameRateManager;
import com.oplus.flexibletask.common.FlexibleTaskPositionInfo;
import com.oplus.flexiblewindow.IFlexibleTaskListener;
import com.oplus.uifirst.OplusUIFirstManager;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FlexibleUtils {

    public static final int DEBUG_CALLER_DEPTH = 6;

    public static final String TAG = "FlexibleUtils";

    /**
     * Keys of entries in a task's extra bundle. The getters below look them up by these exact
     * strings, so a key that no longer matches makes a getter return its fallback instead of
     * failing.
     */
    public static final String KEY_FLEXIBLE_REAL_BOUNDS = "androidx.flexible.RealBounds";
    public static final String KEY_FLEXIBLE_VISUAL_BOUNDS = "androidx.flexible.VisualBounds";
    public static final String KEY_LAUNCH_TASK_SURFACE = "androidx.activity.flexibleTaskSurface";
    public static final String KEY_IME_ATTACHED_TO_APP = "androidx.activity.ImeAttachedToApp";
    public static final String KEY_FLEXIBLE_TASK_ALPHA = "androidx.flexible.Alpha";
    public static final String KEY_LAUNCH_TASK_CANVAS = "androidx.activity.IsTaskCanvas";
    public static final String KEY_LAUNCH_TASK_CONTAINER = "androidx.activity.IsTaskContainer";
    public static final String KEY_LAUNCH_TASK_SCENARIO = "androidx.activity.LaunchScenario";
    public static final String KEY_LAUNCH_TASK_SCALE = "androidx.activity.LaunchScale";
    public static final String KEY_LAUNCH_TASK_HAS_CAPTION = "androidx.activity.HasCaption";
    public static final String KEY_FLEXIBLE_FLOATPOINT = "androidx.flexible.floatPoint";
    public static final String KEY_LAUNCH_TASK_CAPTIONVIEW_MAXSCALE = "androidx.activity.flexibleTaskCaptionViewMaxScale";
    /**
     * Private keys, read only through getFlexibleExchangeEnable and getFlexibleAnimatingType.
     */
    private static final String KEY_EXCHANGE_SWITCH_ENABLE = "key.exchange.switch.enable";
    private static final String KEY_FLEXIBLE_TASK_ANIMATING_TYPE = "key_flexible_task_animating_type";

    /**
     * Feature names are checked through the OplusFeatureConfigManager singleton, and property
     * names are read through SystemProperties. None of the results are cached, so each call
     * queries again.
     */
    private static final String FOLD_FEATURE = "oplus.hardware.type.fold";
    /**
     * FOLD_MODE is a Settings.Global key. isFoldOpenMode treats only the exact string "1" as open,
     * and an unset setting reads as null, which is not open.
     */
    public static final String FOLD_MODE = "oplus_system_folding_mode";
    public static final String FOLD_OPEN_MODE = "1";
    private static final String FEATURE_FOLD_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";
    private static final String TABLET_FEATURE = "oplus.hardware.type.tablet";
    private static final String RO_PRODUCT_FIRST_API_LEVEL = "ro.product.first_api_level";
    private static final String RO_BUILD_VERSION_SDK_INT = "ro.build.version.sdk";
    private static final String RO_OPLUS_EXP_REGION = "ro.oplus.image.system_ext.area";
    private static final String SYSTEM_AGING_TEST = "persist.sys.agingtest";
    private static final String OPLUS_AUTO_TEST = "oplus.autotest.skipguide";

    /**
     * System event codes lie above FLEXIBLE_FIRST_SYSTEM_EVENT (1000) and are declared out of
     * numeric order. The two thermal codes, 1013 and 1014, leave a gap after 1008.
     */
    public static final int FLEXIBLE_SYSTEM_EVENT_HIDE_MENU = 1002;
    public static final int FLEXIBLE_SYSTEM_EVENT_SHOW_MENU = 1001;
    public static final int FLEXIBLE_SYSTEM_EVENT_FREEFORM_FLING = 1004;
    public static final int FLEXIBLE_SYSTEM_EVENT_FREEFORM_SCALE = 1005;
    public static final int FLEXIBLE_SYSTEM_EVENT_FREEFORM_MOVING_START = 1003;
    public static final int FLEXIBLE_SYSTEM_EVENT_FULL_SCREEN = 1006;
    public static final int FLEXIBLE_SYSTEM_EVENT_INSENSIBLE_AGAINST_CAST = 1007;
    public static final int FLEXIBLE_SYSTEM_EVENT_CAST_AGAINST_INSENSIBLE = 1008;
    public static final int FLEXIBLE_SYSTEM_EVENT_THERMAL_LEVEL_13 = 1013;
    public static final int FLEXIBLE_SYSTEM_EVENT_THERMAL_LEVEL_14 = 1014;


    /**
     * Task event codes lie above FLEXIBLE_FIRST_TASK_EVENT (2000). Further groups start at 2100
     * and 2200.
     */
    public static final int FLEXIBLE_TASK_FULL_EVENT = 2001;
    public static final int FLEXIBLE_TASK_MINI_EVENT = 2002;
    public static final int FLEXIBLE_TASK_CLOSE_EVENT = 2003;
    public static final int FLEXIBLE_TASK_CHANGE_EVENT = 2004;
    public static final int FLEXIBLE_TASK_ALPHA_ADJUST_EVENT = 2005;
    public static final int FLEXIBLE_TASK_MENU_SHOW_EVENT = 2011;
    public static final int FLEXIBLE_TASK_MENU_DISMISS_EVENT = 2012;
    public static final int FLEXIBLE_TASK_LINGGUANG_TIP_SHOWN_EVENT = 2013;
    public static final int FLEXIBLE_TASK_LINGGUANG_TIP_HIDDEN_EVENT = 2014;
    public static final int FLEXIBLE_TASK_FULLSCREEN_TO_FLEXIBLE_CLICK_EVENT = 2015;
    public static final int FLEXIBLE_TASK_FULLSCREEN_TO_FLEXIBLE_END_EVENT = 2016;
    public static final int FLEXIBLE_TASK_EXIT_ALL_FOR_THERMAL_EVENT = 2017;


    public static final int FLEXIBLE_TASK_ALPHA_EVENT = 2200;
    public static final int FLEXIBLE_TASK_HIDE_HANDLE_EVENT = 2201;
    public static final int FLEXIBLE_TASK_SHOW_HANDLE_EVENT = 2202;
    public static final int FLEXIBLE_TASK_HIDE_SEEKBAR_EVENT = 2203;
    public static final int FLEXIBLE_TASK_CLEAR_ALPHA_EVENT = 2204;

    public static final int FLEXIBLE_TASK_MENU_TO_SPLIT_SCREEN_EVENT = 2100;

    public static final int FLEXIBLE_ANIM_TYPE_CHANGING_APP = 0b1100101;

    /**
     * getFlexibleAnimatingType returns this value when the task, its bundle or the animating-type
     * entry is missing, so callers can tell "no animation" apart from any real type.
     */
    public static final int FLEXIBLE_ANIM_TYPE_NONE = -1;

    /**
     * setFrameRateIfNeed sets a frame rate only for this animation type. Any other enabled type
     * passes its earlier checks but changes nothing.
     */
    public static final int ANIMATION_TYPE_STATE_CHANGE = 20106;

    /**
     * isLargeScreen compares with >=, so a smallest width of exactly 600dp counts as large.
     */
    public static final int BIG_SCREEN_SMALLEST_SWDP = 600;
    /**
     * 默认窗口状态
     */
    public static final int FLEXIBLE_EXITED_STATE = 0;
    /**
     * getFlexibleTaskState returns FLEXIBLE_EXITED_STATE (0) when the task or bundle is missing.
     * When only the state entry is missing, it returns 1, which is FLEXIBLE_DEFAULT_STATE.
     */
    public static final int FLEXIBLE_DEFAULT_STATE = 1;
    public static final int FLEXIBLE_MINI_STATE = 2;
    public static final int FLEXIBLE_SUPER_MINI_STATE = 3;
    public static final int FLEXIBLE_FLOAT_STATE = 4;

    public static final int FLEXIBLE_FIRST_SYSTEM_EVENT = 1000;
    public static final int FLEXIBLE_FIRST_TASK_EVENT = 2000;
    public static final String FLEXIBLE_TASK_START_FROM = "flexibleStartFrom";

    public static final String KEY_LAUNCH_TASK_TO_FULLSCREEN = "flexible_launch_task_to_fullscreen";

    public static final int LAUNCH_SCENARIO_FLEXIBLE = 1;
    public static final int LAUNCH_SCENARIO_DEFAULT = 0;
    public static final String ZOOM_SIMPLE_MODE = "setting_zoom_simple_mode";
    public static final String NOTIFICATION_CLICKED_TAG = "NOTIFICATION_CLICKED_";

    /**
     * These values are returned by getCurrentZoomToSplitState.
     * ZOOM_TO_CANVAS_STATE_ZOOM_NO_SUPPORT is also its fallback when the manager class is absent
     * or the reflective call fails. The values are grouped by hundreds from 100 to 600, and the
     * lower digits pick a variant within a group.
     */
    public static final int ZOOM_TO_CANVAS_STATE_ZOOM_NO_SUPPORT = 0;
    public static final int ZOOM_TO_CANVAS_STATE_FULL_NO_SUPPORT = 1;

    public static final int ZOOM_TO_CANVAS_STATE_ONE_APP_MINIMIZED = 100;
    public static final int ZOOM_TO_CANVAS_STATE_MINMIZED_VERTICAL = 101;
    public static final int ZOOM_TO_CANVAS_STATE_MINMIZED_HORIZONTAL = 102;

    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED_BIG_UP = 204;
    public static final int ZOOM_TO_CANVAS_SATE_TWO_APP_MINIMIZED_BIG_DOWN = 205;
    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED_BIG_LEFT = 206;
    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED_BIG_RIGHT = 207;
    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED_LINE_VERTICAL = 210;
    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED_LINE_HORIZONTAL = 211;
    /**
     * 缩放到画布
     *
     * @return 启动器
     */
    public static final int ZOOM_TO_CANVAS_STATE_IS_LAUNCHER = 400;
    public static final int ZOOM_TO_CANVAS_STATE_IS_LAUNCHER_VERTICAL = 401;
    /**
     * 缩放到画布
     *
     * @return 全屏
     */
    public static final int ZOOM_TO_CANVAS_STATE_IS_FULL_SCREEN = 500;
    public static final int ZOOM_TO_CANVAS_STATE_FULL_VERTICAL = 501;
    public static final int ZOOM_TO_CANVAS_STATE_FULL_HORIZONTAL = 502;
    /**
     * 缩放到画布
     *
     * @return 画布2个应用
     */
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO = 600;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_VERTICAL = 601;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_HORIZONTAL = 602;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_BIG_UP = 604;
    public static final int ZOOM_TO_CANVAS_SATE_CANVAS_TWO_BIG_DOWN = 605;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_BIG_LEFT = 606;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_BIG_RIGHT = 607;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_LINE_VERTICAL = 610;
    public static final int ZOOM_TO_CANVAS_STATE_CANVAS_TWO_LINE_HORIZONTAL = 611;
    /**
     * 缩放到画布
     *
     * @return 画布三个+应用
     */
    public static final int ZOOM_TO_CANVAS_STATE_IS_CANVAS_THEE = 300;
    /**
     * 缩放到画布
     *
     * @return 双选一个最小化
     */
    public static final int ZOOM_TO_CANVAS_STATE_TWO_APP_MINIMIZED = 200;

    /**
     * DAMPING_COEFFICIENT scales maxMove in getChangeDumping. PHONE_DISPLAY_RATIO is the aspect
     * threshold in isPhoneDisplay. DIFF_DP_VALUE is the rounding term in dip2pxAndScale.
     */
    private static final double DAMPING_COEFFICIENT = 0.5;
    private static final float PHONE_DISPLAY_RATIO = 1.7f;
    private static final float DIFF_DP_VALUE = 0.5F;
    /**
     * Tag tables are keyed by assistVersion and hold only the keys 0, 9, 19, 29, 39 and 49. Any
     * other key makes getTagByVersionAndCount return the string "NULL".
     */
    private static final Map<Integer, String> BREENO_RECOMMEND_CARD_TAG_VERSION_15 =
            new HashMap<>(Map.of(
                    0, "FZTJ0213",
                    9, "FZTJ0213",
                    19, "FZTJ0213",
                    29, "FZTJ0215",
                    39, "FZTJ0216",
                    49, "FZTJ0216"));
    /**
     * In each version, the fold table differs from the plain table only for keys 0, 9 and 19. From
     * key 29 upward both tables give the same tag, and the two version-16 tables follow the same
     * pattern.
     */
    private static final Map<Integer, String> BREENO_RECOMMEND_CARD_TAG_VERSION_15_FOLD =
            new HashMap<>(Map.of(
                    0, "FZTJ0214",
                    9, "FZTJ0214",
                    19, "FZTJ0214",
                    29, "FZTJ0215",
                    39, "FZTJ0216",
                    49, "FZTJ0216"));
    private static final Map<Integer, String> BREENO_RECOMMEND_CARD_TAG_VERSION_16 =
            new HashMap<>(Map.of(
                    0, "FZTJ0217",
                    9, "FZTJ0217",
                    19, "FZTJ0217",
                    29, "FZTJ0219",
                    39, "FZTJ0220",
                    49, "FZTJ0220"));

    private static final Map<Integer, String> BREENO_RECOMMEND_CARD_TAG_VERSION_16_FOLD =
            new HashMap<>(Map.of(
                    0, "FZTJ0218",
                    9, "FZTJ0218",
                    19, "FZTJ0218",
                    29, "FZTJ0219",
                    39, "FZTJ0220",
                    49, "FZTJ0220"));
    /**
     * Static fields are initialized in textual order, so these are computed at class load, before
     * the static block assigns sFlexibleWindowClazz. They depend only on arithmetic. For example,
     * bounce 0 gives a damping ratio of 1, response 0.25 gives a stiffness of about 631.7, and
     * response 0.4 gives about 246.7.
     */
    public static final float BOUNCE_0_TO_DAMPING_RATIO = getDampingRatioFromBounce(0f);
    public static final float RESPONSE_0_25_TO_STIFFNESS = getStiffnessFromResponse(0.25f);
    public static final float RESPONSE_0_30_TO_STIFFNESS = getStiffnessFromResponse(0.30f);
    public static final float RESPONSE_0_35_TO_STIFFNESS = getStiffnessFromResponse(0.35f);
    public static final float RESPONSE_0_4_TO_STIFFNESS = getStiffnessFromResponse(0.4f);

    /**
     * sFlexibleWindowManager holds the singleton once getFlexibleWindowManager obtains it; while
     * it is null, the lookup runs again on the next call. sFlexibleWindowClazz stays null when the
     * class cannot be found, and the forwarding methods test it before doing anything.
     */
    private static Object sFlexibleWindowManager;
    private static Class<?> sFlexibleWindowClazz;

    static {
        // findClass logs a ClassNotFoundException and returns null, so a missing class never makes
        // this class fail to load.
        sFlexibleWindowClazz = findClass("com.oplus.flexiblewindow.FlexibleWindowManager");
    }

    /**
     * 父容器可滑动的最大范围
     *
     * @return moveOffset * (1 - 1/(maxMove * 0.5 / moveOffset + 1)), or maxMove truncated when it is negative
     */
    public static double getChangeDumping(float maxMove, float moveOffset, float factor) {
        // A negative maxMove is returned truncated toward zero, for example -3.7 becomes -3.
        // Otherwise the result is moveOffset * (1 - 1/(1 + maxMove*0.5/moveOffset)). For maxMove
        // 100 and moveOffset 50 that is 50 * (1 - 1/2) = 25. For a positive moveOffset and a
        // positive maxMove, the result stays strictly between 0 and moveOffset.
        if (maxMove < 0) {
            return (int) maxMove;
        }
        return ((double) moveOffset * (1 - 1 / (1 + ((double) maxMove * DAMPING_COEFFICIENT / (double) moveOffset))));
    }

    public static int getCurrentZoomToSplitState(int rootTaskId) {
        if (sFlexibleWindowClazz == null) {
            return FlexibleUtils.ZOOM_TO_CANVAS_STATE_ZOOM_NO_SUPPORT;
        }
        try {
            // The method is looked up afresh on every call. getDeclaredMethod finds it only if it
            // is declared on that class itself, and setAccessible allows calling it even when it
            // is not public.
            Method method = sFlexibleWindowClazz.getDeclaredMethod("getCurrentZoomToSplitState", new Class[]{int.class});
            method.setAccessible(true);

            // Any failure here lands in the catch below, which logs it and falls through to
            // ZOOM_TO_CANVAS_STATE_ZOOM_NO_SUPPORT. That includes a null singleton as the invoke
            // target and a null result being unboxed to int.
            return (int) method.invoke(getFlexibleWindowManager(), rootTaskId);
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("getCurrentZoomToSplitState: "), TAG);
        }

        return FlexibleUtils.ZOOM_TO_CANVAS_STATE_ZOOM_NO_SUPPORT;
    }

    /**
     * Calls the static getInstance of the looked-up class and caches a non-null result. On failure
     * it logs and returns null, and the calling methods then pass that null to invoke as the
     * target.
     */
    private static Object getFlexibleWindowManager() {

        if (sFlexibleWindowManager == null) {
            try {
                Method method = sFlexibleWindowClazz.getDeclaredMethod("getInstance", null);
                method.setAccessible(true);

                // call static method
                sFlexibleWindowManager = method.invoke(null, null);
            } catch (Exception e) {
                StatusBarBitmapLogRunnable.logException(e, new StringBuilder("getFlexibleWindowManager: "), TAG);
            }
        }

        return sFlexibleWindowManager;
    }

    public static float getDampingRatioFromBounce(float bounce){
        // The ratio is 1 - bounce, so bounce 0 gives 1 (critically damped) and bounce 0.3 gives
        // 0.7. A bounce of 1 or more would give 0 or less, and the ratio is reset to 1 instead.
        float dampingRatio = 1 - bounce;
        if (dampingRatio <= 0) {
            dampingRatio = 1f;
        }
        return dampingRatio;
    }

    public static float getStiffnessFromResponse(float response) {
        if (response == 0f) {
            response = 1f;
        }
        // Stiffness is (2π / response)², which gives a unit-mass spring whose period equals
        // response. For example, response 0.25 gives 25.13² ≈ 631.7. A response of 0 is replaced
        // by 1 first, giving about 39.5, and a result that is not positive is replaced by 1500.
        final float stiffness = (float) Math.pow((2 * Math.PI) / response, 2);

        return stiffness <= 0f ? 1500 : stiffness;
    }

    public static String getTagByVersionAndCount(int assistVersion, boolean isFold) {
        // getSystemSdkVersion returns -1 when the property is unset, which falls to the final
        // "NULL" branch like any SDK below 35. For example, SDK 36 with isFold false and
        // assistVersion 29 reads the version-16 plain table and returns "FZTJ0219".
        int systemSdkVersion = FlexibleUtils.getSystemSdkVersion();
        Log.d(TAG, "getTagByVersionAndCount: sdkVersion = " + systemSdkVersion + ", count = " + assistVersion);
        if (systemSdkVersion == 35) {
            return isFold ? BREENO_RECOMMEND_CARD_TAG_VERSION_15_FOLD.getOrDefault(assistVersion, "NULL")
                    : BREENO_RECOMMEND_CARD_TAG_VERSION_15.getOrDefault(assistVersion, "NULL");

        } else if (systemSdkVersion > 35) {
            return isFold ? BREENO_RECOMMEND_CARD_TAG_VERSION_16_FOLD.getOrDefault(assistVersion, "NULL")
                    : BREENO_RECOMMEND_CARD_TAG_VERSION_16.getOrDefault(assistVersion, "NULL");
        }
        return "NULL";
    }

    public static boolean getFlexibleExchangeEnable(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return false;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return false;
        }
        // Bundle.getBoolean gives false when the entry is absent, so a task without the entry
        // counts as not enabled.
        return bundle.getBoolean(KEY_EXCHANGE_SWITCH_ENABLE);
    }

    public static int getFlexibleAnimatingType(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return FLEXIBLE_ANIM_TYPE_NONE;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return FLEXIBLE_ANIM_TYPE_NONE;
        }
        return bundle.getInt(KEY_FLEXIBLE_TASK_ANIMATING_TYPE, FLEXIBLE_ANIM_TYPE_NONE);
    }

    public static ComponentName getTopActivity(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return null;
        }
        final ComponentName topActivity = task.topActivity;
        if (topActivity == null) {
            return null;
        }

        // When the top activity belongs to com.android.permissioncontroller, the base activity is
        // reported instead, and that may itself be null. isSupportFreeform builds its lookup name
        // from this result.
        if ("com.android.permissioncontroller".equals(topActivity.getPackageName())) {
            return task.baseActivity;

        } else {
            return topActivity;
        }

    }

    public static Bundle oplusExtraBundle(ActivityManager.RunningTaskInfo info) {
        if (info == null) {
            return null;
        }

        Bundle bundle = null;
        try {
            Class<?> clazz = TaskInfo.class;
            // getDeclaredField searches only fields declared on TaskInfo itself. Any reflection
            // failure is logged and leaves bundle null, and every caller treats that the same as a
            // missing task.
            Field field = clazz.getDeclaredField("mOplusExtraBundle");
            field.setAccessible(true);
            // This is the task's own Bundle object, not a copy. Writes such as
            // setTaskTopOpaqueSystemBarsAppearance therefore change what later getters read from
            // the same RunningTaskInfo instance.
            bundle = (Bundle) field.get(info);
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("oplusExtraBundle: "), TAG);
        }

        return bundle;
    }

    public static Point getFlexibleFloatPoint(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            // A missing task or bundle yields a new Point at (0, 0). A bundle without the
            // float-point entry yields null from getParcelable, so callers must handle both
            // results.
            return new Point();
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return new Point();
        }
        return bundle.getParcelable(KEY_FLEXIBLE_FLOATPOINT, Point.class);
    }

    /**
     * The fallback is a scale of 1 in all three cases: no task, no bundle, or no entry.
     */
    public static float getFlexibleTaskCaptionViewMaxScale(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return 1;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return 1;
        }
        return bundle.getFloat(KEY_LAUNCH_TASK_CAPTIONVIEW_MAXSCALE, 1);
    }

    public static FlexibleTaskPositionInfo getFlexibleTaskPositionInfo(ActivityManager.RunningTaskInfo task,
            SurfaceControl leash) {
        // Each of these two reads fetches the bundle by reflection on its own. Both tolerate a
        // null task, so calling them before the null check is allowed.
        Rect scaleBounds = getFlexibleTaskScaleBounds(task);
        float scale = getFlexibleTaskScale(task);
        // A null task or a null visual-bounds entry produces null here. The scale falls back to 1
        // when absent.
        if (task == null || scaleBounds == null) {
            return null;
        }
        return new FlexibleTaskPositionInfo(scaleBounds, scale, leash, task.taskId);
    }

    /**
     * Same shape as getFlexibleFloatPoint. A missing task or bundle gives an empty Rect, while a
     * missing real-bounds entry gives null.
     */
    public static Rect getFlexibleTaskRealBounds(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return new Rect();
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return new Rect();
        }
        return bundle.getParcelable(KEY_FLEXIBLE_REAL_BOUNDS, Rect.class);
    }

    /**
     * A missing task or bundle gives an empty Rect, which getFlexibleTaskPositionInfo accepts for
     * a bundle-less task. Only a missing visual-bounds entry gives the null it rejects.
     */
    public static Rect getFlexibleTaskScaleBounds(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return new Rect();
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return new Rect();
        }
        return bundle.getParcelable(KEY_FLEXIBLE_VISUAL_BOUNDS, Rect.class);
    }

    /**
     * The result is null whether the task, the bundle or the surface entry is missing.
     */
    public static SurfaceControl getFleixbleTaskSurfaceControl(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return null;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable(KEY_LAUNCH_TASK_SURFACE, SurfaceControl.class);
    }

    /**
     * The fallback is 1 in all three missing cases, which matches the scale used by
     * getFlexibleTaskPositionInfo.
     */
    public static float getFlexibleTaskScale(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return 1f;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return 1f;
        }
        return bundle.getFloat(KEY_LAUNCH_TASK_SCALE, 1f);
    }

    public static int getFlexibleTaskState(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return FLEXIBLE_EXITED_STATE;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return FLEXIBLE_EXITED_STATE;
        }
        return bundle.getInt("key_flexible_task_state", 1);
    }

    /**
     * -1 marks "no value", whether the task, the bundle or the entry is missing.
     */
    public static int getFullScreenRatioMaxVisualWidth(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return -1;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("flexible_task_fullscreen_max_width", -1);
    }

    /**
     * Both getSystemSdkVersion and getSystemApiLevel read an integer system property and return -1
     * when it is unset or not a number.
     */
    public static int getSystemSdkVersion() {
        return SystemProperties.getInt(RO_BUILD_VERSION_SDK_INT, -1);
    }

    public static int getSystemApiLevel() {
        return SystemProperties.getInt(RO_PRODUCT_FIRST_API_LEVEL, -1);
    }

    public static boolean isAutoTest() {
        return SystemProperties.getBoolean(OPLUS_AUTO_TEST, false);
    }

    /**
     * Returns true when the property equals "domestic". It is also true when the property is
     * unset, because "domestic" is the default.
     */
    public static boolean isExpRegion() {
        return TextUtils.equals(SystemProperties.get(RO_OPLUS_EXP_REGION, "domestic"), "domestic");
    }

    /**
     * Only the exact string "1" counts, and the property defaults to "0".
     */
    public static boolean isAgingVersion() {
        return SystemProperties.get(SYSTEM_AGING_TEST, "0").equals("1");
    }

    public static boolean isFoldDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(FOLD_FEATURE);
    }

    public static boolean isFlipDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED);
    }

    public static boolean isTabletDevice() {
        return OplusFeatureConfigManager.getInstance().hasFeature(TABLET_FEATURE);
    }

    public static boolean isFoldOpenMode(Context context) {
        // Settings.Global.getString gives null for an unset key. TextUtils.equals accepts null, so
        // an unset key yields false rather than an exception.
        return TextUtils.equals(FOLD_OPEN_MODE,
                Settings.Global.getString(context.getContentResolver(), FOLD_MODE));
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= BIG_SCREEN_SMALLEST_SWDP;
    }


    public static boolean isPhoneDisplay(Context context) {
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        // True when either side exceeds the other by more than a factor of 1.7. For example,
        // 360x800dp is true because 360 * 1.7 = 612 < 800. 800x1280dp is false because 1280 <
        // 1360, and a square screen is always false.
        return screenWidth > PHONE_DISPLAY_RATIO * screenHeight
                || screenWidth * PHONE_DISPLAY_RATIO < screenHeight;
    }

    public static boolean isFlexibleContainerAndImeAttachTda(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return false;
        }
        // True only when the container flag is true, the canvas flag is false, and the
        // IME-attached entry is present and false. A missing IME entry defaults to true, which
        // makes the result false.
        return (bundle.getBoolean(KEY_LAUNCH_TASK_CONTAINER, false)
                && !bundle.getBoolean(KEY_LAUNCH_TASK_CANVAS, false)
                && !bundle.getBoolean(KEY_IME_ATTACHED_TO_APP, true));
    }

    public static boolean isFlexibleTaskAndHasCaption(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return false;
        }
        boolean hasCaption = bundle.getBoolean(KEY_LAUNCH_TASK_HAS_CAPTION, false);
        // A missing scenario defaults to LAUNCH_SCENARIO_DEFAULT (0). Both the caption flag and
        // the flexible scenario (1) are required.
        int launchScenario = bundle.getInt(KEY_LAUNCH_TASK_SCENARIO, LAUNCH_SCENARIO_DEFAULT);
        return hasCaption && (launchScenario == LAUNCH_SCENARIO_FLEXIBLE);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero. For example, 10dp at density 2.75 is 27.5, which becomes
        // 27px.
        int px = (int) (dpValue * scale);
        return px;
    }

    public static int dip2pxAndScale(Context context, float dpValue, float scale) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 / scale before truncating. At scale 1, 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28, which rounds half up. At scale 2 it adds 0.25, giving 27.75, which becomes 27. A
        // scale of 0 makes the added term infinite, and the cast then yields Integer.MAX_VALUE.
        int px = (int) (dpValue * density + DIFF_DP_VALUE / scale);

        return px;
    }

    private static Class<?> findClass(String clazzName) {
        Class<?> clazz = null;
        try {
            // Class.forName also initializes the class it loads.
            clazz = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "findClass: " + e.getMessage());
        }

        return clazz;
    }

    public static float getFlexibleTaskShadowRadius(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return 0;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return 0;
        }
        // The radius is stored as an int and widened to float on return. A missing task, bundle or
        // entry gives 0, and getFlexibleTaskCornerRadius below follows the same rule.
        return bundle.getInt("androidx.activity.LaunchShadowRadius", 0);
    }

    public static float getFlexibleTaskCornerRadius(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return 0;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return 0;
        }
        return bundle.getInt("androidx.activity.LaunchCornerRadius", 0);
    }

    public static boolean isStateFromSuperMini(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return false;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return false;
        }
        // False unless the entry is present and true.
        return bundle.getBoolean("flexible_super_mini_state", false);
    }

    public static boolean getLaunchTaskToFullscreen(ActivityManager.RunningTaskInfo task) {
        if (task == null) {
            return false;
        }

        final Bundle bundle = oplusExtraBundle(task);
        if (bundle == null) {
            return false;
        }
        // False unless the entry is present and true.
        return bundle.getBoolean(KEY_LAUNCH_TASK_TO_FULLSCREEN, false);
    }

    //设置task的顶部有不透明SystemUI的appearance
    public static void setTaskTopOpaqueSystemBarsAppearance(ActivityManager.RunningTaskInfo taskInfo, int appearance) {
        // Writes into this RunningTaskInfo's own extra bundle, so only later reads through the
        // same instance see the value. With no task or bundle the write is skipped, and a later
        // getTaskTopOpaqueSystemBarsAppearance returns -1.
        if (taskInfo == null) {
            return;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return;
        }
        bundle.putInt("topOpaqueSystemBarsAppearance", appearance);
    }

    //获取task的顶部有不透明SystemUI的appearance
    public static int getTaskTopOpaqueSystemBarsAppearance(ActivityManager.RunningTaskInfo taskInfo) {
        // -1 means no appearance has been stored, or there is no task or bundle.
        if (taskInfo == null) {
            return -1;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("topOpaqueSystemBarsAppearance", -1);
    }


    //判断顶部二级页面是否支持应用内分屏
    public static boolean isTopSupportAppInnerSplit(ActivityManager.RunningTaskInfo taskInfo) {
        // False unless the entry is present and true.
        if (taskInfo == null) {
            return false;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("topActivitySupportAppInnerSplit", false);
    }

    /**
     * False unless the entry is present and true.
     */
    public static boolean isOplusCloneTask(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return false;
        }
        return bundle.getBoolean("is_oplus_clone_task", false);
    }

    /**
     * -1 is the fallback when the task, the bundle or the entry is missing.
     */
    public static int getTopRunningActivityHash(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return -1;
        }
        final Bundle bundle = oplusExtraBundle(taskInfo);
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("topRunningActivityHash", -1);
    }

    public static boolean isSupportFreeform(ActivityManager.RunningTaskInfo taskInfo, int userId, Bundle extras) {
        if (taskInfo == null) {
            return false;
        }
        final ComponentName topActivity = getTopActivity(taskInfo);
        String topActivityName = null;
        if (topActivity != null) {
            topActivityName = topActivity.flattenToShortString();
        }
        String baseActivityName = null;
        final ComponentName baseActivity = taskInfo.baseActivity;
        if (baseActivity != null) {
            baseActivityName = baseActivity.flattenToShortString();
        }
        int taskId = taskInfo.taskId;
        // The extras are copied into a new Bundle, so the puts below never modify the caller's
        // bundle. A null extras starts an empty one.
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        // The taskId is added only when it is positive.
        if (taskId > 0) {
            bundle.putInt("taskId", taskId);
        }
        // prefer the top activity, fall back to the base activity
        if (!TextUtils.isEmpty(topActivityName)) {
            // The "topActivityName" entry is added only on this branch. The base-activity branch
            // below sends the bundle without it. Both branches pass "com.android.launcher" as the
            // caller package.
            bundle.putString("topActivityName", topActivityName);
            return OplusZoomWindowManager.getInstance().isSupportZoomMode(topActivityName, userId,
                    "com.android.launcher", bundle);
        }
        if (!TextUtils.isEmpty(baseActivityName)) {
            return OplusZoomWindowManager.getInstance().isSupportZoomMode(baseActivityName, userId,
                    "com.android.launcher", bundle);
        }
        // Reached only when neither a top nor a base activity name exists.
        return false;
    }

    public static void notifyFlexibleTaskEvent(int type, int taskId, Bundle bundle) {
        // Does nothing when the manager class is absent.
        if (sFlexibleWindowClazz == null) {
            return;
        }
        try {
            Method method = sFlexibleWindowClazz.getDeclaredMethod("notifyFlexibleTaskEvent", new Class[]{int.class, int.class, Bundle.class});
            method.setAccessible(true);
            method.invoke(getFlexibleWindowManager(), type, taskId, bundle);
        } catch (Throwable e) {
            Log.e(TAG, "notifyFlexibleTaskEvent: " + e.getMessage());
        }
    }

    public static void notifyFullscreenTaskIndicatorStatus(int status, Bundle bundle) {
        // Skips silently when the manager class is absent. Failures are logged and not reported to
        // the caller.
        if (sFlexibleWindowClazz == null) {
            return;
        }
        try {
            Method method = sFlexibleWindowClazz.getDeclaredMethod("notifyFullscreenTaskIndicatorStatus",
                    new Class[]{int.class, Bundle.class});
            method.setAccessible(true);
            method.invoke(getFlexibleWindowManager(), status, bundle);
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("notifyFullscreenTaskIndicatorStatus: "), TAG);
        }
    }

    public static void registerFlexibleTaskListener(IFlexibleTaskListener listener) {
        // When the manager class is absent, the listener is silently not registered, and nothing
        // tells the caller.
        if (sFlexibleWindowClazz == null) {
            return;
        }
        try {
            Method method = sFlexibleWindowClazz.getDeclaredMethod("registerFlexibleTaskListener",
                    new Class[]{IFlexibleTaskListener.class});
            method.setAccessible(true);
            method.invoke(getFlexibleWindowManager(), listener);
        } catch (Exception e) {
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("registerFlexibleTaskListener: "), TAG);
        }
    }

    public static void setSystemUIThreadUx(boolean isStart) {
        // The value is 130 while starting and 0 when finished.
        int value = isStart ? 130 : 0;

        // 获取 OplusUIFirstManager 单例
        OplusUIFirstManager oplusUIFirstManager = OplusUIFirstManager.getInstance();

        // 调用 setUxThreadValue 方法设置线程的 UI 优先级
        int pid = android.os.Process.myPid();
        // The value is applied to the calling thread's pid and tid. So this must run on the thread
        // whose priority should change, and the same flag then toggles the render-thread tuning.
        int tid = android.os.Process.myTid();
        oplusUIFirstManager.setUxThreadValue(pid, tid, String.valueOf(value));
        SchedUtil.optimizeRenderThread(isStart);
    }

    public static int getMenuWidth(COUIPopupMenuRootView menuRootView) {
        if (menuRootView == null) {
            return 0;
        }
        int mainMenuWidth = 0;
        try {
            // getDeclaredField searches only the runtime class's own fields, not its superclasses.
            // Any failure is swallowed and the width stays 0.
            Field staticField = menuRootView.getClass().getDeclaredField("mMainMenuWidth");
            staticField.setAccessible(true);
            mainMenuWidth = (int) staticField.get(menuRootView);
        } catch (Exception e) {

        }
        return mainMenuWidth;
    }

    public static int getMenuHeight(COUIPopupMenuRootView menuRootView) {
        if (menuRootView == null) {
            return 0;
        }
        int mainMenuHeight = 0;
        try {
            // Same lookup as getMenuWidth, but it catches Throwable. Any failure leaves the height
            // at 0.
            Field staticField = menuRootView.getClass().getDeclaredField("mMainMenuHeight");
            staticField.setAccessible(true);
            mainMenuHeight = (int) staticField.get(menuRootView);
        } catch (Throwable e) {

        }
        return mainMenuHeight;
    }

    public static String getUriForFlexibleWindow(String key) {
        String uri = null;
        // Returns null when the manager class is absent.
        if (sFlexibleWindowClazz == null) {
            return uri;
        }
        try {
            Method method = sFlexibleWindowClazz.getDeclaredMethod("getUriForFlexibleWindow", new Class[]{String.class});
            method.setAccessible(true);
            uri = (String) method.invoke(getFlexibleWindowManager(), key);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                 InvocationTargetException e) {
            // Only these four reflective exceptions are caught and logged, and the method then
            // returns null. Any other exception is not caught here.
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("getUriForFlexibleWindow: "), TAG);
        }
        return uri;
    }
    /**
     * 给指定的 SurfaceControl 设置动画对应的刷新率。
     */
    public static void setFrameRateIfNeed(SurfaceControl surfaceControl, boolean isStart, int animTypeId) {
        try {
            // The checks run in this order: a dynamic frame rate type of 0 disables everything,
            // then a type that is not enabled is logged and skipped, then a null or invalid
            // surface is skipped. Only ANIMATION_TYPE_STATE_CHANGE goes on to set a rate.
            if (DynamicFrameRateManager.getDynamicFrameRateType() == 0) {
                return;
            }
            if (!DynamicFrameRateManager.isTypeEnable(animTypeId)) {
                Log.d(TAG, "setFrameRateEnd invalid typeId return!");
                return;
            }
            boolean frResult = false;
            if (surfaceControl == null || !surfaceControl.isValid()) {
                return;
            }
            if (animTypeId == ANIMATION_TYPE_STATE_CHANGE) {
                // The transaction is applied even if the surface became invalid after the first
                // check. In that case nothing is set and frResult stays false. isStart selects -1
                // and its opposite selects -2 as the value passed.
                SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                if (surfaceControl.isValid()) {
                    frResult = DynamicFrameRateManager.setFrameRate(
                            surfaceControl,
                            t,
                            animTypeId,
                            isStart ? -1 : -2,
                            null
                    );
                }
                t.apply();
                Log.d(TAG, "setFrameRateIfNeed frResult = " + frResult + " start = " + isStart + " animationTypeId= " + animTypeId);
            }
        } catch (Exception e) {
            // Any exception is logged with its full stack trace and not rethrown.
            Log.e(TAG, "setFrameRateIfNeed error e=" + e + " trace:" + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Interface used to notify notification clicks.
     */
    public interface NotificationClickListener {
        /**
         * The interface declares a single method, so a lambda can implement it. It receives the id
         * of the window whose notification was clicked.
         */
        void onNotificationClicked(int windowId);
    }

}
