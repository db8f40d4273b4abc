/*
 * Drives the side-swipe navigation gesture guide, building on BaseNavGesturesHelper and its fields
 * mParams, mWindowManager and mGuideView. configView sets window flags for a full-screen layout
 * with the navigation bar hidden. createGuideView inflates a SlideSlipGuidePage of type
 * TYPE_SLIDE_SLIP, and onGuideShowing writes two secure settings. showGuidePage moves
 * showGuidePageInner onto the UI thread, and pause and resume are forwarded to the page so its
 * animations stop and restart.
 */
package com.android.launcher.guide;

import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher.Launcher;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

/**
 * @desc Slide Slip operation gesture guide.
 **/

public class SlideSlipGestureHelper extends BaseNavGesturesHelper {
    private static final String SETTINGS_GESTURE_KEYS_MODE = "settings_gesture_keys_mode";
    private static final int SLID_GESTURE = 3;
    private static final String TAG = "SlidSlipGesturesHelper";

    @Override
    public void configView(Launcher launcher) {
        // Replaces any earlier visibility flags in mParams rather than adding to them.
        mParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public SlideSlipGuidePage createGuideView(Launcher launcher) {
        // "window" is the value of Context.WINDOW_SERVICE, so this returns the launcher's
        // WindowManager.
        mWindowManager = (WindowManager) launcher.getSystemService("window");
        mGuideView = (SlideSlipGuidePage) LayoutInflater.from(launcher)
                .inflate(R.layout.guide_page_slidslip_operation, null, false);
        // Type 0 makes the page build the four-page SlideSlipGuideAdapter.
        mGuideView.initViews(SlideSlipGuidePage.TYPE_SLIDE_SLIP);
        return mGuideView;
    }

    @Override
    public void onGuideShowing(Launcher launcher) {
        if (launcher == null) {
            LogUtils.w(TAG, "enableSettingNavigationGestures -- mLauncher is null!");
            return;
        }
        // Writes SLID_GESTURE (3) to hide_navigationbar_enable and then 2 to
        // settings_gesture_keys_mode. Settings.Secure writes need the app to hold the
        // secure-settings write permission.
        Settings.Secure.putInt(launcher.getContentResolver(), "hide_navigationbar_enable", SLID_GESTURE);
        LogUtils.d(TAG, " onGuideShowing SecureSettings putInt hide_navigationbar_enable SLID_GESTURE");
        Settings.Secure.putInt(launcher.getContentResolver(), SETTINGS_GESTURE_KEYS_MODE, 2);
    }

    @Override
    public void onPause() {
        // Null until createGuideView has run, so an early pause or resume is ignored.
        if (mGuideView != null) {
            mGuideView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mGuideView != null) {
            mGuideView.onResume();
        }
    }

    @Override
    public void showGuidePage(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // runOnUiThread runs the lambda at once when already on the UI thread and posts it
        // otherwise.
        launcher.runOnUiThread(() -> showGuidePageInner(launcher));
    }
}
