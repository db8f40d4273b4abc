/*
 * Keeps one Info snapshot of the display the launcher uses, covering size, rotation, density, font
 * scale, navigation mode and bounds. It rebuilds the snapshot when the configuration changes or
 * the context moves to another display. updateDisplayInfo compares the new snapshot with the old
 * field by field, turns each difference into a CHANGE_ bit and passes the combined flags to every
 * listener. clearCache replaces the snapshot without telling anyone. Static helpers read the
 * shared instance from INSTANCE, and hasNavigationBar depends on sAppContext, which is set only
 * once the first instance has been built.
 */
package com.android.launcher3.util;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.oplus.basecommon.util.WindowBounds;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the state of the display the launcher shows on (size, rotation, density, navigation
 * mode) and tells its listeners what changed.
 */
public class DisplayController implements ComponentCallbacks {

    /**
     * One shared instance, built through the private constructor below.
     */
    public static final MainThreadInitializedObject<DisplayController> INSTANCE =
            new MainThreadInitializedObject<>(DisplayController::new);

    /**
     * Bit flags, so several changes fit in one int; CHANGE_ALL sets all five bits (31).
     */
    public static final int CHANGE_ACTIVE_SCREEN = 1 << 0;
    public static final int CHANGE_ROTATION = 1 << 1;
    public static final int CHANGE_DENSITY = 1 << 2;
    public static final int CHANGE_SUPPORTED_BOUNDS = 1 << 3;
    public static final int CHANGE_NAVIGATION_MODE = 1 << 4;
    public static final int CHANGE_ALL = CHANGE_ACTIVE_SCREEN | CHANGE_ROTATION
            | CHANGE_DENSITY | CHANGE_SUPPORTED_BOUNDS | CHANGE_NAVIGATION_MODE;

    private static final String NAV_MODE_KEY = "navigation_mode";
    /**
     * Smallest side, in dp, from which bounds count as a tablet.
     */
    private static final float MIN_TABLET_WIDTH = 600;

    /** How the user navigates: buttons or gestures. */
    public enum NavigationMode {
        /**
         * resValue matches the navigation_mode setting values 0, 1 and 2; THREE_BUTTONS_GESTURE
         * shares 0 with THREE_BUTTONS.
         */
        THREE_BUTTONS(false, 0),
        TWO_BUTTONS(true, 1),
        NO_BUTTON(true, 2),
        /** Three buttons with the swipe gestures kept on. */
        THREE_BUTTONS_GESTURE(true, 0);

        /** Whether the mode takes gestures; three-button mode does while the corner assistant is on. */
        public boolean hasGestures;
        public final int resValue;

        NavigationMode(boolean hasGestures, int resValue) {
            this.hasGestures = hasGestures;
            this.resValue = resValue;
        }

        /**
         * hasGestures lives on a shared enum constant, so a change is seen everywhere that mode is
         * used.
         */
        public void setGestures(boolean hasGestures) {
            this.hasGestures = hasGestures;
        }
    }

    /** Told when the display info changes, with the CHANGE_* flags of what changed. */
    public interface DisplayInfoChangeListener {
        void onDisplayInfoChanged(Context context, Info info, int flags);
    }

    /**
     * Set by the constructor so that static helpers without a context can reach the instance.
     */
    private static Context sAppContext;

    private Context mContext;
    private final CopyOnWriteArrayList<DisplayInfoChangeListener> mListeners =
            new CopyOnWriteArrayList<>();
    private Info mInfo;

    private DisplayController(Context context) {
        // Falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        sAppContext = mContext;
        mInfo = new Info(mContext);
        // Configuration changes then arrive through onConfigurationChanged.
        mContext.registerComponentCallbacks(this);
    }

    /** The navigation mode of the device. */
    public static NavigationMode getNavigationMode(Context context) {
        return INSTANCE.get(context).getInfo().navigationMode;
    }

    /** Whether the navigation bar (buttons) is shown rather than gestures. */
    public static boolean hasNavigationBar() {
        // False until an instance has been created, since sAppContext is null before that; both
        // two-button and three-button modes count as having a bar.
        return sAppContext != null
                && INSTANCE.get(sAppContext).getInfo().navigationMode
                        != NavigationMode.NO_BUTTON;
    }

    /** Whether the taskbar hides itself (transient) rather than staying pinned. */
    public static boolean isTransientTaskbar(Context context) {
        return INSTANCE.get(context).getInfo().isTransientTaskbar();
    }

    /** Whether the launcher of this context runs on a display other than the default one. */
    public static boolean isInMultiScreenMode(Context context) {
        // Uses the id read in Info, which is the default display when no window manager is
        // available.
        return INSTANCE.get(context).getInfo().displayId != Display.DEFAULT_DISPLAY;
    }

    public boolean isInThreeButtonMode() {
        return mInfo.navigationMode == NavigationMode.THREE_BUTTONS;
    }

    public Info getInfo() {
        return mInfo;
    }

    /** The info of the display as the context sees it now. */
    public Info getInfo(Context context) {
        // Builds a fresh snapshot on each call; it is neither stored nor compared with the current
        // one.
        return new Info(context);
    }

    /** Drops the info kept: it is read again from the display (listeners are not told). */
    public void clearCache() {
        // Built from mContext, which may be a window context after updateWindowContext.
        mInfo = new Info(mContext);
    }

    /** The current rotation of the display. */
    public int getRotation() {
        return mInfo.rotation;
    }

    /** The current rotation of the display the context is on. */
    public static int getRotation(Context context) {
        return INSTANCE.get(context).getRotation();
    }

    public Context getContext() {
        return mContext;
    }

    /** Follows a window context (of the display the launcher moved to). */
    public void updateWindowContext(Context windowContext) {
        // A null context is ignored and the previous one is kept.
        if (windowContext != null) {
            mContext = windowContext;
            handleInfoChange();
        }
    }

    public void addChangeListener(DisplayInfoChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeChangeListener(DisplayInfoChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        handleInfoChange();
    }

    @Override
    public void onLowMemory() {
    }

    /** Reads the display again and tells the listeners what changed. */
    public void handleInfoChange() {
        updateDisplayInfo(false);
    }

    /**
     * Reads the display again and tells the listeners what changed (everything, when forced).
     * @return whether the listeners were told
     */
    public boolean updateDisplayInfo(boolean forceUpdate) {
        Info oldInfo = mInfo;
        Info newInfo = new Info(mContext);
        int change = 0;
        // Each differing field sets its own bit; if both size and rotation differ, change is 1 | 2
        // = 3.
        if (!newInfo.currentSize.equals(oldInfo.currentSize)) {
            change |= CHANGE_ACTIVE_SCREEN;
        }
        if (newInfo.rotation != oldInfo.rotation) {
            change |= CHANGE_ROTATION;
        }
        // A font scale change is reported as CHANGE_DENSITY, since it has no flag of its own.
        if (newInfo.densityDpi != oldInfo.densityDpi || newInfo.fontScale != oldInfo.fontScale) {
            change |= CHANGE_DENSITY;
        }
        if (newInfo.navigationMode != oldInfo.navigationMode) {
            change |= CHANGE_NAVIGATION_MODE;
        }
        if (!newInfo.supportedBounds.equals(oldInfo.supportedBounds)) {
            change |= CHANGE_SUPPORTED_BOUNDS;
        }
        // Forcing reports every flag even when nothing differs, so listeners re-read all values.
        if (forceUpdate) {
            change = CHANGE_ALL;
        }
        // The snapshot is replaced before listeners run, so getInfo inside a callback returns the
        // new one.
        mInfo = newInfo;
        if (change != 0) {
            // The copy-on-write list lets a listener add or remove listeners during this loop.
            for (DisplayInfoChangeListener listener : mListeners) {
                listener.onDisplayInfoChanged(mContext, newInfo, change);
            }
        }
        return change != 0;
    }

    public void dump(String prefix, PrintWriter pw) {
        pw.println(prefix + "DisplayController.Info:");
        pw.println(prefix + "  currentSize=" + mInfo.currentSize);
        pw.println(prefix + "  rotation=" + mInfo.rotation);
        pw.println(prefix + "  densityDpi=" + mInfo.densityDpi);
        pw.println(prefix + "  fontScale=" + mInfo.fontScale);
        pw.println(prefix + "  navigationMode=" + mInfo.navigationMode);
    }

    public void dump(PrintWriter pw) {
        pw.println("DisplayController.Info:");
        pw.println("  currentSize=" + mInfo.currentSize);
        pw.println("  rotation=" + mInfo.rotation);
        pw.println("  densityDpi=" + mInfo.densityDpi);
        pw.println("  fontScale=" + mInfo.fontScale);
        pw.println("  navigationMode=" + mInfo.navigationMode);
    }

    /**
     * What is known of one display.
     */
    public static class Info {

        public final Point currentSize;
        public final int rotation;
        public final int densityDpi;
        public final float fontScale;
        public final NavigationMode navigationMode;
        public final Set<WindowBounds> supportedBounds;
        /** The display metrics this info was built with; its own copy, so it can be adjusted. */
        public DisplayMetrics metrics = new DisplayMetrics();
        /** The id of the display this info describes. */
        public final Integer displayId;
        /**
         * The current size over the physical size of the display mode (the factor that takes a
         * position in physical pixels to current ones), or -1 when it is unknown.
         */
        public final float physicalPixelDisplayRatio;

        public Info(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            this.metrics.setTo(metrics);
            Configuration config = context.getResources().getConfiguration();
            WindowManager wm = context.getSystemService(WindowManager.class);
            Rect bounds;
            int rot = 0;
            int id = Display.DEFAULT_DISPLAY;
            float ratio = -1f;
            if (wm != null) {
                // Maximum window metrics give the largest bounds a window can take on this
                // display, not the launcher window's own size.
                WindowMetrics windowMetrics = wm.getMaximumWindowMetrics();
                bounds = new Rect(windowMetrics.getBounds());
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    rot = display.getRotation();
                    id = display.getDisplayId();
                    Display.Mode mode = display.getMode();
                    int physicalSmallSide = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
                    // Guards the division, so a mode reporting 0 leaves the ratio at -1. For
                    // example, bounds of 1080x2400 on a 1440x3200 panel give 1080 / 1440 = 0.75.
                    if (physicalSmallSide > 0) {
                        ratio = Math.min(bounds.width(), bounds.height()) / (float) physicalSmallSide;
                    }
                }
            } else {
                // Without a window manager, the size comes from the display metrics and the
                // rotation stays 0.
                bounds = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            }
            currentSize = new Point(bounds.width(), bounds.height());
            rotation = rot;
            displayId = id;
            physicalPixelDisplayRatio = ratio;
            // A zero configuration density falls back to the metrics density.
            densityDpi = config.densityDpi != 0 ? config.densityDpi : metrics.densityDpi;
            fontScale = config.fontScale;
            // A missing setting reads as 0; every value other than 1 or 2 maps to THREE_BUTTONS.
            int mode = Settings.Secure.getInt(context.getContentResolver(), NAV_MODE_KEY, 0);
            navigationMode = mode == 2 ? NavigationMode.NO_BUTTON
                    : mode == 1 ? NavigationMode.TWO_BUTTONS : NavigationMode.THREE_BUTTONS;
            // The window bounds of the current rotation; the profiles are made for it.
            supportedBounds = Collections.singleton(new WindowBounds(bounds, new Rect(), rot));
        }

        public int getDensityDpi() {
            return densityDpi;
        }

        /** The smallest side of the bounds, in dp. */
        public float smallestSizeDp(WindowBounds bounds) {
            // Converts pixels to dp with 160 dpi as the baseline: 1080 px at 420 dpi is 1080 * 160
            // / 420 ≈ 411 dp, below the 600 dp tablet limit.
            return Math.min(bounds.bounds.width(), bounds.bounds.height())
                    * (float) DisplayMetrics.DENSITY_DEFAULT / densityDpi;
        }

        public boolean isTablet(WindowBounds bounds) {
            return smallestSizeDp(bounds) >= MIN_TABLET_WIDTH;
        }

        /** Gesture navigation on a tablet: the taskbar hides itself. */
        public boolean isTransientTaskbar() {
            // Only gesture navigation can have a transient taskbar; both button modes return
            // false.
            if (navigationMode != NavigationMode.NO_BUTTON) {
                return false;
            }
            // The constructor puts one entry in supportedBounds, so this tests the current bounds.
            for (WindowBounds bounds : supportedBounds) {
                if (isTablet(bounds)) {
                    return true;
                }
            }
            return false;
        }

        /** Equal apart from what switching the simple mode changes (none of the display). */
        public boolean equalsForSimpleModeSwitch(Info other) {
            // Leaves out rotation and navigation mode, which equals adds on top.
            return other != null && currentSize.equals(other.currentSize)
                    && densityDpi == other.densityDpi && fontScale == other.fontScale
                    && supportedBounds.equals(other.supportedBounds);
        }

        @Override
        public int hashCode() {
            // Hashes only fields that equals also compares, so equal infos share a hash.
            return Objects.hash(currentSize, densityDpi, fontScale, supportedBounds);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Info)) {
                return false;
            }
            Info other = (Info) obj;
            return equalsForSimpleModeSwitch(other) && rotation == other.rotation
                    && navigationMode == other.navigationMode;
        }

        @Override
        public String toString() {
            return "Info{currentSize=" + currentSize + ", rotation=" + rotation + ", densityDpi="
                    + densityDpi + ", fontScale=" + fontScale + ", navigationMode="
                    + navigationMode + "}";
        }
    }
}
