/*
 * Holds the device state that touch handling reads when a gesture begins. The navigation mode, PiP
 * and setup state come in through setters. System UI state arrives as one bit field from
 * setSystemUiFlags, and each panel or mode check tests a single bit of it. Gesture regions are
 * copied into regions owned here, and the event checks test the event's truncated coordinates
 * against them. Two secure settings are read again on every call instead of being cached.
 */
package com.android.quickstep;

import android.content.Context;
import android.graphics.Region;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.launcher3.util.DisplayController;

/**
 * What the touch service knows of the device for a gesture: the navigation mode, system UI
 * state flags, whether the user is unlocked and set up, and the regions where gestures start.
 */
public class RecentsAnimationDeviceState extends OplusBaseRecentsAnimationDeviceState {

    /**
     * Each constant is one bit of the flags given to setSystemUiFlags, and a check is true when
     * its bit is set, whatever the other bits hold. For example, flags 0x4 make
     * isNotificationPanelExpanded true and isScreenPinningActive false.
     */
    private static final long SYSUI_STATE_SCREEN_PINNING = 1L;
    private static final long SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED = 1L << 2;
    private static final long SYSUI_STATE_QUICK_SETTINGS_EXPANDED = 1L << 11;
    private static final long SYSUI_STATE_BUBBLES_EXPANDED = 1L << 14;
    private static final long SYSUI_STATE_DIALOG_SHOWING = 1L << 15;
    private static final long SYSUI_STATE_ONE_HANDED_ACTIVE = 1L << 16;
    private static final long SYSUI_STATE_A11Y_BUTTON_CLICKABLE = 1L << 4;
    private static final long SYSUI_STATE_QUICK_SETTINGS_VISIBLE = 1L << 22;
    private static final long SYSUI_STATE_NOTIFICATION_PANEL_VISIBLE = 1L << 23;

    private final Context mContext;
    private final int mDisplayId;
    /**
     * These regions are owned here and overwritten by copying, so a caller's later changes to its
     * own Region do not reach them.
     */
    private final Region mDeferredGestureRegion = new Region();
    private final Region mExclusionRegion = new Region();
    private final Region mSideBarRegion = new Region();

    private boolean mIsUserSetupComplete;
    private boolean mPipIsActive;

    public RecentsAnimationDeviceState(Context context) {
        mContext = context;
        mDisplayController = DisplayController.INSTANCE.get(context);
        mDisplayId = context.getDisplayId();
        mRotationTouchHelper = OplusRotationTouchHelperImpl.INSTANCE.get(context);
        // Read once here; later changes arrive through onNavigationModeChanged.
        mMode = mDisplayController.getInfo().navigationMode;
        // A missing setting reads as 0, so setup counts as incomplete until the setting says
        // otherwise or setIsUserSetupComplete is called.
        mIsUserSetupComplete = Settings.Secure.getInt(context.getContentResolver(),
                "user_setup_complete", 0) != 0;
    }

    public RotationTouchHelper getRotationTouchHelper() {
        return mRotationTouchHelper;
    }

    public int getDisplayId() {
        return mDisplayId;
    }

    public DisplayController.NavigationMode getNavMode() {
        return mMode;
    }

    /** Takes the navigation mode the display now has. */
    public void onNavigationModeChanged(DisplayController.NavigationMode newMode) {
        mMode = newMode;
    }

    @Override
    public boolean isButtonNavMode() {
        return super.isButtonNavMode();
    }

    public boolean isFullyGesturalNavMode() {
        // True only for NO_BUTTON, while isGesturalNavMode is true for any mode whose hasGestures
        // is set.
        return mMode == DisplayController.NavigationMode.NO_BUTTON;
    }

    public boolean isGesturalNavMode() {
        return mMode.hasGestures;
    }

    public void setSystemUiFlags(long stateFlags) {
        mSystemUiStateFlags = stateFlags;
    }

    public long getSystemUiStateFlags() {
        return mSystemUiStateFlags;
    }

    public void setAssistantAvailable(boolean assistantAvailable) {
        mAssistantAvailable = assistantAvailable;
    }

    public boolean isUserUnlocked() {
        return mIsUserUnlocked;
    }

    public boolean isUserSetupComplete() {
        return mIsUserSetupComplete;
    }

    public void setIsUserSetupComplete(boolean isUserSetupComplete) {
        mIsUserSetupComplete = isUserSetupComplete;
    }

    public boolean isScreenPinningActive() {
        return (mSystemUiStateFlags & SYSUI_STATE_SCREEN_PINNING) != 0;
    }

    public boolean isOneHandedModeActive() {
        return (mSystemUiStateFlags & SYSUI_STATE_ONE_HANDED_ACTIVE) != 0;
    }

    public boolean isNotificationPanelExpanded() {
        return (mSystemUiStateFlags & SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED) != 0;
    }

    public boolean isQuickSettingPanelExpanded() {
        return (mSystemUiStateFlags & SYSUI_STATE_QUICK_SETTINGS_EXPANDED) != 0;
    }

    public boolean isNotificationPanelVisible() {
        return (mSystemUiStateFlags & SYSUI_STATE_NOTIFICATION_PANEL_VISIBLE) != 0;
    }

    public boolean isQuickSettingPanelVisible() {
        return (mSystemUiStateFlags & SYSUI_STATE_QUICK_SETTINGS_VISIBLE) != 0;
    }

    public boolean isBubblesExpanded() {
        return (mSystemUiStateFlags & SYSUI_STATE_BUBBLES_EXPANDED) != 0;
    }

    public boolean isSystemUiDialogShowing() {
        return (mSystemUiStateFlags & SYSUI_STATE_DIALOG_SHOWING) != 0;
    }

    public boolean isAccessibilityMenuAvailable() {
        return (mSystemUiStateFlags & SYSUI_STATE_A11Y_BUTTON_CLICKABLE) != 0;
    }

    public boolean isPipActive() {
        return mPipIsActive;
    }

    public void setPipActive(boolean pipIsActive) {
        mPipIsActive = pipIsActive;
    }

    /** Whether the three-finger touchpad gesture is turned off in settings. */
    public boolean isThreeFingerOnPadDisabled() {
        // Read on every call, so a change to the setting shows at once. An absent value reads as
        // 0, which means not disabled.
        return Settings.Secure.getInt(mContext.getContentResolver(),
                "three_finger_gesture_disabled", 0) != 0;
    }

    /** Whether palm rejection for the stylus is turned on in settings. */
    public boolean isIpePalmRejectionEnabled() {
        // Also read on every call; an absent value reads as 0, which means off.
        return Settings.Secure.getInt(mContext.getContentResolver(),
                "ipe_palm_rejection_enabled", 0) != 0;
    }

    /** Whether the assistant may be started by the corner swipe of this event. */
    public boolean canTriggerAssistantAction(MotionEvent ev) {
        // Screen pinning blocks the assistant however valid the swipe is.
        return isAssistantActionValid(ev) && !isScreenPinningActive();
    }

    public void setDeferredGestureRegion(Region deferredGestureRegion) {
        mDeferredGestureRegion.set(deferredGestureRegion);
    }

    /** Whether the event falls in the region where the system defers gestures to the app. */
    public boolean isInDeferredGestureRegion(MotionEvent event) {
        // Coordinates are truncated toward zero, so an event at (10.9, 5.2) is tested as (10, 5).
        return mDeferredGestureRegion.contains((int) event.getX(), (int) event.getY());
    }

    public void setExclusionRegion(Region exclusionRegion) {
        mExclusionRegion.set(exclusionRegion);
    }

    /** Whether the event falls in a region the app excluded from system gestures. */
    public boolean isInExclusionRegion(MotionEvent event) {
        // Uses the same truncation as the deferred region test.
        return mExclusionRegion.contains((int) event.getX(), (int) event.getY());
    }

    public Region getSideBarRegion() {
        // Returns the live region, not a copy, so a caller that changes it changes this state.
        return mSideBarRegion;
    }

    /**
     * Brings the touch regions back to normal when home belongs to the given package, for
     * instance after the client container closed.
     */
    public void ensureInNormalRegion(@Nullable String homePackage) {
        // A null package is handled like this launcher's own package, and both reset the regions;
        // any other home package leaves them as they are.
        if (homePackage == null || homePackage.equals(mContext.getPackageName())) {
            mDeferredGestureRegion.setEmpty();
            resetSwipeRegionsForce();
        }
    }
}
