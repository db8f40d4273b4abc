/*
 * FrameLayout that places itself beside a clear-all button and turns with the screen.
 * updatePhoneManagerEntrancePositionWhenRotation reads the button's on-screen location and width
 * and this view's height, then sets absolute X, Y and rotation. Rotation 0 keeps the view upright
 * next to the button, rotation 1 turns it 90 degrees and any other value turns it -90. The layout
 * direction, read once in the constructor, decides which side of the button is used and whether
 * the margin or the distance offset applies.
 */
package com.oplus.quickstep.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.common.debug.LogUtils;
import com.android.launcher.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.taskbar.TaskbarUtils;

@SuppressLint("AppCompatCustomView")
public class OplusCleanStorageFrameLayout extends FrameLayout {
    private static final String TAG = "OplusCleanStorageFrameLayout";
    private final boolean mIsRtl;
    private int mMargin;
    private int mDistance;
    private static final float ROTATION = 90;

    public OplusCleanStorageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsRtl = Utilities.isRtl(context.getResources());
        // mDistance takes the padding dimension and mMargin the distance dimension; both are pixel
        // offsets from the button's edges and are read only once, here.
        mDistance = getResources().getDimensionPixelSize(R.dimen.color_clean_memory_padding);
        mMargin = getResources().getDimensionPixelSize(R.dimen.color_clean_memory_distance);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Places this view beside the clear-all button and rotates it to match the
     * given display rotation.
     */
    public void updatePhoneManagerEntrancePositionWhenRotation(int rotation, View clearAllBtn) {
        // A null button leaves the current position and rotation unchanged.
        if (clearAllBtn == null) return;
        int[] location = clearAllBtn.getLocationOnScreen();
        LogUtils.d(TAG, "location 0:" + location[0] + " ,location 1:"
                + location[1] + ",translationY:" + getTranslationY()
                + ",clearAllBtn.translationY:" + clearAllBtn.getTranslationY() + ",rotation:"
                + rotation);

        // Upright case: X comes from the screen centre, not from the button's location. Example:
        // screen 1080, button width 200, mDistance 20 gives X = 540 - 100 - 20 = 420 left to
        // right; with mMargin 20, right to left gives 540 + 100 + 20 = 660.
        if (rotation == 0) {
            float screenWidth = TaskbarUtils.getScreenWidth(mContext);
            if (mIsRtl) {
                setX((screenWidth / 2) + (clearAllBtn.getWidth() / 2.0f)
                        + mMargin);
            } else {
                setX((screenWidth / 2) - (clearAllBtn.getWidth() / 2.0f)
                        - mDistance);
            }
            setY(location[1]);
            setRotation(0);
        } else if (rotation == 1) {
            if (mIsRtl) {
                setY(location[1] + clearAllBtn.getWidth() + mMargin);
            } else {
                setY(location[1] - mDistance);
            }
            setX(location[0] - getHeight());
            setRotation(ROTATION);
        } else {
            if (mIsRtl) {
                setY(location[1] - clearAllBtn.getWidth() - mDistance);
            } else {
                setY(location[1] + mMargin);
            }
            setX(location[0]);
            setRotation(-ROTATION);
        }

        LogUtils.d(TAG, "updateCleanStorageViewPosition " + "  mCleanStorage.x:" + getX()
                + " , mCleanStorage.getY():" + getY());
    }
}
