/*
 * Drives the swipe-up navigation gesture guide on top of BaseNavGesturesHelper. It shares the
 * side-swipe page layout but builds it with type 1, which selects the three-page
 * SlideUpGuideAdapter. When the guide shows, it writes two secure navigation settings. Window
 * setup, showing and lifecycle behavior come from the base class.
 */
package com.android.launcher.guide;

import android.provider.Settings;
import android.view.LayoutInflater;

import com.android.launcher.Launcher;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

/**
 * @desc Slide up operation gesture guide.
 **/

public class UpSlipGestureHelper extends BaseNavGesturesHelper {
    private static final String SETTINGS_GESTURE_KEYS_MODE = "settings_gesture_keys_mode";
    private static final String TAG = "UpSlipGesturesHelper";

    @Override
    public SlideSlipGuidePage createGuideView(Launcher launcher) {
        this.mGuideView = (SlideSlipGuidePage) LayoutInflater.from(launcher).inflate(R.layout.guide_page_slidslip_operation, null, false);
        // 1 is SlideSlipGuidePage.TYPE_SLIDE_UP.
        this.mGuideView.initViews(1);
        return this.mGuideView;
    }

    @Override
    public void onGuideShowing(Launcher launcher) {
        if (launcher == null) {
            LogUtils.w(TAG, "onGuideShowing: launcher is null!");
            return;
        }
        // Writes 2 to both hide_navigationbar_enable and settings_gesture_keys_mode. The
        // side-swipe helper writes 3 to the first key instead.
        Settings.Secure.putInt(launcher.getContentResolver(), "hide_navigationbar_enable", 2);
        Settings.Secure.putInt(launcher.getContentResolver(), SETTINGS_GESTURE_KEYS_MODE, 2);
        LogUtils.d(TAG, "setSecureIntValue key = hide_navigationbar_enable; defaultValue = 2");
    }
}
