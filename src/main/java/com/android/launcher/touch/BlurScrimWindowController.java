/*
 * Shows a full-screen, non-focusable, non-touchable translucent window and drives the blur behind
 * it during pull-down gestures. attach adds the window, first detaching any previous one.
 * blurBackground and blurPullDownBackground set the radius through a SurfaceControl transaction on
 * that window's surface, and detach resets the blur and removes the window. In light-animation
 * mode the first attach only sets mIsLevelAWindowAttach, and blur is then routed to the launcher's
 * depth controller instead of a window. The two attach flags are the state every method checks, so
 * attach must come before any blur call for that call to take effect.
 */
package com.android.launcher.touch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.FeatureOption;
import com.android.launcher.UiConfig;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.OplusLauncherAnimUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.uioverrides.QuickstepLauncher;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.graphics.OplusBlurManager;
import com.oplus.graphics.OplusBlurParam;

public class BlurScrimWindowController {

    private static final String TAG = "BlurScrimWindowController";
    private InsettableFrameLayout mLayout;
    private WindowManager mWindowManager;
    private View mView;
    private Binder mBinder;
    private WindowManager.LayoutParams mLp;
    private Context mActivityContext;
    private Context mLauncher;
    private boolean mInEarlyWakeUp = false;
    /**
     * True only while mLayout is added to the window manager: it is set after a successful addView
     * and cleared after removeView.
     */
    boolean mIsWindaowAttach;
    /**
     * Marks the light-animation path, where blur goes through the depth controller rather than
     * through a separate window.
     */
    boolean mIsLevelAWindowAttach;

    public BlurScrimWindowController(Launcher mLauncher) {
        this.mLauncher = mLauncher;
        // Inflated once with no parent and reused for every attach; its window layout params come
        // from mLp at addView time.
        mLayout = (InsettableFrameLayout) LayoutInflater.from(mLauncher)
                .inflate(R.layout.blur_scrim_layout, null);
        mWindowManager = (WindowManager) this.mLauncher.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Blur is refused in super power mode, when isBlurDisabled holds, and when a
     * QuickstepLauncher's device profile reports multi-window mode; all three checks must pass.
     */
    private boolean isBlurAllowed() {
        if (SuperPowerModeManager.getInstance(mLauncher).isInSuperPowerMode()) {
            return false;
        }
        if (isBlurDisabled()) {
            return false;
        }
        if ((mLauncher instanceof QuickstepLauncher)
                && ((QuickstepLauncher) mLauncher).getDeviceProfile().config().isMultiWindowMode()) {
            return false;
        }
        return true;
    }

    private boolean isBlurDisabled() {
        return (UiConfig.isXueying() && FeatureOption.isExp && (SlideDownTypeHelper.getSlideDownTypeWithCheck(mLauncher) == 4));
    }

    public void attach(View view) {
        // Re-attaching first removes the current window, so this controller keeps at most one blur
        // window added at a time.
        if (mIsWindaowAttach) {
            detach();
        }
        // In light-animation mode the first attach only records the flag and adds no window; a
        // second attach while the flag is still set falls through and adds one.
        if (PullDownAnimator.isLightAnimation(mLauncher) && !mIsLevelAWindowAttach) {
            mIsLevelAWindowAttach = true;
            return;
        }
        if (!isBlurAllowed()) {
            return;
        }

        // Full-screen application window that takes no focus or touches, so input keeps reaching
        // the launcher beneath it.
        mLp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);
        mLp.privateFlags |= 0x1000000;
        mLp.gravity = Gravity.TOP;
        mLp.setBlurBehindRadius(400);
        mLp.setFitInsetsTypes(0);
        mLp.setTitle("LauncherBlurScrim");
        mLp.packageName = mLauncher.getPackageName();
        mLp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // A null view still attaches an empty scrim layout.
        if (view != null) {
            mLayout.addView(view);
            mView = view;
        }

        try {
            mWindowManager.addView(mLayout, mLp);
            mWindowManager.updateViewLayout(mLayout, mLp);
            mLayout.setVisibility(View.VISIBLE);
            mIsWindaowAttach = true;
            LogUtils.d(TAG, "attach");
        } catch (Exception e) {
            ErrorAndDebugLog.logError("Add  Blur window error: ", TAG, e);
            // On failure the child is removed so that a later attach can add the same view again
            // without it already having a parent.
            mLayout.removeAllViews();
        }
    }

    public void blurBackground(int radius) {
        // Light mode maps the radius onto a 0 to 240 range, so a radius of 120 gives a progress of
        // 0.5; the cast assumes mLauncher is a com.android.launcher.Launcher.
        if (PullDownAnimator.isLightAnimation(mLauncher) && mIsLevelAWindowAttach) {
            float process = Utilities.getProgress(radius, 0, 240f);
            ((com.android.launcher.Launcher) mLauncher).getDepthController().setBlurWithoutAnim(process);
            return;
        }
        // Needs both the attached flag and a view root, because the surface is reached through the
        // layout's view root.
        if (mIsWindaowAttach && mLayout.getViewRootImpl() != null) {
            SurfaceControl.Transaction scTransaction = new SurfaceControl.Transaction();
            SurfaceControl sf = mLayout.getViewRootImpl().getSurfaceControl();
            if (sf != null && sf.isValid()) {
                // The radius takes effect only when the transaction is applied; a missing or
                // invalid surface just logs a warning.
                scTransaction.setBackgroundBlurRadius(sf, radius);
                LogUtils.d(TAG, "blurBackground: radius:" + radius);
                scTransaction.apply();
            } else {
                LogUtils.w(TAG, "blurBackground error ");
            }
            return;
        }
        LogUtils.i(TAG, "blurBackground: getViewRootImpl null");
    }

    /**
     * 下拉动画的背景模糊
     */
    public void blurPullDownBackground(DragLayer view, int radius) {
        // Non-light mode with an attached window uses the OplusBlurParam path, taking the mirror
        // scale from the drag layer's SCALE property, or 1.0 when the view is null; every other
        // case falls back to blurBackground.
        if (!PullDownAnimator.isLightAnimation(mLauncher) && mIsWindaowAttach) {
            if (mLayout.getViewRootImpl() == null) {
                LogUtils.i(TAG, "blurPullDownBackground: getViewRootImpl null");
                return;
            }
            SurfaceControl.Transaction scTransaction = new SurfaceControl.Transaction();
            SurfaceControl sf = mLayout.getViewRootImpl().getSurfaceControl();
            if (sf != null && sf.isValid()) {
                OplusBlurParam params = new OplusBlurParam();
                params.setBlurType(2);
                float scale = view == null ? 1.0f : OplusLauncherAnimUtils.SCALE.get(view);
                params.setMirrorParams(2, scale);
                OplusBlurManager.setBackgroundBlurRadius(scTransaction, sf, radius, params);
                scTransaction.apply();
            } else {
                LogUtils.i(TAG, "blurPullDownBackground error");
            }
            return;
        }
        blurBackground(radius);
    }

    public void detach() {
        if (PullDownAnimator.isLightAnimation(mLauncher)) {
            // In light mode, with only the level-A flag set there is no window, so clearing the
            // flag is the whole detach.
            if (mIsLevelAWindowAttach && !mIsWindaowAttach) {
                mIsLevelAWindowAttach = false;
                return;
            }
        } else {
            if (mIsWindaowAttach) {
                // Outside light mode the blur is first reset to radius 0 before the window is
                // removed.
                blurPullDownBackground(null, 0);
            }
        }
        if (mIsWindaowAttach) {
            try {
                // Children are removed before removeView so the layout can be reused by the next
                // attach; if removal throws, the flag stays set.
                mLayout.removeAllViews();
                mLayout.setVisibility(View.GONE);
                mWindowManager.removeView(mLayout);
                mIsWindaowAttach = false;
                LogUtils.d(TAG, "detach");
            } catch (Exception e) {
                ErrorAndDebugLog.logError("detach Blur window error: ", TAG, e);
            }
        }
    }

    /**
     * Both setters act on mLayout even while it is not attached, and since the layout is reused,
     * the values carry into the next attach.
     */
    public void setScrimAlpha(float progress) {
        mLayout.setAlpha(progress);
    }

    public void setScrimBackground(int color) {
        mLayout.setBackgroundColor(color);
    }

}
