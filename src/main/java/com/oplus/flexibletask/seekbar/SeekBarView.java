/*
 * Frame layout that holds the seek bar and builds the overlay window parameters from a task's
 * bounds and scale: the window is as wide as the task, and its position is moved to follow the
 * task's shrink from scaling.
 */
package com.oplus.flexibletask.seekbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.wm.shell.R;
import com.garberex.appcompat.seekbar.COUISeekBar;

public class SeekBarView extends FrameLayout {
    private static final String TAG = "SeekBarView";
    private static final int MARGIN_TOP = 8;
    private static final int TOOLBAR_HEIGHT = 40;

    private WindowManager.LayoutParams mWindowParams;
    private COUISeekBar mSeekBar;

    public SeekBarView(Context context) {
        super(context);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISeekBar getSeekBar() {
        return mSeekBar;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    /**
     * Must run after inflation, because it looks up the seek bar child, and before the view is
     * added, which uses mWindowParams.
     */
    public void initWindowParams(Context context, Rect rect, float scale) {
        mSeekBar = findViewById(R.id.seek_bar);
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.type = 2038;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mWindowParams.privateFlags = 16;
        mWindowParams.setFitInsetsTypes(0);
        mWindowParams.gravity = 8388659;
        mWindowParams.width = rect.width();
        mWindowParams.height = -2;
        float screenDensity = context.getResources().getDisplayMetrics().density;
        float taskWidth = rect.width();
        float paramScale = 1 - scale;
        // Shifts left by half the width removed by scaling: left 100, width 1000, scale 0.5 gives
        // x = 100 - 250 = -150.
        mWindowParams.x = rect.left - (int) (taskWidth * paramScale / 2f);
        // With density 2 and scale 0.5 the inner term is (int) (40 * 2 * 0.5 / 2) = 20, minus a
        // margin of 8 * 2 = 16, so y = top - 4.
        mWindowParams.y = rect.top - (int) ((int) (TOOLBAR_HEIGHT * screenDensity * paramScale / 2f)
                - MARGIN_TOP * screenDensity);
        mWindowParams.setTitle("FlexibleTaskSeekBar");
    }
}
