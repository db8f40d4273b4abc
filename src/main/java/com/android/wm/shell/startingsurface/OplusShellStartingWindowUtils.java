/*
 * Static helpers for the shell's starting window: log wrappers gated by a system property, a
 * reflective field reader, casts from starting-window info to its extended form, and LAB-based
 * darkening of a background color. All settings are static finals read from system properties or
 * the feature config once, when the class initializes, so changing a property has no effect on an
 * already loaded class. makeDark reads the dark-mode lightness cap from the context's
 * configuration and hands it to makeColorBackground, which does the color math. Callers need no
 * setup or call order.
 */
package com.android.wm.shell.startingsurface;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Slog;
import android.window.OplusStartingWindowExtendedInfo;
import android.window.StartingWindowInfo;

import com.android.internal.graphics.ColorUtils;
import com.google.android.collect.Sets;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.util.OplusTypeCastingHelper;

import java.lang.reflect.Field;
import java.util.Set;

public class OplusShellStartingWindowUtils {

    private static final String TAG = "OplusShellStartingWindowManager";

    private static final float COLOR_SALT = 50.0F;
    private static final boolean PROTO_LOG_ABNORMAL = true;

    public static final String OPLUS_ANIMATION_LEVEL_PROP = "persist.sys.oplus.anim_level";
    public static final int ANIMATION_LEVEL_UNSET = 0;
    public static final int ANIMATION_LEVEL_HIGH = 1;
    public static final int ANIMATION_LEVEL_MID = 2;

    /**
     * Read once at class load; true only when the debug property is set, default false.
     */
    public static final boolean DISABLE_OPLUS_STARTING_WINDOW =
            SystemProperties.getBoolean("persist.debug.shell_starting_window.disable_oplus", false);

    /**
     * Raw animation level from the property, ANIMATION_LEVEL_UNSET (0) when the property is
     * absent; the flags below test it against levels 1 to 4.
     */
    public static final int S_ANIMATION_LEVEL =
            SystemProperties.getInt(OPLUS_ANIMATION_LEVEL_PROP, ANIMATION_LEVEL_UNSET);

    public static final boolean DEBUG_ADAPTIVE_SMOOTH_ANIM_PROP = SystemProperties.getBoolean(
            "persist.wm.debug.light_os_smooth_anim", false);
    /**
     * True when either the debug property or the device feature is present; every level flag below
     * also requires this, so with it false they are all false whatever the level.
     */
    public static final boolean ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION =
            DEBUG_ADAPTIVE_SMOOTH_ANIM_PROP
            || OplusFeatureConfigManager.getInstance().hasFeature(
                    "oplus.software.adaptive_smooth_animation");
    /**
     * Set for levels 1 and 2 only, e.g. level 2 with the feature gives true, level 3 gives false.
     */
    public static final boolean HIGH_PERFORMANCE_ANIM_LEVEL = ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION
            && (S_ANIMATION_LEVEL == ANIMATION_LEVEL_HIGH
            || S_ANIMATION_LEVEL == ANIMATION_LEVEL_MID);
    public static final boolean LIGHT_OS_ANIM_LEVEL;
    public static final boolean LIGHT_OS_ANIM_LEVEL_MID;
    public static final int ANIMATION_LEVEL_LIGHT_HIGH = 3;
    public static final int ANIMATION_LEVEL_LIGHT_MID = 4;

    static {

        // This block runs after S_ANIMATION_LEVEL and ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION are
        // set, since static initializers run in textual order; the light levels 3 and 4 are
        // compile-time constants, so their later declaration does not matter.
        LIGHT_OS_ANIM_LEVEL = ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION
                && (S_ANIMATION_LEVEL == ANIMATION_LEVEL_LIGHT_HIGH
                        || S_ANIMATION_LEVEL == ANIMATION_LEVEL_LIGHT_MID);
        // Narrower than LIGHT_OS_ANIM_LEVEL: level 4 sets both flags, level 3 sets only
        // LIGHT_OS_ANIM_LEVEL.
        LIGHT_OS_ANIM_LEVEL_MID = ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION
                && (S_ANIMATION_LEVEL == ANIMATION_LEVEL_LIGHT_MID);
    }

    /**
     * Reads the same property as DEBUG_ADAPTIVE_SMOOTH_ANIM_PROP, so the two debug flags always
     * hold the same value.
     */
    public static final boolean DEBUG_LIGHT_OS_SMOOTH_ANIM_PROP =
            SystemProperties.getBoolean("persist.wm.debug.light_os_smooth_anim", false);
    public static final boolean ENABLE_LIGHT_OS_SMOOTH_ANIM_TRANSITION =
            DEBUG_LIGHT_OS_SMOOTH_ANIM_PROP
            || OplusFeatureConfigManager.getInstance().hasFeature(
                    "oplus.software.light_os_smooth_anim");
    /**
     * Gates every ...IfNeeded logger and the trace in needKeepStyleWithLauncherIcon; default false
     * keeps those quiet.
     */
    private static final boolean DEBUG_PANIC =
            SystemProperties.getBoolean("persist.sys.assert.panic", false);
    /**
     * Package names matched by exact string in isPresetApp, together with PRIV_APPS.
     */
    private static final Set<String> SYSTEM_APPS = Sets.newHashSet(
            "com.android.launcher",
            "com.android.systemui",
            "com.android.incallui",
            "com.android.settings",
            "com.android.settings.intelligence",
            "com.android.browser",
            "com.android.phone",
            "com.android.wallpaper.livepicker",
            "com.android.calculator2",
            "com.android.calendar",
            "com.android.contacts",
            "com.android.mms",
            "com.android.stk",
            "com.android.packageinstaller",
            "com.android.permissioncontroller",
            "com.finshell.wallet",
            "com.redteamobile.roaming",
            "com.android.nfc",
            "com.market.heydemo",
            "com.android.fmradio",
            "com.nearme.gamecenter"
    );
    private static final Set<String> PRIV_APPS = Sets.newHashSet(
            "com.amazon.mShop.android.shopping",
            "com.minsvyaz.applist",
            "com.jakarta.baca.lite",
            "com.epi",
            "com.bstar.intl",
            "com.booking",
            "com.byjus.thelearningapp",
            "com.eterno",
            "com.facebook.katana",
            "com.flipkart.android",
            "world.social.group.video.share",
            "com.eterno.shortvideos",
            "com.msd.JTClient",
            "com.kwai.kuaishou.video.live",
            "com.kwai.video",
            "com.lazada.android",
            "com.linkedin.android",
            "com.igg.android.lordsmobile",
            "in.mohalla.video",
            "com.phonepe.app",
            "com.cardfeed.video_public",
            "in.mohalla.sharechat",
            "com.shopee.id",
            "com.shopee.my",
            "com.shopee.ph",
            "com.shopee.sg",
            "com.shopee.th",
            "com.shopee.vn",
            "com.kwai.bulldog",
            "com.snapchat.android",
            "com.spotify.music",
            "com.ss.android.ugc.trill",
            "com.zhiliaoapp.musically",
            "com.truecaller",
            "com.twitter.android",
            "com.xb.topnews",
            "ru.yandex.searchplugin",
            "com.yandex.browser",
            "com.zing.zalo",
            "com.zing.mp3",
            "in.amazon.mShop.android.shopping",
            "com.netflix.mediaclient"
    );

    public static void logD(String msg) {
        Slog.d(TAG, msg);
    }

    public static void logD(String msg, Throwable tr) {
        Slog.d(TAG, msg, tr);
    }

    /**
     * Returns null whenever the cast does not produce an extended info object.
     */
    public static IBinder getAppToken(StartingWindowInfo windowInfo) {
        OplusStartingWindowExtendedInfo extendedInfo =
                typeCasting(OplusStartingWindowExtendedInfo.class, null);
        return extendedInfo != null ? extendedInfo.a : null;
    }

    public static boolean isNotSupportNightMode(StartingWindowInfo windowInfo) {
        if (windowInfo == null) {
            return false;
        }
        OplusStartingWindowExtendedInfo extendedInfo =
                typeCasting(OplusStartingWindowExtendedInfo.class, null);
        if (extendedInfo == null) {
            return false;
        }
        return extendedInfo.i;
    }

    public static boolean isNightMode(StartingWindowInfo windowInfo) {
        if (windowInfo == null) {
            return false;
        }
        // The configuration's night flag is the result when no extended info is available;
        // otherwise the extended info decides, as below.
        boolean isNightMode = windowInfo.a.getConfiguration().isNightModeActive();
        OplusStartingWindowExtendedInfo extendedInfo =
                typeCasting(OplusStartingWindowExtendedInfo.class, null);
        if (extendedInfo == null) {
            return isNightMode;
        }
        if (isNightMode) {
            return !extendedInfo.d() && !extendedInfo.g();
        } else {
            return extendedInfo.f();
        }
    }

    public static boolean isForceNightMode(StartingWindowInfo windowInfo) {
        if (windowInfo == null) {
            return false;
        }
        OplusStartingWindowExtendedInfo extendedInfo =
                typeCasting(OplusStartingWindowExtendedInfo.class, null);
        if (extendedInfo == null) {
            return false;
        }
        return extendedInfo.h;
    }

    /**
     * Returns null rather than throwing when object is null or of another type, which is why each
     * caller checks the result for null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T typeCasting(Class<T> clazz, Object object) {
        return clazz.isInstance(object) ? (T) object : null;
    }

    /**
     * Reads a field that may be private or declared on a superclass of who's runtime class, by
     * naming the declaring class explicitly. getDeclaredField finds only fields declared on
     * exactly that class, not inherited ones. Any failure, such as an unknown class, a missing
     * field or who not being an instance of that class, is logged and yields null. Because T is
     * erased, a wrong T is not caught here but fails with ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSuperField(Object who, String field, String className) {
        if (who == null || field == null || className == null) {
            logD("getSuperField: invalid params");
            return null;
        }
        T t = null;
        try {
            Class<?> clazz = Class.forName(className);
            Field declaredField = clazz.getDeclaredField(field);
            declaredField.setAccessible(true);
            t = (T) declaredField.get(who);
        } catch (Exception e) {
            logD("getSuperField: failed " + e);
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Empty or null names are never preset; otherwise membership in either list.
     */
    private static boolean isPresetApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return SYSTEM_APPS.contains(packageName) || PRIV_APPS.contains(packageName);
    }

    /**
     * A custom icon takes precedence: it gives false even when forceBigIcon is true; otherwise the
     * result is just forceBigIcon.
     */
    public static boolean needKeepStyleWithLauncherIcon(ActivityInfo info, boolean themedIcon,
            boolean customIcon, boolean forceBigIcon) {
        String packageName = info.applicationInfo.packageName;
        if (DEBUG_PANIC) {
            Slog.d(TAG, "needKeepStyleWithLauncherIcon " + packageName + ", isForceBigIcon = "
                    + forceBigIcon);
        }
        if (customIcon) {
            return false;
        }
        return forceBigIcon;
    }

    public static void enableShellProtoLog(String... enableGroups) {

    }

    /**
     * Works in CIE LAB, where L runs from 0 to 100. Colors with L at most 50 come back unchanged.
     * For lighter ones, percentage = (100 - L) / 50 maps L 50 to 1 and L 100 to 0, and the new L
     * slides from 50 down to maxLightness, e.g. L 80 with maxLightness 30 gives 0.4 and (50 - 30)
     * * 0.4 + 30 = 38. With maxLightness -1, L is mirrored instead, so 80 becomes 20. The a and b
     * channels and the original alpha are kept.
     */
    public static int makeColorBackground(int color, float maxLightness) {
        double[] colorLAB = new double[3];
        ColorUtils.colorToLAB(color, colorLAB);
        // Equivalent to L > 50.
        if (100 - colorLAB[0] < colorLAB[0]) {
            double percentage = (100 - colorLAB[0]) / 50;
            if (maxLightness != -1) {
                colorLAB[0] = (50 - maxLightness) * percentage + maxLightness;
            } else {
                colorLAB[0] = 100 - colorLAB[0];
            }
            int targetColor = ColorUtils.LABToColor(colorLAB[0], colorLAB[1], colorLAB[2]);
            // LABToColor produces an opaque color, so the source alpha is put back explicitly.
            int alpha = Color.alpha(color);
            color = Color.argb(alpha,
                    Color.red(targetColor),
                    Color.green(targetColor),
                    Color.blue(targetColor));
        }
        return color;
    }

    /**
     * maxLightness stays 0 when the configuration is not an OplusBaseConfiguration; with 0, a
     * color at L 80 goes to 50 * 0.4 = 20.
     */
    public static int makeDark(Context context, int color) {
        float maxLightness = 0;
        Configuration configuration = context.getResources().getConfiguration();
        OplusBaseConfiguration oplusBaseConfiguration =
                (OplusBaseConfiguration) OplusTypeCastingHelper.typeCasting(
                OplusBaseConfiguration.class,
                configuration
        );
        if (oplusBaseConfiguration != null) {
            maxLightness = oplusBaseConfiguration.getOplusExtraConfiguration()
                    .mDarkModeBackgroundMaxL;
        }
        return makeColorBackground(color, maxLightness);
    }


    /**
     * Formatting is skipped entirely when DEBUG_PANIC is false, so args are never converted in
     * that case.
     */
    public static void formatLogDIfNeeded(String format, Object... args) {
        if (DEBUG_PANIC) {
            formatLogD(format, args);
        }
    }

    /**
     * A null format logs nothing. A format that does not match its args is caught and logged as a
     * warning rather than thrown to the caller.
     */
    public static void formatLogD(String format, Object... args) {
        if (format == null) {
            return;
        }
        try {
            Slog.d(TAG, String.format(format, args));
        } catch (Exception e) {
            Slog.w(TAG, "format error.", e);
        }
    }

    public static void logDIfNeeded(String msg) {
        if (DEBUG_PANIC) {
            logD(msg);
        }
    }

}
