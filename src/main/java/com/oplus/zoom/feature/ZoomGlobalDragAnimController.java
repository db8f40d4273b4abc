/*
 * Moves the zoom window when a global drag changes mode. Mode 2 brings a window that hangs off the
 * screen back inside, 24 dp from the nearest side and the bottom, with a same-scale move
 * animation. Mode 4 stores a position and switches the state manager to mini with no animation. In
 * both modes the state's position info is set before the next step, so the state already holds the
 * target.
 */
package com.oplus.zoom.feature;

import android.content.Context;
import android.graphics.Rect;

import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoomstate.ZoomBaseState;

/**
 * Description: Animation features when GlobalDrag in
 */
public class ZoomGlobalDragAnimController {

    private static final String TAG = "ZoomAnimation";

    /**
     * Margin in dp, turned into pixels with `dip2px` and the display density.
     */
    protected static final int GLOBAL_DRAG_SIDE_OFFSET = 24;
    protected static final int GLOBAL_DRAG_BOTTOM_OFFSET = 80;

    private final ZoomBaseState mState;
    private final Context mContext;

    private Rect mTmpRectBeforeGlobalDrag;
    private float mTmpScaleBeforeGlobalDrag;

    public ZoomGlobalDragAnimController(Context context, ZoomBaseState state) {
        mState = state;
        mContext = context;
    }

    /**
     * Only modes 2 and 4 act; any other mode does nothing.
     */
    public void startZoomAnimWhenGlobalDrag(int globalDragMode) {
        // In mode 4 the finish rect keeps this default rect, which is computed with the `false`
        // argument.
        float initScale = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(false)
                .getScale();
        Rect initRect = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(false)
                .getScaleRect();
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        float density = ZoomDisplayController.getInstance().getDensity();

        ZoomAnimationInfo animInfo = null;
        Rect finishRect = new Rect(initRect);
        switch (globalDragMode) {
            case 2:
                // drag in: move the zoom window back inside the screen
                mTmpRectBeforeGlobalDrag = mState.getCurrentScaleRect();
                finishRect.set(mTmpRectBeforeGlobalDrag);
                // The window sticks out past the left edge, so left is moved to the margin and
                // bottom to screenHeight minus the margin. Example at density 3 (72 px), with left
                // -100, bottom 2000 and screen height 2400: the offset is (172, 328).
                if (finishRect.left < 0) {
                    finishRect.offset(ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                    - finishRect.left,
                            screenHeight - ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                    - finishRect.bottom);
                } else if (finishRect.right > screenWidth) {
                    finishRect.offset(
                            -(finishRect.right - screenWidth + ZoomUtil.dip2px(density,
                                    GLOBAL_DRAG_SIDE_OFFSET)),
                            screenHeight - ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                    - finishRect.bottom);
                } else if (finishRect.bottom > screenHeight) {
                    // The test is true when the gap to the left edge is smaller than the gap to
                    // the right edge.
                    if (finishRect.left < screenWidth - finishRect.right) {
                        finishRect.offset(ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                        - finishRect.left,
                                screenHeight - ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                        - finishRect.bottom);
                    } else {
                        finishRect.offset(
                                -(finishRect.right - screenWidth + ZoomUtil.dip2px(density,
                                        GLOBAL_DRAG_SIDE_OFFSET)),
                                screenHeight - ZoomUtil.dip2px(density, GLOBAL_DRAG_SIDE_OFFSET)
                                        - finishRect.bottom);
                    }
                }

                // The scale stays the same and only the rect moves. If no edge overflowed, the
                // finish rect equals the start rect and the transition still starts.
                animInfo = new ZoomAnimationInfo.Builder()
                        .setType(200)
                        .setStartScale(mState.getCurrentScale())
                        .setFinishScale(mState.getCurrentScale())
                        .setStartRect(mTmpRectBeforeGlobalDrag)
                        .setFinishRect(finishRect)
                        .setDuration(330L)
                        .setInterpolator(ZoomAnimationUtils.FAST_OUT_SLOW_IN)
                        .build();
                break;
            case 4:
                LogD.d(TAG, "Share has successfully sent, switch into mini");
                // The default rect is stored with the current scale before the mini switch reads
                // it.
                mState.setZoomPositionInfo(new ZoomPositionInfo(finishRect,
                        mState.getCurrentScale()));
                mState.getZoomStateManager().onSwitchToMini();
                break;
            default:
                break;
        }
        if (animInfo != null) {
            mState.setZoomPositionInfo(new ZoomPositionInfo(animInfo.getFinishRect(),
                    animInfo.getFinishScale()));
            mState.getZoomStateManager().startTransition(animInfo);
        }
    }
}
