/*
 * Shows a rotation hint tooltip next to the split-screen divider and counts, in shared
 * preferences, how often the user has acknowledged it. showAlongWithDivider checks that count and
 * posts showAtDividerCenter to the main looper. showAtLocation then builds the tooltip, adds an
 * anchor window and waits for a pre-draw to call showTipsOnAnchor. That call in turn waits for the
 * dismiss icon's pre-draw to reparent the tooltip surface under the divider surface through a
 * container layer. mIsShowing gates show and hide, and while the hint is shown the object listens
 * for close-system-dialog and display rotation events, which hide it.
 */
package com.oplus.splitscreen;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.view.OneShotPreDrawListener;

import com.android.launcher3.allapps.AlphaUpdateListener2;
import com.android.wm.shell.R;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.splitscreen.tips.SplitTipsContainerView;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.splitscreen.observer.CloseSystemDialogObserver;
import com.oplus.splitscreen.observer.DisplayConfigurationObserver;
import com.oplus.splitscreen.util.StackDividerSharedPreferenceHelper;

public class DividerRotationTips implements DisplayConfigurationObserver.OnDisplayConfigChangeListener, CloseSystemDialogObserver.OnCloseSystemDialogListener {
    /**
     * Preference key for how many times the hint was acknowledged; showAlongWithDivider reads it
     * and setHasSeenTipsIfNeed increments it.
     */
    private static final String HAS_SEEN_TIPS_PREF_KEY = "has_seen_split_screen_rotate_tips_count";
    private static final int TOP_MARGIN_DP = 12;
    private final Context mContext;
    private final Handler mMainHandler;
    /**
     * Set by a successful showAtLocation and cleared by hideInner; it stops a second show from
     * stacking tooltips and makes hideInner a no-op when nothing is shown.
     */
    private boolean mIsShowing;
    private COUIToolTips mTips;
    private SplitTipsContainerView mTipsAnchorView;
    /**
     * Container layer created in showAtLocation and removed in hideInner; the tooltip window's
     * surface is reparented into it so its position can be set relative to the divider surface.
     */
    private SurfaceControl mTipsWindowContainerLayer;

    public DividerRotationTips(Context context) {
        this.mContext = context;
        this.mMainHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * Creates and adds the anchor window only when none exists; removeTipsAnchorView clears the
     * field so the next show adds a fresh one.
     */
    private void addTipsAnchorView() {
        if (this.mTipsAnchorView == null) {
            this.mTipsAnchorView = new SplitTipsContainerView(this.mContext);
            this.mContext.getSystemService(WindowManager.class).addView(this.mTipsAnchorView, this.mTipsAnchorView.getWindowParams());
        }
    }

    /**
     * Returns the surface of the window that hosts the tooltip content, or null when the tooltip,
     * its content view, its view root or a valid surface is not there yet.
     */
    private SurfaceControl getTipsWindowSurfaceControl() {
        PopupWindow popupWindow = this.mTips;
        if (popupWindow != null && popupWindow.getContentView() != null) {
            ViewRootImpl viewRootImpl = this.mTips.getContentView().getViewRootImpl();
            if (viewRootImpl == null) {
                return null;
            }
            SurfaceControl surfaceControl = viewRootImpl.getSurfaceControl();
            if (surfaceControl != null && surfaceControl.isValid()) {
                return surfaceControl;
            }
        }
        return null;
    }

    public static void hideTipsWindow(final DividerRotationTips dividerRotationTips) {
        dividerRotationTips.hideInner();
    }

    /**
     * Undoes showAtLocation: removes the container layer in one transaction, drops both observer
     * registrations and dismisses the tooltip, returning false and doing nothing when not showing.
     * Dismissing fires the tooltip's dismiss listener, which also removes the anchor window.
     */
    private boolean hideInner() {
        if (!this.mIsShowing) {
            return false;
        }
        if (this.mTipsWindowContainerLayer != null) {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            transaction.remove(this.mTipsWindowContainerLayer);
            transaction.apply();
            this.mTipsWindowContainerLayer = null;
        }
        CloseSystemDialogObserver.getInstance().removeListener(this);
        DisplayConfigurationObserver.getInstance().removeListener(this);
        removeTips();
        this.mIsShowing = false;
        return true;
    }

    private void removeTips() {
        PopupWindow popupWindow = this.mTips;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.mTips.dismiss();
        }
        // Cleared even when the popup was not showing, so setHasSeenTipsIfNeed and hide treat the
        // tips as gone from here on.
        this.mTips = null;
    }

    private void removeTipsAnchorView() {
        if (this.mTipsAnchorView != null) {
            this.mContext.getSystemService(WindowManager.class).removeViewImmediate(this.mTipsAnchorView);
            this.mTipsAnchorView = null;
        }
    }

    /**
     * Adds one to the stored count, starting from 0 when the key is absent; skipped when no
     * tooltip exists, so a divider click with no hint on screen is not counted.
     */
    private void setHasSeenTipsIfNeed() {
        if (this.mTips == null) {
            return;
        }
        StackDividerSharedPreferenceHelper.getInstance(this.mContext).putIntPref(HAS_SEEN_TIPS_PREF_KEY, StackDividerSharedPreferenceHelper.getInstance(this.mContext).getIntPref(HAS_SEEN_TIPS_PREF_KEY, 0) + 1);
    }

    /**
     * Returns false if already showing. The tooltip and anchor view must exist before the pre-draw
     * hook is attached, and the popup itself is shown only later, in showTipsOnAnchor, once the
     * anchor view has been placed at (anchorX, anchorY).
     */
    private boolean showAtLocation(int anchorX, int anchorY, final Rect rect, final SurfaceControl surfaceControl) {
        if (this.mIsShowing) {
            return false;
        }
        COUIToolTips cOUIToolTips = new COUIToolTips(this.mContext);
        this.mTips = cOUIToolTips;
        cOUIToolTips.setContent(this.mContext.getString(R.string.oplus_toggle_split_screen_orientation_hint));
        this.mTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                DividerRotationTips.this.onTipsDismissed();
            }
        });
        addTipsAnchorView();
        final FrameLayout tipsView = this.mTipsAnchorView.getTipsView();
        tipsView.setX(anchorX);
        tipsView.setY(anchorY);
        // Reused across shows until hideInner removes it.
        if (this.mTipsWindowContainerLayer == null) {
            this.mTipsWindowContainerLayer = new SurfaceControl.Builder(new SurfaceSession()).setContainerLayer().setName("DividerRotationTipsContainer").setCallsite("DividerRotationTips#showAtLocation").build();
        }
        OneShotPreDrawListener.add(tipsView, new Runnable() {
            @Override
            public final void run() {
                DividerRotationTips.this.showTipsOnAnchor(tipsView, rect, anchorX, anchorY, surfaceControl);
            }
        });
        this.mIsShowing = true;
        CloseSystemDialogObserver.getInstance().addListener(this);
        DisplayConfigurationObserver.getInstance().addListener(this);
        return true;
    }

    /**
     * Returns early when no tooltip exists; otherwise the hiding work is posted to the main
     * handler rather than run inline.
     */
    public void hide() {
        if (this.mTips == null) {
            return;
        }
        this.mMainHandler.post(new AlphaUpdateListener2(this, 6));
    }

    /**
     * Counts the hint as seen, then hides at once on the current thread, unlike hide, which posts.
     */
    private void onDismissIconClicked(View view) {
        setHasSeenTipsIfNeed();
        hideInner();
    }

    /**
     * Does nothing unless the divider surface is valid and the tooltip window already has a
     * surface and a root view. The container is parented to the divider, positioned and shown, and
     * the tooltip surface is moved into it, all in one transaction so the steps take effect
     * together.
     */
    private void reparentTipsWindow(Rect rect, SurfaceControl surfaceControl, int pointX, int pointY, View view) {
        if (surfaceControl != null && surfaceControl.isValid()) {
            SurfaceControl tipsWindowSurfaceControl = getTipsWindowSurfaceControl();
            if (tipsWindowSurfaceControl == null) {
                return;
            }
            View rootView = view.getRootView();
            if (rootView == null) {
                return;
            }
            // Move the tips window under the divider surface, centred on the anchor point and above it.
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            transaction.reparent(this.mTipsWindowContainerLayer, surfaceControl);
            // The offset is from the point (pointX, pointY) to the surface space, with its top-left corner at
            // (rect.left, rect.top). For example, pointX=540, root width 200, rect.left=500 and pointY=900,
            // root height 120, rect.top=0 give x = 540-100-500 = -60 and y = 780.
            transaction.setPosition(this.mTipsWindowContainerLayer, pointX - rootView.getWidth() / 2 - rect.left, pointY - rootView.getHeight() - rect.top);
            transaction.show(this.mTipsWindowContainerLayer);
            transaction.reparent(tipsWindowSurfaceControl, this.mTipsWindowContainerLayer);
            transaction.apply();
        }
    }

    private void onTipsDismissed() {
        removeTipsAnchorView();
    }

    /**
     * Runs after the anchor view's first pre-draw and bails out if the tooltip was removed in the
     * meantime. The dismiss icon gets a click handler and a second pre-draw hook, because
     * reparentTipsWindow needs the popup window's surface and root size, which exist only once the
     * popup content is about to draw.
     */
    private void showTipsOnAnchor(FrameLayout frameLayout, final Rect rect, final int tipsX, final int tipsY, final SurfaceControl surfaceControl) {
        if (this.mTips == null || this.mTips.getContentView() == null) {
            return;
        }
        this.mTips.show(frameLayout);
        final View dismissIcon = this.mTips.getContentView().findViewById(com.support.tips.R.id.dismissIv);
        if (dismissIcon == null) {
            return;
        }
        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DividerRotationTips.this.onDismissIconClicked(view);
            }
        });
        OneShotPreDrawListener.add(dismissIcon, new Runnable() {
            @Override
            public final void run() {
                DividerRotationTips.this.reparentTipsWindow(rect, surfaceControl, tipsX, tipsY, dismissIcon);
            }
        });
    }

    @Override
    public void onCloseSystemDialog() {
        hide();
    }

    @Override
    @ShellMainThread
    public void onDisplayRotationChange(int oldRotation, int newRotation) {
        // Rotation values differ by 2 for a 180-degree turn, such as 0 to 2 or 1 to 3, which keeps
        // the orientation, so the hint stays; a quarter turn such as 0 to 1 or 3 to 0 hides it.
        if (Math.abs(oldRotation - newRotation) != 2) {
            hide();
        }
    }

    /**
     * A tap on the divider counts as seeing the hint before it is hidden.
     */
    public void onDividerClicked() {
        setHasSeenTipsIfNeed();
        hide();
    }

    public void showAlongWithDivider(final Rect rect, final SurfaceControl surfaceControl) {
        // The tips are shown at most three times.
        if (StackDividerSharedPreferenceHelper.getInstance(this.mContext).getIntPref(HAS_SEEN_TIPS_PREF_KEY, 0) >= 3) {
            return;
        }
        // The show itself is deferred to the main handler.
        this.mMainHandler.post(new Runnable() {
            @Override
            public final void run() {
                DividerRotationTips.this.showAtDividerCenter(rect, surfaceControl);
            }
        });
    }

    /**
     * Anchors the hint at the divider's centre, 12 dp above it; a rect centred at (540, 1200) with
     * 12 dp = 36 px at density 3 gives (540, 1164).
     */
    private void showAtDividerCenter(Rect rect, SurfaceControl surfaceControl) {
        int dpToPx = DividerUtils.dpToPx(12.0f, this.mContext.getResources());
        showAtLocation(rect.centerX(), rect.centerY() - dpToPx, rect, surfaceControl);
    }
}
