/*
 * Chooses, builds and tunes window transition animations for shell transitions. It decides when
 * the slide, wallpaper, large-screen and Wsn animations replace the defaults, swaps some app
 * custom animations for short alpha fades, works out the corner radius an animation should use,
 * and adjusts leash layers and alpha on a SurfaceControl.Transaction. The constructor reads the
 * display's rounded corners and two corner-size properties, and fills the static low-end resource
 * map that getPlatformLevelAnimation consults. getOplusDefaultTransition clears
 * mNeedWindowCornerRadius, lets its helpers set it while choosing a resource, and
 * getAnimationbyResId reads it when loading, so that flag only holds within one call.
 * onConfigurationChanged refreshes the base radius when the display mode changes, and the
 * package-removed receiver only runs after registerReceiverForPkgRemoved.
 */
package com.oplus.transition;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;
import static android.view.Display.DEFAULT_DISPLAY;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_SHOW_WALLPAPER;
import static android.window.TransitionInfo.FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT;
import static android.window.TransitionInfo.FLAG_TRANSLUCENT;

import android.annotation.NonNull;
import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ResourceId;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.OplusPropertyList;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.InflateException;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.window.TransitionInfo;

import com.android.internal.policy.AttributeCache;
import com.android.wm.shell.R;
import com.android.wm.shell.activityembedding.OplusEmbedReflectionUtils;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionUtils;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.OplusTransitionController;
import com.android.wm.shell.transition.RemoteTransitionHandler;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.transition.Transitions;
import com.google.android.collect.Sets;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.foldswitch.OplusFoldingSwitchAnimationManager;
import com.oplus.util.OplusPlatformLevelUtils;
import com.oplus.zoom.common.ZoomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * oplus转场动画管理类
 * <p>
 *     加载oplus转场动画，并根据条件选择应用该动画
 * </p>
 *
 */
public class OplusTransitionAnimationManager {
    /**
     * Results of recalculateZOrderLevel, read by adjustAnimHierarchyLayer: TOP places the leash
     * above size + 1, BOTTOM places it at or below size + 1, and NONE leaves the layer untouched.
     */
    private static final int ADJUST_Z_ORDER_BOTTOM = 2;
    private static final int ADJUST_Z_ORDER_NONE = 0;
    private static final int ADJUST_Z_ORDER_TOP = 1;
    /**
     * Scratch state for one getOplusDefaultTransition call: the resource-choosing code sets it,
     * and getAnimationbyResId copies it onto the loaded animation. It is not a persistent setting.
     */
    private boolean mNeedWindowCornerRadius;
    /**
     * Substring searched for in a leash's toString to tell whether a change belongs to the default
     * task display area.
     */
    private static final String DTA = "DefaultTaskDisplayArea";
    /**
     * Base-activity packages that isWsnSwitch reports as a Wsn switch.
     */
    private final List<String> mSkipLargeScreenTaskSwitch = List.of("com.oplus.upgradeguide");
    /**
     * Radii parsed from the primary and secondary corner-size properties. They are used only when
     * mIsOldDevice is set, and the secondary one is picked while the device is folded.
     */
    private float mBaseWindowCornerRadiusForPrimary = 0;
    private float mBaseWindowCornerRadiusForSecond = 0;
    /**
     * True when either corner-size property holds something other than empty or "0". This switches
     * getWindowCornerRadius from the display-corner radius to the property-based radii.
     */
    private boolean mIsOldDevice = false;
    /**
     * Window mode compared with the mode read from a change. Zoom-mode changes never get the
     * default slide animation, and non-task zoom changes lose rounded corners.
     */
    private static final int WINDOWING_MODE_ZOOM = 100;
    /**
     * Smallest-width threshold in dp at or above which a task counts as large screen in
     * isLargeScreenTaskSwitch.
     */
    private static final int LARGE_SCREEN_SMALLEST_SWDP = 600;

    public static final Set<String> NO_BACKCOLOR_PACKAGE_IN_SCREEN_ROTATION = Sets
            .newHashSet("com.tencent.qqlive");

    /**
     * Strings searched for in the first change's leash name; a match in an open transition makes
     * ignoreAbort return true.
     */
    private static final Set<String> IGNORE_ABORT_TRANSITION_PKGS = Sets.newHashSet(
            "com.google.android.apps.nbu.paisa.user", "com.pinterest");

    /**
     * Task packages that needMatchRemotePkg treats like translucent changes. This applies both to
     * the to-back check in matchRemoteFilter and to the single-change translucent-to-home check.
     */
    private static final Set<String> MATCH_REMOTE_APP =
            Sets.newHashSet("com.oppo.store", "com.coloros.familyguard");
    /**
     * Flattened package/class component names. isCustomFilter returns true when a task's base
     * activity matches one of them under a type-1 custom animation.
     */
    private static final Set<String> IS_MATCH_CUSTOM_COMPONENT = Sets.newHashSet("com.oplus.upgradeguide/com.oplus.upgrade.guide.activity.NewFeaturePage", "com.coloros.bootreg/com.coloros.bootreg.settings.activity.CompletePage");
    private static final float DEFAULT_ALPHA_VALUE_ZERO = 0.0f;
    private static final float DEFAULT_ALPHA_VALUE_ONE = 1.0f;
    /**
     * Interpolator factor and duration in ms for the alpha fade used as the Wsn exit animation.
     */
    private static final float TRANSIT_TRANSLUCENT_CLOSE_EXIT_INTERPOLATOR = 1.0f;
    private static final int TRANSIT_TRANSLUCENT_CLOSE_EXIT_TIME = 100;

    /**
     * Package name used as a fallback when none can be read from a change or its options.
     */
    private static final String PACKAGE_SYSTEM = "android";

    /**
     * Maps a slide animation resource to its low-end variant. The map is static and shared by all
     * instances, filled by initAnimMap in each constructor, and read by the static
     * getPlatformLevelAnimation.
     */
    private static HashMap<Integer, Integer> sAnimMapLowEnd = new HashMap<Integer, Integer>();
    private static final String UNOCCLUDE = "unocclude";

    /**
     * Override kind stored in sForceOverrideCustomPackages; forceOverrideCustomAnimation builds
     * its fixed alpha animation only for this kind.
     */
    private static final int TYPE_OVERRIDE_ANIM_CUSTOM_1 = 100;
    /**
     * Launcher package compared against task top activities in the large-screen and remote-filter
     * checks.
     */
    private static final String LAUNCHER_PKG = "com.android.launcher";
    /**
     * Packages whose animation-less open transition is replaced with a fixed alpha animation, each
     * mapped to its override kind.
     */
    private static HashMap<String, Integer> sForceOverrideCustomPackages =
            new HashMap<String, Integer>();
    /**
     * Flag value that matchRemoteFilter accepts, besides zero flags, when it looks for a
     * close-mode change with no other flags.
     */
    private static final int FLAG_TRANSITION_FINISH_RELEASE = 1 << 30;

    /**
     * Largest rounded-corner radius of the display. It is set in the constructor from the
     * context's display and refreshed by onConfigurationChanged.
     */
    private float mBaseWindowCornerRadius;
    /**
     * Display mode id the base radius was last computed for; it stays -1 until
     * onConfigurationChanged first recomputes it.
     */
    private int mCurrentWindowCornerRadiusModeId = -1;
    private static final String PROPERTY_RC_SECONDARY_SIZE = "ro.oplus.display.secondary.rc.size";
    private Context mContext;

    static {
        // Gives the single listed package the TYPE_OVERRIDE_ANIM_CUSTOM_1 override.
        sForceOverrideCustomPackages.put("com.fy.qqkp.new.nearme.gamecenter", TYPE_OVERRIDE_ANIM_CUSTOM_1);
    }

    /**
     * Evicts a removed package's entries from the shared AttributeCache so that its animation
     * attributes are not looked up after uninstall. It only runs once
     * registerReceiverForPkgRemoved registers it.
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {
        private PackageRemovedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only package-removed broadcasts that carry a data URI are handled; anything else
            // returns without touching the cache.
            if (intent == null || intent.getData() == null
                    || !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                return;
            }
            // For a package: URI, the scheme-specific part is the package name itself.
            String pkgName = intent.getData().getSchemeSpecificPart();
            AttributeCache ac = AttributeCache.instance();
            TransitionLog.debug("onReceive, package removed, pkgName = " + pkgName + ", ac = " + ac);
            if (ac != null && pkgName != null) {
                ac.removePackage(pkgName);
            }
        }
    }

    /**
     * 初始化构造方法
     *
     * @param context Context
     */
    public OplusTransitionAnimationManager(Context context) {
        // The context is kept for loading animation resources and registering the receiver. The
        // radius is read from the context's display, and initAnimMap fills the shared low-end map
        // before any animation is loaded.
        mContext = context;
        mBaseWindowCornerRadius = getCornerRadius(context.getDisplay());
        initWindowCornerRadiusForDisplay();
        initAnimMap();
    }

    /**
     * Returns the smallest of the comma-separated integers, clamped at zero. For example,
     * "30,28,32" gives 28; "30,x" logs and gives 0; "-5" is clamped to 0; an empty string gives 0.
     */
    private int calculateRadiusFromString(String cornerString) {
        int radius = 0;
        if (!TextUtils.isEmpty(cornerString)) {
            String[] corners = cornerString.split(",");
            if (corners.length > 0) {
                try {
                    radius = Integer.parseInt(corners[0]);
                    for (int i = 1; i < corners.length; i++) {
                        int current = Integer.parseInt(corners[i]);
                        if (current < radius) {
                            radius = current;
                        }
                    }
                } catch (Exception e) {
                    TransitionLog.always("getRoundCornerRadius error");
                    radius = 0;
                }
            }
        }
        return Math.max(radius, 0);
    }

    /**
     * 对指定应用的打开转场强制覆盖为固定alpha动画。
     *
     * @param anim     表示当前转场携带的转场动画
     * @param type     转场类型
     * @param isEnter  切入
     * @return         覆盖后的动画，不需要覆盖时为null
     */
    private Animation forceOverrideCustomAnimation(
            TransitionInfo.AnimationOptions anim, int type, boolean isEnter) {
        // Without animation options there is no package to match, so nothing is overridden.
        if (anim == null) {
            return null;
        }
        final String packageName = anim.getPackageName();
        // The override applies only to an open transition whose options carry neither an enter nor
        // an exit resource.
        boolean forceOverrideCustomAnim =
                (anim.getEnterResId() == 0
                        && anim.getExitResId() == 0)
                        && type == TRANSIT_OPEN;
        Animation customAnimation = null;
        if (forceOverrideCustomAnim && !TextUtils.isEmpty(packageName)
                && sForceOverrideCustomPackages.containsKey(packageName)) {
            int mOverrideAnimType = sForceOverrideCustomPackages.get(packageName);
            if (mOverrideAnimType == TYPE_OVERRIDE_ANIM_CUSTOM_1) {
                // A constant alpha holds the window as it is for 150 ms. The entering window stays
                // transparent (0 to 0) and the exiting window stays opaque (1 to 1).
                customAnimation = isEnter ? new AlphaAnimation(DEFAULT_ALPHA_VALUE_ZERO,
                        DEFAULT_ALPHA_VALUE_ZERO) : new AlphaAnimation(DEFAULT_ALPHA_VALUE_ONE, DEFAULT_ALPHA_VALUE_ONE);
                customAnimation.setDuration(150);
            }
            // This is logged for any listed package, including when the override kind yields no
            // animation and null is returned.
            TransitionLog.always("forceOverrideCustomAnimation use override anim for app=:"
                    + packageName + ", anim=" + customAnimation + ", animType=" + mOverrideAnimType + ", enter=" + isEnter);
        }
        return customAnimation;
    }

    /**
     * 根据当前转场资源id转换加载动画
     *
     * @param animResId          当前动画id
     * @param type               当前转场类型
     * @param isTask             有没有任务携带
     * @param wallpaperTransit   壁纸转场状态
     * @return                   转换后的动画
     */
    private Animation getAnimationbyResId(
            int animResId, int type, boolean isTask, int wallpaperTransit) {
        // A zero resource id means no animation was chosen, so null is returned.
        if (animResId != 0) {
            // On low-end platforms the resource may first be swapped for its lighter variant.
            int resId = getPlatformLevelAnimation(mContext, animResId);
            Animation anim = null;
            TransitionLog.always("load oplus transition, type: "
                    + type + ", isTask: " + isTask + " , wallpaperTransit: " + wallpaperTransit);
            anim = AnimationUtils.loadAnimation(mContext, resId);
            // Copies the corner flag left in mNeedWindowCornerRadius onto the animation;
            // getRoundedCornersIfNeed later reads it through hasRoundedCorners.
            TransitionAnimationUtil.setAnimationHasRoundedCorners(anim, mNeedWindowCornerRadius);
            return anim;
        }
        return null;
    }

    /**
     * Takes the largest radius among the four display corners. A null display or a missing corner
     * adds nothing, so the result can be 0. Example: corners 100, 100, 90 and 90 give 100.
     */
    private int getCornerRadius(Display display) {
        int maxRadius = 0;
        maxRadius = maxRadius(display, maxRadius, RoundedCorner.POSITION_TOP_LEFT);
        maxRadius = maxRadius(display, maxRadius, RoundedCorner.POSITION_TOP_RIGHT);
        maxRadius = maxRadius(display, maxRadius, RoundedCorner.POSITION_BOTTOM_RIGHT);
        maxRadius = maxRadius(display, maxRadius, RoundedCorner.POSITION_BOTTOM_LEFT);
        return maxRadius;
    }

    /**
     * Prefers the base activity's package, then the real activity's package, and otherwise falls
     * back to an empty string, which matches nothing in MATCH_REMOTE_APP.
     */
    private String getPackageName(TaskInfo task) {
        if (task.baseActivity != null) {
            return task.baseActivity.getPackageName();
        }
        if (task.realActivity != null) {
            return task.realActivity.getPackageName();
        }
        return "";
    }

    /**
     * 根据当前平台配置转化动画
     *
     * @param context     Context
     * @param resId       对应动画资源文件
     * @return            转换后动画资源文件
     */
    public static int getPlatformLevelAnimation(Context context, int resId) {
        // The low-end variant is used when the platform animation level is LEVEL_LOW or when the
        // low-end config flag is set. Resources without an entry in sAnimMapLowEnd come back
        // unchanged, and so does every resource while the map is still empty before the first
        // instance is built.
        final int platformLevel =
                OplusPlatformLevelUtils.getInstance(context).getPlatformAnimationLevel();
        TransitionLog.always("getPlatformAnimation platformLevel " + platformLevel
                + " LEVEL_LOW " + OplusPlatformLevelUtils.LEVEL_LOW
                + " needAnimForLowEndDevice " + OplusLightOSTransition.OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG);
        if (platformLevel == OplusPlatformLevelUtils.LEVEL_LOW
                || OplusLightOSTransition.OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG) {
            if (sAnimMapLowEnd.containsKey(resId)) {
                final int newResId = sAnimMapLowEnd.get(resId);
                TransitionLog.always("Using resId "
                        + Integer.toHexString(newResId) + " for animResId " + Integer.toHexString(resId));
                return newResId;
            } else {
                return resId;
            }
        } else {
            return resId;
        }
    }

    /**
     * Task changes use the real activity's package. When the change has no task, or no real
     * activity, the package comes from the animation options, and the result may be null.
     */
    private String getTargetPackageName(TransitionInfo.AnimationOptions anim, boolean isTask, @NonNull final TransitionInfo.Change change) {
        ActivityManager.RunningTaskInfo taskInfo;
        String packageName = null;
        taskInfo = change.getTaskInfo();
        if (isTask && taskInfo != null && taskInfo.realActivity != null) {
            packageName = taskInfo.realActivity.getPackageName();
        } else if (anim != null) {
            packageName = anim.getPackageName();
        }
        return packageName;
    }

    /**
     * Picks the close resource. At the slide level only the exiting window gets rounded corners;
     * otherwise both task resources do. The write to mNeedWindowCornerRadius is part of the
     * result.
     */
    private int getTaskToBackAnim(boolean isEnter, boolean isOpSlideLevel) {
        int resId;
        if (isOpSlideLevel) {
            if (isEnter) {
                resId = R.anim.oplus_close_slide_enter;
            } else {
                resId = R.anim.oplus_close_slide_exit;
                mNeedWindowCornerRadius = true;
            }
        } else {
            mNeedWindowCornerRadius = true;
            resId = isEnter ? R.anim.oplus_task_close_slide_enter
                    : R.anim.oplus_task_close_slide_exit;
        }
        return resId;
    }

    /**
     * Mirror of getTaskToBackAnim for opening. At the slide level only the entering window gets
     * rounded corners; otherwise both task resources do.
     */
    private int getTaskToFrontAnim(boolean isEnter, boolean isOpSlideLevel) {
        int resId;
        if (isOpSlideLevel) {
            if (isEnter) {
                resId = R.anim.oplus_open_slide_enter;
                mNeedWindowCornerRadius = true;
            } else {
                resId = R.anim.oplus_open_slide_exit;
            }
        } else {
            mNeedWindowCornerRadius = true;
            resId = isEnter ? R.anim.oplus_task_open_slide_enter
                    : R.anim.oplus_task_open_slide_exit;
        }
        return resId;
    }

    /**
     * Radius handed out by getRoundedCornersIfNeed: zero under IS_LIGHTOS, the property-based
     * radius for the current fold state when mIsOldDevice is set, and the display-corner radius
     * otherwise.
     */
    private float getWindowCornerRadius() {
        if (OplusLightOSTransition.IS_LIGHTOS) {
            // light os no window corner radius
            return 0;
        } else if (mIsOldDevice) {
            if (OplusTransitionController.getInstance().isDeviceFolded()) {
                return mBaseWindowCornerRadiusForSecond;
            } else {
                return mBaseWindowCornerRadiusForPrimary;
            }
        } else {
            return mBaseWindowCornerRadius;
        }
    }

    /**
     * Each of the four slide resources maps to its _low variant. A later instance rewrites the
     * same entries.
     */
    private void initAnimMap() {
        TransitionLog.always("Initialize anim map");
        sAnimMapLowEnd.put(R.anim.oplus_close_slide_enter, R.anim.oplus_close_slide_enter_low);
        sAnimMapLowEnd.put(R.anim.oplus_close_slide_exit, R.anim.oplus_close_slide_exit_low);
        sAnimMapLowEnd.put(R.anim.oplus_open_slide_enter, R.anim.oplus_open_slide_enter_low);
        sAnimMapLowEnd.put(R.anim.oplus_open_slide_exit, R.anim.oplus_open_slide_exit_low);
    }

    /**
     * The primary size comes from the property list and the secondary size from a system property
     * defaulting to "0". Both radii are computed even when mIsOldDevice ends up false, in which
     * case getWindowCornerRadius does not read them.
     */
    private void initWindowCornerRadiusForDisplay() {
        final String rcSize = OplusPropertyList.RC_SIZE;
        final String rcSizeForSecond = SystemProperties.get(PROPERTY_RC_SECONDARY_SIZE, "0");
        mIsOldDevice = isValidCornerString(rcSize) || isValidCornerString(rcSizeForSecond);
        mBaseWindowCornerRadiusForPrimary = calculateRadiusFromString(rcSize);
        mBaseWindowCornerRadiusForSecond = calculateRadiusFromString(rcSizeForSecond);
    }

    /**
     * True when the options are of type 1 and the change is not a task. For task changes, the
     * transition controller must also allow customizing the app transition.
     */
    private boolean isCustomAnimaiton(@NonNull TransitionInfo transitionInfo, @NonNull TransitionInfo.Change change) {
        TransitionInfo.AnimationOptions anim = transitionInfo.getAnimationOptions();
        int type = anim != null ? anim.getType() : 0;
        boolean isTask = change.getTaskInfo() != null;
        return anim != null && type == 1 && (!isTask ||
                OplusTransitionController.getInstance().canCustomizeAppTransition(anim, transitionInfo.getType(), change));
    }

    /**
     * Decides by the leash name alone; the taskId argument takes no part.
     */
    private boolean isDefaultTaskDisplayArea(TransitionInfo.Change change, int taskId) {
        return change.getLeash().toString().contains(DTA);
    }

    /**
     * A null change or leash counts as not ignorable.
     */
    private boolean isIgnoreAbortPkg(TransitionInfo.Change change) {
        if (change == null || change.getLeash() == null) {
            TransitionLog.w("ignoreAbort, change = " + change + ", return false");
            return false;
        }
        String targetPkg = change.getLeash().toString();
        if (targetPkg == null) {
            TransitionLog.w("ignoreAbort, leash is null, return false");
            return false;
        }
        TransitionLog.debug("ignoreAbort isIgnoreAbortPkg, leash: " + targetPkg);
        // Substring match against the leash description, so any leash name containing a listed
        // string matches.
        for (String pkg : IGNORE_ABORT_TRANSITION_PKGS) {
            if (targetPkg.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null task info counts as a system app. Otherwise the base-activity package is checked,
     * then the real-activity package, and the system package name is used when neither exists.
     */
    private boolean isSystemApp(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return true;
        }
        String packageName = null;
        if (taskInfo.baseActivity != null) {
            packageName = taskInfo.baseActivity.getPackageName();
        } else if (taskInfo.realActivity != null) {
            packageName = taskInfo.realActivity.getPackageName();
        }
        if (packageName == null) {
            packageName = PACKAGE_SYSTEM;
        }
        boolean isSystemApp = TransitionAnimationUtil.isSystemApp(packageName);
        return isSystemApp;
    }

    /**
     * Needs both the reflected translucent-to-home flag and exactly one change whose task package
     * is in MATCH_REMOTE_APP; any other change count gives false.
     */
    private boolean isTranslucentActivityToHome(@NonNull TransitionInfo info) {
        boolean isTranslucentActivityToHome =
                OplusTransitionReflectionHelper.getIsTranslucentActivityToHome(info);
        boolean isTranslucentActivityToHomeRemote = false;
        if (info.getChanges().size() == 1) {
            final TransitionInfo.Change change = info.getChanges().get(0);
            if (isTranslucentActivityToHome && needMatchRemotePkg(change)) {
                isTranslucentActivityToHomeRemote = true;
            }
        }
        return isTranslucentActivityToHomeRemote;
    }

    /**
     * An empty string or "0" means the property sets no corner size.
     */
    private boolean isValidCornerString(String cornerString) {
        return !TextUtils.isEmpty(cornerString) && !cornerString.equals("0");
    }

    /**
     * Folds one corner into the running maximum, keeping the old value when there is no display or
     * no corner at that position.
     */
    private int maxRadius(Display display, int radius, int position) {
        RoundedCorner rc = display != null ? display.getRoundedCorner(position) : null;
        return rc != null ? Math.max(radius, rc.getRadius()) : radius;
    }

    private boolean needMatchRemotePkg(TransitionInfo.Change change) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        if (taskInfo != null && MATCH_REMOTE_APP.contains(getPackageName(taskInfo))) {
                return true;
        }
        return false;
    }

    /**
     * The loop visits every change. The last change that is TRANSIT_CHANGE, to-front, or closing
     * with flag bit 4 clear decides isClosingUnoccludePreviousTop, so a later such change
     * overrides earlier ones.
     */
    private int recalculateZOrderLevel(TransitionInfo info, TransitionInfo.Change change) {
        final int size = info.getChanges().size();
        TransitionInfo.AnimationOptions anim = info.getAnimationOptions();
        final int type = anim != null ? anim.getType() : 0;
        final boolean isTask = change.getTaskInfo() != null;
        boolean isClosingUnoccludePreviousTop = false;
        boolean needLayerBottom = false;
        boolean needLayerUp = false;
        for (int i = 0; i < size; ++i) {
            TransitionInfo.Change tmpChange = info.getChanges().get(i);
            if (tmpChange.getMode() == TRANSIT_CHANGE) {
                isClosingUnoccludePreviousTop = true;
            } else if (tmpChange.getMode() == TRANSIT_TO_FRONT
                    || (TransitionUtil.isClosingType(tmpChange.getMode())
                    && (4 & tmpChange.getFlags()) == 0)) {
                isClosingUnoccludePreviousTop = false;
            }
        }
        // Bottom case: type-1 options with no exit resource, the scan flag set, and this change in
        // TRANSIT_CHANGE mode with flag 0x100000 inside a closing transition. The single &
        // operators evaluate both sides but give the same truth value as &&.
        boolean needLayerBottomByTaskType = type == 1
                && anim != null && anim.getExitResId() == 0 &&
                isClosingUnoccludePreviousTop & change.getMode() == TRANSIT_CHANGE
                && (change.getFlags() & 0x100000) != 0
                & TransitionUtil.isClosingType(info.getType());
        // Up case: a task brought to front with flag 0x100000 during a close or to-back
        // transition.
        boolean needLayerUpByTaskType =
                isTask && change.getMode() == TRANSIT_TO_FRONT
                        && (change.getFlags()
                        & 0x100000) != 0
                        && (info.getType() == TRANSIT_CLOSE || info.getType() == TRANSIT_TO_BACK);
        needLayerBottom |= needLayerBottomByTaskType;
        // The up case is dropped for large-screen task switches, which adjustZBoostForLayer layers
        // on its own terms.
        needLayerUp |= needLayerUpByTaskType && !isLargeScreenTaskSwitch(info.getType(), change);
        // The bottom case maps to ADJUST_Z_ORDER_TOP and the up case to ADJUST_Z_ORDER_BOTTOM;
        // when both hold, the first wins.
        if (needLayerBottom) {
            return ADJUST_Z_ORDER_TOP;
        } else if (needLayerUp) {
            return ADJUST_Z_ORDER_BOTTOM;
        } else {
            return ADJUST_Z_ORDER_NONE;
        }
    }

    /**
     * True for an opening or to-front change inside an opening transition, unless that change
     * received a transferred starting window.
     */
    private boolean visibleIfNeed(@NonNull TransitionInfo transitionInfo, @NonNull TransitionInfo.Change change) {
        boolean isShowKeyguardChange = TransitionUtil.isOpeningType(transitionInfo.getType()) &&
                (change.getMode() == TRANSIT_TO_FRONT || change.getMode() == TRANSIT_OPEN) &&
                (change.getFlags() & FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT) == 0;
        return isShowKeyguardChange;
    }

    /**
     *  根据定制化转场调整图层顺序
     *
     * @param index          当前change在动画列表中的位置
     * @param changeAnim     当前动画
     * @param change         当前change对象
     * @param transitionInfo 当前转场信息
     * @param transaction    动画执行的主要环境
     */
    public void adjustAnimHierarchyLayer(int index, Animation changeAnim,
                                         TransitionInfo.Change change, TransitionInfo transitionInfo,
                                         SurfaceControl.Transaction transaction) {
        final int size = transitionInfo.getChanges().size();
        // Out-of-range indexes are ignored, so they cannot relayer a different change.
        if (index < 0 || index >= size) {
            return;
        }
        final int zOrder;
        int adjustState = recalculateZOrderLevel(transitionInfo, change);
        if (adjustState == ADJUST_Z_ORDER_TOP) {
            // Gives layers above size + 1 that fall as the index rises. With 3 changes, index 0
            // gets 4 + 3 = 7 and index 2 gets 4 + 1 = 5.
            zOrder = (size + 1) + (size - index);
            transaction.setLayer(change.getLeash(), zOrder);
        } else if (adjustState == ADJUST_Z_ORDER_BOTTOM) {
            // Gives layers at or below size + 1. With 3 changes, index 0 gets 4 and index 2 gets
            // 2.
            zOrder = (size + 1) - (index);
            transaction.setLayer(change.getLeash(), zOrder);
        } else {
            zOrder = ADJUST_Z_ORDER_NONE;
        }
        if (adjustState != ADJUST_Z_ORDER_NONE) {
            TransitionLog.debug("adjustAnimHierarchyLayer leash: "
                    + change.getLeash() + ", layer: " + zOrder + ", adjust state: " + adjustState);
        }
    }

    /**
     *  调整装载层级，设置预览隐形、微小层级、提升最上层等
     *
     * @param transitionInfo TransitionInfo 转场信息
     * @param change         TransitionInfo.Change 当前change类型
     * @param transaction    SurfaceControl.Transaction 动画执行的主要环境
     */
    public void adjustAnimStartAlpha(TransitionInfo transitionInfo,
                                     TransitionInfo.Change change, SurfaceControl.Transaction transaction) {
        // Any null argument makes this a no-op.
        if (transitionInfo == null || change == null || transaction == null) {
            return;
        }
        boolean isTask = change.getTaskInfo() != null;
        TransitionInfo.AnimationOptions anim = transitionInfo.getAnimationOptions();
        // A task brought to front with flag 0x100000.
        boolean isTaskOpening =
                isTask && change.getMode() == TRANSIT_TO_FRONT
                        && (change.getFlags() & 0x100000)
                                != 0;
        // The task's package is read only when there are no animation options; when options exist,
        // their package becomes the target instead.
        String packageName = null;
        ActivityManager.RunningTaskInfo taskInfo= change.getTaskInfo();
        if (anim == null && taskInfo != null && taskInfo.baseActivity != null) {
            packageName = taskInfo.baseActivity.getPackageName();
        }
        String targetPackageName = packageName;
        if (anim != null) {
            targetPackageName = anim.getPackageName();
        }
        if (targetPackageName == null) {
            // A missing package falls back to the system package name.
            targetPackageName = PACKAGE_SYSTEM;
        }
        boolean isSystemApp = TransitionAnimationUtil.isSystemApp(targetPackageName);
        // Non-system target apps qualify outright. System apps qualify only when the helper says
        // their package, from the options or the task, needs adjusting.
        boolean isNeedAdjustAnim =
                TransitionAnimationUtil.needAdjustAnimSystemApp(targetPackageName)
                        || TransitionAnimationUtil.needAdjustAnimSystemApp(packageName)
                        || !isSystemApp;
        // Hides the front-coming task at the start of a to-back transition, except when it
        // received a transferred starting window.
        if (isNeedAdjustAnim && isTaskOpening
                && transitionInfo.getType() == TRANSIT_TO_BACK
                && (change.getFlags() & FLAG_STARTING_WINDOW_TRANSFER_RECIPIENT) == 0) {
            TransitionLog.always("adjustAnimStartAlpha set alpha to 0, change="
                    + change + ", packageName:" + targetPackageName);
            transaction.setAlpha(change.getLeash(), 0.0f);
        }
        // On flip devices, a change with flag 262144 in an open transition is forced opaque.
        // Because this runs second, it overrides the zero alpha above if both apply.
        if (change.hasFlags(262144)
                && transitionInfo.getType() == TRANSIT_OPEN
                && TransitionAnimationUtil.isFlipDevice()) {
            TransitionLog.always("adjustAnimStartAlpha flag_no_animation set alpha to 1, change="
                    + change + ", packageName:" + targetPackageName);
            transaction.setAlpha(change.getLeash(), 1.0f);
        }
    }

    /**
     *  调整Wsn任务中的图层
     *
     * @param transitionInfo TransitionInfo 转场信息
     * @param transaction    SurfaceControl.Transaction 动画执行的主要环境
     */
    public void adjustWsnHierarchyLayer(TransitionInfo transitionInfo,
                                        SurfaceControl.Transaction transaction) {
        // Only transitions that isCustomFilter accepts are relayered; all others keep their
        // layers.
        if (isCustomFilter(transitionInfo)) {
            int changeSize = transitionInfo.getChanges().size();
            // With n changes and maxLayer n + 1, the home task showing wallpaper gets 2n + 1, a
            // wallpaper gets 2n, and everything else gets 2n + 2. For 3 changes that is 7, 6 and
            // 8, so other windows sit above home, and home sits above wallpaper.
            int maxLayer = changeSize + 1;
            for (int i = changeSize - 1; i >= 0; i--) {
                TransitionInfo.Change change = transitionInfo.getChanges().get(i);
                // Null changes and missing or invalid leashes are skipped rather than passed to
                // setLayer.
                if (change == null || change.getLeash() == null || !change.getLeash().isValid()){
                    continue;
                }
                int zOrder;
                if (change.hasFlags(FLAG_SHOW_WALLPAPER) && change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    zOrder = maxLayer + changeSize;
                    transaction.setLayer(change.getLeash(), zOrder);
                } else if (change.hasFlags(FLAG_IS_WALLPAPER)) {
                    zOrder = maxLayer + changeSize - 1;
                    transaction.setLayer(change.getLeash(), zOrder);
                } else {
                    zOrder = maxLayer +  changeSize + 1;
                    transaction.setLayer(change.getLeash(), zOrder);
                }
                TransitionLog.debug("adjustWsnHierarchyLayer setLayer zorder:" + zOrder
                        + " leash:" + change.getLeash());
            }
        }
    }

    /**
     * 根据transitionInfo列表中的位置调整图层逻辑
     *
     * @param index          transitionInfo列表中的位置
     * @param transitionInfo 转场信息
     * @param transaction    动画执行的主要环境
     */
    public void adjustZBoostForLayer(int index, @NonNull TransitionInfo transitionInfo, @NonNull SurfaceControl.Transaction transaction) {
        // An out-of-range index does nothing.
        if (index < 0 || index >= transitionInfo.getChanges().size()) {
            return;
        }
        TransitionInfo.Change change = transitionInfo.getChanges().get(index);
        // Acts only on a large-screen task switch in which a closing transition opens this change.
        if (change != null && isLargeScreenTaskSwitch(transitionInfo.getType(), change)
                && TransitionUtil.isClosingType(transitionInfo.getType())
                && TransitionUtil.isOpeningType(change.getMode())) {
            int size = transitionInfo.getChanges().size();
            // The change is hidden and raised to size + 1 + (size - index). With 2 changes, index
            // 0 gets 5 and index 1 gets 4.
            transaction.setAlpha(change.getLeash(), 0.0f);
            transaction.setLayer(change.getLeash(), size + 1 + (size - index));
        }
    }

    /**
     * 远端转场正在打开桌面时取消启动Recents动画
     *
     * @param mRecentsHandler   RecentsTransitionHandler
     * @param mTransitions      Transitions
     * @return 表示启动是否取消
     */
    public boolean cancelStartRecentsTransition(
            RecentsTransitionHandler.RecentsController mRecentsHandler,
            Transitions mTransitions) {
        boolean cancel = false;
        // Without a recents controller there is nothing to cancel.
        if (mRecentsHandler == null) {
            return false;
        }
        // Looks only at the active transition returned for 0, and only when a
        // RemoteTransitionHandler is running it.
        Transitions.ActiveTransition activeTransition = mTransitions.getActiveTransition(0);
        if (activeTransition != null
                && activeTransition.mHandler instanceof RemoteTransitionHandler) {
            for (TransitionInfo.Change change : activeTransition.mInfo.getChanges()) {
                final ActivityManager.RunningTaskInfo info = change.getTaskInfo();
                if (info == null) {
                    continue;
                }
                // An opening home task in that remote transition cancels the recents controller
                // with the reason "startRecentsTransition", and the scan stops at the first match.
                final boolean startLauncherTransition =
                        info.topActivityType == ACTIVITY_TYPE_HOME
                                && TransitionUtil.isOpeningType(change.getMode());
                if (startLauncherTransition) {
                    mRecentsHandler.cancel("startRecentsTransition");
                    TransitionLog.always("remote transiton of start launcher is runing, don't start recents transiton");
                    cancel = true;
                    break;
                }
            }
        }
        return cancel;
    }

    /**
     * 根据条件加载自定义动画
     * <ol>
     *     <li>系统资源包中的自定义动画统一换成alpha动画</li>
     * </ol>
     *
     * @param anim            AnimationOptions
     * @param transit         type
     * @param enter           true表示切入
     * @return                新的自定义动画
     */
    public Animation checkAndLoadCustomAnimation(
            TransitionInfo.AnimationOptions anim, int transit, boolean enter) {
        if (anim == null) {
            TransitionLog.w("custom transition options null");
            return null;
        }
        final String packageName = anim.getPackageName();
        // Uses the enter or exit resource to match the side being animated.
        final int animResId = enter ? anim.getEnterResId() : anim.getExitResId();
        TransitionLog.always("checkAndLoadCustomAnimation"
                        + " packageName =:" + packageName
                        + ",transit =:" + transit
                        + ",enter =:" + enter
                        + ",animResId =:" + animResId);
        // 根据packageName修改没有动画的应用的动画
        Animation overrideAnimation =
                forceOverrideCustomAnimation(anim, transit, enter);
        // A package-based override wins over every check below, including the resource-validity
        // check.
        if (overrideAnimation != null) {
            return overrideAnimation;
        }
        // 动画资源无效则返回空
        if (!ResourceId.isValid(animResId)) {
            return null;
        }
        // 仅处理系统资源包中的动画
        if ((animResId & 0xFF000000) != 0x01000000) {
            return null;
        }
        // Only open and close transitions are replaced; to-front, to-back and other types return
        // null.
        if (transit != TRANSIT_OPEN && transit != TRANSIT_CLOSE) {
            return null;
        }
        // A plain 150 ms fade, from 0 to 1 when entering and from 1 to 0 when exiting.
        Animation defaultAnim =
                enter ? new AlphaAnimation(DEFAULT_ALPHA_VALUE_ZERO, DEFAULT_ALPHA_VALUE_ONE) :
                        new AlphaAnimation(DEFAULT_ALPHA_VALUE_ONE, DEFAULT_ALPHA_VALUE_ZERO);
        defaultAnim.setDuration(150);
        TransitionLog.always("checkAndLoadCustomAnimation use override anim for  =:" + packageName);
        return defaultAnim;
    }

    /**
     * 加载oplus风格动画
     *
     * @param transitionInfo         TransitionInfo
     * @param chg                    TransitionInfo.Change
     * @param useBackwardsTransition boolean
     * @param isEnter                透明标志，传给matchOplusStyleCondition
     * @param wallpaperTransit       壁纸转场状态
     * @param transit                转场类型，传给matchOplusStyleCondition
     * @return Animation
     */
    public Animation getOplusDefaultTransition(TransitionInfo transitionInfo,
                                                        @NonNull TransitionInfo.Change chg,
                                                        boolean useBackwardsTransition,
                                                        boolean isEnter,
                                                        int wallpaperTransit,
                                                        int transit) {
        // Cleared first because the getTask*Anim helpers only ever set the flag to true, so a
        // value from an earlier call would otherwise carry into this one.
        mNeedWindowCornerRadius = false;
        int resId = 0;
        final boolean isTask = chg.getTaskInfo() != null;
        // The window mode read from the change decides the zoom check here and the corner drop
        // further down.
        final int windowModePos = OplusEmbedReflectionUtils.getWindowModeFromChange(chg);
        final boolean isZoomMode = windowModePos == WINDOWING_MODE_ZOOM;
        boolean isFlexibleActivity = false;
        final BaseBundle flexibleTaskExtras = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(chg);
        if (flexibleTaskExtras != null) {
            isFlexibleActivity = flexibleTaskExtras.getBoolean("flexible_activity_transition");
        }
        // Zoom-mode changes, flexible-activity changes, and changes failing
        // matchOplusStyleCondition keep the default animation, signalled by null.
        if (!matchOplusStyleCondition(transitionInfo, chg, isEnter, transit) || isZoomMode || isFlexibleActivity) {
            return null;
        }
        final int type = transitionInfo.getType();
        switch (type) {
            case TRANSIT_OPEN:
            case TRANSIT_TO_FRONT:
                // useBackwardsTransition is passed as the enter flag, so it selects the enter
                // resource.
                if (isTask) {
                    resId = getTaskToFrontAnim(useBackwardsTransition, true);
                } else {
                    resId = useBackwardsTransition ? R.anim.oplus_open_slide_enter : R.anim.oplus_open_slide_exit;
                    // For non-task opens, only the enter resource is rounded.
                    mNeedWindowCornerRadius = useBackwardsTransition;
                }
                break;
            case TRANSIT_CLOSE:
            case TRANSIT_TO_BACK:
                if (isTask) {
                    resId = getTaskToBackAnim(useBackwardsTransition, true);
                } else {
                    resId = useBackwardsTransition ?
                            R.anim.oplus_close_slide_enter : R.anim.oplus_close_slide_exit;
                    // For non-task closes, only the exit resource is rounded.
                    mNeedWindowCornerRadius = !useBackwardsTransition;
                }
                break;
        }
        // Wallpaper states 2 and 4 replace the resource chosen above with the wallpaper close pair
        // and force rounded corners. State 0 keeps the chosen resource. Any other state returns
        // null, so this method never animates those wallpaper transitions.
        switch (wallpaperTransit) {
            case 2:
            case 4: {
                mNeedWindowCornerRadius = true;
                resId = useBackwardsTransition ? R.anim.oplus_wallpaper_close_enter2 : R.anim.oplus_wallpaper_close_exit2;
                break;
            }
            case 0: {
                //do nothing for wallpaperTransit no transition
                break;
            }
            default: {
                return null;
            }
        }
        // Non-task changes in multi-window or zoom mode drop rounded corners, even when a case
        // above set them.
        if (!isTask) {
            if (windowModePos == WINDOWING_MODE_MULTI_WINDOW ||
                     windowModePos == WINDOWING_MODE_ZOOM) {
                mNeedWindowCornerRadius = false;
            }
        }
        // If no case above set a resource, for example a TRANSIT_CHANGE transition with wallpaper
        // state 0, resId stays 0 and null is returned.
        return getAnimationbyResId(resId, type, isTask, wallpaperTransit);
    }

    /**
     * 根据条件应用oplus风格动画圆角功能
     *
     * @param type            当前转场类型
     * @param changeMode      change对应的类型
     * @param isEnter         表示是不是切入
     * @param anim            转场所用动画
     * @param animOp          转场动画参数
     * @return                圆角的大小
     */
    public float getRoundedCornersIfNeed(int type, int changeMode, boolean isEnter, Animation anim, TransitionInfo.AnimationOptions animOp) {
        // Order matters. An animation already flagged for rounded corners gets the radius; a bare
        // alpha animation, or a set whose only child is an alpha animation, gets none. Only after
        // that do IS_LIGHTOS and the type checks apply.
        final float windowCornerRadius = getWindowCornerRadius();
        if (anim.hasRoundedCorners()) {
            TransitionLog.debug("animation has round corner " + windowCornerRadius);
            return windowCornerRadius;
        } else if (anim instanceof AlphaAnimation) {
            return 0.0f;
        } else if (anim instanceof AnimationSet
                    && ((AnimationSet) anim).getAnimations().size() == 1
                    && ((AnimationSet) anim).getAnimations().get(0) instanceof AlphaAnimation) {
            return 0.0f;
        }
        // LightOS仅在关闭类型的切入动画上加圆角
        if (OplusLightOSTransition.IS_LIGHTOS) {
            // Under IS_LIGHTOS, only an entering window of a close-mode change is rounded.
            if (changeMode == TRANSIT_CLOSE && isEnter) {
                return windowCornerRadius;
            } else {
                return 0.0f;
            }
        }
        boolean isBackwardsTransition = false;
        boolean isCustomAnimation = false;
        // Only transition types 1 to 5, or change modes from open through to-back, can be rounded.
        // When both are outside those ranges, such as TRANSIT_CHANGE in both, the result is 0.
        if ((type >= TRANSIT_OPEN && type <= 5)
                || (changeMode >= TRANSIT_OPEN && changeMode <= TRANSIT_TO_BACK)) {
            final int animationType =
                    animOp != null ? animOp.getType() : 0;
            isCustomAnimation = animationType == 1;
            // Without type-1 custom options, an invalid resource id or a framework resource means
            // no radius.
            if (!isCustomAnimation && animOp != null) {
                // 判断自定义动画资源文件
                final int animResId =
                        isEnter ? animOp.getEnterResId() : animOp.getExitResId();
                // 判断某些动画是否需要添加圆角
                if (!ResourceId.isValid(animResId)) {
                    return 0.0f;
                }
                // 某些动画不需要添加圆角
                if ((animResId & 0xFF000000) == 0x01000000) {
                    return 0.0f;
                }
            }

            // Missing options fall back to the system package name before the system-app check.
            String packageName =
                    animOp != null ? animOp.getPackageName() : PACKAGE_SYSTEM;
            // 仅对系统应用加圆角
            if (!TransitionAnimationUtil.isSystemApp(packageName)) {
                return 0.0f;
            }
            // For example, an opening type with isEnter true gets the radius and with isEnter
            // false gets 0. A closing type is the reverse. A type that is neither opening nor
            // closing gives 0.
            if (TransitionUtil.isOpeningType(type)) {
                isBackwardsTransition = isEnter;
            } else if (TransitionUtil.isClosingType(type)) {
                isBackwardsTransition = !isEnter;
            }
            TransitionLog.debug("addRoundedCornersToAnimationIfNeed"
                            + " for packageName =:" + packageName
                            + ", needRoundedCorners =:" + isBackwardsTransition
                            + ",enter =:" + isEnter
                            + ",isCustomAnimation =:" + isCustomAnimation);
            return (!isBackwardsTransition) ? 0.0f : windowCornerRadius;
        } else {
            return 0.0f;
        }
    }

    /**
     * 用于判断转场是否可以中断，视为true即提前end，站在end角度可以中断
     *
     * @param transitionInfo TransitionInfo
     * @return boolean 是否结束动画
     */
    public boolean ignoreAbort(@NonNull TransitionInfo transitionInfo) {
        boolean ignoreAbort = false;
        // A transition without changes is never ignorable.
        if (transitionInfo.getChanges() == null ||
                transitionInfo.getChanges().size() == 0) {
            return false;
        }
        // Only the first change is examined, and only in an open transition.
        TransitionInfo.Change firstChange = transitionInfo.getChanges().get(0);
        if (transitionInfo.getType() == TRANSIT_OPEN
                && isIgnoreAbortPkg(firstChange)) {
            ignoreAbort = true;
        }
        return ignoreAbort;
    }

    /**
     * 根据transitionInfo判断是否是自定义动画
     *
     * @param transitionInfo TransitionInfo
     *
     * @return boolean 具体是有无定制化动画需求
     */
    public boolean isCustomFilter(@NonNull TransitionInfo transitionInfo) {
        // A null transition or change list gives false.
        if (transitionInfo == null || transitionInfo.getChanges() == null) {
            return false;
        }
        // Scans from the last change, skipping null and non-task changes. The options belong to
        // the whole transition, so the first task change reached returns false when their type is
        // not 1. Otherwise a task whose base component is in IS_MATCH_CUSTOM_COMPONENT returns
        // true, and other tasks let the scan continue.
        for (int index = transitionInfo.getChanges().size() - 1; index >= 0; index--) {
            final TransitionInfo.Change change = transitionInfo.getChanges().get(index);
            if (change == null) {
                continue;
            }
            final TransitionInfo.AnimationOptions anim = transitionInfo.getAnimationOptions();
            final int animationType =
                    anim != null ? anim.getType() : 0;
            TaskInfo taskInfo = change.getTaskInfo();
            if (taskInfo == null) {
                continue;
            }
            if (animationType != 1){
                return false;
            }
            String pkgName = null;
            if (taskInfo.baseActivity != null) {
                pkgName = taskInfo.baseActivity.getPackageName();
            }
            if (pkgName != null && taskInfo.baseActivity != null) {
                if (IS_MATCH_CUSTOM_COMPONENT.contains(taskInfo.baseActivity.flattenToString())) {
                    TransitionLog.debug("isCustomFilter = " + taskInfo.baseActivity.flattenToString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据transitionInfo判断是否是大屏任务切换
     *
     * @param type     int
     * @param change   TransitionInfo.Change
     * @return boolean 具体是有无大屏任务切换需求
     */
    public boolean isLargeScreenTaskSwitch(int type,
                                                    @NonNull TransitionInfo.Change change) {
        boolean largeScreenTaskSwitch = false;
        // Only open, to-front, close and to-back transitions can be a large-screen switch.
        if (type != TRANSIT_OPEN
                && type != TRANSIT_TO_FRONT
                && type != TRANSIT_CLOSE
                && type != TRANSIT_TO_BACK) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        // Large screen means a task whose smallest width is 600 dp or more and whose top activity
        // is not the launcher package. isMinimizedPocketStudio holding for the default display
        // also counts.
        boolean largeScreen = taskInfo != null &&
                        taskInfo.configuration.smallestScreenWidthDp
                                >= LARGE_SCREEN_SMALLEST_SWDP && (
                                taskInfo.topActivity == null ||
                                        !LAUNCHER_PKG.equals(taskInfo.topActivity.getPackageName()));
        boolean isMinimizedPocketStudio = FlexibleWindowManager.getInstance().isMinimizedPocketStudio(DEFAULT_DISPLAY);
        int windowMode = OplusEmbedReflectionUtils.getWindowModeFromChange(change);
        // The change must also be fullscreen or in window mode 120, and the device must be a fold
        // or a tablet.
        boolean isMatchWindowMode = (windowMode == WINDOWING_MODE_FULLSCREEN
                || windowMode == 120);
        largeScreenTaskSwitch |= (largeScreen || isMinimizedPocketStudio)
                && isMatchWindowMode
                && (TransitionAnimationUtil.isFoldDevice() || TransitionAnimationUtil.isTabletDevice());
        TransitionLog.debug("check large screen ,transit: "
                + type + ",windowMode : " + windowMode + ",largeScreen : " + largeScreen + ",isMinimizedPocketStudio : "
                + isMinimizedPocketStudio + ",largeScreenTaskSwitch : " + largeScreenTaskSwitch);
        return largeScreenTaskSwitch;
    }

    /**
     * 根据transitionInfo判断是否是壁纸是否是壁纸转场中的WALLPAPER_TRANSITION_INTRA_CLOSE类型
     * @param transitionInfo  TransitionInfo
     *
     * @return boolean 具体是有无wallpaper的Intra_close需求
     */
    public boolean isWallpaperTransitionIntraClose(@NonNull TransitionInfo transitionInfo) {
        TransitionInfo info = transitionInfo;
        boolean containOpeningIntraCloseWallpaperTarget = false;
        boolean containClosingIntraCloseWallpaperTarget = false;
        // Only wallpaper-showing task changes count. Any opening one sets the opening side, and a
        // closing one whose task is not a system app sets the closing side.
        for (int index = transitionInfo.getChanges().size() - 1; index >= 0; index--) {
            final TransitionInfo.Change change = info.getChanges().get(index);
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            boolean isWallpaper = (change.getFlags() & FLAG_SHOW_WALLPAPER) != 0;
            if (!isWallpaper || taskInfo == null) {
                continue;
             } else if (TransitionUtil.isOpeningType(change.getMode())) {
                 containOpeningIntraCloseWallpaperTarget = true;
            } else if (TransitionUtil.isClosingType(change.getMode()) && !isSystemApp(taskInfo)) {
                 containClosingIntraCloseWallpaperTarget = true;
            }
        }
        // Both sides are required, and the transition must be TRANSIT_CLOSE.
        if (containOpeningIntraCloseWallpaperTarget &&
                containClosingIntraCloseWallpaperTarget
                && transitionInfo.getType() == TRANSIT_CLOSE) {
            TransitionLog.always("wallpaperTransit type is WALLPAPER_TRANSITION_INTRA_CLOSE");
            return true;
        }
        return false;
    }

    public boolean isWsnSwitch(int transit, @NonNull TransitionInfo.Change change) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        // Matches by base-activity package only; the transit argument is not used.
        if (taskInfo == null || taskInfo.baseActivity == null || !mSkipLargeScreenTaskSwitch.contains(taskInfo.baseActivity.getPackageName())) {
            return false;
        }
        TransitionLog.debug("isWsnSwitch , change: " + taskInfo.baseActivity.getPackageName());
        return true;
    }

    /**
     * 加载大屏任务切换动画
     *
     * @param type    int
     * @param isEnter boolean
     * @return 动画结果
     */
    public Animation loadLargeScreenTaskSwitchAnimation(int type, boolean isEnter) {
        Animation animation = null;
        int resId;
        boolean needWindowCornerRadius;
        // Enter uses the enlarge-enter resource with rounded corners; exit uses the enlarge-exit
        // resource without them.
        if (isEnter) {
            resId = R.anim.oplus_task_open_enlarge_enter;
            needWindowCornerRadius = true;
        } else {
            resId = R.anim.oplus_task_open_enlarge_exit;
            needWindowCornerRadius = false;
        }
        try {
            // Without a context the result is null. Load failures are logged and also give null.
            if (mContext != null) {
                animation = AnimationUtils.loadAnimation(mContext, resId);
                animation.setHasRoundedCorners(needWindowCornerRadius);
            }
        } catch (Resources.NotFoundException | InflateException e) {
            TransitionLog.always("Unable to load animation resource");
            return null;
        }
        TransitionLog.debug("load oplus style animation for large screen task switching"
                + ",transit =: " + type
                + ",isEnter =:" + isEnter
                + ",resId =: " + Integer.toHexString(resId)
                + ",needWindowCornerRadius =:" + needWindowCornerRadius);
        return animation;
    }

    /**
     * 加载Wsn任务切换动画，退出时使用alpha动画
     *
     * @param type    int
     * @param isEnter boolean
     * @return 动画结果
     */
    public Animation loadWsnTaskSwitchAnimation(int type, boolean isEnter) {
        Animation animation = null;
        int resId;
        boolean needWindowCornerRadius;
        // The exit side skips resource loading and returns a 100 ms alpha fade from 1 to 0 with an
        // AccelerateInterpolator of factor 1.
        if (isEnter) {
            resId = R.anim.oplus_open_slide_enter;
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator(TRANSIT_TRANSLUCENT_CLOSE_EXIT_INTERPOLATOR));
            animation.setDuration(TRANSIT_TRANSLUCENT_CLOSE_EXIT_TIME);
            return animation;
        }
        needWindowCornerRadius = true;
        try {
            // Only the enter slide is loaded, always with rounded corners. A missing context or a
            // failed load gives null.
            if (mContext != null) {
                animation = AnimationUtils.loadAnimation(mContext, resId);
                animation.setHasRoundedCorners(needWindowCornerRadius);
            }
        } catch (Resources.NotFoundException | InflateException e) {
            TransitionLog.always("Unable to load animation resource");
            return null;
        }
        TransitionLog.debug("load oplus style animation for wsn task switching"
                + ",transit =: " + type
                + ",isEnter =:" + isEnter
                + ",resId =: " + Integer.toHexString(resId));
        return animation;
    }

    /**
     * <ol>
     *     <li>oplus风格：[打开系统应用]或[关闭系统应用]</li>
     *     <li>非oplus风格：不使用oplus风格{@link OplusTransitionController#shouldLoadCustomAnimation}</li>
     * </ol>
     *
     * @param transitionInfo TransitionInfo转场信息
     * @param chg            change
     * @param hasTranslucent 是否透明
     * @param transit        转场类型
     *
     * @return true表示需要oplus风格动画
     */
    public boolean matchOplusStyleCondition(final TransitionInfo transitionInfo,
                                                     final TransitionInfo.Change chg, boolean hasTranslucent, int transit) {
        final TransitionInfo.AnimationOptions anim = transitionInfo.getAnimationOptions();
        final List<TransitionInfo.Change> changes = transitionInfo.getChanges();
        boolean allSystemApp = false;
        boolean hasTask = false;
        boolean closingPageHasMainWindow = true;
        // One pass over all changes. allSystemApp becomes true as soon as any change's target or
        // component package is a system app. hasTask becomes true when any change has a task.
        // closingPageHasMainWindow turns false when a close-mode change has no main window.
        for (int i = 0; i < changes.size(); i++) {
            TransitionInfo.Change change = changes.get(i);
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            boolean isTask = taskInfo != null;
            String packageName = getTargetPackageName(transitionInfo.getAnimationOptions(), isTask, change);
            String componentPackageName = change.getActivityComponent() != null
                    ? change.getActivityComponent().getPackageName() : null;
            if (TransitionAnimationUtil.isSystemApp(packageName)
                    || TransitionAnimationUtil.isSystemApp(componentPackageName)) {
                allSystemApp = true;
            }
            if (isTask) {
                hasTask = true;
            }
            if (change.getMode() == TRANSIT_CLOSE && !OplusTransitionReflectionHelper.getHasMainWindowFromChange(change)) {
                closingPageHasMainWindow = false;
            }
        }
        // Translucency comes from the caller's flag or from the change's FLAG_TRANSLUCENT. Either
        // one, or a closing page without a main window, rules out the style.
        boolean oplusTranslucent = hasTranslucent || ((chg.getFlags() & FLAG_TRANSLUCENT) != 0);
        if (!oplusTranslucent && closingPageHasMainWindow) {
            // One system app among the changes is enough to qualify.
            if (allSystemApp) {
                return true;
            }
            // With no system app, only a transition without tasks qualifies, and only when the
            // controller says no custom animation should load. A transition with tasks, or a
            // taskless one with its own custom animation, falls through to false.
            boolean loadCustomAnimation = OplusTransitionController.getInstance()
                    .shouldLoadCustomAnimation(anim, transit);
            if (!hasTask && loadCustomAnimation) {
                // Do nothing
                TransitionLog.always("This page has its own override animation.");
            } else if (!hasTask && !loadCustomAnimation) {
                return true;
            }
            TransitionLog.w("no system app in targets, skip loading oplus animation.");
        } else {
            TransitionLog.w("don't load oplus anim, hasTranslucentFlag = " + oplusTranslucent
                    + ", closingPageHasMainWindow = " + closingPageHasMainWindow);
        }
        return false;
    }

    /**
     * 根据transitionInfo判断是否需要Remote的Filter
     * @param transitionInfo  TransitionInfo
     *
     * @return boolean 具体是有无remote的Filter的需求,
     */
    public boolean matchRemoteFilter(@NonNull TransitionInfo transitionInfo) {
        // A null transition or change list gives false.
        if (transitionInfo == null || transitionInfo.getChanges() == null) {
            return false;
        }
        boolean matchTranslucentRemote = false;
        boolean hasTranslucentFlag = false;
        boolean matchChangeOrderErrorRemote = false;
        boolean hasNoneFlag = false;
        boolean launcherModeChangeError = false;
        boolean hasOpenTask = false;
        // Collects flags over all changes, from last to first, and combines them only in the
        // return.
        for (int index = transitionInfo.getChanges().size() - 1; index >= 0; index--) {
            final TransitionInfo.Change change = transitionInfo.getChanges().get(index);
            if (change == null) {
                continue;
            }
            // A launcher task in TRANSIT_CHANGE mode with flag 0x100000, inside a to-back or open
            // transition.
            if (change.getMode() == TRANSIT_CHANGE &&
                    (transitionInfo.getType() == TRANSIT_TO_BACK || transitionInfo.getType() == TRANSIT_OPEN)
                    && change.hasFlags(0x100000)
                    && change.getTaskInfo() != null && change.getTaskInfo().topActivity != null
                    && LAUNCHER_PKG.equals(change.getTaskInfo().topActivity.getPackageName())) {
                TransitionLog.debug("matchTranslucentRemote");
                matchTranslucentRemote = true;
            }
            // A to-back change that is translucent or whose task package is in MATCH_REMOTE_APP.
            if (change.getMode() == TRANSIT_TO_BACK &&
                    (change.hasFlags(FLAG_TRANSLUCENT) || needMatchRemotePkg(change))) {
                TransitionLog.debug("hasTranslucentFlag");
                hasTranslucentFlag = true;
            }
            // In open and to-front transitions, a launcher task in TRANSIT_CHANGE mode with flag
            // 0x100000 marks a launcher mode change, while any opening non-home task marks an
            // opened task.
            if ((transitionInfo.getType() == TRANSIT_OPEN || transitionInfo.getType() == TRANSIT_TO_FRONT)
                     && change.getTaskInfo() != null) {
                if (change.getMode() == TRANSIT_CHANGE && change.hasFlags(0x100000)
                        && change.getTaskInfo().topActivity != null
                        && LAUNCHER_PKG.equals(change.getTaskInfo().topActivity.getPackageName())) {
                    launcherModeChangeError = true;
                    TransitionLog.debug("launcher mode is change, in open transition");
                } else if (TransitionUtil.isOpeningType(change.getMode())
                        && change.getTaskInfo().getActivityType() != ACTIVITY_TYPE_HOME) {
                    hasOpenTask = true;
                    TransitionLog.debug("has open task:" + change + ", in open transition");
                }
            }
            // These two checks run only while ZoomUtil.sZoomTaskState equals 1.
            if (ZoomUtil.sZoomTaskState == 1) {
                if (change.getMode() == TRANSIT_TO_FRONT &&
                        transitionInfo.getType() == TRANSIT_CLOSE && change.hasFlags(FLAG_SHOW_WALLPAPER)
                        && change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    TransitionLog.debug("matchChangeOrderErrorRemote");
                    matchChangeOrderErrorRemote = true;
                }
                // A close-mode change whose flags are zero or exactly
                // FLAG_TRANSITION_FINISH_RELEASE.
                if (change.getMode() == TRANSIT_CLOSE &&
                        (change.getFlags() == 0 || change.getFlags() == FLAG_TRANSITION_FINISH_RELEASE)) {
                    TransitionLog.debug("hasNoneFlag change.getFlags() = "+ change.getFlags());
                    hasNoneFlag = true;
                }
            }
        }
        // The remote filter applies in four cases: a launcher change together with a translucent
        // to-back change; home to front with wallpaper together with a flagless close while the
        // zoom state is 1; the single-change translucent-to-home case; or a launcher mode change
        // with no other opening task.
        return (matchTranslucentRemote && hasTranslucentFlag)
                || (matchChangeOrderErrorRemote && hasNoneFlag)
                || isTranslucentActivityToHome(transitionInfo)
                || (launcherModeChangeError && !hasOpenTask);
    }

    /**
     * 显示模式改变时更新窗口圆角半径
     *
     * @param ctrlId         显示id
     * @param displayContent DisplayController 用于获取显示
     */
    public void onConfigurationChanged(int ctrlId, DisplayController displayContent) {
        Display display = null;
        if (displayContent != null) {
            display = displayContent.getDisplay(ctrlId);
        }
        // Without a display controller or a display for that id, the radius is left unchanged.
        if (display == null) {
            return;
        }
        DisplayInfo displayInfo = new DisplayInfo();
        display.getDisplayInfo(displayInfo);
        // Recomputing is skipped while the display mode id matches the one the radius was last
        // computed for.
        if (mCurrentWindowCornerRadiusModeId == displayInfo.modeId) {
            return;
        }
        // Only the display-corner radius is refreshed; the property-based radii from the
        // constructor stay as they were.
        mBaseWindowCornerRadius = getCornerRadius(display);
        mCurrentWindowCornerRadiusModeId = displayInfo.modeId;
        TransitionLog.debug("OplusTransitionAnimationManager mBaseWindowCornerRadius=" + mBaseWindowCornerRadius
                + ", mCurrentWindowCornerRadiusModeId =" + mCurrentWindowCornerRadiusModeId);
    }

    /**
     * 注册应用卸载监听，卸载时清除该包的AttributeCache
     */
    public void registerReceiverForPkgRemoved() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: data URI, so the filter needs that scheme to
        // match them.
        filter.addDataScheme("package");
        // Each call registers a new receiver instance on the stored context.
        mContext.registerReceiver(new PackageRemovedReceiver(), filter);
    }

    /**
     * 根据是否需要自定义动画来设置alpha
     *
     * @param transitionInfo  TransitionInfo
     * @param chg             change
     * @param transaction     SurfaceControl.Transaction
     * @param customAnimation change
     */
    public void setAlphaForCustom(@NonNull TransitionInfo transitionInfo, @NonNull TransitionInfo.Change chg,
                                           SurfaceControl.Transaction transaction, Animation customAnimation) {
        final boolean isCustomAnimaiton = isCustomAnimaiton(transitionInfo, chg);
        final boolean visibleIfNeed = visibleIfNeed(transitionInfo, chg);
        // Forces the leash opaque only when all three hold: no custom animation was loaded, the
        // options are a customizable type-1 animation, and visibleIfNeed accepts the change.
        if (customAnimation == null && isCustomAnimaiton && visibleIfNeed) {
            transaction.setAlpha(chg.getLeash(), DEFAULT_ALPHA_VALUE_ONE);
        }
    }

    /**
     * 是否应该隐藏WMS surface
     *
     * @param change         表示shell传进来的change
     * @param rootDisplayAreaId 根显示区域id
     * @param foldingSwitchAnimationManager 切换屏幕管理类
     * @return boolean
     */
    public boolean shouldHideSurface(@NonNull TransitionInfo.Change change,
                                              int rootDisplayAreaId,
                                              @NonNull OplusFoldingSwitchAnimationManager foldingSwitchAnimationManager) {
        final boolean isChangeFolding = foldingSwitchAnimationManager.getDeviceFolding();
        final boolean isDTADisplayArea = isDefaultTaskDisplayArea(change, rootDisplayAreaId);
        // Returns false only for a leash in the default task display area while the device is not
        // folding; every other change is hidden.
        if (!isChangeFolding && isDTADisplayArea) {
            TransitionLog.always("skip hide surface DefaultTaskDisplayArea on shouldHideSurface.");
            return false;
        }
        return true;
    }
}
