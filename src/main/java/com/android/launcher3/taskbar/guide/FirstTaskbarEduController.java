/*
 * Shows a first-use taskbar guide in its own overlay window, paired with a proxy floating view
 * placed in the taskbar's drag layer so that closing either one tears down both. showEdu builds
 * the guide context, registers fold and configuration callbacks, adds the guide's drag layer as an
 * overlay window, pins the guide view above the taskbar and shows it. closeWindow reverses those
 * steps. mGuideContext is non-null only between the two calls, and the proxy's open state guards
 * against showing a second window.
 */
package com.android.launcher3.taskbar.guide;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.UiContext;

import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.DebugLogHelper;
import com.android.launcher.BooleanStatePrinter;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarControllers;
import com.android.launcher3.views.BaseDragLayer;

import java.io.PrintWriter;
import java.util.Optional;

public class FirstTaskbarEduController implements
        TaskbarControllers.LoggableTaskbarController, OplusFoldStateHelper.OnFoldStateChangeCallback {

    private final TaskbarActivityContext mActivity;

    /**
     * Built once in the constructor and reused for every window that showEdu adds.
     */
    protected final WindowManager.LayoutParams mLayoutParams;
    private GuideProxyView mProxyView;

    private OplusTaskbarGuideContext mGuideContext;
    private final ComponentCallbacks mComponentCallbacks;

    /**
     * Cleared by the guide view's close listener, so dumpLogs reports isShowingEdu as false once
     * the view has closed.
     */
    private FirstTaskbarEduView mFirstTaskbarEduView;

    public FirstTaskbarEduController(TaskbarActivityContext activity) {
        mActivity = activity;
        mLayoutParams = createLayoutParams();
        mProxyView = new GuideProxyView(activity);
        mComponentCallbacks = new ComponentCallbacks() {
            // Each change is compared against the configuration captured when the controller was
            // built.
            private Configuration mOldConfig =
                    mActivity.getResources().getConfiguration();

            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                // Close the guide when the UI mode changes
                if ((mOldConfig.diff(newConfig) & ActivityInfo.CONFIG_UI_MODE) != 0) {
                    closeWindow();
                }
            }

            @Override
            public void onLowMemory() {
                // NO-OP
            }
        };
    }


    /**
     * Does nothing unless the guide view is already attached with BaseDragLayer params. The bottom
     * margin equals the taskbar view height, so a 48 px taskbar puts the guide 48 px above the
     * screen bottom.
     */
    private void setEduViewBottomCenterInScreen() {
        if (mFirstTaskbarEduView != null
                && mFirstTaskbarEduView.getLayoutParams() instanceof BaseDragLayer.LayoutParams) {
            final BaseDragLayer.LayoutParams layoutParams =
                    (BaseDragLayer.LayoutParams) mFirstTaskbarEduView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.bottomMargin = mActivity.getDeviceProfile().taskbar().getTaskbarViewHeight();
            mFirstTaskbarEduView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The null check means the overlay window is removed at most once per show, because
     * mGuideContext is cleared at the end.
     */
    public void closeWindow() {
        // Closing the proxy removes it from the taskbar drag layer and also asks the guide view to
        // close.
        mProxyView.close(false);
        if (mGuideContext != null) {
            Optional.ofNullable(mGuideContext)
                    .map(FirstTaskbarEduController::getWindowManager)
                    .ifPresent(windowManager -> windowManager.removeView(mGuideContext.getDragLayer()));
        }

        // Unregisters here so later UI-mode or fold changes no longer reach this controller after
        // the guide is gone.
        mActivity.unregisterComponentCallbacks(mComponentCallbacks);
        mGuideContext = null;
        OplusFoldStateHelper.getInstance().removeCallback(this);
    }

    @Override
    public void dumpLogs(String prefix, PrintWriter pw) {
        if (pw == null) {
            return;
        }
        DebugLogHelper.printPrefixed(prefix, "FirstTaskbarEduController:", pw);
        BooleanStatePrinter.printState(mFirstTaskbarEduView != null, prefix, "\tisShowingEdu=", pw);
    }

    /**
     * Unlike closeWindow, this animates. The window itself is removed by the guide view's close
     * listener.
     */
    public void hideEdu() {
        if (mFirstTaskbarEduView != null) {
            mFirstTaskbarEduView.close(true);
        }
        mProxyView.close(true);
    }

    @Override
    public void onFoldStateChange(boolean isFolded) {
        // Uses the current fold state from ScreenUtils. Only a folded screen closes the guide;
        // unfolding leaves it shown.
        if (ScreenUtils.isFoldScreenFolded()) {
            closeWindow();
        }
    }

    @NonNull
    private WindowManager.LayoutParams createLayoutParams() {
        // The flags are 0, so only the type and translucent format are set here, and the window
        // gravity is set to the bottom below.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY ,
                0, PixelFormat.TRANSLUCENT);
        layoutParams.setTitle("Edu");
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.packageName = mActivity.getPackageName();
        // With no inset types fitted and the cutout mode set to always, the window is not shrunk
        // by system bars and may extend into the display cutout.
        layoutParams.setFitInsetsTypes(0);
        layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        layoutParams.setSystemApplicationOverlay(true);
        return layoutParams;
    }

    private static WindowManager getWindowManager(OplusTaskbarGuideContext context) {
        return context.getSystemService(WindowManager.class);
    }

    public void showEdu() {
        // An open proxy means a guide window already exists, so this returns instead of adding a
        // second one.
        if (mProxyView.isOpen()) {
            return;
        }
        mGuideContext = new OplusTaskbarGuideContext(mActivity, this);
        OplusFoldStateHelper.getInstance().addCallBack(this);
        mActivity.registerComponentCallbacks(mComponentCallbacks);

        Optional.ofNullable(getWindowManager(mGuideContext))
                .ifPresent(wm -> wm.addView(mGuideContext.getDragLayer(), mLayoutParams));

        mFirstTaskbarEduView = mGuideContext.mEduView;
        // Closing the guide view by itself, such as on user dismissal, therefore tears down the
        // window and the proxy as well.
        mFirstTaskbarEduView.addOnCloseListener(() -> {
            mFirstTaskbarEduView = null;
            closeWindow();
        });

        GuideProxyView.showGuideProxy(mProxyView);
        // Runs after the window is added, because it needs the guide view to be attached with
        // drag-layer params.
        setEduViewBottomCenterInScreen();
        mFirstTaskbarEduView.show();
    }

    public class GuideProxyView extends AbstractFloatingView {

        public GuideProxyView(@NonNull @UiContext Context context) {
            super(context, null);
        }

        public static void showGuideProxy(GuideProxyView proxy) {
            proxy.show();
        }

        private void show() {
            // The flag is set here, and showEdu checks it through isOpen.
            mIsOpen = true;
            mActivity.getDragLayer().addView(this);
        }

        @Override
        public void handleClose(boolean animate) {
            mActivity.getDragLayer().removeView(this);
            Optional.ofNullable(mGuideContext)
                    .map(guideContext -> guideContext.mEduView)
                    .ifPresent(eduView -> eduView.close(animate));
        }

        @Override
        public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
            // Never intercepts, so the proxy does not block touches meant for the taskbar.
            return false;
        }

        @Override
        public boolean isOfType(int type) {
            // Any queried type mask that includes this bit matches the proxy.
            return (type & 0x10000) != 0;
        }
    }
}
