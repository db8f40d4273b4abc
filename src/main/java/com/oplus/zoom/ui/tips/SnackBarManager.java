/*
 * Shows a themed snack bar in its own overlay window near the bottom of the screen, and removes
 * that window again once the bar reports it was dismissed. The constructor inflates one container
 * and keeps it for reuse. Each show call rebuilds the window parameters, sets the text and
 * duration, adds the container to the WindowManager and then calls j() on the bar. The shared
 * listener removes the container on dismissal, which lets the next show add it again. Both show
 * paths return early when the context's user is not the current foreground user.
 */
package com.oplus.zoom.ui.tips;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.wm.shell.R;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.ui.common.UiLogUtils;

public class SnackBarManager {
    private static final int SNACK_BAK_BOTTOM_DP = 40;
    private static final int STAY_TIME = 5000;
    private static final int STAY_TIME_BUBBLE = 2000;
    /**
     * Removing the container here is what lets a later addView succeed, since WindowManager throws
     * when asked to add a view that is still attached, and the show methods only log that.
     */
    private COUISnackBar.OnStatusChangeListener mListener = new COUISnackBar.OnStatusChangeListener() {

        @Override // com.garberex.appcompat.snackbar.COUISnackBar.OnStatusChangeListener
        public void onDismissed(COUISnackBar cOUISnackBar) {
            try {
                if (SnackBarManager.this.mWm != null) {
                    SnackBarManager.this.mWm.removeView(SnackBarManager.this.mContainer);
                }
            } catch (Exception e) {
                UiLogUtils.e("onDismissed removeView error", e);
            }
        }

        @Override // com.garberex.appcompat.snackbar.COUISnackBar.OnStatusChangeListener
        public void onShown(COUISnackBar cOUISnackBar) {
        }
    };
    private Context mContext;
    private ViewGroup mContainer;
    private COUISnackBar mSnackBar;
    private TipsController mTipController;
    private WindowManager mWm;
    private WindowManager.LayoutParams mWindowParams;

    public SnackBarManager(TipsController tipsController, Context context) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, com.support.appcompat.R.style.Theme_COUI);
        this.mTipController = tipsController;
        COUIThemeOverlay.d().a(contextThemeWrapper);
        this.mContext = contextThemeWrapper;
        this.mContainer = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.zoom_snack_bar_layout, (ViewGroup) null, false);
        // Child 0 of the inflated layout must be the COUISnackBar, or this cast fails during
        // construction.
        this.mSnackBar = (COUISnackBar) this.mContainer.getChildAt(0);
        // Later window calls check mWm for null before use, so a missing service only skips adding
        // or removing the window.
        this.mWm = (WindowManager) this.mContext.getSystemService("window");
        this.mSnackBar.setOnStatusChangeListener(this.mListener);
    }

    /**
     * Called at the start of each show, so the window size and position follow the screen size
     * ZoomDisplayController reports at that moment.
     */
    private void initLayoutParam() {
        int dip2px = ZoomUtil.dip2px(this.mContext, 40.0f);
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        this.mWindowParams = new WindowManager.LayoutParams(2038);
        WindowManager.LayoutParams layoutParams = this.mWindowParams;
        // not focusable, laid out in screen, hardware accelerated
        layoutParams.flags |= 16777480;
        layoutParams.format = 1;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.height = -2;
        layoutParams.width = screenWidth;
        // With gravity TOP, y is the window's top edge. For example, with a screen height of 2400
        // px and dip2px returning 120, y is 2280, so the window starts 120 px above the bottom.
        layoutParams.y = screenHeight - dip2px;
        layoutParams.setTitle("ZoomSnackBar");
    }

    /**
     * This only calls d() on the bar; the window itself is removed only in the listener's
     * onDismissed.
     */
    public void dismissSnackBar() {
        COUISnackBar cOUISnackBar = this.mSnackBar;
        if (cOUISnackBar != null) {
            cOUISnackBar.d();
        }
    }

    public void showSnackBar() {
        // Skips showing for a user other than the foreground one, and also skips rebuilding the
        // window parameters.
        if (this.mContext.getUserId() != ActivityManager.getCurrentUser()) {
            UiLogUtils.w("not current user, don't show snack bar");
            return;
        }
        initLayoutParam();
        this.mSnackBar.setContentText(this.mContext.getResources().getString(R.string.zoom_learn_more_tip));
        this.mSnackBar.setDuration(STAY_TIME);
        this.mSnackBar.i(this.mContext.getResources().getString(R.string.zoom_go_learn_tip), new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                UiLogUtils.d("onClick button");
                try {
                    // The zoom state request runs before the activity launch; an exception from
                    // either is caught and only logged at debug level.
                    SnackBarManager.this.mTipController.getUiManager().requestChangeZoomState(1);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.oplus.exserviceui", "com.valberen.zoomwindow.setting.ZoomSettingActivity"));
                    intent.setFlags(268435456);
                    SnackBarManager.this.mContext.startActivity(intent);
                } catch (Exception e) {
                    UiLogUtils.d("showSnackBar error, e:" + e);
                }
            }
        });
        // If addView fails, the error is logged and j() is still called on the bar.
        try {
            if (this.mWm != null) {
                UiLogUtils.d("createSnakeBar, addView");
                this.mWm.addView(this.mContainer, this.mWindowParams);
            }
        } catch (Exception e) {
            UiLogUtils.e("showSnackBar addView error", e);
        }
        this.mSnackBar.j();
    }

    public void showSnackBarForBubble() {
        if (this.mContext.getUserId() != ActivityManager.getCurrentUser()) {
            UiLogUtils.w("not current user, don't show snack bar");
            return;
        }
        initLayoutParam();
        // The text is looked up by name among the framework's strings at runtime. This path sets
        // no button of its own and uses the shorter 2000 ms duration instead of 5000.
        this.mSnackBar.setContentText(this.mContext.getResources().getString(this.mContext.getResources().getIdentifier("mmiErrorNotSupported", "string", "android")));
        this.mSnackBar.setDuration(STAY_TIME_BUBBLE);
        try {
            if (this.mWm != null) {
                UiLogUtils.d("createSnakeBar, addView");
                this.mWm.addView(this.mContainer, this.mWindowParams);
            }
        } catch (Exception e) {
            UiLogUtils.e("showSnackBar addView error", e);
        }
        this.mSnackBar.j();
    }
}
