/*
 * Draws a windowless overlay on a split-screen task: a solid color layer, plus a view tree with
 * the top app's icon and a swap button, both placed under a caller-supplied host leash. The first
 * inflate builds everything: a SurfaceControlViewHost backed by this window manager, which asks
 * getParentSurface for the icon leash when its view is set. Later inflate calls only reposition
 * the views when bounds or insets change. A weakly held UI-mode observer recolors the overlay.
 * release tears down the surfaces and unregisters the observer, after which reInflateWithLastState
 * can rebuild from the remembered geometry.
 */
package com.android.wm.shell.splitscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.SystemProperties;
import android.view.IWindow;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowlessWindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.wm.shell.R;
import com.android.wm.shell.common.SurfaceUtils;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;
import com.oplus.splitscreen.util.SplitScreenUtils;

import java.lang.ref.WeakReference;

public class MinimalTaskOverlay extends WindowlessWindowManager {
    private static final String TAG = "MinimalTaskOverlay";
    private static final boolean FEATURE_ENABLE = SystemProperties.getBoolean(
            "persist.sys.minimal_task_overlay_enable", true);

    /**
     * Last bounds and insets passed to relayout. They are stored even when no views exist and
     * survive release, so reInflateWithLastState can replay them.
     */
    private final Rect mRootBounds = new Rect();
    private final Rect mInsets = new Rect();

    private final SurfaceSession mSurfaceSession;
    private SurfaceControlViewHost mViewHost;
    private SurfaceControl mHostLeash;
    private SurfaceControl mIconLeash;
    private SurfaceControl mBackgroundLeash;
    private Drawable mIcon;
    private ImageView mIconView;
    private ImageView mSwapBtn;

    private final int mIconSize;
    private final int mBtnSize;
    private final int mRootLayoutPadding;
    private boolean mAtTopOrLeft;
    private final Context mContext;
    private final Listener mListener;
    private final UiModeObserver mUiModeObserver;
    /**
     * Top activity's application info, kept so updateTheme can reload the icon. It is only set
     * while mIconView is set, and release clears both.
     */
    private ApplicationInfo mApplicationInfo = null;

    public static boolean isDeviceSupport() {
        return false;
    }

    public static boolean isDisplaySupport() {
        return false;
    }

    public interface Listener {
        void onSwapBtnClick();
    }

    public MinimalTaskOverlay(Context context, Configuration configuration, SurfaceSession surfaceSession,
                              Listener listener) {
        // No root surface is given here because getParentSurface supplies the parent layer for the
        // hosted window.
        super(configuration, null /* rootSurface */, null /* hostInputToken */);
        mContext = context;
        mSurfaceSession = surfaceSession;
        mListener = listener;
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.minimal_task_overlay_icon_size);
        mBtnSize = context.getResources().getDimensionPixelSize(R.dimen.minimal_task_overlay_btn_size);
        mRootLayoutPadding = DividerUtils.dpToPx(24.0f,
                context.getResources());
        // Created once, but registered only at the end of a full build and unregistered in
        // release.
        mUiModeObserver = new UiModeObserver(this);
    }

    /**
     * Saves the geometry first, then returns early if the views are not inflated yet. Icon and
     * button are placed by translation, centered in the part of the bounds not covered by the
     * inset on this task's side. Landscape stacks them vertically, with the icon near the top and
     * the button near the bottom. Portrait puts them side by side, with the icon on the left and
     * the button on the right.
     */
    private void relayout(Context context, Rect rootBounds, Rect insets, boolean atTopOrLeft) {
        mRootBounds.set(rootBounds);
        mInsets.set(insets);
        mAtTopOrLeft = atTopOrLeft;
        if (mIconView == null || mSwapBtn == null) {
            return;
        }
        final boolean isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        boolean isRtl = SplitScreenUtils.isLayoutDirectionRtl();
        if (isLandscape) {
            float iconViewTranslationY = mRootLayoutPadding;
            // Example: width 800, top/left task, insets.left 80, icon 48 gives 80 + (800 - 80 -
            // 48) / 2 = 416. The right/bottom task has no offset and subtracts insets.right
            // instead.
            float iconViewTranslationX = (atTopOrLeft ? insets.left : 0) +
                    (mRootBounds.width() - (atTopOrLeft ? insets.left : insets.right) - mIconSize) / 2f;

            float swapSplitBtnTranslationY = mRootBounds.height() - mRootLayoutPadding - mBtnSize;
            float swapSplitBtnTranslationX = (atTopOrLeft ? insets.left : 0) +
                    (mRootBounds.width() - (atTopOrLeft ? insets.left : insets.right) - mBtnSize) / 2f;

            mIconView.setTranslationY(iconViewTranslationY);
            mIconView.setTranslationX(iconViewTranslationX);
            mSwapBtn.setTranslationY(swapSplitBtnTranslationY);
            mSwapBtn.setTranslationX(swapSplitBtnTranslationX);
            // The button's rotation depends only on the side: 90 or 270 degrees in landscape, 180
            // or 0 in portrait.
            mSwapBtn.setRotation(atTopOrLeft ? 90.f : 270.f);
        } else {
            float iconViewTranslationX = mRootLayoutPadding;
            // Example: height 1000, top task, insets.top 100, icon 48 gives 100 + (1000 - 100 -
            // 48) / 2 = 526.
            float iconViewTranslationY = (atTopOrLeft ? insets.top : 0) +
                    (mRootBounds.height() - (atTopOrLeft ? insets.top : insets.bottom) - mIconSize) / 2f;

            float switchBtnTranslationX = mRootBounds.width() - mRootLayoutPadding - mBtnSize;
            float switchBtnTranslationY = (atTopOrLeft ? insets.top : 0) +
                    (mRootBounds.height() - (atTopOrLeft ? insets.top : insets.bottom) - mBtnSize) / 2f;

            // The root layout is forced to LTR, so RTL is handled here by mirroring: width - size
            // - x. With width 1000, padding 60 and icon 48, the icon moves to 892, which is 60 px
            // from the right edge.
            mIconView.setTranslationX(
                    isRtl ? mRootBounds.width() - mIconSize - iconViewTranslationX : iconViewTranslationX);
            mIconView.setTranslationY(iconViewTranslationY);
            mSwapBtn.setTranslationX(
                    isRtl ? mRootBounds.width() - mBtnSize - switchBtnTranslationX : switchBtnTranslationX);
            mSwapBtn.setTranslationY(switchBtnTranslationY);
            mSwapBtn.setRotation(atTopOrLeft ? 180.f : 0.f);
        }
    }

    /**
     * Builds window params sized to the task bounds, with a fresh Binder token on each call. The
     * window is not focusable and not touch modal, so touches outside it go to windows behind.
     */
    private WindowManager.LayoutParams getWindowLayoutParams(int width, int height) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                0 /* width */, 0 /* height */, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.width = width;
        lp.height = height;
        lp.token = new Binder();
        lp.setTitle(TAG);
        lp.privateFlags |= 0x20000040;
        return lp;
    }

    private static boolean isDarkUiMode(int uiMode) {
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static float[] getBackgroundColor(int uiMode) {
        // Returns the color's float components in the form Transaction.setColor takes: dark grey
        // in night mode, near white otherwise.
        return Color.valueOf(isDarkUiMode(uiMode) ? 0xff333333 : 0xfffafafa).getComponents();
    }

    /**
     * Does nothing before the first build or after release, because the button is null or the
     * background leash is missing or invalid. Otherwise it tints the button and reloads the icon
     * from the stored application info under the current resources.
     */
    private void updateTheme(int uiMode, SurfaceControl.Transaction tx) {
        if (mSwapBtn == null) {
            return;
        }
        if (mBackgroundLeash == null || !mBackgroundLeash.isValid()) {
            return;
        }
        mSwapBtn.setImageTintList(
                ColorStateList.valueOf(isDarkUiMode(uiMode) ? Color.WHITE : Color.BLACK));
        if (mApplicationInfo != null) {
            mIcon = mContext.getPackageManager().getApplicationIcon(mApplicationInfo);
            mIconView.setImageDrawable(mIcon);
        }
        // With no transaction given, it builds and applies its own so the color changes at once. A
        // caller's transaction is only filled in, and the caller applies it.
        boolean shouldApply = tx == null;
        if (shouldApply) tx = new SurfaceControl.Transaction();
        tx.setColor(mBackgroundLeash, getBackgroundColor(uiMode));
        if (shouldApply) tx.apply();
    }

    public static void refreshTheme(MinimalTaskOverlay overlay, int uiMode) {
        overlay.updateTheme(uiMode, null /* tx */);
    }

    public SurfaceControl getBackgroundLeash() {
        return mBackgroundLeash;
    }

    public SurfaceControl getLeash() {
        return mIconLeash;
    }

    /**
     * Called for the hosted window during setView in inflate, so mHostLeash must already be set.
     * Each call builds a new hidden container layer under the host and overwrites mIconLeash.
     * inflate later shows that layer in its transaction.
     */
    @Override
    public SurfaceControl getParentSurface(IWindow window, WindowManager.LayoutParams attrs) {
        mIconLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setContainerLayer()
                .setName(TAG)
                .setHidden(true)
                .setParent(mHostLeash)
                .setCallsite("MinimalTaskOverlay#attachToParentSurface")
                .build();
        return mIconLeash;
    }

    /**
     * Inflates the overlay with correct information, if it is not already present.
     * Otherwise, update its position.
     */
    public void inflate(Context context, SurfaceControl hostLeash, Rect rootBounds, Rect insets,
            boolean atTopOrLeft, ActivityManager.RunningTaskInfo taskInfo,
            SurfaceControl.Transaction tx) {
        // On later calls, this loads the icon if no icon was available when the views were built.
        if (mIcon == null && taskInfo.topActivityInfo != null && mIconView != null) {
            ActivityInfo activityInfo = taskInfo.topActivityInfo;
            mApplicationInfo = activityInfo.applicationInfo;
            mIcon = context.getPackageManager().getApplicationIcon(mApplicationInfo);
            mIconView.setImageDrawable(mIcon);
        }
        // Already built, so only update. Views are moved if the bounds or insets differ from the
        // stored ones. The window is resized only when the bounds differ, since insets do not
        // change its size. A change of atTopOrLeft alone moves nothing here.
        if (mIconLeash != null && mViewHost != null) {
            boolean rootBoundsChangedOnly = !mRootBounds.equals(rootBounds);
            boolean insetsChangedOnly = !mInsets.equals(insets);
            if (rootBoundsChangedOnly || insetsChangedOnly) {
                relayout(context, rootBounds, insets, atTopOrLeft);
            }
            if (rootBoundsChangedOnly) {
                mViewHost.relayout(getWindowLayoutParams(rootBounds.width(), rootBounds.height()));
            }
            return;
        }
        // Window context of the overlay type on the same display. It is used for the view host,
        // inflation, resources and the initial orientation.
        final Context windowContext = context.createWindowContext(context.getDisplay(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null /* options */);
        // Must be set before setView below, because getParentSurface parents the icon leash to it.
        mHostLeash = hostLeash;
        mViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(),
                this /* wmm */, "MinimalTaskOverlay");
        final RelativeLayout rootLayout =
                (RelativeLayout) LayoutInflater.from(windowContext).inflate(R.layout.minimal_task_overlay, null);
        // Fixed to LTR because relayout mirrors positions for RTL by translation.
        final int viewDirection = View.LAYOUT_DIRECTION_LTR;
        rootLayout.setLayoutDirection(viewDirection);
        mIconView = rootLayout.findViewById(R.id.split_app_icon);
        if (mIcon == null && taskInfo.topActivityInfo != null) {
            ActivityInfo activityInfo = taskInfo.topActivityInfo;
            mApplicationInfo = activityInfo.applicationInfo;
            mIcon = windowContext.getPackageManager().getApplicationIcon(mApplicationInfo);
            mIconView.setImageDrawable(mIcon);
        }
        mSwapBtn = rootLayout.findViewById(R.id.swap_split_btn);
        mSwapBtn.setImageDrawable(windowContext.getResources().getDrawable(
                R.drawable.split_screen_minimal_task_overlay_swap,
                windowContext.getTheme()));
        mSwapBtn.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onSwapBtnClick();
            }
        });
        // Color layer under the host leash, one step below the icon leash's layer. This keeps the
        // icon and button drawn on top of the background.
        mBackgroundLeash = SurfaceUtils.makeColorLayer(mHostLeash, "MinimalTaskOverlayBg");
        tx.setLayer(mBackgroundLeash, Integer.MAX_VALUE -1)
                .show(mBackgroundLeash);
        relayout(windowContext, rootBounds, insets, atTopOrLeft);
        int uiModeOfDisplay = windowContext.getResources().getConfiguration().uiMode;
        // Passes the caller's transaction so the initial color lands together with the show calls.
        updateTheme(uiModeOfDisplay, tx);
        // setView adds the window, which calls getParentSurface. That is why mIconLeash is
        // non-null for the next two lines.
        mViewHost.setView(rootLayout, getWindowLayoutParams(rootBounds.width(), rootBounds.height()));
        tx.setLayer(mIconLeash, Integer.MAX_VALUE);
        tx.show(mIconLeash);
        DisplayConfigurationObserver.getInstance().addListener(mUiModeObserver);
    }

    /**
     * Reinflate overlays with last state of overlays.
     */
    public void reInflateWithLastState(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl hostLeash) {
        final SurfaceControl.Transaction tx = new SurfaceControl.Transaction();
        inflate(mContext, hostLeash, mRootBounds, mInsets, mAtTopOrLeft, taskInfo, tx);
        tx.apply();
    }

    /**
     * The view host is released at once, but the leash removals go into the caller's transaction.
     * Views and the icon are cleared so updateTheme and relayout become no-ops. The stored
     * geometry is kept for reInflateWithLastState.
     */
    public void release(SurfaceControl.Transaction tx) {
        if (mViewHost != null) {
            mViewHost.release();
            mViewHost = null;
        }
        if (mIconLeash != null) {
            tx.remove(mIconLeash);
            mIconLeash = null;
        }
        if (mBackgroundLeash != null) {
            tx.remove(mBackgroundLeash);
            mBackgroundLeash = null;
        }
        mHostLeash = null;
        mIcon = null;
        mIconView = null;
        mSwapBtn = null;
        DisplayConfigurationObserver.getInstance().removeListener(mUiModeObserver);
        mApplicationInfo = null;
    }

    /**
     * Holds the overlay weakly, so registering with the shared display observer does not by itself
     * keep the overlay reachable.
     */
    public static class UiModeObserver implements DisplayConfigurationObserver.OnDisplayConfigChangeListener {

        private final WeakReference<MinimalTaskOverlay> mOuter;

        private UiModeObserver(MinimalTaskOverlay outer) {
            this.mOuter = new WeakReference<MinimalTaskOverlay>(outer);
        }

        @ShellMainThread
        @Override
        public void onDisplayUiModeChange(int displayId, int uiMode) {
            // The overlay has been collected, so there is nothing to recolor.
            if (this.mOuter.get() == null) {
                return;
            }
            refreshTheme(this.mOuter.get(), uiMode);
        }
    }

}
