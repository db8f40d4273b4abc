/*
 * Picks slide, fade, large-screen and task-switch Animation objects for the changes of a shell
 * TransitionInfo. It also adjusts the changes' leashes (layer, alpha, crop, scale and corner
 * radius) through SurfaceControl transactions. Most decisions read change modes, flags, task info
 * and per-change window bundles, plus extension values fetched by reflection from the
 * TransitionInfo and the RemoteTransition. A chosen resource id flows from getResIdInner into
 * getAnimationbyResId, which may swap it for a low-end variant and tags the result with the corner
 * flag that getResIdInner left in mNeedWindowCornerRadius, so those two calls share that field and
 * must run in that order. A separate group of checks, led by avoidDelegateToRemote, decides when a
 * transition must not be handed to a pending remote handler.
 */
package com.oplus.transition;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;
import static android.app.WindowConfiguration.WINDOWING_MODE_UNDEFINED;
import static android.view.WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ResourceId;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.OplusPropertyList;
import android.os.SystemProperties;
import android.os.UserHandle;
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
import android.window.RemoteTransition;
import android.window.TransitionInfo;

import com.android.internal.policy.AttributeCache;
import com.android.systemui.shared.system.TransitionInfoUtils;
import com.android.wm.shell.R;
import com.android.wm.shell.activityembedding.OplusEmbedReflectionUtils;
import com.android.wm.shell.common.ComponentUtils;
import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionUtils;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.android.wm.shell.transition.DefaultTransitionHandler;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.transition.Transitions;
import com.android.wm.shell.util.ReflectionUtils;
import com.google.android.collect.Sets;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.util.OplusPlatformLevelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Corner state is held per instance, while the low-end animation map and the forced-override
 * package map are static and shared by every instance.
 */
public class OplusAnimationController {
    private static final String DTA = "DefaultTaskDisplayArea";
    public static final String GET_TRANSITION_LAUNCH_FROM = "getTransitionLaunchFrom";
    private static final String GET_USE_ORIGINAL_ANIM_RES = "getUseOriginalAnimRes";
    private static final String UNOCCLUDE = "unocclude";
    /**
     * Scratch result written by getResIdInner, getTaskToFrontAnim, getTaskToBackAnim and
     * getOplusDefaultTransition, then read by getAnimationbyResId. getOplusDefaultTransition
     * clears it first and forceLoadOplusAnim does not.
     */
    private boolean mNeedWindowCornerRadius;
    private Context mContext;
    /**
     * Largest rounded-corner radius of the display in pixels, set in the constructor and refreshed
     * by onConfigurationChanged only when the display mode id changes.
     */
    private float mBaseWindowCornerRadius;
    private static final float DEFAULT_ALPHA_VALUE_ONE = 1.0f;
    private static final float DEFAULT_ALPHA_VALUE_ZERO = 0.0f;

    /**
     * Starts at -1, and onConfigurationChanged recomputes the radius whenever the display's mode
     * id differs from this cached value.
     */
    private int mCurrentWindowCornerRadiusModeId = -1;
    /**
     * Radii parsed from the primary and secondary corner-size properties, used instead of
     * mBaseWindowCornerRadius only while mIsOldDevice is set.
     */
    private float mBaseWindowCornerRadiusForPrimary = 0f;
    private float mBaseWindowCornerRadiusForSecond = 0f;
    /**
     * True when either property string is non-empty and not "0"; the fold state then chooses
     * between the two property radii.
     */
    private boolean mIsOldDevice = false;

    // Do not set transition animation for launcher self rotation
    public static final int FLAG_LAUNCHER_SELF_ROTATION = 1; // don't change this
    public static final int FLAG_DISABLE_SPRING_ROTATION = 8;// don't change this 
    public static final int FLAG_FOLD_DISPLAY_ROTATION = 16; // don't change this
    /**
     * Name of the extension method read by getFlags; its bits are tested against
     * FLAG_LAUNCHER_SELF_ROTATION and FLAG_FOLD_DISPLAY_ROTATION.
     */
    private static final String GET_EXT_FLAGS = "getFlags";
    /**
     * Value getFlags returns when the extension yields null; being 0, it clears every flag test.
     */
    public static final int NONE_ABORT = 0;
    public static final int FLAG_TRANSITION_ABORTED = 64;
    /**
     * Debug names of pending remote transitions that the delegate-avoidance checks compare against
     * RemoteTransition.getDebugName().
     */
    private static final String LAUNCHER_DEBUG_NAME = "QuickstepLaunch";
    private static final String LAUNCHER_KEY_MODE_DEBUG_NAME = "QuickstepLaunchHome";
    private static final String LAUNCHER_UNITY_START_DEBUG_NAME = "QuickstepLaunchClientHome";
    /**
     * Short component strings matched in recalculateZOrderLevel: a to-front change for the
     * LAUNCHERUI component together with a closing change for the CHATTINGUI component lifts the
     * target above the others.
     */
    private static final String WEIXIN_CHATTINGUI_COMPONENT = "com.tencent.mm/.ui.chatting.ChattingUI";
    private static final String WEIXIN_LAUNCHERUI_COMPONENT = "com.tencent.mm/.ui.LauncherUI";
    // TODO: add launcher into another place
    public static final String PKG_LAUNCHER = "com.android.launcher";
    public static final String PACKAGE_SYSTEM = "android";
    private static final String OPLUS_SUPPER_POWER_SAVE_MODE_LAUNCHER =
            "com.android.launcher/.powersave.SuperPowerSaveModeLauncher";
    private static final String KEY_TOP_MOST_ACTIVITY = "top_most_activity";
    private static final String KEY_HAS_HOME_TASK = "has_home_task";
    public static final Set<String> NO_BACKCOLOR_PACKAGE_IN_SCREEN_ROTATION =
            Sets.newHashSet("com.tencent.qqlive");

    /**
     * Reflection method names: markUserIdTransition writes the id onto the remote, and
     * avoidDelegateToRemote reads it from both the remote and the transition extension.
     */
    private static final String SET_USER_ID_TRANSITION = "setUserIdTransition";
    private static final String GET_USER_ID_TRANSITION = "getUserIdTransition";
    /**
     * Packages treated as the search app by isGlobalSearchPageSwitch and shouldKeepOverride.
     */
    public static final Set<String> PKG_GLOBAL_SEARCH = Sets.newHashSet("com.oppo.quicksearchbox",
                                                                                "com.heytap.quicksearchbox");
    /**
     * Flattened components of translucent, task-less opening activities that still get the slide
     * animation in matchOplusStyleCondition.
     */
    private static final Set<String> FORCE_LOAD_OPLUS_ANIM_COMPONENT = Sets.newHashSet(
            "com.makemytrip/com.mmt.hotel.altacco.ui.AltAccoLandingActivity",
            "com.makemytrip/com.mmt.hotel.landingV3.ui.HotelLandingActivityV3");
    /**
     * Components whose opening change in a TRANSIT_OPEN transition makes matchOplusStyleCondition
     * return true before any other check.
     */
    private static final Set<String> FORCE_OPLUS_ANIM_LIST = Sets.newHashSet(
            "com.eg.android.AlipayGphone/com.alipay.android.msp.ui.views.MspUniRenderActivity");
    private static final String KEY_ATTACHED_TO_GLOBAL_SEARCH = "attached_to_global_search";

    private static final String KEY_BROWSER_SWIPE_UP_ANIM_ENABLE = "sys.persist.browser_swipeup_anim.enable";

    private static final String KEY_HAS_BALL_ALLOW_SAW = "has_bal_allow_saw";

    /**
     * Window-bundle key read from the target change in matchOplusStyleCondition. A missing bundle
     * or a false value counts as a closing page without a main window.
     */
    private static final String KEY_HAS_MAIN_WINDOW = "has-main-window";
    /**
     * Values compared with the extension's getTransitionLaunchFrom result.
     */
    public static final int TRANSITION_LAUNCH_FROM_SWIPEUP_QUICK_BACK = 1;
    public static final int TRANSITION_LAUNCH_FROM_SYSUI_PLUGIN = 2;
    public static final int TRANSITION_LAUNCH_FROM_SYSUI_QS = 5;
    
    public static final int TRANSITION_LAUNCH_FROM_RECENTS_SLIDE = 9;
    /**
     * Override type stored in sForceOverrideCustomPackages; forceOverrideCustomAnimation turns it
     * into a 150 ms alpha hold.
     */
    private static final int TYPE_OVERRIDE_ANIM_CUSTOM_1 = 100;
    private static final String IS_GLOBAL_SEARCH_PAGE_SWITCH = "isGlobalSearchPageSwitch";
    public static final String NEED_NO_ALPHA_GLOBAL_SEARCH_SCENE = "needNoAlphaGlobalSearchScene";
    
    private static final String IS_SWIPEUP_BROWSER_SCREEN_SHOWING = "isSwipeUpBrowserScreenShowing";

    private static final String KEY_IS_EMBEDDED_IN_LAUNCHER = "is_embedded_in_launcher";
    /**
     * Bit flags OR-ed per package in recalculateZOrderLevel. FLAG_TRANSIT_OPEN_AND_CLOSE is both
     * bits, since 1 | 2 = 3.
     */
    private static final int FLAG_TRANSIT_OPEN = 1;
    private static final int FLAG_TRANSIT_CLOSE = 2;
    private static final int FLAG_TRANSIT_OPEN_AND_CLOSE = 3;

    /**
     * Results of recalculateZOrderLevel, consumed by adjustAnimHierarchyLayer.
     */
    private static final int ADJUST_Z_ORDER_NONE = 0;
    private static final int ADJUST_Z_ORDER_TOP = 1;
    private static final int ADJUST_Z_ORDER_BOTTOM = 2;
    private static final int MIN_CHANGES_NUM = 3;
    private static final int COMPAT_CLOSE_IN_ZOOM_CHANGES_NUM = 3;
    private static final int WINDOWING_MODE_ZOOM = 100;

    private static final String KEY_START_FROM_ASSIST_STREAM = "start_from_assist_stream";
    private static final String KEY_START_FROM_GLOBAL_SEARCH = "start_from_global_search";

    /**
     * Secondary corner-size property. initWindowCornerRadiusForDisplay reads it with a "0"
     * default, which isValidCornerString treats as unset.
     */
    private static final String PROPERTY_RC_SECONDARY_SIZE = "ro.oplus.display.secondary.rc.size";

    /**
     * Top-activity packages for which isWsnSwitch returns true.
     */
    private final List<String> mSkipLargeScreenTaskSwitch = List.of("com.oplus.upgradeguide");
    /**
     * Short component strings of task top activities that skipLargeScreenAnimation keeps out of
     * the large-screen task switch.
     */
    private final List<String> mNoTaskLargeScreenAnimCmps = List.of(
            "com.android.launcher/.Launcher",
            "com.microsoft.launcher/.setting.SettingActivity");
    /**
     * smallestScreenWidthDp at or above which a task configuration counts as large screen in
     * isLargeScreenTaskSwitch.
     */
    private static final int LARGE_SCREEN_SMALLEST_SWDP = 600;
    /**
     * Duration in ms and accelerate factor of the exit fade built by loadWsnTaskSwitchAnimation.
     */
    private static final int TRANSIT_TRANSLUCENT_CLOSE_EXIT_TIME = 100;
    private static final float TRANSIT_TRANSLUCENT_CLOSE_EXIT_INTERPOLATOR = 1f;

    /**
     * Maps a resource id to its low-end variant. It is static, so every instance's initAnimMap
     * writes the same four entries into this one shared map.
     */
    private static HashMap<Integer, Integer> sAnimMapLowEnd = new HashMap<>();
    /**
     * Apps that need to override the animation type into custom animation.
     */
    private static HashMap<String, Integer> sForceOverrideCustomPackages = new HashMap<>();
    static {
        sForceOverrideCustomPackages.put("com.fy.qqkp.new.nearme.gamecenter", TYPE_OVERRIDE_ANIM_CUSTOM_1);
    }
    
    /**
     * Reads the display's corner radius through the context's display, then the property radii,
     * then fills the low-end map that getPlatformLevelAnimation consults on every load.
     */
    public OplusAnimationController(Context context) {
        mContext = context;
        mBaseWindowCornerRadius = getCornerRadius(context.getDisplay());
        initWindowCornerRadiusForDisplay();
        initAnimMap();
        SystemProperties.set(KEY_BROWSER_SWIPE_UP_ANIM_ENABLE, "true");
    }

    /**
     * True only for a closing transition that isAssistStreamPageSwitch recognises and whose
     * pending remote has one of the three launcher debug names; avoidDelegateToRemote checks it
     * last.
     */
    private boolean avoidDelegateForAssistStream(RemoteTransition remote, TransitionInfo info) {
        return remote != null && info != null && isAssistStreamPageSwitch(info)
                && TransitionUtil.isClosingType(info.getType())
                && (LAUNCHER_DEBUG_NAME.equals(remote.getDebugName())
                        || LAUNCHER_KEY_MODE_DEBUG_NAME.equals(remote.getDebugName())
                        || LAUNCHER_UNITY_START_DEBUG_NAME.equals(remote.getDebugName()));
    }

    /**
     * Two cases refuse delegation. The first is a closing swipe-up browser page switch handed to a
     * remote with one of the first two launcher debug names; the client-home name does not count.
     * The second is any opening transition launched from
     * TRANSITION_LAUNCH_FROM_SWIPEUP_QUICK_BACK, whatever the remote.
     */
    private boolean avoidDelegateForBrowserSwipeup(RemoteTransition pendingRemote, TransitionInfo info) {
        if (pendingRemote == null || info == null) {
            return false;
        }
        boolean isSwipeUpBrowserPageSwitch = isSwipeUpBrowserPageSwitch(info);
        // The launch source is read reflectively from the TransitionInfo extension.
        int launchFrom = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                GET_TRANSITION_LAUNCH_FROM, null);
        return (isSwipeUpBrowserPageSwitch
                        && TransitionUtil.isClosingType(info.getType())
                        && (LAUNCHER_DEBUG_NAME.equals(pendingRemote.getDebugName())
                                || LAUNCHER_KEY_MODE_DEBUG_NAME
                                        .equals(pendingRemote.getDebugName())))
                || ((TransitionUtil.isOpeningType(info.getType()))
                        && launchFrom == TRANSITION_LAUNCH_FROM_SWIPEUP_QUICK_BACK);
    }

    /**
     * Parses a comma-separated list of integers and returns the smallest, clamped to at least 0.
     * For "24,30,20" it starts at 24, keeps 24 against 30 and drops to 20. An entry that fails to
     * parse resets the whole result to 0, a negative minimum such as -5 becomes 0, and null or
     * empty input returns 0 without splitting.
     */
    private int calculateRadiusFromString(String radiusString) {
        int mMinCornerRadius = 0;
        if (!TextUtils.isEmpty(radiusString)) {
            String[] separatedRadius = radiusString.split(",");
            if (separatedRadius.length > 0) {
                try {
                    mMinCornerRadius = Integer.parseInt(separatedRadius[0]);
                    for (int i = 1; i < separatedRadius.length; i++) {
                        int tempRadius = Integer.parseInt(separatedRadius[i]);
                        if (tempRadius < mMinCornerRadius) {
                            mMinCornerRadius = tempRadius;
                        }
                    }
                } catch (Exception e) {
                    TransitionLog.always("getRoundCornerRadius error");
                    mMinCornerRadius = 0;
                }
            }
        }
        return Math.max(mMinCornerRadius, 0);
    }

    /**
     * Overrides only when the options carry neither an enter nor an exit resource, the transit is
     * TRANSIT_OPEN, and the package is in sForceOverrideCustomPackages. For
     * TYPE_OVERRIDE_ANIM_CUSTOM_1 the entering side holds alpha 0 and the exiting side alpha 1 for
     * 150 ms, so neither side changes during it. Any other listed type logs and returns null.
     */
    private Animation forceOverrideCustomAnimation(
            TransitionInfo.AnimationOptions animOptions,
            int transit,
            boolean enter) {
        if (animOptions == null) {
            return null;
        }
        String packageName = animOptions.getPackageName();
        int animType = 0;
        boolean shouldOverride = animOptions.getEnterResId() == 0 && animOptions.getExitResId() == 0;
        shouldOverride = shouldOverride ? transit == TRANSIT_OPEN : false;
        Animation a = null;
        if (shouldOverride && !TextUtils.isEmpty(packageName)
                && sForceOverrideCustomPackages.containsKey(packageName)) {
            animType = sForceOverrideCustomPackages.get(packageName);
            if (animType == TYPE_OVERRIDE_ANIM_CUSTOM_1) {
                a = enter
                        ? new AlphaAnimation(DEFAULT_ALPHA_VALUE_ZERO, DEFAULT_ALPHA_VALUE_ZERO)
                        : new AlphaAnimation(DEFAULT_ALPHA_VALUE_ONE, DEFAULT_ALPHA_VALUE_ONE);
                a.setDuration(150);
            }
            TransitionLog.always("forceOverrideCustomAnimation use override anim for app=:" + packageName
                    + ", anim=" + a + ", animType=" + animType
                    + ", enter=" + enter);
        }
        return a;
    }

    /**
     * Returns null for resId 0. Otherwise it maps the id to its low-end variant if needed and
     * loads it. The rounded-corner tag comes from mNeedWindowCornerRadius, as set by the preceding
     * getResIdInner call, except in default-continuous mode, where hasRoundedCorners(change)
     * decides instead.
     */
    private Animation getAnimationbyResId(int resId, int transit, TransitionInfo.Change change, boolean isTask, int wallpaperTransit) {
        if (resId == 0) {
            return null;
        }
        int platformLevelAnimation = getPlatformLevelAnimation(mContext, resId);
        AdaptiveSmoothShellAnimManager animManager = AdaptiveSmoothShellAnimManager.getInstance();
        boolean isDefaultContinuous = animManager.isDefaultContinuous();
        boolean hasRoundedCorners = hasRoundedCorners(change);
        TransitionLog.always("load oplus transition, type: " + transit + ", isTask: " + isTask
                + " , wallpaperTransit: " + wallpaperTransit + " mNeedWindowCornerRadius = " + mNeedWindowCornerRadius
                + " , isDefaultContinuous = " + isDefaultContinuous + " hasRoundedCorners = " + hasRoundedCorners);
        Animation a = AnimationUtils.loadAnimation(mContext, platformLevelAnimation);
        TransitionAnimationUtil.setAnimationHasRoundedCorners(a, !isDefaultContinuous ? mNeedWindowCornerRadius : hasRoundedCorners);
        return a;
    }

    /**
     * Takes the largest radius of the four display corners. A null display or a missing corner
     * adds nothing, so the result is 0 when no corner is known.
     */
    private int getCornerRadius(Display display) {
        int radius = 0;
        radius = maxRadius(display, radius, RoundedCorner.POSITION_TOP_LEFT);
        radius = maxRadius(display, radius, RoundedCorner.POSITION_TOP_RIGHT);
        radius = maxRadius(display, radius, RoundedCorner.POSITION_BOTTOM_LEFT);
        radius = maxRadius(display, radius, RoundedCorner.POSITION_BOTTOM_RIGHT);
        return radius;
    }

    /**
     * Uses the low-end variant from sAnimMapLowEnd when the platform animation level is 1 or the
     * low-end config flag is on. Ids without an entry, such as the flexible and task variants,
     * pass through unchanged.
     */
    private static int getPlatformLevelAnimation(Context context, int animId) {
        int platformLevel = OplusPlatformLevelUtils.getInstance(context).getPlatformAnimationLevel();
        TransitionLog.always("getPlatformAnimation platformLevel " + platformLevel
                + " LEVEL_LOW 1 needAnimForLowEndDevice "
                + OplusShellLightOSTransition.OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG);
        boolean needAnimForLowEndDevice = (platformLevel == 1 ||
                OplusShellLightOSTransition.OPLUS_FEATURE_WINDOW_ANIM_LOW_END_CONFIG);
        if (needAnimForLowEndDevice) {
            if (sAnimMapLowEnd.containsKey(animId)) {
                int animIdLowEnd = sAnimMapLowEnd.get(animId);
                TransitionLog.always("Using resId " + Integer.toHexString(animIdLowEnd) +
                        " for animResId " + Integer.toHexString(animId));
                return animIdLowEnd;
            }
        }
        return animId;
    }

    /**
     * Maps the transition type to a resource id: open and to-front use the open slide set, close
     * and to-back the close slide set, and any other type gives 0, which getAnimationbyResId turns
     * into null. The first flag picks the enter or exit side. For non-task, non-flexible changes,
     * isOpen picks the alpha or no-alpha variant of the side that is not first.
     */
    private int getResIdInner(TransitionInfo info, boolean first, boolean isOpen, boolean isTask, boolean isFlexibleTask) {
        int resId = 0;
        switch (info.getType()) {
            case TRANSIT_OPEN:
            case TRANSIT_TO_FRONT:
                // Tasks always pass isOpen as true here, so this path only ever yields the two
                // open slide ids from getTaskToFrontAnim.
                if (isTask) {
                    resId = getTaskToFrontAnim(first, true);
                } else {
                    if (isFlexibleTask) {
                        resId = first ? R.anim.oplus_open_slide_enter_flexible
                                : R.anim.oplus_open_slide_exit_flexible;
                    } else {
                        resId = first ? R.anim.oplus_open_slide_enter
                                : (isOpen ? R.anim.oplus_open_slide_exit : R.anim.oplus_open_slide_exit_no_alpha);
                    }
                    // Non-task opens round the entering side; the close branch below rounds the
                    // exiting side instead.
                    mNeedWindowCornerRadius = first;
                }
                break;
            case TRANSIT_CLOSE:
            case TRANSIT_TO_BACK:
                if (isTask) {
                    resId = getTaskToBackAnim(first, true);
                } else {
                    if (isFlexibleTask) {
                        resId = first ? R.anim.oplus_close_slide_enter_flexible
                                : R.anim.oplus_close_slide_exit_flexible;
                    } else {
                        resId = first
                                ? (isOpen ? R.anim.oplus_close_slide_enter : R.anim.oplus_close_slide_enter_no_alpha)
                                : R.anim.oplus_close_slide_exit;
                    }
                    mNeedWindowCornerRadius = !first;
                }
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * For a task with a real activity the package comes from the task, otherwise from the
     * animation options; the result is null when neither is available.
     */
    private String getTargetPackageName(TransitionInfo.AnimationOptions animOptions, boolean isTask,
            TransitionInfo.Change change) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        if (isTask && taskInfo != null && taskInfo.realActivity != null) {
            return taskInfo.realActivity.getPackageName();
        } else {
            return animOptions != null ? animOptions.getPackageName() : null;
        }
    }

    /**
     * With isOpen, the close slide pair is used and corners are flagged only for the exit side.
     * Without it, the task close pair is used and corners are always flagged. On the enter side of
     * the isOpen branch the flag is left untouched, so its value there depends on what ran before.
     */
    private int getTaskToBackAnim(boolean first, boolean isOpen) {
        int resId = 0;
        if (isOpen) {
            if (first) {
                resId = R.anim.oplus_close_slide_enter;
            } else {
                resId = R.anim.oplus_close_slide_exit;
                mNeedWindowCornerRadius = true;
            }
        } else {
            mNeedWindowCornerRadius = true;
            resId = first ? R.anim.oplus_task_close_slide_enter : R.anim.oplus_task_close_slide_exit;
        }
        return resId;
    }

    /**
     * Mirror of getTaskToBackAnim. With isOpen, only the enter side of the open slide pair gets
     * corners flagged. Otherwise the task open pair is used with corners flagged.
     */
    private int getTaskToFrontAnim(boolean first, boolean isOpen) {
        int resId = 0;
        if (isOpen) {
            if (first) {
                resId = R.anim.oplus_open_slide_enter;
                mNeedWindowCornerRadius = true;
            } else {
                resId = R.anim.oplus_open_slide_exit;
            }
        } else {
            mNeedWindowCornerRadius = true;
            resId = first ? R.anim.oplus_task_open_slide_enter : R.anim.oplus_task_open_slide_exit;
        }
        return resId;
    }

    /**
     * IS_LIGHTOS builds get 0. Otherwise property-configured devices use the secondary radius when
     * folded and the primary one when not, and all others use the display-derived radius. Example:
     * primary "60" and secondary "0" give 60 unfolded and 0 folded.
     */
    private float getWindowCornerRadius() {
        if (OplusShellLightOSTransition.IS_LIGHTOS) {
            return 0f;
        }
        float cornerRadius = mBaseWindowCornerRadius;
        if (mIsOldDevice) {
            if (AdaptiveSmoothShellAnimManager.getInstance().isDeviceFolded()) {
                cornerRadius = mBaseWindowCornerRadiusForSecond;
            } else {
                cornerRadius = mBaseWindowCornerRadiusForPrimary;
            }
        }
        return cornerRadius;
    }

    /**
     * True when the back-animation corner map holds a positive radius for the change's component
     * and that component's package is a system app. A component absent from the map counts as
     * radius 0.
     */
    private boolean hasRoundedCorners(TransitionInfo.Change change) {
        if (change == null) return false;

        Map<ComponentName, Float> map = Transitions.getBackAnimContinueCornerRadiusMap();
        ComponentName cn = TransitionAnimationUtil.getComponentNameFromChange(change);
        float sysProcessCornerRadius = map.getOrDefault(cn, 0.0f);
        String packageName = cn != null ? cn.getPackageName() : null;
        return sysProcessCornerRadius > 0.0f && TransitionAnimationUtil.isSystemApp(packageName);
    }

    /**
     * Scans from the index TransitionInfoUtils.indexFromEnd(info, 1) down to 0 and reports whether
     * any change there has mode TRANSIT_TO_FRONT.
     */
    private boolean hasToFrontAnim(TransitionInfo info) {
        for (int i = TransitionInfoUtils.indexFromEnd(info, 1); i >= 0; --i) {
            if (info.getChanges().get(i).getMode() == TRANSIT_TO_FRONT) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the four slide resources have low-end variants, so getPlatformLevelAnimation returns
     * every other id unchanged.
     */
    private void initAnimMap() {
        TransitionLog.always("Initialize anim map");
        // oplus_close_slide anim
        sAnimMapLowEnd.put(R.anim.oplus_close_slide_enter, R.anim.oplus_close_slide_enter_low);
        sAnimMapLowEnd.put(R.anim.oplus_close_slide_exit, R.anim.oplus_close_slide_exit_low);
        // oplus_open_slide anim
        sAnimMapLowEnd.put(R.anim.oplus_open_slide_enter, R.anim.oplus_open_slide_enter_low);
        sAnimMapLowEnd.put(R.anim.oplus_open_slide_exit, R.anim.oplus_open_slide_exit_low);
    }

    /**
     * An empty string or "0" marks a property as unset. If either one is set, mIsOldDevice
     * switches radius lookups to these parsed values.
     */
    private void initWindowCornerRadiusForDisplay() {
        String primaryCornerSize = OplusPropertyList.RC_SIZE;
        String secondCornerSize = SystemProperties.get(PROPERTY_RC_SECONDARY_SIZE, "0");
        boolean isValidPrimary = isValidCornerString(primaryCornerSize);
        boolean isValidSecond = isValidCornerString(secondCornerSize);
        // Corner sizes configured through properties take precedence over the display's rounded corners.
        mIsOldDevice = isValidPrimary || isValidSecond;
        mBaseWindowCornerRadiusForPrimary = calculateRadiusFromString(primaryCornerSize);
        mBaseWindowCornerRadiusForSecond = calculateRadiusFromString(secondCornerSize);
    }

    /**
     * True for animation options of type 1. For task changes, AdaptiveSmoothShellAnimManager must
     * also allow customising the app transition.
     */
    private boolean isCustomAnimaiton(TransitionInfo info,TransitionInfo.Change change) {
        TransitionInfo.AnimationOptions animationOptions = change.getAnimationOptions();
        int type = animationOptions != null ? animationOptions.getType() : 0;
        boolean isTask = change.getTaskInfo() != null;
        return (animationOptions != null && type == 1)
            && (!isTask || AdaptiveSmoothShellAnimManager.getInstance().canCustomizeAppTransition(info,animationOptions, info.getType(), change));
    }

    /**
     * Recognises the default task display area only by that name appearing in the leash's toString
     * text.
     */
    private boolean isDefaultTaskDisplayArea(TransitionInfo.Change change) {
        return change.getLeash().toString().contains(DTA);
    }

    /**
     * Returns false at once for a null info or when info flag 0x80 is set. Changes are walked in
     * order. The first search-package change decides alone: it gives true when embedded in the
     * launcher, unless it is the only change and is a translucent task. A lone translucent
     * non-task change of another package gives false, and any bundle with the attached-to-search
     * key gives true. Otherwise the extension method decides, with null meaning false.
     */
    public static boolean isGlobalSearchPageSwitch(TransitionInfo info) {
        if (info == null || (info.getFlags() & 0x80) != 0) {
            return false;
        }
        boolean attachedToGlobalSearch = false;
        int changeTaskCount = 0;
        boolean launcherTaskIn = false;

        for (TransitionInfo.Change change : info.getChanges()) {
            String packageName = TransitionAnimationUtil.getPackageNameFromChange(change);
            BaseBundle windowInfoBundle = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);

            if (PKG_GLOBAL_SEARCH.contains(packageName)) {
                boolean isEmbeddedInLauncher =  windowInfoBundle != null
                        && windowInfoBundle.getBoolean(KEY_IS_EMBEDDED_IN_LAUNCHER, false);
                var isJustChangeCollected = info.getChanges().size() == 1 && change.getTaskInfo() != null
                        && change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT);
                return !isJustChangeCollected && isEmbeddedInLauncher;
            }

            if (!PKG_GLOBAL_SEARCH.contains(packageName)
                    && 1 == info.getChanges().size()
                    && change.getTaskInfo() == null
                    && change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT)) {
                return false;
            }

            // Counts task changes and notes whether the launcher is among them, for the
            // single-launcher-task check after the loop.
            if (change.getTaskInfo() != null) {
                if (PKG_LAUNCHER.equals(TransitionAnimationUtil.getPackageNameFromChange(change))) {
                    launcherTaskIn = true;
                }
                changeTaskCount++;
            }

            attachedToGlobalSearch = windowInfoBundle != null
                    && windowInfoBundle.getBoolean(KEY_ATTACHED_TO_GLOBAL_SEARCH, false);
            if (attachedToGlobalSearch) {
                return true;
            }
        }

        if (changeTaskCount == 1 && launcherTaskIn) {
            return false;
        }

        Boolean applyNoAlpha = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
             IS_GLOBAL_SEARCH_PAGE_SWITCH, null);

        return applyNoAlpha != null && applyNoAlpha;
    }

    /**
     * Compares the reflectively read launch source with TRANSITION_LAUNCH_FROM_SYSUI_QS.
     */
    public static boolean isRemoteFromSysUIQS(TransitionInfo info) {
        Integer launchFrom = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                GET_TRANSITION_LAUNCH_FROM, null);
        return launchFrom == TRANSITION_LAUNCH_FROM_SYSUI_QS;
    }

    public static boolean isStartFromSysUIPlugin(TransitionInfo info) {
        Integer launchFrom = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                GET_TRANSITION_LAUNCH_FROM, null);
        return launchFrom == TRANSITION_LAUNCH_FROM_SYSUI_PLUGIN;
    }

    /**
     * Returns the extension's isSwipeUpBrowserScreenShowing result; a null info gives false
     * without calling it.
     */
    public static boolean isSwipeUpBrowserPageSwitch(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        Boolean isSwipeUpBrowserScreenShowing = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(
                info, IS_SWIPEUP_BROWSER_SCREEN_SHOWING, null);
        return isSwipeUpBrowserScreenShowing;
    }

    private boolean isValidCornerString(String cornerString) {
       return !TextUtils.isEmpty(cornerString) && !cornerString.equals("0");
    }

    /**
     * Decides whether the slide animations may replace the default. A listed component opening in
     * a TRANSIT_OPEN always qualifies. Otherwise the check fails when isOpen is set or the target
     * is translucent, unless the target is a listed translucent, task-less opening component. It
     * also fails when a closing change exists while the target's bundle is missing or reports no
     * main window. Past those checks, it succeeds if any change belongs to a system app.
     */
    private boolean matchOplusStyleCondition(TransitionInfo info, TransitionInfo.Change targetChange, boolean isOpen, int animType) {
        if (info.getType() == TRANSIT_OPEN && targetChange.getMode() == TRANSIT_OPEN
                && targetChange.getActivityComponent() != null
                && FORCE_OPLUS_ANIM_LIST.contains(targetChange.getActivityComponent().flattenToString())) {
            TransitionLog.debug("force load oplus anim for change: " + targetChange);
            return true;
        }
        boolean existTask = false;
        boolean existSystemApp = false;
        boolean closingPageHasMainWindow = true;
        List<TransitionInfo.Change> changes = info.getChanges();
        for (int i = 0; i < changes.size(); ++i) {
            TransitionInfo.Change change = changes.get(i);

            String packageName = getTargetPackageName(targetChange.getAnimationOptions(),
                    change.getTaskInfo() != null, change);
            if (TransitionAnimationUtil.isSystemApp(packageName)
                    || TransitionAnimationUtil
                            .isSystemApp(change.getActivityComponent() != null ? change
                                    .getActivityComponent()
                                    .getPackageName() : null)) {
                existSystemApp = true;
            }

            if (change.getTaskInfo() != null) {
                existTask = true;
            }

            // The bundle is taken from targetChange on every pass, while the mode test uses the
            // change being scanned.
            BaseBundle windowInfoBundle = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(targetChange);
            if (change.getMode() == TRANSIT_CLOSE
                    && (windowInfoBundle == null || windowInfoBundle.getBoolean(KEY_HAS_MAIN_WINDOW, true)
                    == false)) {
                closingPageHasMainWindow = false;
            }
        }

        boolean isNeedNormalOplusAnim = (targetChange.getTaskInfo() == null)
            && (targetChange.getMode() == TRANSIT_OPEN) && (targetChange.hasFlags(TransitionInfo.FLAG_TRANSLUCENT))
            && targetChange.getActivityComponent() != null
            && FORCE_LOAD_OPLUS_ANIM_COMPONENT.contains(targetChange.getActivityComponent().flattenToString());
        // The isOpen argument comes from shouldSupportSplitTransit in getOplusDefaultTransition,
        // so a true value there rejects everything except the listed components.
        boolean hasTranslucentFlag = isOpen || (targetChange.getFlags() & TransitionInfo.FLAG_TRANSLUCENT) != 0;
        if ((hasTranslucentFlag && !isNeedNormalOplusAnim) || closingPageHasMainWindow == false) {
            TransitionLog.w( "don't load oplus anim, hasTranslucentFlag = " + hasTranslucentFlag
                + ", closingPageHasMainWindow = " + closingPageHasMainWindow);
            return false;
        }
        // Without a system app, success needs both no task change and no custom animation to load.
        // A task change or a custom animation ends in false.
        if (!existSystemApp) {
            boolean customAnimation = AdaptiveSmoothShellAnimManager.getInstance().shouldLoadCustomAnimation(targetChange, animType);
            if (!existTask && customAnimation) {
                TransitionLog.always("This page has its own override animation.");
            } else if (!existTask && !customAnimation) {
                return true;
            }
            TransitionLog.w( "no system app in targets, skip loading oplus animation.");
            return false;
        }
        return true;
    }

    /**
     * Folds one display corner into the running maximum, keeping the current value when the
     * display or the corner is null.
     */
    private int maxRadius(Display display, int radius, int corner) {
        RoundedCorner roundedCorner = display != null ?
            display.getRoundedCorner(corner) : null;
        return roundedCorner != null ? Math.max(radius, roundedCorner.getRadius()) : radius;
    }

    /**
     * Returns ADJUST_Z_ORDER_TOP when the target should sit above the others and
     * ADJUST_Z_ORDER_BOTTOM when it should be reparented low; otherwise it returns
     * ADJUST_Z_ORDER_NONE, and TOP wins when both apply. TOP comes from the zoom in-and-out close
     * case or the paired-component case. BOTTOM comes from a closing launcher target whose scan
     * sees one package both open and close, or from a fresh launcher open outside the large-screen
     * set.
     */
    private int recalculateZOrderLevel(TransitionInfo info, TransitionInfo.Change targetChange) {
        int changesSize = info.getChanges().size();
        TransitionInfo.AnimationOptions animationOptions = targetChange.getAnimationOptions();
        int type = animationOptions != null ? animationOptions.getType() : 0;
        boolean shouldRePlaceToTopOfTheWindowLayerLeashes = false;
        int zOrderLevel = ADJUST_Z_ORDER_NONE;
        boolean isLauncher = targetChange.getTaskInfo() != null
                && targetChange.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME
                && PKG_LAUNCHER.equals(ComponentUtils.getPackageName(targetChange.getTaskInfo()));
        boolean isClose = info.getType() == TRANSIT_CLOSE;
        HashMap<String, Integer> modesCache = null;
        boolean isFreshLauncherOpen = false;

        for (int i = 0; i < changesSize; ++i) {
            TransitionInfo.Change next = info.getChanges().get(i);
            // isFreshLauncherOpen ends up reflecting the last change that touched it. A
            // TRANSIT_CHANGE sets it, and a to-front change or an opaque closing change clears it,
            // because && binds tighter than || in this test.
            if (next.getMode() == TRANSIT_CHANGE) {
                isFreshLauncherOpen = true;
            } else if (next.getMode() == TRANSIT_TO_FRONT
                    || TransitionUtil.isClosingType(next.getMode())
                    && (next.getFlags() & TransitionInfo.FLAG_TRANSLUCENT) == 0) {
                isFreshLauncherOpen = false;
            }
            // The per-package mode cache exists only when the target is the launcher home task in
            // a TRANSIT_CLOSE, so otherwise the package scan below never runs.
            if (isLauncher && isClose && modesCache == null) {
                modesCache = new HashMap<>();
            }
            if (modesCache != null && !shouldRePlaceToTopOfTheWindowLayerLeashes
                    && next.getTaskInfo() != null
                    && next.getTaskInfo().getActivityType() != ACTIVITY_TYPE_HOME) {
                String pkg = ComponentUtils.getPackageName(next.getTaskInfo());
                // skip launcher task
                if (!PKG_LAUNCHER.equals(pkg) && !TextUtils.isEmpty(pkg)) {
                    // A package seen for the first time starts with no bits set, so it needs both
                    // an open and a close change in this scan to request the reparent.
                    int modes = modesCache.getOrDefault(pkg, 0);
                    if (next.getMode() == TRANSIT_OPEN) {
                        modes |= FLAG_TRANSIT_OPEN;
                    } else if (next.getMode() == TRANSIT_CLOSE) {
                        modes |= FLAG_TRANSIT_CLOSE;
                    }
                    // Once a package holds both bits, for example OPEN then CLOSE giving 1 | 2 =
                    // 3, the flag is set and later changes no longer update the cache.
                    if ((modes & FLAG_TRANSIT_OPEN_AND_CLOSE) == FLAG_TRANSIT_OPEN_AND_CLOSE) {
                        shouldRePlaceToTopOfTheWindowLayerLeashes = true;
                    } else {
                        modesCache.put(pkg, modes);
                    }
                }
            }
        }

        // Zoom in and out, close in scene
        boolean isZoomInAndOut = type == 1 && animationOptions != null
                && animationOptions.getExitResId() == 0;
        // Zoom in-and-out needs all of these: custom type 1 with no exit resource, a
        // TRANSIT_CHANGE as the last mode that set isFreshLauncherOpen, a target TRANSIT_CHANGE
        // with flag 0x100000, and a closing transition type.
        isZoomInAndOut = isZoomInAndOut & isFreshLauncherOpen;
        isZoomInAndOut = isZoomInAndOut & (targetChange.getMode() == TRANSIT_CHANGE
                && (targetChange.getFlags() & 0x100000) != 0);
        isZoomInAndOut = isZoomInAndOut & TransitionUtil.isClosingType(info.getType());

        // Fresh Launcher open
        boolean isFreshLauncherOpenTemp = targetChange.getTaskInfo() != null
                && targetChange.getMode() == TRANSIT_TO_FRONT
                && (targetChange.getFlags() & 0x100000) != 0
                && (info.getType() == TRANSIT_CLOSE || info.getType() == TRANSIT_TO_BACK);

        // Special case for WeChat pages
        boolean tencentMultitaskingAnim = false;
        boolean hasWeChatUnOpened = false;
        boolean hasWeChatMainUIOpened = false;
        // Records whether the LAUNCHERUI component came to front and the CHATTINGUI component
        // closed anywhere among the changes, in any order.
        for (int i = 0; i < changesSize; ++i) {
            TransitionInfo.Change next = info.getChanges().get(i);
            final ComponentName cmpName = next.getActivityComponent();
            if (next.getMode() == TRANSIT_TO_FRONT && cmpName != null
                    && WEIXIN_LAUNCHERUI_COMPONENT.equals(cmpName.flattenToShortString())) {
                hasWeChatMainUIOpened = true;
            } else if (next.getMode() == TRANSIT_CLOSE && cmpName != null
                    && WEIXIN_CHATTINGUI_COMPONENT.equals(cmpName.flattenToShortString())) {
                hasWeChatUnOpened = true;
            }
        }
        // The paired-component case applies only to a task-less target with custom type 1 in a
        // TRANSIT_OPEN transition.
        if (targetChange.getTaskInfo() == null && type == 1
                && info.getType() == TRANSIT_OPEN && hasWeChatUnOpened && hasWeChatMainUIOpened) {
            tencentMultitaskingAnim = true;
        }

        tencentMultitaskingAnim = tencentMultitaskingAnim | isZoomInAndOut;

        // The large-screen set holds debug ids of transitions using the large-screen animation.
        // Once adjustZBoostForLayer removes the id, this check treats the transition as not
        // large-screen.
        boolean isLargeScreen =
                AdaptiveSmoothShellAnimManager
                        .getInstance().mLargeScreenAnim.contains(info.getDebugId());

        isFreshLauncherOpenTemp = isFreshLauncherOpenTemp && !isLargeScreen;
        boolean reparentAnimation = shouldRePlaceToTopOfTheWindowLayerLeashes || isFreshLauncherOpenTemp;
        if (tencentMultitaskingAnim) {
            zOrderLevel = ADJUST_Z_ORDER_TOP;
        } else if (reparentAnimation) {
            zOrderLevel = ADJUST_Z_ORDER_BOTTOM;
        }
        return zOrderLevel;
    }

    /**
     * Applies only on tablets, to a TRANSIT_TO_FRONT with exactly two changes that are both tasks
     * with a top activity. Scanning from the end, it returns true once a to-back change whose top
     * activity is the launcher and a to-front change have both been seen. A null change, task info
     * or top activity ends the check with false.
     */
    private boolean skipLargeScreenAnimStartFromRecents(TransitionInfo info) {
        if (!TransitionAnimationUtil.isTabletDevice()) {
            return false;
        }

        if (info == null || info.getChanges() == null || info.getType() != TRANSIT_TO_FRONT) {
            return false;
        }

        int size = info.getChanges().size();
        if (size != 2) {
            return false;
        }

        boolean launcherOpening = false;
        boolean toFront = false;
        for (int k = size - 1; k >= 0; k--) {
            TransitionInfo.Change c = info.getChanges().get(k);
            if (c == null) {
                return false;
            }

            RunningTaskInfo taskInfo = c.getTaskInfo();
            if (taskInfo == null) {
                return false;
            }

            ComponentName component = taskInfo.topActivity;
            if (component == null) {
                return false;
            }

            if (c.getMode() == TRANSIT_TO_BACK) {
                launcherOpening = PKG_LAUNCHER.equals(component.getPackageName());
            }

            if (c.getMode() == TRANSIT_TO_FRONT) {
                toFront = true;
            }

            if (launcherOpening && toFront) {
                return true;
            }
        }

        return false;
    }

    /**
     * Skips when the recents case above matches, or when the change's task top activity is in
     * mNoTaskLargeScreenAnimCmps. A change without task info is never skipped here.
     */
    private boolean skipLargeScreenAnimation(TransitionInfo info, TransitionInfo.Change change) {
        if (skipLargeScreenAnimStartFromRecents(info)) {
            return true;
        }
        boolean containsNoTaskLargeScreenAnimCmp = false;
        RunningTaskInfo taskInfo = change.getTaskInfo();
        if (taskInfo != null) {
            ComponentName component = taskInfo.topActivity;
            if (component != null) {
                containsNoTaskLargeScreenAnimCmp =
                        mNoTaskLargeScreenAnimCmps.contains(component.flattenToShortString());
            }
        }
        TransitionLog.debug("skipLargeScreenAnimation, noTaskLargeScreenAnimCmp = " + containsNoTaskLargeScreenAnimCmp);
        return containsNoTaskLargeScreenAnimCmp;
    }

    /**
     * True only for an opening transition in which this change opens or comes to front with flag
     * bit 8 clear. Every other case, closing transitions included, gives false.
     */
    private boolean visibleIfNeed(TransitionInfo info, TransitionInfo.Change change) {
        boolean hashIgnoreNoAplhaFlag = false;
        boolean isOpen = TransitionUtil.isOpeningType(info.getType());
        int mode = change.getMode();

        if (isOpen && (mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT)) {
            hashIgnoreNoAplhaFlag = (change.getFlags() & 8) == 0;
        }

        return hashIgnoreNoAplhaFlag;
    }

    /**
     * Moves the change's leash above or below the other changes, as decided by
     * {@link #recalculateZOrderLevel}.
     */
    public void adjustAnimHierarchyLayer(int changeIndex, Animation animation,
                                         TransitionInfo.Change change, TransitionInfo info, SurfaceControl.Transaction mFinishTransaction) {
        int count = info.getChanges().size();
        if (changeIndex < 0 || changeIndex >= count) {
            return;
        }
        // Layers start at count + 1. For TOP with count 3, index 0 gives 4 + 3 = 7 and index 2
        // gives 5, so earlier changes sit higher. For BOTTOM, index 0 gives 4 and index 2 gives 2.
        // Only the finish transaction is touched, and NONE leaves the leash alone.
        int z = count + 1;
        int zOrderLevel = recalculateZOrderLevel(info, change);
        if (zOrderLevel == ADJUST_Z_ORDER_TOP) {
            z += count - changeIndex;
            mFinishTransaction.setLayer(change.getLeash(), z);
        } else if (zOrderLevel == ADJUST_Z_ORDER_BOTTOM) {
            z -= changeIndex;
            mFinishTransaction.setLayer(change.getLeash(), z);
        } else {
            z = ADJUST_Z_ORDER_NONE;
        }
        if (zOrderLevel != ADJUST_Z_ORDER_NONE) {
            TransitionLog.debug("adjustAnimHierarchyLayer leash: " + change.getLeash() + ", layer: "
                    + z + ", adjust state: " + zOrderLevel);
        }
    }

    /**
     * Acts only in default-continuous mode, for task transitions with a valid leash, applying
     * Transitions.calculateAnimLayer on the given transaction; in every other case it does
     * nothing.
     */
    public void adjustAnimHierarchyLayerForDefaultContinue(TransitionInfo info, int index,
                                                           TransitionInfo.Change change, SurfaceControl.Transaction t) {
        if (!AdaptiveSmoothShellAnimManager.getInstance().isDefaultContinuous()) {
            return;
        }

        if (!DefaultTransitionHandler.isTaskTransition(info)) {
            return;
        }

        if (change.getLeash() == null || !change.getLeash().isValid()) {
            return;
        }

        int taskLayer = Transitions.calculateAnimLayer(change, index, info.getChanges().size(),
                info.getType());
        t.setLayer(change.getLeash(), taskLayer);

        TransitionLog.debug("adjustAnimHierarchyLayerForDefaultContinue setLayer z-order:"
                + taskLayer + " leash:" + change.getLeash());
    }
        
    /**
     * The package is resolved from the animation options first, then from the task's base activity
     * when there are no options, and finally defaults to "android". A non-system or adjust-listed
     * package gets alpha 0 only when a task comes to front with flag 0x100000 inside a
     * TRANSIT_TO_BACK and flag bit 8 is clear. Separately, on flip devices a change with flag
     * 262144 in a TRANSIT_OPEN is forced to alpha 1.
     */
    public void adjustAnimStartAlpha(TransitionInfo info, TransitionInfo.Change change, SurfaceControl.Transaction transaction) {
        if (info == null || change == null || transaction == null) {
            return;
        }
        boolean isTask = change.getTaskInfo() != null ? true : false;
        TransitionInfo.AnimationOptions animOptions = change.getAnimationOptions();
        boolean isCloudOpening = isTask && change.getMode() == TRANSIT_TO_FRONT && (change.getFlags() & 0x100000) != 0;
        String packageName = (animOptions == null) && change.getTaskInfo() != null && change.getTaskInfo().baseActivity != null 
            ? change.getTaskInfo().baseActivity.getPackageName() : null;
        String currentPackageName = animOptions != null ? animOptions.getPackageName() : packageName;
        currentPackageName = currentPackageName == null ? PACKAGE_SYSTEM : currentPackageName;
        boolean isSystemApp = TransitionAnimationUtil.isSystemApp(currentPackageName);
        // for other app, adjust alpha to 0
        if (TransitionAnimationUtil.needAdjustAnimSystemApp(currentPackageName) ||
            TransitionAnimationUtil.needAdjustAnimSystemApp(packageName) || !isSystemApp) {
            if (isCloudOpening && info.getType() == TRANSIT_TO_BACK
                    && (change.getFlags() & 8) == 0) {
                TransitionLog.always("adjustAnimStartAlpha set alpha to 0, change=" + change + ", packageName:" + currentPackageName);
                transaction.setAlpha(change.getLeash(), DEFAULT_ALPHA_VALUE_ZERO);
            }
        }
        if (change.hasFlags(262144)
            && info.getType() == TRANSIT_OPEN && TransitionAnimationUtil.isFlipDevice()) {
            TransitionLog.always("adjustAnimStartAlpha flag_no_animation set alpha to 1, change=" + change + ", packageName:" + currentPackageName);
            // for flip device, adjust alpha to 1
            transaction.setAlpha(change.getLeash(), DEFAULT_ALPHA_VALUE_ONE);
        }
    }

    /**
     * Every wallpaper change coming to front, scanned from indexFromEnd(info, 1) down, gets alpha
     * 1 and a layer. The expression 0 - n + n - i reduces to -i, so index 0 gets layer 0 and index
     * 2 gets -2.
     */
    public void adjustNoAnimChangeStartAlpha(TransitionInfo info, SurfaceControl.Transaction transaction) {
        if (info == null || transaction == null) {
            return;
        }

        int changesSize = info.getChanges().size();
        for (int i = TransitionInfoUtils.indexFromEnd(info, 1); i >= 0; --i) {
            TransitionInfo.Change change = info.getChanges().get(i);
            if (change != null && (change.getFlags() & TransitionInfo.FLAG_IS_WALLPAPER) != 0 && change.getMode() == TRANSIT_TO_FRONT) {
                TransitionLog.debug("adjustNoAnimChangeStartAlpha FLAG_IS_WALLPAPER set alpha to 1 and set layer");
                transaction.setAlpha(change.getLeash(), DEFAULT_ALPHA_VALUE_ONE);
                int z = ADJUST_Z_ORDER_NONE - changesSize + changesSize - i;
                transaction.setLayer(change.getLeash(), z);
            }
        }
    }

    /**
     * When the custom filter matches, each valid leash gets a layer on the finish transaction.
     * With n changes and z = n + 1, a wallpaper-showing home task gets 2n + 1, the wallpaper 2n
     * and anything else 2n + 2; for n = 3 that is 7, 6 and 8. Otherwise the seamless
     * display-to-launcher path runs instead.
     */
    public void adjustWsnHierarchyLayer(TransitionInfo info, SurfaceControl.Transaction mFinishTransaction) {
        if (AdaptiveSmoothShellAnimManager.getInstance().matchCustomFilter(info)) {
            int changesSize = info.getChanges().size();
            int z = changesSize + 1;
            for (int i = changesSize - 1; i >= 0; --i) {
                TransitionInfo.Change change = info.getChanges().get(i);
                if (change == null || change.getLeash() == null || !change.getLeash().isValid()) {
                    continue;
                }

                int layer;
                if (change.hasFlags(TransitionInfo.FLAG_SHOW_WALLPAPER)
                        && change.getTaskInfo() != null
                        && change.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    layer = z + changesSize;
                    mFinishTransaction.setLayer(change.getLeash(), layer);
                } else if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                    layer = z + changesSize - 1;
                    mFinishTransaction.setLayer(change.getLeash(), layer);
                } else {
                    layer = z + changesSize + 1;
                    mFinishTransaction.setLayer(change.getLeash(), layer);
                }
                TransitionLog.debug("adjustWsnHierarchyLayer setLayer zorder:" + layer + " leash:" + change.getLeash());
            }
        } else {
            seamlessDisplayChangeToLauncher(info, mFinishTransaction);
        }
    }

    /**
     * Acts only for transitions in the large-screen set. In a closing transition, each task change
     * with an opening mode is made transparent and layered at n + 1 + n - i, for example 7 for
     * index 0 of 3. The debug id is then removed from the set in every case, so later large-screen
     * checks for this transition return false.
     */
    public void adjustZBoostForLayer(TransitionInfo info, SurfaceControl.Transaction mFinishTransaction) {
        for (int i = 0; i < info.getChanges().size(); ++i) {
            TransitionInfo.Change change = info.getChanges().get(i);
            if (change != null && change.getTaskInfo() != null
                    && change.getLeash() != null && change.getLeash().isValid()
                    && AdaptiveSmoothShellAnimManager
                    .getInstance().mLargeScreenAnim.contains(info.getDebugId())) {
                if (TransitionUtil.isClosingType(info.getType())
                        && TransitionUtil.isOpeningType(change.getMode())) {
                    int changesSize = info.getChanges().size();
                    int z = changesSize + 1;
                    mFinishTransaction.setAlpha(change.getLeash(), 0.f);
                    z += changesSize - i; // first app should be at top
                    mFinishTransaction.setLayer(change.getLeash(), z);
                }
            }
        }
        AdaptiveSmoothShellAnimManager.getInstance().mLargeScreenAnim.remove(info.getDebugId());
    }

    /**
     * The forced package override is tried first. After that, only a valid resource id whose top
     * byte is 0x01, the package byte of the Android framework's own resources, produces an
     * animation. For TRANSIT_OPEN or TRANSIT_CLOSE it becomes a 150 ms fade in or out. Every other
     * transit, and every resource from another package, returns null.
     */
    public Animation checkAndLoadCustomAnimation(TransitionInfo.AnimationOptions options, int transit,
            boolean isEnter) {
        if (options == null) {
            TransitionLog.w("custom transition options null");
            return null;
        }
        String packageName = options.getPackageName();
        int animResId = isEnter ? options.getEnterResId() : options.getExitResId();
        Animation a = null;
        TransitionLog.always("checkAndLoadCustomAnimation packageName =:" + packageName
                 + ",transit =:" + transit + ",enter =:" + isEnter + ",animResId =:" + animResId);
        a = forceOverrideCustomAnimation(options, transit, isEnter);
        if (a != null) {
            return a;
        }
        if (!ResourceId.isValid(animResId)) {
            return null;
        }
        if (((0xff000000 & animResId) != 0x01000000)) {
            return null;
        }
        if (transit == TRANSIT_OPEN || transit == TRANSIT_CLOSE) {
            a = isEnter ? new AlphaAnimation(DEFAULT_ALPHA_VALUE_ZERO, DEFAULT_ALPHA_VALUE_ONE)
                    : new AlphaAnimation(DEFAULT_ALPHA_VALUE_ONE, DEFAULT_ALPHA_VALUE_ZERO);
            a.setDuration(150);
            TransitionLog.always("checkAndLoadCustomAnimation use override anim for  =:" + packageName);
        }

        return a;
    }

    /**
     * Bypasses matchOplusStyleCondition and always picks the resource as for a non-task,
     * non-flexible change. isNeedNoAlpha fills getResIdInner's first parameter and enter fills
     * isOpen. Types that getResIdInner does not map yield 0 and so a null animation, and the
     * chosen resource is reported to the spring slide controller before loading.
     */
    public Animation forceLoadOplusAnim(TransitionInfo info, TransitionInfo.Change change,
            boolean enter, boolean isNeedNoAlpha, int wallpaperTransit) {
        TransitionLog.always("forceLoadOplusAnim now");
        boolean isTask = change.getTaskInfo() != null;

        int transit = info.getType();
        int resId = getResIdInner(info, isNeedNoAlpha, enter, false /* isTask */,
                false /* isFlexibleTask */);
        AdaptiveSmoothShellAnimManager.getInstance().getSpringSlideAnimationController()
            .markUseSpringSlideAnim(info, resId, change);
        return getAnimationbyResId(resId, transit, change, isTask, wallpaperTransit);
    }

    /**
     * A null extension result becomes NONE_ABORT, so callers can test bits without a null check.
     */
    public int getFlags(TransitionInfo info) {
        Integer flags = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                GET_EXT_FLAGS, null);
        return flags != null ? flags : NONE_ABORT;
    }

    /**
     * Clears the corner flag, reads the windowing mode and the flexible-task bundle, and returns
     * null unless matchOplusStyleCondition passes. Wallpaper transit 3 or 5 replaces the resource
     * with the wallpaper close pair and forces corners. Any other non-zero value returns null, so
     * only 0 keeps the type-based choice. Task-less multi-window or flexible changes then lose
     * their corners, even if they were set above.
     */
    public Animation getOplusDefaultTransition(TransitionInfo info,
                                               TransitionInfo.Change change, boolean enter,
                                               boolean shouldSupportSplitTransit, int wallpaperTransit, int animType) {
        mNeedWindowCornerRadius = false;
        boolean isTask = change.getTaskInfo() != null ? true : false;
        int windowingMode = OplusEmbedReflectionUtils.getWindowModeFromChange(change);
        BaseBundle flexibleTaskInfo = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        boolean isFlexibleTask = flexibleTaskInfo != null
                ? flexibleTaskInfo.getBoolean("flexible_activity_transition", false)
                : false;
        if (!matchOplusStyleCondition(info, change, shouldSupportSplitTransit, animType)) {
            return null;
        }
        int transit = info.getType();
        int resId = getResIdInner(info, enter, true /* isOpen */, isTask, isFlexibleTask);
        if (wallpaperTransit == 3 || wallpaperTransit == 5) {
            mNeedWindowCornerRadius = true;
            resId = enter ? R.anim.oplus_wallpaper_close_enter2 : R.anim.oplus_wallpaper_close_exit2;
        } else if (wallpaperTransit != 0) {
            return null;
        }

        if (!isTask && (windowingMode == WINDOWING_MODE_MULTI_WINDOW
                || isFlexibleTask)) {
            mNeedWindowCornerRadius = false;
        }
        AdaptiveSmoothShellAnimManager.getInstance().getSpringSlideAnimationController()
            .markUseSpringSlideAnim(info, resId, change);
        return getAnimationbyResId(resId, transit, change, isTask, wallpaperTransit);
    }

    /**
     * Get corner radius
     *
     * @param transit      transition type
     * @param targetMode   transition mode of the target
     * @param enter        True if the animation is entering
     * @param a            the animation to check
     * @param options      animation options of the change, may be null
     * @return the corner radius to apply, or 0 if no rounded corners are needed
     */
    public float getRoundedCornersIfNeed(int transit, int targetMode, boolean enter, Animation a, TransitionInfo.AnimationOptions options) {
        float cornerRadius = getWindowCornerRadius();
        // An animation already tagged for rounded corners gets the radius at once. Pure fades, and
        // sets holding a single fade, get 0.
        if (a.hasRoundedCorners()) {
            TransitionLog.debug("animation has round corner " + cornerRadius);
            return cornerRadius;
        }

        if (a instanceof AlphaAnimation) {
            return 0f;
        }

        if (a instanceof AnimationSet) {
            AnimationSet set = (AnimationSet) a;
            if (set.getAnimations().size() == 1 && set.getAnimations().get(0) instanceof AlphaAnimation) {
                return 0f;
            }
        }

        // Under IS_LIGHTOS only an entering to-front target keeps cornerRadius, which
        // getWindowCornerRadius has already set to 0 in that mode.
        if (OplusShellLightOSTransition.IS_LIGHTOS) {
            if (targetMode == TRANSIT_TO_FRONT && enter) {
                return cornerRadius;
            } else {
                return 0f;
            }
        }

        boolean needRoundedCorners = false;

        // The method bails out only when the transit lies outside 1..5 and the mode outside 2..5
        // at the same time; one of them in range is enough to continue.
        boolean isValidTransit = transit >= 1 && transit <= 5;
        boolean isValidType = targetMode >= 2 && targetMode <= 5;
        if (!isValidTransit && !isValidType) {
            // not match transit or type
            return 0f;
        }
        boolean isCustomAnimation = (options != null ? options.getType() : 0) == 1;
        // Non-custom options need a valid, non-framework resource. An invalid id, or one whose top
        // byte is 0x01, gives 0.
        if (!isCustomAnimation && options != null) {
            int resId = enter ? options.getEnterResId() : options.getExitResId();
            if (!ResourceId.isValid(resId)) {
                return 0f;
            } else if (((0xff000000 & resId) == 0x01000000)) {
                return 0f;
            }
        }
        // Null options count as the "android" package for the system-app test.
        String packageName = options != null ? options.getPackageName() : PACKAGE_SYSTEM;
        if (!TransitionAnimationUtil.isSystemApp(packageName)) {
            // not system package app
            return 0f;
        }

        // it is needed to add rounded corners for all system application.
        if (TransitionUtil.isOpeningType(transit)) {
            needRoundedCorners = enter;
        } else if (TransitionUtil.isClosingType(transit)) {
            needRoundedCorners = !enter;
        }

        TransitionLog.debug(
                "addRoundedCornersToAnimationIfNeed for packageName =:" + packageName
                        + ", needRoundedCorners =:" + needRoundedCorners + ",enter =:" + enter
                        + ",isCustomAnimation =:" + isCustomAnimation);
        if (!needRoundedCorners) {
            cornerRadius = 0f;
        }

        return cornerRadius;
    }

    /**
     * Makes the same fold-dependent choice as getWindowCornerRadius but without the IS_LIGHTOS
     * check, so it can return a non-zero radius in that mode too.
     */
    public float getWindowCornerRadiusForPredictBack() {
        if (mIsOldDevice) {
            if (AdaptiveSmoothShellAnimManager.getInstance().isDeviceFolded()) {
               return mBaseWindowCornerRadiusForSecond;
            } else {
               return mBaseWindowCornerRadiusForPrimary;
            }
        } else {
            return  mBaseWindowCornerRadius;
        }
    }

    /**
     * Needs at least two changes and an open, close, to-front or to-back type. Walking from
     * indexFromEnd(info, 1) down, any of these vetoes the switch: a task-less change without a
     * task fragment token, a translucent task, or a task that is neither fullscreen nor mode 120
     * or is skipped by skipLargeScreenAnimation. The result also needs a fold or tablet device.
     */
    public boolean isLargeScreenTaskSwitch(TransitionInfo info) {
        if (info.getChanges().size() <= 1) {
            return false;
        }
        int type = info.getType();
        if (type != TRANSIT_OPEN && type != TRANSIT_CLOSE && type != TRANSIT_TO_FRONT && type != TRANSIT_TO_BACK) {
            return false;
        }
        boolean largeScreen = false;
        boolean isLargeScreen = TransitionAnimationUtil.isFoldDevice() || TransitionAnimationUtil.isTabletDevice();
        int windowMode = WINDOWING_MODE_UNDEFINED;
        boolean isMinimizedTask = true;
        boolean skipLargeScreenAnim = false;
        boolean isMinimizedPocketStudio = FlexibleWindowManager.getInstance().isMinimizedPocketStudio(0);
        int flexibleMinimizedTaskId = isMinimizedPocketStudio ? ReflectionHelper.FlexibleWindowManager_getFlexibleMinimizedTaskId() : -1;
        for (int i = TransitionInfoUtils.indexFromEnd(info, 1); i >= 0; --i) {
            TransitionInfo.Change tc = info.getChanges().get(i);
            RunningTaskInfo taskInfo = tc.getTaskInfo();
            if (taskInfo == null) {
                if (tc.getTaskFragmentToken() == null) {
                    skipLargeScreenAnim = true;
                    break;
                }
                continue;
            }
            if (tc.hasFlags(TransitionInfo.FLAG_TRANSLUCENT)) {
                skipLargeScreenAnim = true;
                break;
            }
            // largeScreen is overwritten for each task visited, so the last one, the lowest index,
            // decides it.
            largeScreen =
                    taskInfo.configuration.smallestScreenWidthDp >= LARGE_SCREEN_SMALLEST_SWDP;
            windowMode = OplusEmbedReflectionUtils.getWindowModeFromChange(tc);
            // skip the launcher animation, it will confused the enter & exit partner animation.
            if ((windowMode == WINDOWING_MODE_FULLSCREEN || windowMode == 120)
                    && !skipLargeScreenAnimation(info, tc)) {
                // isMinimizedTask stays true only while every task visited has the minimized
                // task's id. That lets a minimized pocket studio stand in for largeScreen.
                if (isMinimizedTask
                        && flexibleMinimizedTaskId != taskInfo.taskId) {
                    isMinimizedTask = false;
                }
            } else {
                skipLargeScreenAnim = true;
                break;
            }
        }

        boolean largeScreenTaskSwitch = (largeScreen ||
                (isMinimizedPocketStudio && isMinimizedTask))
                && isLargeScreen
                && !skipLargeScreenAnim;
        TransitionLog.debug("check large screen, type: " + type
                + ", largeScreen: " + largeScreen
                + ", windowMode: " + windowMode
                + ", isMinimizedPocketStudio: "+isMinimizedPocketStudio
                + ", isMinimizedTask: "+isMinimizedTask
                + ", skipLargeScreenAnim: "+skipLargeScreenAnim
                + ", largeScreenTaskSwitch: "+largeScreenTaskSwitch);
        return largeScreenTaskSwitch;
    }

    /**
     * Tests bit FLAG_LAUNCHER_SELF_ROTATION of the extension flags; a null extension result reads
     * as 0 and gives false.
     */
    public boolean isLauncherSelfRotationSupport(TransitionInfo info) {
        int flags = getFlags(info);
        if ((flags & FLAG_LAUNCHER_SELF_ROTATION) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Decided only by whether the task's top activity package is in mSkipLargeScreenTaskSwitch;
     * changes without a task or a top activity give false.
     */
    public boolean isWsnSwitch(int targetMode, TransitionInfo.Change targetChange) {
        RunningTaskInfo taskInfo = targetChange.getTaskInfo();
        if (taskInfo != null) {
            ComponentName cn = taskInfo.topActivity;
            if(cn != null && mSkipLargeScreenTaskSwitch.contains(cn.getPackageName())){
                TransitionLog.debug("isWsnSwitch , top change: " + taskInfo.topActivity.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * The enter side uses the enlarge enter resource with rounded corners, and the exit side the
     * enlarge exit resource without them. Returns null when mContext is null or the resource fails
     * to load or inflate.
     */
    public Animation loadLargeScreenTaskSwitchAnimation(int transit, boolean enter) {
        int resId = 0;
        boolean needWindowCornerRadius = false;
        if (enter) {
            resId = R.anim.oplus_task_open_enlarge_enter;
            needWindowCornerRadius = true;
        } else {
            resId = R.anim.oplus_task_open_enlarge_exit;
        }

        Animation a = null;

        try {
            if (mContext != null) {
                a = AnimationUtils.loadAnimation(mContext, resId);
                a.setHasRoundedCorners(needWindowCornerRadius);
            }
        } catch (Resources.NotFoundException | InflateException e) {
            TransitionLog.always("Unable to load animation resource");
            return null;
        }

        TransitionLog.debug("load oplus style animation for large screen task switching," +
                "transit =: " + transit + ",isEnter =:" + enter + ",resId =: "
                + Integer.toHexString(resId) + ",needWindowCornerRadius =:" + needWindowCornerRadius);

        return a;
    }

    /**
     * The exit side never loads a resource: it is a 100 ms fade from 1 to 0 with an
     * AccelerateInterpolator of factor 1. The enter side loads the open slide resource with
     * rounded corners, directly rather than through the low-end map.
     */
    public Animation loadWsnTaskSwitchAnimation(int transit, boolean enter) {
        int resId;
        Animation a = null;
        if (enter) {
            resId = R.anim.oplus_open_slide_enter;
        } else {
            a = new AlphaAnimation(DEFAULT_ALPHA_VALUE_ONE, DEFAULT_ALPHA_VALUE_ZERO);
            a.setInterpolator(new AccelerateInterpolator(TRANSIT_TRANSLUCENT_CLOSE_EXIT_INTERPOLATOR));
            a.setDuration(TRANSIT_TRANSLUCENT_CLOSE_EXIT_TIME);
            return a;
        }
        try {
            if (mContext != null) {
                a = AnimationUtils.loadAnimation(mContext, resId);
                a.setHasRoundedCorners(true);
            }
        } catch (Resources.NotFoundException | InflateException e) {
            TransitionLog.always("Unable to load animation resource");
            return null;
        }
        TransitionLog.debug("load oplus style animation for wsn task switching," +
                "transit =: " + transit + ",isEnter =:" + enter + ",resId =: "
                + Integer.toHexString(resId));

        return a;
    }

    /**
     * Marks the remote transition with the user id of the calling process.
     */
    public void markUserIdTransition(RemoteTransition transition) {
        // The user id comes from the Binder calling uid, so it names the process behind the
        // current incoming call, or this process outside one. avoidDelegateToRemote later compares
        // the stored id with the transition's.
        int currentUserId = UserHandle.getUserId(Binder.getCallingUid());
        if (currentUserId > -1) {
            ReflectionUtils.methodInvoke(transition, transition.getClass(),
                 SET_USER_ID_TRANSITION,
                new Class[]{int.class},
                currentUserId);
            TransitionLog.debug("mark userId: " + currentUserId + " remote: " + transition);
        }
    }

    /**
     * Acts only for a flexible task change in TRANSIT_CHANGE mode inside a TRANSIT_CLOSE with
     * exactly three changes. The root leash name must also show a task transition root, and the
     * transition must contain a to-front change. It then scales the leash, crops it and rounds its
     * corners in one chained transaction.
     */
    public void modifyFlexibleLeashIfNeed(boolean isOplusFlexibleTask, TransitionInfo info,
            TransitionInfo.Change change, float adjustCornerRadius, float adjustScale,
            SurfaceControl.Transaction transaction) {
        if (!isOplusFlexibleTask || info == null || change == null || transaction == null
                || change.getLeash() == null || !change.getLeash().isValid()) {
            return;
        }
        int changesSize = info.getChanges().size();
        if (changesSize != 3 || info.getType() != TRANSIT_CLOSE
                 || change.getMode() != TRANSIT_CHANGE) {
            return;
        }
        SurfaceControl rootLeash = info.getRoot(TransitionUtil.rootIndexFor(change, info)).getLeash();
        if (rootLeash == null || !rootLeash.isValid() || !rootLeash.toString().contains("Transition Root: Task=")) {
            return;
        }
        if (!hasToFrontAnim(info)) {
            return;
        }
        // The crop is in the leash's own coordinates, so the end bounds move to the origin: bounds
        // 100,200,500,900 become 0,0,400,700.
        Rect clipRect = new Rect(change.getEndAbsBounds());
        clipRect.offsetTo(0, 0);
        TransitionLog.always("modifyFlexibleLeashIfNeed rootLeash = " + rootLeash + ", adjustScale = " + adjustScale
                + ", adjustCornerRadius = " + adjustCornerRadius + ", clipRect = " + clipRect);
        transaction.setScale(change.getLeash(),adjustScale, adjustScale)
            .setCrop(change.getLeash() , clipRect)
            .setCornerRadius(change.getLeash(), adjustCornerRadius);
    }

    /**
     * Recomputes mBaseWindowCornerRadius from the display's corners only when its mode id differs
     * from the cached one; a null controller or display leaves everything as it was.
     */
    public void onConfigurationChanged(int displayId, DisplayController displayController) {
        Display display = displayController != null ? displayController.getDisplay(displayId) : null;
        if (display != null) {
            DisplayInfo displayInfo = new DisplayInfo();
            display.getDisplayInfo(displayInfo);
            if (mCurrentWindowCornerRadiusModeId == displayInfo.modeId) {
                return;
            }
            mBaseWindowCornerRadius = getCornerRadius(display);
            mCurrentWindowCornerRadiusModeId = displayInfo.modeId;
            TransitionLog.debug("OplusTransitionAnimationManager mBaseWindowCornerRadius=" + mBaseWindowCornerRadius
                    + ", mCurrentWindowCornerRadiusModeId =" + mCurrentWindowCornerRadiusModeId);
        }
    }

    /**
     * Each call registers a new receiver on mContext. Afterwards, removed packages are evicted
     * from AttributeCache so their cached attribute entries are not reused.
     */
    public void registerReceiverForPkgRemoved() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(new PackageRemovedReceiver(), filter);
    }

    /**
     * Forces alpha 1 when no animation was produced for a visible change that asked for a custom
     * animation.
     */
    public void setAlphaForCustom(TransitionInfo info,TransitionInfo.Change change,SurfaceControl.Transaction transaction,Animation a) {
        boolean isCustomAnimation = isCustomAnimaiton(info,change);
        boolean visible = visibleIfNeed(info,change);
         if (a == null && isCustomAnimation && visible) {
            transaction.setAlpha(change.getLeash(), DEFAULT_ALPHA_VALUE_ONE);
         }
    }

    /**
     * Returns false only for the default task display area, so that surface stays shown.
     */
    public boolean shouldHideSurface(TransitionInfo.Change change) {
        if (isDefaultTaskDisplayArea(change)) {
            TransitionLog.always("skip hide surface DefaultTaskDisplayArea on " + "shouldHideSurface.");
            return false;
        }
        return true;
    }

    /**
     * Applies only to a TRANSIT_TO_FRONT with more than three changes while
     * FLAG_FOLD_DISPLAY_ROTATION is set in the extension flags. In that case a non-home task
     * coming to front with flag 0x100000 should be shown. A null info counts as zero changes and
     * returns false.
     */
    public boolean showTargetLeashWhenMergeToRecentIfNeed(TransitionInfo info, TransitionInfo.Change change) {
        int changesSize = info != null ? info.getChanges().size() : 0;
        if (changesSize > 3 && info.getType() == TRANSIT_TO_FRONT) {
            int flags = getFlags(info);
            if ((flags & FLAG_FOLD_DISPLAY_ROTATION) == 0) {
                // no current fold display rotation change
                return false;
            }
            if (change.getTaskInfo() != null && change.getMode() == TRANSIT_TO_FRONT
                    && change.hasFlags(0x100000)
                    && change.getTaskInfo().getActivityType() != ACTIVITY_TYPE_HOME) {
                TransitionLog.debug("merge to recent force show :" + change);
                return true;
            }
        }
        return false;
    }

    /**
     * Forces alpha 1 under the same condition as visibleIfNeed, whatever animation was chosen.
     */
    public void updateAlphaIfNeed(TransitionInfo info,TransitionInfo.Change change,SurfaceControl.Transaction transaction) {
        if(visibleIfNeed(info,change)) {
            transaction.setAlpha(change.getLeash(), DEFAULT_ALPHA_VALUE_ONE);
            TransitionLog.debug("updateAlphaIfNeed 1  " + change.getLeash());
        }
    }

    /**
     * Unboxes the extension's Boolean result directly.
     */
    public boolean useOriginalAnimRes(TransitionInfo info) {
        return (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info,
                GET_USE_ORIGINAL_ANIM_RES, null);
    }

    /**
     * Needs at least three changes and treats the last one as the display root. It acts only if
     * that root is a display TRANSIT_CHANGE whose start and end rotations differ, and the
     * transition is closing or a seamless TRANSIT_CHANGE. It hides a closing task when the
     * launcher home task comes to front. It returns true whenever both were found, even if the
     * leash could not be hidden.
     */
    private boolean seamlessDisplayChangeToLauncher(TransitionInfo info, SurfaceControl.Transaction t) {
        if (info == null || info.getChanges() == null || info.getChanges().size() < 3) {
            return false;
        }

        int cSize = info.getChanges().size();
        List<TransitionInfo.Change> changes = info.getChanges();
        TransitionInfo.Change rootChng = changes.get(cSize - 1);

        if (rootChng != null && rootChng.hasFlags(TransitionInfo.FLAG_IS_DISPLAY)
                && rootChng.getMode() == TRANSIT_CHANGE && rootChng.getStartRotation()
                != rootChng.getEndRotation()) {
            if (!TransitionUtil.isClosingType(info.getType())
                    && (info.getType() != TRANSIT_CHANGE
                    || rootChng.getRotationAnimation() != ROTATION_ANIMATION_SEAMLESS)) {
                return false;
            }
            TransitionInfo.Change closingChild = null;
            boolean hasOpeningLauncher = false;
            boolean hasClosingTask = false;
            // Scanning from the end lets later, lower-index closing tasks overwrite closingChild,
            // so the task hidden is the closing one with the lowest index.
            for (int i = cSize - 1; i >= 0; --i) {
                TransitionInfo.Change chng = info.getChanges().get(i);
                if (chng == null || chng.getTaskInfo() == null) {
                    continue;
                }
                if (TransitionUtil.isClosingType(chng.getMode())) {
                    closingChild = chng;
                    hasClosingTask = true;
                } else if (chng.getMode() == TRANSIT_TO_FRONT
                        && chng.getTaskInfo().getActivityType() == ACTIVITY_TYPE_HOME) {
                    hasOpeningLauncher = true;
                }
            }

            if (hasOpeningLauncher && hasClosingTask && closingChild != null
                    && closingChild.getLeash() != null && closingChild.getLeash().isValid()) {
                TransitionLog.debug("seamlessDisplayChangeToLauncher hide task:" + closingChild);
                t.hide(closingChild.getLeash());
            }
            return hasClosingTask && hasOpeningLauncher;
        }
        return false;
    }

    /**
     * True for a closing transition with info flags 0x40 and 0x2000 both set, when some closing
     * task's bundle has KEY_HAS_BALL_ALLOW_SAW set to true. Every other case gives false.
     */
    public boolean shouldSkipSetupWallpaper(TransitionInfo info) {
        if (info == null || !TransitionUtil.isClosingType(info.getType())) {
            return false;
        }
        for (TransitionInfo.Change c : info.getChanges()) {
            if (c.getTaskInfo() != null && TransitionUtil.isClosingType(c.getMode())) {
                BaseBundle c_b = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(c);
                boolean hasAlertWindow = c_b != null ? c_b.getBoolean(KEY_HAS_BALL_ALLOW_SAW,
                        false) : false;
                if (hasAlertWindow && (info.getFlags() & 0x40) != 0
                        && (info.getFlags() & 0x2000) != 0) {
                    TransitionLog.always("shouldSkipSetupWallpaper to avoid it being hide, this task has permission"
                                    + " to show on lockscreen, " + c);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Changes are read in order. A change that is neither a task nor the wallpaper ends the check
     * with false, even if a later change would match. The first task or wallpaper change whose
     * bundle has the assist-stream key set to true gives true.
     */
    public static boolean isAssistStreamPageSwitch(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() == null && !change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                return false;
            }
            final BaseBundle infoBundle = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
            if (infoBundle != null && infoBundle.getBoolean(KEY_START_FROM_ASSIST_STREAM, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses delegation first when the user id recorded on the pending remote differs from the
     * transition's. After that come the global-search, browser swipe-up and assist-stream checks,
     * in that order. A null pending remote returns false before any reflection.
     */
    public boolean avoidDelegateToRemote(RemoteTransition pendingRemote, TransitionInfo info) {
        if (pendingRemote == null) {
            return false;
        }
        Integer transitionUserId = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(
                                info, GET_USER_ID_TRANSITION, null);
        int pendingRemoteUserId = (int)ReflectionUtils.methodInvoke(pendingRemote, 
            pendingRemote.getClass(), 
            GET_USER_ID_TRANSITION, null);
        if (transitionUserId != pendingRemoteUserId) {
            TransitionLog.debug(
            "transition: " + info.getDebugId() + " userid: " + transitionUserId
                    + " is different from pending remote userid: "
                    + pendingRemoteUserId
                    + "; pendingRemote: " + pendingRemote);
            return true;
        }
        if (avoidDelegateForGlobalSearch(pendingRemote, info)) {
                    TransitionLog.always("avoidDelegateForGlobalSearch true");
                    return true;
        }
        if (avoidDelegateForBrowserSwipeup(pendingRemote, info)) {
            TransitionLog.always("avoidDelegateForBrowserSwipeup true");
            return true;
        }
        if (avoidDelegateForAssistStream(pendingRemote, info)) {
            TransitionLog.always("avoidDelegateForAssistStream true");
            return true;
        }
        return false;
    }

    /**
     * True only for a transition with exactly one change that has an activity component and
     * search-package options of type 14, with a custom activity transition for the change's open
     * or close direction.
     */
    public boolean shouldKeepOverride(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        int size = info.getChanges().size();
        if (size == 1) {
            TransitionInfo.Change change = info.getChanges().get(0);
            TransitionInfo.AnimationOptions options = change.getAnimationOptions();
            
            if (options == null || TextUtils.isEmpty(options.getPackageName())) {
                return false;
            }
            if (PKG_GLOBAL_SEARCH.contains(options.getPackageName())) {
                int type =  options.getType();
                boolean isOpen =  TransitionUtil.isOpeningType(change.getMode());
                if (change.getActivityComponent() != null && type == 14 && options.getCustomActivityTransition(isOpen) != null) {
                    TransitionLog.always("shouldKeepOverride because only a change");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks closing transitions only, in change order. A change that is neither a task nor the
     * wallpaper returns false at once. Any earlier task or wallpaper change started from global
     * search returns true when the remote's debug name is the client-home one.
     */
    private boolean avoidDelegateForGlobalSearch(RemoteTransition pendingRemote, TransitionInfo info) {
        if (pendingRemote == null || info == null || !TransitionUtil.isClosingType(info.getType())) {
            return false;
        }
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() != null || change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                final BaseBundle c_b = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
                final boolean attachedToGlobalSearch = c_b != null ? c_b.getBoolean(KEY_START_FROM_GLOBAL_SEARCH, false) : false;
                if (attachedToGlobalSearch && (LAUNCHER_UNITY_START_DEBUG_NAME.equals(pendingRemote.getDebugName())))  {
                    return true;
                }
            } else {
               return false;
            }
        }
        return false;
    }

    /**
     * Inner, non-static class, so each receiver keeps a reference to the controller that created
     * it.
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getData() != null
                    && Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // Package-removed broadcasts carry a package: URI, whose scheme-specific part is
                // the package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                AttributeCache ac = AttributeCache.instance();
                TransitionLog.debug("onReceive, package removed, pkgName = " + pkgName + ", ac = " + ac);
                if (ac != null && pkgName != null) {
                    ac.removePackage(pkgName);
                }
            }
        }
    }
}
