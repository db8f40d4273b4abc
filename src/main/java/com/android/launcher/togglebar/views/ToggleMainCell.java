/*
 * Rotation-adaptive relative layout used as a toggle cell; beyond its parent's behavior, it only
 * paints a green debug background when ProviderLogController enables background drawing.
 */
package com.android.launcher.togglebar.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.common.logcontroller.ProviderLogController;
import com.android.launcher.views.AdaptiveScreenRotateRelativeLayout;
import com.android.launcher3.R;

public class ToggleMainCell extends AdaptiveScreenRotateRelativeLayout {
    private static final String TAG = "ToggleMainCell";


    public ToggleMainCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The override only delegates, so layout is exactly the parent's.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public ToggleMainCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The flag is read once at construction, so changing it later does not affect cells that
        // already exist.
        if (ProviderLogController.getDrawBackground()) {
            setBackgroundResource(R.drawable.debug_draw_background_green);
        }
    }
}
