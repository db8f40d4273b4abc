/*
 * Takes the display's initial density from the window manager, or the stable device density when
 * that fails. It applies that density to contexts, either as a copy or in place. An instance
 * computes the density of each display-size step once and finds the step the system resources use
 * now. A static default-display context is built lazily under the class lock, and
 * setForcedDisplayDensity changes the density the system applies to a display.
 */
package com.android.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import java.util.Arrays;

/**
 * The launcher lays itself out at the display's default (initial) density, whatever display size
 * the user picked: contexts with that density, the density values of the display-size steps, and
 * the forced density of a display.
 */
public class DisplayDensityUtils {
    /** Display size steps below and above the default, as in the system display-size setting. */
    private static final float[] SCALES = {0.85f, 1.0f, 1.09f, 1.18f, 1.27f};
    /**
     * SCALES[1] is 1.0, so this step uses the default density as is instead of multiplying it.
     */
    private static final int DEFAULT_INDEX = 1;

    /**
     * Shared by all callers and written only by updateDefaultDisplayContext under the class lock.
     */
    private static Context sDefaultDisplayContext;

    private final int[] mValues;
    private final int mCurrentIndex;

    public DisplayDensityUtils(Context context) {
        int defaultDensity = getDefaultDisplayDensity(context);
        int current = getDpiFromSystemResource();
        int[] values = new int[SCALES.length];
        int index = -1;
        for (int i = 0; i < SCALES.length; i++) {
            // Other steps truncate toward zero: a default of 410 gives 348, 410, 446, 483 and 520,
            // so a current 446 yields index 2 while 450 matches none and leaves -1.
            values[i] = i == DEFAULT_INDEX ? defaultDensity : (int) (defaultDensity * SCALES[i]);
            // When two steps truncate to the same value, the later index wins.
            if (values[i] == current) {
                index = i;
            }
        }
        mValues = values;
        mCurrentIndex = index;
    }

    public int[] getValues() {
        // Returns a copy, so callers can't alter the values this instance matched against.
        return Arrays.copyOf(mValues, mValues.length);
    }

    /** Index of the current density in {@link #getValues()}, -1 when it is none of them. */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** The density the default display started with, before any display-size change. */
    public static int getDefaultDisplayDensity(Context context) {
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            if (wm != null) {
                int density = wm.getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
                if (density > 0) {
                    return density;
                }
            }
        } catch (Exception | LinkageError e) {
            // no window manager here: fall back to the stable density below
        }
        // Reached when the service is missing, throws, or reports zero or less.
        return getSystemDpi();
    }

    public static int getSystemDpi() {
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /** The density the system resources use now (the user's display size). */
    public static int getDpiFromSystemResource() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public static boolean isHighResolutionDisplay() {
        // Uses the stable density, so a larger display size chosen by the user doesn't make this
        // true by itself.
        return getSystemDpi() > DisplayMetrics.DENSITY_XXHIGH;
    }

    /** The context itself when it already has the default density, else a copy that has it. */
    public static Context getFixedDensityContext(Context context) {
        if (context == null) {
            return null;
        }
        int density = getDefaultDisplayDensity(context);
        Configuration config = context.getResources().getConfiguration();
        if (config.densityDpi == density) {
            return context;
        }
        // Copying the configuration leaves the given context's own configuration as it was.
        Configuration fixed = new Configuration(config);
        fixed.densityDpi = density;
        return context.createConfigurationContext(fixed);
    }

    /** Puts the default density into the context's own resources. */
    @SuppressWarnings("deprecation")
    public static void fixDensityForContext(Context context) {
        if (context == null) {
            return;
        }
        int density = getDefaultDisplayDensity(context);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (config.densityDpi != density) {
            Configuration fixed = new Configuration(config);
            fixed.densityDpi = density;
            // Unlike getFixedDensityContext, this changes the context's Resources in place, so
            // later lookups through them use the default density.
            res.updateConfiguration(fixed, res.getDisplayMetrics());
        }
    }

    /** A default-density context of the default display, kept until the next update. */
    public static synchronized Context getDefaultDisplayContext(Context context) {
        if (sDefaultDisplayContext == null) {
            // A null context leaves the field null, so the next call tries to build it again.
            updateDefaultDisplayContext(context);
        }
        return sDefaultDisplayContext;
    }

    public static synchronized void updateDefaultDisplayContext(Context context) {
        if (context == null) {
            return;
        }
        Context displayContext = context;
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        Display display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            // Without a display manager or default display, the given context serves as the base
            // instead.
            displayContext = context.createDisplayContext(display);
        }
        sDefaultDisplayContext = getFixedDensityContext(displayContext);
    }

    public static synchronized Context getDefDisplayContextAfterUpdate(Context context) {
        // Always rebuilds; a null context keeps the previous value and returns it.
        updateDefaultDisplayContext(context);
        return sDefaultDisplayContext;
    }

    /** Forces a display's density; 0 or less clears the forced density. */
    public static void setForcedDisplayDensity(int displayId, int density) {
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            if (wm == null) {
                return;
            }
            if (density > 0) {
                // Applies to the calling process's user as given by UserHandle.myUserId.
                wm.setForcedDisplayDensityForUser(displayId, density, UserHandle.myUserId());
            } else {
                wm.clearForcedDisplayDensityForUser(displayId, UserHandle.myUserId());
            }
        } catch (Exception e) {
            // Failures are logged at warning level and not rethrown, so the caller can't tell
            // whether the density changed.
            android.util.Log.w("DisplayDensityUtils", "setForcedDisplayDensity failed", e);
        }
    }
}
