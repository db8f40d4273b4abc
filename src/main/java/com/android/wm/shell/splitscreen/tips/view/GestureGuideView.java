/*
 * Shows a gesture guide as an overlay window over the screen. initView inflates the animation
 * container and builds a popup holding the hint text, and it must run before show, which otherwise
 * refuses. show checks the top task and the device type, then adds this view to the window
 * manager. After layout, startShow plays the animation and places the popup. A touch, a
 * configuration change, or an animation frame seen during keyguard or power off all end in hide,
 * which dismisses the popup and removes the window.
 */
package com.android.wm.shell.splitscreen.tips.view;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.android.wm.shell.splitscreen.tips.GestureGuideManager;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.splitscreen.SplitToggleHelper;

import java.util.List;

public class GestureGuideView extends FrameLayout {
    /**
     * Windowing mode that show accepts alongside mode 1 when a package filter is set.
     */
    private static final int WINDOWING_MODE_COMPACTWINDOW = 120;
    private static final String TAG = "GestureGuideView";
    private Context mContext;
    private EffectiveAnimationView mGuideAnimation;
    private View mTipsLayout;
    private PopupWindow mTips;
    private boolean mIsInflated = false;
    private ActivityManager mAm;
    private WindowManager mWm;
    /**
     * Package that limits the next show; it is cleared after one match, so the filter applies to a
     * single show.
     */
    private String mShowForPkg;

    public GestureGuideView(Context context) {
        super(context);
        mContext = context;
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Runs on every animation frame, so the guide is torn down mid-animation as soon as the
     * manager reports keyguard or power off.
     */
    private void onGuideAnimationUpdate(ValueAnimator animation) {
        if (GestureGuideManager.getInstance(mContext).isKeyGuardOrPowerOff()) {
            hide();
        }
    }

    private void startShow() {
        mGuideAnimation.setVisibility(View.VISIBLE);
        mGuideAnimation.playAnimation();
        // The popup is anchored to the root view, and its y offset is this view's height, which is
        // only known once layout has run.
        mTips.showAtLocation(getRootView(), Gravity.TOP | Gravity.CENTER, 0,
                this.getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //hide when touched.
        hide();
        return super.dispatchTouchEvent(ev);
    }

    public void hide() {
        if (mGuideAnimation != null) {
            mGuideAnimation.cancelAnimation();
        }
        // Removal needs an attached window and a popup built by initView; once detached, a later
        // call only cancels the animation.
        if (mWm != null && isAttachedToWindow() && mTips != null) {
            mTips.dismiss();
            mWm.removeView((View) this);
        }
    }

    public void initView(int animRawRes, int stringRes) {
        // The container is inflated only once unless its children were cleared, but the popup and
        // its text are rebuilt on every call.
        if (!mIsInflated || getChildCount() == 0) {
            mIsInflated = true;
            LayoutInflater.from(mContext).inflate(R.layout.gesture_guide_container, this);
        }
        mGuideAnimation = findViewById(R.id.zoom_gesture_guide_animate);
        mGuideAnimation.setAnimation(animRawRes);
        mGuideAnimation.addAnimatorUpdateListener(GestureGuideView.this::onGuideAnimationUpdate);
        mTipsLayout = LayoutInflater.from(mContext).inflate(R.layout.gesture_tips_layout, null);
        mTips = new PopupWindow(mTipsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is built as focusable and then made non-focusable and non-touchable, so it
        // never takes input.
        mTips.setFocusable(false);
        mTips.setTouchable(false);
        mTips.setOutsideTouchable(false);
        TextView contentTv = mTipsLayout.findViewById(R.id.contentTv);
        contentTv.setText(mContext.getString(stringRes));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hide();
    }

    public void setShowForSpecialPkg(String pkgName) {
        mShowForPkg = pkgName;
    }

    public boolean show() {
        if (mGuideAnimation == null || mTips == null) {
            Log.d(TAG, "Some views are null!!!");
            return false;
        }
        // Refusing while shown prevents adding the same view to the window manager a second time.
        if (isShown()) {
            Log.d(TAG, "GestureGuideView is showing.");
            return false;
        }
        try {
            // Only the first returned task is inspected. Example: the filter is "a" and the top
            // task is "a" in mode 1, so the check passes and the filter is cleared; if the top
            // task were "b", show would return false and keep the filter.
            List<ActivityManager.RunningTaskInfo> tasks = mAm.getRunningTasks(3);
            if (tasks != null && tasks.size() != 0) {
                int topActivityWindowMode = tasks.get(0).configuration.windowConfiguration
                        .getWindowingMode();
                String topAppPkgName = tasks.get(0).topActivityInfo.packageName;
                if (mShowForPkg != null) {
                    // Only fullscreen (1) or compact window tasks of the requested package qualify.
                    if (!mShowForPkg.equals(topAppPkgName)
                            || !(topActivityWindowMode == 1
                            || topActivityWindowMode == WINDOWING_MODE_COMPACTWINDOW)) {
                        Log.d(TAG, "Cancel the gesture guidance animation. "
                                + "topAppPkgName=" + topAppPkgName
                                + " topActivityWindowMode=" + topActivityWindowMode);
                        return false;
                    }
                    Log.d(TAG, "Show gesture guidance animation for special pkg:" + mShowForPkg);
                    mShowForPkg = null;
                }
            }
        } catch (Exception e) {
            // Any failure while querying the tasks cancels the show.
            e.printStackTrace();
            return false;
        }
        // Showing continues only on fold or tablet devices that are not flip devices.
        if ((!SplitToggleHelper.getInstance().isFoldDevice()
                && !SplitToggleHelper.getInstance().isTabletDevice())
                || SplitToggleHelper.getInstance().isFlipDevice()) {
            Log.d(TAG, "Current is not inner screen.");
            return false;
        }
        // startShow waits for global layout so that getHeight is valid when the popup is
        // positioned.
        getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> GestureGuideView.this.startShow());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.RGBA_8888;
        lp.setTitle("ZoomGestureGuideView");
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Adding the view triggers layout, which starts the animation through the listener
        // registered above.
        mWm.addView(this, lp);
        return true;
    }
}
