/*
 * Caches whether two-finger split screen is enabled for the current user, based on a secure
 * setting. init repairs the setting first, then observes it for all users, then reads it. Every
 * change notification re-reads the setting and refreshes the split switch statistics. userSwitch
 * repeats the repair and read for the new current user without registering again. The static
 * instance's handler uses the looper of the thread that initializes this class.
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

import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

public class SplitScreenFingersObserver extends ContentObserver {
    public static final int SPLIT_SCREEN_FINGERS_INVALID = -1;
    public static final int SPLIT_SCREEN_FINGERS_DISABLE = 0;
    public static final int SPLIT_SCREEN_FINGERS_ENABLE = 1;
    private static final String TAG = "SplitScreenObserver";
    private static final String KEY_SPLIT_SCREEN_FINGERS = "double_finger_split_screen_enable";
    private static final SplitScreenFingersObserver sInstance = new SplitScreenFingersObserver();
    /**
     * False until init or userSwitch reads the setting.
     */
    private boolean mIsSplitScreenFingersEnabled;

    public SplitScreenFingersObserver() {
        super(new Handler(Looper.myLooper()));
    }

    private void checkValidity(Context context) {
        int status = Settings.Secure.getIntForUser(context.getContentResolver(),
                KEY_SPLIT_SCREEN_FINGERS, SPLIT_SCREEN_FINGERS_INVALID,
                UserHandle.USER_CURRENT);
        // Example: an absent setting reads as -1 and is written as 1; a stored 5 is also rewritten
        // to 1, while 0 is kept.
        if (status != SPLIT_SCREEN_FINGERS_DISABLE && status != SPLIT_SCREEN_FINGERS_ENABLE) {
            // set oplus default split screen fingers status to enable
            Settings.Secure.putIntForUser(context.getContentResolver(), KEY_SPLIT_SCREEN_FINGERS, 1,
                    UserHandle.USER_CURRENT);
            LogUtil.debugD(TAG, "split screen fingers observer checkValidity");
        }

    }

    public static SplitScreenFingersObserver getInstance() {
        return sInstance;
    }

    private void registerObserver(Context context) {
        Uri fingerSplitScreenUri = Settings.Secure.getUriFor(KEY_SPLIT_SCREEN_FINGERS);
        // Observing all users means another user's edit also triggers onChange, but the re-read is
        // always for the current user.
        context.getContentResolver().registerContentObserver(
                fingerSplitScreenUri, false, this, UserHandle.USER_ALL
        );
        LogUtil.debugD(TAG, "split screen fingers observer registered");
    }

    private void updateSplitScreenFingersValue() {
        int value = Settings.Secure.getIntForUser(
                AppGlobals.getInitialApplication().getContentResolver(),
                KEY_SPLIT_SCREEN_FINGERS, SPLIT_SCREEN_FINGERS_INVALID,
                UserHandle.USER_CURRENT
        );
        // Only exactly 1 counts as enabled.
        mIsSplitScreenFingersEnabled = value == SPLIT_SCREEN_FINGERS_ENABLE;
        StackDividerStatisticUtils.updateSplitSwitchStatus();
    }

    public void init(Context context) {
        // Repairing before the first read makes an unset setting read as enabled.
        checkValidity(context);
        registerObserver(context);
        updateSplitScreenFingersValue();
    }

    public boolean isSplitScreenFingersEnabled() {
        return mIsSplitScreenFingersEnabled;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateSplitScreenFingersValue();
        LogUtil.debugD(TAG,
                "split screen fingers observer changed, value = " + mIsSplitScreenFingersEnabled);
    }

    /**
     * The registration from init is kept, so only the value is refreshed.
     */
    public void userSwitch(Context context) {
        checkValidity(context);
        updateSplitScreenFingersValue();
    }
}
