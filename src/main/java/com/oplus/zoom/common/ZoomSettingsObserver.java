/*
 * Keeps cached copies of several zoom settings and pushes on/off toggles to ZoomDCSManager when
 * they change. init registers this instance with ZoomSettingDispatcher; from then on
 * onSettingChanged matches each changed URI against URIs built from the same keys and calls the
 * matching update method. Each toggle update reads the current user's value and forwards it as a
 * boolean. Animation scale and simple mode are also read lazily by their getters on first use,
 * while fold angle and state are only refreshed by change events. init must come before any update
 * or getter, since every read goes through mContext.
 */
package com.oplus.zoom.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.UserHandle;
import android.provider.Settings;

import java.util.HashMap;

public class ZoomSettingsObserver implements ZoomSettingDispatcher.CallbackListener {
    private static final String TAG = "ZoomSettingObserver";
    private static volatile ZoomSettingsObserver sInstance = null;
    private static final String SETTING_CHANGE = "setting-change";
    private Context mContext;
    /**
     * Built from the same keys the dispatcher observes, so Uri.equals matches the URIs arriving in
     * onSettingChanged.
     */
    private final Uri mSimpleModeSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_SIMPLE_MODE);
    private final Uri mGameShrinkSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_GAME_SHRINK_SETTINGS);
    private final Uri mZoomShareSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_SHARE_BEHAVIOR);
    private final Uri mGameRedirectSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_GAME_REDIRECT_BEHAVIOR);
    private final Uri mExchangeAppSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_EXCHANGE_APPLICATION);
    private final Uri mAlphaAdjustSettings = Settings.System.getUriFor(ZoomSettingDispatcher.ZOOM_ALPHA_ADJUST);
    /**
     * Key into mEnableSimpleMode; starts at 0 and changes only in onUserSwitched.
     */
    private int mCurrentUid = 0;
    /**
     * -1 marks "not read yet"; getAnimationDuration loads the value when it still sees this mark.
     */
    private float mAnimationDurationSetting = -1.0f;
    private final Uri mAnimationDurationScaleUri = Settings.Global.getUriFor("animator_duration_scale");
    /**
     * Simple-mode flag per user id; a user's entry is missing until a read stores it, which
     * getSimpleModeEnable uses to trigger a lazy load.
     */
    private final HashMap<Integer, Boolean> mEnableSimpleMode = new HashMap<>();
    private final Uri mFoldAngleSetting = Settings.Global.getUriFor(ZoomSettingDispatcher.SYSTEM_FOLDING_ANGLE);
    private final Uri mFoldStateSetting = Settings.Global.getUriFor(ZoomSettingDispatcher.SYSTEM_FOLDING_STATE);
    /**
     * Both fold values stay 0 until a change event for that setting arrives; nothing reads them at
     * init.
     */
    private int mFoldAngle = 0;
    private int mFoldDeviceState = 0;

    public static ZoomSettingsObserver getInstance() {
        if (sInstance == null) {
            synchronized (ZoomSettingsObserver.class) {
                if (sInstance == null) {
                    sInstance = new ZoomSettingsObserver();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the setting for the current user with default 0, and only exactly 1 counts as enabled,
     * so 0, 2 or a missing value all give false. Only SecurityException is caught; any other
     * exception propagates back through the dispatcher's notify loop.
     */
    private void updateAlphaAdjustEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_ALPHA_ADJUST, 0, UserHandle.USER_CURRENT);
            boolean alphaEnable;
            if (enable == 1) {
                alphaEnable = true;
            } else {
                alphaEnable = false;
            }
            ZoomDCSManager.getInstance().onAlphaAdjustSwitch(alphaEnable);
            LogD.d(TAG, "updateGameRedirectEnable enable:" + alphaEnable);
        } catch (SecurityException e) {
            LogD.e(TAG, "updateGameRedirectEnable error, e: " + e);
        }
    }

    private void updateAnimationDuration(final String reason) {
        try {
            // Falls back to 1.0 if the setting is unset; on any exception the field keeps its old
            // value, so a failed first read leaves -1 and the next getAnimationDuration tries
            // again.
            mAnimationDurationSetting = Settings.Global.getFloat(this.mContext.getContentResolver(),
                    "animator_duration_scale", 1.0f);
            LogD.d(TAG, "updateAnimationDuration mAnimationDurationSetting:"+mAnimationDurationSetting + " reason:" + reason);
        } catch (Exception e) {
            LogD.e(TAG, "updateAnimationDuration error, e: " + e);
        }
    }

    /**
     * Same read-and-forward pattern as updateAlphaAdjustEnable: 1 means enabled, anything else
     * disabled.
     */
    private void updateExchangeAppEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_EXCHANGE_APPLICATION, 0, UserHandle.USER_CURRENT);
            boolean layoutEnable;
            if (enable == 1) {
                layoutEnable = true;
            } else {
                layoutEnable = false;
            }
            ZoomDCSManager.getInstance().onExchangeAppSwitch(layoutEnable);
            LogD.d(TAG, "updateGameRedirectEnable enable:" + layoutEnable);
        } catch (SecurityException e) {
            LogD.e(TAG, "updateGameRedirectEnable error, e: " + e);
        }
    }

    private void updateFoldAngleValue(String reason) {
        try {
            // A global value, so it is not tied to the current user.
            mFoldAngle = Settings.Global.getInt(this.mContext.getContentResolver(), ZoomSettingDispatcher.SYSTEM_FOLDING_ANGLE, 0);
            LogD.d(TAG, "updateFoldAngle mFoldAngle:"+mFoldAngle + " reason:" + reason);
        } catch (Exception e) {
            LogD.e(TAG, "updateFoldAngle error, e: " + e);
        }
    }

    private void updateGameRedirectEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_GAME_REDIRECT_BEHAVIOR, 0, UserHandle.USER_CURRENT);
            boolean redirectEnable;
            if (enable == 1) {
                redirectEnable = true;
            } else {
                redirectEnable = false;
            }
            ZoomDCSManager.getInstance().onGameRedirectSwitch(redirectEnable);
            LogD.d(TAG, "updateGameRedirectEnable enable:" + redirectEnable);
        } catch (SecurityException e) {
            LogD.e(TAG, "updateGameRedirectEnable error, e: " + e);
        }
    }

    private void updateGameShrinkEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_GAME_SHRINK_SETTINGS, 0, UserHandle.USER_CURRENT);
            boolean shrinkEnable;
            if (enable == 1) {
                shrinkEnable = true;
            } else {
                shrinkEnable = false;
            }
            ZoomDCSManager.getInstance().onGameShrinkSwitch(shrinkEnable);
            LogD.d(TAG, "updateGameShrinkEnable enable:" + shrinkEnable);
        } catch (SecurityException e) {
            LogD.e(TAG, "updateGameShrinkEnable error, e: " + e);
        }
    }

    /**
     * The result is stored under mCurrentUid, not under the userId carried by the change event,
     * and all exceptions are caught here.
     */
    private void updateSimpleModeEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_SIMPLE_MODE, 0, UserHandle.USER_CURRENT);
            boolean modeEnable;
            if (enable == 1) {
                modeEnable = true;
            } else {
                modeEnable = false;
            }
            this.mEnableSimpleMode.put(this.mCurrentUid, modeEnable);
            ZoomDCSManager.getInstance().onSimpleModeSwitch(modeEnable);
            LogD.d(TAG, "updateSimpleModeEnable enable:" + modeEnable);
        } catch (Exception e) {
            LogD.e(TAG, "updateSimpleModeEnable error, e: " + e);
        }
    }

    private void updateZoomShareEnable(final String reason) {
        try {
            final ContentResolver resolver = this.mContext.getContentResolver();
            final int enable = Settings.System.getIntForUser(resolver, ZoomSettingDispatcher.ZOOM_SHARE_BEHAVIOR, 0, UserHandle.USER_CURRENT);
            boolean shareEnable;
            if (enable == 1) {
                shareEnable = true;
            } else {
                shareEnable = false;
            }
            ZoomDCSManager.getInstance().onZoomShareSwitch(shareEnable);
            LogD.d(TAG, "updateZoomShareEnable enable:" + shareEnable);
        } catch (SecurityException e) {
            LogD.e(TAG, "updateZoomShareEnable error, e: " + e);
        }
    }

    /**
     * Returns -1 if the lazy read fails, since the sentinel is left in place.
     */
    public float getAnimationDuration() {
        if (mAnimationDurationSetting == -1.0f) {
            updateAnimationDuration("re-init");
        }
        return mAnimationDurationSetting;
    }

    public int getFoldAngleValue() {
        return mFoldAngle;
    }

    public int getFoldDeviceState() {
        return mFoldDeviceState;
    }

    /**
     * Example: after a switch to user 10 the first call finds no entry, reads the setting and
     * stores it, and later calls are served from the map; if the read fails, false is returned.
     */
    public boolean getSimpleModeEnable() {
        if (this.mEnableSimpleMode.get(this.mCurrentUid) != null) {
            return this.mEnableSimpleMode.get(this.mCurrentUid);
        }
        updateSimpleModeEnable("re-init");
        if (this.mEnableSimpleMode.get(this.mCurrentUid) != null) {
            return this.mEnableSimpleMode.get(this.mCurrentUid);
        }
        return false;
    }

    /**
     * Only registers for callbacks; no setting is read until a change arrives or a getter is
     * called.
     */
    public void init(Context context) {
        this.mContext = context;
        ZoomSettingDispatcher.getInstance().addCallbackListener(this);
    }

    @Override
    public void onUserSwitched(int newUserId) {
        this.mCurrentUid = newUserId;
        ZoomDCSManager.getInstance().onUserSwitch(newUserId);
    }

    /**
     * Unlike the other update methods this one is public, so callers can refresh the fold state
     * without a change event.
     */
    public void updateFoldDeviceState(String reason) {
        try {
            mFoldDeviceState = Settings.Global.getInt(this.mContext.getContentResolver(), ZoomSettingDispatcher.SYSTEM_FOLDING_STATE, 0);
            LogD.d(TAG, "updateFoldDeviceState mFoldDeviceState:"+mFoldDeviceState + " reason:" + reason);
        } catch (Exception e) {
            LogD.e(TAG, "updateFoldDeviceState error, e: " + e);
        }
    }

    @Override
    public void onSettingChanged(boolean selfChange, Uri uri, int userId) {
        if (uri == null) {
            return;
        }

        if (uri.equals(mSimpleModeSettings)) {
            updateSimpleModeEnable(SETTING_CHANGE);
        } else if(uri.equals(mGameShrinkSettings)) {
            updateGameShrinkEnable(SETTING_CHANGE);
        } else if(uri.equals(mZoomShareSettings)) {
            updateZoomShareEnable(SETTING_CHANGE);
        } else if(uri.equals(mGameRedirectSettings)) {
            updateGameRedirectEnable(SETTING_CHANGE);
        } else if(uri.equals(mExchangeAppSettings)) {
            updateExchangeAppEnable(SETTING_CHANGE);
        } else if(uri.equals(mAlphaAdjustSettings)) {
            updateAlphaAdjustEnable(SETTING_CHANGE);
        } else if (uri.equals(mAnimationDurationScaleUri)) {
            updateAnimationDuration(SETTING_CHANGE);
        } else if (uri.equals(mFoldAngleSetting)) {
            updateFoldAngleValue(SETTING_CHANGE);
        } else if (uri.equals(mFoldStateSetting)) {
            updateFoldDeviceState(SETTING_CHANGE);
        }
    }
}
