/*
 * Adjusts a launcher icon view (BubbleTextView) for its display type: label size, line spacing,
 * padding, typeface, horizontal layout, pressed state on touch, and whether a label should show.
 * init stores the activity, host view and app context, and updateTextSize depends on all three.
 * The launcher reference is set by setLauncher or by the ActivityContext overload of
 * sendHandlerMsg, and isInState and getLauncher read it. updateTextSize writes the text scale into
 * the shared FontManager, and the ItemInfo overload of sendHandlerMsg reads it back. Most branches
 * key on the host view's mDisplay value rather than on mIconDisplay, which is only stored and
 * returned.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.android.common.debug.LogUtils;
import com.android.common.util.FontManager;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.PackageItemInfo;
import com.android.launcher3.oplusinterface.common.IOplusCommonInterface;
import com.android.launcher3.oplusinterface.launcher3.IBubbleTextViewExt;
import com.android.launcher3.views.ActivityContext;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class BubbleTextViewExtIpml implements IBubbleTextViewExt {

    private static final String TAG = "BubbleTextViewExtIpml";
    /**
     * Bit tested in the host view's mPrivateFlags on touch up; if it or PRE_PRESSED is set, the up
     * handler leaves the pressed state alone.
     */
    private static final int FLAGS_PRESSED = 1 << 14;
    private static final int PRE_PRESSED = 0x02000000;

    public static final int BUG_FIXED_INDEX_BASE = 1000;

    private ActivityContext mActivity;
    private BubbleTextView mHostView;
    private Context mContext;
    /**
     * Only stored by setCallBackForDotScale and returned by getCallBackForDotScale; this class
     * never runs it.
     */
    private Runnable mDotScaleAnimCallBack;

    public static final int DISPLAY_WIDGET_SHEET = 3;
    public static final int DISPLAY_HOT_SEAT = 7;
    public static final int DISPLAY_SUPPER_POWER_WORKSPACE = 8;

    /**
     * Written by setIconDisplay, updateIconDisplay and the int overload of sendHandlerMsg, which
     * all have the same effect; none of the sizing branches read it.
     */
    private int mIconDisplay;
    public com.android.launcher.Launcher mLauncher;

    public int mIconVisiableSizePx;

    private int mShadowColor;
    private float mShadowR;
    private float mShadowX;
    private float mShadowY;

    public BubbleTextViewExtIpml() {
        LogUtils.d(TAG, "oplus interface constrated end ");
    }

    @Override
    public void applyFromPackageItemInfo(BubbleTextView bubbleTextView, PackageItemInfo itemInfo) {
        bubbleTextView.applyIconAndLabel(itemInfo);
        bubbleTextView.setTag(itemInfo);
        bubbleTextView.verifyHighRes();
    }

    @Override
    public Runnable getCallBackForDotScale() {
        return this.mDotScaleAnimCallBack;
    }

    @Override
    public int getIconDisplay() {
        return this.mIconDisplay;
    }

    @Override
    public com.android.launcher.Launcher getLauncher() {
        return this.mLauncher;
    }

    @Override
    public void init(ActivityContext context, BubbleTextView bubbleTextView, Context appContext) {
        this.mActivity = context;
        this.mHostView = bubbleTextView;
        this.mContext = appContext;
    }

    @Override
    public boolean isInState(LauncherState launcherState) {
        // Each link is checked in turn, so a missing launcher, state manager or current state
        // gives false instead of throwing.
        return this.mLauncher != null &&
                this.mLauncher.getStateManager() != null &&
                this.mLauncher.getStateManager().getState() != null &&
                this.mLauncher.isInState(launcherState);
    }

    public boolean isLayoutHorizontal(BubbleTextView bubbleTextView) {
        return bubbleTextView.mLayoutHorizontal;
    }

    @Override
    public boolean isUpInViewArea(BubbleTextView bubbleTextView, int x, int y) {
        // Bounds are in the parent's coordinates and inclusive on every edge; with left 100 and
        // right 200, any x from 100 to 200 passes.
        return x >= bubbleTextView.getLeft() && x <= bubbleTextView.getRight() &&
                y >= bubbleTextView.getTop() && y <= bubbleTextView.getBottom();
    }

    @Override
    public int sendHandlerMsg(BubbleTextView bubbleTextView, Context context,
            DeviceProfile deviceProfile) {
        int display = bubbleTextView.mDisplay;
        if (display == 0 || display == DISPLAY_SUPPER_POWER_WORKSPACE) {
            bubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.iconTextSizePx);
            bubbleTextView.setLineSpacing(context.getResources().getDimension(R.dimen.workspace_item_title_line_space), 1.0f);
            bubbleTextView.setCompoundDrawablePadding(deviceProfile.iconDrawablePaddingPx);
            return deviceProfile.iconSizePx;
        } else if (display != DISPLAY_HOT_SEAT) {
            return 0;
        } else {
            bubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.iconTextSizePx);
            bubbleTextView.setCompoundDrawablePadding(deviceProfile.iconDrawablePaddingPx);
            return deviceProfile.iconSizePx;
        }
    }

    @Override
    public void setCallBackForDotScale(Runnable runnable) {
        this.mDotScaleAnimCallBack = runnable;
    }

    @Override
    public void setIconDisplay(int iconDisplay) {
        this.mIconDisplay = iconDisplay;
    }

    public void setIconVisibleForFIView(BubbleTextView bubbleTextView, boolean visible) {
        bubbleTextView.setIconVisible(visible);
    }

    @Override
    public void setLauncher(com.android.launcher.Launcher launcher) {
        this.mLauncher = launcher;
    }

    public void updateIconDisplay(int iconDisplay) {
        this.mIconDisplay = iconDisplay;
    }

    @Override
    public void updateTextSize(float textSize, boolean animation) {
        FontManager fontManager = FontManager.INSTANCE.get(this.mContext);
        fontManager.mTextSizeScale = textSize;
        this.mHostView.setTextVisibility(textSize != 0.0f);
        if (animation) {
            this.mHostView.setVisibility(textSize == 0.0f ? 4 : 0);
        }
        // Returning here skips the profile cast and leaves the old text size in place while the
        // label is hidden.
        if (textSize == 0.0f) {
            return;
        }
        // Throws ClassCastException if the activity's device profile is not an OplusDeviceProfile.
        OplusDeviceProfile inv = (OplusDeviceProfile) this.mActivity.getDeviceProfile();
        int display = this.mHostView.mDisplay;
        if (display == 0 || display == DISPLAY_SUPPER_POWER_WORKSPACE || display == DISPLAY_HOT_SEAT) {
            this.mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inv.mIconTextSizeBasePx * textSize);
        } else if (display == 2) {
            this.mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inv.mIconTextSizeBasePx * textSize);
        } else if (display == 1) {
            this.mHostView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inv.mAllAppsIconTextSizeBasePx * textSize);
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IOplusCommonInterface getDefault() {
        return null;
    }

    @Override
    public void setDumpParam(int key, long paramLong) {
    }

    @Override
    public void systemServicesReady() {
    }

    @Override
    public void sendHandlerMsg(BubbleTextView bubbleTextView, DeviceProfile deviceProfile) {
        int display = bubbleTextView.mDisplay;
        if ((display == 0 || display == DISPLAY_HOT_SEAT || display == 1 || display == 2) &&
                bubbleTextView.mLayoutHorizontal != deviceProfile.isLandscape) {
            LogUtils.d(TAG, "BubbleTextView mLayoutHorizontal = " + bubbleTextView.mLayoutHorizontal
                    + " , isLandscape " + deviceProfile.isLandscape);
            bubbleTextView.mLayoutHorizontal = deviceProfile.isLandscape;
        }
    }

    @Override
    public void sendHandlerMsg(int iconDisplay) {
        this.mIconDisplay = iconDisplay;
    }

    @Override
    public void sendHandlerMsg(Context context, BubbleTextView bubbleTextView,
            DeviceProfile deviceProfile, ActivityContext activityContext) {
        if (activityContext instanceof Launcher) {
            mLauncher = Launcher.cast(activityContext);
        }
    }

    @Override
    public void sendHandlerMsg(BubbleTextView bubbleTextView, ActivityContext activityContext) {
        // Style 1 is Typeface.BOLD; when textStyleBold is false the typeface is not reset.
        if (activityContext.getDeviceProfile().inv.textStyleBold) {
            bubbleTextView.setTypeface(Typeface.defaultFromStyle(1));
        }
    }

    @Override
    public void sendHandlerMsg(BubbleTextView bubbleTextView, MotionEvent motionEvent) {
        // Only a multi-pointer ACTION_CANCEL gets past this check; it then clears the pressed
        // background and cancels the pending long press.
        if (motionEvent.getPointerCount() <= 1 || motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
            return;
        }
        bubbleTextView.clearPressedBackground();
        bubbleTextView.cancelLongPress();
    }

    // On an up event inside the view, sets the pressed state if neither pressed flag is set.
    @Override
    public void sendHandlerMsg(BubbleTextView bubbleTextView, MotionEvent motionEvent, int i3) {
        if ((!bubbleTextView.mLongPressHelper.hasPerformedLongPress()) &&
                motionEvent.getAction() == MotionEvent.ACTION_UP) {
            int display = bubbleTextView.mDisplay;
            // Display values outside these five are ignored, including DISPLAY_WIDGET_SHEET.
            if (display == 0 || display == DISPLAY_HOT_SEAT || display == 1 || display == 2 || display == DISPLAY_SUPPER_POWER_WORKSPACE) {
                int privateFlags = bubbleTextView.mPrivateFlags;
                boolean prePressed = (PRE_PRESSED & privateFlags) != 0;
                boolean flagsPressed = (privateFlags & FLAGS_PRESSED) != 0;
                // View-local coordinates are shifted into the parent's space to match the bounds.
                boolean isUpInViewArea = isUpInViewArea(bubbleTextView,
                        (int) (motionEvent.getX() + bubbleTextView.getLeft()),
                        (int) (motionEvent.getY() + bubbleTextView.getTop()));
                LogUtils.d(TAG, "onTouchEvent up : prePressed = " + prePressed
                        + " , flagsPressed = " + flagsPressed + " , inArea = " + isUpInViewArea);
                // For example, an up at local (10, 10) on a view with left 100 and top 50 is
                // tested as (110, 60).
                if (prePressed || flagsPressed || !isUpInViewArea) {
                    return;
                }
                bubbleTextView.setPressed(true);
            }
        }
    }

    @Override
    public boolean sendHandlerMsg(ItemInfo itemInfo, Context context) {
        if (itemInfo != null &&
                (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT || itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT_PREDICTION ||
                        com.android.common.util.FontManager.INSTANCE.get(context)
                                .mTextSizeScale == 0.0f)) {
            return false;
        }
        return true;
    }
}
