/*
 * Places and guards the toggle bar's panel inside its parent frame. It is made invisible on
 * entering multi-window mode, through a listener registered only while attached. It ignores
 * touches while the toggle bar's top state is the widget state. setWindowInsets docks it full
 * width along the bottom in normal layouts, or full height on the left (seascape) or right edge in
 * vertical-bar layouts, adding insets and a shared spacing resource to its margins.
 */
package com.android.launcher.togglebar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.state.ToggleBarWidgetState;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.oplus.basecommon.log.LogUtils;

public class ToggleBarRootView extends FrameLayout implements SystemWindowInsettable {
    private static final String TAG = "ToggleBarRootView";
    private final BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener;
    private Launcher mLauncher;

    public ToggleBarRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only hides on entering multi-window (4 is View.INVISIBLE); leaving multi-window does not
        // show it again here.
        this.mMultiWindowModeChangedListener = isInMultiWindowMode -> {
            if (isInMultiWindowMode) {
                setVisibility(4);
            }
        };
        this.mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs only ACTION_DOWN (0), giving one line per gesture.
        if (ev.getAction() == 0) {
            LogUtils.i(TAG, "ev = " + ev);
        }
        // Returning false drops the whole gesture for this view and its children while the widget
        // state is on top.
        if (this.mLauncher.isInState(LauncherState.TOGGLE_BAR) && (this.mLauncher.getToggleBarManager().getTopState() instanceof ToggleBarWidgetState)) {
            LogUtils.d(TAG, "We don't dispatch the touch event!");
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so the launcher does not keep calling a detached
        // view.
        this.mLauncher.addMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mLauncher.removeMultiWindowModeChangedListener(this.mMultiWindowModeChangedListener);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setWindowInsets(Rect windowInsets) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        int horizontalSpacing = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.toggle_bar_layout_margin_horizontal);
        // -1 is MATCH_PARENT and gravity 80 is Gravity.BOTTOM.
        if (!dp.config().isVerticalBarLayout()) {
            lp.width = -1;
            lp.gravity = 80;
            // Example: a 0 px side inset and 16 px spacing give a 16 px margin on each side.
            lp.leftMargin = windowInsets.left + horizontalSpacing;
            lp.rightMargin = windowInsets.right + horizontalSpacing;
            // Only a negative height (MATCH_PARENT or WRAP_CONTENT) is replaced by the fixed panel
            // size; an explicit pixel height is kept.
            if (lp.height < 0) {
                lp.height = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.togglebar_second_level_view_height);
            }
        } else {
            lp.height = -1;
            // In vertical-bar layouts the panel's height dimension becomes its width, and the
            // spacing moves to the top and bottom margins.
            lp.width = this.mLauncher.getResources().getDimensionPixelSize(R.dimen.togglebar_second_level_view_height);
            if (dp.config().isSeascape()) {
                // Gravity 3 is LEFT; seascape docks against the left inset with no right margin.
                lp.gravity = 3;
                lp.leftMargin = windowInsets.left;
                lp.topMargin = windowInsets.top + horizontalSpacing;
                lp.rightMargin = 0;
                lp.bottomMargin = windowInsets.bottom + horizontalSpacing;
            } else {
                // Gravity 5 is RIGHT, the mirror of the seascape case.
                lp.gravity = 5;
                lp.leftMargin = 0;
                lp.topMargin = windowInsets.top + horizontalSpacing;
                lp.rightMargin = windowInsets.right;
                lp.bottomMargin = windowInsets.bottom + horizontalSpacing;
            }
        }
        // Setting the params again requests a layout with the new size and margins.
        setLayoutParams(lp);
    }
}
