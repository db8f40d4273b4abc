/*
 * Draws the current workspace page and its neighbour as the two halves of a rotating cylinder
 * while the user scrolls. applyWorkspaceEffect reads the visible page range and picks the current
 * page, the neighbour and a direction. doAnim then calls clipDraw for each page, in an order set
 * by how far the slide has gone, so the more visible page is drawn last. clipDraw cuts a page into
 * one vertical strip per grid column, moves each strip back and rotates it with a shared Camera
 * about the strip's centre, and draws it through an alpha layer that dims strips facing away.
 * Strip angle and camera distance are cached and are recomputed only when the column count
 * changes.
 */
package com.android.launcher.effect.agent;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher.batchdrag.AngleInterpolationUtils;
import com.android.launcher.effect.EffectAgent;
import com.android.launcher.ViewLogHelper;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.log.LogUtils;

public class CylinderEffectAgent extends EffectAgent {
    private static final String TAG = "CylinderEffectAgent";
    /**
     * Layer alpha, out of 255, for strips facing away from the viewer, before backShadowFactor
     * scales it.
     */
    private static final int CYLINDER_BACK_ALPHA = 150;
    private static final float CYLINDER_LOCATION_Z = 2.498f;
    /**
     * Cylinder radius as a fraction of the page's scaled width; e.g. a 1000 px wide page gives a
     * 452 px radius.
     */
    private static final float CYLINDER_RADIUS_RATIO = 0.452f;
    private static final float ROTATEY_ANGLE_90 = 90F;
    private static final float ROTATEY_ANGLE_180 = 180F;
    private static final float ROTATEY_ANGLE_270 = 270F;
    private static final float ROTATEY_ANGLE_360 = 360F;
    private static final float SCREEN_SURFACE_ROTATION_LANDSPACE = 90f;
    private static final int NUM_10 = 10;
    private static final float PROGRESS_FLOAT_1 = 1.0f;

    private static final float FLOAT_0 = 0.f;
    private static final float VIEW_MAX_ALPHA = 1.0f;
    private static final int VIEW_MAX_ALPHA_255 = 255;

    private static final int DRAW_ORDER_FIRST = 0;
    private static final int DRAW_ORDER_LAST = 1;
    private static final float HALF = 0.5F;
    /**
     * get radians from angle
     */
    private static final double ANGLE_TO_RADIAN_FACTOR = (Math.PI / 180.0);

    /**
     * Holds the camera matrix for one strip, moved in updateMatrix so it acts about that strip's
     * centre.
     */
    private Matrix mMatrixD = new Matrix();
    /**
     * Final per-strip transform concatenated onto the canvas; reset for every strip.
     */
    private Matrix mMatrixE = new Matrix();
    private Camera mCamera = new Camera();
    private RectF mClipRect = new RectF();       // clip rect for each fragment
    private RectF mLayerRect = new RectF();      // layer rect for each fragment
    /**
     * False makes applyCylinderEffect recompute the strip angle and camera distance on its next
     * call.
     */
    private boolean mCameraInited = false;
    /**
     * Angle covered by one strip; N strips span 180 degrees, so the current page and its neighbour
     * together close a full circle.
     */
    private float mDeltaFragmentAngle;
    private Rect mViewLocationRect = new Rect();
    private float mCylinderRadius;
    /**
     * Page treated as current in the last frame; -1 makes the first frame pick the left end of the
     * visible range.
     */
    private int mCurrentPage = -1;
    private boolean mIsRTL = false;
    /**
     * Set once clipDraw has drawn a page, and reported through canDrawChildOnAgentCanvas.
     */
    private boolean mDrawSelfSuccess = false;
    /**
     * Latches true once a page has fully expanded, and is cleared in restoreParameters.
     */
    private boolean mHasExpandAllView = false;
    /**
     * Number of vertical strips each page is cut into, taken from the grid column count.
     */
    private int mCurFragmentNum;

    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    private static final float FLOAT_0025 = 0.025f;
    private static final float FLOAT_01 = 0.1f;
    private static final float FLOAT_1 = 1.0f;
    private static final float DELTA_EXPAND_PROGRESS = 0.05f;
    private static final float CYLINDER_RADIUS_ERROR_VALUES = -8f;
    public static final boolean DEBUG_ENABLE = false;


    public CylinderEffectAgent(Context context) {
        super(context);
        // Starting from the current column count means the first setClipPart call changes nothing
        // unless the grid has changed.
        mCurFragmentNum = mLauncher.getDeviceProfile().config().getInv().getNumColumns();
    }

    @Override
    public void applyWorkspaceEffect(int direction) {
        applyEffect(direction);
    }
    @Override
    public void restoreParameters() {
        super.restoreParameters();
        // reset child view's alpha
        mHasExpandAllView = false;
        // Pages may be left partly transparent, so every page is set back to full opacity.
        for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            View child = mWorkspace.getChildAt(i);
            if (child != null && child.getAlpha() != VIEW_MAX_ALPHA) {
                child.setAlpha(VIEW_MAX_ALPHA);
            }
        }
    }

    @Override
    public boolean backUpParameters() {
        // The effect runs only when the workspace has at least one page.
        return mWorkspace.getChildCount() > 0;
    }

    @Override
    public void setDrawChildOnAgentCanvasSuccess(boolean isSuccess) {
        mDrawSelfSuccess = isSuccess;
    }

    @Override
    public boolean canDrawChildOnAgentCanvas() {
        return mDrawSelfSuccess;
    }

    private void applyCylinderEffect(int increase) {
        // If the column count changes, the angle has to be recalculated
        setClipPart(mLauncher.getDeviceProfile().config().getInv().getNumColumns());
        if (!mCameraInited) {
            DisplayMetrics dm = mWorkspace.getResources().getDisplayMetrics();
            float density = dm.density;
            int densityDpi = dm.densityDpi;

            // e.g. 4 columns give 360 / 8 = 45 degrees per strip.
            mDeltaFragmentAngle = ROTATEY_ANGLE_360 / (mCurFragmentNum * 2);

            /*
             * the camera distance follows the height of the Workspace so that
             * the cylinder is projected onto the screen correctly
             */
            float zValue = -(mWorkspace.getMeasuredHeight() * CYLINDER_LOCATION_Z);
            if (zValue != CYLINDER_RADIUS_ERROR_VALUES) {
                // DisplayMetrics defines density as densityDpi / 160, so this divides by 160; e.g.
                // a 2000 px tall workspace gives -4996 / 160, about -31.2.
                mCamera.setLocation(0, 0, zValue * (density / densityDpi));
            }
            mCameraInited = true;
        }
    }

    private void applyEffect(int direction) {
        //判断改特效方法是否被横屏打断
        if (interceptEffectWhenSwitchingState()) {
            return;
        }
        if (!mHasSetTempVisiblePagesRange) {
            return;
        }
        final int[] tempVisiblePagesRange = mTempVisiblePagesRange;
        if (tempVisiblePagesRange == null) {
            LogUtils.i(TAG, "applySlantEffect, mTempVisiblePagesRange = null");
            return;
        }
        int leftScreen = tempVisiblePagesRange[0];
        int rightScreen = tempVisiblePagesRange[1];
        if (leftScreen == -1 && rightScreen == -1) {
            return;
        }
        mIsRTL = Utilities.isRtl(mLauncher.getResources());
        int dir = 0;
        // Positive when the last current page lies right of the range midpoint; e.g. current 2
        // with range [1,2] gives 4-1-2 = 1, so dir is 1 and page 2 stays current, while range
        // [2,3] gives -1, dir -1 and current 2.
        int screenPosDiff = mCurrentPage * 2 - leftScreen - rightScreen;
        if (screenPosDiff > 0) {
            dir = 1;
            mCurrentPage = rightScreen;
        } else if (screenPosDiff < 0) {
            dir = -1;
            mCurrentPage = leftScreen;
        } else {
            // When the last page is at the midpoint, the direction is set to -1.
            if (rightScreen == mWorkspace.getPageCount() - 1) {
                dir = -1;
            }
            mCurrentPage = leftScreen;
        }
        // RTL mirrors the page order, so the slide direction is flipped.
        dir *= (mIsRTL ? -1 : 1);
        float slidePercent = 0.f;
        float alphaProgress = 0.f;
        CellLayout otherCellLayout = null;
        CellLayout currentCellLayout = null;
        for (int i = leftScreen; i <= rightScreen; i++) {
            CellLayout cellLayout = (CellLayout) mWorkspace.getPageAt(i);
            if (i == mCurrentPage) {
                float scrollProgress = Math.abs(mWorkspace.getScrollProgress(direction, cellLayout, i));
                slidePercent = FLOAT_1 - scrollProgress;
                float expandProgress;
                // Expansion eases in over the first 5% of the scroll and out over the last 5%;
                // e.g. scrollProgress 0.02 maps to 0.4, which the default decelerate curve
                // 1-(1-t)^2 turns into 0.64.
                if (scrollProgress < DELTA_EXPAND_PROGRESS) {
                    expandProgress = mDecelerateInterpolator.getInterpolation(scrollProgress / DELTA_EXPAND_PROGRESS);
                } else if (scrollProgress < (1 - DELTA_EXPAND_PROGRESS)) {
                    expandProgress = FLOAT_1;
                } else {
                    expandProgress = mDecelerateInterpolator.getInterpolation(slidePercent / DELTA_EXPAND_PROGRESS);
                }
                if (expandProgress == FLOAT_1) {
                    mHasExpandAllView = true;
                }
                // stay fully expanded during a touch-driven transition once expanded,
                // except on the first page before it is scrolled halfway
                if ((mCurrentPage != 0 || (scrollProgress > 0.5F))
                        && mWorkspace.isPageInTransition() && mHasExpandAllView && mWorkspace.isHandlingTouch()) {
                    expandProgress = FLOAT_1;
                }
                // Becomes clipDraw's shadowFactor, which scales the rotation, so 0 draws the page
                // flat and 1 fully curved.
                alphaProgress = expandProgress;
                currentCellLayout = cellLayout;
            } else {
                otherCellLayout = cellLayout;
            }
        }

        // True when the range touches the first or last page; then only the current page is drawn.
        final boolean isLastPage = (rightScreen == 0 || leftScreen == mWorkspace.getPageCount() - 1);
        // False only when the range ends at page 0; clipDraw then applies preOffX, and for the
        // edge case it holds shadowAlpha at 0.
        final boolean isLastCube = rightScreen != 0;
        final Canvas canvas = mCanvas;
        doAnim(canvas, currentCellLayout, otherCellLayout, slidePercent, alphaProgress, dir, isLastPage, isLastCube);
    }


    /**
     * left is the current page and right the neighbour; whichever is drawn later lies on top.
     */
    private void doAnim(Canvas canvas, View left, View right, float slidePercent, float screenFlipAlpha,
                        int direction, boolean isLastPage, boolean isLastCube) {

        // Set up the camera
        applyCylinderEffect(0);

        // At an edge only the current page is drawn, shifted by the part already scrolled away;
        // e.g. slidePercent 0.8 on a 1000 px page gives 200 px.
        if (isLastPage) {
            float tp = slidePercent;
            clipDraw(canvas, left, 0, DRAW_ORDER_LAST, screenFlipAlpha, tp, true,
                    direction, (FLOAT_1 - tp) * left.getWidth(), isLastCube);
        } else {
            // Past halfway the neighbour is drawn first and the current page last, so the current
            // page lies on top; below halfway the order flips.
            if (slidePercent > HALF) {
                clipDraw(canvas, right, DRAW_ORDER_LAST, DRAW_ORDER_FIRST, screenFlipAlpha,
                        slidePercent, false, direction, 0, isLastCube);
                clipDraw(canvas, left, DRAW_ORDER_FIRST, DRAW_ORDER_LAST, screenFlipAlpha,
                        slidePercent, false, direction, 0, isLastCube);
            } else {
                clipDraw(canvas, left, DRAW_ORDER_FIRST, DRAW_ORDER_FIRST, screenFlipAlpha,
                        slidePercent, false, direction, 0, isLastCube);
                clipDraw(canvas, right, DRAW_ORDER_LAST, DRAW_ORDER_LAST, screenFlipAlpha,
                        slidePercent, false, direction, 0, isLastCube);
            }
        }
    }

    /*
     * start ---- position of the view on the cylinder, end ---- draw order of the view.
     *
     * direction ---- reverses the order of the fragments when negative,
     * used to calculate the rotate degree for drawing.
     *
     * shadowFactor ---- alpha factor for back-facing fragments and scale of the rotation.
     *
     * preOffX ---- extra x offset of the view, ignored for the last cube.
     */
    private void clipDraw(Canvas canvas, View child, int start, int end, float shadowFactor,
                          float slidePercent, boolean isShowingWorkspace, int direction, float preOffX,
                          boolean isLastCube) {
        if (child == null) {
            return;
        }

        float offXForCurrentView = isLastCube ? FLOAT_0 : preOffX;
        // Normally 1 - slidePercent, so strips start unrotated at slidePercent 1; the edge page
        // with isLastCube false stays at 0.
        float shadowAlpha = FLOAT_1 - (isShowingWorkspace && !isLastCube ? FLOAT_1 : slidePercent);
        // Back-face dimming fades in over the first tenth of shadowAlpha; e.g. shadowAlpha 0.05
        // gives half of shadowFactor.
        final float backShadowFactor = shadowFactor * (shadowAlpha <= FLOAT_01 ? shadowAlpha * NUM_10 : FLOAT_1);

        // A page drawn underneath stays almost fully curved: mix(1, f, 0.025) is 0.975 + 0.025f,
        // e.g. 0.991 for f = 0.64, while the page on top scales with f directly.
        final float isLagerAlpha = end == DRAW_ORDER_FIRST ? mix(FLOAT_1, shadowFactor, FLOAT_0025) : shadowFactor;

        initViewLocation(child, mViewLocationRect); // get view size and location in workspace coordinate

        final int leftPos = mViewLocationRect.left;
        final int topPos = mViewLocationRect.top;
        final int bottomPos = mViewLocationRect.bottom;
        final int originWidth = mViewLocationRect.width();
        final int originHeight = mViewLocationRect.height();
        mCylinderRadius = originWidth * CYLINDER_RADIUS_RATIO;

        // Integer division; e.g. 1000 px over 4 columns gives 250 px strips.
        final int fragmentWidth = originWidth / mCurFragmentNum;
        final int childCount = mWorkspace.getChildCount();
        // Under RTL the page's slot is counted from the other end.
        final int currentIndex = mIsRTL ? (childCount - 1 - mCurrentPage) : mCurrentPage;
        final float middleYValue = topPos + originHeight * HALF;

        int hotseatLayoutRight;
        int offset;
        // In vertical bar layout the hotseat and a shown nav bar take horizontal space, so offset
        // subtracts them; at 270 degrees rotation they also shift drawing left by their combined
        // width.
        if (mLauncher.getDeviceProfile().config().isVerticalBarLayout()) {
            int hotseatWidth = mWorkspace.getHotseat().getWidth();
            int navBarHeight = 0;
            if (mLauncher.getDeviceProfile().config().isNarBarShowingInNavMode()) {
                navBarHeight = mLauncher.getDeviceProfile().config().getNavBarHeight();
            }
            int rotation = DisplayController.INSTANCE.get(mLauncher).getInfo().rotation;
            hotseatLayoutRight = rotation == Surface.ROTATION_270
                    ? -hotseatWidth - navBarHeight
                    : 0;
            offset = (mWorkspace.getPaddingLeft() + mWorkspace.getPaddingRight() - navBarHeight - hotseatWidth) / 2;
        } else {
            offset = (mWorkspace.getPaddingLeft() + mWorkspace.getPaddingRight()) / 2;
            // Otherwise drawing shifts one pixel left per page index.
            hotseatLayoutRight = -currentIndex;
        }
        final float viewX = child.getX();
        final float viewY = child.getY();
        final long drawingTime = mWorkspace.getDrawingTime();

        //compute the delta of X, related to slidePercent and page's index
        final int xOffset = (child.getWidth() + offset) * currentIndex;
        // Horizontal shift taken off every strip: the slid part of the page in the direction of
        // travel, the page's drift from its expected slot, the padding offset, the edge-page
        // offset, one more offset for the neighbour page, and the hotseat shift.
        final float viewOffset = (FLOAT_1 - slidePercent) * direction * child.getWidth()
                + (viewX - xOffset) - offset - offXForCurrentView
                + start * direction * offset + hotseatLayoutRight;

        for (int i = 0; i < mCurFragmentNum; i++) {
            // Each strip index is visited once and only the order changes, which decides which
            // overlapping strip lands on top: for direction -1 the current page runs forward and
            // the neighbour backward, and the reverse for any other direction.
            int index = direction == -1 ? (start != 1 ? i : mCurFragmentNum - i - 1)
                    : (start == 1 ? i : mCurFragmentNum - i - 1);
            // Strip centre angle on the cylinder; e.g. with 4 columns the current page (start 0)
            // sits at -67.5, -22.5, 22.5 and 67.5 degrees, and the neighbour (start 1) at 112.5
            // through 247.5.
            final float clipDegree = (mCurFragmentNum * start + index + HALF) * mDeltaFragmentAngle
                    - ROTATEY_ANGLE_90;
            float rotY = AngleInterpolationUtils.interpolateAngle(shadowAlpha, ROTATEY_ANGLE_180, direction, clipDegree);

            // Brings the angle into [-90, 270), so the back-face test below sees the back half as
            // (90, 270].
            if (rotY >= ROTATEY_ANGLE_270) {
                rotY = rotY - ROTATEY_ANGLE_360;
            } else if (rotY < -ROTATEY_ANGLE_90) {
                rotY = rotY + ROTATEY_ANGLE_360;
            }
            final double radian = (rotY * ANGLE_TO_RADIAN_FACTOR);

            float centerFragment = leftPos + (index + 0.5f) * fragmentWidth;
            final float centerCircle = leftPos + originWidth * HALF;
            // The push back grows from 0 facing the viewer to one radius at 90 degrees, e.g. 452
            // px for a 1000 px page.
            final float deltaZ = mCylinderRadius * (1 - (float) Math.cos(radian));

            //compute the offset of X for the fragment, related to center circle
            final float deltaX = (float) ((Math.sin(radian) * mCylinderRadius + centerCircle - centerFragment) * isLagerAlpha);

            mClipRect.set(leftPos + index * fragmentWidth, topPos, leftPos + (index + 1) * fragmentWidth, bottomPos);
            int saveRotatedAlpha;
            // Strips facing away are drawn through a dimmer layer; e.g. backShadowFactor 1 gives
            // alpha 150.
            if (rotY % ROTATEY_ANGLE_360 > ROTATEY_ANGLE_90 && rotY % ROTATEY_ANGLE_360 <= ROTATEY_ANGLE_270) {
                saveRotatedAlpha = (int) (CYLINDER_BACK_ALPHA * backShadowFactor);
            } else {
                saveRotatedAlpha = VIEW_MAX_ALPHA_255;
            }

            final float scaledDeltaX = deltaX * isLagerAlpha;
            // The layer bounds follow where the strip lands after the offsets, so the alpha covers
            // it.
            mLayerRect.set(mClipRect);
            mLayerRect.offset(viewX - viewOffset + scaledDeltaX, viewY);

            // The layer alpha applies to everything drawn until restoreToCount.
            int layerCount = canvas.saveLayerAlpha(mLayerRect, saveRotatedAlpha);
            mClipRect.offset(viewX, viewY);

            updateMatrix(rotY * isLagerAlpha, scaledDeltaX, deltaZ * isLagerAlpha,
                    centerFragment, middleYValue);

            //set the offset of x, y for the screen
            canvas.translate(viewX, viewY);

            //calculate the offset of X to keep the screen position
            mMatrixE.postTranslate(-viewOffset, 0);
            canvas.concat(mMatrixE);
            // The translations around concat make the matrix act in the page's own coordinates.
            canvas.translate(-viewX, -viewY);

            // Clipping after the transform leaves only this strip of the page visible.
            canvas.clipRect(mClipRect);
            mWorkspace.drawChild(canvas, child, drawingTime);
            // Pops the layer together with the translation, matrix and clip, leaving the canvas as
            // it was before this strip.
            canvas.restoreToCount(layerCount);
        }
        mDrawSelfSuccess = true;
    }

    /**
     * Computes the page's bounds after scaling about its pivot; e.g. pivot 540 and scale 0.9 give
     * left 54, while right and bottom come from ViewLogHelper.lerp.
     */
    private void initViewLocation(View view, Rect rect) {
        int left;
        int top;
        int width;
        int height;
        float centerX = view.getPivotX();
        float centerY = view.getPivotY();

        // Scale factors
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();

        width = view.getWidth();
        height = view.getHeight();
        left = (int) (centerX - scaleX * centerX);
        top = (int) (centerY - scaleY * centerY);
        int right = (int) ViewLogHelper.lerp(width, centerX, scaleX, centerX);
        int bottom = (int) ViewLogHelper.lerp(height, centerY, scaleY, centerY);
        rect.left = (int) left;
        rect.top = (int) top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * A new column count changes strip width and angle, so camera setup runs again on the next
     * applyCylinderEffect.
     */
    private void setClipPart(int count) {
        if (count == mCurFragmentNum) {
            return;
        }
        mCurFragmentNum = count;
        mCameraInited = false;
    }


    /**
     * Sets mMatrixE to push the strip back by deltaZ and rotate it about Y around (cx, cy), then
     * shift it by deltaX.
     */
    private void updateMatrix(float degreeY, float deltaX, float deltaZ,
                              float cx, float cy) {
        mMatrixE.reset();
        mCamera.save();
        mCamera.translate(0, 0, deltaZ);

        mCamera.rotateY(degreeY);

        mCamera.getMatrix(mMatrixD);
        // The pre- and post-translations move the rotation pivot from the origin to the strip
        // centre.
        mMatrixD.preTranslate(-cx, -cy);
        mMatrixD.postTranslate(cx + deltaX, cy);
        mMatrixE.postConcat(mMatrixD);

        // Restoring keeps the shared camera's base state for the next strip.
        mCamera.restore();
    }

    /**
     * Linear interpolation from x at a = 0 to y at a = 1.
     */
    public float mix(float x, float y, float a) {
        return x * (1 - a) + y * a;
    }
}
