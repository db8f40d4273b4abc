/*
 * Binds the app list's items to icon views in a grid. On a click, it returns the chosen component,
 * its user id and the requested cell as the activity's result, then finishes. The column count
 * comes from the device profile. Items and their count are read live from the app list, which
 * calls notifyDataSetChanged after each rebuild.
 */
package com.android.launcher.powersave.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.powersave.SuperPowerSaveModeLauncher;
import com.android.launcher.powersave.model.SuperPowerSaveSelectAppsList;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;

/**
 * Grid of the apps the super power save screen can add. A click returns the app, with the cell
 * that the home screen asked for, to SuperPowerSaveModeLauncher.onActivityResult.
 */
public class SuperPowerSaveSelectAppsAdapter extends RecyclerView.Adapter<SuperPowerSaveSelectAppsAdapter.ViewHolder> {
    private final Activity mActivity;
    private final SuperPowerSaveSelectAppsList mApps;
    private final LayoutInflater mLayoutInflater;
    private final GridLayoutManager mLayoutManager;
    /**
     * These stay -1 until setClickPosition runs and are sent as they are.
     */
    private int mClickX = -1;
    private int mClickY = -1;
    /**
     * Only stored here, set by the search box, and readable through isKeyBoardShow.
     */
    private boolean mKeyBoardShow;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(SuperPowerSaveBubbleTextView itemView) {
            super(itemView);
        }
    }

    public SuperPowerSaveSelectAppsAdapter(Activity activity, SuperPowerSaveSelectAppsList apps) {
        mActivity = activity;
        mApps = apps;
        mLayoutInflater = LayoutInflater.from(activity);
        // There is at least one column, so a profile reporting 0 columns still gives a valid grid.
        mLayoutManager = new GridLayoutManager(activity,
                Math.max(1, LauncherAppState.getIDP(activity).numAllAppsColumns));
    }

    /** The cell of the home grid that the chosen app goes to. */
    public void setClickPosition(int x, int y) {
        mClickX = x;
        mClickY = y;
    }

    public GridLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public boolean isKeyBoardShow() {
        return mKeyBoardShow;
    }

    public void setKeyBoardShow(boolean show) {
        mKeyBoardShow = show;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be a SuperPowerSaveBubbleTextView, or this cast throws.
        return new ViewHolder((SuperPowerSaveBubbleTextView) mLayoutInflater.inflate(
                R.layout.super_power_save_app_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo info = mApps.getItems().get(position);
        SuperPowerSaveBubbleTextView itemView = (SuperPowerSaveBubbleTextView) holder.itemView;
        itemView.applyFromApplicationInfo(info);
        // The listener captures the item bound now; a rebind replaces it, so a click reports the
        // item last bound to the view.
        itemView.setOnClickListener(view -> onAppSelected(info));
    }

    private void onAppSelected(AppInfo info) {
        Intent data = new Intent();
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_APP_INFO_COMPONENT, info.componentName);
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_APP_USER_IDENTIFIER, info.user.getIdentifier());
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_X, mClickX);
        data.putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_Y, mClickY);
        // The result is set before finish so the calling activity receives it.
        mActivity.setResult(SuperPowerSaveModeLauncher.SAVE_MODE_SELECT_APP_RESULT_CODE, data);
        mActivity.finish();
    }

    @Override
    public int getItemCount() {
        return mApps.getItems().size();
    }
}
