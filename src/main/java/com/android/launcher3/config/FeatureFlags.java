/*
 * Holds launcher switches as static BooleanFlag instances, each starting at the default given here
 * and read through get(). A value changes only through the package-private set, so code outside
 * this package can read flags but not change them. updateTaskbarFlag is the only shown call that
 * changes a flag: it copies the device's taskbar support into ENABLE_ALL_APPS_IN_TASKBAR, which
 * reads false until it runs.
 */
package com.android.launcher3.config;

import com.android.common.config.FeatureOption;

/** Defines a set of flags used to control various launcher behaviors. */
public final class FeatureFlags {

    /**
     * Private so that nothing creates instances; everything here is static.
     */
    private FeatureFlags() {
    }

    /** A launcher behavior that is on or off. */
    public static class BooleanFlag {
        public final String key;
        /**
         * Protected so that a subclass can hold or change the value its own way.
         */
        protected boolean mCurrentValue;

        public BooleanFlag(String key, boolean defaultValue) {
            this.key = key;
            mCurrentValue = defaultValue;
        }

        public boolean get() {
            return mCurrentValue;
        }

        void set(boolean value) {
            mCurrentValue = value;
        }

        @Override
        public String toString() {
            // For example, a flag with key "A" that is on prints as "A=true".
            return key + "=" + mCurrentValue;
        }
    }

    public static final BooleanFlag ENABLE_QUICKSTEP_LIVE_TILE =
            new BooleanFlag("ENABLE_QUICKSTEP_LIVE_TILE", true);
    public static final BooleanFlag FOLDER_NAME_SUGGEST = new BooleanFlag("FOLDER_NAME_SUGGEST", false);
    public static final BooleanFlag ENABLE_DEVICE_SEARCH = new BooleanFlag("ENABLE_DEVICE_SEARCH", false);
    public static final BooleanFlag SEPARATE_RECENTS_ACTIVITY =
            new BooleanFlag("SEPARATE_RECENTS_ACTIVITY", false);
    public static final BooleanFlag PROMISE_APPS_IN_ALL_APPS =
            new BooleanFlag("PROMISE_APPS_IN_ALL_APPS", false);
    public static final BooleanFlag ENABLE_GRID_RECNETS_ADAPTIVE_WIDTH =
            new BooleanFlag("ENABLE_GRID_RECNETS_ADAPTIVE_WIDTH", false);
    public static final BooleanFlag ENABLE_ALL_APPS_IN_TASKBAR =
            new BooleanFlag("ENABLE_ALL_APPS_IN_TASKBAR", false);
    public static final BooleanFlag ASSISTANT_GIVES_LAUNCHER_FOCUS =
            new BooleanFlag("ASSISTANT_GIVES_LAUNCHER_FOCUS", false);

    /** All apps in the taskbar follow whether the device has a taskbar. */
    public static void updateTaskbarFlag() {
        // Calling this again later re-reads the platform option, so the flag follows any change
        // there.
        ENABLE_ALL_APPS_IN_TASKBAR.set(FeatureOption.getSIsSupportTaskBar());
    }
}
