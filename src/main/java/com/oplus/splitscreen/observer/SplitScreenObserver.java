/*
 * Caches whether split screen is allowed for the current user, based on a secure setting, and
 * exits split-screen mode when a change notification finds it disabled. init repairs the setting,
 * registers for changes across all users, then reads it. userSwitch repairs and re-reads without
 * registering again. The static instance's handler uses the looper of the thread that initializes
 * this class.
 */
package com.oplus.splitscreen.observer;

import android.app.AppGlobals;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;

public class SplitScreenObserver extends ContentObserver {
    public static final int SPLIT_SCREEN_INVALID = -1;
    public static final int SPLIT_SCREEN_DISABLE = 0;
    public static final int SPLIT_SCREEN_ENABLE = 1;
    private static final String TAG = "SplitScreenObserver";
    private static final String KEY_SPLIT_SCREEN = "allow_resizeable_screen";
    private static final SplitScreenObserver sInstance = new SplitScreenObserver();
    /**
     * False until init or userSwitch reads the setting.
     */
    private boolean mIsSplitScreenEnabled;

    public SplitScreenObserver() {
        super(new Handler(Looper.myLooper()));
    }

    private void checkValidity(Context context) {
        int status = Settings.Secure.getIntForUser(context.getContentResolver(), KEY_SPLIT_SCREEN,
                SPLIT_SCREEN_INVALID, UserHandle.USER_CURRENT);
        // Any value other than 0 or 1, including the -1 read for an absent setting, is overwritten
        // with 1.
        if (status != SPLIT_SCREEN_DISABLE && status != SPLIT_SCREEN_ENABLE) {
            // set oplus default split screen status as enable
            Settings.Secure.putIntForUser(context.getContentResolver(), KEY_SPLIT_SCREEN, 1,
                    UserHandle.USER_CURRENT);
            LogUtil.debugD(TAG, "split screen observer checkValidity");
        }
    }

    public static SplitScreenObserver getInstance() {
        return sInstance;
    }

    private void registerObserver(Context context) {
        Uri splitScreenUri = Settings.Secure.getUriFor(KEY_SPLIT_SCREEN);
        // Other users' changes also trigger onChange, but the re-read always uses the current
        // user.
        context.getContentResolver().registerContentObserver(
                splitScreenUri, false, this, UserHandle.USER_ALL);
        LogUtil.debugD(TAG, "split screen observer registered");
    }

    private void updateSplitScreenValue() {
        int value = Settings.Secure.getIntForUser(
                AppGlobals.getInitialApplication().getContentResolver(), KEY_SPLIT_SCREEN,
                SPLIT_SCREEN_INVALID, UserHandle.USER_CURRENT);
        // Only exactly 1 counts as enabled.
        mIsSplitScreenEnabled = value == SPLIT_SCREEN_ENABLE;
    }

    public void init(Context context) {
        checkValidity(context);
        registerObserver(context);
        updateSplitScreenValue();
    }

    public boolean isSplitScreenEnabled() {
        return mIsSplitScreenEnabled;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateSplitScreenValue();
        LogUtil.debugD(TAG, "split screen observer changed, value = " + mIsSplitScreenEnabled);
        // Exiting happens only here; init and userSwitch update the cache but never leave split
        // screen, even when they find it disabled.
        if (!mIsSplitScreenEnabled) {
            SplitToggleHelper.getInstance().exitSplitScreenMode(9);
        }
    }

    public void userSwitch(Context context) {
        checkValidity(context);
        updateSplitScreenValue();
    }
}
