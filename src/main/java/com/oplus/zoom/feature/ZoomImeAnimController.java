/*
 * Moves or crops the zoom window so that it stays above the IME. When the IME appears, the rect as
 * it was before is saved, and the window is either moved up so its bottom sits above the IME, or
 * pinned under the status bar with its bottom cropped. When the IME hides, the crop is reset and
 * the saved rect is restored. Cropping goes through `updateCropForZoom`, which writes the surface
 * crop, records cropY in the state and resizes the decor view.
 */
package com.oplus.zoom.feature;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceControl;

import com.android.internal.policy.SystemBarUtils;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomSettingsObserver;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoommenu.ZoomDecorView;
import com.oplus.zoom.zoomstate.ZoomBaseState;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * Description: Animation features when IME in which can effect Zoom
 */
public class ZoomImeAnimController {

    private static final String TAG = "ZoomAnimation";

    /**
     * Position before the first IME-visible shift; it stays empty when there is nothing to
     * restore, so repeated IME height changes still restore the first position.
     */
    private Rect mRectBeforeImeVisible = new Rect();
    private final Context mContext;
    private final ZoomBaseState mState;
    private ZoomStateManager mZoomStateManager;
    // indicate how far zoom-object is away from top of ime
    private static final int OFFSET_ZOOM_WITH_IME = 10;
    /**
     * In landscape the upward overrun is capped at 55% of the screen height.
     */
    private static final float ZOOM_BOTTOM_OF_SCREENHEIGHT_RATIO = 0.55f;
    /**
     * Inclusive fold-angle range which, together with a 90 or 270 degree rotation, counts as
     * bracket mode.
     */
    private static final int SYSTEM_SMALLEST_BRACKET_ANGLE = 30;
    private static final int SYSTEM_LARGEST_BRACKET_ANGLE = 150;

    public ZoomImeAnimController(Context context, ZoomBaseState state, ZoomStateManager zoomAnimationHelper) {
        mContext = context;
        mState = state;
        mZoomStateManager = zoomAnimationHelper;
    }

    /**
     * Drops the saved rect, so the next IME hide does not restore it.
     */
    public void clear() {
        mRectBeforeImeVisible.setEmpty();
    }

    public boolean isDisplayInBracketMode() {
        int screenRotation = ZoomDisplayController.getInstance().getRotation();
        int foldAngle = ZoomSettingsObserver.getInstance().getFoldAngleValue();
        if ((Surface.ROTATION_90 == screenRotation || Surface.ROTATION_270 == screenRotation) &&
                foldAngle >= SYSTEM_SMALLEST_BRACKET_ANGLE && foldAngle <= SYSTEM_LARGEST_BRACKET_ANGLE) {
            return true;
        }
        return false;
    }

    /**
     * Calculate offset for situation when ime visible or hide,
     * if original offset which is recorded before ime visible changes,
     * discard current offset that is calculated before
     */
    public void onImeChanged(boolean imeVisible, int imeHeight, boolean showing) {
        Rect originRect = mState.getCurrentScaleRect();
        float scale = mState.getCurrentScale();
        // A zero scale would also make the `offsetY / scale` crop computation below divide by
        // zero.
        if (originRect.isEmpty() || scale == 0) {
            return;
        }
        if (mState.getStateId() == 4) {
            return;
        }
        if (mState.getStateId() == 0) {
            return;
        }

        if (mZoomStateManager.getZoomDecorManager().getDecorView() != null) {
            ((ZoomDecorView)(mZoomStateManager.getZoomDecorManager().getDecorView())).updateTouchRegion(imeVisible);
        }
        LogD.d(TAG, "onImeChanged visible = " + imeVisible + ", imeHeight = " + imeHeight
                + ", position = " + mState.getZoomPositionInfo());

        Rect newRect = new Rect(originRect);

        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        float density = ZoomDisplayController.getInstance().getDensity();
        int offsetY = 0, cropY = 0;
        // Only a visible IME with `showing` false shifts the window; every other combination takes
        // the restore path.
        if (imeVisible && !showing) {
            // Only the first shift saves the rect, so the restore always goes back to where the
            // window was before the IME showed.
            if (mRectBeforeImeVisible.isEmpty()) {
                mRectBeforeImeVisible.set(originRect);
            }
            int topMargin = SystemBarUtils.getStatusBarHeight(mContext);
            if (isDisplayInBracketMode()) {
                // In bracket mode the IME is given at least half the screen height.
                int firstPadding = topMargin + originRect.height() + Math.max(imeHeight, screenHeight/2);
                // offsetY is how far the window's bottom would overrun the IME if the window were
                // placed just under the status bar.
                offsetY = firstPadding + ZoomUtil.dip2px(density, OFFSET_ZOOM_WITH_IME) - screenHeight;
            } else {
                offsetY = topMargin + originRect.height() + imeHeight + ZoomUtil.dip2px(density, OFFSET_ZOOM_WITH_IME) - screenHeight;
            }
            // Example: screen 2400, status bar 100, rect height 1200, IME 1200, density 3 (30 px)
            // gives offsetY 130; at scale 0.5 the cropY is 260 surface pixels, and the window is
            // pinned to the top.
            if (offsetY > 0) {
                if (ZoomDisplayController.getInstance().isLandscape()) {
                   offsetY = Math.min(offsetY, (int)(screenHeight * ZOOM_BOTTOM_OF_SCREENHEIGHT_RATIO));
                }
                cropY = (int) (offsetY / scale);
                newRect.offsetTo(originRect.left, topMargin);
                updateCropForZoom(cropY);
            } else {
                // The window fits, so it moves by offsetY (negative means up) until its bottom is
                // 10 dp above the IME; for example, bottom 1500 with IME 1000 gives -130.
                offsetY = screenHeight - originRect.bottom - (ZoomUtil.dip2px(density, 10) + imeHeight);
                if (isDisplayInBracketMode()) {
                    // In bracket mode the window is moved up further, by half the screen height
                    // minus its own height.
                    offsetY -= (screenHeight/2 - originRect.height());
                }
                newRect.offset(0, offsetY);
                updateCropForZoom(cropY);
            }
            // The window never moves lower than its saved position. The crop set above stays in
            // place, and so does the saved rect.
            if (newRect.top > mRectBeforeImeVisible.top) {
                LogD.w(TAG, "no need to do ime offset anim when new position lower than original");
                return;
            }
        } else {
            // The crop is reset before the restore check, so it is cleared even when there is no
            // saved rect.
            updateCropForZoom(cropY);
            if (mRectBeforeImeVisible.isEmpty()) {
                LogD.w(TAG, "no need to do ime offset anim with ime hide");
                return;
            }
            newRect.set(mRectBeforeImeVisible);
            mRectBeforeImeVisible.setEmpty();
        }
        // The animation runs only when the rect actually changes. The state gets the target first,
        // and then the same-scale move starts.
        boolean animNeeded = !newRect.equals(originRect);
        if (animNeeded) {
            mState.setZoomPositionInfo(new ZoomPositionInfo(newRect, scale));
            mState.getZoomStateManager().removeControlButtonIfInSimpleModeIfNeed();

            ZoomAnimationInfo imeAnimInfo = new ZoomAnimationInfo.Builder()
                    .setType(200)
                    .setStartScale(scale)
                    .setFinishScale(scale)
                    .setStartRect(originRect)
                    .setFinishRect(newRect)
                    .setDuration(330L)
                    .setInterpolator(ZoomAnimationUtils.FAST_OUT_SLOW_IN)
                    .build();
            mState.getZoomStateManager().startTransition(imeAnimInfo);
        }
    }

    /**
     * Crops cropY pixels off the bottom of the bound and applies the corner radius again. If the
     * leash is missing or invalid, nothing changes and cropY is not recorded.
     */
    public void updateCropForZoom(int cropY) {
        SurfaceControl zoomSurface = mState.getLeash();
        if ((zoomSurface == null) || !zoomSurface.isValid()) {
            return;
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        Rect bound = mState.getCurrentBound();
        transaction.setWindowCrop(zoomSurface, bound.width(), bound.height() - cropY)
                .setCornerRadius(zoomSurface, ZoomParameterHelper.getInstance().getZoomCornerRadius())
                .apply();
        mState.setCropY(cropY);
        LogD.d(TAG, "updateCropFromZoom cropY = " + cropY);
        // The decor view height is kept equal to the visible, uncropped height.
        mState.getZoomStateManager().resizeZoomDecorViewHeight(bound.height() - cropY);
    }
}
