/*
 * Chooses a mini zoom rect and scale after a display change. `onDisplayChanged` caches the
 * previous and current screen sizes from the display controller.
 * `getZoomPositionWhenDisplayChanged` then works out which quadrant of the previous screen the
 * window was in and asks the parameter helper for a default mini rect at that corner of the
 * current bound. Until `onDisplayChanged` has run, the cached sizes are 0.
 */
package com.oplus.zoom.feature;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * Description: Animation features when Display switch
 */
public class ZoomDisplaySwitchHelper {
    private ZoomStateManager mStateManager;
    private final Context mContext;
    private int mLastScreenHeight;
    private int mLastScreenWidth;
    private int mCurrentScreenWidth;
    private int mCurrentScreenHeight;

    public ZoomDisplaySwitchHelper(ZoomStateManager stateManager, Context context) {
        mStateManager = stateManager;
        mContext = context;
    }

    /**
     * Example with a previous screen of 1080x2400 and a window with right 500, bottom 900, height
     * 600: 540 > 500 puts it on the left, and the vertical centre 900 - 300 = 600 is at most 1200,
     * so it is on the top and the type is 1.
     */
    public ZoomPositionInfo getZoomPositionWhenDisplayChanged(ZoomPositionInfo originInfo,
            Rect originRect) {
        // 1 left top, 2 left bottom, 3 right top, 4 right bottom
        int posType = 1;
        Rect originScaleRect = originInfo.getScaleRect();
        Rect miniRect = new Rect(originScaleRect);
        float miniScale = originInfo.getScale();
        int height = originScaleRect.height();

        // The window counts as left only when its whole rect lies left of the vertical midline; a
        // window that crosses the midline goes to the right types.
        if (mLastScreenWidth / 2 > originScaleRect.right) {
            // `bottom - height / 2` is the window's vertical centre, and a centre exactly on the
            // midline counts as top.
            if (mLastScreenHeight / 2 >= originScaleRect.bottom - height / 2) {
                posType = 1;
                miniRect.set(ZoomParameterHelper.getInstance()
                        .getDefaultMiniZoomRectForDisplayChange(mStateManager.getCurrentBound(),
                                posType, originInfo));
            } else {
                posType = 2;
                miniRect.set(ZoomParameterHelper.getInstance()
                        .getDefaultMiniZoomRectForDisplayChange(mStateManager.getCurrentBound(),
                                posType, originInfo));
            }
        } else {
            if (mLastScreenHeight / 2 >= originScaleRect.bottom - height / 2) {
                posType = 3;
                miniRect.set(ZoomParameterHelper.getInstance()
                        .getDefaultMiniZoomRectForDisplayChange(mStateManager.getCurrentBound(),
                                posType, originInfo));
            } else {
                posType = 4;
                miniRect.set(ZoomParameterHelper.getInstance()
                        .getDefaultMiniZoomRectForDisplayChange(mStateManager.getCurrentBound(),
                                posType, originInfo));
            }
        }

        // The result always uses the default mini scale for the current orientation, whatever
        // scale `originInfo` had.
        miniScale = ZoomParameterHelper.getInstance().getDefaultMiniPositionInfo(
                mStateManager.isLandScape()).getScale();

        return new ZoomPositionInfo(miniRect, miniScale);
    }

    /**
     * This must run before `getZoomPositionWhenDisplayChanged` so that the quadrant test uses the
     * size from before the switch.
     */
    public void onDisplayChanged(int displayId, Configuration lastConfig) {
        mLastScreenHeight = ZoomDisplayController.getInstance().getLastScreenHeight();
        mLastScreenWidth = ZoomDisplayController.getInstance().getLastScreenWidth();
        mCurrentScreenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        mCurrentScreenHeight = ZoomDisplayController.getInstance().getScreenHeight();
    }
}
