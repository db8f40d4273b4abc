/*
 * Builds two side-by-side panels for a split-screen animation, each holding a rounded solid
 * background and a centered icon as SurfaceControl layers. The constructor converts dp sizes and
 * copies the display bounds. inflate then queues every reparent, color, crop and show on the
 * caller's transaction, so nothing appears until that transaction is applied. Each panel is a
 * container layer with the background at layer 0 and an icon surface from a SurfaceControlViewHost
 * at layer 1. The left icon is the task's app icon and the right one a fixed drawable. Callers
 * position the panels through the getters and call release to free the view hosts and queue
 * surface removal.
 */
package com.android.wm.shell.splitscreen;

import static android.content.res.Configuration.UI_MODE_NIGHT_MASK;
import static android.content.res.Configuration.UI_MODE_NIGHT_YES;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.wm.shell.R;
import com.android.wm.shell.common.SurfaceUtils;
import com.oplus.splitscreen.DividerUtils;

/**
 * Surfaces for the left and right panels shown during the split animation.
 */
public class SplitAnimationSurfacePanel {
    private static final String TAG = "SplitAnimationSurfacePanel";

    /**
     * Converted to pixels once in the constructor and used as both width and height of each icon
     * window; at a density of 3 it is 168 px.
     */
    private static final int ICON_SIZE_DP = 56;

    private final Context mContext;
    // Surface for left icon view
    private SurfaceControl mLeftIconSurface;
    // Surface for right icon view
    private SurfaceControl mRightIconSurface;
    // Surface for left panel [contains left background & left icon]
    private SurfaceControl mLeftPanelSurface;
    // Surface for right panel [contains right background & right icon]
    private SurfaceControl mRightPanelSurface;
    // Surface that providing background with radius for left leash.
    private SurfaceControl mLeftBackgroundSurface;
    // Surface that providing background with radius for right leash.
    private SurfaceControl mRightBackgroundSurface;
    // View host for left panel customized view.
    private SurfaceControlViewHost mLeftIconViewHost;
    // View host for right panel customized view.
    private SurfaceControlViewHost mRightIconViewHost;

    private final int mIconSize;
    private final int mCornerRadius;
    // The gap between the two panels.
    private final int mSpacing;

    /**
     * Its width sets the panel width, and its full height is each background's crop height and the
     * basis for centering icons vertically.
     */
    private final Rect mDisplayBounds = new Rect();

    public SplitAnimationSurfacePanel(Context context, Rect displayBounds,
                SurfaceControl.Transaction transaction, SurfaceSession surfaceSession,
                ActivityManager.RunningTaskInfo taskInfo) {
        mContext = context;
        // At a density of 3 the 4 dp gap is 12 px and the 12 dp corner radius is 36 px.
        mSpacing = DividerUtils.dpToPx(4.0f,
                mContext.getResources());
        mIconSize = DividerUtils.dpToPx(ICON_SIZE_DP, mContext.getResources());
        mCornerRadius = DividerUtils.dpToPx(12.0f,
                mContext.getResources());
        // Must be set before inflate, which reads it through getPanelWidth and for icon positions
        // and crops.
        mDisplayBounds.set(displayBounds);
        inflate(transaction, surfaceSession, taskInfo);
    }

    /**
     * Make view for left/right panel.
     */
    private void inflate(SurfaceControl.Transaction transaction, SurfaceSession surfaceSession,
            ActivityManager.RunningTaskInfo taskInfo) {
        // Skips rebuilding when both view hosts already exist; in the constructor both are still
        // null, so the panels are always built.
        if (mLeftIconViewHost != null && mRightIconViewHost != null) {
            return;
        }
        // Read from the task's configuration rather than the context; night mode gives black
        // backgrounds and a dark tint on the right icon instead of white backgrounds.
        final boolean isNightMode =
                (taskInfo.configuration.uiMode & UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES;
        // An overlay-type window context on the same display inflates both icon views and hosts
        // them.
        final Context windowContext = mContext.createWindowContext(mContext.getDisplay(),
                TYPE_APPLICATION_OVERLAY, null);
        // Left panel icon
        ImageView businessIconView = (ImageView) LayoutInflater.from(windowContext).inflate(
                R.layout.oplus_split_anim_panel_icon_layout, null);
        // Needs taskInfo.topActivityInfo to be non-null; the icon is looked up from its
        // application info through the package manager.
        businessIconView.setImageDrawable(
                windowContext.getPackageManager().getApplicationIcon(
                        taskInfo.topActivityInfo.applicationInfo));
        // Hosted with no host input token; the flags below make the icon window non-focusable and
        // non-touchable, so it only draws.
        mLeftIconViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(),
                (IBinder) null);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                0, 0, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        // The window is a square of the icon size, so centering it only needs half the space left
        // over in the panel.
        lp.width = lp.height = mIconSize;
        lp.token = new Binder();
        lp.setTitle("SplitAnimLeftPanelIcon");
        // Private window flags
        lp.privateFlags |= 0x20000040;
        mLeftIconViewHost.setView(businessIconView, lp);
        SurfaceControlViewHost.SurfacePackage surfacePackage =
                mLeftIconViewHost.getSurfacePackage();
        // If the host gives no surface package, mLeftIconSurface stays null.
        if (surfacePackage != null) {
            mLeftIconSurface = surfacePackage.getSurfaceControl();
        }

        // Right panel icon
        ImageView uniAppIconView = (ImageView) LayoutInflater.from(windowContext).inflate(
                R.layout.oplus_split_anim_panel_icon_layout, null);
        uniAppIconView.setImageDrawable(windowContext.getDrawable(
                R.drawable.oplus_split_anim_right_panel_icon));
        if (isNightMode) {
            uniAppIconView.setImageTintList(ColorStateList.valueOf(0xFF2E2E2E));
        }
        // Pads the right icon so its drawable shrinks relative to 60: a value of 48 gives a scale
        // of 0.8 and, for a 168 px icon, (int)(0.2 * 168 / 2) = 16 px on each side. A value of 0
        // leaves no padding, and a value above 60 gives negative padding.
        int height = DividerUtils.getIconDrawableSizeDp(mContext);
        if (height != 0) {
            final double scale = height / 60.0;
            int remainder = (int) ((1.0 - scale) * mIconSize / 2.0);
            uniAppIconView.setPadding(remainder, remainder, remainder,
                    remainder);
        }
        mRightIconViewHost = new SurfaceControlViewHost(windowContext, windowContext.getDisplay(),
                (IBinder) null);
        lp = new WindowManager.LayoutParams(
                0, 0, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        lp.width = lp.height = mIconSize;
        lp.token = new Binder();
        lp.setTitle("SplitAnimRightPanelIcon");
        lp.privateFlags |= 0x20000040;
        mRightIconViewHost.setView(uniAppIconView, lp);
        surfacePackage = mRightIconViewHost.getSurfacePackage();
        if (surfacePackage != null) {
            mRightIconSurface = surfacePackage.getSurfaceControl();
        }

        // Reparent to left panel.
        mLeftPanelSurface = new SurfaceControl.Builder(surfaceSession)
                .setContainerLayer().setName("SplitAnimLeftPanelContainerLayer")
                .setCallsite("SplitAnimationSurfacePanel.inflate")
                .build();
        // Centers the icon inside the panel: with a 1080 px wide display, 12 px spacing and a 168
        // px icon, the panel is 534 px and x = (534 - 168) / 2 = 183; y centers it on the full
        // display height, and layer 1 keeps it above the background.
        transaction
                .reparent(mLeftIconSurface, mLeftPanelSurface)
                .setLayer(mLeftIconSurface, 1)
                .setPosition(mLeftIconSurface, (getPanelWidth() - mIconSize) / 2
                        , (mDisplayBounds.height() - mIconSize) / 2)
                .show(mLeftIconSurface);
        // Reparent to right panel.
        mRightPanelSurface = new SurfaceControl.Builder(surfaceSession)
                .setContainerLayer().setName("SplitAnimRightPanelContainerLayer")
                .setCallsite("SplitAnimationSurfacePanel.inflate")
                .build();
        // Same centering and layering as the left icon, since both panels share one width.
        transaction
                .reparent(mRightIconSurface, mRightPanelSurface)
                .setLayer(mRightIconSurface, 1)
                .setPosition(mRightIconSurface, (getPanelWidth() - mIconSize) / 2
                        , (mDisplayBounds.height() - mIconSize) / 2)
                .show(mRightIconSurface);
        // Left part
        mLeftBackgroundSurface = SurfaceUtils.makeColorLayer(mLeftPanelSurface,
                "SplitAnimLeftPanelBackground");
        transaction.setColor(mLeftBackgroundSurface,
                        Color.valueOf(isNightMode ? 0xFF000000 : 0xFFFFFFFF).getComponents())
                .setCornerRadius(mLeftBackgroundSurface, mCornerRadius)
                .setLayer(mLeftBackgroundSurface, 0)
                .setWindowCrop(mLeftBackgroundSurface, getPanelWidth(), mDisplayBounds.height())
                .show(mLeftBackgroundSurface);
        // Right part
        mRightBackgroundSurface = SurfaceUtils.makeColorLayer(mRightPanelSurface,
                "SplitAnimRightPanelBackground");
        transaction.setColor(mRightBackgroundSurface,
                        Color.valueOf(isNightMode ? 0xFF000000 : 0xFFFFFFFF).getComponents())
                .setCornerRadius(mRightBackgroundSurface, mCornerRadius)
                .setLayer(mRightBackgroundSurface, 0)
                .setWindowCrop(mRightBackgroundSurface, getPanelWidth(), mDisplayBounds.height())
                .show(mRightBackgroundSurface);
    }

    /**
     * Getter method for left background surface control corresponding to left.
     */
    public SurfaceControl getLeftBackgroundSurface() {
        return mLeftBackgroundSurface;
    }

    /**
     * Getter method for left icon surface control corresponding to left.
     */
    public SurfaceControl getLeftIconSurface() {
        return mLeftIconSurface;
    }

    /**
     * Getter method for left panel surface control corresponding to left.
     */
    public SurfaceControl getLeftPanel() {
        return mLeftPanelSurface;
    }

    /**
     * Getter for panel width size.
     */
    public int getPanelWidth() {
        // Splits the display width minus the gap evenly: a 1080 px width and 12 px spacing give
        // 534 px per panel, and integer division drops any odd pixel.
        return (mDisplayBounds.width() - mSpacing) / 2;
    }

    /**
     * Getter method for right background surface control corresponding to right.
     */
    public SurfaceControl getRightBackgroundSurface() {
        return mRightBackgroundSurface;
    }

    /**
     * Getter method for right icon surface control corresponding to right.
     */
    public SurfaceControl getRightIconSurface() {
        return mRightIconSurface;
    }

    /**
     * Getter method for right panel surface control corresponding to right.
     */
    public SurfaceControl getRightPanel() {
        return mRightPanelSurface;
    }

    /**
     * Release the view hosts and surfaces of the split animation surface panel.
     */
    public void release(SurfaceControl.Transaction transaction) {
        // View hosts are released first, then the icon surfaces directly; containers and
        // backgrounds are only queued for removal on the given transaction. Each field is nulled,
        // so a second call does nothing and the getters return null afterward.
        if (mLeftIconViewHost != null) {
            mLeftIconViewHost.release();
            mLeftIconViewHost = null;
        }

        if (mRightIconViewHost != null) {
            mRightIconViewHost.release();
            mRightIconViewHost = null;
        }

        if (mLeftIconSurface != null) {
            mLeftIconSurface.release();
            mLeftIconSurface = null;
        }

        if (mRightIconSurface != null) {
            mRightIconSurface.release();
            mRightIconSurface = null;
        }
        // Takes effect only when the caller applies the transaction; until then the panel can
        // still be on screen.
        if (mLeftPanelSurface != null) {
            transaction.remove(mLeftPanelSurface);
            mLeftPanelSurface = null;
        }

        if (mRightPanelSurface != null) {
            transaction.remove(mRightPanelSurface);
            mRightPanelSurface = null;
        }

        if (mLeftBackgroundSurface != null) {
            transaction.remove(mLeftBackgroundSurface);
            mLeftBackgroundSurface = null;
        }

        if (mRightBackgroundSurface != null) {
            transaction.remove(mRightBackgroundSurface);
            mRightBackgroundSurface = null;
        }
    }
}
