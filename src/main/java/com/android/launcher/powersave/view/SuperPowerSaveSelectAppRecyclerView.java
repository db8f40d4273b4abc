/*
 * Holds the app list for other code to read, and closes the search keyboard as soon as the user
 * starts dragging the list. Only the dragging state counts, so settling flings and programmatic
 * scrolls leave the keyboard alone.
 */
package com.android.launcher.powersave.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.powersave.SuperPowerSaveSelectAppActivity;
import com.android.launcher.powersave.model.SuperPowerSaveSelectAppsList;

/** The list of the super power save "select app" screen; a drag closes the search keyboard. */
public class SuperPowerSaveSelectAppRecyclerView extends RecyclerView {
    private SuperPowerSaveSelectAppsList mApps;

    public SuperPowerSaveSelectAppRecyclerView(Context context) {
        this(context, null);
    }

    public SuperPowerSaveSelectAppRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPowerSaveSelectAppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setApps(SuperPowerSaveSelectAppsList apps) {
        mApps = apps;
    }

    public SuperPowerSaveSelectAppsList getApps() {
        return mApps;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The context must be the select-app activity itself; a wrapped context fails the
        // instanceof check, and the keyboard is not hidden.
        if (state == SCROLL_STATE_DRAGGING && getContext() instanceof SuperPowerSaveSelectAppActivity) {
            ((SuperPowerSaveSelectAppActivity) getContext()).hideKeyBoard();
        }
    }
}
