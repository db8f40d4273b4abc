/*
 * Holds the shared state of the floating handle: which screen edge it sits on, its vertical
 * position on each edge as a fraction of screen height, the package and user it is locked to, and
 * pixel sizes read from resources. addFloatHandleInfo seeds this state from a FloatHandleInfo and
 * loads the resources; until it or onConfigurationChange runs, the dimension getters return 0. The
 * touch handler writes positions back through updateFloatHandlePosition, and getFloatHandleRegion
 * turns the stored fraction into an off-screen rectangle beside the current edge.
 */
package com.oplus.zoom.ui.floathandle;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemProperties;

import com.android.wm.shell.R;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.ui.common.UiLogUtils;

public class FloatHandleStatus {
    private static final float FLOAT_HANDLE_HEIGHT = 60.0F;
    private static final float FLOAT_HANDLE_WIDTH = 65.0F;
    /**
     * Side values used by FloatViewState.side and getScale; FloatHandleInfo.side uses 0 for the
     * left edge instead, and addFloatHandleInfo maps it.
     */
    public static final int LEFT_SIDE = 1;
    /**
     * Mode values are distinct bits (1, 2, 4, 8) passed to the view's initState and
     * showFloatHandleViewWithAnim.
     */
    public static final int MODE_FULL = 2;
    public static final int MODE_HALF = 4;
    public static final int MODE_NONE = 1;
    public static final int MODE_UNSET = 8;
    public static final int RIGHT_SIDE = 2;
    private static final String TAG = "FloatHandle";
    private Context mContext;
    private FloatHandleInfo mFloatHandleInfo = new FloatHandleInfo();
    private int mContainerHeight;
    /**
     * Starts from a system property (default 100), but loadResource overwrites it with a resource
     * value, so the property only holds before the first load.
     */
    private int mDistanceOfFling = SystemProperties.getInt("debug.zoom.distanceX", 100);
    private int mDistanceToRebound;
    private FloatViewState mFloatViewState;
    private int mMaxDistanceToScreenInHalfHidden;
    private int mMaxDistanceToScreenInNone;
    private int mMovingEdgeLimit;
    /**
     * Unlike mDistanceOfFling, this property value is never replaced by a resource.
     */
    private int mVelocityOfFling = SystemProperties.getInt("debug.zoom.flingX", 1000);

    /**
     * Positions are kept per side as fractions of screen height, so moving the handle on one edge
     * leaves the other edge's position alone; 0.5 starts both at mid-screen.
     */
    public static class FloatViewState {
        String mPackageName = null;
        float mScaleLeft = 0.5f;
        float mScaleRight = 0.5f;
        int mUserId = 0;
        int side = 1;

        private FloatViewState() {
        }
    }

    public FloatHandleStatus(Context context) {
        this.mContext = context;
        this.mFloatViewState = new FloatViewState();
    }

    /**
     * Re-read on every addFloatHandleInfo and configuration change, so pixel sizes follow the
     * current resources.
     */
    private void loadResource() {
        Context context = this.mContext;
        this.mMaxDistanceToScreenInHalfHidden = context.getResources().getDimensionPixelSize(R.dimen.zoom_float_handle_distance_in_half);
        this.mMaxDistanceToScreenInNone = context.getResources().getDimensionPixelSize(R.dimen.zoom_float_handle_view_width);
        this.mContainerHeight = context.getResources().getDimensionPixelSize(R.dimen.zoom_float_handle_view_height);
        this.mDistanceToRebound = context.getResources().getDimensionPixelSize(R.dimen.distance_to_rebound);
        this.mMovingEdgeLimit = context.getResources().getDimensionPixelSize(R.dimen.LIMIT_EDGE_OF_MOVE_FLOAT_HANDLE);
        this.mDistanceOfFling = context.getResources().getDimensionPixelOffset(R.dimen.LIMIT_EDGE_OF_FLING_HANDLE);
    }

    /**
     * A scaleY of -1 leaves that side's previous fraction untouched. Any side other than 0 maps to
     * RIGHT_SIDE.
     */
    public void addFloatHandleInfo(FloatHandleInfo floatHandleInfo) {
        this.mFloatHandleInfo.copy(floatHandleInfo);
        if (floatHandleInfo.side == 0) {
            if (floatHandleInfo.scaleY != -1.0f) {
                this.mFloatViewState.mScaleLeft = this.mFloatHandleInfo.scaleY;
            }
            this.mFloatViewState.side = 1;
        } else {
            if (floatHandleInfo.scaleY != -1.0f) {
                this.mFloatViewState.mScaleRight = this.mFloatHandleInfo.scaleY;
            }
            this.mFloatViewState.side = 2;
        }
        loadResource();
    }

    /**
     * Clears only the restore fields of the stored copy; side, position fractions and the locked
     * package stay.
     */
    public void clearRestoreInfo() {
        this.mFloatHandleInfo.zoomPositionInfo = null;
        this.mFloatHandleInfo.zoomState = 0;
    }

    public int getContainerHeight() {
        return this.mContainerHeight;
    }

    public String getCurrentLockPkg() {
        return this.mFloatViewState.mPackageName;
    }

    public int getCurrentUserId() {
        return this.mFloatViewState.mUserId;
    }

    public int getDistanceOfFling() {
        return this.mDistanceOfFling;
    }

    public int getDistanceToRebound() {
        return this.mDistanceToRebound;
    }

    public FloatHandleInfo getFloatHandleInfo() {
        return this.mFloatHandleInfo;
    }

    /**
     * Builds the rectangle just outside the screen next to the current edge, centred vertically at
     * fraction × screen height. Example: screen height 2400, left fraction 0.5, and dip2px giving
     * 195 wide and 180 high: centre 1200, so the rect is (-195, 1110, 0, 1290). On the right edge
     * it runs from the screen width to the screen width plus the handle width.
     */
    public Rect getFloatHandleRegion(Rect rect, float factor) {
        Rect region;
        int handleWidth = ZoomUtil.dip2px(this.mContext, FLOAT_HANDLE_WIDTH);
        int handleHeight = ZoomUtil.dip2px(this.mContext, FLOAT_HANDLE_HEIGHT);
        if (this.mFloatViewState.side == 1) {
            int centerY = (int) (((float) getScreenHeight()) * this.mFloatViewState.mScaleLeft);
            int left = -handleWidth;
            int top = centerY - (handleHeight / 2);
            int bottom = handleHeight + top;
            region = new Rect(left, top, 0, bottom);
        } else {
            int centerY = (int) (((float) getScreenHeight()) * this.mFloatViewState.mScaleRight);
            int left = getScreenWidth();
            int top = centerY - (handleHeight / 2);
            int bottom = handleHeight + top;
            region = new Rect(left, top, handleWidth + left, bottom);
        }
        return region;
    }

    public int getMaxDistanceToScreenInHalfHidden() {
        return this.mMaxDistanceToScreenInHalfHidden;
    }

    public int getMaxDistanceToScreenInNone() {
        return this.mMaxDistanceToScreenInNone;
    }

    public int getMovingEdgeLimit() {
        return this.mMovingEdgeLimit;
    }

    public float getScale(int side) {
        return side == 1 ? this.mFloatViewState.mScaleLeft : this.mFloatViewState.mScaleRight;
    }

    public int getScreenHeight() {
        return ZoomDisplayController.getInstance().getScreenHeight();
    }

    public int getScreenWidth() {
        return ZoomDisplayController.getInstance().getScreenWidth();
    }

    public int getVelocityOfFling() {
        return this.mVelocityOfFling;
    }

    /**
     * Showing here means only that a locked package is recorded; the view itself is not inspected.
     */
    public boolean isFloatHandleShow() {
        UiLogUtils.i(TAG, "isFloatHandleShow mPackageName = " + this.mFloatViewState.mPackageName);
        return this.mFloatViewState.mPackageName != null;
    }

    public void onConfigurationChange(Configuration configuration) {
        loadResource();
    }

    public void setCurrentLockPkg(String packageName) {
        this.mFloatViewState.mPackageName = packageName;
    }

    public void setCurrentUserId(int userId) {
        this.mFloatViewState.mUserId = userId;
    }

    /**
     * Stores y as a fraction of the current screen height so getFloatHandleRegion can scale it
     * back; e.g. y 600 on a 2400 px screen stores 0.25. Any side other than 1 updates the
     * right-side fraction.
     */
    public void updateFloatHandlePosition(int side, int x, int y) {
        float screenHeight = (float) getScreenHeight();
        if (side == 1) {
            this.mFloatViewState.mScaleLeft = ((float) y) / screenHeight;
        } else {
            this.mFloatViewState.mScaleRight = ((float) y) / screenHeight;
        }
    }
}
