/*
 * Hosts the toggle bar's content and controls its touches and inset placement. Touches are
 * swallowed while the arrange-layout spring animation runs or the workspace is loading. Each inset
 * update takes the bottom margin from the hotseat, or from dimension resources when there is no
 * device profile. When the bottom inset changes and the launcher is not in the TOGGLE_BAR state,
 * it moves itself down by the bar height plus that inset so it sits out of view.
 */
package com.android.launcher.togglebar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;

public class ToggleBarRootTopView extends FrameLayout implements SystemWindowInsettable {
    private static final String TAG = "ToggleBarRootTopView";
    private final Launcher mLauncher;
    private Rect mWindowRect;

    public ToggleBarRootTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRootTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Launcher launcher = this.mLauncher;
        // Returning false without calling super means neither this view nor its children get the
        // event, so no gesture starts mid-animation or during loading; the log is written only at
        // debug level.
        if (ArrangeLayoutSpringAnimationHelper.Companion.getInstance().isRunning() || (launcher != null && launcher.isWorkspaceLoading())) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Arrange_Layout", TAG, "dispatchTouchEvent: animation is running, intercept touch event");
                return false;
            }
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setWindowInsets(Rect windowInsets) {
        LogUtils.d(TAG, "setWindowInsets: windowInsets=" + windowInsets);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        Launcher launcher = this.mLauncher;
        if (launcher != null) {
            DeviceProfile dp = launcher.getDeviceProfile();
            if (dp != null) {
                lp.bottomMargin = dp.hotseat().getMarginBottom(null);
            } else if (launcher != null) {
                // Used only without a device profile; the nav-bar variant of the margin is chosen
                // when the display has a navigation bar.
                int marginBottom = launcher.getResources().getDimensionPixelSize(DisplayController.hasNavigationBar() ? R.dimen.toggle_bar_layout_margin_bottom_has_nav : R.dimen.toggle_bar_layout_margin_bottom);
                lp.bottomMargin = marginBottom;
                LogUtils.d(TAG, "setWindowInsets default bottomMargin");
            }
        }
        View contentView = getChildAt(0);
        Rect rect = this.mWindowRect;
        // Only a first call or a changed bottom inset recomputes the offset, and mWindowRect is
        // stored only when the first child is a ToggleBarRootView, so otherwise every call reaches
        // this check again.
        if (rect == null || rect.bottom != windowInsets.bottom) {
            if (contentView instanceof ToggleBarRootView) {
                if (!this.mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
                    // Example: a 300 px bar height and a 48 px bottom inset give translationY 348,
                    // below the screen edge; in the TOGGLE_BAR state the current translation is
                    // kept.
                    int alreadyTranslationY = this.mLauncher.getToggleBarManager().getToggleBarViewHeight() + windowInsets.bottom;
                    setTranslationY(alreadyTranslationY);
                }
                this.mWindowRect = windowInsets;
                LogUtils.d(TAG, "setWindowInsets: setTranslationY = " + getTranslationY());
            }
        }
    }
}
